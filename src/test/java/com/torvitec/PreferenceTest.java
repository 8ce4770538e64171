/*
 * Checks the settings screen: it loads its defaults (text size 16.0, night mode off), writes a
 * changed checkbox straight to the default shared preferences, and finishes with RESULT_CANCELED
 * on the back key.
 */
package com.torvitec;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Extends no shared base class, so it uses the plain Robolectric runner and no signed-in state.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    @Test
    public void settingsLoadSaveAndBack() {
        Preference screen = Robolectric.buildActivity(Preference.class).setup().get();
        String nightKey = screen.getString(R.string.night_mode_key);
        CheckBoxPreference night = (CheckBoxPreference) screen.findPreference(nightKey);
        ListPreference size = (ListPreference) screen.findPreference(screen.getString(R.string.list_content_textsize_key));
        assertNotNull(night);
        // The list preference holds the size as the string "16.0".
        assertEquals("16.0", size.getValue());
        assertFalse(night.isChecked());

        night.setChecked(true);
        // The change is stored at once under the same key, with no save step.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean(nightKey, false));

        // A back key sent directly to onKeyDown must finish the screen and leave the result at
        // RESULT_CANCELED.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(screen).getResultCode());
    }
}
