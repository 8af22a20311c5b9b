/*
 * Hosts the main screen and the static scheduling code that the receivers also call. setNextAlarm
 * reads the schedule, noon, midnight, daily-time and weekday settings, computes the next launch,
 * stores it in the static trigger and arms one broadcast alarm for AlarmReceiver.
 * updateInfoTextView formats trigger for display, so onResume calls the two in that order.
 * openFitbitApp can switch Bluetooth on for five minutes, then starts the Fitbit app or shows a
 * toast.
 */
package com.fenrobex.fitbitlauncher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends ActionBarActivity {

    public static String TAG = "[FitbitLauncher]";
	Context context;
	/**
	 * 60 * 60 * 1000 milliseconds; every schedule offset is a multiple of this.
	 */
	static final long HOUR_IN_MILLIS = 3600000L;
	/**
	 * Last computed launch time, written only by setNextAlarm and read by updateInfoTextView; it
	 * is null until setNextAlarm has run once in this process.
	 */
	private static Calendar trigger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;

		// SETTINGS button
		Button settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), PreferencesActivity.class));
			}
		});

        // Open Fitbit App button
        Button fitbitButton = (Button) findViewById(R.id.fitbitButton);
        fitbitButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                openFitbitApp(context);
            }
        });

		// Set links in text views clickable
		TextView aboutTextView = (TextView) findViewById(R.id.aboutTextView);
		// Linkify.ALL below turns the web address in this text into a tappable link.
		aboutTextView.setText(Html.fromHtml("<b>" + getString(R.string.app_name) + "</b><br>By Alex "
				+ "Sample, PhD<br>launcher.example<br><br>"
				+ "Simple launcher app to open the official Fitbit app to sync your tracker"));
		Linkify.addLinks(aboutTextView, Linkify.ALL);

		// Show Ad
		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		// A banner is added only while the layout is empty, so one layout never holds two ad
		// views; the post below defers building it until after onCreate returns.
		if (adLayout.getChildCount() == 0) {
			Handler handler = new Handler();

			handler.post(new Runnable() {

				@Override
				public void run() {
					String adMobId = "ca-app-pub-0000000000000000/0000000000";
					AdView mAdView = new AdView(getBaseContext());
					mAdView.setAdSize(AdSize.SMART_BANNER);
					mAdView.setAdUnitId(adMobId);

					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);

					adLayout.addView(mAdView);
				}
			});
		}


	}

    public static void openFitbitApp(Context context){
        boolean BTControl = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bluetoothPref", false);
        //BLUETOOTH STUFF
        if (BTControl) {
                final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.enable();

                //Wait 5min before disabling BT
                Handler handler = new Handler();
                // Turns Bluetooth off again after 5 * 60 * 1000 = 300000 ms, whether or not the
                // Fitbit app was found.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.disable();
                    }
                }, 5 * 60 * 1000);
        }

        // Open Fitbit app or show an error
        String toastError = "Fitbit app not found! Please install it from the Play Store.";
        // Returns null when no package with this name is installed, which leads to the toast in
        // the else branch.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.fitbit.FitbitMobile");
        if (launchIntent != null) {
            // A non-null intent can still fail to resolve to an activity; that case gets the same
            // toast.
            if(launchIntent.resolveActivity(context.getPackageManager())!= null)
                context.startActivity(launchIntent);//We found the activity now start the activity
            else Toast.makeText(context, toastError, Toast.LENGTH_LONG).show();
        } else { //if not we tell the user to install it
            Toast.makeText(context, toastError, Toast.LENGTH_LONG).show();
        }
    }

	void updateInfoTextView() {
		// 12-hour patterns by default; the doubled quote prints a literal apostrophe before the
		// two-digit year.
		SimpleDateFormat nextLaunchFormat = new SimpleDateFormat("EEE MMM dd, ''yy h:mm a");
		SimpleDateFormat hourFormat = new SimpleDateFormat("h:mm a");

		boolean use24HourFormat = DateFormat.is24HourFormat(this);
		if (use24HourFormat) {
			nextLaunchFormat = new SimpleDateFormat("EEE MMM dd, ''yy HH:mm");
			hourFormat = new SimpleDateFormat("HH:mm");
		}

		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		// Schedule codes: "1" hourly, "2" every 4 hours, "3" every 8 hours, "4" daily; any other
		// value leaves the label empty.
		String scheduleTime = PreferenceManager.getDefaultSharedPreferences(this).getString("schedulePref", "1");
		String scheduleTimeString = "";
		if (scheduleTime.equals("1")) {
			scheduleTimeString = "hourly";
		} else if (scheduleTime.equals("2")) {
			scheduleTimeString = "every 4 hours";
		} else if (scheduleTime.equals("3")) {
			scheduleTimeString = "every 8 hours";
		} else if (scheduleTime.equals("4")) {
			// Uses the clock time of trigger, which setNextAlarm derives from the saved daily hour
			// and minute.
			scheduleTimeString = "daily at " + hourFormat.format(trigger.getTime());
		}

		boolean enabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("enablePref", true);
		String info = "";
		if (!enabled) {
			info = info + "Scheduler is currently <b>NOT</b> enabled.<br><br>";
		}

		info = info + "Current schedule is set to <b>" + scheduleTimeString + "</b><br><br>Next launch is at <b>"
				+ nextLaunchFormat.format(trigger.getTime()) + "</b><br><br>"
				+ "Open Settings to change schedule. To conserve your Fitbit device's battery, disable background sync in "
                +"the Fitbit app under your device in conjunction with this app."
                ;
		infoTextView.setText(Html.fromHtml(info));
	}
	
	//Define alarm manager
    public static void setNextAlarm(Context context){
		// Sets alarm at next hour and the hour specified in preferences
		// The settings' defaults (all days chosen among them) hold before the settings screen is opened
		PreferenceManager.setDefaultValues(context, R.xml.settings, false);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 8 with the same intent yields the same PendingIntent on every call, so
		// am.cancel below removes any earlier alarm before the new one is set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		String scheduleTime = PreferenceManager.getDefaultSharedPreferences(context).getString("schedulePref", "1");
		// includeMidnight applies to the 4- and 8-hour schedules, includeNoon only to the 4-hour
		// one.
		boolean includeMidnight = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("midnightPref", false);
		boolean includeNoon = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noonPref", true);
		
		// The default result is the start of the next hour, e.g. 14:37 → 14:00 + 1 h = 15:00; a
		// code outside "1"–"4" keeps it.
		long now = setMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
		long nextTrigger = now + HOUR_IN_MILLIS;
		
		if (scheduleTime.equals("1")) {
			// HOURLY					
			now = setMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
			nextTrigger = now + HOUR_IN_MILLIS;
		} else if (scheduleTime.equals("2")) {
			// EVERY 4 HOURS, ADJUSTS FOR MIDNIGHT OR NOON PREFERENCE
			if (0 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 4) {
				// LAUNCH AT 0400 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				// Each branch takes today's midnight plus the next boundary on a 4-hour grid, e.g.
				// at 02:50, 00:00 + 4 h = 04:00 today.
				nextTrigger = now + 4 * HOUR_IN_MILLIS;
			} else if (4 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 8) {
				// LAUNCH AT 0800 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + 8 * HOUR_IN_MILLIS;
			} else if (8 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 12) {
				// LAUNCH AT 1200 HOURS (NOON) OR 1600 HOURS
				int add = 16;
				// With noon off, the 12:00 slot is skipped: at 09:30 the launch is 16:00 instead.
				if(includeNoon) {add = 12;}
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + add * HOUR_IN_MILLIS;
			} else if (12 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 16) {
				// LAUNCH AT 1600 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + 16 * HOUR_IN_MILLIS;
			} else if (16 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 20) {
				// LAUNCH AT 2000 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + 20 * HOUR_IN_MILLIS;
			} else if (20 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 24) {
				// LAUNCH AT 2400 HOURS OR 0400 HOURS NEXT DAY
				int add = 28;
				// At 21:15 with midnight off, today's 00:00 + 28 h gives 04:00 tomorrow; with it
				// on, 24 h gives midnight.
				if(includeMidnight){add=24;}
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + add * HOUR_IN_MILLIS;
			}
			
		} else if (scheduleTime.equals("3")) {
			// EVERY 8 HOURS, ADJUSTS FOR MIDNIGHT PREFERENCE
			if (0 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 8) {
				// LAUNCH AT 0800 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				// Same idea on an 8-hour grid: 08:00, 16:00, then midnight or 08:00 the next day.
				nextTrigger = now + 8 * HOUR_IN_MILLIS;
			} else if (8 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 16) {
				// LAUNCH AT 1600 HOURS
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + 16 * HOUR_IN_MILLIS;
			} else if (16 <= getCurrentHourOfDay() && getCurrentHourOfDay() < 24) {
				// LAUNCH AT 2400 HOURS OR 0800 HOURS NEXT DAY
				int add = 32;
				if(includeMidnight){add=24;}
				now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();
				nextTrigger = now + add * HOUR_IN_MILLIS;
			}
		} else if (scheduleTime.equals("4")) {
			// DAILY AT THE TIME SET IN PREFERENCES, NOON IF NONE IS SET
			float dailyHour = PreferencesActivity.getDailyHourOfDayPreference(context) + (PreferencesActivity.getDailyMinutePreference(context)/60f);
			// Unset preferences are -1 and -1, giving dailyHour = -1 - 1/60 < 0, so the time falls back to
			// 12:00.
			if (dailyHour < 0){dailyHour = 12;}
			// This compares against the whole current hour only. At 9:10 with dailyHour = 7.5 it becomes
			// 31.5, which is 7:30 tomorrow.
			if (dailyHour < getCurrentHourOfDay()){dailyHour = 24+dailyHour;}
			now = setHoursMinutesSecondsMillisecondsToZero(Calendar.getInstance()).getTimeInMillis();			
			// The product is computed in float and cast to int, e.g. 31.5 h → 113,400,000 ms after
			// today's midnight.
			nextTrigger = now + (int) (dailyHour * HOUR_IN_MILLIS);
			// trigger is used here only for the before-now check; it is rebuilt after the
			// branches.
			trigger = Calendar.getInstance();
			trigger.setTimeInMillis(nextTrigger);
			// This covers the same hour with its minutes already past. At 7:45 with dailyHour = 7.5, 7:30
			// today is behind us, so a day is added.
			if(trigger.before(Calendar.getInstance())){
				nextTrigger = nextTrigger + 24 * HOUR_IN_MILLIS;
			}
		}
		
		trigger = Calendar.getInstance();
		trigger.setTimeInMillis(nextTrigger);
		
		// Skip days that are not on the list
		Set<String> daysSet = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("daysPref", new HashSet<String>());

		// Ordered from Sunday to Saturday (first day of week is Sunday)
		boolean days[] = new boolean[7];
		// Keys "1"–"7" follow Calendar.DAY_OF_WEEK numbering, Sunday = 1 to Saturday = 7.
		days[0] = daysSet.contains("1");
		days[1] = daysSet.contains("2");
		days[2] = daysSet.contains("3");
		days[3] = daysSet.contains("4");
		days[4] = daysSet.contains("5");
		days[5] = daysSet.contains("6");
		days[6] = daysSet.contains("7");
		// The shift count is the trigger's weekday minus one, 0 for Sunday up to 6 for Saturday.
		days = ArraysHelper.shiftLeft(days, trigger.get(Calendar.DAY_OF_WEEK) - 1);

		// Search for first enabled day
		for (int i = 0; i < days.length; i++) {
			// Each leading unselected entry pushes the launch one day later, e.g. [false, false,
			// true, …] adds 48 h. With no day selected, all seven are false and the launch moves 7
			// days.
			if (!days[i]) {
				nextTrigger = nextTrigger + 24 * HOUR_IN_MILLIS;
			} else {
				break;
			}
		}

		trigger = Calendar.getInstance();
		trigger.setTimeInMillis(nextTrigger);
		
		am.cancel(pendingIntent);
		// RTC fires at wall-clock time but does not wake a sleeping device; the alarm is delivered
		// when the device next wakes.
		am.set(AlarmManager.RTC, nextTrigger, pendingIntent);
	}
	
	/**
	 * Mutates and returns the same Calendar, truncating it to the start of its current hour.
	 */
	private static Calendar setMinutesSecondsMillisecondsToZero(Calendar theCal) {
		theCal.set(Calendar.MINUTE, 0);
		theCal.set(Calendar.SECOND, 0);
		theCal.set(Calendar.MILLISECOND,0);
		return theCal;
	}
	
	private static Calendar setHoursMinutesSecondsMillisecondsToZero(Calendar theCal) {
		theCal.set(Calendar.HOUR_OF_DAY, 0);
		theCal.set(Calendar.MINUTE, 0);
		theCal.set(Calendar.SECOND, 0);
		theCal.set(Calendar.MILLISECOND,0);
		return theCal;
	}
	
	private static int getCurrentHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	@Override
	protected void onResume() {
		// setNextAlarm must run before updateInfoTextView, which formats the trigger it sets;
		// every resume also re-arms the alarm with the current settings.
		setNextAlarm(this);
		updateInfoTextView();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Logs one analytics event labelled with this activity's class name each time it starts.
		super.onStart();
        // Track activity
        CCWAnalytics.sendAnalyticsEvent(this);
	}

}
