/*
 * Re-arms the launcher alarm on startup through MainActivity.setNextAlarm, since AlarmManager
 * alarms are cleared when the device restarts.
 */
package com.fenrobex.fitbitlauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// START alarm on startup
    	MainActivity.setNextAlarm(context);
    }
    
    

}
