// Stand-in for Google Analytics' Tracker (the analytics server can't be had here): send writes the
// hit, with the property id and screen name, to the Android log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    static final String TAG = "Analytics";

    private final String propertyId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "hit tid=" + propertyId + " cd=" + screenName + " " + hit
                + " (exceptions=" + exceptionReporting + ", adId=" + advertisingIdCollection
                + ", autoActivity=" + autoActivityTracking + ")");
    }
}
