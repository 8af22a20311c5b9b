/*
 * Tests the trigger time MainActivity.setNextAlarm picks for each schedule, the noon and midnight
 * switches, the chosen weekdays and the daily time. It also checks that one alarm stays pending
 * and what the info text says. Each rule maps a Calendar to the expected milliseconds.
 * assertNextLaunch applies the rule to the clock before and after setting the alarm and accepts
 * either.
 */
package com.fenrobex.fitbitlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.function.ToLongFunction;

/** The rules read the wall clock, so each expectation is derived from it, before and after. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private static final long HOUR = MainActivity.HOUR_IN_MILLIS;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    private void assertNextLaunch(ToLongFunction<Calendar> rule) {
        long before = rule.applyAsLong(Calendar.getInstance());
        MainActivity.setNextAlarm(context);
        long after = rule.applyAsLong(Calendar.getInstance());
        long at = shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(new java.util.Date(at).toString(), at == before || at == after);
    }

    private static long midnight(Calendar now) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long nextHour(Calendar now) {
        // At 14:20 this gives midnight plus 15 hours, which is 15:00. At 23:xx it gives midnight
        // plus 24 hours, the next midnight.
        return midnight(now) + (now.get(Calendar.HOUR_OF_DAY) + 1) * HOUR;
    }

    /** The first of the given hours (counted from midnight today) after the current hour. */
    private static ToLongFunction<Calendar> firstOf(int... hours) {
        return now -> {
            for (int hour : hours) {
                // Hours above 23 mean tomorrow, so 28 is 4:00 the next day. The first listed hour
                // above the current hour wins, so the hours must be in ascending order.
                if (hour > now.get(Calendar.HOUR_OF_DAY)) return midnight(now) + hour * HOUR;
            }
            throw new AssertionError("no hour after " + now.getTime());
        };
    }

    private void setSchedule(String value) {
        prefs.edit().putString("schedulePref", value).commit();
    }

    @Test
    public void freshStartLaunchesAtTheNextWholeHour() {
        assertNextLaunch(SchedulerTest::nextHour);
    }

    @Test
    public void everyFourHoursTakesNoonAndMidnightByTheirSettings() {
        setSchedule("2");
        // By default the noon slot is kept and midnight is skipped, so after 20:00 the next launch
        // is 4:00 tomorrow (28). With the switches flipped, 12 drops out and 24 replaces 28.
        assertNextLaunch(firstOf(4, 8, 12, 16, 20, 28));
        prefs.edit().putBoolean("noonPref", false).putBoolean("midnightPref", true).commit();
        assertNextLaunch(firstOf(4, 8, 16, 20, 24));
        // A zone where it is now 9 o'clock reaches the noon rule at any hour of the run.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // (45 - utcHour) % 24 - 12 ranges from -12 to +11 and makes local time 9 o'clock. At 5 UTC
        // it is 40 % 24 - 12 = +4, so GMT+4 gives 9:00. At 22 UTC it is +11, and 22 + 11 = 33,
        // again 9:00. From 9 the next slot is 16 with noon off and 12 with noon on.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (45 - utcHour) % 24 - 12)));
        try {
            assertNextLaunch(firstOf(16));
            prefs.edit().putBoolean("noonPref", true).putBoolean("midnightPref", false).commit();
            assertNextLaunch(firstOf(12));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void everyEightHoursTakesMidnightByItsSetting() {
        setSchedule("3");
        // Midnight is skipped by default, so after 16:00 the next launch is 8:00 tomorrow (32);
        // with midnightPref on it is 24.
        assertNextLaunch(firstOf(8, 16, 32));
        prefs.edit().putBoolean("midnightPref", true).commit();
        assertNextLaunch(firstOf(8, 16, 24));
    }

    @Test
    public void dailyLaunchesAtTheChosenTimeTodayIfAheadElseTomorrow() {
        setSchedule("4");
        // With no daily time stored, the launch is at 12:00: today before noon, and tomorrow (36)
        // from noon on.
        assertNextLaunch(firstOf(12, 36));
        for (int offset : new int[] {2, 23}) {
            // Offset 2 sets the time two hours ahead and offset 23 sets it one hour back, which
            // has already passed. At 10:15 they give 12:30 today and 9:30 tomorrow.
            int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + offset) % 24;
            PreferencesActivity.setDailyHourOfDayPreference(context, hour);
            PreferencesActivity.setDailyMinutePreference(context, 30);
            assertNextLaunch(now -> {
                long today = midnight(now) + hour * HOUR + 30 * 60000L;
                return today < now.getTimeInMillis() ? today + 24 * HOUR : today;
            });
        }
    }

    @Test
    public void launchOnAnUnchosenDayMovesToTheNextChosenDayRoundTheWeek() {
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(nextHour(next));
        // Only the weekday before the trigger's: six days on, wrapping round the week.
        int dayBefore = (next.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        prefs.edit().putStringSet("daysPref", Collections.singleton(String.valueOf(dayBefore))).commit();
        assertNextLaunch(now -> nextHour(now) + 6 * 24 * HOUR);
    }

    @Test
    public void oneAlarmStaysPending() {
        MainActivity.setNextAlarm(context);
        MainActivity.setNextAlarm(context);
        // The second call leaves one pending alarm, so setting the alarm replaces the earlier one
        // instead of adding another.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    private String infoText() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.infoTextView)).getText().toString();
    }

    @Test
    public void infoTextNamesTheScheduleAndTheNextLaunch() {
        String[] names = {"hourly", "every 4 hours", "every 8 hours", "daily at 7:05 AM"};
        PreferencesActivity.setDailyHourOfDayPreference(context, 7);
        PreferencesActivity.setDailyMinutePreference(context, 5);
        for (int i = 0; i < names.length; i++) {
            setSchedule(String.valueOf(i + 1));
            String info = infoText();
            long at = shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs();
            assertTrue(info, info.startsWith("Current schedule is set to " + names[i]));
            assertTrue(info, info.contains("Next launch is at "
                    + new SimpleDateFormat("EEE MMM dd, ''yy h:mm a").format(at)));
        }
        prefs.edit().putBoolean("enablePref", false).commit();
        assertTrue(infoText().startsWith("Scheduler is currently NOT enabled."));
    }
}
