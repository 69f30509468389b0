/*
 * Drives Splash_Screen under Robolectric through its permission flow. With the three permissions
 * already held, it waits five seconds and then starts FrontActivity. Without them, it requests
 * them, and onRequestPermissionsResult chooses between opening FrontActivity, asking again, or
 * sending the user to the app's settings page. Each test builds a fresh activity, feeds results
 * straight into its callbacks, and reads from the application's shadow what was started. The main
 * looper only runs posted work when a test idles it, so the delayed start and the Snackbar appear
 * only after those calls.
 */
package com.dalvilia.fingerprintlock;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The order matters: the requested array is compared element by element, and each grant-result
     * array lines up index by index with it.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, READ_SMS, READ_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity takes one intent off a queue, so each call consumes it. If nothing
     * was started, the chained calls throw instead of failing the assertion.
     */
    private void assertFrontActivityOpened() {
        assertEquals(FrontActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Denies the request and returns the Snackbar's text, after clicking its action. */
    private String denyAndClickAction(Splash_Screen splash) {
        // -1 is PackageManager.PERMISSION_DENIED for each of the three permissions.
        splash.onRequestPermissionsResult(444, PERMISSIONS, new int[]{-1, -1, -1});
        // The Snackbar is shown through the looper, so its views exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(android.support.design.R.id.snackbar_action).performClick();
        return ((TextView) splash.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void withThePermissionsFrontActivityOpensAfterFiveSeconds() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(Splash_Screen.class).setup();
        // At 4900 ms, just short of the five-second delay, nothing may have started yet. The next
        // 100 ms reaches exactly 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFrontActivityOpened();
    }

    @Test
    public void withoutThemTheRequestIsMadeAndOnlyAllGrantedOpensFrontActivity() {
        // No permissions are granted here, so setup itself makes the request.
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(444, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // This discards any start recorded during setup, so the null check below only sees what
        // the empty result causes.
        shadowOf(app).clearNextStartedActivities();
        // Empty arrays are what Android delivers when the request dialog is interrupted, and
        // nothing may open then.
        splash.onRequestPermissionsResult(444, new String[0], new int[0]); // interrupted
        assertNull(shadowOf(app).getNextStartedActivity());

        // The permissions are granted in the shadow as well, so any check of held permissions
        // agrees with the all-zero (PERMISSION_GRANTED) result array.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(444, PERMISSIONS, new int[]{0, 0, 0});
        assertFrontActivityOpened();
    }

    @Test
    public void aDenialOffersAllowWhichAsksAgain() {
        // Flagging only READ_SMS for a rationale is enough to make the denial take the
        // non-permanent path, which re-asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_SMS, true);
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();

        assertEquals("Please allow required permissions", denyAndClickAction(splash));
        // A different request object proves the action asked again instead of leaving the first
        // request as the last one.
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertEquals(444, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aPermanentDenialOpensTheAppDetailsAndChecksAgainOnReturn() {
        // No rationale is flagged, so the denial counts as permanent.
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();

        assertEquals("Please allow required permissions from setting", denyAndClickAction(splash));
        ShadowActivity.IntentForResult details = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(999, details.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.intent.getData());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Returning with RESULT_CANCELED, as pressing back does, still opens FrontActivity: the
        // recheck follows the held permissions, not the result code.
        shadowOf(splash).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        assertFrontActivityOpened();
    }
}
