/*
 * Shows one lottery entry as the list header and lists its attenders below it. The entry comes
 * from a local table by row position, and the attenders come from a server feed cached in a local
 * table. onCreate reads the row position and table name from the launching intent and calls
 * DisplayData, which fills the header and starts GetPic for the picture and GetMore for the first
 * attender page. GetMore posts the cached count as offset, SaveXMLtoDatabase stores the XML reply,
 * and fillData rebinds the list and records the new count. Tapping the footer fetches the next
 * page, and the attend button runs AttendALottery, which on success resets the count so the list
 * is reloaded from its first page.
 */
package com.torvitec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LotteryListItem extends ListActivity {
	/**
	 * Static, so every instance of this activity shares it; onCreate assigns it and GoTop and
	 * GetMore scroll it.
	 */
	private static ListView mHomeListView = null;
	private Cursor mNotesCursor;
	ProgressDialog m_pDialog;
	private ProgressBar pBar2;
	private TextView tvGetmore = null;
	/**
	 * Total list rows as last reported by the scroll listener, header and footer included;
	 * onListItemClick and onContextItemSelected compare positions against it to find the footer.
	 */
	private static int mtotalItemCount = 0;
	private String mstrTableName = "";
	/**
	 * Server id of the shown lottery, set by DisplayData and posted by Do_GetData and
	 * AttendALottery.
	 */
	private String mstrInfoID = "";
	/**
	 * AttenderID of the last cached attender row, set by fillData; while it is "1" the footer
	 * reports that no more data exists.
	 */
	private String mstrLastInfoID = "1";
	/**
	 * Number of cached attender rows, as a string; "0" makes GetMore replace the table, any other
	 * value appends and is sent as the paging offset.
	 */
	private String mstrCountViewed = "0";
	/**
	 * Only the value 1 adds the delete entry to the context menu.
	 */
	private int iIsAdmin = 0;
	private TextView mvTitleText = null;
	private View mvTitleBar = null;
	private View mlistView = null;
	private View mheaderView = null;
	private View mfooterView = null;
	/**
	 * First visible list position, kept by the scroll listener and handed back to the caller by
	 * GoBack.
	 */
	private int mCurPostion = 0;
	/**
	 * Row index of the lottery in the table named by mstrTableName, taken from the CurPosition
	 * extra.
	 */
	private int miCurPostionInDB = 0;
	/**
	 * Cursor left on the shown lottery row by DisplayData; Do_GetPic reads PostPicID1 from it.
	 */
	private Cursor mListTableCursor = null;
	private static final int EXIT_ID = Menu.FIRST;
	private static final int DELETE_ID = Menu.FIRST + 2;
	private static final int POST_SMS_ID = Menu.FIRST + 3;
	private static final int PERSONALINFO_ID = Menu.FIRST + 4;
	/**
	 * Insert modes for SaveXMLtoDatabase: REPLACE_MODE empties the attender table first,
	 * APPEND_MODE keeps existing rows.
	 */
	private static final int REPLACE_MODE = 0;
	private static final int APPEND_MODE = 1;
	private int iNeedRefresh = 0;

	SmileyParser parser = null;

	private MyProgressBar mBarGetPic = null;
	private ImageView mPicView = null;
	private String mstrPicName = null;
	private String mstrPicFileType = null;
	private String mstrPicWidth = null;
	private String mstrPicHeight = null;
	/**
	 * Screen-width copy of the picture built by Do_GetPic, recycled by DisplayData before another
	 * row is shown.
	 */
	private Bitmap mResizeBmp = null;
	/**
	 * True while a Do_GetPic call runs; GetPic polls it so loads run one after another.
	 */
	private boolean bIsPicLoading = false;
	/**
	 * Becomes true only after a bitmap was decoded and scaled; GetPic shows mResizeBmp only then.
	 */
	private boolean bGetPicOK = false;
	private String mstrNeedGold = "";
	private String mstrNeedJifen = "";
	private String mstrBaseVersion = "";
	private String mstrLotteryStatus = "";
	/**
	 * Guards AttendALottery so a second tap while a request is in flight is ignored; cleared when
	 * the request completes.
	 */
	private boolean mbIsAttending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why they come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		this.setProgressBarVisibility(true);
		try {
			setContentView(R.layout.listitem);
			this.findViewById(R.id.ItemDetail_BottomBar).setVisibility(
					View.GONE);
			mvTitleBar = findViewById(R.id.ItemDetail_TitleBar);
			mvTitleText = (TextView) findViewById(R.id.Title_text);
			mlistView = findViewById(R.id.mainlist_id);
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mheaderView = mInflater.inflate(R.layout.lotterylistitem_head, null,
					false);
			mfooterView = mInflater.inflate(R.layout.footerview, null, false);
			// Header and footer are added before any adapter is set, as ListView on older
			// platforms rejects them afterwards; the header holds the lottery details and the
			// footer the load-more text.
			mHomeListView = getListView();
			mHomeListView.addFooterView(mfooterView);
			mHomeListView.addHeaderView(mheaderView);
			setListAdapter(getListAdapter());
			tvGetmore = (TextView) findViewById(R.id.txt_getmore);
			pBar2 = (ProgressBar) this
					.findViewById(R.id.processbar_getmore);
			pBar2.setVisibility(View.GONE);
			pBar2.setIndeterminate(false);
			mBarGetPic = (MyProgressBar) findViewById(R.id.PicProgressBar);
			mPicView = (ImageView) findViewById(R.id.MiniPic);

			registerForContextMenu(getListView());
			parser = new SmileyParser(this);
			// Without extras nothing is loaded, mstrTableName stays empty and the status checks
			// below see an empty status.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				miCurPostionInDB = Integer.valueOf(extras
						.getString("CurPosition"));
				mstrTableName = extras.getString("TableName");
				DisplayData();
			}
			TextView txtTitle = (TextView) this.findViewById(R.id.Title_text);
			txtTitle.setClickable(true);
			txtTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GoTop();
				}
			});
			// Each of the four detail sections has a short and a wrapped view; a tap on either
			// hides it and shows the other.
			final TextView txtHow2Attend = (TextView) this.findViewById(R.id.How2Attend);
			final TextView txtHow2Attend_Wrap = (TextView) this.findViewById(R.id.How2Attend_Wrap);
			txtHow2Attend.setClickable(true);
			txtHow2Attend_Wrap.setClickable(true);
			txtHow2Attend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtHow2Attend_Wrap.setVisibility(View.VISIBLE);
					txtHow2Attend.setVisibility(View.GONE);
				}
			});
			txtHow2Attend_Wrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtHow2Attend_Wrap.setVisibility(View.GONE);
					txtHow2Attend.setVisibility(View.VISIBLE);
				}
			});
			final TextView txtAttendRule = (TextView) this.findViewById(R.id.AttendRule);
			final TextView txtAttendRule_Wrap = (TextView) this.findViewById(R.id.AttendRule_Wrap);
			txtAttendRule.setClickable(true);
			txtAttendRule_Wrap.setClickable(true);
			txtAttendRule.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtAttendRule_Wrap.setVisibility(View.VISIBLE);
					txtAttendRule.setVisibility(View.GONE);
				}
			});
			txtAttendRule_Wrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtAttendRule_Wrap.setVisibility(View.GONE);
					txtAttendRule.setVisibility(View.VISIBLE);
				}
			});
			final TextView txtWinnerRule = (TextView) this.findViewById(R.id.WinnerRule);
			final TextView txtWinnerRule_Wrap = (TextView) this.findViewById(R.id.WinnerRule_Wrap);
			txtWinnerRule.setClickable(true);
			txtWinnerRule_Wrap.setClickable(true);
			txtWinnerRule.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtWinnerRule_Wrap.setVisibility(View.VISIBLE);
					txtWinnerRule.setVisibility(View.GONE);
				}
			});
			txtWinnerRule_Wrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtWinnerRule_Wrap.setVisibility(View.GONE);
					txtWinnerRule.setVisibility(View.VISIBLE);
				}
			});
			final TextView txtLotteryResult = (TextView) this.findViewById(R.id.LotteryResult);
			final TextView txtLotteryResult_Wrap = (TextView) this.findViewById(R.id.LotteryResult_Wrap);
			txtLotteryResult.setClickable(true);
			txtLotteryResult_Wrap.setClickable(true);
			txtLotteryResult.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtLotteryResult_Wrap.setVisibility(View.VISIBLE);
					txtLotteryResult.setVisibility(View.GONE);
					// Expanding the result also copies its text to the clipboard.
					ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
					clipboardManager.setText(txtLotteryResult.getText());
				}
			});
			txtLotteryResult_Wrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					txtLotteryResult_Wrap.setVisibility(View.GONE);
					txtLotteryResult.setVisibility(View.VISIBLE);
				}
			});
			// Relies on DisplayData having set mstrLotteryStatus above; for a finished lottery the
			// short result view is shown rather than the wrapped one.
			if (mstrLotteryStatus.equalsIgnoreCase("finish")) {
				txtLotteryResult_Wrap.setVisibility(View.GONE);
				txtLotteryResult.setVisibility(View.VISIBLE);
			}		
			// Non-GIF pictures open full screen by file name; mstrPicName and mstrPicFileType are
			// filled by Do_GetPic.
			mPicView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!mstrPicFileType.equalsIgnoreCase("gif")) {
						Intent i = new Intent(LotteryListItem.this,
								FullScreenView.class);
						i.putExtra("picname", mstrPicName);
						startActivityForResult(i, 0);
					}
				}
			});
			final Button ButtonBack = (Button) findViewById(R.id.btn_back);
			ButtonBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					GoBack();
				}
			});
			final Button ButtonSetWinner = (Button) findViewById(R.id.btn_setwinner);
			ButtonSetWinner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Passes the row position as an int extra and the table name, so the winner
					// screen can find the same lottery row.
					Intent i = new Intent(LotteryListItem.this,LotterySetWinner.class);
					i.putExtra("CurPosition",miCurPostionInDB);
					i.putExtra("TableName", mstrTableName);
					startActivityForResult(i, 0);
				}
			});
			// The winner button stays visible only for users Misc.IsAdminUser accepts.
			if (!Misc.IsAdminUser()) {
				ButtonSetWinner.setVisibility(View.GONE);
			}			
			final Button ButtonPostComment = (Button) findViewById(R.id.btn_comment);
			ButtonPostComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Checks run in order: lottery status first, then login, then client version.
					// The confirmation dialog appears only when the status is none of the three
					// named values, the user name is non-empty and IsValidUser passes.
					if(mstrLotteryStatus.equalsIgnoreCase("preparing")){
						Toast.makeText(getApplicationContext(),
								"此次抽奖尚未开始", Toast.LENGTH_LONG)
								.show();
					}else if(mstrLotteryStatus.equalsIgnoreCase("finishing")){
						Toast.makeText(getApplicationContext(),
								"此次抽奖已截止参与，正在等待开奖", Toast.LENGTH_LONG)
								.show();				
					}else if(mstrLotteryStatus.equalsIgnoreCase("finish")){
						Toast.makeText(getApplicationContext(),
								"此次抽奖已结束", Toast.LENGTH_LONG)
								.show();				
					}else if(Misc.getUserName().equalsIgnoreCase("")){
						Toast.makeText(getApplicationContext(),
								"请先登录再参加抽奖", Toast.LENGTH_LONG)
								.show();						
					}else if(!IsValidUser()){
						Misc.ShowDialog(LotteryListItem.this, "参加抽奖失败，你现在使用的乐赚版本号过低，至少需要升级至 "+mstrBaseVersion);
					}else{
						// The confirmation quotes the per-number cost from mstrNeedGold;
						// confirming starts AttendALottery.
						String strValue = "提示：每获得一个抽奖号需要："
								+ mstrNeedGold + " 个乐币和\n是否确定参与抽奖？";
						Dialog dialog = new AlertDialog.Builder(
								LotteryListItem.this)
								.setMessage(strValue)
								.setPositiveButton("我要参与抽奖",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												AttendALottery();
											}
										})
								.setNegativeButton("放弃",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).create();
						dialog.show();
					}		
				}
			});
			// Only records the values; onListItemClick, onContextItemSelected and GoBack read them
			// later.
			getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					mtotalItemCount = totalItemCount;
					mCurPostion = firstVisibleItem;
				}
			});
		} catch (Exception e) {
			Misc.ShowDialog(this, "lotterylistitem onCreate\n" + e.toString());
			Log.e("" + R.string.app_name + "listitem", e.toString());
		}
	}

	/**
	 * Reads BaseVerCode from the shown lottery row and accepts the client when Misc.getVerCode()
	 * is at least that; e.g. client 25 against base 20 passes, against 30 fails. A null cursor
	 * yields false, and a non-numeric value makes Integer.valueOf throw.
	 */
	private boolean IsValidUser() {
		boolean bReturn = false;
		Cursor CurCursor = DbAdapter.FetchAllLottery(mstrTableName);
		if (null != CurCursor) {
			CurCursor.moveToPosition(miCurPostionInDB);		
			String strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow("BaseVerCode"));
			int iCurVerCode = Misc.getVerCode();
			if (iCurVerCode >= Integer.valueOf(strValue))
				bReturn = true;		
		}
		return bReturn;	
	}
	
	/**
	 * Releases the previous resized picture, fills the header from the lottery row at
	 * miCurPostionInDB and starts loading its picture when it has one, then clears the cached
	 * comments and starts the first attender fetch.
	 */
	private void DisplayData() {
		// The previous bitmap is recycled and the picture hidden so the old image is not shown
		// while the new one loads.
		if (mResizeBmp != null) {
			mResizeBmp.recycle();
			mResizeBmp = null;
			mPicView.setVisibility(View.INVISIBLE);
		}
		Cursor CurCursor = DbAdapter.FetchAllLottery(mstrTableName);
		if (null != CurCursor) {
			CurCursor.moveToPosition(miCurPostionInDB);
			// Kept for Do_GetPic, which later reads the picture id from this row on a background
			// thread.
			mListTableCursor = CurCursor;
			mstrInfoID = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("InfoID"));
			mstrLotteryStatus = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("Status"));
			TextView tv = (TextView) findViewById(R.id.LotteryStatus);
			// Status strings map to four labels; any other value leaves the label's existing text.
			if(mstrLotteryStatus.equalsIgnoreCase("preparing")){
				tv.setText("尚未开始");
			}else if(mstrLotteryStatus.equalsIgnoreCase("running")){
				tv.setText("正在进行");
			}else if(mstrLotteryStatus.equalsIgnoreCase("finishing")){
				tv.setText("等待开奖");
			}else if(mstrLotteryStatus.equalsIgnoreCase("finish")){
				tv.setText("已结束");
			}
			String strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("InfoID"));
			TextView tv1 = (TextView) findViewById(R.id.LotteryInfoID);
			tv1.setText(strValue);
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("BonusThings"));
			TextView tv2 = (TextView) findViewById(R.id.Bonus);
			tv2.setText(strValue);
			// Bonus text is overwritten in order: BonusThings, then BonusRMB when non-zero, then
			// BonusGold when not "0", so the last of these that is set wins. BonusRMB under 10
			// gets one unit label and 10 or more another, e.g. 5 and 50 pick different labels.
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("BonusRMB"));
			int iBonusRMB = Integer.valueOf(strValue);
			if (iBonusRMB != 0) {
				TextView tv3 = (TextView) findViewById(R.id.Bonus);
				tv3.setText(strValue);
				if (iBonusRMB < 10)
					((TextView) findViewById(R.id.BonusType)).setText("个Q币");
				else
					((TextView) findViewById(R.id.BonusType)).setText("元话费");
			}
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("BonusGold"));
			if (!strValue.equalsIgnoreCase("0")) {
				TextView tv3 = (TextView) findViewById(R.id.Bonus);
				tv3.setText(strValue);
				((TextView) findViewById(R.id.BonusType)).setText("个乐币");
			}
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("WinnerCount"));
			TextView tv3 = (TextView) findViewById(R.id.WinnerCount);		
			// A WinnerCount of "0" is shown as the word for all attenders instead of a number.
			if (strValue.equalsIgnoreCase("0")) {
				tv3.setText("全部");
			}else{
				tv3.setText(strValue);
			}
			String strDateEnd = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("DateEnd"));
			String strTimeEnd = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("TimeEnd"));
			TextView tv4 = (TextView) findViewById(R.id.Datetime);
			tv4.setText(strDateEnd+" "+strTimeEnd);
			// NeedGold and NeedJifen are kept in fields; NeedGold is quoted again in the attend
			// confirmation.
			mstrNeedGold = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("NeedGold"));
			mstrNeedJifen = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("NeedJifen"));
			String strReturnGold  = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("ReturnGold"));
			strValue = "每个抽奖号需支付：" + mstrNeedGold
					+ " 个乐币" + "\n" + "若未中奖则返还：" + strReturnGold + " 个乐币";
			TextView tv5 = (TextView) findViewById(R.id.tips);
			tv5.setText(strValue);
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("AttendRule"));
			TextView tv6 = (TextView) findViewById(R.id.How2Attend);
			String strAttendCountPermitted = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("AttendCountPermitted"));
			// AttendCountPermitted picks the rule text: "0" allows repeated attempts with several
			// numbers, "100" ties the number count to each user's level, and any other value
			// states that fixed count.
			if(strAttendCountPermitted.equalsIgnoreCase("0")){
				strValue += "\n每个用户可以多次参与本期抽奖，获得多个抽奖号。";
			}else if(strAttendCountPermitted.equalsIgnoreCase("100")){
				strValue += "\n每个用户可以一次或多次参与本期抽奖，获得抽奖号的个数与各自的等级相等。";
			}else{
				strValue += "\n每个用户可以一次或多次参与本期抽奖，获得"+strAttendCountPermitted+"个抽奖号。";
			}
			tv6.setText(strValue);
			// BaseVersion is only the display form of the version requirement; IsValidUser
			// compares the separate BaseVerCode column.
			mstrBaseVersion  = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("BaseVersion"));
			String strBaseVersion = "★乐赚版本号大于等于："+mstrBaseVersion+"\n";
			strValue  = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("BaseUserGold"));
			String strBaseGold = "★乐币余额大于等于："+strValue;
			strValue = strBaseVersion+strBaseGold;
			TextView tv7 = (TextView) findViewById(R.id.AttendRule);
			tv7.setText(strValue);	
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("WinRule"));
			TextView tv8 = (TextView) findViewById(R.id.WinnerRule);
			tv8.setText(strValue);
			strValue = CurCursor.getString(CurCursor
					.getColumnIndexOrThrow("WinInfo"));
			tv = (TextView) findViewById(R.id.LotteryResult);
			tv.setText(strValue);
			String strPicFileSize = CurCursor.getString(CurCursor.getColumnIndexOrThrow("PostPicsSize"));
			// A null or "0" PostPicsSize means no picture, so GetPic is not started.
			if (strPicFileSize != null && !strPicFileSize.equalsIgnoreCase("0")) {
				GetPic();
			}
			// The comment table is emptied and the first attender page requested; mstrCountViewed
			// is still "0" here, so GetMore replaces the attender table.
			DbAdapter.DeleteCommentTable();
			GetMore(0);
		}
	}
	
	/**
	 * Applies dark or light colours to title, list, header, footer and footer text according to
	 * IsNightMode.
	 */
	private void DetectNightMode() {
		if (IsNightMode()) {
			mvTitleText.setTextColor(Color.LTGRAY);
			mvTitleBar.setBackgroundColor(Color.DKGRAY);
			mlistView.setBackgroundColor(Color.BLACK);
			mheaderView.setBackgroundColor(Color.BLACK);
			mfooterView.setBackgroundColor(Color.BLACK);
			tvGetmore.setTextColor(Color.GRAY);
		} else {
			mvTitleText.setTextColor(Color.BLACK);
			mvTitleBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.titlebar_lightgray_bg));
			mlistView.setBackgroundColor(Color.WHITE);
			mheaderView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.list_selector));
			mfooterView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.list_selector));
			tvGetmore.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Reads the boolean preference keyed by the night_mode_key string, false when unset.
	 */
	private Boolean IsNightMode() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		return settings.getBoolean(
				this.getResources().getString(R.string.night_mode_key), false);
	}

	/**
	 * Results from FullScreenView and LotterySetWinner are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
	}

	/**
	 * Hands the first visible position back to the caller with RESULT_CANCELED and closes; used by
	 * the back button and the back key.
	 */
	private void GoBack() {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("position", mCurPostion);
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
	}

	/**
	 * Rebinds the list to the whole cached attender table, not only the newest page, and derives
	 * the paging state from it.
	 */
	private void fillData() {
		mNotesCursor = DbAdapter.FetchAllLotteryAttenders();
		if (mNotesCursor != null) {
			if(mNotesCursor.getCount() != 0){
				// The last row's AttenderID becomes mstrLastInfoID; the cursor is rewound so the
				// adapter starts at the first row.
				mNotesCursor.moveToLast();
				mstrLastInfoID = mNotesCursor.getString(mNotesCursor
						.getColumnIndexOrThrow("AttenderID"));		
				mNotesCursor.moveToFirst();
			}
			// The row count becomes the next offset, e.g. 20 cached rows make the next GetMore
			// append with CountViewed "20".
			mstrCountViewed = String.valueOf(mNotesCursor.getCount());
			// startManagingCursor lets the activity deactivate and requery the cursor along with
			// its lifecycle.
			startManagingCursor(mNotesCursor);
			String[] from = new String[] { "UserNickName", "DatePosted",
					"Timestamp", "Content", "AttenderID", "WinnerInfo" };
			try {
				// Columns map to views by position: nickname, date, time, content, AttenderID into
				// floor_text, and WinnerInfo.
				CommonListAdapter listAdapter = new CommonListAdapter(this,
						R.layout.attender_item, mNotesCursor, from, new int[] {
								R.id.UserName, R.id.publish_date,
								R.id.publish_time, R.id.ItemContent,
								R.id.floor_text, R.id.winnerinfo });
				setListAdapter(listAdapter);
			} catch (Exception e) {
				Log.e("" + R.string.app_name + "lotterylistitem", e.toString());
			}
		}
	}

	/**
	 * Send-message and profile entries are always added; delete only when iIsAdmin is 1.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("功能菜单");
		menu.add(0, POST_SMS_ID, 0, R.string.menu_post_sms);
		if (iIsAdmin == 1) {
			menu.add(0, DELETE_ID, 0, R.string.menu_delete);
		}
		menu.add(0, PERSONALINFO_ID, 0, "查看个人资料");
	}

	public boolean onContextItemSelected(MenuItem item) {
		boolean bReturn = super.onContextItemSelected(item);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Position 0 is the header and mtotalItemCount - 1 the footer, so both are excluded; data
		// rows are shifted by one, e.g. list position 3 reads cursor row 2.
		if (info.position != 0
				&& info.position != (mtotalItemCount - 1)) {
			mNotesCursor = DbAdapter.FetchAllLotteryAttenders();
			if (null == mNotesCursor)
				return bReturn;
			Cursor c = mNotesCursor;
			c.moveToPosition(info.position - 1);
			String strTargetUser;
			switch (item.getItemId()) {
			// The delete entry performs no action.
			case DELETE_ID:
				break;
			case POST_SMS_ID:
				strTargetUser = c.getString(c
						.getColumnIndexOrThrow("UserName"));
				// Sending a private message to oneself is refused with a short toast.
				if (strTargetUser.equalsIgnoreCase(Misc.getUserName())) {
					Toast.makeText(getApplicationContext(), "不能给自己发送消息",
							Toast.LENGTH_SHORT).show();
					break;
				}
				String strTargetUserNickName = c.getString(c
						.getColumnIndexOrThrow("UserNickName"));
				String strConten = c.getString(c
						.getColumnIndexOrThrow("Content"));
				String strDate = c.getString(c
						.getColumnIndexOrThrow("DatePosted"));
				String strTime = c.getString(c
						.getColumnIndexOrThrow("Timestamp"));
				// UniSend receives the target user and the quoted attender entry, with sendtype
				// privatesms.
				Intent i = new Intent(this, UniSend.class);
				i.putExtra("nickname", strTargetUserNickName);
				i.putExtra("username", strTargetUser);
				i.putExtra("srccontent", strConten);
				i.putExtra("srcdate", strDate);
				i.putExtra("srctime", strTime);
				i.putExtra("sendtype", "privatesms");
				startActivity(i);
				break;
			case PERSONALINFO_ID:
				strTargetUser = c.getString(c
						.getColumnIndexOrThrow("UserName"));
				Intent j = new Intent(this, PersonalInfo.class);
				j.putExtra("UserName", strTargetUser);
				startActivity(j);
				break;
			}
		}
		return bReturn;
	}
	
	/**
	 * Posts the lottery id and Misc.getIMSI() to lotteryattend.asp and maps the plain-text reply
	 * to the result code described on iRet.
	 */
	private void AttendALottery()
	{
		if(mbIsAttending)
			return;
		mbIsAttending = true;
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog m_pDialog;
			private int iRet = -1;// -1:failed; 0:ok; 1:no payment account; 2:no QQ account; 3:no phone fee account
			@Override
			protected void onPreExecute() {
				m_pDialog = new ProgressDialog(LotteryListItem.this);
				m_pDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("正在参加，请稍候……");
				m_pDialog.setIndeterminate(false);
				m_pDialog.show();
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params) {
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("infoid", mstrInfoID));
				Postparams.add(new BasicNameValuePair("IMSI", Misc.getIMSI()));
				String strXml = MiscNet.getContentbyPost(Postparams,"lotteryattend.asp");
				// A null reply leaves iRet at -1, so onPostExecute shows whatever message
				// Misc.getToast holds.
				if (strXml == null)
					return null;
				// Replies are compared as whole strings; three specific texts name a missing
				// payout account, and any other text is stored with Misc.setToast and reported as
				// a failure.
				if(strXml.equalsIgnoreCase("ok"))
					iRet = 0;
				else if(strXml.equalsIgnoreCase("未绑定支付帐户"))
					iRet = 1;
				else if(strXml.equalsIgnoreCase("未绑定QQ支付帐户"))
					iRet = 2;
				else if(strXml.equalsIgnoreCase("未绑定话费支付帐户"))
					iRet = 3;
				else
					Misc.setToast(strXml);
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				m_pDialog.cancel();				
				if (iRet == 0) {
					// Resetting the count to "0" makes GetMore reload the attender table in
					// replace mode, rebuilding the list from its first page.
					mstrCountViewed = "0";
					GetMore(0);
					Toast.makeText(getApplicationContext(),
							"参加成功", Toast.LENGTH_SHORT)
							.show();
				} else if (-1 == iRet) {
					Misc.ShowDialog(LotteryListItem.this, Misc.getToast());	
				}else {
					String strInfo = "";
					switch(iRet){
						case 1:
							strInfo = "你尚未设置奖金接收帐户";
							break;
						case 2:
							strInfo = "你尚未设置QQ号以接收Q币";
							break;
						case 3:
							strInfo = "你尚未设置支付宝或手机号以接收奖金";
							break;
						default:
							break;
					}
					// Codes 1 to 3 each name the missing account and offer to open EditMyinfo for
					// the current user.
					strInfo += "\n是否立即去设置？";
					Dialog dialog = new AlertDialog.Builder(LotteryListItem.this)
					.setMessage(strInfo)
					.setPositiveButton("立即设置",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									Intent i = new Intent(
											LotteryListItem.this,
											EditMyinfo.class);
									i.putExtra("UserName",
											Misc.getUserName());
									startActivity(i);
								}
							})
					.setNegativeButton("放弃",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).create();
					dialog.show();	
				}
				// Cleared in every branch, allowing the next attempt.
				mbIsAttending = false;
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bReturn = true;
		switch (item.getItemId()) {
		// EXIT_ID is consumed without action; other ids go to the superclass.
		case EXIT_ID:
			break;
		default:
			bReturn = super.onMenuItemSelected(featureId, item);
			break;
		}
		return bReturn;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// GoBack finishes the activity with the position result; the key event still passes to the
		// superclass afterward.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * iCurposition is the list position restored after the adapter is rebuilt, so a load-more tap
	 * keeps the footer area in view.
	 */
	private void GetMore(final int iCurposition) {
		new AsyncTask<Void, Void, Void>() {
			private int iRet = 0;// -1 operator exception 0
									// success

			@Override
			protected void onPreExecute() {
				tvGetmore.setText(R.string.str_item_refreshing_comments);
				pBar2.setVisibility(View.VISIBLE);// 显示ProgressBar
				pBar2.setProgress(0);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (mstrCountViewed.equalsIgnoreCase("0")) {
					iRet = Do_GetData(REPLACE_MODE);
				} else {
					iRet = Do_GetData(APPEND_MODE);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				pBar2.setVisibility(View.GONE);
				if (iRet == 0) {
					// fillData sets a new adapter, which returns the list to the top, hence the
					// setSelection that follows.
					fillData();
					mHomeListView.setSelection(iCurposition);
					// The footer says no more data when the last cached AttenderID is "1",
					// otherwise it offers another page.
					if (mstrLastInfoID.equalsIgnoreCase("1")) {
						tvGetmore.setText("已无更多数据");
					} else {
						tvGetmore.setText("点击查看更多");
					}
					Toast.makeText(getApplicationContext(), "刷新成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// On failure the message held by Misc.getToast is shown.
					Toast.makeText(getApplicationContext(),
							Misc.getToast(), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Only the last item, the footer, triggers a fetch; e.g. with 22 items (header, 20 attenders,
	 * footer) a tap at position 21 calls GetMore(21).
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (mtotalItemCount == position + 1) {
			GetMore(position);
		}
	}

	/**
	 * Posts InfoID and the cached count as paging offset, then stores the reply. Returns -1 when
	 * no reply came back or it could not be parsed, 0 otherwise.
	 */
	private int Do_GetData(int iInsertMode) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("InfoID", mstrInfoID));
		Postparams.add(new BasicNameValuePair("CountViewed", mstrCountViewed));
		String strXml = MiscNet.getContentbyPost(Postparams,
				"lottery_getattender.asp");
		if (strXml == null)
			return -1;
		if (SaveXMLtoDatabase(strXml, iInsertMode) == -1)
			return -1;
		return 0;
	}

	/**
	 * Scrolls back to the header; wired to taps on the title.
	 */
	public void GoTop() {
		mHomeListView.setSelection(0);
	} 
	
	/**
	 * Streams the attender XML into the local table inside one transaction: each known element
	 * name selects a column, its text becomes the value, and each closing row element inserts the
	 * collected values. Returns -1 on a parse or read error during the walk, 0 otherwise.
	 */
	@SuppressWarnings("null")
	private int SaveXMLtoDatabase(String strXMLFile, int iInsertMode) {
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
		int iIsValidKey = 0;
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		DbAdapter.beginTransaction();
		// In replace mode the old rows are deleted within the same transaction as the new inserts.
		if (iInsertMode == REPLACE_MODE) {
			DbAdapter.DeleteLotteryAttenderTable();
		}
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
			} else if (eventType == XmlPullParser.START_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 1;
					// NickName is stored under UserNickName; the other known tags keep their own
					// names.
					if (Tag.equalsIgnoreCase("AttenderID")) {
						key = "AttenderID";
					} else if (Tag.equalsIgnoreCase("UserName")) {
						key = "UserName";
					} else if (Tag.equalsIgnoreCase("NickName")) {
						key = "UserNickName";
					} else if (Tag.equalsIgnoreCase("DatePosted")) {
						key = "DatePosted";
					} else if (Tag.equalsIgnoreCase("Timestamp")) {
						key = "Timestamp";
					} else if (Tag.equalsIgnoreCase("Content")) {
						key = "Content";
					}else if (Tag.equalsIgnoreCase("NeedGold")) {
						key = "NeedGold";
					}else if (Tag.equalsIgnoreCase("NeedJifen")) {
						key = "NeedJifen";
					} else if (Tag.equalsIgnoreCase("WinnerInfo")) {
						key = "WinnerInfo";
					}else if (Tag.equalsIgnoreCase("DateEnd")) {
						key = "DateEnd";
					}else if (Tag.equalsIgnoreCase("TimeEnd")) {
						key = "TimeEnd";
					}else if (Tag.equalsIgnoreCase("BonusRMB")) {
						key = "BonusRMB";
					}else if (Tag.equalsIgnoreCase("BonusGold")) {
						key = "BonusGold";
					}else if (Tag.equalsIgnoreCase("BonusThings")) {
						key = "BonusThings";
					}else if (Tag.equalsIgnoreCase("ReturnGold")) {
						key = "ReturnGold";
					}else if (Tag.equalsIgnoreCase("ReturnJifen")) {
						key = "ReturnJifen";
					}else {
						iIsValidKey = 0;
					}
					// An empty string is stored first so an element with no text still yields its
					// column.
					if (1 == iIsValidKey) {
						initialValues.put(key, "");
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					// Any closing tag stops text capture, so whitespace between elements does not
					// overwrite the last value.
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						DbAdapter.InsertANewLotteryAttender(initialValues);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if (value != null && iIsValidKey == 1) {
					// DateEnd values pass through Misc.EraseYear before storing.
					if(key.equalsIgnoreCase("DateEnd")){
						value = Misc.EraseYear(value);
					}
					initialValues.put(key, value);
				}
			}
			try {
				// A parse error ends the transaction without committing and returns -1.
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				DbAdapter.endTransaction();
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				DbAdapter.endTransaction();
				return -1;
			}
		}
		// Reached only after END_DOCUMENT, so the whole reply is committed together; the return
		// value is 0 here.
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		return iLastInfoID;
	}

	/**
	 * Runs on GetPic's background thread. Resolves the picture id from the shown lottery row,
	 * fetching its metadata from the server when the local picture table lacks it, then takes the
	 * file from the cache directory or downloads it and builds mResizeBmp. Returns the downloaded
	 * bytes for GetPic to cache, or null when nothing was downloaded or decoding failed.
	 */
	private byte[] Do_GetPic() {
		byte[] filebytedata = null;
		if (mListTableCursor == null) {
			return null;
		}
		String strPicPID1 = mListTableCursor.getString(mListTableCursor
				.getColumnIndexOrThrow("PostPicID1"));
		Cursor CurCursor = DbAdapter.FetchPicByID(strPicPID1);
		if (CurCursor == null || CurCursor.getCount() == 0) {
			int iRet = Do_GetPicInfoById(strPicPID1);
			if (-1 == iRet) {
				return null;
			}
			// Queried again after Do_GetPicInfoById stored the metadata; still empty means
			// failure.
			CurCursor = DbAdapter.FetchPicByID(strPicPID1);
			if (CurCursor == null || CurCursor.getCount() == 0)
				return null;
		}
		String strPicPath = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicPath"));
		mstrPicName = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicFilename"));
		mstrPicWidth = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicWidth"));
		mstrPicHeight = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicHeight"));
		mstrPicFileType = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicFileType"));
		String strPicFileSize = CurCursor.getString(CurCursor
				.getColumnIndexOrThrow("PicFileSize"));
		int iPicFilesize = Integer.valueOf(strPicFileSize);
		filebytedata = null;
		File checkFile = new File(FileManager.getPicDir() + "/" + mstrPicName);
		// A cached file is reused when its length equals PicFileSize or is one byte shorter, e.g.
		// 10240 or 10239 for a size of 10240; otherwise it is downloaded again.
		if (!checkFile.exists()
				|| (checkFile.length() != iPicFilesize && checkFile.length() != iPicFilesize - 1)) {
			filebytedata = MiscNet.getBinaryFilebyte(strPicPath, mstrPicName,
					mBarGetPic, false);
			if (filebytedata == null)
				return null;
			int iFileDataLen = filebytedata.length;
			if (iFileDataLen == 0)
				return null;
			// The download is checked with the same one-byte tolerance; a mismatch removes any
			// file of that name and fails.
			if (iFileDataLen == iPicFilesize
					|| iFileDataLen == iPicFilesize - 1) {
				MyProgressBar
						.SetText("下载成功；图片准备中...");
				mBarGetPic.setProgress(100);
				mBarGetPic.setProgress(100);
			} else {
				File DoublecheckFile = new File(FileManager.getPicDir() + "/"
						+ mstrPicName);
				if (DoublecheckFile.exists())
					DoublecheckFile.delete();
				return null;
			}

		} else { // 本地文件存在
			MyProgressBar.SetText("正从本地缓存读取图片...");
			mBarGetPic.setProgress(100);
		}
		// The scale fits the picture to screen width, e.g. a 640-pixel picture on a 480-pixel
		// screen gives 0.75; an equal width keeps 0.99.
		double scale = 0.99;
		int iPicWidth = Integer.valueOf(mstrPicWidth);
		int iPicHeight = Integer.valueOf(mstrPicHeight);
		if (Misc.getScreenWidth() != iPicWidth) {
			scale = (double) Misc.getScreenWidth()
					/ (double) iPicWidth;
		}
		String strFileName = FileManager.getPicDir() + "/" + mstrPicName;
		Bitmap bmp = null;
		// Cached files are decoded from disk, fresh downloads from the byte array.
		if (filebytedata == null) {
			bmp = BitmapFactory.decodeFile(strFileName);
		} else {
			bmp = BitmapFactory.decodeByteArray(filebytedata, 0,
					filebytedata.length);
		}
		if (bmp != null) {
			float scaleWidth = 1;
			float scaleHeight = 1;
			scaleWidth = (float) (scaleWidth * scale);
			scaleHeight = (float) (scaleHeight * scale);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// createBitmap takes the full stored width and height and scales through the matrix;
			// the source is recycled at once since only the resized copy is kept.
			mResizeBmp = Bitmap.createBitmap(bmp, 0, 0, iPicWidth, iPicHeight,
					matrix, true);
			bmp.recycle();
			bGetPicOK = true;
		} else {
			// After a failed decode the method returns null, so GetPic writes nothing to the
			// cache.
			filebytedata = null;
		}
		return filebytedata;
	}

	/**
	 * Posts the picture id to getpicinfo.asp; a null or "fail" reply gives -1, anything else is
	 * stored by SavePicInfotoDatabase and gives 0 whatever that parse finds.
	 */
	public static int Do_GetPicInfoById(String strPicPID) {
		List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
		Postparams.add(new BasicNameValuePair("picpid", strPicPID));
		String strXml = MiscNet.getContentbyPost(Postparams,
				"getpicinfo.asp");
		if (strXml == null || strXml.equalsIgnoreCase("fail")) {
			return -1;
		}
		SavePicInfotoDatabase(strXml);

		return 0;
	}

	/**
	 * Stores picture metadata rows the way SaveXMLtoDatabase stores attenders, but a parse or read
	 * error just ends the loop, so rows inserted before it are still committed; returns 0.
	 */
	private static int SavePicInfotoDatabase(String strXMLFile) {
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
		int iIsValidKey = 0;
		int eventType = 0;
		try {
			eventType = xpp.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		DbAdapter.beginTransaction();
		ContentValues initialValues = new ContentValues();
		String key = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
			} else if (eventType == XmlPullParser.START_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 1;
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
						// MiniPicFilename is stored under the MiniPicName column.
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

					if (1 == iIsValidKey) {
						initialValues.put(key, "");
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String Tag = xpp.getName();
				if (Tag != null) {
					iIsValidKey = 0;
					if (Tag.equalsIgnoreCase("row")) {
						DbAdapter.InsertAPic(initialValues);
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				String value = xpp.getText();
				if (value != null && iIsValidKey == 1) {
					initialValues.put(key, value);
				}
			}
			try {
				eventType = xpp.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventType = XmlPullParser.END_DOCUMENT;
			}
		}
		DbAdapter.setTransactionSuccessful();
		DbAdapter.endTransaction();
		return iLastInfoID;
	}

	/**
	 * Shows the progress bar, loads the picture in the background through Do_GetPic, and displays
	 * mResizeBmp when bGetPicOK was set.
	 */
	private void GetPic() {
		new AsyncTask<Void, Void, Void>() {
			private byte[] filedata = null;

			@Override
			protected void onPreExecute() {
				MyProgressBar.SetText("准备下载图片...");
				mBarGetPic.setProgress(0);
				mBarGetPic.setIndeterminate(false);
				mBarGetPic.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Waits in one-second steps while another load is marked running, then marks its
				// own, so overlapping calls use bIsPicLoading and mResizeBmp one after another.
				while (bIsPicLoading) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}
				bIsPicLoading = true;
				bGetPicOK = false;
				filedata = Do_GetPic();
				bIsPicLoading = false;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try {
					// Pauses one second before hiding the bar; if a new load has started
					// meanwhile, the bar and image are left for that load.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
				}
				if (!bIsPicLoading) {
					mBarGetPic.setVisibility(View.GONE);
					if (bGetPicOK) {
						mPicView.setImageBitmap(mResizeBmp);
						mPicView.setVisibility(View.VISIBLE);
						// Only freshly downloaded bytes are written, on a separate thread after a
						// one-second pause, so a later Do_GetPic finds the file in the cache
						// directory.
						if (filedata != null) {
							Thread mThread = new Thread() {
								@Override
								public void run() {
									File file = new File(
											FileManager.getPicDir(),
											mstrPicName);
									try {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										FileOutputStream fileOutputStream = new FileOutputStream(
												file);
										fileOutputStream.write(filedata, 0,
												filedata.length);
										fileOutputStream.flush();
										fileOutputStream.close();
										filedata = null;
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							};
							mThread.start();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"下载失败，请重新进入此界面再次尝试下载", Toast.LENGTH_LONG);
					}
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * The lifecycle overrides below add nothing beyond the superclass.
	 */
	protected void onRestart() {
		super.onRestart();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
}
