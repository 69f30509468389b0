/*
 * Robolectric tests that create UInterfaceService under different stored preferences and check the
 * window it adds, its background, clock format and system UI flags, the notification list fed by
 * MyAccessibilityService, and the feedback and teardown on a long press. windows reads the views
 * the shadow window manager holds, and clock reads the text of the clock view.
 */
package com.dalvilia.fingerprintlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilia.fingerprintlock.model.LockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE);

    private ShadowWindowManagerImpl windows() {
        // Shadow.extract reaches the window manager's shadow, which lists the views currently
        // added.
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    private static String clock() {
        return ((TextView) UInterfaceService.lockView.findViewById(R.id.clock_text)).getText().toString();
    }

    @Test
    public void theLockScreenShowsTheSettingsAndNotificationsAndUnlocksOnHold() {
        // bg_type 0 with system_wallpaper 2 selects the third bundled background, which the test
        // expects to be bg3; is_24 gives the HH:mm clock.
        prefs.edit().putInt("bg_type", 0).putInt("system_wallpaper", 2).putBoolean("is_24", true)
                .putBoolean("is_messaging_notification", true).putBoolean("is_vibrate", true).commit();
        ServiceController<UInterfaceService> service = Robolectric.buildService(UInterfaceService.class).create();
        // A start command after create must not add a second window, so exactly one view is
        // expected.
        service.startCommand(0, 1);
        View lock = UInterfaceService.lockView;
        assertEquals(Collections.singletonList(lock), windows().getViews());
        assertTrue(UInterfaceService.isRunning);
        assertEquals(R.drawable.bg3, shadowOf(lock.getBackground()).getCreatedFromResId());
        assertTrue(clock(), clock().matches("\\d\\d:\\d\\d"));

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.whatsapp");
        event.setParcelableData(new Notification());
        // The accessibility service turns this notification text into a broadcast whose message is
        // just the name after the missed-call words, with the time in 12-hour form.
        event.getText().add("Missed call from Bob");
        Robolectric.setupService(MyAccessibilityService.class).onAccessibilityEvent(event);
        Intent caught = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.mytest.accessibility.CATCH_NOTIFICATION", caught.getAction());
        assertEquals("Bob", caught.getStringExtra("extra_message"));
        assertTrue(caught.getStringExtra("extra_time").matches("\\d\\d:\\d\\d \\S+"));
        // The broadcast is only delivered to the lock screen's receiver once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        LockRecord record = (LockRecord) ((ListView) lock.findViewById(R.id.notification_list)).getAdapter().getItem(0);
        assertEquals("com.whatsapp", record.getName());
        assertEquals("Bob", record.getValue());

        // With is_sound at its default of on and is_vibrate set, one tone plays and the vibrator
        // runs for 100 ms before the service stops itself.
        lock.findViewById(R.id.fingerprint).performLongClick();
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // stopSelf is only recorded by the shadow, so destroy is called by hand to run the
        // teardown.
        service.destroy();
        // Teardown removes the window and clears the statics and the running flag.
        assertTrue(windows().getViews().isEmpty());
        assertNull(UInterfaceService.lockView);
        assertNull(UInterfaceService.windowManager);
        assertFalse(UInterfaceService.isRunning);
    }

    @Test
    public void theDefaultsShowTheLayoutsBackgroundAndTheTwelveHourClockAndUnlockQuietly() {
        // Only is_sound is stored; everything else takes its default.
        prefs.edit().putBoolean("is_sound", false).commit();
        ServiceController<UInterfaceService> service = Robolectric.buildService(UInterfaceService.class).create();
        // With no bg_type the layout's own color background stays, the clock uses the 12-hour
        // pattern with a marker after a space, and the status bar is hidden.
        assertTrue(UInterfaceService.lockView.getBackground() instanceof ColorDrawable);
        assertTrue(clock(), clock().matches("\\d\\d:\\d\\d \\S+"));
        assertTrue((UInterfaceService.lockView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // is_messaging_notification defaults to off, so the caught notification is dropped and the
        // list stays empty.
        app.sendBroadcast(new Intent("com.mytest.accessibility.CATCH_NOTIFICATION")
                .putExtra("extra_message", "Hello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) UInterfaceService.lockView.findViewById(R.id.notification_list)).getCount());

        UInterfaceService.lockView.findViewById(R.id.fingerprint).performLongClick();
        // Quiet unlock: no tone and no vibration, but the service still stops itself.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPickedImageIsTheWallpaperAndTheBarCanStay() throws Exception {
        File image = new File(app.getFilesDir(), "picked.png");
        // A bundled image is copied into the files directory to act as the picked file.
        Files.copy(new File("src/main/res/drawable/bg1.png").toPath(), image.toPath());
        prefs.edit().putInt("bg_type", 1).putString("image_data", image.getPath())
                .putBoolean("show_notification_bar", true).commit();
        Robolectric.buildService(UInterfaceService.class).create();
        assertTrue(UInterfaceService.lockView.getBackground() instanceof BitmapDrawable);
        // show_notification_bar on leaves SYSTEM_UI_FLAG_FULLSCREEN unset, so the status bar
        // stays.
        assertEquals(0, UInterfaceService.lockView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
