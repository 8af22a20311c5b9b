/*
 * Shows the settings screen from R.xml.settings and, when the schedule is switched to daily (value
 * "4"), asks for a time with a picker. The chosen hour and minute are kept in a separate
 * package-named preferences file through the static getters and setters, which
 * MainActivity.setNextAlarm reads; -1 in either means unset.
 */
package com.fenrobex.fitbitlauncher;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import java.util.Calendar;

public class PreferencesActivity extends PreferenceActivity{

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);		
		
		Preference schedulePref = findPreference("schedulePref");
		final PreferencesActivity activity = this;
		schedulePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only the daily option needs a time; other schedule values are saved with no
				// dialog.
				if ("4".equals(newValue)) {
					// Show a timepicker dialog and ask for a time to repeat daily at  
					int hour = PreferencesActivity.getDailyHourOfDayPreference(activity);
					int minute = PreferencesActivity.getDailyMinutePreference(activity);
					// With nothing saved yet, the picker opens at the current time.
					if (hour < 0 && minute < 0) {
						Calendar c = Calendar.getInstance();
						hour = c.get(Calendar.HOUR_OF_DAY);
						minute = c.get(Calendar.MINUTE);
					}
					TimePickerDialog mTimePicker;
					mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
							// Both values are saved only when the user confirms the picker.
							PreferencesActivity.setDailyHourOfDayPreference(activity, hourOfDay);
							PreferencesActivity.setDailyMinutePreference(activity, minute);
						}
					}, hour, minute, DateFormat.is24HourFormat(activity));
					mTimePicker.show();
				}
                // Returning true lets the new value be stored even if the picker is dismissed, in
                // which case setNextAlarm falls back to 12:00 when no time was ever saved.
                return true;					
			}
		});
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Closing on home returns to the previous screen instead of leaving this one open.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public static int getDailyHourOfDayPreference(Context context) {
	     // This file is separate from the default shared preferences that hold the other settings.
	     SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	     return prefs.getInt("dailyHourOfDayPreference", -1);
	}

	public static void setDailyHourOfDayPreference(Context context, int hour) {
	     SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	     // commit writes synchronously before returning.
	     prefs.edit().putInt("dailyHourOfDayPreference", hour).commit();
	}

	public static int getDailyMinutePreference(Context context) {
	     SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	     return prefs.getInt("dailyMinutePreference", -1);
	}

	public static void setDailyMinutePreference(Context context, int minute) {
	     SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	     prefs.edit().putInt("dailyMinutePreference", minute).commit();
	}
}
