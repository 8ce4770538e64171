/*
 * AsyncTask that fetches an offer list with an HTTP GET and hands the parsed result to a
 * ResultCallback on the UI thread. doInBackground runs fetchData, which builds the query from
 * AdManager parameters, makes up to three attempts and decrypts the body with the test or
 * production key. parseResponse then reads the JSON. The count from field "bb" and the message
 * from field "ee" are kept in fields and passed along with the list in onPostExecute, so
 * setCallback must be called before the task executes.
 */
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
  /**
   * Used as both the connect and the read timeout, so one stalled attempt can take about a minute
   * before the 5 s retry pause.
   */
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

  public DataLoadTask(Context context, View view, String url, int adType)
  {
    // resultCount stays -1 unless the reply carries a parsable count. adType is overwritten from
    // the argument a few lines below.
    this.resultCount = -1;
    this.adType = -1;
    this.context = context;
    this.textView = (TextView)view;
    this.url = url;
    this.adType = adType;
    this.percentFormat = new DecimalFormat("0%");
  }

  /**
   * Decrypts the reply and stores any "ff" flag in preferences. It returns a list only when the
   * "aa" tag contains SCORE_WALL, ignoring case. Every other path returns null after setting
   * resultCount or message.
   */
  private ArrayList parseResponse(String reply)
  {
    String json;
    // The key choice must match fetchData, which re-encrypted the body with the same
    // test-or-production key.
    if ((!OfferUtils.isTestMode(this.context)) && (!OfferUtils.isTestDevice(this.context)))
      json = DesUtils.decryptBase64(reply, AdManager.keyCs);
    else
      json = DesUtils.decryptBase64(reply, AdManager.keyTest);
    String flag = ResponseParser.getJsonString(json, "ff");
    if (StringChecker.isNotEmpty(flag))
      OfferUtils.savePref(this.context, "sharePrefs", "flagValue", flag);
    String tag = ResponseParser.getJsonString(json, "aa");
    if (tag != null)
    {
      try
      {
        String count = ResponseParser.getJsonString(json, "bb");
        // A missing or non-numeric "bb" value falls into the catch, which resets resultCount to
        // -1.
        this.resultCount = Integer.parseInt(count);
      }
      catch (Exception e)
      {
        this.resultCount = -1;
        e.printStackTrace();
      }
      if (tag.toUpperCase().indexOf(scoreWallTag) != -1)
        return ResponseParser.parseOfferList(json, "cc", this.context);
    }
    else
    {
      // When there is no "aa" tag, the "ee" text becomes the message handed to the callback, with
      // null mapped to an empty string.
      this.message = ResponseParser.getJsonString(json, "ee");
      if (this.message == null)
        this.message = "";
    }
    return null;
  }

  protected Object fetchData(String... params)
  {
    // Built once and reused unchanged for every attempt.
    this.requestParams = AdManager.buildAdRequestParams(this.context, this.adType, "0");
    // Only logs a warning; the request is still attempted.
    if (this.context.checkCallingOrSelfPermission("android.permission.INTERNET") == -1)
      OfferUtils.logWarning("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
    int i = 0;
    String plain = null;
    ByteArrayOutputStream out = null;
    InputStream in = null;
    String reply = null;
    while (i < 3)
    {
      try
      {
        String query = "?s=" + URLEncoder.encode(this.requestParams, "UTF-8");
        // When a proxy is returned, element 0 is the URL to connect to and element 1 is sent as
        // the X-Online-Host header.
        String[] proxy = HostResolver.getProxy(this.context, this.url + query);
        HttpURLConnection conn = (HttpURLConnection)(proxy != null ? new URL(proxy[0]) : new URL(this.url + query)).openConnection();
        if (proxy != null)
          conn.setRequestProperty("X-Online-Host", proxy[1]);
        conn.setDoOutput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        in = conn.getInputStream();
        out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int m;
        while ((m = in.read(buf)) != -1)
          out.write(buf, 0, m);
        byte[] data = out.toByteArray();
        // Decrypts the raw body, then re-encrypts it with the same key into the string form that
        // parseResponse decodes with decryptBase64.
        if ((!OfferUtils.isTestDevice(this.context)) && (!OfferUtils.isTestMode(this.context)))
        {
          plain = DesUtils.decrypt(data, AdManager.keyCs);
          reply = DesUtils.encrypt(plain, AdManager.keyCs);
        }
        else
        {
          plain = DesUtils.decrypt(data, AdManager.keyTest);
          reply = DesUtils.encrypt(plain, AdManager.keyTest);
        }
        conn.disconnect();
      }
      catch (IOException e)
      {
        // the request is retried below
      }
      finally
      {
        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (Exception e)
          {
          }
        }
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (Exception e)
          {
          }
        }
      }
      // A non-empty decrypted body ends the loop. Every failed attempt, including the third, is
      // followed by a 5 s pause.
      if (StringChecker.isNotEmpty(plain))
        break;
      try
      {
        Thread.sleep(5000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      i++;
    }
    // reply stays null when all attempts failed, and the callback then receives a null result.
    return reply != null ? parseResponse(reply) : null;
  }

  public void setCallback(ResultCallback callback)
  {
    this.callback = callback;
  }

  protected void updateProgress(Integer... values)
  {
    super.onProgressUpdate(values);
    if (this.textView == null)
      return;
    try
    {
      // Shows values[0] over values[1] formatted as a percentage. Any exception, such as a missing
      // element, falls back to showing 0%.
      this.textView.setText("数据获取中：" + this.percentFormat.format(values[0].intValue() / values[1].intValue()));
    }
    catch (Exception e)
    {
      this.textView.setText("数据获取中：0%");
      e.printStackTrace();
    }
  }

  @Override
  protected Object doInBackground(Object[] params)
  {
    return fetchData();
  }

  @Override
  protected void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    // fromNetwork is always true here, and errorCode carries the parsed count or -1.
    this.callback.onResult(result, true, this.resultCount, this.message);
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
    updateProgress((Integer[])values);
  }
}
