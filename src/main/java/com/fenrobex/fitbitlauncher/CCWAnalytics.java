/*
 * Sends one Google Analytics event per call, unless the user has turned off the "analyticsPref"
 * setting (default on). The two short overloads fill in category "app" and action "event" and pass
 * through to the full method, which builds a tracker and sends the hit.
 */
package com.fenrobex.fitbitlauncher;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CCWAnalytics {
    // Google Analytics Property id
    private static final String PROPERTY_ID = "UA-00000000-0";

    public static void sendAnalyticsEvent(Context context){
        // The label is the caller's class name, e.g. "MainActivity" when called from that
        // activity.
        sendAnalyticsEvent(context, "app", "event", context.getClass().getSimpleName());
    }
    public static void sendAnalyticsEvent(Context context, String name){
        sendAnalyticsEvent(context, "app", "event", name);
    }
    public static void sendAnalyticsEvent(Context context, String category, String action, String name){
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("analyticsPref", true);
        if (enabled){
            // A new tracker is built on each call, so the options below are applied every time
            // before the hit is sent.
            Tracker easyTracker = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);

            // Enable reporting uncaught exceptions as events
            easyTracker.enableExceptionReporting(true);

            // Enable Advertising Features.
            easyTracker.enableAdvertisingIdCollection(true);

            // Enable automatic activity tracking & Manual activity tracking
            easyTracker.enableAutoActivityTracking(true);

            easyTracker.setScreenName(context.getClass().getSimpleName());

            // Send an event.
            easyTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(name)
                    .build());
        }

    }
}
