/*
 * Wraps Apache HttpClient calls against a site root held in a static field. It covers GET text
 * fetches, form POSTs that append the cached account and device/version fields, and binary
 * downloads to the picture or ad directories or into memory. It also has a GET that reports
 * redirect targets instead of following them. Every request builds its own DefaultHttpClient with
 * connection and socket timeouts, and text is encoded and decoded as GBK. Failures become null or
 * -1 returns plus a toast or log through Misc, and non-200 POST replies are reported back to the
 * server through PostNetExceptionInfo.
 */
package com.torvitec;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MiscNet {
	public static final int MAX_OFFLINEDOWNLOAD_PIC_COUNT = 100;
	/**
	 * Root that every relative path is concatenated onto with no separator, so callers pass paths
	 * without a leading slash, for example root + "postnetexceptioninfo.asp".
	 */
	private static String mstrWebsite = "http://www.app-site.example/";
	public static String BACKUP_WEBSITE_URL = "http://203.0.113.10:8078/";
	public static int miDownloadedPicCount = -1;
	/**
	 * Percentage from 0 to 100, written by the download methods only when their offline flag is
	 * true, so other code can poll it during a download.
	 */
	public static int miPicProgress = 0;
	/**
	 * Checked by getContent, getContentbyPost and SendWithoutUsername before any request is made;
	 * isNetworkAvailable does not update it, so callers must set it themselves.
	 */
	public static boolean mbIsNetAvailabe = true;

	public static void setWebsite(String strWebsite) {
		// Takes effect for every later request from any thread; there is no synchronization around
		// the static field.
		mstrWebsite = strWebsite;
	}

	public static String getWebsite() {
		return mstrWebsite;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the
	 * connectivity service is absent, when the list is null, or when no entry is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo network_info[] = cm.getAllNetworkInfo();
			if (network_info != null) {
				for (int i = 0; i < network_info.length; i++) {
					if (network_info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Fetches root + strURL with 10-second timeouts and returns the body only on status 200. Any
	 * other status or any exception yields null, and no toast is shown.
	 */
	public static String getContent(String strURL) {
		if (mbIsNetAvailabe == false) {
			return null;
		}

		String strRet = null;
		DefaultHttpClient httpClient = null;
		HttpGet httpRequest = new HttpGet(getWebsite() + strURL);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				strRet = new String(data, "gbk");
			}
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			return null;
		} catch (org.apache.http.client.ClientProtocolException e) {
			return null;
		} catch (java.io.IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// Each call owns its client, so shutting down its connection manager here releases
			// that call's sockets.
			httpClient.getConnectionManager().shutdown();
		}

		return strRet;

	}

	/**
	 * Uses a 20-second timeout and requires an account. When the availability flag is false, it
	 * shows a toast and returns null without any request.
	 */
	public static String getContentbyPost(List<NameValuePair> Postparams,
			String strURL) {
		String strRet = null;
		if (mbIsNetAvailabe == false) {
			Misc.setToast("当前无可用网络");
		}else{
			strRet = getContentbyPostWithTimeout(Postparams,strURL,20000,true);
		}
		return strRet;
	}
	
	/**
	 * Uses a 15-second timeout and skips the account-table lookup, but it still sends whatever
	 * user name and password Misc currently holds.
	 */
	public static String SendWithoutUsername(List<NameValuePair> Postparams,
			String strURL) {
		
		String strRet = null;
		
		if (mbIsNetAvailabe == false) {
			Misc.setToast("当前无可用网络");
		}else{
			strRet = getContentbyPostWithTimeout(Postparams,strURL,15000,false);
		}

		return strRet;
	}

	/**
	 * Fills in the account if needed, posts the form, and returns the GBK body on 200. On any
	 * other status or error it returns null, and the finally block always shows the chosen toast.
	 */
	public static String getContentbyPostWithTimeout(
			List<NameValuePair> Postparams, String strURL, int iTimeout, boolean bHasUsername) {
		String strRet = null;
		String strToast = "";
		DefaultHttpClient httpClient = null;
		
		// When no user name is cached, the first row of the account table supplies both the name
		// and the password. An empty or missing table shows a toast and returns before any request
		// is made.
		if(bHasUsername){
			if("" == Misc.getUserName()){
				Cursor cAccountCursor = DbAdapter.FetchAccount();
				if ((cAccountCursor == null)||(cAccountCursor.getCount() == 0)) {
					Misc.setToast("未登录");
					return null;
				}
				cAccountCursor.moveToPosition(0);
				Misc.setUserName(cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("UserName")));
				Misc.setPassword(cAccountCursor.getString(cAccountCursor.getColumnIndexOrThrow("Password")));
			}
		}
		
		HttpPost httpRequest = new HttpPost(getWebsite() + strURL);
		// The five fields are appended to the caller's own list, so it must be mutable and it
		// grows by five pairs on every call.
		Postparams.add(new BasicNameValuePair("user", Misc.getUserName()));
		Postparams.add(new BasicNameValuePair("pwd", Misc.getPassword()));
		Postparams.add(new BasicNameValuePair("IMEI", Misc.getIMEI()));
		Postparams.add(new BasicNameValuePair("versionSrc", Misc.getVersionSrc()));
		Postparams.add(new BasicNameValuePair("versionCode", String.valueOf(Misc.getVerCode())));
		

		try {
			// The form body uses the same GBK charset the reply is decoded with.
			httpRequest.setEntity(new UrlEncodedFormEntity(Postparams, "gbk"));
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					iTimeout);
			HttpConnectionParams.setSoTimeout(httpParameters, iTimeout);
			httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				strRet = new String(data, "gbk");				
			} else {
				byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
				String strError = new String(data, "gbk");
				if(Misc.IsAdminUser() == true){
					strToast = strError;
					Misc.mstrExceptionInfo = Misc.mstrExceptionInfo + strURL + strError;	
				}else{
					Misc.mstrExceptionInfo2 = Misc.mstrExceptionInfo2 + strURL + strError;
					strToast = "服务器错误，请联系客服或投诉";
				}
				// The report is sent synchronously on the same thread, so a failing call can take
				// up to another 10 seconds before returning.
				PostNetExceptionInfo(getWebsite()
						+ strURL + ":" + strError);
			}
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			strToast = "网络不正常，获取数据失败";
			Misc.mstrExceptionInfo = e.toString();
		} catch (org.apache.http.client.ClientProtocolException e) {
			strToast = "网络不正常1";
			Misc.mstrExceptionInfo = strURL + ":" + e.toString();
		} catch (java.io.IOException e) {
			strToast = "网络速度太慢，请稍后再试";
			Misc.mstrExceptionInfo = strURL + ":" + e.toString();
		} catch (Exception e) {
			strToast = "网络不正常3";
			Misc.mstrExceptionInfo = strURL + ":" + e.toString();
		} finally {
			httpClient.getConnectionManager().shutdown();
			// The toast call runs on every path; after a successful request strToast still holds
			// its initial value.
			Misc.setToast(strToast);
		}
		return strRet;
	}

	/**
	 * Fire-and-forget report: it sends the same credential and version fields plus exceptioninfo,
	 * ignores the response, and swallows every exception.
	 */
	public static void PostNetExceptionInfo(String strExceptionInfo) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		DefaultHttpClient httpClient = null;
		HttpPost httpRequest = new HttpPost(getWebsite()+"postnetexceptioninfo.asp");
		Postparams.add(new BasicNameValuePair("user", Misc.getUserName()));
		Postparams.add(new BasicNameValuePair("pwd", Misc.getPassword()));
		Postparams.add(new BasicNameValuePair("IMEI", Misc.getIMEI()));
		Postparams.add(new BasicNameValuePair("versionSrc", Misc.getVersionSrc()));
		Postparams.add(new BasicNameValuePair("versionCode", String.valueOf(Misc.getVerCode())));
		Postparams.add(new BasicNameValuePair("exceptioninfo", strExceptionInfo));
		
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(Postparams, "gbk"));
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);

			httpClient.execute(httpRequest);
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
		} catch (org.apache.http.client.ClientProtocolException e) {
		} catch (java.io.IOException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Downloads an absolute URL into the ad directory, under a name that Misc derives from the
	 * URL. It returns the number of bytes written, or -1 for a non-200 status, a missing stream,
	 * or an exception; exceptions also show a toast.
	 */
	public static int getAdIcon(String strAdIconURL) {
		int iRealFileSize = 0;
		String strToast;
		HttpGet httpget = new HttpGet(strAdIconURL);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				entity.getContentLength();
				InputStream is = entity.getContent();
				if (is != null) {
					File file = new File(FileManager.getADDir(),
							Misc.GetFileNameFromURL(strAdIconURL));
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					// Copies the body in 1024-byte chunks and counts the bytes actually written,
					// which gives the return value.
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						iRealFileSize += ch;
					}
					fos.close();
					return iRealFileSize;
				} else {
					return -1;
				}
			} else {
				return -1;
			}

		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			strToast = "网络不正常，获取数据失败";
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			strToast = "网络不正常1";
		} catch (java.io.IOException e) {
			e.printStackTrace();
			strToast = "网络不正常2";
		} catch (Exception e) {
			e.printStackTrace();
			strToast = "网络不正常3";
		}
		Misc.setToast(strToast);
		return -1;
	}

	public static int getBinaryFile(String strPicPath, String strPicFileName,
			MyProgressBar pBar) {
		// Convenience form that never publishes progress to miPicProgress.
		return getBinaryFileEx(strPicPath, strPicFileName, pBar, false);
	}

	/**
	 * Fetches root + strPicPath + strPicFileName into the picture directory under strPicFileName,
	 * updating the optional progress bar after each chunk. It returns the byte count, or -1 like
	 * getAdIcon.
	 */
	public static int getBinaryFileEx(String strPicPath, String strPicFileName,
			MyProgressBar pBar, boolean bIsOfflineDownload) {
		int iRealFileSize = 0;
		String strToast;
		HttpGet httpget = new HttpGet(getWebsite() + strPicPath
				+ strPicFileName);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();

				if (is != null) {
					File file = new File(FileManager.getPicDir(), strPicFileName);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						iRealFileSize += ch;
						// Percentage of Content-Length received so far; for example, 51200 of
						// 204800 bytes gives 5120000 / 204800 = 25.
						int iProgress = (int) ((iRealFileSize * 100) / length);
						if (pBar != null) {
							MyProgressBar.SetText("正在下载图片... ");
							pBar.setProgress(iProgress);
						}
						if (bIsOfflineDownload) {
							miPicProgress = iProgress;
						}
					}
					fos.close();
					return iRealFileSize;
				} else {
					return -1;
				}
			} else {
				return -1;
			}

		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			strToast = "网络不正常，获取数据失败";
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			strToast = "网络不正常1";
		} catch (java.io.IOException e) {
			e.printStackTrace();
			strToast = "网络不正常2";
		} catch (Exception e) {
			e.printStackTrace();
			strToast = "网络不正常3";
		}
		Misc.setToast(strToast);
		return -1;
	}

	/**
	 * Same request as getBinaryFileEx but keeps the body in memory. It returns a buffer sized from
	 * Content-Length, or null for a non-200 status, a missing stream, or an exception.
	 */
	public static byte[] getBinaryFilebyte(String strPicPath,
			String strPicFileName, MyProgressBar pBar, boolean bIsOfflineDownload) {
		int iRealFileSize = 0;
		String strToast;
		byte[] buf = null;
		HttpGet httpget = new HttpGet(getWebsite() + strPicPath + strPicFileName);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				long length = entity.getContentLength();
				// The buffer is sized exactly from the declared length, so the loop below can
				// never write more than the server announced.
				buf = new byte[(int) length];
				InputStream is = entity.getContent();

				if (is != null) {

					DataInputStream dataIS = new DataInputStream(is);
					int ch = -1;
					// read in chunks of at most 10240 bytes without running past the buffer
					while ((iRealFileSize < buf.length)
							&& ((ch = dataIS.read(buf, iRealFileSize,
									Math.min(10240, buf.length - iRealFileSize))) != -1)) {
						// For a 25000-byte body, the reads return at most 10240, 10240 and then
						// 4520 bytes. The loop then stops on the size check without making another
						// read call.
						iRealFileSize += ch;
						int iProgress = (int) ((iRealFileSize * 100) / length);
						if (pBar != null) {
							MyProgressBar.SetText("正在下载... ");
							pBar.setProgress(iProgress);
						}
						if (bIsOfflineDownload) {
							miPicProgress = iProgress;
						}
					}

					// Closing the wrapper also closes the entity stream it wraps.
					dataIS.close();
					// The whole buffer is returned even if the stream ended early, in which case
					// the unread tail stays zero.
					return buf;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			strToast = "网络不正常，获取数据失败";
		} catch (org.apache.http.client.ClientProtocolException e) {
			e.printStackTrace();
			strToast = "网络不正常1";
		} catch (java.io.IOException e) {
			e.printStackTrace();
			strToast = "网络不正常2";
		} catch (Exception e) {
			e.printStackTrace();
			strToast = "网络不正常3";
		}
		Misc.setToast(strToast);
		return null;
	}

	/**
	 * Decodes a file from the picture directory. BitmapFactory.decodeFile returns null for a
	 * missing or undecodable file, and that null is still wrapped in a BitmapDrawable.
	 */
	public static Drawable getDrawable(String strFilename) {
		String strFullFileName = FileManager.getPicDir() + "/"
				+ strFilename;
		Bitmap bmp = BitmapFactory.decodeFile(strFullFileName);
		return new BitmapDrawable(bmp);
	}

	/**
	 * Inner non-static handler that refuses every redirect; constructing it needs a MiscNet
	 * instance. getContentByDirectURL installs its own anonymous equivalent instead.
	 */
	public class DummyRedirectHandler implements RedirectHandler {

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context)
				throws ProtocolException {
			return null;
		}

		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return false;
		}
	};

	/**
	 * GETs an absolute URL with redirects disabled. It returns the body on 200, the Location
	 * header on 301, 302, 303 or 307, and null on any other status or on an exception.
	 */
	public static String getContentByDirectURL(String strURL) {
		String strRet = null;
		DefaultHttpClient httpClient = null;
		HttpGet httpRequest = new HttpGet(strURL);

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			httpClient = new DefaultHttpClient(httpParameters);
			
			// Inject a redirect handler which returns null for redirected
			// responses
			httpClient.setRedirectHandler(new RedirectHandler() {

				public URI getLocationURI(HttpResponse response,
						HttpContext context) throws ProtocolException {

					response.getStatusLine().getStatusCode();

					// just return null for location URI to stop
					// redirect.
					return null;
				}

				public boolean isRedirectRequested(HttpResponse response,
						HttpContext context) {
					return false;
				}
			});

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int iStatusCode = httpResponse.getStatusLine()
					.getStatusCode();
			if (iStatusCode == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(httpResponse
						.getEntity());
				strRet = new String(data, "gbk");
			} else if ((iStatusCode == HttpStatus.SC_MOVED_PERMANENTLY) || (iStatusCode == HttpStatus.SC_MOVED_TEMPORARILY)
					|| (iStatusCode == HttpStatus.SC_SEE_OTHER) || (iStatusCode == HttpStatus.SC_TEMPORARY_REDIRECT)) {
				// The body is still read so the entity is consumed, but the decoded text is not
				// kept; the returned value is the redirect target.
				strRet = httpResponse.getLastHeader("Location").getValue();
				byte[] data = EntityUtils.toByteArray(httpResponse
						.getEntity());
				new String(data, "gbk");
			} else {
				byte[] data = EntityUtils.toByteArray(httpResponse
						.getEntity());
				String strError = new String(data, "gbk");
				// Other statuses are only logged, with the URL and body text, and strRet stays
				// null.
				Misc.DbLog("【getContentByDirectURL："+strURL+":"+strError+"】");
			}

		} catch (org.apache.http.conn.ConnectTimeoutException e) {
			// Exceptions are logged through Misc.DbLog rather than shown as toasts, and the
			// finally block still shuts the client down after each return.
			Misc.DbLog(e.toString());
			return null;
		} catch (org.apache.http.client.ClientProtocolException e) {
			Misc.DbLog(e.toString());
			return null;
		} catch (java.io.IOException e) {
			Misc.DbLog(e.toString());
			return null;
		} catch (Exception e) {
			Misc.DbLog(e.toString());
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return strRet;
	}
}
