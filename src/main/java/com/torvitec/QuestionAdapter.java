/*
 * The constructor reads the option count, the single-choice flag and the option texts from one
 * cursor row, and it resets the shared isSelected map. getView shows both a check box and a radio
 * button per row, hides the one not used, and sets both from isSelected.
 */
package com.torvitec;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The options of the one question at a cursor position: a radio button each for a single choice,
 * a check box each for a multiple choice. isSelected holds the check state of each option and is
 * reset for every new question.
 */
public class QuestionAdapter extends BaseAdapter {
	/**
	 * Public and static, so other code reads and changes check states here, keyed by option index
	 * from 0. The constructor replaces the map, so a reference kept from an earlier question goes
	 * stale.
	 */
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;
	private List<String> mOptions = new ArrayList<String>();
	private boolean mbIsSingle;
	private int mLayout;

	/**
	 * Caches the row's lookups in the view tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CheckBox cBox;
		RadioButton rBtn;
		TextView tvSelection;
	}

	/**
	 * kind "adQuestion" reads an AdQuestion row (Option1..7), "personalinfo" a PersonalInfoCtrl
	 * row (Selection1..7).
	 */
	public QuestionAdapter(Context context, Cursor c, int position, String kind) {
		mInflater = LayoutInflater.from(context);
		String strPrefix, strCount, strSingle;
		if (kind.equalsIgnoreCase("adQuestion")) {
			strPrefix = DbAdapter.KEY_ADQUESTION_SELECTION_PREFIX;
			strCount = DbAdapter.KEY_ADQUESTION_OPTIONCOUNT;
			strSingle = DbAdapter.KEY_ADQUESTION_ISSINGLEOPTION;
			mLayout = R.layout.xtestquestion_item;
		} else {
			strPrefix = DbAdapter.KEY_PERSONALINFO_CTRL_SELECTION_PREFIX;
			strCount = DbAdapter.KEY_PERSONALINFO_CTRL_SELCOUNT;
			strSingle = DbAdapter.KEY_PERSONALINFO_CTRL_ISSINGLESEL;
			mLayout = R.layout.editpersonalinfo_item;
		}
		// Moves the caller's cursor as a side effect.
		c.moveToPosition(position);
		// The count is stored as text; a missing or non-numeric value makes Integer.valueOf throw.
		int iCount = Integer.valueOf(c.getString(c.getColumnIndexOrThrow(strCount)));
		// Only the exact string "1" means a single choice.
		mbIsSingle = "1".equals(c.getString(c.getColumnIndexOrThrow(strSingle)));
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < iCount; i++) {
			// A count of 3 reads columns prefix+"1" to prefix+"3" into indexes 0 to 2. A count
			// above the columns the table has makes getColumnIndexOrThrow throw.
			mOptions.add(c.getString(c.getColumnIndexOrThrow(strPrefix + (i + 1))));
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return mOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, null);
			holder = new ViewHolder();
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);
			holder.rBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
			holder.tvSelection = (TextView) convertView.findViewById(R.id.text_selection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvSelection.setText(mOptions.get(position));
		// Both widgets exist in every row; only the visible one matters.
		holder.cBox.setVisibility(mbIsSingle ? View.GONE : View.VISIBLE);
		holder.rBtn.setVisibility(mbIsSingle ? View.VISIBLE : View.GONE);
		// getView only reads the map, so after changing isSelected call notifyDataSetChanged to
		// redraw. Every index has an entry from the constructor, so unboxing never sees null.
		holder.cBox.setChecked(isSelected.get(position));
		holder.rBtn.setChecked(isSelected.get(position));
		return convertView;
	}
}
