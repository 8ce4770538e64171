/*
 * Lets an admin choose and publish the winners of one lottery row. onCreate reads the row picked
 * by the CurPosition and TableName extras, then wires five buttons. The buttons share fields for
 * the attendee count, the winner count and a comma-separated winner queue. The queue is filled
 * either by the all-winners button or from a six-digit index typed in. It is then posted to the
 * server to fetch the winners' nicknames or, with the edited text, to publish the result, which
 * closes the screen only when the server answers ok.
 */
package com.torvitec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LotterySetWinner extends Activity {

    /**
     * Row index within the cursor, taken from the CurPosition extra; it stays 0 when no extras
     * arrive.
     */
    private int miCurPostionInDB = 0;
    private String mstrTableName = "";
    /**
     * Winner numbers as 1-based decimal strings joined by commas with no spaces, e.g. "8,6,7";
     * empty means nothing has been generated yet, which GetWinners checks before posting.
     */
    private String mstrWinnerQueue = "";
    /**
     * Text last generated or published; GetWinners appends the nicknames to this value, not to
     * whatever is currently typed in the field.
     */
    private String mstrWinInfo = "";
    private String mstrLotteryInfoID = "";

    private EditText meditSZZS = null;			//上证指数
    private EditText meditWinInfo = null;		//中奖信息
    private int miTotalAttender = 0;		    //总参加中奖人数
    private int miWinnerCount = 0;				//中奖人数（抽奖）
    /**
     * Shared by both background tasks; each task's onPreExecute replaces it with a new dialog
     * before showing it, and its onPostExecute cancels it.
     */
    ProgressDialog m_pDialog;


    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Everything below runs only for admin users; for anyone else no content view is set at
        // all.
        if (Misc.IsAdminUser()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.setwinner);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                miCurPostionInDB = extras.getInt("CurPosition");
                mstrTableName = extras.getString("TableName");
            }

            Cursor CurCursor = DbAdapter.FetchAllLottery(mstrTableName);
            if (CurCursor != null) {
                CurCursor.moveToPosition(miCurPostionInDB);

                // Both counts are stored as text, so a value that is not an integer makes
                // Integer.valueOf throw here.
                miTotalAttender = Integer.valueOf(CurCursor.getString(CurCursor.getColumnIndexOrThrow("AttenderCount")));
                miWinnerCount = Integer.valueOf(CurCursor.getString(CurCursor.getColumnIndexOrThrow("WinnerCount")));
                mstrLotteryInfoID = CurCursor.getString(CurCursor.getColumnIndexOrThrow("InfoID"));

                meditSZZS = (EditText) findViewById(R.id.edittext_SZZS);
                meditWinInfo = (EditText) findViewById(R.id.edittext_wininfo);

                //全部中奖
                Button ButtonSetAllWinner = (Button) findViewById(R.id.btn_SetAllWinner);
                ButtonSetAllWinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored winner count of 0 marks a lottery where every attendee wins, so
                        // with 4 attendees the queue becomes "1,2,3,4".
                        if (miWinnerCount == 0) {//中奖人数为0，本次抽奖为全部中奖
                            for (int i = 0; i < miTotalAttender; i++) {
                                if (mstrWinnerQueue.equalsIgnoreCase("")) {
                                    mstrWinnerQueue = String.valueOf(i + 1);
                                } else {
                                    mstrWinnerQueue = mstrWinnerQueue + "," + String.valueOf(i + 1);
                                }
                            }
                            // Setting the count to the total makes a second press show the toast
                            // instead of appending the same numbers again.
                            miWinnerCount = miTotalAttender;

                            //显示中奖信息
                            mstrWinInfo = "全部中奖。中奖号码为：\n" + mstrWinnerQueue;
                            meditWinInfo.setText(mstrWinInfo);
                        } else {//中奖人数不为空，本次抽奖不是全部中奖
                            Toast.makeText(LotterySetWinner.this, "此期抽奖并不是全部中奖", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //计算中奖号码
                Button ButtonCalcWinner = (Button) findViewById(R.id.btn_CalcWinner);
                ButtonCalcWinner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strSZZS = meditSZZS.getText().toString();

                        // Exactly six digits are required. They become the index with two decimal
                        // places, so 345678 is shown as 3456.78. Input with any non-digit is
                        // rejected.
                        if (!strSZZS.matches("[0-9]{6}")) {//上证指数必须为六位数
                            Toast.makeText(LotterySetWinner.this, "上证指数有误，请重新填写", Toast.LENGTH_SHORT).show();
                        } else {
                            if (miTotalAttender == 0) {
                                Toast.makeText(LotterySetWinner.this, "参加人数为0", Toast.LENGTH_SHORT).show();
                            } else {
                                // Cleared so that each calculation replaces the previous queue
                                // instead of adding to it.
                                mstrWinnerQueue = "";

                                int iA = Integer.valueOf(strSZZS);

                                // The clamp keeps the divisor (total - i) at 1 or more and leaves
                                // a free number for every pick, so the duplicate search in
                                // AddWinnerQueue always ends.
                                if (miTotalAttender < miWinnerCount) {//参加人数小于中奖人数，参加人数即中奖人数
                                    miWinnerCount = miTotalAttender;
                                }

                                int iWinnerNum = 0;
                                // Each pick is the index modulo a shrinking attendee count: with
                                // index 345678, 10 attendees and 3 winners, 345678 % 10 = 8, % 9 =
                                // 6 and % 8 = 6, which is already taken and moves to 7, giving
                                // "8,6,7". A winner count of 0 leaves the queue empty.
                                for (int i = 0; i < miWinnerCount; i++) {
                                    int iQuotient = iA / (miTotalAttender - i);
                                    iWinnerNum = iA % (miTotalAttender - i);
                                    AddWinnerQueue(iWinnerNum);
                                }


                                //显示中奖信息
                                String strRealSZZS = strSZZS.substring(0, 4) + "." + strSZZS.substring(4, 6);
                                mstrWinInfo = "开奖日上证指数为：" + strRealSZZS + "\n根据中奖规则计算得出此期抽奖的中奖号码为：\n" + mstrWinnerQueue;
                                meditWinInfo.setText(mstrWinInfo);

                                //隐藏小键盘
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                    }
                });

                //返回
                Button ButtonBack = (Button) findViewById(R.id.btn_back);
                ButtonBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoBack();
                    }
                });


                //获取中奖用户信息
                Button ButtonGetWinners = (Button) findViewById(R.id.btn_GetWinners);
                ButtonGetWinners.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetWinners();
                    }
                });


                //发布中奖号码
                Button ButtonPublishWinInfo = (Button) findViewById(R.id.btn_wininfo);
                ButtonPublishWinInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //隐藏小键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        mstrWinInfo = meditWinInfo.getText().toString();
                        Do_Save();
                    }
                });
            }
        }
    }


    /**
     * Posts the lottery id, winner count and queue to lottery_getwinners.asp on a background
     * thread, then shows the returned text under the win info.
     */
    private void GetWinners() {
        //获取中奖用户
        if (mstrWinnerQueue.equalsIgnoreCase("")) {
            Toast.makeText(LotterySetWinner.this, "未生成中奖用户", Toast.LENGTH_SHORT).show();
        } else {
            new AsyncTask<Void, Void, Void>() {

                private int iStatus = -1;
                private String strToast;

                @Override
                protected void onPreExecute() {
                    m_pDialog = new ProgressDialog(LotterySetWinner.this);
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    m_pDialog.setMessage("保存中，请稍候……");
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.show();
                    super.onPreExecute();
                }


                @Override
                protected Void doInBackground(Void... voids) {
                    String strXml;

                    List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                    Postparams.add(new BasicNameValuePair("lotteryinfoid", mstrLotteryInfoID));
                    Postparams.add(new BasicNameValuePair("wincount", String.valueOf(miWinnerCount)));
                    Postparams.add(new BasicNameValuePair("winners", mstrWinnerQueue));

                    strXml = MiscNet.getContentbyPost(Postparams, "lottery_getwinners.asp");

                    if (strXml != null) {//中奖用户信息取得
                        // The reply is stored through Misc so that onPostExecute, which runs on
                        // the UI thread, can read it back.
                        Misc.setToast(strXml);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    m_pDialog.cancel();

                    //中奖信息加中奖用户昵称，显示在Text Edit里
                    meditWinInfo.setText(mstrWinInfo + "\n\n他们对应的昵称（ID）依次为：\n" + Misc.getToast());

                    super.onPostExecute(aVoid);
                }

            }.execute();
        }
    }


    /**
     * Posts the edited win info along with the id, count and queue to lottery_setwinner.asp, then
     * toasts the stored message.
     */
    private void Do_Save() {
        new AsyncTask<Void, Void, Void>() {

            private int iStatus = -1;
            private String strToast;

            @Override
            protected void onPreExecute() {
                m_pDialog = new ProgressDialog(LotterySetWinner.this);
                m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                m_pDialog.setMessage("保存中，请稍候……");
                m_pDialog.setIndeterminate(false);
                m_pDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... arg0) {

                String strXml;

                List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
                Postparams.add(new BasicNameValuePair("lotteryinfoid", mstrLotteryInfoID));
                Postparams.add(new BasicNameValuePair("wininfo", mstrWinInfo));
                Postparams.add(new BasicNameValuePair("wincount", String.valueOf(miWinnerCount)));
                Postparams.add(new BasicNameValuePair("winners", mstrWinnerQueue));

                strXml = MiscNet.getContentbyPost(Postparams, "lottery_setwinner.asp");

                if (strXml != null) {//发布成功
                    // Only a reply of "ok" in any letter case counts as success; any other reply,
                    // or none, leaves iStatus at -1 and keeps the screen open.
                    if (strXml.equalsIgnoreCase("ok")) {
                        iStatus = 0;
                        Misc.setToast("抽奖发布成功");
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                m_pDialog.cancel();

                Toast.makeText(getApplicationContext(), Misc.getToast(), Toast.LENGTH_SHORT).show();

                if (iStatus == 0) {
                    finish();
                }

                super.onPostExecute(result);
            }

        }.execute();
    }


    //添加一个中奖号码
    private int AddWinnerQueue(int iWinnerNum) {
        // Appends one pick to the queue and returns the number actually appended, which can differ
        // from the argument after remapping or a duplicate skip.
        int iLoopNum = 0;
        String strWinnerNum = String.valueOf(iWinnerNum);

        iLoopNum = iWinnerNum;
        // A remainder of 0 stands for the highest number, so picks run from 1 to the total: 345680
        // % 10 = 0 gives winner 10.
        if (iWinnerNum == 0) {//号码为0时，替换为最大号码
            iLoopNum = miTotalAttender;
            strWinnerNum = String.valueOf(miTotalAttender);
        }

        if (mstrWinnerQueue.equalsIgnoreCase("")) {
            mstrWinnerQueue = strWinnerNum;
        } else {
            // Taken numbers are skipped upward, wrapping past the total to 1: with 10 attendees
            // and 10 and 1 already queued, a pick of 10 tries 1 and then lands on 2.
            while (CheckDuplicated(strWinnerNum)) {//指定的号码已经在队列中
                iLoopNum++;//继续寻找下一个未在队列中的号码
                if (iLoopNum > miTotalAttender) {//超过了最大号码，返回第一个号码
                    iLoopNum = 1;
                }
                strWinnerNum = String.valueOf(iLoopNum);
            }

            mstrWinnerQueue = mstrWinnerQueue + "," + strWinnerNum;
        }

        return iLoopNum;
    }

    //判断号码是否重复
    private boolean CheckDuplicated(String strWinnerNum) {
        // A queue without a comma holds at most one number and is compared whole; otherwise it is
        // split and each entry is compared as a string, so "1" does not match "10".
        boolean bDuplicated = true;

        /** 有逗号 */
        if (-1 != mstrWinnerQueue.indexOf(",")) {
            bDuplicated = false;
            String[] aWinners = mstrWinnerQueue.split(",");
            int iWinnerCount = aWinners.length;
            for (int i = 0; i < iWinnerCount; i++) {
                if (aWinners[i].equalsIgnoreCase(strWinnerNum)) {//指定的号码已经在队列中
                    bDuplicated = true;
                    break;
                }
            }
        }
        /** 只有一个 */
        else {
            if (mstrWinnerQueue.equalsIgnoreCase(strWinnerNum)) {
                bDuplicated = true;
            } else {
                bDuplicated = false;
            }
        }

        return bDuplicated;
    }

    /**
     * Bound to the back button; closes the screen without publishing anything.
     */
    private void GoBack() {
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();

        mIntent.putExtras(bundle);

        // RESULT_CANCELED with an empty bundle, so the caller gets no data back.
        LotterySetWinner.this.setResult(RESULT_CANCELED, mIntent);
        LotterySetWinner.this.finish();
    }
}
