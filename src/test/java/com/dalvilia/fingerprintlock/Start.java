/*
 * Launches from the package manager's launcher intent. It builds each activity through open from
 * the class its intent names, then walks the final activity's decor view with print.
 */
package com.dalvilia.fingerprintlock;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as Android does, under Robolectric: the manifest's launcher activity with the three
 * permissions held, then, once the 5 s splash has passed, prints the activity on screen and its
 * views. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Holding all three permissions before launch sends the splash down its timed path instead
        // of its request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        System.out.println("Launched " + activity.getLocalClassName());
        // Idling five seconds lets the splash's delayed start fire. getNextStartedActivity then
        // returns that intent, or null, which open would fail on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(app).getNextStartedActivity();
        activity = open(next);
        System.out.println("On screen: " + activity.getLocalClassName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed on so that getIntent in the activity returns it, extras included.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        // Ids whose top byte is 0x7f come from the app's own resources and have entry names.
        // Framework ids and runtime-generated ids are printed without a name.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            line += " @" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        // Depth-first with two more spaces per level, for example: the decor view at no indent,
        // its child at two spaces, a grandchild at four.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
