/*
 * Handles each launcher alarm: if the "enablePref" setting is on (default true), it opens the
 * Fitbit app.
 */
package com.fenrobex.fitbitlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	String TAG = MainActivity.TAG;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enablePref", true);
		if (enabled ){
            Log.i(TAG, "Launching Fitbit app...");
		    MainActivity.openFitbitApp(context);
		}
		// Runs even when launching is disabled, so the alarm chain stays armed.
		MainActivity.setNextAlarm(context);
	}
}
