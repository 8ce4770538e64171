/*
 * Runs one screen for a timed draw: when the screen opens it fetches the current draw from
 * fastlottery_getinfo.asp, and ShowCurInfoXML writes the fields of the XML reply into text views.
 * The attend button asks for confirmation and then runs Do_Attend, which posts to
 * fastlottery_attend.asp and, on an "ok" reply, fetches the draw info again and redraws it. The
 * history button runs Do_GetHistoryInfo, whose background thread fills mList through
 * ParseHistoryXML; its onPostExecute then joins the rows into one dialog text. All three tasks
 * share m_pDialog. A server reply is either a plain status word ("ok" or "error") or XML made of
 * <row> elements.
 */
package com.torvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FastLottery extends Activity {

    /**
     * Holds whichever progress dialog was created last; each task's onPreExecute replaces it and
     * its onPostExecute cancels the current one.
     */
    ProgressDialog m_pDialog;
    /**
     * Filled by ParseHistoryXML with one map per <row>, each holding "InfoID" and
     * "WinInfo" strings. It is rebuilt on every history request.
     */
    private List<Map<String, Object>> mList =null;

    private TextView txtBonusGold = null;
    private TextView txtDateEnd = null;
    private TextView txtTimeEnd = null;
    private TextView txtMyNumber = null;
    private TextView txtNeedGold = null;
    private TextView txtBaseGold = null;
    private TextView txtLotteryID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fastlottery);

        txtBonusGold = (TextView)findViewById(R.id.text_Curlebi);
        txtDateEnd = (TextView)findViewById(R.id.text_DateEnd);
        txtTimeEnd = (TextView)findViewById(R.id.text_TimeEnd);
        txtMyNumber = (TextView)findViewById(R.id.text_mynumber);
        txtNeedGold = (TextView)findViewById(R.id.text_needgold);
        txtBaseGold = (TextView)findViewById(R.id.text_basegold);
        txtLotteryID = (TextView)findViewById(R.id.text_infoid);

        Button ButtonHistoryFastLottery = (Button)findViewById(R.id.btn_history_fastlottery);
        ButtonHistoryFastLottery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Do_GetHistoryInfo();
            }
        });

        Button ButtonAttendLottery = (Button)findViewById(R.id.btn_attendLottery);
        ButtonAttendLottery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                String strValue = "是否确定参与竞猜？";
                // The confirmation dialog runs Do_Attend only from its positive button; the
                // negative button has an empty handler and only closes the dialog.
                Dialog mDialog = new AlertDialog.Builder(FastLottery.this)
                        .setMessage(strValue)
                        .setPositiveButton("我要参与竞猜",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        Do_Attend();
                                    }
                                })
                        .setNegativeButton("放弃",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).create();
                mDialog.show();
            }
        });

        Button ButtonBack = (Button)findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                FastLottery.this.finish();
            }
        });

        Do_GetCurLotteryInfo();
    }

    /**
     * Makes two requests in sequence on the background thread: the attend request and, only if it
     * returns "ok", a fresh info request whose reply replaces strXml. If that second reply is
     * null, nothing is redrawn, but the dialog still closes. On failure, strXml holds the attend
     * reply, or null, and is passed to Misc.ShowDialog.
     */
    private void Do_Attend() {
        new AsyncTask<Void, Void, Void>()
        {
            private int iIsOK = 0;
            String strXml = null;

            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(FastLottery.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("正在参与，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                strXml = MiscNet.getContentbyPost(Postparams, "fastlottery_attend.asp");
                if ( null != strXml ) {
                    if (strXml.equalsIgnoreCase("ok")) {
                        iIsOK = 1;
                        strXml = MiscNet.getContentbyPost(new ArrayList<NameValuePair>(), "fastlottery_getinfo.asp");
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if( 1 == iIsOK ){
                    if (strXml != null) {
                        ShowCurInfoXML(strXml);
                    }
                }else{
                    Misc.ShowDialog(FastLottery.this, strXml);
                }
                // Here the dialog closes after the views are updated, unlike the other two tasks,
                // which cancel it first.
                m_pDialog.cancel();
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * An "error" reply means there is no current draw and stores a toast saying so. A null reply
     * leaves iIsOK at 0, so the toast shows whatever text Misc already holds.
     */
    private void Do_GetCurLotteryInfo() {
        new AsyncTask<Void, Void, Void>()
        {
            private int iIsOK = 0;
            String strXml = null;

            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(FastLottery.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("正在获取数据，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                strXml = MiscNet.getContentbyPost(Postparams, "fastlottery_getinfo.asp");
                if (strXml != null) {
                    if (strXml.equalsIgnoreCase("error")) {
                        Misc.setToast("当前无抽奖");
                    }else{
                        iIsOK = 1;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                m_pDialog.cancel();
                if( 1 == iIsOK ){
                    ShowCurInfoXML( strXml );
                }else {
                    Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT)
                            .show();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Walks the pull-parser events of one reply and writes each recognised element's text into its
     * view, so it must run on the UI thread; both callers invoke it from onPostExecute. A
     * START_TAG with a known name sets key and marks it valid, and an unknown tag clears the mark.
     * A TEXT event with a valid mark updates the matching view, and an END_TAG clears the mark.
     * For example, <row><InfoID>12</InfoID><BonusGold>500</BonusGold></row> sets the id view to
     * "12", sets the bonus view to "500" and returns 0. Neither caller uses the return value.
     */
    private int ShowCurInfoXML( String strXMLFile ) {
        int iStatus = -1; // 0: success, -1: fail
        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        // With namespace awareness on, getName returns the local name without any prefix, so the
        // tag comparisons below ignore prefixes.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = null;
        try {
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        try {
            xpp.setInput(new StringReader( strXMLFile ));
        } catch (XmlPullParserException e) {
            Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        String key = null;
        String Tag;
        String value;
        int iIsValidKey = 0;
        int eventType = 0;
        try {
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        ContentValues initialValues = new ContentValues();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_DOCUMENT) {

            } else if(eventType == XmlPullParser.START_TAG) {
                Tag = xpp.getName();
                if( Tag != null ){
                    iIsValidKey = 1;
                    if ( Tag.equalsIgnoreCase("InfoID") ){
                        key = "InfoID";
                    } else if (Tag.equalsIgnoreCase("BaseUserGold") ){
                        key = "BaseUserGold";
                    } else if ( Tag.equalsIgnoreCase("BaseVerCode") ){
                        key = "BaseVerCode";
                    }else if ( Tag.equalsIgnoreCase("BonusGold") ){
                        key = "BonusGold";
                    } else if ( Tag.equalsIgnoreCase("DateEnd") ){
                        key = "DateEnd";
                    } else if ( Tag.equalsIgnoreCase("TimeEnd") ){
                        key = "TimeEnd";
                    } else if ( Tag.equalsIgnoreCase("NeedGold") ){
                        key = "NeedGold";
                    } else if ( Tag.equalsIgnoreCase("WinRule") ){
                        key = "WinRule";
                    } else if ( Tag.equalsIgnoreCase("mynumber") ){
                        key = "mynumber";
                    } else {
                        iIsValidKey = 0;
                    }
                    if( 1 == iIsValidKey ) {
                        initialValues.put(key, "");
                    }
                }
            } else if(eventType == XmlPullParser.END_TAG) {
                Tag = xpp.getName();
                if( Tag != null ){
                    // Clearing the mark on every end tag stops whitespace text between elements
                    // from overwriting the value just shown.
                    iIsValidKey = 0;
                    if ( Tag.equalsIgnoreCase("row")){
                        iStatus = 0;
                    }
                }
            } else if(eventType == XmlPullParser.TEXT) {
                value = xpp.getText();
                if( value != null ) {
                    if( iIsValidKey == 1 ) {
                        if( key.equalsIgnoreCase("InfoID") ){
                            txtLotteryID.setText( value );
                        }else if( key.equalsIgnoreCase("BaseUserGold") ){
                            txtBaseGold.setText( value );
                        }else if( key.equalsIgnoreCase("BaseVerCode") ){
                        }else if( key.equalsIgnoreCase("BonusGold") ){
                            txtBonusGold.setText( value );
                        } else if( key.equalsIgnoreCase("DateEnd") ){
                            txtDateEnd.setText( value );
                        } else if( key.equalsIgnoreCase("TimeEnd") ){
                            txtTimeEnd.setText( value );
                        } else if( key.equalsIgnoreCase("NeedGold") ){
                            txtNeedGold.setText( value );
                        } else if( key.equalsIgnoreCase("WinRule") ){
                        } else if( key.equalsIgnoreCase("mynumber") ){
                            // An empty text value shows the "not yet joined" label instead of a
                            // blank number.
                            if( value.equalsIgnoreCase("") ){
                                txtMyNumber.setText("还未参与");
                            }else {
                                txtMyNumber.setText(value);
                            }
                        }
                    }
                }
            }

            try {
                eventType = xpp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A parse or read error ends the loop; any views already updated keep their new
                // text, and the result stays as it was.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return iStatus;
    }

    /**
     * Parses the reply on the background thread into mList, which onPostExecute then reads on the
     * UI thread. An "error" reply stores an authentication-failure toast and skips parsing.
     */
    private void Do_GetHistoryInfo() {
        new AsyncTask<Void, Void, Void>()
        {
            private int iIsOK = 0;

            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(FastLottery.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("正在获取数据，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                String strXml = MiscNet.getContentbyPost(Postparams, "fastlottery_history.asp");
                if (strXml != null) {
                    if (strXml.equalsIgnoreCase("error")) {
                        Misc.setToast("用户认证失败");
                    }else{
                        iIsOK = 1;
                        ParseHistoryXML(strXml);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                m_pDialog.cancel();
                if( 1 == iIsOK ){
                    String strInfoid = null;
                    String strWinInfo = null;
                    String strHistory = "往期中奖情况：\n\n";

                    Map<String, Object> map;
                    // iIsOK is 1 only after ParseHistoryXML has run, so mList has been rebuilt for
                    // this reply; it may still be empty, which leaves only the header.
                    int iCount = mList.size();
                    for(int i=0; i<iCount; i++){
                        map = mList.get(i);
                        strInfoid = (String)map.get("InfoID");
                        strWinInfo = (String)map.get("WinInfo");
                        // For rows (5, "A") and (6, "B") the text becomes the header followed by
                        // "第5期：A\n\n第6期：B\n\n". A row without an InfoID or WinInfo element gives
                        // null from map.get, which appears as "null" in the text.
                        strHistory = strHistory + "第" + strInfoid + "期：" + strWinInfo + "\n\n";
                    }
                    Misc.ShowDialog(FastLottery.this, strHistory);
                }else {
                    Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT)
                            .show();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * Builds a fresh mList from history XML. The map collects InfoID and WinInfo text until </row>
     * appends it and starts a new map, so an unclosed last row is dropped. If a tag repeats within
     * one row, the last text wins. Returns 0 once at least one row has closed, and -1 otherwise;
     * Do_GetHistoryInfo ignores the result.
     */
    private int ParseHistoryXML( String strXMLFile ) {
        int iStatus = -1; // 0: success, -1: fail
        mList =new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();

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
            xpp.setInput(new StringReader( strXMLFile ));
        } catch (XmlPullParserException e) {
            Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }
        String key = null;
        String Tag;
        String value;
        int iIsValidKey = 0;
        int eventType = 0;
        try {
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        ContentValues initialValues = new ContentValues();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.START_DOCUMENT) {

            } else if(eventType == XmlPullParser.START_TAG) {
                Tag = xpp.getName();
                if( Tag != null ){
                    iIsValidKey = 1;
                    if ( Tag.equalsIgnoreCase("InfoID") ){
                        key = "InfoID";
                    } else if (Tag.equalsIgnoreCase("WinInfo") ){
                        key = "WinInfo";
                    } else {
                        iIsValidKey = 0;
                    }
                }
                if( 1 == iIsValidKey ) {
                    initialValues.put(key, "");
                }
            } else if(eventType == XmlPullParser.END_TAG) {
                Tag = xpp.getName();
                if( Tag != null ){
                    // Clearing the mark on any end tag keeps whitespace between elements out of
                    // the map.
                    iIsValidKey = 0;
                    if ( Tag.equalsIgnoreCase("row")){
                        // The finished map enters the list only at </row>, and a new map is made
                        // right away, so each row keeps its own entries.
                        mList.add(map);
                        map = new HashMap<String, Object>();
                        iStatus = 0;
                    }
                }
            } else if(eventType == XmlPullParser.TEXT) {
                value = xpp.getText();
                if( value != null ) {
                    if( iIsValidKey == 1 ) {
                        map.put(key, value);
                    }
                }
            }

            try {
                eventType = xpp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // Stopping on an error keeps the rows completed so far in mList, so a broken tail
                // still shows the earlier history.
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return iStatus;
    }

}
