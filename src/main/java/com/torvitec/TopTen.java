/*
 * Picks a list set from the "type" extra and adds one CommonList tab per entry. Each tab passes
 * its list key as "listtype" and uses that key as its tag.
 */
package com.torvitec;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

/**
 * The top lists, each a CommonList in its own tab: for type "weektop" the week's lebi ranking and
 * recommendation ranking, for any other type the all-time credit, grade, lebi and RMB rankings.
 */
public class TopTen extends TabActivity {
	/**
	 * Each pair is the list key sent to CommonList and the tab label.
	 */
	private static final String[][] WEEK_LISTS = {{"weektopgold", "本周乐币榜"}, {"weektoptuijian", "本周推荐榜"}};
	private static final String[][] ALL_LISTS = {{"jifenbang", "积分榜"}, {"topgrade", "等级榜"}, {"topgold", "乐币榜"}, {"toprmb", "人民币榜"}};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topten);

		TabHost tabHost = getTabHost();
		// equals on the literal also covers a missing extra, which gets the all-time lists.
		String[][] lists = "weektop".equals(getIntent().getStringExtra("type")) ? WEEK_LISTS : ALL_LISTS;
		for (String[] list : lists) {
			Intent intent = new Intent().setClass(this, CommonList.class);
			intent.putExtra("listtype", list[0]);
			TabSpec spec = tabHost.newTabSpec(list[0]).setIndicator(list[1]).setContent(intent);
			tabHost.addTab(spec);
		}

		// Opens on the first list of whichever set was chosen.
		tabHost.setCurrentTab(0);
	}
}
