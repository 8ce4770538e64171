/*
 * Shows either a help screen or a how-to-play screen, chosen by the type extra, and returns
 * RESULT_OK to the caller when the back button is pressed. Only the help screen fetches two
 * pictures in the background. It sets them as backgrounds of its two image views once the task
 * finishes. The back button id must exist in both layouts, since it is looked up after either one
 * is set.
 */
package com.torvitec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class Help extends Activity {
	private ImageView imageStepOne = null;
	private ImageView imageStepTwo = null;
	private Drawable mdrawbleHelp1 = null;
	private Drawable mdrawbleHelp2 = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String strType = "";
        Bundle extras = getIntent().getExtras();
        // Without extras strType stays empty and the how-to-play layout is chosen; calling
        // equalsIgnoreCase on the literal also copes with a null extra.
        if (extras != null)
        	strType = extras.getString("type");
        if("help".equalsIgnoreCase(strType)){
        	setContentView(R.layout.help);
        	imageStepOne = (ImageView) findViewById(R.id.image_stepone);
        	imageStepTwo = (ImageView) findViewById(R.id.image_steptwo);
        	LoadPic();
        }else
        	setContentView(R.layout.howplay);
        Button ButtonBack = (Button) findViewById(R.id.btn_back_register);
		ButtonBack.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// An empty bundle goes back with the result, so the caller receives nothing
				// besides RESULT_OK.
				Bundle bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(RESULT_OK, mIntent);
                finish();
			}
		});
	}
	/**
	 * Downloads the two help pictures from the website into the picture directory and shows them
	 * in imageStepOne and imageStepTwo.
	 */
	private void LoadPic(){
		class PicAsyncTask extends AsyncTask<Void, Void, Void> {
			@Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... params) {
            	// Runs off the main thread; both files are fetched before getDrawable is called
            	// for either name.
            	MiscNet.getBinaryFile("", "help1.jpg", null);
            	MiscNet.getBinaryFile("", "help2.jpg", null);
            	mdrawbleHelp1 = MiscNet.getDrawable("help1.jpg");
            	mdrawbleHelp2 = MiscNet.getDrawable("help2.jpg");
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread, so the views can be changed here; a
                // picture that did not load leaves its view as it was.
                if(mdrawbleHelp1 != null){
					// Bounds are two thirds of each screen dimension, multiplied before the
					// integer division; a 720x480 screen gives 480x320.
					mdrawbleHelp1.setBounds(0, 0, Misc.getScreenWidth() * 2 / 3, Misc.getScreenHeight() * 2 / 3);
					imageStepOne.setBackgroundDrawable(mdrawbleHelp1);
            	}
				if(mdrawbleHelp2 != null){
					mdrawbleHelp2.setBounds(0, 0, Misc.getScreenWidth() * 2 / 3, Misc.getScreenHeight() * 2 / 3);
					imageStepTwo.setBackgroundDrawable(mdrawbleHelp2);
				}
            }
        }
		// A new task is built on each call, since an AsyncTask instance can be executed only once.
		new PicAsyncTask().execute();
	}
}
