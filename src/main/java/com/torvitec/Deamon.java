/*
 * Polls the server for the signed-in user's account data on a fixed timer, parses the XML reply
 * into instance string fields, and copies them into the local account row. When the reported MySMS
 * count is higher than the stored one, the timer thread sends a message to a Handler, and the
 * Handler raises a status-bar notification. Polling starts in the constructor, so it begins as
 * soon as an instance is built. Static helpers alongside read device facts: available and total
 * memory, CPU fields from /proc/cpuinfo, the Wi-Fi MAC, non-system packages, and the
 * android.os.Build constants as text.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Deamon extends Activity 
{
	private Context	 mCurContext = null;
	/**
	 * Built at field initialisation, so it binds to the Looper of the thread that runs the
	 * constructor, which must have one. The timer task runs on the Timer's own thread and sends
	 * what == 1 here, so the notification is built on the constructing thread.
	 */
	private Handler  mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) showNotification(R.drawable.icon, "新消息", mCurContext.getString(R.string.app_name), "您有新消息");
		}
	};
	/**
	 * The parser fills these and the timer task reads them. They persist across polls, so a tag
	 * missing from a later reply keeps the value from an earlier one.
	 */
	private String   mstrRole="";
	private String   mstrGrade="";
	private String   mstrAdays="";
	private String   mstrGold="";
	private String   mstrCredit="";
	private String   mstrLoginInfo="";
	private String   mstrMyComments="";
	/**
	 * Starts at "0" so the MySMS difference has a number to work with before any reply has set it.
	 */
	private String   mstrMySMS="0";

	/**
	 * A fixed id makes each new notification replace the previous one instead of stacking.
	 */
	int notification_id = 19172439;
    /**
     * Static, so every instance uses the manager set by the most recently constructed one.
     */
    private static NotificationManager nm; 
	public Deamon(Context Curcontext)
	{
		mCurContext = Curcontext;
		nm = (NotificationManager) Curcontext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Timer.schedule(task, delay, period) in milliseconds: the first fetch runs one period
		// after construction, then once every period.
		timerGetUserInfo.schedule(taskGetUserInfo, Misc.GET_USERINFO_MINS, Misc.GET_USERINFO_MINS);
	}
	
	public void showNotification(int icon, String tickertext, String title, String content)
	{
		try
		{
			Notification notification = new Notification(icon, tickertext, 
					System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_ALL;
            PendingIntent pt = PendingIntent.getActivity(mCurContext, 0,
               	new Intent(mCurContext, MainTab.class),0);
				// The PendingIntent opens MainTab when the notification is tapped. DEFAULT_ALL
				// adds the default sound, vibration and lights.
				notification.setLatestEventInfo(mCurContext,
					title, content, pt);
            nm.notify(notification_id, notification);
		}
		catch(Exception e)
		{
  		    // R.string.app_name is an int, so the tag is the resource id number followed by "db".
  		    Log.e(R.string.app_name + "db", e.toString());
		}
	}
  	// Periodically fetches the user info and stores it in the account table
  	Timer timerGetUserInfo = new Timer(); 
  	TimerTask taskGetUserInfo = new TimerTask() { 
		public void run( ) {
			
			String strXml;
			// Without a user name no request is sent and nothing changes.
			if (!Misc.getUserName().equalsIgnoreCase(""))
			{
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				strXml = MiscNet.getContentbyPost(params, "getuserinfo.asp");
				if (strXml!=null)
				{
					int iRet = ParseUserInfoXML(strXml);
					// The StatusInfo text from the reply becomes the toast whether or not IsOK was
					// "Yes".
					Misc.setToast(mstrLoginInfo);
					if (iRet==0)
					{
						
						Cursor cAccountCursor = DbAdapter.FetchAccount();
						// Only an existing account row is updated; when the table is empty the
						// parsed values are not stored.
						if (cAccountCursor.getCount() != 0)
						{
							String strOldMySMS = "";
							cAccountCursor.moveToPosition(0);
							strOldMySMS = cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("MySMS"));
							// A null MySMS column counts as "0".
							if (strOldMySMS==null)
								strOldMySMS = "0";
							int iAddnum = 0;
							try
							{
								// Example: stored "3" and new "5" give 2, which triggers the
								// notification. If either value is not a number, iAddnum stays 0
								// and no notification is sent.
								iAddnum = Integer.valueOf(mstrMySMS) - Integer.valueOf(strOldMySMS);
							}
							catch (NumberFormatException e)
							{
								Log.e("" + R.string.app_name, e.toString());
							}
							if (iAddnum>0)
							{
								Message m = new Message();
								m.what = 1;
								mHandler.sendMessage(m);
							}
						
							ContentValues initialValues = new ContentValues();
							initialValues.put("Role", mstrRole);
							initialValues.put("Grade", mstrGrade);
							initialValues.put("Adays", mstrAdays);
							initialValues.put("Credit", mstrCredit);
							initialValues.put("Gold", mstrGold);
							initialValues.put("MyComments", mstrMyComments);
							initialValues.put("MySMS", mstrMySMS);
							
							// The whole row is rewritten with the current field values, so the
							// next poll compares against this MySMS.
							DbAdapter.UpdateAccount(initialValues);
						}
					}
				}
			}
		} 
  	}; 
	// Parses the user info response; returns 0 when IsOK is "Yes"
	private int ParseUserInfoXML(String strXMLFile)
	{
		// Starts at 0, so a reply with no IsOK tag counts as success.
		int iRet = 0;
		// Records which known tag was opened last. It is cleared after every TEXT event, so only
		// the first text after a known tag is stored. An empty element produces no TEXT event, so
		// its key stays set until the next text arrives.
		int iKeyType = -1;
		XmlPullParserFactory factory = null;
		
		try
		{
			factory = XmlPullParserFactory.newInstance();
		}
		catch(XmlPullParserException e)
		{
  		    Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		
	
		// With namespaces on, getName returns local names, so prefixed tags still match the names
		// below.
		factory.setNamespaceAware(true);
		XmlPullParser xpp = null;
		try
		{
			xpp = factory.newPullParser();
		}
		catch (XmlPullParserException e)
		{
  		    Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}

		try
		{
			xpp.setInput(new StringReader ( strXMLFile ));
		}
		catch (XmlPullParserException e)
		{
  		    Log.e("" + R.string.app_name, e.toString());
			e.printStackTrace();
		}
		int eventType = 0;
		try
		{
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e1)
		{
			e1.printStackTrace();
		}
		
		// Walks the events until END_DOCUMENT. A parse or IO error in next() forces END_DOCUMENT,
		// so fields already set keep their values and iRet is returned as it stands.
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case (XmlPullParser.START_DOCUMENT):
					break;
				case (XmlPullParser.START_TAG):
					String Tag = xpp.getName();
					if(Tag != null)
					{
						
						// Tag names are matched without regard to case, but the IsOK value below
						// must be exactly "Yes".
						if (Tag.equalsIgnoreCase("IsOK"))
						{
							iKeyType = 1;
						}
						else if (Tag.equalsIgnoreCase("StatusInfo"))
						{
							iKeyType = 2;
						}
						else if (Tag.equalsIgnoreCase("GradeData"))
						{
							iKeyType = 3;
						}
						else if (Tag.equalsIgnoreCase("AdaysData"))
						{
							iKeyType = 4;
						}
						else if (Tag.equalsIgnoreCase("GoldData"))
						{
							iKeyType = 5;
						}
						else if (Tag.equalsIgnoreCase("CreditData"))
						{
							iKeyType = 6;
						}
						else if (Tag.equalsIgnoreCase("RoleData"))
						{
							iKeyType = 7;
						}
						else if (Tag.equalsIgnoreCase("Password"))
						{
							iKeyType = 8;
						}
						else if (Tag.equalsIgnoreCase("MyComments"))
						{
							iKeyType = 9;
						}
						else if (Tag.equalsIgnoreCase("MySMS"))
						{
							iKeyType = 10;
						}
					}
					break;
				case (XmlPullParser.END_TAG):
					break;
					
				case (XmlPullParser.TEXT):
					String value = xpp.getText();
					if (value != null)
					{
						switch (iKeyType)
						{
							case 1:
								if (value.equals("Yes")) iRet = 0; else iRet = 1;
								break;
							case 2:		
								mstrLoginInfo = value;
								break;
							case 3:		
								mstrGrade = value;
								break;
							case 4:		
								mstrAdays = value;
								break;
							case 5:		
								mstrGold = value;
								break;
							case 6:		
								mstrCredit = value;
								break;
							case 7:		
								mstrRole = value;
								break;
							case 8:		
								// The password goes straight to Misc instead of to an instance
								// field.
								Misc.setPassword(value);
								break;
							case 9:		
								mstrMyComments = value;
								break;
							case 10:		
								mstrMySMS = value;
								break;
						}
					}
					iKeyType = -1;
					break;
			}
			try
			{
				eventType = xpp.next();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		return iRet;
	}	
	public static long getAvailMemory(Context context) 
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // availMem is in bytes.
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
	// Reads the CPU model and speed fields from /proc/cpuinfo
	public static String[] getCpuInfo()
	{
		String strLine="";
		String[] cpuInfo={"",""};
		String[] strFields;
		try 
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			// Assumes "name : value" lines. The first line is split on whitespace and every field
			// from index 2 onward is joined with a trailing space; for example "Processor : ARMv7
			// rev 2 (v7l)" gives "ARMv7 rev 2 (v7l) ".
			strLine = reader.readLine();
			strFields = strLine.split("\\s+");
			for (int i = 2; i < strFields.length; i++)
			{
				cpuInfo[0] = cpuInfo[0] + strFields[i] + " ";
			}
			// From the second line only the third field is kept; for example "BogoMIPS : 996.14"
			// gives "996.14".
			strLine = reader.readLine();
			strFields = strLine.split("\\s+");
			cpuInfo[1] += strFields[2];
			reader.close();
		} catch (IOException e)
		{
		}
		// If reading fails, the IOException is swallowed and any field not yet filled stays "".
		return cpuInfo;
	}
	public String[] getOtherInfo(Context context)
	{
		String[] other={"null","null"};
		// other[0]: MAC address, other[1]: uptime
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// A null MAC from WifiInfo is reported as "Fail".
		if(wifiInfo.getMacAddress()!=null)
		{
			other[0]=wifiInfo.getMacAddress();
		}
		else
		{
			other[0]="Fail";
		}
		
		other[1]=getTimes(context);
		
		return other;
	}
	// Computes the uptime in hours and minutes, but returns an empty string
	private String getTimes(Context context)
	{
		String timestr="";
		int hour=0;
		int minute=0;
		// Seconds since boot, counting time spent asleep.
		long ut = SystemClock.elapsedRealtime() / 1000;
		if (ut == 0)
		{
			ut = 1;
		}
		// Example: ut = 3725 gives minute = 62 % 60 = 2 and hour = 1.
		minute = (int) ((ut / 60) % 60);
		hour = (int) (ut / 3600);
		
		return timestr;
	}
	
	public static List<PackageInfo> getAllApps(Context context)
	{
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
			List<PackageInfo> paklist = context.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < paklist.size(); i++)
			{
				PackageInfo pak = paklist.get(i);
				// Keeps only packages whose FLAG_SYSTEM bit is clear.
				if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0)
				{
					pak.applicationInfo.loadLabel(context.getPackageManager()).toString();
					packages.add(pak);
				}
			}
		return packages;
	}
	public static String GetTerminalInfo()
	{
		String strInfo = "";
		String android_os_Build_BOARD = android.os.Build.BOARD;
		String android_os_Build_BOOTLOADER = android.os.Build.BOOTLOADER;
		String android_os_Build_BRAND = android.os.Build.BRAND;
		String android_os_Build_CPU_ABI = android.os.Build.CPU_ABI;
		String android_os_Build_CPU_ABI2 = android.os.Build.CPU_ABI2;
		String android_os_Build_DEVICE = android.os.Build.DEVICE;
		String android_os_Build_DISPLAY = android.os.Build.DISPLAY;
		String android_os_Build_FINGERPRINT = android.os.Build.FINGERPRINT;
		String android_os_Build_HARDWARE = android.os.Build.HARDWARE;
		String android_os_Build_HOST = android.os.Build.HOST;
		String android_os_Build_ID = android.os.Build.ID;;
		String android_os_Build_MANUFACTURER = android.os.Build.MANUFACTURER;
		String android_os_Build_MODEL = android.os.Build.MODEL;
		String android_os_Build_PRODUCT = android.os.Build.PRODUCT;
		String android_os_Build_RADIO = android.os.Build.RADIO;
		String android_os_Build_TAGS = android.os.Build.TAGS;
		String android_os_Build_TYPE = android.os.Build.TYPE;
		String android_os_Build_UNKNOWN = android.os.Build.UNKNOWN;
		String android_os_Build_USER = android.os.Build.USER;
		long android_os_Build_TIME = android.os.Build.TIME;
		String android_os_Build_VERSION_CODENAME = android.os.Build.VERSION.CODENAME;
		String android_os_Build_VERSION_INCREMENTAL = android.os.Build.VERSION.INCREMENTAL;
		String android_os_Build_VERSION_RELEASE = android.os.Build.VERSION.RELEASE;
		String android_os_Build_VERSION_SDK = android.os.Build.VERSION.SDK;
		int android_os_Build_VERSION_SDK_INT = android.os.Build.VERSION.SDK_INT;
		
		// Builds one "name:value" line per Build field, each ending in "\n". The long and int
		// fields are converted with String.valueOf.
		strInfo = "android.os.Build.BOARD:" +				android_os_Build_BOARD +				"\n" +
				"android.os.Build.BOOTLOADER:" +			android_os_Build_BOOTLOADER +			"\n" +
				"android.os.Build.BRAND:" +					android_os_Build_BRAND +				"\n" +
				"android.os.Build.CPU_ABI:" +				android_os_Build_CPU_ABI +				"\n" +
				"android.os.Build.CPU_ABI2:" +				android_os_Build_CPU_ABI2 + 			"\n" +
				"android.os.Build.DEVICE:" +				android_os_Build_DEVICE +				"\n" +
				"android.os.Build.DISPLAY:" +				android_os_Build_DISPLAY + 				"\n" +
				"android.os.Build.FINGERPRINT:" +			android_os_Build_FINGERPRINT +			"\n" +
				"android.os.Build.HARDWARE:" +				android_os_Build_HARDWARE + 			"\n" +
				"android.os.Build.HOST:" +					android_os_Build_HOST + 				"\n" +
				"android.os.Build.ID:" +					android_os_Build_ID +					"\n" +
				"android.os.Build.MANUFACTURER:" +			android_os_Build_MANUFACTURER + 		"\n" +
				"android.os.Build.MODEL:" +					android_os_Build_MODEL + 				"\n" +
				"android.os.Build.PRODUCT:" +				android_os_Build_PRODUCT + 				"\n" +
				"android.os.Build.RADIO:" +					android_os_Build_RADIO + 				"\n" +
				"android.os.Build.TAGS:" +					android_os_Build_TAGS + 				"\n" +
				"android.os.Build.TYPE:" +					android_os_Build_TYPE + 				"\n" +
				"android.os.Build.UNKNOWN:" +				android_os_Build_UNKNOWN + 				"\n" +
				"android.os.Build.USER:" +					android_os_Build_USER + 				"\n" +
				"android.os.Build.TIME:" +					String.valueOf(android_os_Build_TIME) + "\n" +
				"android.os.Build.VERSION.CODENAME:" +		android_os_Build_VERSION_CODENAME + 	"\n" +
				"android.os.Build.VERSION.INCREMENTAL:" +	android_os_Build_VERSION_INCREMENTAL + 	"\n" +
				"android.os.Build.VERSION.RELEASE:" +		android_os_Build_VERSION_RELEASE + 		"\n" +
				"android.os.Build.VERSION.SDK:" +			android_os_Build_VERSION_SDK + 	"\n" +
				"android.os.Build.VERSION.SDK_INT:" +		String.valueOf(android_os_Build_VERSION_SDK_INT)+ "\n";
		return strInfo;
	}
	
	public static String getTotalMemory() 
	{
		String strLine="";
		try 
		{
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			// Only the first line of /proc/meminfo (the MemTotal line) is returned, unparsed; the
			// result is "" if the file can't be read.
			strLine = reader.readLine();
		} catch (IOException e) 
		{
		}
		return strLine;
	}

}
