package net.pelmevel.bzkkay.offers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.pelmevel.bzkkay.offers.drawing.StringChecker;

class DataLoadTask extends AsyncTask
{
  private static String scoreWallTag = "SCORE_WALL";
  private static int timeoutMillis = 30000;
  static long startTime = System.currentTimeMillis();
  private int adType;
  private ResultCallback callback = null;
  private Context context = null;
  private DecimalFormat percentFormat = null;
  private int resultCount;
  private TextView textView = null;
  private String url = null;

  private String requestParams = null;

  private String message = "";

  public DataLoadTask(Context paramContext, View paramView, String paramString, int paramInt)
  {
    this.resultCount = -1;
    this.adType = -1;
    this.context = paramContext;
    this.textView = (TextView)paramView;
    this.url = paramString;
    this.adType = paramInt;
    this.percentFormat = new DecimalFormat("0%");
  }

  private ArrayList parseResponse(String paramString)
  {
    String str1;
    if ((!OfferUtils.isTestMode(this.context)) && (!OfferUtils.isTestDevice(this.context)))
      str1 = DesUtils.decryptBase64(paramString, AdManager.keyCs);
    else
      str1 = DesUtils.decryptBase64(paramString, AdManager.keyTest);
    String str6 = ResponseParser.getJsonString(str1, "ff");
    if (StringChecker.isNotEmpty(str6))
      OfferUtils.savePref(this.context, "sharePrefs", "flagValue", str6);
    String str2 = ResponseParser.getJsonString(str1, "aa");
    if (str2 != null)
    {
      try
      {
        String str3 = ResponseParser.getJsonString(str1, "bb");
        this.resultCount = Integer.parseInt(str3);
      }
      catch (Exception localException2)
      {
        this.resultCount = -1;
        localException2.printStackTrace();
      }
      if (str2.toUpperCase().indexOf(scoreWallTag) != -1)
        return ResponseParser.parseOfferList(str1, "cc", this.context);
    }
    else
    {
      this.message = ResponseParser.getJsonString(str1, "ee");
      if (this.message == null)
        this.message = "";
    }
    return null;
  }

  protected Object fetchData(String... paramArrayOfString)
  {
    this.requestParams = AdManager.buildAdRequestParams(this.context, this.adType, "0");
    if (this.context.checkCallingOrSelfPermission("android.permission.INTERNET") == -1)
      OfferUtils.logWarning("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
    int i = 0;
    String str1 = null;
    ByteArrayOutputStream localByteArrayOutputStream = null;
    InputStream localInputStream = null;
    String str2 = null;
    while (i < 3)
    {
      try
      {
        String str4 = "?s=" + URLEncoder.encode(this.requestParams, "UTF-8");
        String[] arrayOfString = HostResolver.getProxy(this.context, this.url + str4);
        HttpURLConnection localHttpURLConnection = (HttpURLConnection)(arrayOfString != null ? new URL(arrayOfString[0]) : new URL(this.url + str4)).openConnection();
        if (arrayOfString != null)
          localHttpURLConnection.setRequestProperty("X-Online-Host", arrayOfString[1]);
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setRequestMethod("GET");
        localHttpURLConnection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        localHttpURLConnection.setConnectTimeout(timeoutMillis);
        localHttpURLConnection.setReadTimeout(timeoutMillis);
        localInputStream = localHttpURLConnection.getInputStream();
        localByteArrayOutputStream = new ByteArrayOutputStream();
        byte[] arrayOfByte = new byte[1024];
        int m;
        while ((m = localInputStream.read(arrayOfByte)) != -1)
          localByteArrayOutputStream.write(arrayOfByte, 0, m);
        byte[] arrayOfByte1 = localByteArrayOutputStream.toByteArray();
        if ((!OfferUtils.isTestDevice(this.context)) && (!OfferUtils.isTestMode(this.context)))
        {
          str1 = DesUtils.decrypt(arrayOfByte1, AdManager.keyCs);
          str2 = DesUtils.encrypt(str1, AdManager.keyCs);
        }
        else
        {
          str1 = DesUtils.decrypt(arrayOfByte1, AdManager.keyTest);
          str2 = DesUtils.encrypt(str1, AdManager.keyTest);
        }
        localHttpURLConnection.disconnect();
      }
      catch (IOException localIOException)
      {
        // the request is retried below
      }
      finally
      {
        if (localByteArrayOutputStream != null)
        {
          try
          {
            localByteArrayOutputStream.close();
          }
          catch (Exception localException1)
          {
          }
        }
        if (localInputStream != null)
        {
          try
          {
            localInputStream.close();
          }
          catch (Exception localException2)
          {
          }
        }
      }
      if (StringChecker.isNotEmpty(str1))
        break;
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      i++;
    }
    return str2 != null ? parseResponse(str2) : null;
  }

  public void setCallback(ResultCallback paramResultCallback)
  {
    this.callback = paramResultCallback;
  }

  protected void updateProgress(Integer... paramArrayOfInteger)
  {
    super.onProgressUpdate(paramArrayOfInteger);
    if (this.textView == null)
      return;
    try
    {
      this.textView.setText("数据获取中：" + this.percentFormat.format(paramArrayOfInteger[0].intValue() / paramArrayOfInteger[1].intValue()));
    }
    catch (Exception localException)
    {
      this.textView.setText("数据获取中：0%");
      localException.printStackTrace();
    }
  }

  @Override
  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return fetchData();
  }

  @Override
  protected void onPostExecute(Object paramObject)
  {
    super.onPostExecute(paramObject);
    this.callback.onResult(paramObject, true, this.resultCount, this.message);
  }

  @Override
  protected void onProgressUpdate(Object[] paramArrayOfObject)
  {
    updateProgress((Integer[])paramArrayOfObject);
  }
}
