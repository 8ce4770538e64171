/*
 * Shows the banner_activity layout, and its back button closes the activity with RESULT_OK and an
 * Intent that carries an empty Bundle.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class UmengExchange extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.banner_activity);

		Button ButtonBack = (Button) findViewById(R.id.btn_btn_back);
		ButtonBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);

				setResult(RESULT_OK, mIntent);

				finish();
			}
		});
	}

}
