/*
 * Creates a fixed set of data folders under the external storage root and records their paths in
 * the main parameters table through DbAdapter. The three getters read those paths back from the
 * database rather than from the static fields. Each getter takes the first row of the
 * main-parameters cursor and closes the cursor in every case. CheckIMEI binds the storage to one
 * device identifier: it writes the identifier to a hidden file on first run and compares against
 * that file later.
 */
package com.torvitec;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileManager{
	private final static String DataRootDir = "/leleyuan";
	private final static String UpgradeDir = "/upgrade";
	private final static String PicDir = "/pic";
	private final static String ADDIR = "/ad";
	private static String strUpgradeDir = null;
	private static String strPicDir = null;
	private static String strAdDir = null;
	public FileManager(){
		
	}
	public static void Init(){
		CheckDataDir();
	}
	public static String getUpgradeDir() {
		// Reads the named column from the first row; the finally block closes the cursor even when
		// getColumnIndexOrThrow throws because the column is absent.
		Cursor cr = DbAdapter.FetchAllMainParameters();
		try {
			cr.moveToPosition(0);
			return cr.getString(cr.getColumnIndexOrThrow("UpgradeDir"));
		} finally {
			cr.close();
		}
	}
	public static String getPicDir() {
		Cursor cr = DbAdapter.FetchAllMainParameters();
		try {
			cr.moveToPosition(0);
			return cr.getString(cr.getColumnIndexOrThrow("PicDir"));
		} finally {
			cr.close();
		}
	}
	public static String getADDir(){
		Cursor cr = DbAdapter.FetchAllMainParameters();
		try {
			cr.moveToPosition(0);
			return cr.getString(cr.getColumnIndexOrThrow("AdDir"));
		} finally {
			cr.close();
		}
	}
	public static void CheckDataDir(){
		File fileRwRoot = new File(Environment.getExternalStorageDirectory() + DataRootDir);
	    // Each folder is created only when absent; mkdirs also creates any missing parent folders.
	    if (!fileRwRoot.exists()) {
	    	fileRwRoot.mkdirs();
	    }
	    //strUpgradeDir
	    File fileRwUpgrade = new File(Environment.getExternalStorageDirectory() + DataRootDir + UpgradeDir);
	    if(!fileRwUpgrade.exists()){
	    	fileRwUpgrade.mkdirs();
	    }
	    // The path is kept in the static field and then stored; with a storage root of /sdcard it
	    // becomes /sdcard/leleyuan/upgrade.
	    strUpgradeDir = fileRwUpgrade.getPath();
	    //strPicDir
	    File fileRwPic = new File(Environment.getExternalStorageDirectory() + DataRootDir + PicDir);
	    if(!fileRwPic.exists()){
	    	fileRwPic.mkdirs();
	    }
	    strPicDir = fileRwPic.getPath();
	    //strAdDir
	    File fileRwAd = new File(Environment.getExternalStorageDirectory() + DataRootDir + ADDIR);
	    if(!fileRwAd.exists()){
	    	fileRwAd.mkdirs();
	    }
	    strAdDir = fileRwAd.getPath();
	    ContentValues cv = new ContentValues();
	    cv.put("UpgradeDir", strUpgradeDir);
	    cv.put("PicDir", strPicDir);
	    cv.put("AdDir", strAdDir);
	    // All three paths go to the database in one update, which is where the getters above read
	    // them from.
	    DbAdapter.UpdateMainParameter(cv);
	}
	public static boolean IsHasSDCard(){
		// Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	public static boolean CheckIMEI(){
		boolean rc = true;
		// The hidden marker file sits at the storage root and holds the identifier returned by
		// Misc.getIMEI.
		String strFilename = Environment.getExternalStorageDirectory() + "/.systemlz";
		String strIMEI = Misc.getIMEI();
		File file = new java.io.File(strFilename);
		// First run: the identifier is written to a new file and rc stays true, so the check
		// passes even if the write throws.
		if(!file.exists()){
			try{
	    		FileOutputStream fo = new FileOutputStream(strFilename, true);
	    		fo.write(strIMEI.getBytes(), 0, strIMEI.length());
	    		fo.flush();
	    		fo.close();
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	}
		}else{
			try{
				BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream(strFilename)));
				try{
					String line = null;
					while((line = bReader.readLine()) != null){
						// Any line equal to the identifier, ignoring case, passes, so the file may
						// hold several lines.
						if(line.equalsIgnoreCase(strIMEI))
							return rc;
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
			}
			// no matching line, or the file could not be read
			rc = false;
		}
		return rc;
	}
}
