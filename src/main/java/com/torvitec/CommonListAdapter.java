/*
 * Each getView inflates a fresh row and moves the cursor to the position, or picks the map when
 * there is no cursor. It then walks Elements and DbColums in parallel, so DbColums needs at least
 * as many entries as Elements.
 */
package com.torvitec;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The plain list adapter: DbColums[i] (a cursor column or a map key) fills the view Elements[i],
 * with smileys. Count, _id and night mode come from BlockListAdapter, whose layout branches it
 * does not use.
 */
public class CommonListAdapter extends BlockListAdapter {

	public CommonListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	public CommonListAdapter(Context context, int layout, List<Map<String, Object>> list, String[] from, int[] to) {
		super(context, layout, list, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused. That keeps appended LendType text from leaking between
		// rows.
		convertView = layoutInflater.inflate(mLayout, null, false);
		Map<String, Object> map = null;
		// A cursor, when present, wins over the list.
		if (CurCursor != null)
			CurCursor.moveToPosition(position);
		else
			map = mList.get(position);
		boolean bNight = IsNightMode();
		// Records which TextViews already got text in this row, so later columns bound to the same
		// view append instead of replacing.
		HashSet<Integer> bound = new HashSet<Integer>();

		for (int i = 0; i < Elements.length; i++) {
			String strValue;
			if (CurCursor != null) {
				strValue = CurCursor.getString(CurCursor.getColumnIndexOrThrow(DbColums[i]));
			} else {
				Object value = map.get(DbColums[i]);
				strValue = (value == null) ? null : value.toString();
			}
			// null becomes "", which hides pictures and blanks text.
			if (strValue == null)
				strValue = "";

			View v = convertView.findViewById(Elements[i]);
			if (v instanceof ImageView) {
				// a picture column holds its size: the marker shows only when there is one
				v.setVisibility((strValue.equals("") || strValue.equals("0")) ? View.GONE : View.VISIBLE);
				continue;
			}
			TextView tv = (TextView) v;
			// Empty or zero amounts are skipped entirely. If every column is skipped, the view
			// keeps its layout text.
			if (Elements[i] == R.id.LendType) {
				// Borrow (income), Lend (spending) and Memo share one view: "+5 -0 memo" reads "+5 memo"
				if (strValue.equals("") || strValue.equals("0"))
					continue;
				if (DbColums[i].equalsIgnoreCase("Borrow"))
					strValue = "+" + strValue;
				else if (DbColums[i].equalsIgnoreCase("Lend"))
					strValue = "-" + strValue;
				// Example: Borrow "5", Lend "0" and Memo "memo" give setText("+5"), a skip, then
				// an appended " memo".
				if (!bound.add(Elements[i])) {
					tv.append(" ");
					tv.append(parser.replace(strValue));
					continue;
				}
			}
			tv.setText(parser.replace(strValue));
			// Only the first text set on a view gets the night colour explicitly; appended text
			// uses the view's existing colour.
			if (bNight)
				tv.setTextColor(Config.miTextColorInNightMode);
		}
		return convertView;
	}
}
