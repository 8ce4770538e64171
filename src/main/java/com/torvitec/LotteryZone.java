/*
 * Shows lotteries in two tabs, each hosting a LotteryList whose TableName extra selects the table
 * it lists: running lotteries first, then all lotteries. After the tabs are added, each tab's
 * height and title size are set from the screen width, and the running tab is selected.
 */
package com.torvitec;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

public class LotteryZone extends TabActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lotteryzone);
		
		getResources();
		
	    TabHost tabHost = getTabHost();
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom() - 5);
	    
	    //正在进行的抽奖
	    Intent intent = new Intent().setClass(this, LotteryList.class);
	    // LotteryList receives the table name through this extra, the same key LotterySetWinner
	    // reads.
	    intent.putExtra("TableName", "running_lotterytable");
	    TabSpec spec = tabHost.newTabSpec("running").setIndicator("正在进行").setContent(intent);
        tabHost.addTab(spec);
	    
	    
	    //历史抽奖
	    intent = new Intent().setClass(this, LotteryList.class);
	    intent.putExtra("TableName", "all_lotterytable");
	    spec = tabHost.newTabSpec("all").setIndicator("历史抽奖").setContent(intent);
        tabHost.addTab(spec);
        
        //调整tabwidget大小
        TabWidget mTabWidget = tabHost.getTabWidget();
        // The width checks run from widest to narrowest and the first match wins: a 600-wide
        // screen fails 640 but passes 480, so its tabs get height 48 and a 15sp title.
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
        	// look for the title view and adjust the font size
            TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
        	
            if (Misc.getScreenWidth() >= 640) {
            	mTabWidget.getChildAt(i).getLayoutParams().height = 68;
	            tv.setTextSize(16);
        	}
            else if (Misc.getScreenWidth() >= 480) {
            	mTabWidget.getChildAt(i).getLayoutParams().height = 48;
	            tv.setTextSize(15);
            } else {
            	mTabWidget.getChildAt(i).getLayoutParams().height = 30;
	            tv.setTextSize(12);
            }
        }
        
	    tabHost.setCurrentTab(0);	//默认进入正在进行的
	}
}
