/*
 * Supplies thumbnail bitmaps for an ad-icon URL or a picture ID, first from local files and
 * otherwise from the server on a background thread. downloadDrawableFromPID checks the local cache
 * synchronously; on a miss it starts a thread running downloadBitmap and hands the result to the
 * caller's ImageDownloadCallBack through a Handler. For picture IDs with no local row, Do_GetData
 * posts to getpicinfo.asp and SaveXMLtoDatabase inserts the returned rows before the lookup is
 * repeated. The thumbnail file is then decoded, or downloaded first when decoding fails.
 */
package com.torvitec;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AsyncImageLoader {
	/**
	 * Set on every call from whether the given PID is a URL, so only a URL is treated as an ad
	 * icon.
	 */
	private boolean mbIsAdIcon = false;

	/**
	 * Returns the bitmap at once when the local file decodes; otherwise returns null and later
	 * calls the callback, even with a null bitmap. The no-arg Handler binds to the calling
	 * thread's Looper, so this must run on such a thread, and the callback runs there.
	 */
	public Bitmap downloadDrawableFromPID(final String strPicPID, final ProgressBar pBar, final ImageView imageView,
			final ImageDownloadCallBack imageDownloadCallBack) {
		mbIsAdIcon = (-1 != strPicPID.indexOf("http://"));
		if (mbIsAdIcon) {
			Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getADDir() + "/" + Misc.GetFileNameFromURL(strPicPID));
			if (null != bitmap)
				return bitmap;
		} else {
			// For picture IDs the thumbnail file name comes from the MiniPicName column of the
			// stored picture row; no row means nothing is cached yet.
			Cursor CurCursor = DbAdapter.FetchPicByID(strPicPID);
			if ((CurCursor != null) && (CurCursor.getCount() != 0)) {
				String strMiniPicName = CurCursor.getString(CurCursor.getColumnIndexOrThrow("MiniPicName"));
				CurCursor.close();
				Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getPicDir() + "/" + strMiniPicName);
				if (null != bitmap)
					return bitmap;
			} else if (CurCursor != null) {
				CurCursor.close();
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bitmap downloadedBitmap = (Bitmap) msg.obj;
				imageDownloadCallBack.downloaded(pBar, downloadedBitmap, imageView);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bmp = downloadBitmap(strPicPID);
				Message message = handler.obtainMessage();
				message.obj = bmp;
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	private Bitmap downloadBitmap(String strPicPID) {
		Bitmap bmp = null;
		if (-1 != strPicPID.indexOf("http://")) {
			// MiscNet.getAdIcon signals failure with -1; otherwise the icon is decoded from the ad
			// directory under the name taken from the URL.
			int iRet = MiscNet.getAdIcon(strPicPID);
			if(-1 == iRet) {
				bmp = null;
			} else {
				bmp = BitmapFactory.decodeFile(FileManager.getADDir() + "/" + Misc.GetFileNameFromURL(strPicPID));
			}
		} else {
			Cursor CurCursor = DbAdapter.FetchPicByID(strPicPID);
			// With no row, fetch the picture info from the server, store it and query again; if
			// the row is still missing, give up with null.
			if ((CurCursor == null) || (CurCursor.getCount() == 0)) {
				if (CurCursor != null)
					CurCursor.close();
				int iRet = Do_GetData(strPicPID);
				if (-1 == iRet)
					return null;
				CurCursor = DbAdapter.FetchPicByID(strPicPID);
				if ((CurCursor == null) || (CurCursor.getCount() == 0)) {
					if (CurCursor != null)
						CurCursor.close();
					return null;
				}
			}

			String strMiniPicPath = CurCursor.getString(CurCursor.getColumnIndexOrThrow("MiniPicPath"));
			String strMiniPicName = CurCursor.getString(CurCursor.getColumnIndexOrThrow("MiniPicName"));
			CurCursor.close();

			bmp = BitmapFactory.decodeFile(FileManager.getPicDir() + "/" + strMiniPicName);
			// The row exists but the file doesn't decode, so download it from MiniPicPath into the
			// picture directory as MiniPicName and decode again.
			if (null == bmp) {
				int iRet = MiscNet.getBinaryFile(strMiniPicPath, strMiniPicName, null);
				if(-1 == iRet) {
					bmp = null;
				} else {
					bmp = BitmapFactory.decodeFile(FileManager.getPicDir() + "/" + strMiniPicName);
				}
			}
		}

		return bmp;
	}

	private int Do_GetData(String strPicPID) {
		int iRet = 0;
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("picpid", strPicPID));
		String strXml = MiscNet.getContentbyPost(Postparams, "getpicinfo.asp");
		// Returns -1 when the server gives no reply or the literal "fail" in any case, else 0
		// after storing the XML.
		if (strXml == null || strXml.equalsIgnoreCase("fail"))
			iRet = -1;
		else
			SaveXMLtoDatabase(strXml);
		return iRet;
	}

	private int SaveXMLtoDatabase(String strXMLFile) {
		int iLastInfoID = 0;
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

		String Tag = null, value = null, key = null;
		int iIsValidKey = 0, eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		DbAdapter.beginTransaction();
		ContentValues initialValues = new ContentValues();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {

			} else if (eventType == XmlPullParser.START_TAG) {
				Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 1;
					// Each known element maps to a column, and MiniPicFilename is stored as
					// MiniPicName, the column the lookups read. The "" put below makes an empty
					// element still set its column.
					if (Tag.equalsIgnoreCase("InfoID")) {
						key = "InfoID";
					} else if (Tag.equalsIgnoreCase("PicPath")) {
						key = "PicPath";
					} else if (Tag.equalsIgnoreCase("PicFilename")) {
						key = "PicFilename";
					} else if (Tag.equalsIgnoreCase("PicFileSize")) {
						key = "PicFileSize";
					} else if (Tag.equalsIgnoreCase("PicWidth")) {
						key = "PicWidth";
					} else if (Tag.equalsIgnoreCase("PicHeight")) {
						key = "PicHeight";
					} else if (Tag.equalsIgnoreCase("MiniPicPath")) {
						key = "MiniPicPath";
					} else if (Tag.equalsIgnoreCase("MiniPicFilename")) {
						key = "MiniPicName";
					} else if (Tag.equalsIgnoreCase("PicFileType")) {
						key = "PicFileType";
					} else if (Tag.equalsIgnoreCase("PicPoster")) {
						key = "PicPoster";
					} else if (Tag.equalsIgnoreCase("PicIsDeleted")) {
						key = "PicIsDeleted";
					} else if (Tag.equalsIgnoreCase("PicDelReason")) {
						key = "PicDelReason";
					} else if (Tag.equalsIgnoreCase("PicDeleter")) {
						key = "PicDeleter";
					} else if (Tag.equalsIgnoreCase("PicDelDate")) {
						key = "PicDelDate";
					} else if (Tag.equalsIgnoreCase("PicDelTime")) {
						key = "PicDelTime";
					} else {
						iIsValidKey = 0;
					}

					if (1 == iIsValidKey)
						initialValues.put(key, "");
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				Tag = xpp.getName();
				if (Tag != null) {
					// Clearing the flag at each end tag keeps whitespace text between elements out
					// of the last column; a closing row inserts the collected values.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						DbAdapter.InsertAPic(initialValues);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				value = xpp.getText();
				if (value != null && 1 == iIsValidKey) {
					initialValues.put(key, value);
				}
			}

			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		// This runs even after a parse error breaks the loop, so rows inserted before the error
		// are kept.
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();

		return iLastInfoID;
	}

	/**
	 * Receives the progress bar and image view given to downloadDrawableFromPID unchanged, plus
	 * the downloaded bitmap or null.
	 */
	public interface ImageDownloadCallBack {
		void downloaded(ProgressBar pBar, Bitmap drawable, ImageView imageView);
	}
}
