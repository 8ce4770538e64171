/*
 * Shows and edits two settings fetched from the server: an integer from 0 to 30 and a message of
 * at most 100 characters. On creation GetInfo posts an empty request to getfanli.asp, reads the
 * first object of the returned JSON array and fills the views. The save button validates both
 * inputs and then starts Do_Save, which posts them to postfanli.asp and, if the reply is "ok",
 * calls GetInfo again to redisplay the stored values. Both tasks share the m_pDialog field. The
 * lifecycle hooks keep the Misc app-status flag true while the screen is visible and set it false
 * on pause.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fanli extends Activity {

    private TextView mtxtCurFanli = null;
    private EditText meditNewFanli = null;
    private EditText meditSMS = null;
    /**
     * Holds whichever progress dialog was created last; each task's onPreExecute overwrites it and
     * its onPostExecute cancels the dialog stored here at that moment.
     */
    ProgressDialog m_pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws; the progress-bar
        // feature must also be requested before setProgressBarVisibility can take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setProgressBarVisibility(true);

        setContentView(R.layout.fanli);

        mtxtCurFanli = (TextView)findViewById(R.id.text_Cur_fanli);
        meditNewFanli = (EditText)findViewById(R.id.edit_fanli);
        meditSMS = (EditText)findViewById(R.id.edittext_sms);

        Button btnFanli = (Button)findViewById(R.id.btn_save_fanli);
        btnFanli.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String strNewFanli = meditNewFanli.getText().toString();
                // An empty field is rejected before parsing, and the caret moves to the start so
                // the user can type at once.
                if( strNewFanli.equalsIgnoreCase("") ){
                    Toast.makeText(Fanli.this, "请设置给下家分配的乐币数", Toast.LENGTH_SHORT).show();
                    meditNewFanli.setSelection(0);
                    return;
                }
                int iNewFanli;
                try {
                    // Integer.valueOf throws on non-digit text or on values beyond int range, so
                    // "abc" or "99999999999" becomes -1 and is rejected by the range test below;
                    // for example "30" passes, while "31" and "-5" fail.
                    iNewFanli = Integer.valueOf(strNewFanli);
                } catch (NumberFormatException e) {
                    iNewFanli = -1;
                }
                if( iNewFanli < 0 || iNewFanli > 30 ){
                    Toast.makeText(Fanli.this, "给下家分配的乐币数不得超过30", Toast.LENGTH_SHORT).show();
                    meditNewFanli.setSelection(strNewFanli.length());
                    return;
                }
                String strSMS = meditSMS.getText().toString();
                // length() counts UTF-16 units, so 100 Chinese characters pass and 101 fail.
                if ( strSMS.length() > 100 ){
                    Toast.makeText(Fanli.this, "给下家的消息不得超过100字", Toast.LENGTH_SHORT).show();
                    meditSMS.setSelection(strSMS.length());
                    return;
                }
                // Do_Save reads both fields again on its background thread rather than receiving
                // the values checked here.
                Do_Save();
            }
        });

        Button ButtonBack = (Button)findViewById(R.id.btn_back);
        ButtonBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                GoBack();
            }
        });

        // Loads the current values as soon as the screen opens, so the user sees what is stored
        // before editing.
        GetInfo();
    }

    /**
     * Returns RESULT_CANCELED with an empty extras bundle to the calling activity, so the caller
     * takes no result data from this screen.
     */
    private void GoBack(){
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        mIntent.putExtras(bundle);
        setResult(RESULT_CANCELED, mIntent);
        finish();
    }

    private void Do_Save(){
        new AsyncTask<Void, Void, Void>()
        {
            // Stays -1 unless the server replies "ok", compared without regard to case; a null
            // reply or any other text leaves it at -1.
            private int iStatus = -1;
            private String strToast;

            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(Fanli.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("保存中，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                Postparams.add(new BasicNameValuePair("LebisPay",meditNewFanli.getText().toString() ));
                Postparams.add(new BasicNameValuePair("SMStoNewer",meditSMS.getText().toString() ));

                String strXml = MiscNet.getContentbyPost(Postparams, "postfanli.asp");
                if (strXml != null && strXml.equalsIgnoreCase("ok")) {
                    iStatus = 0;
                    // The text saved in Misc is what onPostExecute shows; on failure it shows
                    // whatever text Misc holds at that moment.
                    Misc.setToast("提交成功");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                m_pDialog.cancel();
                Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                if (iStatus ==0){
                    // Reloading after a successful save also clears the input field and shows the
                    // stored value in the current-value label.
                    GetInfo();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    private void GetInfo() {
        new AsyncTask<Void, Void, Void>()
        {
            // Becomes 1 whenever any non-null reply arrives, even if JSON parsing fails; in that
            // case the empty defaults below are what gets shown.
            private int iIsOK = 0;
            private String strXml = "";
            private String strLebisPay = "";
            private String strSMS = "";

            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(Fanli.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("正在 获取数据，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();

                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... arg0) {
                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                strXml = MiscNet.getContentbyPost(Postparams, "getfanli.asp");
                if (strXml != null) {
                    try {
                        // The reply must be a JSON array; only the first element is read, and
                        // getString throws if a key is missing, which leaves the later field
                        // empty.
                        JSONArray array = new JSONArray(strXml);
                        if( array.length() > 0 ) {
                            JSONObject obj = array.getJSONObject(0);
                            strLebisPay = obj.getString("LebisPay");
                            strSMS = obj.getString("SMStoNewer");
                        }

                    } catch (JSONException e) {
                        // R.string.app_name is an int resource id, so the log tag is that number
                        // followed by "mytask".
                        Log.e(R.string.app_name + "mytask", e.toString());
                    }
                    iIsOK = 1;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                m_pDialog.cancel();
                if( 1 == iIsOK ) {
                    mtxtCurFanli.setText(strLebisPay);
                    meditSMS.setText(strSMS);
                    // Clears the entry field so that a new value must be typed before the next
                    // save.
                    meditNewFanli.setText("");

                    Toast.makeText(getApplicationContext(), "获取数据成功", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }

        }.execute();
    }

    @Override
    protected void onRestart(){
        Misc.setAppStatus( true );
        super.onRestart();
    }

    @Override
    protected void onStart(){
        Misc.setAppStatus( true );
        super.onStart();
    }

    @Override
    protected void onResume(){
        Misc.setAppStatus( true );
        super.onResume();
    }

    @Override
    protected void onPause(){
        // Only onPause clears the flag; onStop and onDestroy below leave it as it is.
        Misc.setAppStatus( false );
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
