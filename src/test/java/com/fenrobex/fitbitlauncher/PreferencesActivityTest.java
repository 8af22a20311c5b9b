/*
 * Drives PreferencesActivity through its UI under Robolectric. openSettings clicks the settings
 * button on a MainActivity and builds the settings screen from the intent that click started.
 * choose taps the schedule row and then an item of the list dialog it opens. The tests check three
 * things: the fourth item opens a time picker whose saved time reaches the main screen's info
 * text, another item is stored with no picker, and the up button finishes the screen.
 */
package com.fenrobex.fitbitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private PreferencesActivity openSettings() {
        MainActivity main = main();
        main.findViewById(R.id.settingsButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails unless the click started PreferencesActivity; that same intent is then passed to
        // the activity built from it.
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
    }

    /** Taps the schedule setting, then the entry at the given position of its list dialog. */
    @SuppressWarnings("deprecation")
    private static void choose(PreferencesActivity settings, int entry) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are matched by identity against the schedulePref preference, so the
            // click lands on its row wherever it sits in the list.
            if (list.getAdapter().getItem(i) == settings.findPreference("schedulePref")) {
                list.performItemClick(null, i, i);
            }
        }
        // Idles so the list dialog opened by the click exists before ShadowDialog is asked for the
        // latest one.
        shadowOf(Looper.getMainLooper()).idle();
        // Item positions are zero-based: position 1 is stored as "2", and position 3 opens the
        // daily time picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyOpensTimePickerWhoseTimeDrivesTheNextLaunch() {
        int hourBefore = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        PreferencesActivity settings = openSettings();
        choose(settings, 3);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        int pickerHour = shadowOf(picker).getHourOfDay();
        // The picker opens at the current hour. Readings from just before and just after opening
        // are both accepted in case the hour turns in between.
        assertTrue(pickerHour == hourBefore || pickerHour == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        picker.updateTime(6, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, PreferencesActivity.getDailyHourOfDayPreference(settings));
        assertEquals(45, PreferencesActivity.getDailyMinutePreference(settings));

        // A fresh MainActivity reads the saved time, so its info text must show 6:45 in 12-hour
        // form.
        String info = ((TextView) main().findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info, info.contains("daily at 6:45 AM"));
        assertTrue(info, info.contains(" 6:45 AM\n"));

        // A second daily choice opens the picker at the saved time.
        choose(settings, 3);
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(6, shadowOf(picker).getHourOfDay());
        assertEquals(45, shadowOf(picker).getMinute());
    }

    @Test
    public void otherChoiceIsSavedWithoutPicker() {
        PreferencesActivity settings = openSettings();
        choose(settings, 1);
        assertFalse(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings).getString("schedulePref", null));
    }

    @Test
    public void homeButtonClosesTheScreen() {
        PreferencesActivity settings = openSettings();
        // The settings screen shows home as up, and selecting android.R.id.home makes it finish.
        assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }
}
