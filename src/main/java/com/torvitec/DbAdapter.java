/*
 * Keeps the app's local SQLite store. The column-name constants and create-table strings describe
 * each table. The nested helper builds the tables when the database file is new, and drops and
 * rebuilds every one when the schema version changes. The remaining methods insert, update, delete
 * and query one table each. open() has to succeed first, because it assigns the static mDb that
 * every data method goes through, so all instances share whichever connection was opened last.
 * Fetch methods return a cursor already moved to its first row; most catch any exception, log it
 * and return null, so callers must check for null.
 */
package com.torvitec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdapter {
	/**
	 * Column names of MainTable as built by DATABASE_CREATE and read back by FetchAllRows and
	 * FetchARow. KEY_INFOID and KEY_TABLE_INFOID are the same string, so either one names an
	 * InfoID column wherever a table declares it.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_INFOID = "InfoID";
	public static final String KEY_CONTENT = "Content";
	public static final String KEY_AUTHOR = "Author";
	public static final String KEY_NICKNAME = "NickName";
	public static final String KEY_DATEPOSTED = "DatePosted";
	public static final String KEY_TIMESTAMP = "Timestamp";
	public static final String KEY_VIEWCOUNT = "ViewCount";
	public static final String KEY_UPCOUNT = "UpCount";
	public static final String KEY_DOWNCOUNT = "DownCount";
	public static final String KEY_FAVORITECOUNT = "FavoriteCount";
	public static final String KEY_COMMENTCOUNT = "CommentCount";
	public static final String KEY_TABLENAME = "TableName";
	public static final String KEY_TABLE_INFOID = "InfoID";
	
	/**
	 * Columns of PersonalInfoCtrlTable. Each SelectionN constant equals
	 * KEY_PERSONALINFO_CTRL_SELECTION_PREFIX followed by a digit, which is how
	 * FetchAllPersonalInfoCtrl builds its projection: the prefix plus "3" gives "Selection3". Only
	 * digits 1 to 7 have columns, so the prefix plus "8" would name a column the table does not
	 * declare.
	 */
	public static final String KEY_PERSONALINFO_CTRL_ROWID = "_id";
	public static final String KEY_PERSONALINFO_CTRL_INTERFACE = "Interface";
	public static final String KEY_PERSONALINFO_CTRL_LABEL = "Label";
	public static final String KEY_PERSONALINFO_CTRL_TYPE = "Type";
	public static final String KEY_PERSONALINFO_CTRL_ISSINGLESEL = "IsSingleSel";
	public static final String KEY_PERSONALINFO_CTRL_VALUE = "Value";
	public static final String KEY_PERSONALINFO_CTRL_SELCOUNT = "SelCount";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION_PREFIX = "Selection";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION1 = "Selection1";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION2 = "Selection2";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION3 = "Selection3";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION4 = "Selection4";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION5 = "Selection5";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION6 = "Selection6";
	public static final String KEY_PERSONALINFO_CTRL_SELECTION7 = "Selection7";
	public static final String KEY_PERSONALINFO_CTRL_ISSKIPPED = "IsSkipped";
	public static final String KEY_PERSONALINFO_CTRL_ISPRIVATE = "IsPrivate";
	
	/**
	 * Columns of AdQuestionTable, laid out like the personal-info table with an extra InfoID.
	 * KEY_ADQUESTION_SELECTION_PREFIX is "Option", so the prefix plus "5" gives "Option5",
	 * matching KEY_ADQUESTION_OPTION5; only Option1 to Option7 exist.
	 */
	public static final String KEY_ADQUESTION_ROWID = "_id";
	public static final String KEY_ADQUESTION_INFOID = "InfoID";	
	public static final String KEY_ADQUESTION_INTERFACE = "Interface";
	public static final String KEY_ADQUESTION_LABEL = "Label";	
	public static final String KEY_ADQUESTION_TYPE = "Type";
	public static final String KEY_ADQUESTION_VALUE = "Value";
	public static final String KEY_ADQUESTION_ISSINGLEOPTION = "IsSingleOption";
	public static final String KEY_ADQUESTION_OPTIONCOUNT = "OptionCount";
	public static final String KEY_ADQUESTION_SELECTION_PREFIX = "Option";
	public static final String KEY_ADQUESTION_OPTION1 = "Option1";
	public static final String KEY_ADQUESTION_OPTION2 = "Option2";
	public static final String KEY_ADQUESTION_OPTION3 = "Option3";
	public static final String KEY_ADQUESTION_OPTION4 = "Option4";
	public static final String KEY_ADQUESTION_OPTION5 = "Option5";
	public static final String KEY_ADQUESTION_OPTION6 = "Option6";
	public static final String KEY_ADQUESTION_OPTION7 = "Option7";


	/**
	 * Columns of MainParametersTable, the device and path settings written by
	 * InsertANewMainParameter and UpdateMainParameter and read in this order by
	 * FetchAllMainParameters.
	 */
	public static final String KEY_MAIN_PARAMETERS_ROWID = "_id";
	public static final String KEY_MAIN_PARAMETERS_IMEI = "IMEI";
	public static final String KEY_MAIN_PARAMETERS_IMSI = "IMSI";
	public static final String KEY_MAIN_PARAMETERS_VERCODE = "VersionCode";
	public static final String KEY_MAIN_PARAMETERS_VERNAME = "VersionName";
	public static final String KEY_MAIN_PARAMETERS_APPPATH = "AppPath";
	public static final String KEY_MAIN_PARAMETERS_UPGRADEDIR = "UpgradeDir";
	public static final String KEY_MAIN_PARAMETERS_PICDIR = "PicDir";
	public static final String KEY_MAIN_PARAMETERS_ADDIR = "AdDir";
	public static final String KEY_MAIN_PARAMETERS_SWIDTH = "ScreenWidth";
	public static final String KEY_MAIN_PARAMETERS_SHEIGHT = "ScreenHeight";

	
	/**
	 * Column names shared by the post tables whose names callers pass to InsertAPost, UpdateAPost,
	 * DeleteAPost and FetchAllPosts. BlockTable and the named block tables all declare every one
	 * of these columns.
	 */
	public static final String KEY_POST_ROWID = "_id"; 
	public static final String KEY_POST_INFOID = "InfoID";
	public static final String KEY_POST_CHANNEL_TABLENAME = "TableName";
	public static final String KEY_POST_AUTHOR = "Author";
	public static final String KEY_POST_CONTENT = "Content";
	public static final String KEY_POST_TIMESTAMP = "Timestamp";
	public static final String KEY_POST_DATEPOSTED = "DatePosted";
	public static final String KEY_POST_VIEWCOUNT = "ViewCount";
	public static final String KEY_POST_UPCOUNT = "UpCount";
	public static final String KEY_POST_DOWNCOUNT = "DownCount";
	public static final String KEY_POST_FAVORITECOUNT = "FavoriteCount";
	public static final String KEY_POST_COMMENTCOUNT = "CommentCount";
	public static final String KEY_POST_ISDELETED = "PostIsDeleted";
	public static final String KEY_POST_DELREASON = "PostDelReason";
	public static final String KEY_POST_DELETER = "PostDeleter";
	public static final String KEY_POST_DELDATE = "PostDelDate";
	public static final String KEY_POST_DELTIME = "PostDelTime";
	public static final String KEY_POST_PICTOTALSIZE = "PostPicsSize";
	public static final String KEY_POST_PICID1 = "PostPicID1";
	public static final String KEY_POST_PICID2 = "PostPicID2";
	public static final String KEY_POST_PICID3 = "PostPicID3";
	
	/**
	 * Column names for locally saved posts in NewpostTable. The source post's InfoID and TableName
	 * are stored as SrcInfoID and SrcTableName, so reading them from a local row needs these
	 * constants, not KEY_POST_INFOID or KEY_POST_CHANNEL_TABLENAME. The other names match the post
	 * constants above.
	 */
	public static final String KEY_LOCAL_POST_ROWID = "_id";
	public static final String KEY_LOCAL_POST_INFOID = "SrcInfoID";
	public static final String KEY_LOCAL_POST_TABLENAME = "SrcTableName";
	public static final String KEY_LOCAL_POST_AUTHOR = "Author";
	public static final String KEY_LOCAL_POST_CONTENT = "Content";
	public static final String KEY_LOCAL_POST_TIMESTAMP = "Timestamp";
	public static final String KEY_LOCAL_POST_DATEPOSTED = "DatePosted";
	public static final String KEY_LOCAL_POST_VIEWCOUNT = "ViewCount";
	public static final String KEY_LOCAL_POST_UPCOUNT = "UpCount";
	public static final String KEY_LOCAL_POST_DOWNCOUNT = "DownCount";
	public static final String KEY_LOCAL_POST_FAVORITECOUNT = "FavoriteCount";
	public static final String KEY_LOCAL_POST_COMMENTCOUNT = "CommentCount";
	public static final String KEY_LOCAL_POST_ISDELETED = "PostIsDeleted";
	public static final String KEY_LOCAL_POST_DELREASON = "PostDelReason";
	public static final String KEY_LOCAL_POST_DELETER = "PostDeleter";
	public static final String KEY_LOCAL_POST_DELDATE = "PostDelDate";
	public static final String KEY_LOCAL_POST_DELTIME = "PostDelTime";
	public static final String KEY_LOCAL_POST_PICTOTALSIZE = "PostPicsSize";
	public static final String KEY_LOCAL_POST_PICID1 = "PostPicID1";
	public static final String KEY_LOCAL_POST_PICID2 = "PostPicID2";
	public static final String KEY_LOCAL_POST_PICID3 = "PostPicID3";	
	
	/**
	 * Columns of AccountTable. Several constants differ from the stored names, such as
	 * KEY_COMMENT_COUNT for MyComments and KEY_SENDED_SMS_COUNT for SendedSMS, so code should
	 * always go through the constants rather than guess a column name from a key name.
	 */
	public static final String KEY_USERID = "UserID";
	public static final String KEY_USERNAME = "UserName";
	public static final String KEY_PASSWORD = "Password";
	public static final String KEY_ROLE = "Role";
	public static final String KEY_GRADE = "Grade";
	public static final String KEY_ADAYS = "Adays";
	public static final String KEY_GOLD = "Gold";
	public static final String KEY_RMB = "RMB";
	public static final String KEY_CREDIT = "Credit";
	public static final String KEY_LASTDAY = "LastDay";
	public static final String KEY_SEX = "Sex";
	public static final String KEY_BRIEFINTRO = "Briefintro";
	public static final String KEY_PROVINCE = "Province";
	public static final String KEY_CITY = "City";
	public static final String KEY_PHONE = "Phone";
	public static final String KEY_ACTIVIE_MINS = "ActiveMins";
	public static final String KEY_COMMENT_COUNT = "MyComments";
	public static final String KEY_SMS_COUNT = "MySMS";
	public static final String KEY_NEWPOST_COUNT = "MyNewpost";
	public static final String KEY_PRIVATEPOST_COUNT = "MyPrivatepost";
	public static final String KEY_SENDED_SMS_COUNT = "SendedSMS";	
	
	/**
	 * Columns of PrivateMsgTable. The table declares its own text column named rowid. In SQLite a
	 * declared column with that name takes precedence over the built-in row id, so
	 * KEY_PRIVATEMSGROWID reads the stored string, while _id stays the local key for delete and
	 * update.
	 */
	public static final String KEY_PRIVATEMSGROWID = "rowid";
	public static final String KEY_PRIVATEMSGPOSTER = "poster";
	public static final String KEY_PRIVATEMSGPOSTTIME = "posttime";
	public static final String KEY_PRIVATEMSGCONTENT = "postcontent";
	public static final String KEY_PRIVATEMSGACTION = "action";
	
	/**
	 * Columns of CommentTable. KEY_COMMENTUSER is the same string as KEY_USERNAME, so both name
	 * the UserName column; the table also has NickName, which FetchAllComments reads through
	 * KEY_NICKNAME.
	 */
	public static final String KEY_COMMENTUSER = "UserName";
	public static final String KEY_COMMENTDAY = "Postday";
	public static final String KEY_COMMENTTIME = "Posttime";
	public static final String KEY_COMMENTBODY = "CommentBody";
	public static final String KEY_COMMENTFLOOR = "CommentFloor";

	/**
	 * Columns of BlockBaseTable, inserted by InsertABlock and read back in this order by
	 * FetchAllBlocks.
	 */
	public static final String KEY_BLOCK_ROWID = "_id"; 
	public static final String KEY_BLOCK_INFOID = "InfoID";
	public static final String KEY_BLOCK_TABLE = "BlockTable";
	public static final String KEY_BLOCK_NAME = "BlockName";
	public static final String KEY_BLOCK_DESC = "BlockDescription";
	public static final String KEY_BLOCK_TODAYCOUNTS = "BlockTodayCounts";
	public static final String KEY_BLOCK_TOTALCOUNTS = "BlockTotalCounts";
	public static final String KEY_BLOCK_COMMENTCOUNTS = "BlockCommentCounts";
	public static final String KEY_BLOCK_LASTDATE = "BlockLastDate";
	public static final String KEY_BLOCK_LASTTIME = "BlockLastTime";
	public static final String KEY_BLOCK_TOAST1 = "BlockToast1";
	public static final String KEY_BLOCK_TOAST2 = "BlockToast2";
	public static final String KEY_BLOCK_TOAST3 = "BlockToast3";
	public static final String KEY_BLOCK_TOPPICID = "BlockTopPicID";
	
	/**
	 * Columns of PicTable. FetchPicByID and FetchFileExtByID look a picture up by KEY_PIC_INFOID,
	 * not by _id. KEY_PIC_HEIGH names the PicHeight column.
	 */
	public static final String KEY_PIC_ROWID = "_id"; 
	public static final String KEY_PIC_INFOID = "InfoID";
	public static final String KEY_PIC_PATH = "PicPath";
	public static final String KEY_PIC_FILENAME = "PicFilename";
	public static final String KEY_PIC_FILESIZE = "PicFileSize";
	public static final String KEY_PIC_WIDTH = "PicWidth";
	public static final String KEY_PIC_HEIGH = "PicHeight";
	public static final String KEY_PIC_MINIPICPATH = "MiniPicPath";
	public static final String KEY_PIC_MINIPICNAME = "MiniPicName";
	public static final String KEY_PIC_FILETYPE = "PicFileType";
	public static final String KEY_PIC_POSTER = "PicPoster";
	public static final String KEY_PIC_ISDELETED = "PicIsDeleted";
	public static final String KEY_PIC_DELREASON = "PicDelReason";
	public static final String KEY_PIC_DELETER = "PicDeleter";
	public static final String KEY_PIC_DELDATE = "PicDelDate";
	public static final String KEY_PIC_DELTIME = "PicDelTime";
	
	/**
	 * Columns of PostBoxTable. KEY_POSTBOXINFOID is lowercase infoid. SQLite matches column names
	 * without regard to case, so it still refers to the declared column. The action column holds
	 * the marker that UpdateAPostBoxMail writes and PostBoxMailIsSended tests.
	 */
	public static final String KEY_POSTBOX_ROWID = "_id"; 
	public static final String KEY_POSTBOXINFOID = "infoid";
	public static final String KEY_POSTBOXAUTHOR = "Author";
	public static final String KEY_POSTBOXPOSTTIME = "Timestamp";
	public static final String KEY_POSTBOXPOSTDATE = "DatePosted";
	public static final String KEY_POSTBOXPICSIZE = "PostPicsSize";
	public static final String KEY_POSTBOXPICID1 = "PostPicID1";
	public static final String KEY_POSTBOXPICID2 = "PostPicID2";
	public static final String KEY_POSTBOXPICID3 = "PostPicID3";
	public static final String KEY_POSTBOXCONTENT = "Content";
	public static final String KEY_POSTBOXACTION = "action";	

    /**
     * Columns of OffLineDLPicTable. DLStatus is the column FetchWaitingDLPics filters on,
     * returning rows whose status compares equal to 0. UpdateADLPic is the method that changes
     * rows here, matching on InfoID.
     */
    public static final String KEY_OFFLINE_DL_PIC_ROWID = "_id"; 
    public static final String KEY_OFFLINE_DL_PIC_INFOID = "InfoID";
    public static final String KEY_OFFLINE_DL_PIC_PATH = "PicPath";
    public static final String KEY_OFFLINE_DL_PIC_FILENAME = "PicFilename";
    public static final String KEY_OFFLINE_DL_PIC_FILESIZE = "PicFileSize";
    public static final String KEY_OFFLINE_DL_PIC_STATUS = "DLStatus";

    /**
     * Columns shared by running_lotterytable and all_lotterytable, whose layouts are identical, so
     * FetchAllLottery, InsertANewLottery and UpdateALottery work with either name. The spellings
     * DateBigin and TimeBegin must stay as they are because the create strings declare exactly
     * those names.
     */
    public static final String KEY_LOTTERY_ROWID = "_id"; 
    public static final String KEY_LOTTERY_INFOID = "InfoID";
	public static final String KEY_LOTTERY_STATUS = "Status";
    public static final String KEY_LOTTERY_AUTHOR = "Author";
    public static final String KEY_LOTTERY_TIMESTAMP = "Timestamp";
    public static final String KEY_LOTTERY_DATEPOSTED = "DatePosted";
    public static final String KEY_LOTTERY_VIEWCOUNT = "ViewCount";
    public static final String KEY_LOTTERY_WINNERCOUNT = "WinnerCount";
    public static final String KEY_LOTTERY_ATTENDERCOUNT = "AttenderCount";
    public static final String KEY_LOTTERY_ATTENDCOUNTPERMITTED = "AttendCountPermitted";
    public static final String KEY_LOTTERY_DATEBIGIN = "DateBigin";
    public static final String KEY_LOTTERY_TIMEBEIGIN = "TimeBegin";
    public static final String KEY_LOTTERY_DATEEND = "DateEnd";
    public static final String KEY_LOTTERY_TIMEEND = "TimeEnd";
	public static final String KEY_LOTTERY_NEEDGOLD = "NeedGold";
	public static final String KEY_LOTTERY_NEEDJIFEN = "NeedJifen";
	public static final String KEY_LOTTERY_RETURNGOLD = "ReturnGold";
	public static final String KEY_LOTTERY_RETURNJIFEN = "ReturnJifen";    
    public static final String KEY_LOTTERY_EXTNEEDGOLDBEGIN = "ExtNeedGoldBegin";  
    public static final String KEY_LOTTERY_EXTNEEDGOLDEND = "ExtNeedGoldEnd";  
    public static final String KEY_LOTTERY_EXTSTEPGOLD = "ExtStepGold";  
	public static final String KEY_LOTTERY_EXTCURNEEDGOLD = "ExtCurNeedGold";  
    public static final String KEY_LOTTERY_EXTRETURNPERCENT = "ExtReturnPercent";  
    public static final String KEY_LOTTERY_BASEUSERGRADE = "BaseUserGrade";
    public static final String KEY_LOTTERY_BASEUSERJIFEN = "BaseUserJifen";
    public static final String KEY_LOTTERY_BASEUSERGOLD = "BaseUserGold";	
    public static final String KEY_LOTTERY_BASEUSERRMB = "BaseUserRMB";	
    public static final String KEY_LOTTERY_BASEVERCODE = "BaseVerCode";	
    public static final String KEY_LOTTERY_BASEVERSION = "BaseVersion";	
    public static final String KEY_LOTTERY_BONUSRMB = "BonusRMB";	
    public static final String KEY_LOTTERY_BONUSGOLD = "BonusGold";	
    public static final String KEY_LOTTERY_BONUSTHINGS = "BonusThings";	
    public static final String KEY_LOTTERY_WINRULE = "WinRule";	
    public static final String KEY_LOTTERY_WININFO = "WinInfo";	
    public static final String KEY_LOTTERY_ATTENDRULE = "AttendRule";	
    public static final String KEY_LOTTERY_POSTPICSSIZE = "PostPicsSize";
    public static final String KEY_LOTTERY_POSTPICID1 = "PostPicID1";
    public static final String KEY_LOTTERY_POSTPICID2 = "PostPicID2";
    public static final String KEY_LOTTERY_POSTPICID3 = "PostPicID3";
    
	/**
	 * Columns of LotteryAttenderTable, read in this order by FetchAllLotteryAttenders. Amount
	 * columns such as NeedGold and BonusRMB are text like the rest.
	 */
	public static final String KEY_LOTTERY_ATTENDER_ROWID = "_id"; 
	public static final String KEY_LOTTERY_ATTENDERID = "AttenderID";
	public static final String KEY_LOTTERY_ATTENDER_USERNAME = "UserName";
	public static final String KEY_LOTTERY_ATTENDER_USERNICKNAME = "UserNickName";
	public static final String KEY_LOTTERY_ATTENDER_DATEPOSTED ="DatePosted";
	public static final String KEY_LOTTERY_ATTENDER_DATEEND ="DateEnd";
	public static final String KEY_LOTTERY_ATTENDER_TIMEEND ="TimeEnd";
	public static final String KEY_LOTTERY_ATTENDER_TIMESTAMP ="Timestamp";
	public static final String KEY_LOTTERY_ATTENDER_CONTENT ="Content";
	public static final String KEY_LOTTERY_ATTENDER_NEEDGOLD ="NeedGold";
	public static final String KEY_LOTTERY_ATTENDER_BONUSRMB ="BonusRMB";
	public static final String KEY_LOTTERY_ATTENDER_BONUSGOLD ="BonusGold";
	public static final String KEY_LOTTERY_ATTENDER_BONUSTHINGS ="BonusThings";
	public static final String KEY_LOTTERY_ATTENDER_RETURNGOLD ="ReturnGold";
	public static final String KEY_LOTTERY_ATTENDER_RETURNJIFEN ="ReturnJifen";
	public static final String KEY_LOTTERY_ATTENDER_WINNERINFO ="WinnerInfo";
	public static final String KEY_LOTTERY_ATTENDER_NEEDJIFEN ="NeedJifen";
	
	/**
	 * Columns of UserLebiTable. Borrow and Lend are stored as text, as every non-key column is, so
	 * any sum or comparison of amounts has to parse them after reading.
	 */
	public static final String KEY_USER_LEBI_ROWID = "_id";
	public static final String KEY_USER_LEBI_INFOID = "InfoID";
	public static final String KEY_USER_LEBI_DATEPOSTED = "DatePosted";
	public static final String KEY_USER_LEBI_TIMESTAMP = "Timestamp";
    public static final String KEY_USER_LEBI_BORROW = "Borrow";	
    public static final String KEY_USER_LEBI_LEND = "Lend";
    public static final String KEY_USER_LEBI_MEMO = "Memo";
    public static final String KEY_USER_LEBI_TASKINFOID = "TaskInfoID";
    public static final String KEY_USER_LEBI_LOTTERYINFOID = "LotteryInfoID";
    public static final String KEY_USER_LEBI_ATTENDERID = "AttenderID";

	/**
	 * Columns of UserRMBTable. This ledger has the same shape as UserLebiTable, with LendToolType
	 * and LendAccount in place of TaskInfoID and AttenderID.
	 */
	public static final String KEY_USER_RMB_ROWID = "_id";
	public static final String KEY_USER_RMB_INFOID = "InfoID";
	public static final String KEY_USER_RMB_DATEPOSTED = "DatePosted";
	public static final String KEY_USER_RMB_TIMESTAMP = "Timestamp";
    public static final String KEY_USER_RMB_BORROW = "Borrow";	
    public static final String KEY_USER_RMB_LEND = "Lend";
    public static final String KEY_USER_RMB_MEMO = "Memo";
    public static final String KEY_USER_RMB_LENDTOOLTYPE = "LendToolType";
    public static final String KEY_USER_RMB_LENDACCOUNT = "LendAccount";
    public static final String KEY_USER_RMB_LOTTERYINFOID = "LotteryInfoID";
    
	/**
	 * Columns of LeleRMBTable. UpdateALeleyuanRMB sets Status to "done"; every other column holds
	 * whatever the caller inserts.
	 */
	public static final String KEY_LELEYUAN_RMB_ROWID = "_id";
	public static final String KEY_LELEYUAN_RMB_INFOID = "InfoID";
	public static final String KEY_LELEYUAN_RMB_DATEPOSTED = "DatePosted";
	public static final String KEY_LELEYUAN_RMB_TIMESTAMP = "Timestamp";
    public static final String KEY_LELEYUAN_RMB_BORROW = "Borrow";	
    public static final String KEY_LELEYUAN_RMB_LEND = "Lend";
    public static final String KEY_LELEYUAN_RMB_MEMO = "Memo";
    public static final String KEY_LELEYUAN_RMB_LENDTOOLTYPE = "LendToolType";
    public static final String KEY_LELEYUAN_RMB_LENDACCOUNT = "LendAccount";
    public static final String KEY_LELEYUAN_RMB_LOTTERYINFOID = "LotteryInfoID";
    public static final String KEY_LELEYUAN_RMB_STATUS = "Status";
    public static final String KEY_LELEYUAN_RMB_TOTAL = "TotalRMB";
    public static final String KEY_LELEYUAN_RMB_TARGETUSER = "TargetUser";
    public static final String KEY_LELEYUAN_RMB_NICKNAME = "Nickname";	
    public static final String KEY_LELEYUAN_ACCOUNT_TOTAL = "TotalAccount";	

	/**
	 * Columns of MyTuijianTable, read in this order by FetchAllTuijian.
	 */
	public static final String KEY_MY_TUIJIAN_ROWID = "_id"; 
	public static final String KEY_MY_TUIJIAN_INFOID = "InfoID";
	public static final String KEY_MY_TUIJIAN_USERNAME = "UserName";
	public static final String KEY_MY_TUIJIAN_USERID = "UserID";
	public static final String KEY_MY_TUIJIAN_USERNICKNAME = "UserNickName";
	public static final String KEY_MY_TUIJIAN_DATEPOSTED = "DatePosted";
	public static final String KEY_MY_TUIJIAN_TIMESTAMP = "Timestamp";
	

	/**
	 * Columns of XTestAttenderTable. KEY_XTEST_ATTENDER_DEVICEBRAND names a lowercase brand
	 * column. UpdateXtestAttenderTable sets PassedReporterStatus to "1"; the other status columns
	 * are set only through inserts.
	 */
	public static final String KEY_XTEST_ATTENDER_ROWID = "_id"; 
	public static final String KEY_XTEST_ATTENDER_INFOID = "InfoID";
	public static final String KEY_XTEST_ATTENDER_USERNAME = "UserName";
	public static final String KEY_XTEST_ATTENDER_USERIP = "UserIp";
	public static final String KEY_XTEST_ATTENDER_IMEI = "IMEI";
	public static final String KEY_XTEST_ATTENDER_IMSI = "IMSI";
	public static final String KEY_XTEST_ATTENDER_IMSI_COUNT = "IMSICount";
	public static final String KEY_XTEST_ATTENDER_XTestedStatus = "XTestedStatus";
	public static final String KEY_XTEST_ATTENDER_PostedAnswersStatus = "PostedAnswersStatus";
	public static final String KEY_XTEST_ATTENDER_PostedRepoterStatus = "PostedRepoterStatus";
	public static final String KEY_XTEST_ATTENDER_PassedReporterStatus  = "PassedReporterStatus";
	public static final String KEY_XTEST_ATTENDER_CapturePicPath = "CapturePicPath";
	public static final String KEY_XTEST_ATTENDER_CapturePicName = "CapturePicName";
	public static final String KEY_XTEST_ATTENDER_DatePosted = "DatePosted";
	public static final String KEY_XTEST_ATTENDER_DEVICEBRAND = "brand";
	public static final String KEY_XTEST_ATTENDER_DEVICEMODEL = "Model";
	public static final String KEY_XTEST_ATTENDER_Timestamp = "Timestamp";	
	
	/**
	 * Columns of MyTuijianWifiTable, read in this order by FetchAllTuijianWifi.
	 */
	public static final String KEY_MY_TUIJIANWIFI_ROWID = "_id"; 
	public static final String KEY_MY_TUIJIANWIFI_INFOID = "InfoID";
	public static final String KEY_MY_TUIJIANWIFI_OWNER = "WifiOwner";
	public static final String KEY_MY_TUIJIANWIFI_SSID = "SSID";
	public static final String KEY_MY_TUIJIANWIFI_DATEPOSTED = "DatePosted";
	public static final String KEY_MY_TUIJIANWIFI_TIMESTAMP = "Timestamp";
	
	/**
	 * Columns of PackageInstalledTable: the local key and one package-name string per row.
	 */
	public static final String PACKAGEINSTALLED_ROWID = "_id";
	public static final String PACKAGEINSTALLED_NAME = "Packagename";
	
	
	/**
	 * File name handed to SQLiteOpenHelper, which opens or creates the database under this name in
	 * the app's database directory.
	 */
	private static final String DATABASE_NAME = "MainDatabase";
	
	/**
	 * Table names. Most are private, because only this class builds SQL against them. SMS_TABLE,
	 * SENDED_SMS_TABLE and DELAYED_PAY_TABLE are public because the SMS methods take the table
	 * name from the caller. Those three tables share one column layout.
	 */
	private static final String MAIN_TABLE = "MainTable";
	public static final String KEY_CHANNEL_TABLENAME = "TableName";
	private static final String MAIN_PARAMETERS_TABLE = "MainParametersTable";
	private static final String COMMENT_TABLE = "CommentTable";
	private static final String PRIVATEMSG_TABLE = "PrivateMsgTable";
	private static final String FAVORITE_TABLE = "FavoriteTable";
	/**
	 * These favorite keys use SrcInfoID and SrcTableName, which are the columns of
	 * LocalFavoriteTable. FavoriteTable itself stores TableName and InfoID, which the favorite
	 * methods reach through KEY_CHANNEL_TABLENAME and KEY_TABLE_INFOID.
	 */
	public static final String KEY_FAVORITE_INFOID = "SrcInfoID";
	public static final String KEY_FAVORITE_TABLENAME = "SrcTableName";
	
	public static final String KEY_FAVORITE_DATEPOSTED = "DatePosted";
	public static final String KEY_FAVORITE_CONTENT = "Content";
	public static final String KEY_FAVORITE_AUTHOR = "Author";
	public static final String KEY_FAVORITE_TIMESTAMP = "Timestamp";
	public static final String KEY_FAVORITE_DOWNCOUNT = "DownCount";
	public static final String KEY_FAVORITE_UPCOUNT = "UpCount";
	public static final String KEY_FAVORITE_COMMENTCOUNT = "CommentCount";
	public static final String KEY_FAVORITE_PICTOTALSIZE= "PostPicsSize";
	public static final String KEY_FAVORITE_PICID1 = "PostPicID1";
	public static final String KEY_FAVORITE_PICID2 = "PostPicID2";
	public static final String KEY_FAVORITE_PICID3 = "PostPicID3";
	
	
	private static final String LOCAL_FAVORITE_TABLE = "LocalFavoriteTable";
	private static final String LOCAL_NEWPOST_TABLE = "NewpostTable";
	private static final String LOCAL_COMMENT_TABLE = "LocalCommentTable";
	public static final String SMS_TABLE = "SMSTable";
	public static final String SENDED_SMS_TABLE = "SendedSMSTable";
	public static final String DELAYED_PAY_TABLE = "DelayPayTable";
	private static final String ACCOUNT_TABLE = "AccountTable";
	private static final String BLOCK_BASETABLE = "BlockBaseTable";
	private static final String PIC_TABLE = "PicTable";
	private static final String BLOCK_TABLE = "BlockTable";	
	private static final String POSTBOX_TABLE = "PostBoxTable";
	private static final String OFFLINE_DL_PIC_TABLE = "OffLineDLPicTable";
    
	private static final String LOTTERY_ATTENDER_TABLE =  "LotteryAttenderTable";
	private static final String USER_LEBI_TABLE = "UserLebiTable";
	private static final String USER_RMB_TABLE = "UserRMBTable";
	private static final String LELEYUAN_RMB_TABLE = "LeleRMBTable";
	private static final String MY_TUIJIAN_TABLE = "MyTuijianTable";
	
	private static final String PERSONALINFO_CTRL_TABLE = "PersonalInfoCtrlTable";
	
	private static final String ADQUESTION_TABLE = "AdQuestionTable";
	private static final String XTEST_ATTENDER_TABLE = "XTestAttenderTable";
	private static final String MY_TUIJIANWIFI_TABLE = "MyTuijianWifiTable";
	private static final String PACKAGEINSTALLED_TABLE = "PackageInstalledTable";

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
	        "create table " + MAIN_TABLE + " ("+
	        "_id integer primary key autoincrement, " + 
	        "InfoID text, " +
			"Content text, " +
			"Author text, " +
			"NickName text, " +
			"DatePosted text, " +
			"Timestamp text, " +
			"ViewCount text, " +
	        "UpCount text, " +
	        "DownCount text, " +
	        "FavoriteCount text, " +
	        "CommentCount text, "+
	        "TableName text " +
			")";
	
	/**
	 * Every column apart from the autoincrement _id is text, as in every table here except
	 * AccountTable's LastDay. Flags such as IsPrivate and counts such as SelCount are therefore
	 * stored and compared as strings.
	 */
	private static final String PERSONALINFO_CTRL_TABLE_CREATE =
	    	"create table " + PERSONALINFO_CTRL_TABLE+" (" +
	    	 "_id integer primary key autoincrement, " +
	    	 "IsPrivate text, " +
	    	 "IsSkipped text, " +
	    	 "Interface text, " + 
	    	 "Label text, " +
	    	 "Type text, " + 
	    	 "IsSingleSel text, " +
	    	 "Value text, " + 
	    	 "SelCount text, " + 
	    	 "Selection1 text, " +
	    	 "Selection2 text, " +
	    	 "Selection3 text, " +
	    	 "Selection4 text, " +
	    	 "Selection5 text, " +
	    	 "Selection6 text, " +
	    	 "Selection7 text" +
	    	 ")";
	
	/**
	 * Same pattern as the personal-info table, with an InfoID column and Option1 to Option7. SQL
	 * ignores the leading space before InfoID.
	 */
	private static final String ADQUESTION_TABLE_CREATE =
	    "create table " + ADQUESTION_TABLE+" (" +
	    	 "_id integer primary key autoincrement, " + 
	    	 " InfoID text, " +
	    	 "Interface text, " +
	    	 "Label text, " + 
	    	 "Type text, " +
	    	 "Value text, " + 
	    	 "IsSingleOption text, " +
	    	 "OptionCount text, " +
	    	 "Option1 text, " +     			
	    	 "Option2 text, " + 
	    	 "Option3 text, " +
	    	 "Option4 text, " +
	    	 "Option5 text, " +
	    	 "Option6 text, " +
	    	 "Option7 text" +
	    	 ")";
	
	/**
	 * Every device and path value, including ScreenWidth and ScreenHeight, is text, so callers
	 * parse numbers after reading.
	 */
	private static final String MAIN_PARAMETERS_TABLE_CREATE =
		"create table " + MAIN_PARAMETERS_TABLE+" (" +
	        "_id integer primary key autoincrement, " + 
	        "IMEI text, " +
			"IMSI text, " +
			"VersionCode text, " + 
			"VersionName text, " +
			"AppPath text, " + 
			"UpgradeDir text, " +
			"PicDir text, " + 
			"AdDir text, " +
			"ScreenWidth text, " +
			"ScreenHeight text " +
			")";
	
	/**
	 * LastDay is the only integer column in the whole schema. Gold, RMB, Credit and the count
	 * columns are text. InsertAccount fills ActiveMins itself on every insert.
	 */
	private static final String ACCOUNTTABLE_CREATE =
    	"create table " + ACCOUNT_TABLE+" (" +
    	 "_id integer primary key autoincrement, " + 
    	 "UserID text, " + 
    	 "UserName text, " +
    	 "Password text, " + 
		 "Role text, " + 
    	 "Grade text, " + 
    	 "Adays text, " + 		
	 	  "Gold text," + 
		  "RMB text," +
		  "Credit text, " + 
		  "LastDay integer, " + 
		  "ActiveMins text," + 
		  "MyComments text, " + 
		  "MySMS text, " + 
		  "MyNewpost text, " + 
		  "SendedSMS text, " + 
		  "MyPrivatepost text, " + 
		  "Sex text, " + 
		  "NickName text, " + 
		  "Briefintro text, " + 
		  "Province text, " + 
		  "City text, " + 
		  "Phone text" + 
		  ")";
	/**
	 * The declared rowid column holds a string copied from elsewhere, separate from the local _id
	 * used by delete and update.
	 */
	private static final String PRIVATEMSGTABLE_CREATE =
	    "create table " + PRIVATEMSG_TABLE+" (" +
	    "_id integer primary key autoincrement, " + 
	    "rowid text, " +
	    "poster text, " +
	    "NickName text, " +
	    "posttime text, " + 
	    "postcontent text, " + 
	    "action text" + 
	    ")";
    /**
     * CommentTable has only the columns FetchAllComments reads; rows are replaced wholesale
     * through DeleteCommentTable and InsertAComment.
     */
    private static final String COMMENTTABLE_CREATE =
        "create table " + COMMENT_TABLE+" (" +
        " _id integer primary key autoincrement, " + 
        " UserName text, " + 
        " NickName text, " + 
        " Postday text, " + 
        " Posttime text, " + 
        " CommentBody text, " + 
        " CommentFloor text" + 
        ")";
	
	/**
	 * FavoriteTable stores one (TableName, InfoID) pair per favorite and has no unique constraint.
	 * The check in IsFavorited, made inside UpdateAFavorite, is what keeps a single row per pair.
	 */
	private static final String FAVORITETABLE_CREATE = 
	    "create table "+FAVORITE_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " TableName text, " +
	     " InfoID text" + 
	     ")";
	
	/**
	 * A local favorite carries a copy of the post's text, counts and picture ids next to its
	 * source keys, so it can be listed without the source table.
	 */
	private static final String LOCAL_FAVORITETABLE_CREATE = 
	    "create table "+LOCAL_FAVORITE_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " SrcTableName text, " +
	     " SrcInfoID text, " + 
	     " Content text, "+
	     " Author text, "+
	     " NickName text, "+
	     " DatePosted text, "+
	     " Timestamp text, "+
	     " UpCount text, "+
	     " DownCount text, "+
	     " CommentCount text, "+
	     " PostPicsSize text, "+
	     " PostPicID1 text, "+
	     " PostPicID2 text, "+
	     " PostPicID3 text"+
	     ")";
	
	/**
	 * A local comment row combines the comment's own fields with a copy of the post it belongs to,
	 * keyed by SrcTableName and SrcInfoID, plus a ContentDigest column.
	 */
	private static final String LOCAL_COMMENTTABLE_CREATE = 
	    "create table "+LOCAL_COMMENT_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " UserName text, " +
	     " Postday text, "+
	     " Posttime text, " + 
	     " CommentBody text, " + 
	     " CommentFloor text, " + 
	     " SrcTableName text, "+
	     " SrcInfoID text, " + 
	     " UserNickName text, " +
	     " AuthorNickName text, " +
	     " Content text, "+
	     " Author text, "+
	     " DatePosted text, "+
	     " Timestamp text, "+
	     " UpCount text, "+
	     " DownCount text, "+
	     " CommentCount text, "+
	     " text, "+
	     " ContentDigest text, "+
	     " PostPicsSize text, "+
	     " PostPicID1 text, "+
	     " PostPicID2 text, "+
	     " PostPicID3 text"+
	     ")";
	
	/**
	 * NewpostTable keeps a full copy of each post column, including the deletion fields, under the
	 * Src-prefixed source keys.
	 */
	private static final String LOCAL_NEWPOST_TABLE_CREATE = 
	    "create table "+LOCAL_NEWPOST_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " SrcTableName text, " +
	     " SrcInfoID text, " + 
	     " Content text, "+
	     " Author text, "+
	     " NickName text, "+
	     " DatePosted text, "+
	     " Timestamp text, "+
	     " ViewCount text, "+
	     " UpCount text, "+
	     " DownCount text, "+
	     " FavoriteCount text, "+
	     " CommentCount text, "+
	     " PostIsDeleted text, "+
	     " PostDelReason text, "+
	     " PostDeleter text, "+
	     " PostDelDate text, "+
	     " PostDelTime text, "+
	     " PostPicsSize text, "+
	     " PostPicID1 text, "+
	     " PostPicID2 text, "+
	     " PostPicID3 text"+
	     ")";
	
	/**
	 * The SMS, sent-SMS and delayed-pay tables share this exact column list. That is why
	 * InsertASMS, DeleteASMS and FetchAllSMSes can take any of the three names.
	 */
	private static final String SMSTABLE_CREATE = 
	    "create table " + SMS_TABLE + " (" +
	     " _id integer primary key autoincrement, " + 
	     " SMSRowID text, " +
	     " poster text, "+
	     " NickName text, " + 
	     " postdate text, " + 
	     " posttime text, " + 
	     " postcontent text" + 
	     ")";
	
	/**
	 * Same layout as SMSTable, so the SMS methods work unchanged when given SENDED_SMS_TABLE.
	 */
	private static final String SENDED_SMS_TABLE_CREATE = 
	    "create table " +SENDED_SMS_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " SMSRowID text, " +
	     " poster text, "+
	     " NickName text, " +
	     " postdate text, " + 
	     " posttime text, " + 
	     " postcontent text" + 
	     ")";
	
	/**
	 * Same layout again, so DELAYED_PAY_TABLE can be passed to the SMS methods.
	 */
	private static final String DELAYED_PAY_TABLE_CREATE = 
	    "create table " +DELAYED_PAY_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " SMSRowID text, " +
	     " poster text, "+
	     " NickName text, " +
	     " postdate text, " + 
	     " posttime text, " + 
	     " postcontent text" + 
	     ")";
	
	
	/**
	 * One row per board, read in this order by FetchAllBlocks.
	 */
	private static final String BLOCK_BASETABLE_CREATE = 
	    "create table " + BLOCK_BASETABLE+" ("+
	    " _id integer primary key autoincrement, " + 
	    " InfoID text, " +
	    " BlockTable text, " +
	    " BlockName text, " + 
	    " BlockDescription text, "+
	    " BlockTodayCounts text, "+
	    " BlockTotalCounts text, "+
	    " BlockCommentCounts text, "+
	    " BlockLastDate text, "+
	    " BlockLastTime text, "+
	    " BlockToast1 text, "+
	    " BlockToast2 text, "+
	    " BlockToast3 text, "+
	    " BlockTopPicID text"+
			")";
	
	/**
	 * Picture metadata keyed for lookup by InfoID. PicFileType is the single column
	 * FetchFileExtByID returns.
	 */
	private static final String PIC_TABLE_CREATE = 
	    "create table " + PIC_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " InfoID text, " +
	     " PicPath text, " +
	     " PicFilename text, " + 
	     " PicFileSize text, " + 
	     " PicWidth text, " + 
	     " PicHeight text, " + 
	     " MiniPicPath text, " + 
	     " MiniPicName text, " +
	     " PicFileType text, "+
	     " PicPoster text, "+
	     " PicIsDeleted text, "+
	     " PicDelReason text, "+
	     " PicDeleter text, "+
	     " PicDelDate text, "+
	     " PicDelTime text"+
			")";
	
	/**
	 * BlockTable declares the post columns but, unlike the four named block tables below, no
	 * NickName column.
	 */
	private static final String BLOCK_TABLE_CREATE =
	    "create table "+BLOCK_TABLE+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";
	
	/**
	 * PostBoxTable keeps outgoing posts until they are marked through the action column.
	 */
	private static final String POSTBOX_TABLE_CREATE =
	    "create table "+POSTBOX_TABLE+" (" +
	    " _id integer primary key autoincrement, " + 
	    " infoid text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " Content text, " +
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text, "+
	    " action text"+   //用于标注是否已经转发
			")";
	/**
	 * Download queue for pictures. DLStatus is compared with 0 by FetchWaitingDLPics to find
	 * entries still waiting.
	 */
	private static final String OFFLINE_DL_PIC_TABLE_CREATE =
	    "create table "+OFFLINE_DL_PIC_TABLE+" (" +
	    " _id integer primary key autoincrement, " + 
	    " InfoID text, " +
	    " PicPath text, " +
	    " PicFilename text, " + 
	    " PicFileSize text, " + 
	    " DLStatus text"+   
			")";
	
    /**
     * LotteryAttenderTable holds one row per attendance, with the amounts and end time stored as
     * text.
     */
    private static final String LOTTERY_ATTENDER_TABLE_CREATE =
    	"create table " + LOTTERY_ATTENDER_TABLE+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " AttenderID text, " +
 	     " UserName text, " +
 	     " UserNickName text, " + 
 	     " DatePosted text, " + 
 	     " Timestamp text, " + 
 	     " Content text, " +
 	     " NeedGold text, " + 
 	     " NeedJifen text, " +
 	     " WinnerInfo text, "+
 	     " DateEnd text, "+
 	     " TimeEnd text, "+
	 	 " BonusRMB text, "+
	 	 " BonusGold text, "+
	 	 " BonusThings text, "+
	 	 " ReturnGold text, "+
	 	 " ReturnJifen text"+   
 			")";
	
	
    /**
     * The table name is written as a literal here and again in onUpgrade, so renaming it means
     * changing both. Its column list must stay identical to all_lotterytable, because
     * FetchAllLottery reads either one with one projection.
     */
    private static final String RUNNING_LOTTERY_TABLE_CREATE =
    	"create table " + "running_lotterytable"+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " InfoID text, " +
 	     " Status text, " +
 	     " Author text, " + 
 	     " DatePosted text, " + 
 	     " Timestamp text, " + 
 	     " ViewCount text, " +
 	     " AttenderCount text, " +
 	     " WinnerCount text, " +
 	     " AttendCountPermitted text, " + 
 	     " PostPicsSize text, "+
 	     " PostPicID1 text, "+
 	     " PostPicID2 text, "+
 	     " PostPicID3 text, "+
 	     " BaseVerCode text, "+
 	     " BaseVersion text, "+
 	     " BaseUserGrade text, "+
 	     " BaseUserJifen text, "+
 	     " BaseUserGold text, "+
 	     " BaseUserRMB text, "+
 	     " BonusRMB text, "+
 	     " BonusGold text, "+
 	     " BonusThings text, "+
 	     " DateBigin text, "+ 	     
 	     " TimeBegin text, "+
 	     " DateEnd text, "+ 	     
 	     " TimeEnd text, "+
 	     " NeedGold text, "+   
 	     " NeedJifen text, "+  
 	     " ReturnGold text, "+  
 	     " ReturnJifen text, "+ 
 	     " ExtNeedGoldBegin text, "+	     
 	     " ExtNeedGoldEnd text, "+
 	     " ExtStepGold text, "+     	      	     
 	     " ExtCurNeedGold text, "+  	     
 	     " ExtReturnPercent text, "+
 	     " WinRule text, "+
 	     " AttendRule text, "+ 	     
 	     " WinInfo text "+ 	     
 			")";  
    
    /**
     * Identical columns to running_lotterytable; the literal name is repeated in onUpgrade's drop
     * list.
     */
    private static final String ALL_LOTTERY_TABLE_CREATE =
    	"create table " + "all_lotterytable"+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " InfoID text, " +
 	     " Status text, " +
 	     " Author text, " + 
 	     " DatePosted text, " + 
 	     " Timestamp text, " + 
 	     " ViewCount text, " +
 	     " AttenderCount text, " +
 	     " WinnerCount text, " +
 	     " AttendCountPermitted text, " + 
 	     " PostPicsSize text, "+
 	     " PostPicID1 text, "+
 	     " PostPicID2 text, "+
 	     " PostPicID3 text, "+
 	     " BaseVerCode text, "+
 	     " BaseVersion text, "+
 	     " BaseUserGrade text, "+
 	     " BaseUserJifen text, "+
 	     " BaseUserGold text, "+
 	     " BaseUserRMB text, "+
 	     " BonusRMB text, "+
 	     " BonusGold text, "+
 	     " BonusThings text, "+
 	     " DateBigin text, "+ 	     
 	     " TimeBegin text, "+
 	     " DateEnd text, "+ 	     
 	     " TimeEnd text, "+
 	     " NeedGold text, "+   
 	     " NeedJifen text, "+  
 	     " ReturnGold text, "+  
 	     " ReturnJifen text, "+ 
 	     " ExtNeedGoldBegin text, "+	     
 	     " ExtNeedGoldEnd text, "+
 	     " ExtStepGold text, "+     	      	     
 	     " ExtCurNeedGold text, "+  	     
 	     " ExtReturnPercent text, "+
 	     " WinRule text, "+
 	     " AttendRule text, "+ 	     
 	     " WinInfo text "+ 	     
 			")";  
    
    
	/**
	 * The tables freeshare_blocktable, feedback_blocktable, jokepic_blocktable, purepic_blocktable
	 * and TaskLottery_BlockTable share this layout. Their names appear only as literals here and
	 * in onUpgrade, so callers reach them by passing the same literal to the post methods.
	 */
	private static final String FREESHARE_BLOCK_TABLE_CREATE =
	    "create table "+"freeshare_blocktable"+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";	
		
	/**
	 * Same post layout as freeshare_blocktable, including NickName.
	 */
	private static final String FEEDBACK_BLOCK_TABLE_CREATE =
	    "create table "+"feedback_blocktable"+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";	
	
	/**
	 * Same post layout as freeshare_blocktable.
	 */
	private static final String JOKEPIC_BLOCK_TABLE_CREATE =
	    "create table "+"jokepic_blocktable"+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";	
	
	/**
	 * Same post layout as freeshare_blocktable.
	 */
	private static final String PUREPIC_BLOCK_TABLE_CREATE =
	    "create table "+"purepic_blocktable"+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";		

	/**
	 * Same post layout as the other named block tables; note the mixed-case name, which onUpgrade
	 * drops with identical spelling.
	 */
	private static final String TASKLOTTERY_BLOCK_TABLE_CREATE =
	    "create table "+"TaskLottery_BlockTable"+" (" +
	    " _id integer primary key autoincrement, " +
	    " InfoID text, " +
	    " Content text, " +
	    " Author text, " +
	    " NickName text, " +
	    " DatePosted text, " + 
	    " Timestamp text, " + 
	    " ViewCount text, " +
	    " UpCount text, " + 
	    " DownCount text, " +
	    " FavoriteCount text, " +
	    " CommentCount text, " +
	    " TableName text, " +
	    " PostIsDeleted text, " +
	    " PostDelReason text, " +
	    " PostDeleter text, " +
	    " PostDelDate text, " +
	    " PostDelTime text, "+
	    " PostPicsSize text, "+
	    " PostPicID1 text, "+
	    " PostPicID2 text, "+
	    " PostPicID3 text"+
			")";		

    /**
     * Ledger rows for UserLebiTable, each linking an amount to an optional task, lottery or
     * attender id.
     */
    private static final String USER_LEBI_TABLE_CREATE =
    	"create table " + USER_LEBI_TABLE+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " InfoID text, " +
 	     " DatePosted text, " +
 	     " Timestamp text, " + 
 	     " Borrow text, " + 
 	     " Lend text, " + 
 	     " Memo text, " +
 	     " TaskInfoID text, "+
 	     " LotteryInfoID text, "+
 	     " AttenderID text"+
 			")";   
    
    /**
     * Ledger rows for UserRMBTable, with the lend tool type and account recorded per row.
     */
    private static final String USER_RMB_TABLE_CREATE =
    	"create table " + USER_RMB_TABLE+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " InfoID text, " +
 	     " DatePosted text, " +
 	     " Timestamp text, " + 
 	     " Borrow text, " + 
 	     " Lend text, " + 
 	     " Memo text, " + 
 	     " LotteryInfoID text, " + 
 	     " LendToolType text, " + 
 	     " LendAccount text"+
 			")"; 
    
    /**
     * LeleRMBTable adds Status, TotalRMB, Nickname and TotalAccount to the ledger shape. Only
     * Status is ever changed after insert, through UpdateALeleyuanRMB.
     */
    private static final String LELEYUAN_RMB_TABLE_CREATE =
    	"create table " + LELEYUAN_RMB_TABLE+" (" +
 	     " _id integer primary key autoincrement, " + 
 	     " InfoID text, " + 
 	     " TargetUser text, " +
 	     " DatePosted text, " +
 	     " Timestamp text, " + 
 	     " Borrow text, " + 
 	     " Lend text, " + 
 	     " Memo text, " + 
 	     " LotteryInfoID text, " + 	     
 	     " LendToolType text, " + 
 	     " LendAccount text, " +
 	     " Status text, " +
 	     " TotalRMB text, " +
 	     " Nickname text, " +
 	     " TotalAccount text " +
 			")"; 
    
	/**
	 * MyTuijianTable has one row per listed user, keyed by InfoID and UserID.
	 */
	private static final String MY_TUIJIAN_TABLE_CREATE =
	    "create table " + MY_TUIJIAN_TABLE+" (" +
	     " _id integer primary key autoincrement, " + 
	     " InfoID text, " +
	     " UserName text, " +
	     " UserID text, " + 
	     " UserNickName text, " +
	     " DatePosted text, " +
	     " Timestamp text"+ 
			")";  
	
	/**
	 * XTestAttenderTable stores device identifiers, four status columns and a capture picture path
	 * and name per attender.
	 */
	private static final String XTEST_ATTENDER_TABLE_CREATE = 
	    "create table " + XTEST_ATTENDER_TABLE +" (" +
	     " _id integer primary key autoincrement, " + 
	     " InfoID text, " +
	     " UserName text, " +
	     " UserIp text, " + 
	     " IMEI text, " + 
	     " IMSI text, " + 
	     " IMSICount text, " + 
	     " XTestedStatus text, " + 
	     " PostedAnswersStatus text, " + 
	     " PostedRepoterStatus text, " + 
	     " PassedReporterStatus text, " + 
	     " CapturePicPath text, " + 
	     " CapturePicName text, " + 
	     " DatePosted text, " +
	     " brand text, " +
	     " Model text, " +
	     " Timestamp text"+ 
			")";  
	
	/**
	 * MyTuijianWifiTable has one row per SSID with its owner and posting time.
	 */
	private static final String MY_TUIJIANWIFI_TABLE_CREATE = 
	    "create table " + MY_TUIJIANWIFI_TABLE +" (" +
	     " _id integer primary key autoincrement, " + 
	     " InfoID text, " +
	     " WifiOwner text, " +
	     " SSID text, " + 
	     " DatePosted text, " +
	     " Timestamp text"+ 
			")";  
	
	/**
	 * Holds package names, one per row, with no uniqueness constraint.
	 */
	private static final String PACKAGEINSTALLED_TABLE_CREATE = 
	    "create table " + PACKAGEINSTALLED_TABLE +" (" +
	     " _id integer primary key autoincrement, " + 
	     " Packagename text"+ 
			")";  
	
	
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
	 * every table and recreates it, so all locally stored rows are lost. Lowering it below the
	 * stored version is not handled here; the default SQLiteOpenHelper behaviour then raises an
	 * error, which open() logs.
	 */
	private static final int DATABASE_VERSION = 27;
	

    /**
     * Columns of the three SMS-layout tables. DeleteASMS matches on KEY_SMS_INFOID (SMSRowID), not
     * on _id.
     */
    public static final String KEY_SMS_INFOID = "SMSRowID";
    public static final String KEY_SMS_POSTER = "poster";
    public static final String KEY_SMS_POSTTIME = "posttime";
    public static final String KEY_SMS_CONTENT = "postcontent";
    public static final String KEY_SMS_POSTDATE = "postdate";
    
    /**
     * Column names for the local tables. Most are the same strings as the post keys; the
     * Src-prefixed ones, AuthorNickName, UserNickName and ContentDigest exist only in the local
     * tables.
     */
    public static final String KEY_LOCAL_SRC_INFOID = "SrcInfoID";
    public static final String KEY_LOCAL_SRC_TABLENAME = "SrcTableName";
    public static final String KEY_LOCAL_CONTENT = "Content";
    public static final String KEY_LOCAL_AUTHOR = "Author";
    public static final String KEY_LOCAL_AUTHORNICKNAME = "AuthorNickName";
    public static final String KEY_LOCAL_COMMENTUSERNICKNAME = "UserNickName";
    public static final String KEY_LOCAL_COMMENTCOUNT = "CommentCount";
    public static final String KEY_LOCAL_DATEPOSTED = "DatePosted";
    public static final String KEY_LOCAL_UPCOUNT = "UpCount";
    public static final String KEY_LOCAL_DOWNCOUNT = "DownCount";
    public static final String KEY_LOCAL_TIMESTAMP = "Timestamp";
    public static final String KEY_LOCAL_CONTENT_DIGEST= "ContentDigest";
    public static final String KEY_LOCAL_COMMENTUSER = "UserName";
    public static final String KEY_LOCAL_COMMENTDAY = "Postday";
    public static final String KEY_LOCAL_COMMENTTIME = "Posttime";
    public static final String KEY_LOCAL_COMMENTBODY = "CommentBody";
    public static final String KEY_LOCAL_COMMENTFLOOR = "CommentFloor";
    public static final String KEY_LOCAL_COMMENT_PICTOTALSIZE = "PostPicsSize";
    public static final String KEY_LOCAL_COMMENT_PICID1 = "PostPicID1";
    public static final String KEY_LOCAL_COMMENT_PICID2 = "PostPicID2";
    public static final String KEY_LOCAL_COMMENT_PICID3 = "PostPicID3";
    
	/**
	 * Per-instance helper created by open() and released by close().
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Static, so the connection opened through any instance is the one every method uses; a later
	 * open() on another instance replaces it for all callers.
	 */
	private static SQLiteDatabase mDb;
	/**
	 * Context handed to the helper when open() runs.
	 */
	private final Context mCtx;

	/**
	 * Creates and upgrades the schema on behalf of open(); getWritableDatabase decides which
	 * callback runs by comparing the stored version with DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * No cursor factory is passed, so the platform's default cursors are used.
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file has no schema yet. Each create string must also have
		 * its table named in onUpgrade's drop list. Otherwise, because no create statement uses IF
		 * NOT EXISTS, the onCreate call inside an upgrade fails on the table that was not dropped.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
            db.execSQL(MAIN_PARAMETERS_TABLE_CREATE);			
			db.execSQL(DATABASE_CREATE);
			db.execSQL(ACCOUNTTABLE_CREATE);
			db.execSQL(PRIVATEMSGTABLE_CREATE);
			db.execSQL(COMMENTTABLE_CREATE);
			db.execSQL(FAVORITETABLE_CREATE);
			db.execSQL(LOCAL_FAVORITETABLE_CREATE);
			db.execSQL(LOCAL_COMMENTTABLE_CREATE);
			db.execSQL(SMSTABLE_CREATE);
			db.execSQL(SENDED_SMS_TABLE_CREATE);
			db.execSQL(DELAYED_PAY_TABLE_CREATE);
			db.execSQL(BLOCK_BASETABLE_CREATE);
			db.execSQL(PIC_TABLE_CREATE);
			db.execSQL(BLOCK_TABLE_CREATE);
			db.execSQL(LOCAL_NEWPOST_TABLE_CREATE);
			db.execSQL(POSTBOX_TABLE_CREATE);
			db.execSQL(OFFLINE_DL_PIC_TABLE_CREATE);
			db.execSQL(FREESHARE_BLOCK_TABLE_CREATE);
			db.execSQL(FEEDBACK_BLOCK_TABLE_CREATE);
			db.execSQL(JOKEPIC_BLOCK_TABLE_CREATE);
			db.execSQL(PUREPIC_BLOCK_TABLE_CREATE);
            db.execSQL(TASKLOTTERY_BLOCK_TABLE_CREATE);
            db.execSQL(RUNNING_LOTTERY_TABLE_CREATE);
            db.execSQL(ALL_LOTTERY_TABLE_CREATE);
            db.execSQL(LOTTERY_ATTENDER_TABLE_CREATE);
			db.execSQL(USER_LEBI_TABLE_CREATE);
			db.execSQL(USER_RMB_TABLE_CREATE);
			db.execSQL(LELEYUAN_RMB_TABLE_CREATE);
			db.execSQL(MY_TUIJIAN_TABLE_CREATE);
			
			db.execSQL(PERSONALINFO_CTRL_TABLE_CREATE);
			db.execSQL(ADQUESTION_TABLE_CREATE);
			db.execSQL(XTEST_ATTENDER_TABLE_CREATE);
			db.execSQL(MY_TUIJIANWIFI_TABLE_CREATE);
			db.execSQL(PACKAGEINSTALLED_TABLE_CREATE);

		}

		/**
		 * Ignores oldVersion and newVersion and drops every table, so any version change, however
		 * small, starts from empty tables.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+MAIN_PARAMETERS_TABLE);			
			db.execSQL("DROP TABLE IF EXISTS "+MAIN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+ACCOUNT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+PRIVATEMSG_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+COMMENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+FAVORITE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+LOCAL_FAVORITE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+LOCAL_COMMENT_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+SMS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+SENDED_SMS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+DELAYED_PAY_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+BLOCK_BASETABLE);
			db.execSQL("DROP TABLE IF EXISTS "+PIC_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+BLOCK_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+LOCAL_NEWPOST_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+POSTBOX_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+OFFLINE_DL_PIC_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+"freeshare_blocktable");
			db.execSQL("DROP TABLE IF EXISTS "+"feedback_blocktable");
			db.execSQL("DROP TABLE IF EXISTS "+"jokepic_blocktable");
			db.execSQL("DROP TABLE IF EXISTS "+"purepic_blocktable");
			db.execSQL("DROP TABLE IF EXISTS "+"TaskLottery_BlockTable");
			db.execSQL("DROP TABLE IF EXISTS "+"running_lotterytable");
			db.execSQL("DROP TABLE IF EXISTS "+"all_lotterytable");
			db.execSQL("DROP TABLE IF EXISTS "+"LotteryAttenderTable");
			db.execSQL("DROP TABLE IF EXISTS "+"UserLebiTable");
			db.execSQL("DROP TABLE IF EXISTS "+"UserRMBTable");
			db.execSQL("DROP TABLE IF EXISTS "+"LeleRMBTable");
			db.execSQL("DROP TABLE IF EXISTS "+MY_TUIJIAN_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+PERSONALINFO_CTRL_TABLE);			
			db.execSQL("DROP TABLE IF EXISTS "+ADQUESTION_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+XTEST_ATTENDER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS "+MY_TUIJIANWIFI_TABLE);
            db.execSQL("DROP TABLE IF EXISTS "+PACKAGEINSTALLED_TABLE);
            
			// Rebuilds the empty schema. SQLiteOpenHelper runs the upgrade callback inside a
			// transaction, so a failure here also rolls back the drops, and the error reaches
			// open(), which logs it.
			onCreate(db);
		}
	}
	
	public int mCurPos=0;
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public DbAdapter(Context ctx) {
		// Only stores the context; nothing is opened until open() is called.
		this.mCtx = ctx;
	}

	/**
	 * Open the database, creating or upgrading it if needed. Any failure is
	 * logged and not rethrown.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 */
	public DbAdapter open() throws SQLException {
	
	    // Opening through the helper runs onCreate or onUpgrade when needed. Any exception,
	    // including a failed upgrade, is logged and swallowed, so the adapter is returned either
	    // way. If the first open fails, mDb stays null and every later data call throws
	    // NullPointerException.
	    try
	    {	    
		    mDbHelper = new DatabaseHelper(mCtx);
		    mDb = mDbHelper.getWritableDatabase();	    	
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());      	
		}
	    
		return this;
	}

	/**
	 * Closes the helper's database. The static mDb keeps its reference, so calls made afterwards
	 * through any instance use that same closed connection.
	 */
	public void close() {
		mDbHelper.close();
	}
	
    /**
     * Static wrappers for batching writes. Call beginTransaction, do the writes, call
     * setTransactionSuccessful, then endTransaction, ideally in a finally block; endTransaction
     * without the success call rolls every write back.
     */
    public static void beginTransaction()
    {
    	mDb.beginTransaction();
    }
    
    /**
     * Marks the current transaction for commit; any write made after this and before
     * endTransaction is still part of it.
     */
    public static void setTransactionSuccessful()
    {
    	mDb.setTransactionSuccessful();
    }
    
    /**
     * Commits when setTransactionSuccessful was called, and rolls back otherwise.
     */
    public static void endTransaction()
    {
    	mDb.endTransaction();
    }
	
	/**
	 * Returns the new _id, or -1 when SQLiteDatabase.insert reports a failure.
	 */
	public static long InsertARow(ContentValues initialValues) {
	
		long lRowID = mDb.insert(MAIN_TABLE, null, initialValues);
        return lRowID;
	}

	/**
	 * Delete the row with the given rowId
	 * 
	 * @param rowId id of row to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean DeleteARow(long rowId) {

		// rowId is a long, so the where clause becomes a literal such as _id=42. The result is
		// true only when at least one row was removed.
		return mDb.delete(MAIN_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Removes every MainTable row; the boolean is true when delete reports more than zero rows.
	 */
	public static boolean DeleteAll() {

		return mDb.delete(MAIN_TABLE, null, null) > 0;
	}
	
	/**
	 * Matches on InfoID through a bound argument, so the id needs no quoting. Every row sharing
	 * that InfoID is updated, and the result is true if any row changed.
	 */
	public boolean UpdateAJoke(String strInfoID,ContentValues initialValues)
	{
		return mDb.update(MAIN_TABLE, initialValues, KEY_INFOID + "=?", new String[] { strInfoID }) > 0;
	}
	
	/**
	 * Return a Cursor over the list of all rows in the main table
	 * 
	 * @return Cursor over all rows, or null on error
	 */
	public static Cursor FetchAllRows() {
        // The projection order fixes the column indexes callers see. An empty table still gives a
        // cursor, with a count of 0.
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(MAIN_TABLE, new String[] { KEY_ROWID, KEY_INFOID,
				KEY_CONTENT, KEY_AUTHOR, KEY_NICKNAME, KEY_DATEPOSTED,KEY_TIMESTAMP,KEY_VIEWCOUNT,
	            KEY_UPCOUNT,KEY_DOWNCOUNT,KEY_FAVORITECOUNT,KEY_COMMENTCOUNT,KEY_TABLENAME}, null, null,
				null, null, null);

        // moveToFirst on an empty result returns false and leaves the cursor before the first row,
        // so callers must check getCount before reading.
        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the row that matches the given rowId
	 * 
	 * @param rowId id of row to retrieve
	 * @return Cursor positioned to matching row, if found
	 */
	public Cursor FetchARow(long rowId) throws SQLException {

		// A distinct query without a try block, so SQL errors propagate to the caller instead of
		// turning into null. A missing rowId gives an empty cursor.
		Cursor mCursor =

		mDb.query(true, MAIN_TABLE, new String[] { KEY_ROWID, KEY_INFOID,
        		KEY_CONTENT, 
        		KEY_AUTHOR, 
        		KEY_NICKNAME, 
        		KEY_DATEPOSTED,
        		KEY_TIMESTAMP,
        		KEY_VIEWCOUNT,
        		KEY_UPCOUNT,
        		KEY_DOWNCOUNT,
        		KEY_FAVORITECOUNT,
        		KEY_COMMENTCOUNT,
        		KEY_TABLENAME}, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}


	/**
	 * Writes ActiveMins as "0" into the caller's ContentValues before inserting. That object keeps
	 * the extra key afterwards, and any ActiveMins the caller set is overwritten.
	 */
	public static long InsertAccount(ContentValues initialValues) {
		
		initialValues.put(KEY_ACTIVIE_MINS, "0");
		long lRowID = mDb.insert(ACCOUNT_TABLE, null, initialValues);
        return lRowID;
    }
	
	/**
	 * Clears every account row; true when delete reports more than zero rows.
	 */
	public boolean DeleteAccountTable() {

		return mDb.delete(ACCOUNT_TABLE, null, null) > 0;
	}
	
	/**
	 * Passes no where clause, so every row in AccountTable receives the values. With the single
	 * account row this table normally holds, that row is the one updated.
	 */
	public static boolean UpdateAccount(ContentValues initialValues)
	{
		return mDb.update(ACCOUNT_TABLE, initialValues, null, null) > 0;
	}
	
	/**
	 * The projection covers every account column except Adays' neighbours in a different order
	 * from the create string; callers should look columns up by name rather than assume positions
	 * from the schema.
	 */
	public static Cursor FetchAccount() {
        Cursor mCursor;
        try
        {
		mCursor = mDb.query(ACCOUNT_TABLE, new String[] {
				KEY_ROWID, 
				KEY_USERID,
				KEY_USERNAME,
				KEY_PASSWORD,
				KEY_ROLE,
				KEY_GRADE,
				KEY_ADAYS,
				KEY_CREDIT,
				KEY_GOLD,
				KEY_RMB,
				KEY_LASTDAY,
				KEY_ACTIVIE_MINS,
				KEY_COMMENT_COUNT,
				KEY_SMS_COUNT,
				KEY_NEWPOST_COUNT,
				KEY_SENDED_SMS_COUNT,
				KEY_PRIVATEPOST_COUNT,
				KEY_SEX,
				KEY_NICKNAME,
				KEY_BRIEFINTRO,
				KEY_PROVINCE,
				KEY_CITY,
				KEY_PHONE}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}	
	/**
	 * Returns the new _id, or -1 on failure.
	 */
	public long InsertAPrivateMsg( ContentValues initialValues )
	{
		
		long lRowID = mDb.insert(PRIVATEMSG_TABLE, null, initialValues);
        return lRowID;
	}
	
	/**
	 * Removes every private message; true when delete reports more than zero rows.
	 */
	public boolean DeletePrivateMsgTable() {

		return mDb.delete(PRIVATEMSG_TABLE, null, null) > 0;
	}
		
	/**
	 * Deletes by local _id, not by the stored rowid string.
	 */
	public boolean DeleteAPrivateMsg(long rowId) {

		return mDb.delete(PRIVATEMSG_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Writes a fixed marker string into the action column of the row with this _id.
	 * PrivateMsgIsSended compares against the same literal, so both must change together.
	 */
	public boolean UpdateAPrivateMsg(long rowId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PRIVATEMSGACTION, "\u5df2\u8f6c\u53d1");

		return mDb.update(PRIVATEMSG_TABLE, initialValues,
				KEY_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Returns false when no row has this _id or when action is null. Otherwise the comparison with
	 * the marker ignores case, so a row marked by UpdateAPrivateMsg reports true.
	 */
	public boolean PrivateMsgIsSended(long rowId)
	{		
		Cursor mCursor = mDb.query(PRIVATEMSG_TABLE, new String[] {KEY_PRIVATEMSGACTION},
				KEY_ROWID + "=" + rowId, null,
				null, null, null);
		
		if ((mCursor == null) || (mCursor.getCount() == 0))
			return false;
		
		mCursor.moveToFirst();
		String strAction = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PRIVATEMSGACTION));		
		if (strAction!=null && strAction.equalsIgnoreCase("\u5df2\u8f6c\u53d1"))
	        return true;
		else
			return false;
	}
	/**
	 * Returns every private message with the local _id and the stored rowid side by side,
	 * positioned at the first row, or null after a logged error.
	 */
	public Cursor FetchAllPrivateMsg() {
        Cursor mCursor;
        try
        {
		mCursor = mDb.query(PRIVATEMSG_TABLE, new String[] { KEY_ROWID, KEY_PRIVATEMSGROWID,
				KEY_PRIVATEMSGPOSTER, KEY_NICKNAME, 
				KEY_PRIVATEMSGPOSTTIME, KEY_PRIVATEMSGCONTENT, KEY_PRIVATEMSGACTION}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
		return mCursor;
	}
	
	
	/**
	 * Maps a local _id to the stored rowid string. Returns null when no row matches, or when the
	 * stored value itself is null.
	 */
	public String FetchPrivateMsgRowID(long id)
	{
		String strRowID = null;
		Cursor mCursor = mDb.query(PRIVATEMSG_TABLE, new String[] {KEY_PRIVATEMSGROWID}, KEY_ROWID+"="+id, null,
                null, null, null);
		
		if ((mCursor != null) && (mCursor.getCount() != 0)) 
		{
			mCursor.moveToFirst();
			strRowID = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PRIVATEMSGROWID));			
		}
		
		return strRowID;
	}
    /**
     * Returns the new _id, or -1 on failure.
     */
    public long InsertAComment( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(COMMENT_TABLE, null, initialValues);
        return lRowID;
    }
    
	/**
	 * Clears CommentTable; true when delete reports more than zero rows.
	 */
	public static boolean DeleteCommentTable() {

		return mDb.delete(COMMENT_TABLE, null, null) > 0;
	}	
	
	/**
	 * Cursor over every comment in the table's natural order, or null after a logged error.
	 */
	public Cursor FetchAllComments() {
        Cursor mCursor;
        try
        {
		mCursor = mDb.query(COMMENT_TABLE, new String[] { KEY_ROWID, KEY_COMMENTUSER,
				KEY_NICKNAME, KEY_COMMENTDAY, 
				KEY_COMMENTTIME, KEY_COMMENTBODY, KEY_COMMENTFLOOR}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
		return mCursor;
	}
    /**
     * Inserts without checking for an existing pair; UpdateAFavorite is the path that checks
     * first.
     */
    public static long InsertAFavorite( ContentValues initialValues )
    {    	
        long lRowID = mDb.insert(FAVORITE_TABLE, null, initialValues);
        return lRowID;
    }
	
	/**
	 * Clears FavoriteTable; true when delete reports more than zero rows.
	 */
	public static boolean DeleteFavoriteTable() {

		return mDb.delete(FAVORITE_TABLE, null, null) > 0;
	}	
	
	/**
	 * Unlike most fetch methods this one has no try block, so a query error propagates to the
	 * caller.
	 */
	public static Cursor FetchAllFavorites() {

        Cursor mCursor = mDb.query(FAVORITE_TABLE, new String[] {
        		KEY_ROWID, 
        		KEY_CHANNEL_TABLENAME,
		        KEY_TABLE_INFOID}, null, null,
                        null, null, null);       

        if (mCursor != null) {
        	mCursor.moveToFirst();        	        	
        }
		return mCursor;
	}
	
	
	/**
	 * Counts favorites by fetching every row and reading the cursor size: three stored pairs give
	 * 3.
	 */
	public static int GetFavoriteCount()
	{
	   Cursor cursor = FetchAllFavorites();
       int iCount = cursor.getCount();
       return iCount;	   
	}
	
	/**
	 * Returns true when at least one row has both the table name and the info id. String.valueOf
	 * turns a null argument into the text "null", so null matches only rows storing that literal.
	 * Any exception is logged and reported as false.
	 */
	public static boolean IsFavorited(String strTableName, String strInfoID) throws SQLException {

        try
        {		 
		Cursor mCursor =

		mDb.query(true, FAVORITE_TABLE, new String[] {
				KEY_ROWID, 
				KEY_CHANNEL_TABLENAME,				
				KEY_TABLE_INFOID}, 				
				KEY_CHANNEL_TABLENAME+"=?"+" and "+KEY_TABLE_INFOID+"=?",
				new String[] { String.valueOf(strTableName), String.valueOf(strInfoID) },
				null, null, null, null);
		 if ((mCursor != null)&&(mCursor.getCount()!=0)) {
			 
			 return true;
		 }
		 else
		 {
			 return false; 
		 }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              
        }
		
		return false;		
	}
		
	/**
	 * Toggles a favorite and returns the new state. If the pair is stored, every row with it is
	 * deleted and the result is false; otherwise one row is inserted and the result is true.
	 * Calling it twice from an empty table leaves the table empty and returns true, then false.
	 */
	public static boolean UpdateAFavorite(String strTableName, String strInfoID) throws SQLException 
	{

		 boolean nowFavorited;
		 if(IsFavorited(strTableName,strInfoID))
		 {
			 // Deletes on both keys, so any duplicate rows left by InsertAFavorite for the same
			 // pair are removed together.
			 mDb.delete(FAVORITE_TABLE, KEY_CHANNEL_TABLENAME+"=?"+" and "+KEY_TABLE_INFOID+"=?",
					 new String[] { String.valueOf(strTableName), String.valueOf(strInfoID) });	
			 nowFavorited = false;			 
		 }
		 else
		 {			 
		     ContentValues initialValues = new ContentValues();
		     initialValues.put(KEY_CHANNEL_TABLENAME, strTableName);	
	         initialValues.put(KEY_TABLE_INFOID, strInfoID);				 
		     // The insert result is not checked, so the method reports true even if the insert
		     // fails.
		     mDb.insert(FAVORITE_TABLE, null, initialValues);			 
			 nowFavorited = true;
			 }
		return nowFavorited;
	}	

	/**
	 * Returns the new _id, or -1 on failure.
	 */
	public long InsertALocalFavorite( ContentValues initialValues )
    {    	
        long lRowID = mDb.insert(LOCAL_FAVORITE_TABLE, null, initialValues);
        return lRowID;
    }
	
	/**
	 * Clears LocalFavoriteTable; true when delete reports more than zero rows.
	 */
	public boolean DeleteLocalFavoriteTable() {

		return mDb.delete(LOCAL_FAVORITE_TABLE, null, null) > 0;
	}	
	
	/**
	 * No try block, so query errors propagate. The projection asks only for columns
	 * LocalFavoriteTable declares.
	 */
	public static Cursor FetchAllLocalFavorites() {

        Cursor mCursor = mDb.query(LOCAL_FAVORITE_TABLE, new String[] {
        		KEY_ROWID, 
        		KEY_LOCAL_POST_TABLENAME,
        		KEY_LOCAL_POST_INFOID,
        		KEY_LOCAL_CONTENT,
        		KEY_LOCAL_AUTHOR,
        		KEY_NICKNAME,
        		KEY_LOCAL_DATEPOSTED,
        		KEY_LOCAL_TIMESTAMP,
        		KEY_LOCAL_UPCOUNT,
        		KEY_LOCAL_DOWNCOUNT,
        		KEY_LOCAL_COMMENTCOUNT,
        		KEY_LOCAL_POST_PICTOTALSIZE,
        		KEY_LOCAL_POST_PICID1,
        		KEY_LOCAL_POST_PICID2,
        		KEY_LOCAL_POST_PICID3}, null, null,
                        null, null, null);       

        if (mCursor != null) {
        	mCursor.moveToFirst();        	        	
        }
		return mCursor;
	}
	
	/**
	 * Returns the new _id, or -1 on failure.
	 */
	public long InsertALocalComment( ContentValues initialValues ) {
		
		long lRowID = mDb.insert(LOCAL_COMMENT_TABLE, null, initialValues);
        return lRowID;
	}
	
	/**
	 * Clears LocalCommentTable; true when delete reports more than zero rows.
	 */
	public boolean DeleteLocalCommentTable() {

		return mDb.delete(LOCAL_COMMENT_TABLE, null, null) > 0;
	}	
	
	/**
	 * Reads the comment fields, the copied post fields and the digest in one projection. The
	 * result is positioned at the first row, or null after a logged error.
	 */
	public static Cursor FetchAllLocalComments() {
		Cursor mCursor;
		
        try
        {
		mCursor = mDb.query(LOCAL_COMMENT_TABLE, new String[] { KEY_ROWID, 
				KEY_LOCAL_COMMENTUSER,
                KEY_LOCAL_COMMENTDAY, 
				KEY_LOCAL_COMMENTTIME, 
				KEY_LOCAL_COMMENTBODY, 
				KEY_LOCAL_COMMENTFLOOR,
				KEY_LOCAL_POST_TABLENAME,
    	        KEY_LOCAL_POST_INFOID,
    	        KEY_LOCAL_COMMENTUSERNICKNAME,
    	        KEY_LOCAL_AUTHORNICKNAME,
                KEY_LOCAL_CONTENT,
                KEY_LOCAL_AUTHOR,
                KEY_LOCAL_DATEPOSTED,
                KEY_LOCAL_TIMESTAMP,
                KEY_LOCAL_UPCOUNT,
                KEY_LOCAL_DOWNCOUNT,
    	        KEY_LOCAL_COMMENTCOUNT,

                KEY_LOCAL_CONTENT_DIGEST,
                KEY_LOCAL_COMMENT_PICTOTALSIZE,
                KEY_LOCAL_COMMENT_PICID1,
                KEY_LOCAL_COMMENT_PICID2,
                KEY_LOCAL_COMMENT_PICID3}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}
	
    /**
     * The table name comes from the caller. Only SMS_TABLE, SENDED_SMS_TABLE and DELAYED_PAY_TABLE
     * have the columns that the other SMS methods read.
     */
    public long InsertASMS(String strTableName, ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(strTableName, null, initialValues);
        return lRowID;
    }
    
    /**
     * Clears whichever table is named; true when delete reports more than zero rows.
     */
    public boolean DeleteSMSTable(String strTableName) {

		return mDb.delete(strTableName, null, null) > 0;
	}
    
	/**
	 * Matches on SMSRowID through a bound argument, so every row sharing that value is deleted.
	 */
	public boolean DeleteASMS(String strTableName, String rowid) {

		return mDb.delete(strTableName, KEY_SMS_INFOID + "=?", new String[] { rowid }) > 0;
	}
	
	/**
	 * No try block, so an unknown table name or missing column raises an exception to the caller.
	 */
	public Cursor FetchAllSMSes(String strTableNam) {

        Cursor mCursor = mDb.query(strTableNam, new String[] { KEY_ROWID, KEY_SMS_INFOID,
        		KEY_SMS_POSTER, KEY_NICKNAME, 
        		KEY_SMS_POSTDATE, KEY_SMS_POSTTIME, KEY_SMS_CONTENT}, null, null,
                        null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		return mCursor;
	}
    
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertABlock( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(BLOCK_BASETABLE, null, initialValues);
        return lRowID;
    }
    
	/**
	 * Clears BlockBaseTable; true when delete reports more than zero rows.
	 */
	public static boolean DeleteBlockBaseTable() {

		return mDb.delete(BLOCK_BASETABLE, null, null) > 0;
	}
	/**
	 * Cursor over every board row in the projection's order, or null after a logged error.
	 */
	public static Cursor FetchAllBlocks() {
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(BLOCK_BASETABLE, new String[] { KEY_ROWID, 
				KEY_BLOCK_INFOID, 
				KEY_BLOCK_TABLE,
				KEY_BLOCK_NAME,
				KEY_BLOCK_DESC, 
	            KEY_BLOCK_TODAYCOUNTS,
	            KEY_BLOCK_TOTALCOUNTS,
	            KEY_BLOCK_COMMENTCOUNTS,
	            KEY_BLOCK_LASTDATE, 
				KEY_BLOCK_LASTTIME,
		        KEY_BLOCK_TOAST1,
		        KEY_BLOCK_TOAST2,
		        KEY_BLOCK_TOAST3,
		        KEY_BLOCK_TOPPICID}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}    
	
	/**
	 * The row id from insert is discarded, so callers cannot tell whether the insert failed.
	 */
	public static void InsertAPic(ContentValues initialValues )  
    {
        mDb.insert(PIC_TABLE, null, initialValues);
    }	
	/**
	 * Clears PicTable; true when delete reports more than zero rows.
	 */
	public boolean DeletePicTable() 
	{
		return mDb.delete(PIC_TABLE, null, null) > 0;
	}	

	/**
	 * Finds pictures by InfoID through a bound argument. The cursor is moved to the first row only
	 * when something matched, so an empty result is returned unmoved. There is no try block.
	 */
	public static Cursor FetchPicByID(String strPicID) {
        Cursor mCursor;
			
		mCursor = mDb.query(PIC_TABLE, new String[] {
				KEY_PIC_ROWID, 
				KEY_PIC_INFOID, 
				KEY_PIC_PATH,
				KEY_PIC_FILENAME,
				KEY_PIC_FILESIZE, 
	            KEY_PIC_WIDTH,
	            KEY_PIC_HEIGH,
	            KEY_PIC_MINIPICPATH,
	            KEY_PIC_MINIPICNAME, 
				KEY_PIC_FILETYPE,
				KEY_PIC_POSTER,
		        KEY_PIC_ISDELETED,
		        KEY_PIC_DELREASON,
		        KEY_PIC_DELETER,
		        KEY_PIC_DELDATE,
		        KEY_PIC_DELTIME}, KEY_PIC_INFOID+"=?", new String[] { strPicID },
				null, null, null);
        if ((mCursor != null) && (mCursor.getCount() != 0))
        	mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * A null id returns null without querying. A missing row also gives null; otherwise the result
	 * is the PicFileType of the first matching row.
	 */
	public static String FetchFileExtByID( String strPicID )
	{		
		String strFileExt = null;
		
		if (strPicID == null)
			return null;
				
        Cursor mCursor = mDb.query(PIC_TABLE, new String[] {KEY_PIC_FILETYPE},
					KEY_PIC_INFOID + "=?", new String[] { strPicID },
					null, null, null);
	
        if ((mCursor != null) && (mCursor.getCount() != 0)) 
        {
        	mCursor.moveToFirst();
        	strFileExt = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PIC_FILETYPE));
        }
		
   		return strFileExt;
	}
	
	/**
	 * Cursor over every picture row, or null after a logged error.
	 */
	public static Cursor FetchAllPics() {
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(PIC_TABLE, new String[] { KEY_PIC_ROWID, 
				KEY_PIC_INFOID, 
				KEY_PIC_PATH,
				KEY_PIC_FILENAME,
				KEY_PIC_FILESIZE, 
	            KEY_PIC_WIDTH,
	            KEY_PIC_HEIGH,
	            KEY_PIC_MINIPICPATH,
	            KEY_PIC_MINIPICNAME, 
				KEY_PIC_FILETYPE,
				KEY_PIC_POSTER,
		        KEY_PIC_ISDELETED,
		        KEY_PIC_DELREASON,
		        KEY_PIC_DELETER,
		        KEY_PIC_DELDATE,
		        KEY_PIC_DELTIME}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}

    /**
     * Inserts into whichever table the caller names; returns the new _id, or -1 on failure.
     */
    public static long InsertAPost( ContentValues initialValues , String strTableName) 
    {
        long lRowID = mDb.insert(strTableName, null, initialValues);
        return lRowID;
    } 
    
	/**
	 * Clears the named table; true when delete reports more than zero rows.
	 */
	public static boolean DeleteBlockTable(String strTableName) {

		return mDb.delete(strTableName, null, null) > 0;
	}	
	
    /**
     * Updates every row in the named table whose InfoID equals strInfoID; true when any row
     * changed.
     */
    public static boolean UpdateAPost(String strInfoID, ContentValues initialValues, String strTableName)
    {
		return mDb.update(strTableName, initialValues,KEY_POST_INFOID + "=?", new String[] { strInfoID } ) > 0;  	
    }	
    
	/**
	 * Compares InfoID, not _id, with the numeric rowId, giving a clause such as InfoID=17. InfoID
	 * is a text column, so SQLite compares the literal as text and a stored "17" matches.
	 */
	public static boolean DeleteAPost(long rowId, String strTableName) {

		return mDb.delete(strTableName, KEY_POST_INFOID + "=" + rowId, null) > 0;
	}
	  
	/**
	 * The named table must declare every listed column, NickName included. Otherwise the query
	 * throws, the error is logged and null is returned.
	 */
	public static Cursor FetchAllPosts(String strTableName) {
		Cursor mCursor;
		try
		{
		mCursor = mDb.query(strTableName, new String[] { KEY_ROWID, 
				KEY_INFOID,
        		KEY_CONTENT, 
        		KEY_AUTHOR, 
        		KEY_NICKNAME,        		
        		KEY_DATEPOSTED,
        		KEY_TIMESTAMP,
        		KEY_VIEWCOUNT,
        		KEY_UPCOUNT,
        		KEY_DOWNCOUNT,
        		KEY_FAVORITECOUNT,
        		KEY_COMMENTCOUNT,
        		KEY_POST_CHANNEL_TABLENAME,
        		KEY_POST_ISDELETED,
        		KEY_POST_DELREASON,
        		KEY_POST_DELETER,
        		KEY_POST_DELDATE,
        		KEY_POST_DELTIME,
        		KEY_POST_PICTOTALSIZE,
        		KEY_POST_PICID1,
        		KEY_POST_PICID2,
        		KEY_POST_PICID3}, null, null,
                        null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
		}
		return mCursor;
	}
	  
	  
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertALocalPost( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(LOCAL_NEWPOST_TABLE, null, initialValues);
        return lRowID;
    }  
    
	/**
	 * Clears NewpostTable; true when delete reports more than zero rows.
	 */
	public static boolean DeleteLocalPostTable() {

		return mDb.delete(LOCAL_NEWPOST_TABLE, null, null) > 0;
	}
	
	/**
	 * Mixes local and post key constants; both resolve to columns NewpostTable declares. Returns
	 * null after a logged error.
	 */
	public static Cursor FetchAllLocalPosts() {
		Cursor mCursor;
		
        try
        {
		mCursor = mDb.query(LOCAL_NEWPOST_TABLE, new String[] { KEY_ROWID,
    	        KEY_LOCAL_POST_TABLENAME,
    	        KEY_LOCAL_POST_INFOID,
                KEY_LOCAL_CONTENT,
                KEY_LOCAL_AUTHOR,
                KEY_NICKNAME,
                KEY_LOCAL_DATEPOSTED,
                KEY_LOCAL_TIMESTAMP,
                KEY_VIEWCOUNT,
                KEY_UPCOUNT,
                KEY_DOWNCOUNT,
                KEY_FAVORITECOUNT,
                KEY_COMMENTCOUNT,
                KEY_LOCAL_POST_ISDELETED,
                KEY_LOCAL_POST_DELREASON,
                KEY_LOCAL_POST_DELETER,
                KEY_LOCAL_POST_DELDATE,
                KEY_LOCAL_POST_DELTIME,
                KEY_LOCAL_POST_PICTOTALSIZE,
                KEY_LOCAL_POST_PICID1,
                KEY_LOCAL_POST_PICID2,
                KEY_LOCAL_POST_PICID3}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }

		return mCursor;
	}
	
  
    /**
     * Returns the new _id, or -1 on failure.
     */
    public long InsertAPostBoxMail( ContentValues initialValues )
    {
        long lRowID = mDb.insert(POSTBOX_TABLE, null, initialValues);
        return lRowID;
    }
	
	/**
	 * Clears PostBoxTable; true when delete reports more than zero rows.
	 */
	public boolean DeletePostBoxTable() {

		return mDb.delete(POSTBOX_TABLE, null, null) > 0;
	}
	
	/**
	 * Deletes by local _id.
	 */
	public boolean DeleteAPostBoxMail(long rowId) {

		return mDb.delete(POSTBOX_TABLE, KEY_POSTBOX_ROWID + "=" + rowId, null) > 0;
	}
	/**
	 * Writes a fixed marker string into action for this _id. PostBoxMailIsSended tests for the
	 * same literal, so the two must change together.
	 */
	public boolean UpdateAPostBoxMail(long rowId) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_POSTBOXACTION, "\u5df2\u53d1\u8868");

		return mDb.update(POSTBOX_TABLE, initialValues,
				KEY_POSTBOX_ROWID + "=" + rowId, null) > 0;
	}
	
	/**
	 * False when no row has this _id or when action is null. Otherwise the marker comparison
	 * ignores case, so a row marked by UpdateAPostBoxMail reports true.
	 */
	public boolean PostBoxMailIsSended(long rowId)
	{		
		Cursor mCursor = mDb.query(POSTBOX_TABLE, new String[] {KEY_POSTBOXACTION},
				KEY_POSTBOX_ROWID + "=" + rowId, null,
				null, null, null);
		
		if ((mCursor == null) || (mCursor.getCount() == 0))
			return false;
		
		mCursor.moveToFirst();
		String strAction = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_POSTBOXACTION));		
		if (strAction!=null && strAction.equalsIgnoreCase("\u5df2\u53d1\u8868"))
	        return true;
		else
			return false;
	}	
	
	/**
	 * Cursor over every outgoing post including its action marker, or null after a logged error.
	 */
	public Cursor FetchAllPostBoxMails() {
		Cursor mCursor;
		
        try
        {
		mCursor = mDb.query(POSTBOX_TABLE, new String[] { KEY_POSTBOX_ROWID,
				KEY_POSTBOXINFOID,
				KEY_POSTBOXAUTHOR,
				KEY_NICKNAME,
				KEY_POSTBOXPOSTDATE,
				KEY_POSTBOXPOSTTIME,
				KEY_POSTBOXCONTENT,
				KEY_POSTBOXPICSIZE,
				KEY_POSTBOXPICID1,
				KEY_POSTBOXPICID2,
				KEY_POSTBOXPICID3,
				KEY_POSTBOXACTION}, null, null,
				null, null, null);

	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}

	/**
	 * Maps a local _id to the stored infoid; null when no row matches or the stored value is null.
	 */
	public String FetchPostBoxInfoID(long id)
	{
		String strInfoID = null;
		Cursor mCursor = mDb.query(POSTBOX_TABLE, new String[] {KEY_POSTBOXINFOID}, KEY_POSTBOX_ROWID+"="+id, null,
                null, null, null);
		
		if ((mCursor != null) && (mCursor.getCount() != 0)) 
		{
			mCursor.moveToFirst();
			strInfoID = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_POSTBOXINFOID));			
		}
		
		return strInfoID;
	}
	
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertADLPic( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(OFFLINE_DL_PIC_TABLE, null, initialValues);
        return lRowID;
    }  
	
	/**
	 * Clears the download queue; true when delete reports more than zero rows.
	 */
	public static boolean DeleteOfflineDLPicTable() {

		return mDb.delete(OFFLINE_DL_PIC_TABLE, null, null) > 0;
	}
	
	/**
	 * Updates every queue row with this InfoID; true when any row changed.
	 */
	public static boolean UpdateADLPic(String strInfoID,ContentValues initialValues)
	{
		return mDb.update(OFFLINE_DL_PIC_TABLE, initialValues,
				KEY_OFFLINE_DL_PIC_INFOID + "=?", new String[] { strInfoID }) > 0;
	}
	
	/**
	 * Only rows whose DLStatus compares equal to 0 are returned. Since the column is text, SQLite
	 * compares the literal as text, so a stored "0" matches and any other status is skipped.
	 */
	public static Cursor FetchWaitingDLPics() {
		Cursor mCursor;
		
        try
        {
		mCursor =
	
		mDb.query(OFFLINE_DL_PIC_TABLE, new String[] { KEY_OFFLINE_DL_PIC_ROWID,
				KEY_OFFLINE_DL_PIC_INFOID,
				KEY_OFFLINE_DL_PIC_PATH,
				KEY_OFFLINE_DL_PIC_FILENAME,
				KEY_OFFLINE_DL_PIC_FILESIZE,
				KEY_OFFLINE_DL_PIC_STATUS},
		         		KEY_OFFLINE_DL_PIC_STATUS+"=0",
				null, null, null, null);
        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}
	
	/**
	 * Same projection as FetchWaitingDLPics but without the status filter, so finished and waiting
	 * entries both appear.
	 */
	public static Cursor FetchAllDLPics() {
		Cursor mCursor;
		
		try
		{
		mCursor =
	
		mDb.query(OFFLINE_DL_PIC_TABLE, new String[] { KEY_OFFLINE_DL_PIC_ROWID,
				KEY_OFFLINE_DL_PIC_INFOID,
				KEY_OFFLINE_DL_PIC_PATH,
				KEY_OFFLINE_DL_PIC_FILENAME,
				KEY_OFFLINE_DL_PIC_FILESIZE,
				KEY_OFFLINE_DL_PIC_STATUS},		                			         		
				null, null, null, null, null);
		
        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}
	
	/**
	 * The caller names the lottery table; returns the new _id, or -1 on failure.
	 */
	public static long InsertANewLottery( ContentValues initialValues , String strTableName) 
    {
        long lRowID = mDb.insert(strTableName, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears the named lottery table; true when delete reports more than zero rows.
     */
    public static boolean DeleteLotteryBlockTable(String strTableName) {

		return mDb.delete(strTableName, null, null) > 0;
	}	
    
    /**
     * Updates every row in the named table whose InfoID equals strInfoID; true when any row
     * changed.
     */
    public static boolean UpdateALottery(String strInfoID, ContentValues initialValues, String strTableName)
    {
		return mDb.update(strTableName, initialValues,
				KEY_LOTTERY_INFOID + "=?", new String[] { strInfoID }) > 0;
	}	
    
    /**
     * The projection lists every lottery column, so it works on either lottery table and fails,
     * returning null after logging, on a table that lacks any of them.
     */
    public static Cursor FetchAllLottery(String strTableName) {
		Cursor mCursor;
		try
		{
	        mCursor = mDb.query(strTableName,new String[] {KEY_LOTTERY_ROWID, 
	        		KEY_LOTTERY_INFOID,
	        		KEY_LOTTERY_STATUS,
	        		KEY_LOTTERY_AUTHOR, 	        		
	        		KEY_LOTTERY_DATEPOSTED,
	        		KEY_LOTTERY_TIMESTAMP,
	        		KEY_LOTTERY_VIEWCOUNT,
	        		KEY_LOTTERY_ATTENDERCOUNT,
	        		KEY_LOTTERY_WINNERCOUNT,
	        		KEY_LOTTERY_ATTENDCOUNTPERMITTED,
	        		KEY_LOTTERY_POSTPICSSIZE,
	        		KEY_LOTTERY_POSTPICID1,
	        		KEY_LOTTERY_POSTPICID2,
	        		KEY_LOTTERY_POSTPICID3,
	        		KEY_LOTTERY_BASEVERCODE,
	        		KEY_LOTTERY_BASEVERSION,
	        		KEY_LOTTERY_BASEUSERGRADE,
	        		KEY_LOTTERY_BASEUSERJIFEN,
	        		KEY_LOTTERY_BASEUSERGOLD,
	        		KEY_LOTTERY_BASEUSERRMB,
	        		KEY_LOTTERY_BONUSRMB,
	        		KEY_LOTTERY_BONUSGOLD,
	        		KEY_LOTTERY_BONUSTHINGS,
	        		KEY_LOTTERY_DATEBIGIN,
	        		KEY_LOTTERY_TIMEBEIGIN,
	        		KEY_LOTTERY_DATEEND,        		
	        		KEY_LOTTERY_TIMEEND,
	        		KEY_LOTTERY_NEEDGOLD,
	        		KEY_LOTTERY_NEEDJIFEN,
	        		KEY_LOTTERY_RETURNGOLD,
	        		KEY_LOTTERY_RETURNJIFEN,
	        		KEY_LOTTERY_EXTNEEDGOLDBEGIN,
	        		KEY_LOTTERY_EXTNEEDGOLDEND,
	        		KEY_LOTTERY_EXTSTEPGOLD,
	        		KEY_LOTTERY_EXTCURNEEDGOLD,
	        		KEY_LOTTERY_EXTRETURNPERCENT,
	        		KEY_LOTTERY_WINRULE,
	        		KEY_LOTTERY_ATTENDRULE,
	        		KEY_LOTTERY_WININFO}, 
	                 null, null,
					null, null, null);
				
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
		}
		
		return mCursor;
	}
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewLotteryAttender( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(LOTTERY_ATTENDER_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears LotteryAttenderTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteLotteryAttenderTable() {

		return mDb.delete(LOTTERY_ATTENDER_TABLE, null, null) > 0;
	}	

    /**
     * Cursor over every attender row, or null after a logged error.
     */
    public static Cursor FetchAllLotteryAttenders() {
		Cursor mCursor;
		
		try
		{
		mCursor = mDb.query(LOTTERY_ATTENDER_TABLE,new String[] {	KEY_LOTTERY_ATTENDER_ROWID, 
				KEY_LOTTERY_ATTENDERID,
				KEY_LOTTERY_ATTENDER_USERNAME,
				KEY_LOTTERY_ATTENDER_USERNICKNAME,
				KEY_LOTTERY_ATTENDER_DATEPOSTED,
				KEY_LOTTERY_ATTENDER_TIMESTAMP,
				KEY_LOTTERY_ATTENDER_CONTENT,
				KEY_LOTTERY_ATTENDER_NEEDGOLD,
				KEY_LOTTERY_ATTENDER_NEEDJIFEN,
				KEY_LOTTERY_ATTENDER_WINNERINFO,
				KEY_LOTTERY_ATTENDER_DATEEND,
				KEY_LOTTERY_ATTENDER_TIMEEND,
				KEY_LOTTERY_ATTENDER_BONUSRMB,
				KEY_LOTTERY_ATTENDER_BONUSGOLD,
				KEY_LOTTERY_ATTENDER_BONUSTHINGS,
				KEY_LOTTERY_ATTENDER_RETURNGOLD,
				KEY_LOTTERY_ATTENDER_RETURNJIFEN}, 
                null, null,null, null, null);
				
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
		}
		
		return mCursor;
	}	
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewUserLebi( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(USER_LEBI_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears UserLebiTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteUserLebiTable() {

		return mDb.delete(USER_LEBI_TABLE, null, null) > 0;
	}    
    
    /**
     * Cursor over every ledger row, or null after a logged error.
     */
    public static Cursor FetchAllUserLebis() 
    {
		Cursor mCursor;
		
		try
		{
		mCursor = mDb.query(USER_LEBI_TABLE,new String[] {	KEY_USER_LEBI_ROWID, 
				KEY_USER_LEBI_INFOID,
				KEY_USER_LEBI_DATEPOSTED,
				KEY_USER_LEBI_TIMESTAMP,
				KEY_USER_LEBI_BORROW,
				KEY_USER_LEBI_LEND,
				KEY_USER_LEBI_MEMO,
				KEY_USER_LEBI_TASKINFOID,
				KEY_USER_LEBI_LOTTERYINFOID,
				KEY_USER_LEBI_ATTENDERID
				}, 
                null, null,null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
		}
		
		return mCursor;
	}	    
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewUserRMB( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(USER_RMB_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears UserRMBTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteUserRMBTable() 
    {

		return mDb.delete(USER_RMB_TABLE, null, null) > 0;
	}    
    
    /**
     * Cursor over every ledger row, or null after a logged error.
     */
    public static Cursor FetchAllUserRMB() 
    {
		Cursor mCursor;
		
		try
		{
		mCursor = mDb.query(USER_RMB_TABLE,new String[] {	KEY_USER_RMB_ROWID, 
				KEY_USER_RMB_INFOID,
				KEY_USER_RMB_DATEPOSTED,
				KEY_USER_RMB_TIMESTAMP,
				KEY_USER_RMB_BORROW,
				KEY_USER_RMB_LEND,
				KEY_USER_RMB_MEMO,
				KEY_USER_RMB_LOTTERYINFOID,
				KEY_USER_RMB_LENDTOOLTYPE,
				KEY_USER_RMB_LENDACCOUNT
				}, 
                null, null,null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
		catch (Exception e)
		{
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
		}
		
		return mCursor;
	}	    
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewLeleyuanRMB( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(LELEYUAN_RMB_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears LeleRMBTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteLeleyuanRMBTable() 
    {

		return mDb.delete(LELEYUAN_RMB_TABLE, null, null) > 0;
	}     
    
    /**
     * Sets Status to "done" for the row with this _id and leaves the amounts untouched. The result
     * is false when no row has that id.
     */
    public static boolean UpdateALeleyuanRMB(long rowId) 
    {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_LELEYUAN_RMB_STATUS, "done");

		return mDb.update(LELEYUAN_RMB_TABLE, initialValues,
				KEY_LELEYUAN_RMB_ROWID + "=" + rowId, null) > 0;
	}
    
    /**
     * Reads every column of LeleRMBTable, or returns null after a logged error.
     */
    public static Cursor FetchAllLeleyuanRMB() 
    {
		Cursor mCursor;
		
		try {
			mCursor = mDb.query(LELEYUAN_RMB_TABLE, new String[] {
					KEY_LELEYUAN_RMB_ROWID, 
					KEY_LELEYUAN_RMB_INFOID,
					KEY_LELEYUAN_RMB_TARGETUSER,
					KEY_LELEYUAN_RMB_DATEPOSTED,
					KEY_LELEYUAN_RMB_TIMESTAMP,
					KEY_LELEYUAN_RMB_BORROW,
					KEY_LELEYUAN_RMB_LEND,
					KEY_LELEYUAN_RMB_MEMO,
					KEY_LELEYUAN_RMB_LOTTERYINFOID,
					KEY_LELEYUAN_RMB_LENDTOOLTYPE,
					KEY_LELEYUAN_RMB_LENDACCOUNT,
					KEY_LELEYUAN_RMB_STATUS,
					KEY_LELEYUAN_RMB_TOTAL,
					KEY_LELEYUAN_RMB_NICKNAME, // Nickname
					KEY_LELEYUAN_ACCOUNT_TOTAL	// TotalAccount
			}, null, null, null, null, null);
			
			if (mCursor != null) {
				mCursor.moveToFirst();
			}	
		} catch (Exception e) {
			Log.e(R.string.app_name + "db", e.toString());
			mCursor = null;
		}
		
		return mCursor;
	}	    
    
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewTuijian( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(MY_TUIJIAN_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears MyTuijianTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteTuijianTable()
    {
		return mDb.delete(MY_TUIJIAN_TABLE, null, null) > 0;
	}         
    
    /**
     * Cursor over every row, or null after a logged error.
     */
    public static Cursor FetchAllTuijian() {
		Cursor mCursor;
		
        try
        {
		mCursor = mDb.query(MY_TUIJIAN_TABLE,new String[] {	KEY_MY_TUIJIAN_ROWID,
                KEY_MY_TUIJIAN_INFOID,
                KEY_MY_TUIJIAN_USERNAME,
                KEY_MY_TUIJIAN_USERID,
                KEY_MY_TUIJIAN_USERNICKNAME,
                KEY_MY_TUIJIAN_DATEPOSTED,
                KEY_MY_TUIJIAN_TIMESTAMP}, 
                null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }

		return mCursor;
	}	

    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewPersonalInfoCtrl( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(PERSONALINFO_CTRL_TABLE, null, initialValues);
        return lRowID;
    }    

    /**
     * Clears PersonalInfoCtrlTable; true when delete reports more than zero rows.
     */
    public static boolean DeletePersonalInfoCtrlTable() {

		return mDb.delete(PERSONALINFO_CTRL_TABLE, null, null) > 0;
	}
    
	/**
	 * The seven selection columns are named by prefix plus digit, giving Selection1 to Selection7.
	 * The result is null after a logged error.
	 */
	public static Cursor FetchAllPersonalInfoCtrl() {
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(PERSONALINFO_CTRL_TABLE, new String[] { 
					KEY_PERSONALINFO_CTRL_ROWID, 
					KEY_PERSONALINFO_CTRL_ISPRIVATE, 
					KEY_PERSONALINFO_CTRL_ISSKIPPED, 
					KEY_PERSONALINFO_CTRL_INTERFACE, 
		        	KEY_PERSONALINFO_CTRL_LABEL,
		        	KEY_PERSONALINFO_CTRL_TYPE, 
		        	KEY_PERSONALINFO_CTRL_ISSINGLESEL,
		        	KEY_PERSONALINFO_CTRL_VALUE,
		        	KEY_PERSONALINFO_CTRL_SELCOUNT, 
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"1",
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"2",
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"3", 
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"4",
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"5",
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"6",
		        	KEY_PERSONALINFO_CTRL_SELECTION_PREFIX+"7"			        	
					}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}    

    /**
     * Returns the number of rows updated, so 0 means no row had this _id.
     */
    public static int UpdatePersonalInfoCtrl(long rowId, ContentValues initialValues) 
    {
        return mDb.update(PERSONALINFO_CTRL_TABLE, 
                		initialValues,
                		KEY_PERSONALINFO_CTRL_ROWID + "=" + rowId, 
                		null);
    }
    
	/**
	 * Looks a control up by its Interface value and returns the Value of the first matching row.
	 * The result is null when nothing matches or the value is null; if several rows share an
	 * Interface, only the first is read.
	 */
	public static String GetPersonalInfoCtrlValue(String strField) 
	{
 		String strValue = null;
		
		Cursor mCursor = mDb.query(PERSONALINFO_CTRL_TABLE, new String[] {KEY_PERSONALINFO_CTRL_VALUE}, 
							KEY_PERSONALINFO_CTRL_INTERFACE + "=?", new String[] { String.valueOf(strField) },
							null, null, null);			
		if ((mCursor != null) && (mCursor.getCount() != 0)) {
			mCursor.moveToFirst();
			strValue = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PERSONALINFO_CTRL_VALUE));			
		}
		
		return strValue;
	}        
	
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewAdQuestion( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(ADQUESTION_TABLE, null, initialValues);
        return lRowID;
    }            
    
    /**
     * Clears AdQuestionTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteAdQuestionTable() {

		return mDb.delete(ADQUESTION_TABLE, null, null) > 0;
	}
    
	/**
	 * Option columns are named by prefix plus digit, giving Option1 to Option7. The result is null
	 * after a logged error.
	 */
	public static Cursor FetchAllAdQuestion() {
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(ADQUESTION_TABLE, new String[] { 					
					KEY_ADQUESTION_ROWID, 
					KEY_ADQUESTION_INFOID, 
					KEY_ADQUESTION_INTERFACE, 
					KEY_ADQUESTION_LABEL,
		        	KEY_ADQUESTION_TYPE, 
		        	KEY_ADQUESTION_VALUE,
		        	KEY_ADQUESTION_ISSINGLEOPTION,		        	
		        	KEY_ADQUESTION_OPTIONCOUNT,
		        	KEY_ADQUESTION_SELECTION_PREFIX+"1",
		        	KEY_ADQUESTION_SELECTION_PREFIX+"2",
		        	KEY_ADQUESTION_SELECTION_PREFIX+"3", 
		        	KEY_ADQUESTION_SELECTION_PREFIX+"4",
		        	KEY_ADQUESTION_SELECTION_PREFIX+"5",
		        	KEY_ADQUESTION_SELECTION_PREFIX+"6",
		        	KEY_ADQUESTION_SELECTION_PREFIX+"7"			        	
					}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}
	
    /**
     * Returns the number of rows updated; 0 means no row had this _id.
     */
    public static int UpdateAdQuestion(long rowId, ContentValues initialValues) 
    {
        return mDb.update(ADQUESTION_TABLE, 
                		initialValues,
                		KEY_ADQUESTION_ROWID + "=" + rowId, 
                		null);
    }	
	
	/**
	 * Returns the Value of the first question whose Interface equals strField, or null when none
	 * matches.
	 */
	public static String GetAdQuestionValue(String strField) 
	{
        String strValue = null;
		
		Cursor mCursor = mDb.query(ADQUESTION_TABLE, new String[] {KEY_ADQUESTION_VALUE}, 
							KEY_ADQUESTION_INTERFACE + "=?", new String[] { String.valueOf(strField) },
							null, null, null);			
		if ((mCursor != null) && (mCursor.getCount() != 0)) {
			mCursor.moveToFirst();
			strValue = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ADQUESTION_VALUE));			
		}
		
		return strValue;
	}	
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewXtestAttender( ContentValues initialValues ) 
    {
        long lRowID = mDb.insert(XTEST_ATTENDER_TABLE, null, initialValues);
        return lRowID;
    }               
    
    /**
     * Clears XTestAttenderTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteXtestAttenderTable() 
    {
		return mDb.delete(XTEST_ATTENDER_TABLE, null, null) > 0;
	}

    /**
     * Sets PassedReporterStatus to "1" for this _id; false when no row has that id.
     */
    public static boolean UpdateXtestAttenderTable(long rowId) 
    {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_XTEST_ATTENDER_PassedReporterStatus, "1");

		return mDb.update(XTEST_ATTENDER_TABLE, initialValues,
				KEY_XTEST_ATTENDER_ROWID + "=" + rowId, null) > 0;
	}
    
    
    
	/**
	 * Cursor over every attender row with its device and status columns, or null after a logged
	 * error.
	 */
	public static Cursor FetchAllXtestAttender() {
        Cursor mCursor;
        
        try
        {
		mCursor = mDb.query(XTEST_ATTENDER_TABLE, new String[] { 					
				KEY_XTEST_ATTENDER_ROWID, 
				KEY_XTEST_ATTENDER_INFOID, 
				KEY_XTEST_ATTENDER_USERNAME, 
				KEY_XTEST_ATTENDER_USERIP,
				KEY_XTEST_ATTENDER_IMEI,
				KEY_XTEST_ATTENDER_IMSI,
				KEY_XTEST_ATTENDER_IMSI_COUNT,
	        	KEY_XTEST_ATTENDER_XTestedStatus,
	        	KEY_XTEST_ATTENDER_PostedAnswersStatus,
	        	KEY_XTEST_ATTENDER_PostedRepoterStatus,
	        	KEY_XTEST_ATTENDER_PassedReporterStatus,
				KEY_XTEST_ATTENDER_CapturePicPath,
	        	KEY_XTEST_ATTENDER_CapturePicName, 
	        	KEY_XTEST_ATTENDER_DatePosted,
				KEY_XTEST_ATTENDER_DEVICEBRAND,
	        	KEY_XTEST_ATTENDER_DEVICEMODEL, 
				KEY_XTEST_ATTENDER_Timestamp
				}, null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
        
		return mCursor;
	}	

    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewTuijianWifi( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(MY_TUIJIANWIFI_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears MyTuijianWifiTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteTuijianWifiTable()
    {
		return mDb.delete(MY_TUIJIANWIFI_TABLE, null, null) > 0;
	}         
    
    /**
     * Cursor over every row, or null after a logged error.
     */
    public static Cursor FetchAllTuijianWifi() {
		Cursor mCursor;
		
        try
        {
		mCursor = mDb.query(MY_TUIJIANWIFI_TABLE,new String[] {	KEY_MY_TUIJIANWIFI_ROWID,
                KEY_MY_TUIJIANWIFI_INFOID,
                KEY_MY_TUIJIANWIFI_OWNER,
                KEY_MY_TUIJIANWIFI_SSID,
                KEY_MY_TUIJIANWIFI_DATEPOSTED,
                KEY_MY_TUIJIANWIFI_TIMESTAMP}, 
                null, null,
				null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        }
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }

		return mCursor;
	}
    
    /**
     * Returns the new _id, or -1 on failure; inserting the same package name twice gives two rows.
     */
    public static long InsertANewPackageInstalled( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(PACKAGEINSTALLED_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears PackageInstalledTable; true when delete reports more than zero rows.
     */
    public static boolean DeletePackageInstalledTable()
    {
		return mDb.delete(PACKAGEINSTALLED_TABLE, null, null) > 0;
	}       
    
    /**
     * Cursor over every stored package name, or null after a logged error.
     */
    public static Cursor FetchAllPackageInstalled()
    {
		Cursor mCursor;
		
		try
		{
		mCursor = mDb.query(PACKAGEINSTALLED_TABLE,
	                new String[] {	
				        PACKAGEINSTALLED_ROWID, 
				        PACKAGEINSTALLED_NAME
                        },
                        null, null,
                        null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
		
		return mCursor;
	}     
    
    /**
     * Returns the new _id, or -1 on failure.
     */
    public static long InsertANewMainParameter( ContentValues initialValues) 
    {
        long lRowID = mDb.insert(MAIN_PARAMETERS_TABLE, null, initialValues);
        return lRowID;
    }      

    /**
     * Clears MainParametersTable; true when delete reports more than zero rows.
     */
    public static boolean DeleteMainParameterTable()
    {
		return mDb.delete(MAIN_PARAMETERS_TABLE, null, null) > 0;
	}       
    
    /**
     * Passes no where clause, so every row receives the values. On an empty table nothing is
     * written and the result is false, so a first-time setup needs InsertANewMainParameter.
     */
    public static boolean UpdateMainParameter(ContentValues initialValues)
	{
		return mDb.update(MAIN_PARAMETERS_TABLE, initialValues, null, null) > 0;
	}
    
    /**
     * Cursor over the parameter rows in the projection's order, or null after a logged error.
     */
    public static Cursor FetchAllMainParameters() {
		Cursor mCursor;
		
		try
		{
		mCursor = mDb.query(MAIN_PARAMETERS_TABLE,
        new String[] {	
        		KEY_MAIN_PARAMETERS_ROWID, 
        		KEY_MAIN_PARAMETERS_IMEI,
        		KEY_MAIN_PARAMETERS_IMSI,
        		KEY_MAIN_PARAMETERS_VERCODE,
        		KEY_MAIN_PARAMETERS_VERNAME,
        		KEY_MAIN_PARAMETERS_APPPATH,
				KEY_MAIN_PARAMETERS_UPGRADEDIR,
				KEY_MAIN_PARAMETERS_PICDIR,
				KEY_MAIN_PARAMETERS_ADDIR,
        		KEY_MAIN_PARAMETERS_SWIDTH,
				KEY_MAIN_PARAMETERS_SHEIGHT}, 
        		null, null,
                        null, null, null);

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
		}
        catch (Exception e)
        {
            Log.e(R.string.app_name + "db",e.toString());              	
            mCursor=null;
        }
    
		return mCursor;
	}     
    
}
