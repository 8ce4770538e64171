/*
 * Shows a list of rows fetched from the server for one item, whose id and target user arrive as
 * intent extras "adinfoid" and "targetuser" and are posted to "admangetbugs.asp". GetData runs the
 * request in an AsyncTask: Do_GetData and ParseXMLtoList run on the background thread and replace
 * mList, then onPostExecute on the UI thread calls fillData to bind mList to the list view.
 * Because fillData reads the list the parser wrote, it only has data after a fetch has finished.
 * Tapping a row opens its screenshot full-screen when the row carries a CapturePicName value, and
 * both the back button and the back key finish with RESULT_OK.
 */
package com.torvitec;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdXTestBugs extends ListActivity {

    /**
     * Request code 0 makes onActivityResult rebind the list; the following code is 1.
     */
    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_SHOWITEMDETAIL = ACTIVITY_CREATE + 1;

    /**
     * Static, so it is shared by every instance and holds the list view of whichever instance ran
     * onCreate last.
     */
    private static ListView mCommonListView = null;
    private DbAdapter mDbHelper;
    final Handler mHandler = new Handler();
    /**
     * Rows parsed from the server reply, each a map from a canonical tag name to its text; null
     * until the first parse, then replaced wholesale by each parse.
     */
    private List<Map<String, Object>> mList = null;
    
    /**
     * Both are read from the launching intent's extras and sent as POST fields; they stay null
     * when the intent has no extras.
     */
    private String mAdInfoID = null;
    private String mstrTargetUser = null;
    /**
     * Created in onPreExecute, cancelled in onPostExecute, and dismissed in onDestroy if a fetch
     * is still running when the activity ends.
     */
    ProgressDialog m_pDialog;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不显示程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_PROGRESS);

        setProgressBarVisibility(true);

        setContentView(R.layout.adlist);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mAdInfoID = extras.getString("adinfoid");
        	mstrTargetUser = extras.getString("targetuser");
        }

        mCommonListView = getListView();

        setListAdapter(getListAdapter()); // 此函数怎么没有本地数据库表对应字段名的限制？？

        // Created and opened once per instance, before the list is used.
        if (mDbHelper == null) {
            mDbHelper = new DbAdapter(this);
            mDbHelper.open();
        }

        registerForContextMenu(getListView());
        
        ((TextView) findViewById(R.id.ADList_Title_text)).setText("故障或建议");
        
        Button ButtonBack = (Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();

            }
        });
        
	    // Starts the background fetch; the list shows nothing until onPostExecute binds the
	    // result.
	    GetData();
    }

    /**
     * Returns an empty result bundle with RESULT_OK and closes the screen; the back button and the
     * back key both route here.
     */
    private void GoBack() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
        }
        // The key event is still passed to the default handling after GoBack has run.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Binds each row's "InfoID" value to R.id.floor_sign in the adxtestbugs_item layout; does
     * nothing while mList is null, so a call before the first fetch leaves the current adapter in
     * place.
     */
    private void fillData() {
        if (null != mList) {
            BlockListAdapter adapter = new BlockListAdapter(this,
                    R.layout.adxtestbugs_item, mList, new String[] { "InfoID" }, new int[] {
                            R.id.floor_sign
            });
            setListAdapter(adapter);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (null != mList) {
            // The click position indexes mList directly because the adapter was built from this
            // same list in the same order.
            Map<String, Object> map = mList.get(position);
            String strPicName = (String)map.get("CapturePicName");
            // A missing or empty CapturePicName shows a toast instead; otherwise the path is the
            // ad directory plus "/" plus the name, e.g. a directory "/ad" and name "a.jpg" give
            // "/ad/a.jpg".
            if (null!= strPicName && !strPicName.equalsIgnoreCase("")) {
	        	Intent i = new Intent(this, FullScreenView.class);
	        	i.putExtra("picname", FileManager.getADDir() + "/" + strPicName);
	        	startActivity(i);
            }
            else {
            	Toast.makeText(getApplicationContext(), "此条无截图", Toast.LENGTH_SHORT).show();	
            }
        }
    }
    
    /**
     * Runs on the background thread and blocks on the network; returns -1 only when the POST
     * yields null, and 0 otherwise, whatever the parser found.
     */
    private int Do_GetData() {
        String strXml = "";
        int iRet = 0;
        
        List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		// Get the fileds of data to post
		Postparams.add(new BasicNameValuePair("adinfoid", mAdInfoID));
		Postparams.add(new BasicNameValuePair("targetuser", mstrTargetUser));
		
        strXml = MiscNet.getContentbyPost(Postparams, "admangetbugs.asp");

        if (null == strXml) {
            iRet = -1;
        } else {
            ParseXMLtoList(strXml);
        }
        return iRet;
    }

    private void GetData() {

    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so the read sees the fetch result.
            private int iRet = 0;

            @Override
            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(AdXTestBugs.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("获取数据中，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... path) {
                iRet = Do_GetData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The dialog is closed first so it goes away on both the success and the failure
                // branch.
                m_pDialog.cancel();
                if (iRet == 0) {
                        fillData();
                } else {
                	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    /**
     * Request code 0 rebinds the current mList without fetching again; other codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case ACTIVITY_CREATE:
        	fillData();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        if (m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Walks pull-parser events: a recognised start tag sets key and marks the next text as wanted,
     * a text event stores it in the current row map, any end tag clears the mark, and a closing
     * "row" tag appends the map and starts a new one. Returns 0 once at least one row closed, else
     * -1. E.g. <row><InfoID>7</InfoID><Other>x</Other></row> yields one map {InfoID=7}.
     */
    private int ParseXMLtoList(String strXMLFile) {
        StringReader sr = null;
        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        int iRet = -1;

        int iIsValidKey = 0;
        int eventType = 0;
        String key = null;
        String value = null;

        // The list is replaced at the start of every parse, so earlier rows are dropped and a
        // reply without rows leaves an empty list.
        mList = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e1) {
            Log.e("" + R.string.app_name, e1.toString());
            e1.printStackTrace();
        }
        // Namespace awareness makes getName return local names, which the tag checks compare
        // against.
        factory.setNamespaceAware(true);
        try {
            xpp = factory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.e("" + R.string.app_name, e.toString());
            e.printStackTrace();
        }

        sr = new StringReader(strXMLFile);
        try {
            xpp.setInput(sr);
        } catch (XmlPullParserException e1) {
            Log.e("" + R.string.app_name, e1.toString());
            e1.printStackTrace();
        }
        try {
            eventType = xpp.getEventType();
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }
        String Tag = null;
        ContentValues initialValues = new ContentValues();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                // nothing to do at the start of the document
            } else if (eventType == XmlPullParser.START_TAG) {

                Tag = xpp.getName();
                if (null != Tag) {
                    iIsValidKey = 1;

                    // Tag names match case-insensitively, but the stored key always uses the
                    // canonical spelling, so "infoid" is stored as "InfoID".
                    if ((Tag.equalsIgnoreCase("InfoID"))) {
                        key = "InfoID";
                    } else if ((Tag.equalsIgnoreCase("Value"))) {
                        key = "Value";
                    } else if ((Tag.equalsIgnoreCase("CapturePicPath"))) {
                        key = "CapturePicPath";
                    } else if ((Tag.equalsIgnoreCase("CapturePicName"))) {
                        key = "CapturePicName";
                    } else if ((Tag.equalsIgnoreCase("DatePosted"))) {
                        key = "DatePosted";
                    } else if ((Tag.equalsIgnoreCase("Timestamp"))) {
                        key = "Timestamp";
                    }
                    else {
                        iIsValidKey = 0;
                    }
                    if (1 == iIsValidKey) {
                        initialValues.put(key, "");
                    }
                }

            } else if (eventType == XmlPullParser.END_TAG) {

                Tag = xpp.getName();
                if (null != Tag) {
                    // Clearing the mark at every end tag keeps whitespace between elements from
                    // overwriting the last stored field.
                    iIsValidKey = 0;
                    // each closing row tag ends one list entry
                    if ((Tag.equalsIgnoreCase("row"))) {
                        // A map is only kept when its row closes; fields after the final closing
                        // row are discarded.
                        mList.add(map);
                        map = new HashMap<String, Object>();
                        iRet = 0;

                    }
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // An element with no text produces no text event, so its key is absent from the
                // map rather than empty.
                value = xpp.getText();
                if ((value != null) && (iIsValidKey == 1)) {
                    // DatePosted and Timestamp values are reformatted through Misc before being
                    // stored; other fields are kept as sent.
                    if (key.equalsIgnoreCase("DatePosted")) {
                    	value =  Misc.EraseYear(value);
                    }
                    
                    if (key.equalsIgnoreCase("Timestamp")) {
                    	value =  Misc.EraseSecond(value);
                    }
                    
                    map.put(key, value);
                }
            }

            try {
                // A parse error here is printed and ends the loop, keeping the rows read so far.
                eventType = xpp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }

        }
        return iRet;
    }
}
