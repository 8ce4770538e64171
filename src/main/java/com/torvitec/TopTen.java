package com.torvitec;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

/**
 * The week's top lists ("weektop"): the lebi ranking and the recommendation ranking, each a
 * CommonList in its own tab.
 */
public class TopTen extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topten);

		TabHost tabHost = getTabHost();

		//本周乐币榜
		Intent intent = new Intent().setClass(this, CommonList.class);
		intent.putExtra("listtype", "weektopgold");
		TabSpec spec = tabHost.newTabSpec("weektopgold").setIndicator("本周乐币榜").setContent(intent);
		tabHost.addTab(spec);

		//本周推荐榜
		intent = new Intent().setClass(this, CommonList.class);
		intent.putExtra("listtype", "weektoptuijian");
		spec = tabHost.newTabSpec("weektoptuijian").setIndicator("本周推荐榜").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
	}
}
