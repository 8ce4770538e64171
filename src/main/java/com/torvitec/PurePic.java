/*
 * onCreate reads the table name, wires the grid and, if the table has no rows, runs GetNewer.
 * Otherwise, and after a download, fillData binds a PicAdapter over a fresh cursor and restores
 * the scroll position kept in Misc.miPurePicListIndexLast. PicAdapter reads the shared
 * mNotesCursor by position and loads each thumbnail through AsyncImageLoader.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The picture board as a grid of thumbnails: today's pictures are downloaded when the board's
 * table is empty, and a tap opens the post in ListItem.
 */
public class PurePic extends Activity {
	/**
	 * Stays "" when the intent has no extras.
	 */
	private String mstrTableName = "";
	private GridView mGridView = null;
	private ProgressBar mProgressBar = null;
	private Cursor mNotesCursor = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purepic);
		new DbAdapter(this).open();

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			mstrTableName = extras.getString("TableName");

		mProgressBar = (ProgressBar) findViewById(R.id.PurePicProgressBar);
		mGridView = (GridView) findViewById(R.id.picgridview);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent(PurePic.this, ListItem.class);
				// ListItem gets the tapped grid position as a string plus the same table name.
				i.putExtra("CurPosition", String.valueOf(position));
				i.putExtra("TableName", mstrTableName);
				startActivityForResult(i, 0);
			}
		});
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Saved on every scroll so fillData can restore the position on a later visit.
				Misc.miPurePicListIndexLast = firstVisibleItem;
			}
		});

		// A null cursor skips the download and goes to fillData, which then returns without an
		// adapter.
		mNotesCursor = DbAdapter.FetchAllPosts(mstrTableName);
		if (mNotesCursor != null && mNotesCursor.getCount() == 0)
			GetNewer();
		else
			fillData();
	}

	private void fillData() {
		// Fetched again so rows saved by GetNewer are included.
		mNotesCursor = DbAdapter.FetchAllPosts(mstrTableName);
		if (mNotesCursor == null)
			return;
		// Ties the cursor to the activity lifecycle, so the activity deactivates and closes it.
		startManagingCursor(mNotesCursor);
		mGridView.setAdapter(new PicAdapter());
		mGridView.setSelection(Misc.miPurePicListIndexLast);
	}

	private void GetNewer() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				Calendar c = Calendar.getInstance();
				List<NameValuePair> Postparams = new ArrayList<NameValuePair>();
				Postparams.add(new BasicNameValuePair("Tablename", mstrTableName));
				Postparams.add(new BasicNameValuePair("Action", "Refresh"));
				Postparams.add(new BasicNameValuePair("LastInfoID", "1"));
				Postparams.add(new BasicNameValuePair("ShowedCount", "1"));
				// Calendar months start at 0, hence +1. Month and day are not zero-padded, so
				// month index 2 is sent as "3".
				Postparams.add(new BasicNameValuePair("BeginDate", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE)));
				String strXml = MiscNet.getContentbyPost(Postparams, "getcommonblock.asp");
				// Only a non-null reply is written into the table.
				if (strXml != null)
					CommonBlock.SaveXMLtoDatabase(strXml, 0, mstrTableName);
				return strXml;
			}

			@Override
			protected void onPostExecute(String strXml) {
				mProgressBar.setVisibility(View.GONE);
				// On failure a toast is shown, but fillData still runs and shows whatever the
				// table holds.
				if (strXml == null)
					Toast.makeText(PurePic.this, Misc.getToast(), Toast.LENGTH_SHORT).show();
				fillData();
			}
		}.execute();
	}

	/**
	 * Reads mNotesCursor at every call, so it always reflects the cursor fillData last set.
	 */
	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNotesCursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view per call means no thumbnail from a recycled cell can linger.
			ImageView iv = (ImageView) LayoutInflater.from(PurePic.this).inflate(R.layout.purepic_item, parent, false);
			mNotesCursor.moveToPosition(position);
			String strPicFileSize = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("PostPicsSize"));
			// With no pictures the cell keeps the layout's default image.
			if (strPicFileSize != null && !strPicFileSize.equals("0")) {
				String strPicID = mNotesCursor.getString(mNotesCursor.getColumnIndexOrThrow("PostPicID1"));
				// A bitmap returned at once is set below; one delivered later through the callback
				// is set there. A null from either path leaves the view unchanged.
				Bitmap cachedImage = new AsyncImageLoader().downloadDrawableFromPID(strPicID, null, iv,
						new AsyncImageLoader.ImageDownloadCallBack() {
							public void downloaded(ProgressBar pBar, Bitmap bmp, ImageView imageView) {
								if (bmp != null)
									imageView.setImageBitmap(bmp);
							}
						});
				if (cachedImage != null)
					iv.setImageBitmap(cachedImage);
			}
			return iv;
		}
	}
}
