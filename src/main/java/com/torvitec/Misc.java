/*
 * Holds app-wide static state and small helpers for the rest of the program. Several getters read
 * the first row of the main parameter table through DbAdapter, and the role checks read the first
 * row of the account table. The five list position counters are saved to, and read back from, a
 * one-line dash-separated file under the app path. SetAppPath must run before that file is written
 * or read. setCurDate must run before EraseYear can strip the current year. The remaining helpers
 * trim date and time strings, query installed packages, show dialogs and record exception text in
 * static fields.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class Misc 
{
 	public final static boolean LELE_DEBUG = false;
	public final static boolean mbIS_TUIJIAN_APK = false;  //是否是推荐版本 高推

	public final static int NEW_ITEM_COUNTS = 20;
	public final static int MORE_ITEM_COUNTS = 20;
	public final static int CHECK_MINS = 1;

	public final static int ONE_MINUTE = 60000;
	/**
	 * 3 * 60000 = 180000 milliseconds.
	 */
	public final static int ADAY_NEED_TIME = 3 * ONE_MINUTE;  //A Day is 3 minutes.
    public final static int GET_USERINFO_MINS = ONE_MINUTE;  //get the userinfo...(Role, Tel, SalerName etc.)
    public final static int CHECK_ACTIVE_MINS = ONE_MINUTE;  //check the app active...
    
	public final static int CHECK_UPDATE_TIME = ONE_MINUTE;
	
	public final static String CHECKFILENAME    = "/checkshortcutfile"; 
	public final static String LOGFILENAME    = "/logfile";
	public final static String TUIJIAN_ID = "10001";

	/**
	 * Fixed value handed out by getVersionSrc.
	 */
	private final static String mstrVersionSrc = "leleyuan";
	private static int miVerCode = 0;
	private static String mstrVerName = "";

	public static boolean mbUpdateMarqInfo = true; //是否需要更新滚动信息。

	private static boolean mbIsActive = true;
	private static String mstrUserName = "";
	private static String mstrPassword = "";
	private static String mstrIMEI = "";
	private static String mstrIMSI = "";
	private static String mstrToast = "";
	/**
	 * Set by SetAppPath, and used as the directory prefix for both CHECKFILENAME and LOGFILENAME.
	 * While it is still null, string concatenation gives paths starting with "null/".
	 */
	private static String mstrApplicationPath = null; //apk's working path;
	 
	public static boolean mbIsMainTabOnTop = true; //当前界面，是否处于MainTab的on-top状态. 
	public static boolean mbHasNewSMS = false;
	public static boolean miIsFirstTimeShow = true;
	 
	/**
	 * These five counters are written by WriteListIndex in this order, as fields 0 to 4 of the
	 * check file; ReadListIndex reads them back by position.
	 */
	public static int miJokeListIndexLast = 0;
	public static int miShareBlockListIndexLast = 0;
	public static int miPurePicListIndexLast = 0;
	public static int miJokePicListIndexLast = 0;
	public static int miFeedbackListIndexLast = 0;
	 
	/**
	 * Filled by setCurDate; EraseYear compares dates against mstrCurYear.
	 */
	public static String mstrCurDate = ""; //如3-25; 
	public static String mstrCurYear = ""; //如2014

	public static boolean mbIsAdMan = false;
	
	public static boolean mbIsOfflineChannel = false;

	public static String mstrXTestOpenAnswers = "";
	
	public static String mstrExceptionInfo = ""; //the latest exception info;
	/**
	 * getIMEI and MySleep append to this, while getVerCode replaces its whole content.
	 */
	public static String mstrExceptionInfo2 = ""; //the latest exception info;
	public static String mstrQQInfo = "乐赚QQ群：123456789";

	private static long mlLastTime = 0L;
	
	public static void setUserName(String strUserName)
	{
		mstrUserName = strUserName;
	}
	
	public static String getUserName()
	{
		return mstrUserName; 
	}
	
	public static void setPassword(String strPassword)
	{
		mstrPassword = strPassword;
	}
	
	public static String getPassword()
	{
		return mstrPassword; 
	}
		
	public static void setToast(String strToast)
	{
		mstrToast = strToast;
	}

		
	public static String getToast()
	{
		return mstrToast; 
	}
	
	public static void setAppStatus(boolean bstatus)
	{
		mbIsActive = bstatus;
	}
	
	public static boolean getAppStatus()
	{
		return mbIsActive; 
	}
	
	static public int getScreenWidth()
	{
    	// Reads the first row of the main parameters. The value is stored as text and parsed, so a
    	// non-numeric value throws NumberFormatException to the caller.
    	Cursor cCursor = DbAdapter.FetchAllMainParameters();
        cCursor.moveToPosition(0);
        return Integer.valueOf(cCursor.getString(cCursor.getColumnIndexOrThrow("ScreenWidth"))); 	
	}
	
	static public int getScreenHeight()
	{
    	Cursor cCursor = DbAdapter.FetchAllMainParameters();
        cCursor.moveToPosition(0);
        return Integer.valueOf(cCursor.getString(cCursor.getColumnIndexOrThrow("ScreenHeight"))); 	
	}

	static public String getIMEI()
	{
		String strIMEI = "";
		try{
	    	Cursor cCursor = DbAdapter.FetchAllMainParameters();
	        cCursor.moveToPosition(0);
	        // Any failure here, such as a missing column or a null cursor, falls back to the
	        // in-memory mstrIMEI and appends the error text to mstrExceptionInfo2.
	        strIMEI = cCursor.getString(cCursor.getColumnIndexOrThrow("IMEI"));
		}catch (Exception e) {
			mstrExceptionInfo2 += "getIMEI()" + e.toString();
			strIMEI = mstrIMEI;
		}
		return strIMEI;
	}	

	static public String getIMSI()
	{
    	// Unlike getIMEI, this has no fallback, so cursor or column errors reach the caller.
    	Cursor cCursor = DbAdapter.FetchAllMainParameters();
        cCursor.moveToPosition(0);
        return cCursor.getString(cCursor.getColumnIndexOrThrow("IMSI"));
	}	

	public static String getVersionSrc()
	{
		return mstrVersionSrc;
	}
	
	public static void SetAppPath(String strPath)
	{	
		// The path is kept in memory for the file helpers and also stored in the database, where
		// GetAppPath reads it back.
		mstrApplicationPath = strPath;
		ContentValues initialValues = new ContentValues(); 		
	    //saving the app path;
		initialValues.put("AppPath", strPath);
		DbAdapter.UpdateMainParameter(initialValues);
	}
	
	public static String GetAppPath()
	{	
    	Cursor cCursor = DbAdapter.FetchAllMainParameters();
        
    	// A null cursor yields null instead of an exception; an empty cursor is not checked here.
    	if (null == cCursor) return null;
    	
        cCursor.moveToPosition(0);
        return cCursor.getString(cCursor.getColumnIndexOrThrow("AppPath"));
	}
	
	public static int getVerCode()
	{
		int iVersionCode = 0;
	
		try{
			Cursor cCursor = DbAdapter.FetchAllMainParameters();
		    cCursor.moveToPosition(0);
			// Any failure, including an unparsable value, gives 0.
			iVersionCode = Integer.valueOf(cCursor.getString(cCursor.getColumnIndexOrThrow("VersionCode")));
		}catch (Exception e) {
			mstrExceptionInfo2 = "getVerCode():" + e.toString();
			iVersionCode = 0;
		}
		
		return iVersionCode;
	}
	
	public static String getVerName()
	{
	    Cursor cCursor = DbAdapter.FetchAllMainParameters();
	    cCursor.moveToPosition(0);
		return cCursor.getString(cCursor.getColumnIndexOrThrow("VersionName"));
	}
	
   //获取当前安装APK数量
   public static int GetCurApkCounts(Context context)
   {
	   int iTotalApk = 0;
	   // Flags 0 requests the basic package list; the count includes every package the package
	   // manager returns.
	   List<PackageInfo> paklist = context.getPackageManager().getInstalledPackages(0); 
       iTotalApk = paklist.size();
	
	   return iTotalApk;
   }
	
    public static void MySleep(int iMilliseconds)
    {
    	try {
			Thread.sleep(iMilliseconds);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag lets callers still see that the thread was interrupted,
			// even though the exception is swallowed.
			Thread.currentThread().interrupt();
			mstrExceptionInfo2 += e.toString();
		}
    }
	 
    public static void setCurDate()
    {
		 SimpleDateFormat sdf = new SimpleDateFormat("MM");
		 
		 String strMonth = sdf.format(new Date());
		 // Drops a single leading zero. For example, month "03" with day "05" gives mstrCurDate
		 // "3-5", while "12" and "25" give "12-25".
		 if(strMonth.substring(0,1).equalsIgnoreCase("0"))
		 {
			 strMonth = strMonth.substring(1, 2); //去掉00这样的前导0.
		 }

		 sdf = new SimpleDateFormat("dd");
		 
		 String strDate = sdf.format(new Date());
		 if(strDate.substring(0,1).equalsIgnoreCase("0"))
		 {
			 strDate = strDate.substring(1, 2); //去掉00这样的前导0.
		 }
		 
		 mstrCurDate =strMonth +  "-" + strDate;
		 
		 sdf = new SimpleDateFormat("yyyy");
		 mstrCurYear = sdf.format(new Date());
    }
  
    public static void WriteListIndex()
    {
    	// Writes one line such as "5-0-12-3-7-20": the five counters followed by getVerCode(). An
    	// IOException is only printed, so the old file content may remain.
    	String CHECKFILENAME_All  = mstrApplicationPath + CHECKFILENAME;
    	
    	FileWriter fw;
		
    	try {
			fw = new FileWriter(CHECKFILENAME_All);

			String strAll2Write = String.valueOf(miJokeListIndexLast) + "-" + 
					String.valueOf(miShareBlockListIndexLast) + "-" + 
					String.valueOf(miPurePicListIndexLast) + "-" + 
					String.valueOf(miJokePicListIndexLast) + "-" + 
					String.valueOf(miFeedbackListIndexLast) + "-" + 
					String.valueOf(getVerCode());

			fw.write(strAll2Write, 0, strAll2Write.length());
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}				
    }
    
    public static int GetFeedbackListIndexLast() 
    {
    	return miFeedbackListIndexLast;
    }
    
    public static void SetFeedbackListIndexLast(int iIndex) 
    {
    	miFeedbackListIndexLast = iIndex;
    }
	
    public static int ReadListIndex(int iBlockIndex)
    {
		String CHECKFILENAME_All  = mstrApplicationPath + CHECKFILENAME;
			
		FileInputStream fis = null;
		BufferedReader reader = null;
		
		int iIndex = 0;

		try {
			fis = new FileInputStream(CHECKFILENAME_All);
			
			reader = new BufferedReader(new InputStreamReader(fis));
		
			try {
				String strDatas = reader.readLine();
			
				// An empty file gives null here, and the method then returns 0.
				if( null != strDatas){ 
					int iIndex1 = strDatas.indexOf("-"); 
					// A line with no dash is read as a single number and returned whatever
					// iBlockIndex is asked for. For example, "42" returns 42.
					if (-1 == iIndex1) 
					{
						iIndex = Integer.valueOf(strDatas);
						return iIndex;
					}
				
					String[] strIndex = strDatas.split("-");

					// Out-of-range positions fall through to 0. For example, with "5-0-12-3-7-20",
					// block 2 returns 12 and block 6 returns 0.
					if (iBlockIndex <= (strIndex.length-1))
					{
						iIndex = Integer.valueOf(strIndex[iBlockIndex]);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		

		return iIndex;
    }
    
    public static String ReadLastVerName()
    {
		String CHECKFILENAME_All  = mstrApplicationPath + CHECKFILENAME;
			
		FileInputStream fis = null;
		BufferedReader reader = null;
		
		try {
			fis = new FileInputStream(CHECKFILENAME_All);
			
			reader = new BufferedReader(new InputStreamReader(fis));
		
			try {
				String strDatas = reader.readLine();
			
				if( null != strDatas){ 
					int iIndex = strDatas.indexOf("-");
					// A single-field line is returned whole.
					if (-1 == iIndex) return strDatas;
					
					String[] strIndex = strDatas.split("-");
					
					// Returns the sixth field, which WriteListIndex fills with getVerCode(). A
					// dashed line with fewer than six fields throws
					// ArrayIndexOutOfBoundsException.
					return strIndex[5];
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
		
		// A missing or empty file yields "".
		return "";
    }

    public static void SaveExceptionInfo(Exception e)
    {
    	String strException = "【new exception】";
    	
    	e.printStackTrace();
    	//the following is using Log;
    	
    	StackTraceElement [] Messages;
    	
    	Messages=e.getStackTrace();
    	
    	strException += System.err.toString() + e.toString();
    	strException += "\r\n" ;
    	
    	// At most the top three stack frames are kept, each on its own line as "【i】frame".
    	final int SHOWITEM=3;
    	
    	int iMin = Messages.length;
    	
    	if (iMin > SHOWITEM)
    	{
    		iMin = SHOWITEM;
    	}
    	
    	for(int i=0;i<iMin;i++)
    	{
    		strException += "【" + String.valueOf(i) + "】"; 

    		strException +=Messages[i].toString();
    		strException += "\r\n" ;
    	
    	}
    	
    	// Replaces any earlier text, so only the latest exception is kept.
    	mstrExceptionInfo = strException;
    	
    	Log.e("" + R.string.app_name, strException);
    }
    
    public static void DbLog(String strLog) 
    {
    }
    
    public static String GetLocalLogInfo()
    {
    	String LOGFILENAME_All  = mstrApplicationPath + LOGFILENAME;
			
		FileInputStream fis = null;
		BufferedReader reader = null;

		try {
			fis = new FileInputStream(LOGFILENAME_All);
			
			reader = new BufferedReader(new InputStreamReader(fis));
		
			try {
				String strInfo = "";
				String strTempInfo = "";
				
				// readLine strips line terminators, so the lines are joined with no separator
				// between them.
				while (null != (strTempInfo = reader.readLine())) {
					strInfo += strTempInfo;
				}
				return strInfo;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		

		return "";
    }
    
 
 	public static String EraseYear(String strDate)
    { 
		if (null == strDate) return "" ;
			    	
    	String delims = "-";

    	// Dates without '-' are split on '/', but the result is always rejoined with '-'. For
    	// example, "2014/03/25" with mstrCurYear "2014" gives "03-25", while "2013-03-25" is
    	// returned unchanged.
    	if (-1 == strDate.indexOf("-"))
        {
    		delims = "/";
        }

    	String[] names = strDate.split(delims);
 
    	if (Misc.mstrCurYear.equalsIgnoreCase(names[0]))
    	{
    		// Expects at least three parts once the year matches.
    		return (names[1] + "-" + names[2]);
    	}
    	
    	return strDate;
    }
 	
	public static String EraseSecond(String strTime)
    { 
    	String[] names = null;
		if (null == strTime) return "" ;
    			    	
    	// A string with no colon gives "".
    	if (-1 == strTime.indexOf(":"))
        {
    		return "";
        }

    	names = strTime.split(":");
    	
    	// Keeps hours and minutes: "12:34:56" becomes "12:34". Input with a single colon, such as
    	// "12:34", is also accepted.
    	return (names[0] + ":" + names[1]);
    }

	//example, http://host.example/dir/100.png -> 100.png
	public static  String GetFileNameFromURL(String strURL)
	{
    	int iLastIndex = strURL.lastIndexOf("/");
    	
    	// A URL ending in "/" gives an empty string rather than null.
    	if(-1 == iLastIndex) return null;
    	
    	return strURL.substring(iLastIndex + 1);
	}
	
	public static boolean IsInstalled(Context context, String strPackagename)
	{
		boolean bIsInstalled = false;
		
		PackageManager pManager = null;
        
        pManager = context.getPackageManager();
        
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);   
       
		for (int i = 0; i < paklist.size(); i++)
		{   
			PackageInfo pak = paklist.get(i);   
         
			// The comparison ignores case, and the scan stops at the first match.
			if (pak.packageName.equalsIgnoreCase(strPackagename))
			{ 
				bIsInstalled = true;
				break;
			}
		}
		
		return bIsInstalled; 
	}   
	
	public static void DebugInfo(Context context, String strInfo)
	{
		// LELE_DEBUG is a compile-time false, so this never shows a dialog as the flag stands.
		if (LELE_DEBUG)
		{
			Misc.ShowDialog(context, strInfo);
		}
	}
	
    public static void ShowDialog(Context context, String strInfo)
    {
		Dialog dialog = new AlertDialog.Builder(context).setMessage(strInfo)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		})
		.create();// 创建
	
		dialog.show();
    }

    public static void AppExit(Context c)
	{	
		// Saves the list positions first, because System.exit ends the process at once.
		WriteListIndex();
	
		System.exit(0);
	}
    
    public static void AdPlatInit(Context c)
	{	    	
	}

	public static boolean IsAdminUser()
	{
		boolean bIsAdminUser = false;
		
		Cursor cAccountCursor = DbAdapter.FetchAccount();
 	    // A missing or empty account table means "not admin". Only the first account row's Role is
 	    // checked, ignoring case; the other role checks below follow the same pattern.
 	    if (null == cAccountCursor) return bIsAdminUser;
 	    
 	    if (0 == cAccountCursor.getCount()) return bIsAdminUser;
 	    
 	    cAccountCursor.moveToPosition(0);
	            
 	    String strUserType = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
 	   if(("" != strUserType)&&(strUserType.equalsIgnoreCase("Admin"))) //管理员
 	   {
 		   bIsAdminUser = true;
        }
 	   
 	   return bIsAdminUser;
	}
	
	public static boolean IsPartnerUser()
	{
		boolean bIsPartnerUser = false;
		
		Cursor cAccountCursor = DbAdapter.FetchAccount();
 	    if (null == cAccountCursor) return bIsPartnerUser;
 	   
 	    if (0 == cAccountCursor.getCount()) return bIsPartnerUser;
 	    
 	    cAccountCursor.moveToPosition(0);
	            
 	   	String strUserType = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
 	   if(("" != strUserType)&&(strUserType.equalsIgnoreCase("partner")))
 	   {
		   bIsPartnerUser = true;
 	   }
 	   
 	   return bIsPartnerUser;
	}
	
	public static boolean IsFinanceUser()
	{
		boolean bIsFinanceUser = false;
		
		Cursor cAccountCursor = DbAdapter.FetchAccount();
 	    if (null == cAccountCursor) return bIsFinanceUser;
 	   
 	    if (0 == cAccountCursor.getCount()) return bIsFinanceUser;
 	    
 	    cAccountCursor.moveToPosition(0);
	            
 	    String strUserType = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
 	    if(("" != strUserType)&&(strUserType.equalsIgnoreCase("caiwu")))
 	    {
 		   bIsFinanceUser = true;
        }
 	   
 	   return bIsFinanceUser;
	}
	
	public static boolean IsSaleUser()
	{
		boolean bIsSaleUser = false;
		
		Cursor cAccountCursor = DbAdapter.FetchAccount();
 	    if (null == cAccountCursor) return bIsSaleUser;
 	   
 	    if (0 == cAccountCursor.getCount()) return bIsSaleUser;
 	    
 	    cAccountCursor.moveToPosition(0);
	            
 	    String strUserType = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
 	    if(("" != strUserType)&&(strUserType.equalsIgnoreCase("sales")))
 	    {
 		   bIsSaleUser = true;
        }
 	   
 	   return bIsSaleUser;
	}
	
	public static boolean IsCustomerServicer()
	{
		boolean bIsCustomerServicer = false;
		
		Cursor cAccountCursor = DbAdapter.FetchAccount();
 	    if (null == cAccountCursor) return bIsCustomerServicer;
 	   
 	    if (0 == cAccountCursor.getCount()) return bIsCustomerServicer;
 	    
 	    cAccountCursor.moveToPosition(0);
	            
 	    String strUserType = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Role"));
 	   if(("" != strUserType)&&(strUserType.equalsIgnoreCase("cser")))
 	   {
 		   bIsCustomerServicer = true;
        }
 	   
 	   return bIsCustomerServicer;
	}
}
