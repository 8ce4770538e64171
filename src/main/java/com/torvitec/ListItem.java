/*
 * Shows one post, picked by position from one of several local tables, with its vote counts,
 * favorite state, an optional picture or animated GIF, and a list of comments below it. The
 * launching Intent supplies the source table and position. DisplayData copies that row into the
 * mstr* fields, starts GetPic when the row has a picture, empties the local comment table and
 * calls GetMore to fetch comments from the server. Network calls run in AsyncTasks that parse the
 * XML replies into the database through SavePicInfotoDatabase or SaveXMLtoDatabase, and
 * onPostExecute then refreshes the UI from the database. The prev and next buttons move the
 * position and repeat DisplayData, and a posted comment comes back through onActivityResult, which
 * sets iNeedRefresh so that onResume redisplays.
 */
package com.torvitec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ListItem extends ListActivity {
	/**
	 * Context and option menu ids are offsets from Menu.FIRST. REPLACE_MODE and APPEND_MODE pick
	 * the comment fetch mode for Do_GetData, and REPLACE_MODE also serves as the request code for
	 * startActivityForResult.
	 */
	private static final int EXIT_ID = Menu.FIRST;
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;
	private static final int POST_SMS_ID = Menu.FIRST + 3;
	private static final int PERSONALINFO_ID = Menu.FIRST + 4;
	private static final int DELETE_ID = Menu.FIRST + 2;
	private static final int BLACKLIST_CONTEXTMENU_ID = Menu.FIRST + 5;

	/**
	 * mstrTableName is the server table name sent with votes, favorites and comments. For rows
	 * from local tables it comes from the row's SrcTableName column, while mstrSrcTableName is the
	 * table the row was read from.
	 */
	private String mstrTableName;
	private String mstrInfoID;
	private String mstrDatePosted; // list content fetched from db
	private String mstrTimestamp;
	private String mstrContent;
	private String mstrUpcount;
	private String mstrDowncount;
	private String mstrCommentcount;
	private String mstrSrcTableName;
	ProgressDialog m_pDialog;

	private TextView tvGetmore = null;
	/**
	 * Static, so the value is shared across instances of this Activity. onCreate assigns it and
	 * GoTop uses it.
	 */
	private static ListView mHomeListView = null;
	private ProgressBar pBar2;
	/**
	 * Index of the shown row within mListTableCursor. The prev and next buttons change it, and
	 * GoBack returns it to the caller. mCurPostion, further down, only records the first visible
	 * list row.
	 */
	private int miCurPostion;

	/**
	 * After fillData this holds the CommentFloor of the last local comment row. GetMore reads "1"
	 * here as "no more comments". mstrCountViewed holds the number of local comment rows as a
	 * string, and it is both sent to the server and used to choose append or replace.
	 */
	private String mstrLastInfoID = "1"; // so far the lastest viewed joke is
											// ID is 1
	private String mstrCountViewed = "1";
	/**
	 * Set to 1 in onCreate when the stored account's Role is Admin.
	 */
	private int iIsAdmin = 0;

	private DbAdapter mDbHelper;
	private Cursor mNotesCursor;
	private Cursor mListTableCursor;
	private TextView mvTitleText = null;

	private View mvTitleBar = null;
	private View mvBottomBar = null;
	private View mlistView = null;
	private View mheaderView = null;
	private View mfooterView = null;
	/**
	 * Total row count reported by the scroll listener, header and footer included. The click and
	 * context-menu handlers use it to recognise the footer row.
	 */
	private static int mtotalItemCount = 0;
	private int mCurPostion = 0;
	private String strUserName = null;
	/**
	 * Set to 1 when a comment was posted. onResume then runs DisplayData and clears it, and while
	 * it is nonzero DisplayData fetches comments even if the stored count is "0".
	 */
	private int iNeedRefresh = 0;
	SmileyParser parser = null;

	private MyProgressBar mBarGetPic = null;
	private ImageView mPicView = null;
	private TypegifView mGifView = null;
	private String mstrPicName = null;
	private String mstrPicFileType = null;
	private String mstrPicWidth = null;
	private String mstrPicHeight = null;
	private Bitmap mResizeBmp = null;
	/**
	 * bIsPicLoading is held for as long as Do_GetPic runs on a background thread. A second GetPic
	 * waits on it in one-second steps, and onPostExecute leaves the UI alone while it is set.
	 * bGetPicOK becomes true only once a picture has been decoded or handed to the GIF view.
	 */
	private boolean bIsPicLoading = false; // 防止系统操作引起下载重复
	private boolean bGetPicOK = false;
	private String mstrTargerUser = "";
	
	/**
	 * The text size is stored as a string preference with a default of "16.0". DisplayData parses
	 * it with Float.valueOf, so a stored value that is not a number throws there.
	 */
	private String GetSettingTextSize() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);		
		return settings.getString(getResources().getString(R.string.list_content_textsize_key), "16.0");
	}

	/**
	 * Reads the row at miCurPostion from the table named by mstrSrcTableName into the item fields,
	 * fills the header views and restarts the comment list. Every branch fetches a fresh cursor
	 * into mListTableCursor, and the next button later reads its count from that cursor. If a
	 * fetch returns null, the method returns before touching any view.
	 */
	private void DisplayData() {
		// Releases the previous item's scaled bitmap and hides the picture and GIF views first, so
		// an item without a picture never shows the previous one.
		if (mResizeBmp != null) {
			mResizeBmp.recycle();
			mResizeBmp = null;
			mPicView.setVisibility(View.INVISIBLE);
		}

		mGifView.setVisibility(View.GONE);
		mGifView.setStop();

		String strNickName = null;
		// The four local table names are matched case-insensitively. Any other name is treated as
		// a server post table and read through FetchAllPosts.
		if (mstrSrcTableName.equalsIgnoreCase("joketable")) {
			mListTableCursor = DbAdapter.FetchAllRows();
			if (null == mListTableCursor)
				return;
	
			// The return value of moveToPosition is not checked. The position must lie inside the
			// cursor, and the prev and next handlers keep it within 0 to count-1.
			mListTableCursor.moveToPosition(miCurPostion);
	
			mstrTableName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("TableName"));
			mstrInfoID = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("InfoID"));
			mstrDatePosted = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DatePosted"));
			mstrTimestamp = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Timestamp"));
			mstrContent = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Content"));
			mstrUpcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("UpCount"));
			mstrDowncount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DownCount"));
			mstrCommentcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("CommentCount"));
		}
		else if (mstrSrcTableName.equalsIgnoreCase("favoritetable")) {
			mListTableCursor = DbAdapter.FetchAllLocalFavorites();
			if (null == mListTableCursor)
				return;
	
			mListTableCursor.moveToPosition(miCurPostion);
	
			// Favorites keep the original table and id in SrcTableName and SrcInfoID. Votes,
			// favorite toggles and comments therefore go to the source post, not to the favorite
			// row.
			mstrTableName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcTableName"));
			mstrInfoID = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcInfoID"));
			mstrDatePosted = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DatePosted"));
			mstrTimestamp = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Timestamp"));
			mstrContent = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Content"));
			mstrUpcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("UpCount"));
			mstrDowncount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DownCount"));
			mstrCommentcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("CommentCount"));
			strNickName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("NickName"));
			String strPicFileSize = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("PostPicsSize"));
			// PostPicsSize is compared as a string. A null value or "0" means no picture, and any
			// other value starts a background picture load.
			if (strPicFileSize != null && !strPicFileSize.equalsIgnoreCase("0")) {
				GetPic();
			}
		}
		else if (mstrSrcTableName.equalsIgnoreCase("localcommenttable")) {
			mListTableCursor = DbAdapter.FetchAllLocalComments();
			if (null == mListTableCursor)
				return;
	
			mListTableCursor.moveToPosition(miCurPostion);
	
			mstrTableName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcTableName"));
			mstrInfoID = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcInfoID"));
			mstrDatePosted = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DatePosted"));
			mstrTimestamp = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Timestamp"));
			mstrContent = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Content"));
			mstrUpcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("UpCount"));
			mstrDowncount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DownCount"));
			mstrCommentcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("CommentCount"));
			// Local comments keep the name under AuthorNickName instead of NickName.
			strNickName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("AuthorNickName"));
			String strPicFileSize = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("PostPicsSize"));
			if (strPicFileSize != null && !strPicFileSize.equalsIgnoreCase("0")) {
				GetPic();
			}
		}
		else if (mstrSrcTableName.equalsIgnoreCase("newposttable")) {
			mListTableCursor = DbAdapter.FetchAllLocalPosts();
			if (null == mListTableCursor)
				return;
	
			mListTableCursor.moveToPosition(miCurPostion);
	
			mstrTableName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcTableName"));
			mstrInfoID = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("SrcInfoID"));
			mstrDatePosted = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DatePosted"));
			mstrTimestamp = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Timestamp"));
			mstrContent = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Content"));
			mstrUpcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("UpCount"));
			mstrDowncount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DownCount"));
			mstrCommentcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("CommentCount"));
			// Rows from the new-post table are never checked for a picture here.
			strNickName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("NickName"));
		}
		else {
			mListTableCursor = DbAdapter.FetchAllPosts(mstrSrcTableName);
			if (null == mListTableCursor)
				return;
	
			mListTableCursor.moveToPosition(miCurPostion);
	
			// For server post tables, the table the row came from is also the table sent to the
			// server.
			mstrTableName = mstrSrcTableName;
			strUserName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Author"));
			mstrInfoID = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("InfoID"));
			mstrDatePosted = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DatePosted"));
			mstrTimestamp = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Timestamp"));
			mstrContent = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("Content"));
			mstrUpcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("UpCount"));
			mstrDowncount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("DownCount"));
			mstrCommentcount = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("CommentCount"));
			// Rows from the two block tables are read without a NickName column. strNickName then
			// stays null, and the user name view keeps whatever text it showed before.
			if (!mstrTableName.equalsIgnoreCase("JokePic_BlockTable") && !mstrTableName.equalsIgnoreCase("PurePic_BlockTable")) {
				strNickName = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("NickName"));
			}
	
			// Any picture size other than "0" starts GetPic, which reads PostPicID1 from this same
			// cursor on its background thread.
			if (!mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("PostPicsSize")).equalsIgnoreCase("0")) {
				GetPic();
			}
		}

		if (strNickName != null)
			mUserName.setText(strNickName);

		if (mstrDatePosted != null)
			mPostedDate.setText(mstrDatePosted);

		if (mstrTimestamp != null)
			mPostedTime.setText(mstrTimestamp);

		if (mstrContent != null) {
			// The size preference is read again on every display, so a changed setting applies to
			// the next item shown. parser.replace runs the text through SmileyParser before it is
			// shown.
			mBodyText.setTextSize(Float.valueOf(GetSettingTextSize()).floatValue());
			mBodyText.setText(parser.replace(mstrContent));
		}

		mButtonUp.setText(mstrUpcount);
		mButtonDown.setText(mstrDowncount);
		tvGetmore.setText(getString(R.string.str_btn_comment) + " " + mstrCommentcount);

		// The favorited background is shown only when Misc reports a non-empty user name and
		// DbAdapter finds this table and id pair among the favorites.
		if (!Misc.getUserName().equalsIgnoreCase("") && DbAdapter.IsFavorited(mstrTableName, mstrInfoID)) {
			mButtonFavorite.setBackgroundResource(R.drawable.favorited_btn_bg);
		}
		else {
			mButtonFavorite.setBackgroundResource(R.drawable.favorite_btn_bg);
		}

		// The local comment table is emptied before fillData, so the list starts empty for the new
		// item. Because the table is empty, fillData sets mstrCountViewed to "0", and GetMore then
		// asks the server to refresh rather than append.
		DbAdapter.DeleteCommentTable();
		fillData();
		// With a comment count of "0" and no pending refresh, nothing is fetched and only the
		// invitation text is shown.
		if (iNeedRefresh != 0 || !mstrCommentcount.equalsIgnoreCase("0"))
		{
			GetMore(0);
		}
		else {
			tvGetmore.setText("哈哈一下，沙发就是你的啦！");
		}
	}
	
	private Button mButtonUp;
	private Button mButtonDown;
	private Button mButtonFavorite;
	private Button mButtonNext;
	private Button mButtonPrev;
	private Button mButtonPostComment;
	private static TextView mUserName;
	private static TextView mPostedDate;
	private static TextView mPostedTime;
	private static TextView mBodyText;

    /**
     * Runs on GetPic's background thread. It finds the picture record for the row's PostPicID1 in
     * the local picture table, fetching it from the server when the record is absent or its width
     * is "0". It then reads the file from the local cache or downloads it, and prepares either the
     * GIF view or a scaled bitmap. It returns the bytes only when they were freshly downloaded, so
     * the caller can cache them. It returns null both on a cache hit and on failure, which is why
     * GetPic checks bGetPicOK for success.
     */
    private byte[] Do_GetPic()
    {
    	     	
    	String strPicPID1 = mListTableCursor.getString(mListTableCursor.getColumnIndexOrThrow("PostPicID1"));      	
    	Cursor CurCursor = DbAdapter.FetchPicByID(strPicPID1);
    	if ( (null == CurCursor) || (0 == CurCursor.getCount()) )
    	{
    		if (null != CurCursor)
    			CurCursor.close();
    		// On a missing record, the server is asked for the picture info, which
    		// SavePicInfotoDatabase inserts, and the lookup is then repeated.
    		int iRet = Do_GetPicInfoById(strPicPID1);
    		if(-1 == iRet)
        	{
        		return null; 
        	}
    		CurCursor = DbAdapter.FetchPicByID(strPicPID1);
    		if ( (null == CurCursor) || (0 == CurCursor.getCount()) )
    		{
    			if (null != CurCursor)
    				CurCursor.close();
    			return null;
    		}
    	}
    	else
    	{
    		// A stored width of "0" counts as incomplete picture info and triggers the same
    		// refetch.
    		mstrPicWidth = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicWidth"));
    		if(mstrPicWidth.equalsIgnoreCase("0"))
    		{
    			CurCursor.close();
    			int iRet = Do_GetPicInfoById(strPicPID1);
        		if(-1 == iRet)
            	{
            		return null; 
            	}
        		CurCursor = DbAdapter.FetchPicByID(strPicPID1);
    		}
    	}
    	    	
    	
    	// These fields are shared with the UI thread: onPostExecute and the picture click handler
    	// read mstrPicName and mstrPicFileType later.
    	String strPicPath = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicPath"));
    	mstrPicName = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicFilename"));
    	mstrPicWidth = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicWidth"));
    	mstrPicHeight = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicHeight"));
    	mstrPicFileType = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicFileType"));
    	
    	String strPicFileSize = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PicFileSize"));
    	CurCursor.close();
    	// PicFileSize is parsed with Integer.valueOf, so a value that is not a number throws
    	// NumberFormatException.
    	int iPicFilesize = Integer.valueOf(strPicFileSize);
    	byte[] filebytedata = null;
    	
    	File checkFile = new File( FileManager.getPicDir() + "/" + mstrPicName);  
    	// A cached file is accepted when its length equals the stored size or is one byte shorter.
    	// For example, a stored size of 20480 accepts files of 20480 or 20479 bytes, and the
    	// downloaded bytes are checked with the same rule.
    	if(checkFile.exists() == true && (checkFile.length() == iPicFilesize || (checkFile.length() == (iPicFilesize-1)) ) ) // 本地文件已存在，直接读取
    	{
    		MyProgressBar.SetText("正从本地缓存读取图片...");
    		mBarGetPic.setProgress(100);
    	}
    	else // 本地文件不存在，需要下载图片
    	{
    		// Downloads from PicPath and passes the file name and mBarGetPic along. A null or
    		// empty result fails the whole load.
    		filebytedata = MiscNet.getBinaryFilebyte(strPicPath, mstrPicName, mBarGetPic, false);
    		if(filebytedata == null)
    			return null;
    		if(filebytedata.length == 0)
    			return null;
    		
    		if( filebytedata.length == iPicFilesize || filebytedata.length == (iPicFilesize-1) ) // 下载成功，图片文件显示
    		{
    			MyProgressBar.SetText("下载成功；图片准备中...");
        		mBarGetPic.setProgress(100);
        		mBarGetPic.setProgress(100);
    		}
    		else // 下载文件不完整；删除本地文件
    		{   			    		    		
    			// On a size mismatch, any file of that name in the picture directory is deleted,
    			// so a partial file is never accepted as a cache hit later.
    			File DoublecheckFile = new File( FileManager.getPicDir() + "/" + mstrPicName);
    			if(DoublecheckFile.exists() == true)
    			{
    				DoublecheckFile.delete();
    			}
    			return null;
    		}
    	}
    	
    	// The scale is the screen width divided by the stored picture width. With a 480-pixel
    	// screen, a 320-wide picture gives 1.5 and a 960-wide one gives 0.5. When the widths are
    	// equal or the stored width is 0, the scale stays at 0.99.
    	double scale = 0.99;
    	int iPicWidth = Integer.valueOf(mstrPicWidth);
    	int iPicHeight = Integer.valueOf(mstrPicHeight);    	    
    	if (Misc.getScreenWidth() != iPicWidth && iPicWidth != 0) {
    		scale = (double) Misc.getScreenWidth() / (double) iPicWidth;
    	}
    	
    	// GIFs go to mGifView as a stream: from the cached file when nothing was downloaded,
    	// otherwise from the downloaded bytes.
    	if(mstrPicFileType.equalsIgnoreCase("gif") == true)
    	{    		
    		InputStream in = null;
    		if(filebytedata == null)
    		{
    			try {
					in = new FileInputStream(checkFile);
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
    		}
    		else
    		{
    			in = new ByteArrayInputStream(filebytedata); 
    		}
    		
    		mGifView.setPicSrc(in, scale);
    		bGetPicOK = true;
    	}
    	else
    	{
    		// Other types are decoded from the cached file path or from the downloaded bytes.
    		Bitmap bmp = null;
    		String strFileName = FileManager.getPicDir() + "/" + mstrPicName;
    		if(filebytedata == null)
    		{
    			bmp = BitmapFactory.decodeFile( strFileName );
    		}
    		else
    		{
    			bmp = BitmapFactory.decodeByteArray(filebytedata, 0, filebytedata.length);
    		}
    		
	    	if(bmp != null)
	    	{    		
		    	float scaleWidth = 1;  
			    float scaleHeight = 1;
		    	scaleWidth = (float) (scaleWidth * scale);
		    	scaleHeight = (float) (scaleHeight * scale);
		    	Matrix matrix = new Matrix();
		    	matrix.postScale(scaleWidth, scaleHeight);  		        		    
		        // The stored width and height are used as the source rectangle, so they must not
		        // exceed the decoded bitmap's size. The matrix scales both axes by the same
		        // factor, and the unscaled bitmap is recycled once the scaled copy exists.
		        mResizeBmp = Bitmap.createBitmap(bmp, 0, 0, iPicWidth, iPicHeight, matrix, true); 
		        bmp.recycle();
	        
		        bGetPicOK = true;
	    	}
	    	else
	    	{
	    		// A failed decode drops the bytes, so nothing gets cached, and bGetPicOK stays
	    		// false.
	    		filebytedata = null;    		
	    	}    	
    	}
    	
    	return filebytedata;
    }
    
    /**
     * Posts picpid to getpicinfo.asp. A null reply or "fail" returns -1. Any other reply is parsed
     * into the picture table and the method returns 0, whatever the parse produced.
     */
    public static int Do_GetPicInfoById(String strPicPID) {
		//POST方式获得返回结果
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add( new BasicNameValuePair("picpid", strPicPID) );		

		String strXml = MiscNet.getContentbyPost(Postparams, "getpicinfo.asp");
		if (strXml == null || strXml.equalsIgnoreCase("fail")) // network error
		{
			return -1;
		}		

		SavePicInfotoDatabase(strXml);
		return 0;
	}
    
    /**
     * Pull-parses the reply inside one transaction. Known element names map to picture-table
     * columns (MiniPicFilename is stored as MiniPicName), and each closing row element inserts the
     * values gathered so far through InsertAPic. The same ContentValues is reused for every row
     * and never cleared, so a row that leaves out an element keeps the previous row's value. The
     * method always returns 0.
     */
    private static int SavePicInfotoDatabase(String strXMLFile) {
		int iLastInfoID = 0;

		// 建立容器
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}

		try {
			xpp.setInput(new StringReader(strXMLFile));
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		// 分解数据
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}
		int iIsValidKey = 0;

		DbAdapter.beginTransaction();
		ContentValues initialValues = new ContentValues();

		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String Tag = xpp.getName();
				if (Tag != null) {
					// A known start tag first stores an empty string, so an element with no text
					// still writes its column. The TEXT event then overwrites it while the key is
					// still valid.
					iIsValidKey = 1; // 1为有效key
					if (Tag.equalsIgnoreCase("InfoID"))
						key = "InfoID";
					else if (Tag.equalsIgnoreCase("PicPath"))
						key = "PicPath";
					else if (Tag.equalsIgnoreCase("PicFilename"))
						key = "PicFilename";
					else if (Tag.equalsIgnoreCase("PicFileSize"))
						key = "PicFileSize";
					else if (Tag.equalsIgnoreCase("PicWidth"))
						key = "PicWidth";
					else if (Tag.equalsIgnoreCase("PicHeight"))
						key = "PicHeight";
					else if (Tag.equalsIgnoreCase("MiniPicPath"))
						key = "MiniPicPath";
					else if (Tag.equalsIgnoreCase("MiniPicFilename"))
						key = "MiniPicName";
					else if (Tag.equalsIgnoreCase("PicFileType"))
						key = "PicFileType";
					else if (Tag.equalsIgnoreCase("PicPoster"))
						key = "PicPoster";
					else if (Tag.equalsIgnoreCase("PicIsDeleted"))
						key = "PicIsDeleted";
					else if (Tag.equalsIgnoreCase("PicDelReason"))
						key = "PicDelReason";
					else if (Tag.equalsIgnoreCase("PicDeleter"))
						key = "PicDeleter";
					else if (Tag.equalsIgnoreCase("PicDelDate"))
						key = "PicDelDate";
					else if (Tag.equalsIgnoreCase("PicDelTime"))
						key = "PicDelTime";
					else
						iIsValidKey = 0;

					if (1 == iIsValidKey)
						initialValues.put(key, "");
				}
				break;
			case XmlPullParser.END_TAG:
				String Tag2 = xpp.getName();
				if (Tag2 != null) {
					// Any end tag marks the key invalid again, so whitespace text between elements
					// is not stored over the last value.
					iIsValidKey = 0;
					if (Tag2.equalsIgnoreCase("row")) {
						DbAdapter.InsertAPic(initialValues);
					}
				}
				break;
			case XmlPullParser.TEXT:
				String value = xpp.getText();
				if (value != null) {
					if (iIsValidKey == 1)
						initialValues.put(key, value);
				}

				break;
			}
			// A parse or I/O error ends the loop early. The transaction is still marked
			// successful, so rows inserted before the error are committed.
			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		
		return iLastInfoID;
	}

    /**
     * Runs Do_GetPic in an AsyncTask. onPreExecute resets the progress bar to 0 and shows it,
     * doInBackground waits out any earlier load, and onPostExecute shows the GIF or bitmap on
     * success or toasts on failure. Freshly downloaded bytes are written to the picture directory
     * on a separate plain thread.
     */
    private void GetPic()
    {
    	new AsyncTask<Void, Void, Void>()
    	{
    	    private byte[] filedata = null;
    		
    		@Override
    		protected void onPreExecute() 
    		{
    			MyProgressBar.SetText("准备下载图片...");
    			mBarGetPic.setProgress(0);
    			mBarGetPic.setIndeterminate(false);
    			mBarGetPic.setVisibility(View.VISIBLE);
    			super.onPreExecute();    			
    		}
    		
    		@Override
    		protected Void doInBackground(Void... params) 
    		{    					
    			// Waits in one-second steps while another load holds the flag, so two loads do not
    			// fill the shared picture fields at the same time.
    			while(bIsPicLoading == true)
    			{
    				try {Thread.sleep(1000);} catch (InterruptedException e) {}				
    			}
    			bIsPicLoading = true;
    			bGetPicOK = false;
    			filedata = Do_GetPic(); // is time consuming
    			
    			bIsPicLoading = false;			
    			return null;
    		}
    		
    	    @Override
    		protected void onPostExecute(Void result)
    		{
    	    	// Sleeps one second on the UI thread before checking. If another load has started
    	    	// in the meantime, this task leaves the progress bar and views to that load.
    	    	try {Thread.sleep(1000);} catch (InterruptedException e1) {}
    			if(bIsPicLoading == false)
    			{
    				mBarGetPic.setVisibility(View.GONE);
    				if(bGetPicOK == true)
    				{
    				    if(mstrPicFileType.equalsIgnoreCase("gif"))
    				    {
							mGifView.setVisibility(View.VISIBLE);
							mGifView.setStart();
    				    }
    				    else
    				    {
    				    	mPicView.setImageBitmap(mResizeBmp);
    				    	mPicView.setVisibility(View.VISIBLE);
    				    }    				    
						
    					// filedata is non-null only after a fresh download that decoded. It is
    					// saved under mstrPicName so that later visits find it by name and size
    					// and read it from the cache.
    					if (null != filedata) // 将文件缓存到本地
    					{
    						new Thread()
     					    {
     							@Override
    							public void run() 
     							{
     								File file = new File( FileManager.getPicDir() , mstrPicName);
     							    try 
     							    {	
     							    	try {
     				        				// A one-second pause before writing the file.
     				        				Thread.sleep(1000);
     				        			} catch (InterruptedException e) {
     				        				e.printStackTrace();
     				        			}
     							    	
     									FileOutputStream fileOutputStream = new FileOutputStream(file);
     									fileOutputStream.write(filedata, 0, filedata.length);
     									fileOutputStream.flush();
     									fileOutputStream.close();
     									filedata = null;
     								} catch (IOException e) {
     									e.printStackTrace();
     								}
     							}
     						}.start();
    					}
    				}
    				else
    				{
    					// Shown when the load failed, and the message tells the user to re-enter
    					// the screen to retry.
    					Toast.makeText(getApplicationContext(), "下载失败，请重新进行此界面再次尝试下载", Toast.LENGTH_LONG).show();
    				}
    			}
    			
    			super.onPostExecute(result);
    		}
    	}.execute();
    	    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		try {
			setContentView(R.layout.listitem);

			mvTitleBar = findViewById(R.id.ItemDetail_TitleBar);
			mvBottomBar = findViewById(R.id.ItemDetail_BottomBar);
			mvTitleText = (TextView) findViewById(R.id.Title_text);

			mlistView = findViewById(R.id.mainlist_id);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mheaderView = inflater.inflate(R.layout.listitem_head, null, false);
			mfooterView = inflater.inflate(R.layout.footerview, null, false);
			mHomeListView = getListView();

			// Header and footer are added before any adapter is set, which older Android versions
			// require. With the header at position 0, comment rows start at position 1.
			mHomeListView.addFooterView(mfooterView);
			mHomeListView.addHeaderView(mheaderView);

			setListAdapter(getListAdapter());

			tvGetmore = (TextView) findViewById(R.id.txt_getmore);
			pBar2 = (ProgressBar) findViewById(R.id.processbar_getmore);
			pBar2.setVisibility(View.GONE);
			pBar2.setIndeterminate(false);

			mBarGetPic = (MyProgressBar)findViewById(R.id.PicProgressBar);
			mPicView = (ImageView)findViewById(R.id.MiniPic);
			mGifView = (TypegifView)findViewById(R.id.gifView);
			// The GIF view is set up once here, and DisplayData and the lifecycle methods then
			// start and stop it.
			mGifView.Init();
						
			registerForContextMenu(getListView());

			mUserName = (TextView) findViewById(R.id.UserName);
			mPostedDate = (TextView) findViewById(R.id.publish_date);
			mPostedTime = (TextView) findViewById(R.id.publish_time);
			mBodyText = (TextView) findViewById(R.id.ItemDetailContent);

			mButtonUp = (Button) findViewById(R.id.btn_up);
			mButtonDown = (Button) findViewById(R.id.btn_down);
			mButtonFavorite = (Button) findViewById(R.id.btn_item_favorite);
			Button ButtonShare = (Button) findViewById(R.id.btn_item_share);
			mButtonPrev = (Button) findViewById(R.id.btn_item_prev);
			mButtonNext = (Button) findViewById(R.id.btn_item_next);
			Button ButtonBack = (Button) findViewById(R.id.btn_back);

			TextView txtTitle = (TextView) findViewById(R.id.Title_text);

			// The database is opened before DisplayData and the account query, which both go
			// through DbAdapter.
			if (mDbHelper == null) {
				mDbHelper = new DbAdapter(this);
				mDbHelper.open();
			}

			// Only the first account row is checked, and iIsAdmin becomes 1 when its Role is Admin
			// in any letter case.
			Cursor cAccountCursor = DbAdapter.FetchAccount();
			if (cAccountCursor.getCount() != 0) {
				cAccountCursor.moveToPosition(0);
				String strRole = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
				if ("" != strRole && strRole.equalsIgnoreCase("Admin"))
					iIsAdmin = 1;
			}

			parser = new SmileyParser(this);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// CurPosition arrives as a string and is parsed into the row index, and TableName
				// selects the source table. Without extras nothing is displayed and
				// mstrSrcTableName stays null.
				miCurPostion = Integer.valueOf(extras.getString("CurPosition")).intValue();
				mstrSrcTableName = extras.getString("TableName");
				DisplayData();
			}

			txtTitle.setClickable(true);
			txtTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GoTop();
				}
			});

			// A tap on a non-GIF picture opens FullScreenView with the path of the cached file,
			// which GetPic writes after a fresh download.
			mPicView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!mstrPicFileType.equalsIgnoreCase("gif"))
					{
					    Intent i = new Intent(ListItem.this, FullScreenView.class);
					    i.putExtra("picname", FileManager.getPicDir() + "/" + mstrPicName);	
					    startActivityForResult(i, REPLACE_MODE);
					}
				}
			});

			// A long press copies the full item text to the clipboard and returns false, so the
			// event is not consumed.
			mBodyText.setOnLongClickListener(new View.OnLongClickListener() 
			{
				private ClipboardManager clipboardManager;
				
				public boolean onLongClick(View v) 
				{
					clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(mstrContent);

					Toast.makeText(getApplicationContext(), getString(R.string.str_copy_already), Toast.LENGTH_SHORT).show();
					
			        return false;
			    }
			});
			
			ButtonBack.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					GoBack();
				}
			});
			
			// The up and down buttons send their own label text as the UpDown value.
			mButtonUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) 
				{
					Do_PostUpDown(getString(R.string.str_btn_up));
				}
			});
			
			mButtonDown.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) 
				{
					Do_PostUpDown(getString(R.string.str_btn_down));
				}
			});

			mButtonFavorite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Do_PostFavorite(mstrTableName, mstrInfoID);
				}
			});

			ButtonShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Shares the item text plus a fixed tail string as plain text through the
					// system chooser.
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, mstrContent + getString(R.string.str_share_tail));
					startActivity(Intent.createChooser(intent, getTitle()));
				}
			});

			// Steps back one row and re-renders. At row 0 the index is clamped back to 0 and a
			// toast says this is the first cached item.
			mButtonPrev.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					miCurPostion--;
					if (miCurPostion < 0) {
						miCurPostion = 0;
						Toast.makeText(getApplicationContext(), "已是本地缓存的第一条笑话", Toast.LENGTH_SHORT).show();
					} else
						DisplayData();
				}
			});

			mButtonNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					miCurPostion++;

					// The upper bound comes from the cursor of the last DisplayData. With 10 rows,
					// pressing next on row 9 gives 10, which is clamped back to 9 with a toast
					// instead of a redisplay.
					if (miCurPostion > mListTableCursor.getCount() - 1) {
						miCurPostion = mListTableCursor.getCount() - 1;
						Toast.makeText(getApplicationContext(), "已是本地缓存的最后一条笑话", Toast.LENGTH_SHORT).show();
					} else
						DisplayData();
				}
			});

			mButtonPostComment = (Button) findViewById(R.id.btn_comment);
			mButtonPostComment.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					// Opens UniSend to write a comment. Its result code returns through
					// onActivityResult.
					Intent i = new Intent(ListItem.this, UniSend.class);
					i.putExtra("tablename", mstrTableName);
					i.putExtra("infoid", mstrInfoID);
					i.putExtra("sendtype", "writecomments");
					startActivityForResult(i, REPLACE_MODE);
				}
			});

			getListView().setOnScrollListener( new AbsListView.OnScrollListener() 
			{
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
				}

				// Records the total row count and first visible row on every scroll. These are the
				// only writes to mtotalItemCount.
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
					mtotalItemCount = totalItemCount;
					mCurPostion = firstVisibleItem;
				}
			});
		} catch (Exception e) {
			// Every setup step sits in this one try block, so an exception is only logged and
			// every later listener is left unattached.
			Log.e(R.string.app_name + "listitem", e.toString());
		}
	}

	/**
	 * Reads the night-mode preference, which is off by default.
	 */
	private Boolean IsNightMode() {		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);	   
	    return settings.getBoolean(getResources().getString(R.string.night_mode_key), false);
	}
		
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case UniSend.NEEDREFRESH_GOBACK: // 成功发布信息，到显示评论列表页面时刷新列表
			iNeedRefresh = 1;

			// 评论数量为0时改为1
			if (mstrCommentcount.equalsIgnoreCase("0")) {
				ContentValues initialValues = new ContentValues();

				if (mstrSrcTableName.equalsIgnoreCase("joketable")
						|| mstrSrcTableName.equalsIgnoreCase("favoritetable")
						|| mstrSrcTableName.equalsIgnoreCase("newposttable")
						|| mstrSrcTableName.equalsIgnoreCase("localcommenttable")) {
					initialValues.put("CommentCount", "1");
					mDbHelper.UpdateAJoke(mstrInfoID, initialValues);
				}
				else {
					initialValues.put("CommentCount", "1");
					DbAdapter.UpdateAPost(mstrInfoID, initialValues, mstrTableName);
				}
			}

			break;
		}
	}

	/**
	 * Hands the caller the current position in a "position" extra. It always uses RESULT_CANCELED,
	 * then finishes.
	 */
	private void GoBack() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle(); 		    
		bundle.putInt("position", miCurPostion);
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}

	// 把顶/踩或收藏发给服务器；strUpDown为null时不发送
	private static String Do_PostItem(String strURL, String strTableName, String strInfoID, String strUpDown) {
		// Sends Tablename and InfoID, plus UpDown when it is given, to the named page and returns
		// the reply text unchanged for the caller to interpret.
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add( new BasicNameValuePair("Tablename", strTableName));
		Postparams.add( new BasicNameValuePair("InfoID", strInfoID));
		if (strUpDown != null)
			Postparams.add( new BasicNameValuePair("UpDown", strUpDown));
		return MiscNet.getContentbyPost(Postparams, strURL);
	}

	/**
	 * Posts an up or down vote in the background. The reply text is taken as the new count, and
	 * null or "error" gives a failure toast.
	 */
	private void Do_PostUpDown(final String strUpDown) {
		new AsyncTask<Void, Void, Void>() {
			private String strXml = null;

			@Override
			protected Void doInBackground(Void... params) {
				strXml = Do_PostItem("postupdown.asp", mstrTableName, mstrInfoID, strUpDown);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// 返回新的顶/踩数
				if (strXml == null || strXml.equalsIgnoreCase("error")) {
					Toast.makeText(getApplicationContext(), strUpDown + "失败", Toast.LENGTH_SHORT).show();
				} else if (strUpDown.equalsIgnoreCase(getString(R.string.str_btn_up))) {
					mstrUpcount = strXml;
					mButtonUp.setText(mstrUpcount);
				} else {
					mstrDowncount = strXml;
					mButtonDown.setText(mstrDowncount);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void Do_PostFavorite(final String strTableName, final String strInfoID) {
		// The favorite state is read on the UI thread before the task starts, and it decides
		// whether the delete or the add page is called.
		final boolean bFavorited = DbAdapter.IsFavorited(strTableName, strInfoID);
		new AsyncTask<Void, Void, Void>() {
			private String strXml = null;

			@Override
			protected Void doInBackground(Void... params) {
				strXml = Do_PostItem(bFavorited ? "deletefavorite.asp" : "addfavorite.asp", strTableName, strInfoID, null);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Only a reply of exactly "ok" (in any case) counts as success. The button
				// background then follows the boolean returned by UpdateAFavorite.
				if (strXml == null || !strXml.equalsIgnoreCase("ok")) {
					Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
				} else if (DbAdapter.UpdateAFavorite(strTableName, strInfoID)) {
					mButtonFavorite.setBackgroundResource(R.drawable.favorited_btn_bg);
				} else {
					mButtonFavorite.setBackgroundResource(R.drawable.favorite_btn_bg);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Reads all local comments, records the last row's CommentFloor and the row count, and binds
	 * the cursor to a CommonListAdapter. startManagingCursor ties the cursor to this Activity's
	 * lifecycle.
	 */
	private void fillData() {
		mNotesCursor = mDbHelper.FetchAllComments();
		if (null == mNotesCursor)
			return;

		if (0 != mNotesCursor.getCount()) {
			// Takes the floor from the last row and moves back to the first. With no rows,
			// mstrLastInfoID keeps its previous value.
			mNotesCursor.moveToLast();
			mstrLastInfoID = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("CommentFloor"));
			mNotesCursor.moveToFirst();
		}

		// With 20 rows this stores "20", so the next GetMore sends CountViewed=20 in append mode.
		// "0" or "1" makes the next GetMore refresh instead.
		mstrCountViewed = String.valueOf(mNotesCursor.getCount()); // 记录已显示记录数

		startManagingCursor(mNotesCursor);

		// The column names pair by position with the view ids passed to the adapter below.
		String[] from = { "NickName", "Postday",
				"Posttime", "CommentBody",
				"CommentFloor" };

		try {
			CommonListAdapter listAdapter = new CommonListAdapter(
					this, R.layout.viewcomment_item, mNotesCursor, from,
					new int[] { R.id.UserName, R.id.publish_date,
							R.id.publish_time, R.id.ItemContent, R.id.floor_text });

			setListAdapter(listAdapter);
		} catch (Exception e) {
			Log.e(R.string.app_name + "MySimpleCursorAdapter.getView", e.toString());
		}
	}

	// 创建CONTEXT菜单
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header takes position 0, so subtracting 1 gives the comment index. The menu is
		// offered only for positions after the header.
		int iCurLoc = info.position - 1;
		if (iCurLoc >= 0) {
			menu.setHeaderTitle("功能菜单");
			menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
			menu.add(0, PERSONALINFO_ID, 0, "查看个人资料");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean result = super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// Ignores the header and the footer, using the footer position from the scroll listener.
		// The row is then read at position-1 from a fresh comment cursor.
		if (info.position == 0 || info.position == (mtotalItemCount - 1))
			return result;

		Cursor c = mDbHelper.FetchAllComments();
		if (null == c)
			return result;

		c.moveToPosition(info.position - 1);
		mstrTargerUser = c.getString(c.getColumnIndexOrThrow("UserName"));	

		switch (item.getItemId()) 
		{
			case POST_SMS_ID:
			{
				// Sending a message to your own user name is refused with a toast.
				if(mstrTargerUser.equalsIgnoreCase(Misc.getUserName()))
				{
					Toast.makeText(getApplicationContext(), "不能给自己发送消息", Toast.LENGTH_SHORT).show();
					break;
				}
				
				String strTargetUserNickName = c.getString(c.getColumnIndexOrThrow("NickName"));
				String strConten = c.getString(c.getColumnIndexOrThrow("CommentBody"));
				String strDate = c.getString(c.getColumnIndexOrThrow("Postday"));
				String strTime = c.getString(c.getColumnIndexOrThrow("Posttime"));
				
				// Opens UniSend as a private message, passing the target user and the quoted
				// comment's text, day and time.
				Intent i = new Intent(ListItem.this, UniSend.class);
				i.putExtra("nickname", strTargetUserNickName);
				i.putExtra("username", mstrTargerUser);
				i.putExtra("srccontent", strConten);
				i.putExtra("srcdate", strDate);
				i.putExtra("srctime", strTime);
				i.putExtra("sendtype", "privatesms");

				startActivity(i);
			}
			break;
		case PERSONALINFO_ID:
		{
			// Opens PersonalInfo for the comment's author.
			Intent i = new Intent(ListItem.this, PersonalInfo.class);
			i.putExtra("UserName", mstrTargerUser);
			startActivity(i);
		}
		break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// No items are added here, so the options menu stays as the superclass builds it.
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		boolean result = true;
		switch (item.getItemId()) 
		{
			// EXIT_ID is consumed without action, and every other id goes to the superclass.
			case EXIT_ID:
			{
			}
			break;
			default:
			{
				result = super.onMenuItemSelected(featureId, item);
			}
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back first returns the position through GoBack, and the key then still goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			GoBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fetches comments in the background. Mode is REPLACE when mstrCountViewed is "0" or "1" and
	 * APPEND otherwise: right after DisplayData the table is empty, so it refreshes, and after 20
	 * loaded rows it asks for more. The argument is not read.
	 */
	private void GetMore(int iCurposition) 
	{
		new AsyncTask<Void, Void, Void>() {
			private int iRet = 0;

			@Override
			protected void onPreExecute() {
				tvGetmore.setText(R.string.str_item_refreshing_comments);
				pBar2.setVisibility(View.VISIBLE);
				pBar2.setProgress(0);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (!mstrCountViewed.equalsIgnoreCase("0") && !mstrCountViewed.equalsIgnoreCase("1"))
					iRet = Do_GetData(APPEND_MODE);
				else
					iRet = Do_GetData(REPLACE_MODE);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Shows the total from mstrCommentcount. The lines below may replace this text.
				tvGetmore.setText(getString(R.string.str_item_more_comments) + "(" + "共 " + mstrCommentcount + " 条)");
				pBar2.setVisibility(View.GONE);

				// 刷新列表为最新数据；在这里更新列表，是因为安卓操作UI时不能在多线程中运行。
				if (0 == iRet) {
					fillData();

					// A last floor of "1" is read as "no more comments", including when no rows
					// were loaded and the value is left over from before.
					if (mstrLastInfoID.equalsIgnoreCase("1"))
						tvGetmore.setText("已无更多评论");
				} else {
					// On a network failure, a zero count brings back the invitation text, and Misc
					// supplies the toast message.
					if (mstrCommentcount.equalsIgnoreCase("0"))
						tvGetmore.setText("哈哈一下，沙发就是你的啦！");

					Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
				}

				super.onPostExecute(result);
			}
		}.execute();
	}

	// 点击列表最后一项时加载更多评论
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);

		// Only the last row, the footer, triggers GetMore. Clicks on comment rows do nothing else.
		if (mtotalItemCount == (position + 1)) 
		{
			GetMore(position);
		}
	}

	/**
	 * Posts Tablename, InfoID, Action (Refresh or Getmore) and CountViewed to getcomment.asp. A
	 * null reply returns -1. Any other reply is saved through SaveXMLtoDatabase and returns 0.
	 */
	private int Do_GetData(int iInsertMode)
	{
		//POST方式获得返回结果
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add( new BasicNameValuePair("Tablename", mstrTableName));
		Postparams.add( new BasicNameValuePair("InfoID", mstrInfoID));
		if(iInsertMode == REPLACE_MODE)
		{
			Postparams.add( new BasicNameValuePair("Action", "Refresh"));
		}
		else
		{
			Postparams.add( new BasicNameValuePair("Action", "Getmore"));
		}
		Postparams.add( new BasicNameValuePair("CountViewed", mstrCountViewed));		

		String strXml = MiscNet.getContentbyPost(Postparams, "getcomment.asp");
		if (strXml == null) // network error
		{
			return -1;
		}
		else
		{						
			SaveXMLtoDatabase(strXml, iInsertMode);
			return 0;
		}
	}
	
	public void GoTop() {
		// Position 0 is the header view holding the item itself.
		mHomeListView.setSelection(0);
	}

	/**
	 * Parses comment XML in the same way as SavePicInfotoDatabase, mapping CommentID to
	 * CommentFloor, DatePosted to Postday, Timestamp to Posttime and Content to CommentBody. Rows
	 * are inserted through InsertAComment when a row element closes, and the values carry over
	 * between rows. The method always returns 0.
	 */
	private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode) {

		int iLastInfoID = 0;

		// 建立容器
		XmlPullParserFactory factory = null;
		try {
			factory = XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try {
			xpp = factory.newPullParser();
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}

		try {
			xpp.setInput(new StringReader(strXMLFile));
		} catch (XmlPullParserException e) {
			Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		// 分解数据
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e2) {
			e2.printStackTrace();
		}
		int iIsValidKey = 0;

		DbAdapter.beginTransaction();

		// In REPLACE_MODE the old comments are deleted inside the same transaction, so the
		// deletion and the new rows are committed together.
		if (iInsertMode == REPLACE_MODE) {
			DbAdapter.DeleteCommentTable();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 1; // 1为有效key
					if (Tag.equalsIgnoreCase("CommentID"))
						key = "CommentFloor";
					else if (Tag.equalsIgnoreCase("UserName"))
						key = "UserName";
					else if (Tag.equalsIgnoreCase("NickName"))
						key = "NickName";
					else if (Tag.equalsIgnoreCase("DatePosted"))
						key = "Postday";
					else if (Tag.equalsIgnoreCase("Timestamp"))
						key = "Posttime";
					else if (Tag.equalsIgnoreCase("Content"))
						key = "CommentBody";
					else
						iIsValidKey = 0;

					if (1 == iIsValidKey)
						initialValues.put(key, "");
				}
				break;
			case XmlPullParser.END_TAG:
				String Tag2 = xpp.getName();
				if (Tag2 != null) {
					iIsValidKey = 0;
					if (Tag2.equalsIgnoreCase("row")) {
						mDbHelper.InsertAComment(initialValues);
					}
				}
				break;
			case XmlPullParser.TEXT:
				String value = xpp.getText();
				if (value != null) {
					if (iIsValidKey == 1) {
						// Postday values pass through Misc.EraseYear before they are stored.
						if (key.equalsIgnoreCase("Postday"))
							value = Misc
									.EraseYear(xpp
											.getText());

						initialValues.put(key, value);
					}
				}

				break;
			}
			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		// Committed even when parsing stopped early on an error.
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();

		return iLastInfoID;
	}

	@Override
	protected void onRestart() {
		// onRestart, onStart and onResume mark the app as active in Misc, and onPause marks it
		// inactive.
		Misc.setAppStatus(true);
		super.onRestart();
	}

	@Override
	protected void onStart() {
		Misc.setAppStatus(true);
		super.onStart();
	}

	@Override
	protected void onResume() {
		Misc.setAppStatus(true);

		// Runs the refresh requested by onActivityResult after a comment was posted, and clears
		// the flag so it happens once.
		if (1 == iNeedRefresh) {
			DisplayData();
			iNeedRefresh = 0;
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		Misc.setAppStatus(false);
		
		// GIF playback is stopped on pause, stop and destroy.
		mGifView.setStop();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		mGifView.setStop();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		mGifView.setStop();
		super.onDestroy();
	}
}
