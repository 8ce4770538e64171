/*
 * Settings screen built from R.xml.preferences. On creation it reads the auto-get-more switch from
 * the default shared preferences and logs it. The back key closes it with a cancelled result.
 */
package com.torvitec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

public class Preference extends PreferenceActivity {
	ListPreference updateFrequencyListPref;
	CheckBoxPreference updateSwitchCheckPref;
	String updateFrequencyKey;
	String updateSwitchKey;
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        updateSwitchKey = getResources().getString(R.string.auto_get_more_key);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // true is returned when the key has never been stored.
        Boolean updateSwitch = settings.getBoolean(updateSwitchKey, true);
        Log.v("Preference", Boolean.valueOf(updateSwitch).toString());
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			// GoBack sets the cancelled result and finishes before the default back handling below
			// also runs.
			GoBack();
		 }
		 return super.onKeyDown(keyCode, event);
	 }
    
    private void GoBack()
    {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		mIntent.putExtras(bundle);
		setResult(RESULT_CANCELED, mIntent);
		finish();
    }
}
