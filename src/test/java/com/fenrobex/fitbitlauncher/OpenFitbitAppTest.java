/*
 * Tests how MainActivity opens the launched app and drives its alarm, using Robolectric shadows of
 * the package manager, alarm manager, Bluetooth adapter and main looper. installFitbit registers
 * the FITBIT activity with a MAIN/LAUNCHER filter, setPref writes boolean settings, and fireAlarm
 * delivers the next scheduled alarm. Each test combines these with the button click,
 * openFitbitApp, setNextAlarm or the boot broadcast. It then checks started activities, toasts,
 * Bluetooth state and the number of scheduled alarms.
 */
package com.fenrobex.fitbitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OpenFitbitAppTest {
    private static final ComponentName FITBIT = new ComponentName("com.fitbit.FitbitMobile", "com.fitbit.FitbitMobile.Main");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void installFitbit() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Both the activity and its launcher filter are registered. Before this call the button
        // starts nothing and shows the toast; after it, the click starts FITBIT.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(FITBIT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(FITBIT, launcher);
    }

    private void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
    }

    @Test
    public void buttonStartsTheInstalledAppOrShowsToastWhenMissing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fitbitButton).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Fitbit app not found! Please install it from the Play Store.", ShadowToast.getTextOfLatestToast());

        installFitbit();
        main.findViewById(R.id.fitbitButton).performClick();
        assertEquals(FITBIT, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void bluetoothIsOnForFiveMinutesOnlyWithBluetoothPref() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        MainActivity.openFitbitApp(app);
        assertFalse(bluetooth.isEnabled());

        setPref("bluetoothPref", true);
        MainActivity.openFitbitApp(app);
        assertTrue(bluetooth.isEnabled());
        // One second short of five minutes Bluetooth is still on, and the next second turns it
        // off. The switch-off is therefore due exactly five minutes after the open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
        assertTrue(bluetooth.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(bluetooth.isEnabled());
    }

    private void fireAlarm() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling after the alarm fires lets the broadcast it sends be handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmOpensTheAppOnlyWhileEnabledAndSetsTheNextAlarm() {
        installFitbit();
        MainActivity.setNextAlarm(app);
        fireAlarm();
        assertEquals(FITBIT, shadowOf(app).getNextStartedActivity().getComponent());
        // After firing, one alarm is still pending, so handling the alarm scheduled the following
        // launch.
        assertEquals(1, alarms.getScheduledAlarms().size());

        setPref("enablePref", false);
        fireAlarm();
        // getNextStartedActivity removes the intent it returns. The earlier check consumed the
        // first start, so null here means the second alarm started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootCompletedSetsTheAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
