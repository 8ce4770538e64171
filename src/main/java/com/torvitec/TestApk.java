/*
 * Reads a package name and an activity class name, refuses empty input with a toast, and starts
 * that activity through an explicit ACTION_VIEW intent.
 */
package com.torvitec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Admin tool: opens an installed package's activity by its package and class name.
 */
public class TestApk extends Activity {
	private EditText meditPackageName = null;
	private EditText meditMainActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.testapk);
		meditPackageName = (EditText) findViewById(R.id.edittext_packagename);
		meditMainActivity = (EditText) findViewById(R.id.edittext_mainactivity);
		Button ButtonOpen = (Button) findViewById(R.id.btn_open);
		ButtonOpen.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so input of spaces only counts as empty.
				String strPackageName = meditPackageName.getText().toString().trim();
				String strMainActivity = meditMainActivity.getText().toString().trim();
				if (strPackageName.equals("") || strMainActivity.equals("")) {
					Toast.makeText(TestApk.this, "请输入包名和Activity名", Toast.LENGTH_SHORT).show();
					return;
				}
				// The class name is used as given; it must be the full class name, not one
				// relative to the package.
				ComponentName comp = new ComponentName(strPackageName, strMainActivity);
				Intent intent = new Intent();
				intent.setComponent(comp);
				intent.setAction(Intent.ACTION_VIEW);
				try {
					// ActivityNotFoundException, thrown when no such activity exists, becomes a
					// toast naming the package and class instead of a crash.
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(TestApk.this, "无法打开 " + strPackageName + "/" + strMainActivity, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
