/*
 * Checks MainActivity's main screen under Robolectric after it is created and the main looper is
 * drained. The info text names the hourly schedule and the next launch, the about text begins with
 * the app name, and the ad layout holds one banner reading "Ad". Exactly one Analytics hit
 * labelled MainActivity is logged, and none when analyticsPref is false.
 */
package com.fenrobex.fitbitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the main looper so that work posted during setup, such as the analytics hit, has
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void mainScreenShowsScheduleAboutAndBannerAndSendsEvent() {
        MainActivity activity = open();

        String info = ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info, info.contains("Current schedule is set to hourly"));
        assertTrue(info, info.contains("Next launch is at"));
        String about = ((TextView) activity.findViewById(R.id.aboutTextView)).getText().toString();
        assertTrue(about, about.startsWith(activity.getString(R.string.app_name)));
        LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertEquals("Ad", ((TextView) adLayout.getChildAt(0)).getText().toString());

        assertEquals(1, ShadowLog.getLogsForTag("Analytics").size());
        // "el" is the key EventBuilder.setLabel stores, so this checks the hit's label.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("el=MainActivity"));
    }

    @Test
    public void noAnalyticsHitWhenAnalyticsIsOff() {
        // commit writes synchronously, so the setting is stored before the activity is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("analyticsPref", false).commit();
        open();

        assertTrue(ShadowLog.getLogsForTag("Analytics").isEmpty());
    }
}
