/*
 * Lists items fetched by posting an empty form to "admangetlist.asp" and lets the user act on one
 * row through a tap or a long-press context menu. GetData runs the request in an AsyncTask:
 * Do_GetData and ParseXMLtoList run in the background and replace mList, and onPostExecute binds
 * it with fillData on the UI thread. Tap and menu handlers index mList by the clicked position and
 * read fields such as InfoID, AppCostNextMonth, Status and AppName from that row map. The
 * take-offline action, offered only to admin users, posts "admanadover.asp" on a worker thread
 * after a confirmation dialog and, when the reply is "ok", posts back through mHandler to show a
 * toast and refetch the list.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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

public class AdXtestManage extends ListActivity {

    private static final int ACTIVITY_CREATE = 0;
    private static final int ACTIVITY_SHOWITEMDETAIL = ACTIVITY_CREATE + 1;

    /**
     * With Menu.FIRST equal to 1, the base is 11 and the three item ids are 12, 13 and 14.
     */
    private static final int CONTEXTMENU_ID_BEGIN = Menu.FIRST + 10;
    private static final int GETATTENDER_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 1;
    private static final int ADOVER_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 2;
    private static final int ADTARGETINFO_CONTEXTMENU_ID = CONTEXTMENU_ID_BEGIN + 3;

    /**
     * Static, so it is shared by every instance and holds the list view of whichever instance ran
     * onCreate last.
     */
    private static ListView mCommonListView = null;
    private DbAdapter mDbHelper;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there and may touch views and toasts.
     */
    final Handler mHandler = new Handler();
    /**
     * Rows parsed from the server reply, each a map from canonical tag name to text plus the
     * computed "AppCostTotal"; null until the first parse and replaced by each parse.
     */
    private List<Map<String, Object>> mList = null;
    /**
     * Public and static, so the list is shared across instances; it starts empty.
     */
    public static List<PackageInfo> pLastAppsInfo = new ArrayList<PackageInfo>();
    /**
     * Created in onPreExecute and cancelled in onPostExecute of each fetch.
     */
    ProgressDialog m_pDialog;
    
    private View mViewDownloaded = null;
    private TextView mtxtAppDownloaded = null;
    private AdProgressBar mDownloadingBar = null;
    private int miRunningTimeAppNeeded = 30;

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

        mCommonListView = getListView();

        setListAdapter(getListAdapter()); // 此函数怎么没有本地数据库表对应字段名的限制？？

        if (mDbHelper == null) {
            mDbHelper = new DbAdapter(this);
            mDbHelper.open();
        }

        registerForContextMenu(getListView());
        
		// The views are looked up by id in the adlist layout; the cast needs R.id.AppProgressBar
		// to be an AdProgressBar in that layout.
		mViewDownloaded = findViewById(R.id.ViewDownloaded);
		mtxtAppDownloaded = (TextView) findViewById(R.id.AppDownloaded);
		mDownloadingBar = (AdProgressBar) findViewById(R.id.AppProgressBar);

        ((TextView) findViewById(R.id.ADList_Title_text)).setText("我的XTest");
        
        Button ButtonBack = (Button) findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoBack();

            }
        });
        
	    // Starts the first fetch; the list stays empty until onPostExecute binds the result.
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
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilt on each long press; the take-offline item is added only when Misc.IsAdminUser() is
     * true, so its id can only be selected by an admin user.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("功能菜单");
        menu.add(0, GETATTENDER_CONTEXTMENU_ID, 0, "审核测试报告");
        menu.add(0, ADTARGETINFO_CONTEXTMENU_ID, 0, "查看测试需求");
        if (Misc.IsAdminUser()) {
        	menu.add(0, ADOVER_CONTEXTMENU_ID, 0, "广告下线");
        }
    }

	@Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The superclass result is what this method returns, whichever item was handled below.
        boolean result = super.onContextItemSelected(item);
        String strStatus = null;
        String strAdInfoid = null;
        Intent i = null;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // The menu position indexes mList directly because the adapter was built from the same
        // list in the same order.
        Map<String, Object> map = mList.get(info.position);
        // Sent to AdAttender as "xtestType", and a value of "1" blocks the take-offline action
        // below.
        final String strJustGameRegisted = (String)map.get("AppCostNextMonth");
        strAdInfoid = (String) map.get("InfoID");
       
        switch (item.getItemId()) {
            case GETATTENDER_CONTEXTMENU_ID:
            	i = new Intent(this, AdAttender.class);
            	i.putExtra("adinfoid", strAdInfoid);
            	i.putExtra("xtestType", strJustGameRegisted);
                startActivity(i);

                break;
            case ADOVER_CONTEXTMENU_ID:
            	
            	strStatus = (String)map.get("Status");
            	final String strAppname = (String)map.get("AppName");
            	// Checks run in order: an AppCostNextMonth of "1" is refused first, then a Status
            	// other than "1" is refused with the app name in the toast, and only then is the
            	// confirmation dialog shown.
            	if (strJustGameRegisted.equalsIgnoreCase("1")) {
                	Toast.makeText(getApplicationContext(), "游戏推广类，不允许走此方法下线", Toast.LENGTH_SHORT).show();
                } else if (!strStatus.equalsIgnoreCase("1")) {
                	Toast.makeText(getApplicationContext(), strAppname + " 应用未上线", Toast.LENGTH_SHORT).show();
                }
                else {

	                // Copied to a final local so the anonymous listener and thread can capture it.
	                final String strAdinfoid = strAdInfoid;
	                new AlertDialog.Builder(this).setMessage("确定要下线此应用？" + "\n\n" + strAppname)
	                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                                // The confirm handler runs on the UI thread, so the blocking
	                                // POST is moved to a new thread whose handle is not kept.
	                                new Thread(new Runnable() {
	                                @Override
	                                public void run() {
	                                String strXml = "";
	                                
	                                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
	                                
	                                Postparams.add(new BasicNameValuePair("adinfoid", strAdinfoid));
	                                
	                                // This POST runs on a worker thread started from the dialog
	                                // click handler; results are shown through mHandler.
	                                strXml = MiscNet.getContentbyPost(Postparams, "admanadover.asp");
	                                
	                                final String strResult = strXml;
	                                mHandler.post(new Runnable() {
	                                @Override
	                                public void run() {
	                                // Null means the request failed and shows the shared Misc
	                                // message; a reply equal to "ok", ignoring case, refetches the
	                                // list so the row's new state appears; any other reply is
	                                // shown as the toast text.
	                                if (null != strResult) {
	                                    if (strResult.equalsIgnoreCase("ok")) {
	                                    	GetData();
	                                    	Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
	                                    } else {
	                                    	Toast.makeText(getApplicationContext(), strResult, Toast.LENGTH_SHORT).show();
	                                    }
	                                } else {
	                                	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
	                                }
	                                }
	                                });
	                                }
	                                }).start();
	
	                            }
	                        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
	                            // Does nothing; the dialog closes on its own when either button is
	                            // pressed.
	                            @Override
	                            public void onClick(DialogInterface dialog, int whichButton) {
	                            }
	                        }).create().show();
                }
                break;
                
            case ADTARGETINFO_CONTEXTMENU_ID:
            	i = new Intent(this, Weibo.class);
            	i.putExtra("type", "adtargetinfo");
            	i.putExtra("adinfoid", strAdInfoid);
                startActivity(i);
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * Binds six row fields to the adlist_item views; "AppCostTotal" comes from the parser's sum,
     * not from the reply. Does nothing while mList is null.
     */
    private void fillData() {
        if (null != mList) {
            BlockListAdapter adapter = new BlockListAdapter(this,
                    R.layout.adlist_item, mList, new String[] { "AppName", "AppSize",
                            "AppDescShort", "AppIcon", "AppCostTotal", "AppCostToday" },
                    new int[] { R.id.AppName, R.id.AppSize,
                            R.id.AppDescShort, R.id.AppIcon, R.id.AppCostTotal, R.id.AppCostToday
                     });
            setListAdapter(adapter);
        }
    }

    /**
     * A tap opens the same AdAttender screen as the first context-menu item, with the same two
     * extras.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (null != mList) {
            Map<String, Object> map = mList.get(position);
            Intent i = new Intent(this, AdAttender.class);
            i.putExtra("adinfoid", (String) map.get("InfoID"));
            i.putExtra("xtestType", (String) map.get("AppCostNextMonth"));
            startActivity(i);
        }
    }

    /**
     * Runs on the background thread and blocks on the network; the request has no fields. Returns
     * -1 only when the POST yields null, otherwise 0 whatever the parser found.
     */
    private int Do_GetData() {
        String strXml = "";
        int iRet = 0;
        
        List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		
        strXml = MiscNet.getContentbyPost(Postparams, "admangetlist.asp");

        if (null == strXml) {
            iRet = -1;
        } else {
            ParseXMLtoList(strXml);
        }
        return iRet;
    }

    private void GetData() {

    	final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in that
            // order, so the read sees the fetch result.
            private int iRet = 0;

            @Override
            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(AdXtestManage.this);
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
                m_pDialog.cancel();
                if (iRet == 0) {
                        fillData();
                        
                        // After a successful fetch a reply with no closed rows leaves an empty
                        // list, which gets its own toast instead of a silent blank screen.
                        if (null == mList || 0 == mList.size()) {
                            Toast.makeText(getApplicationContext(), "无广告列表", Toast.LENGTH_SHORT).show();
                        }

                } else {
                	Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        };
        task.execute();
    }

    /**
     * No request code triggers any work here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case ACTIVITY_CREATE:
            break;
        default:
            break;
        }
    }
    
    /**
     * Same event walk as the row parser elsewhere: a recognised start tag sets key and marks the
     * next text as wanted, text is stored in the current row map, any end tag clears the mark, and
     * a closing "row" tag finishes the map. Returns 0 once a row closed, else -1. Tag names match
     * case-insensitively but keys are stored in the canonical spelling.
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

                    if ((Tag.equalsIgnoreCase("InfoID"))) {
                        key = "InfoID";
                    } else if ((Tag.equalsIgnoreCase("AppName"))) {
                        key = "AppName";
                    } else if ((Tag.equalsIgnoreCase("AppPackageName"))) {
                        key = "AppPackageName";
                    } else if ((Tag.equalsIgnoreCase("AppMainActivity"))) {
                        key = "AppMainActivity";
                    } else if ((Tag.equalsIgnoreCase("AppVersionName"))) {
                        key = "AppVersionName";
                    } else if ((Tag.equalsIgnoreCase("AppVersionCode"))) {
                        key = "AppVersionCode";
                    } else if ((Tag.equalsIgnoreCase("AppSize"))) {
                        key = "AppSize";
                    } else if ((Tag.equalsIgnoreCase("AppDescShort"))) {
                        key = "AppDescShort";
                    } else if ((Tag.equalsIgnoreCase("AppDescLong"))) {
                        key = "AppDescLong";
                    } else if ((Tag.equalsIgnoreCase("AppIcon"))) {
                        key = "AppIcon";
                    } else if ((Tag.equalsIgnoreCase("AppDownloadDir"))) {
                        key = "AppDownloadDir";
                    } else if ((Tag.equalsIgnoreCase("AppCostToday"))) {
                        key = "AppCostToday";
                    } else if ((Tag.equalsIgnoreCase("AppCostNextday"))) {
                        key = "AppCostNextday";
                    } else if ((Tag.equalsIgnoreCase("AppCostNextweek"))) {
                        key = "AppCostNextweek";
                    } else if ((Tag.equalsIgnoreCase("AppCostNextMonth"))) {
                        key = "AppCostNextMonth";
                    } else if ((Tag.equalsIgnoreCase("UserNextOperation"))) {
                        key = "UserNextOperation";
                    } else if ((Tag.equalsIgnoreCase("DateWaiting"))) {
                        key = "DateWaiting";
                    } else if ((Tag.equalsIgnoreCase("RunningTimeNeeded"))) {
                        key = "RunningTimeNeeded";
                    } else if ((Tag.equalsIgnoreCase("AdType"))) {
                        key = "AdType";
                    } else if ((Tag.equalsIgnoreCase("XTestedStatus"))) {
                        key = "XTestedStatus";
                    } else if ((Tag.equalsIgnoreCase("PostedRepoterStatus"))) {
                        key = "PostedRepoterStatus";
                    } else if ((Tag.equalsIgnoreCase("CaptureDir"))) {
                        key = "CaptureDir";
                    } else if ((Tag.equalsIgnoreCase("Status"))) {
                        key = "Status";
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
                    // each closing row tag ends one list entry; its total cost is summed here
                    if ((Tag.equalsIgnoreCase("row"))) {
                        // Only the Today, Nextday and Nextweek costs are summed, as ints; e.g.
                        // "5", "3" and a missing Nextweek give 5 + 3 + 0, stored as the string
                        // "8".
                        map.put("AppCostTotal", String.valueOf(parseCost((String)map.get("AppCostToday")) + parseCost((String)map.get("AppCostNextday")) + parseCost((String)map.get("AppCostNextweek"))));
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
                    map.put(key, value);
                }
            }

            try {
                // Parse errors are printed and end the loop.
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
    
    /**
     * Integer.valueOf throws NumberFormatException for null as well as for non-numeric text, so a
     * missing field, "1.5" or " 3" all give 0, while "12" gives 12.
     */
    static int parseCost(String strCost) {
        try {
            return Integer.valueOf(strCost);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Posting through mHandler lets this be called from any thread while the toast is still shown
     * on the main thread.
     */
    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
