/*
 * Starts the app the way a launcher would, under Robolectric. It finds the package's MAIN/LAUNCHER
 * activity, builds that class with the same intent and runs its setup. It then prints the
 * action-bar title, the info, button and about texts, whether the ad layout holds a banner, and
 * the log lines tagged MainActivity.TAG or "Analytics". It asserts nothing.
 */
package com.fenrobex.fitbitlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, with Robolectric as the Android host: does the launcher's part, then prints
 * what the main screen shows and the app's log. Run with {@code mvn -q test -Dtest=LaunchApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity gives null when no activity matches, so this line throws unless the
        // package declares a launcher activity.
        ActivityInfo info = context.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
        // Runs the tasks the activity posted to the main looper during setup, so the printed texts
        // and log include their results.
        shadowOf(Looper.getMainLooper()).idle();

        // The cast and getSupportActionBar need the launcher activity to be an AppCompatActivity
        // with a support action bar; otherwise this line throws.
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + " ==");
        System.out.println(text(activity, R.id.infoTextView));
        System.out.println("[" + text(activity, R.id.fitbitButton) + "]  [" + text(activity, R.id.settingsButton) + "]");
        System.out.println(text(activity, R.id.aboutTextView));
        LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
        // AdView extends TextView, so the first child can be read as text; loadAd sets that text
        // to "Ad".
        System.out.println("banner: " + (adLayout.getChildCount() > 0
                ? "shown (" + ((TextView) adLayout.getChildAt(0)).getText() + ")" : "none"));
        System.out.println("-- log --");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(MainActivity.TAG) || item.tag.equals("Analytics")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Throws if the id is not in the layout or its view is not a TextView; buttons pass because
     * Button extends TextView.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
