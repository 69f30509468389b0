/*
 * Checks what Home's preferences and ViewPagerForWallpaper write into the "thumb_lock_preference"
 * shared preferences. bg_type records the wallpaper source: 0 after a pager page is tapped, with
 * system_wallpaper holding 5, the item shown; 1 after a picked image is copied to temp_photo.jpg;
 * 2 for the third row of Home's list. In cases 0 and 2, image_data is removed. Robolectric gives
 * each test a fresh application, so the preferences start empty, and the checks for absent keys
 * rely on that.
 */
package com.dalvilia.fingerprintlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAndHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The name must match the file the app writes, or every read here sees defaults.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE);

    @Test
    public void tappingTheShownPageMakesItTheWallpaper() {
        ViewPagerForWallpaper activity = Robolectric.buildActivity(ViewPagerForWallpaper.class).setup().get();
        // The image is set after setup to show that the tap removes a previously picked image.
        prefs.edit().putString("image_data", "/picked.jpg").commit();
        ViewPager pager = activity.findViewById(R.id.vp_lock);
        assertEquals(8, pager.getAdapter().getCount());
        pager.setCurrentItem(5);
        // Idling lets the pager lay out its pages before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(0).performClick();
        assertEquals(5, prefs.getInt("system_wallpaper", -1));
        assertEquals(0, prefs.getInt("bg_type", -1));
        assertFalse(prefs.contains("image_data"));
        assertEquals("Current background applied", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume after building.
     */
    private ActivityController<Home> controller;

    private Home home() {
        controller = Robolectric.buildActivity(Home.class).setup();
        return controller.get();
    }

    /** Clicks a row of the "Change Wallpaper" list. */
    private void chooseWallpaper(Home home, int row) {
        // Clicking the preference opens the list dialog, and the latest dialog holds the list.
        home.findPreference("change_wallpaper").performClick(home.getPreferenceScreen());
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewww);
        // performItemClick needs a row view, so the adapter builds one; position and id are both
        // the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void homeKeepsTheScreenLockAndCallRules() {
        Home home = home();
        ((CheckBoxPreference) home.findPreference("screen_lock_enable")).setChecked(true);
        // Checking the box starts ServiceOnOff at once, and unchecking stops it, so the listener
        // acts on the change itself.
        assertEquals(ServiceOnOff.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ((CheckBoxPreference) home.findPreference("screen_lock_enable")).setChecked(false);
        assertEquals(ServiceOnOff.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        PreferenceScreen calls = (PreferenceScreen) home.findPreference("call_sms_setting");
        calls.performClick(home.getPreferenceScreen());
        // Clicking is_missed_or_msg turns both vibrate keys off and unchecks the box. The true
        // defaults make a missing key fail these checks.
        calls.findPreference("is_missed_or_msg").performClick(calls);
        assertFalse(prefs.getBoolean("silent_vibrate_mode", true));
        assertFalse(prefs.getBoolean("silent_vibrate_mode_2", true));
        assertFalse(((CheckBoxPreference) calls.findPreference("silent_vibrate_mode_2")).isChecked());

        prefs.edit().putBoolean("is_messaging_notification", true).commit();
        // Pausing and resuming Home clears is_messaging_notification.
        controller.pause().resume();
        assertFalse(prefs.getBoolean("is_messaging_notification", true));
    }

    @Test
    public void homesWallpaperListOpensThePagerOrStoresTheDefault() {
        Home home = home();
        chooseWallpaper(home, 0);
        assertEquals(ViewPagerForWallpaper.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putString("image_data", "/picked.jpg").commit();
        // Row 2 stores bg_type 2 directly and drops the picked image path.
        chooseWallpaper(home, 2);
        assertEquals(2, prefs.getInt("bg_type", -1));
        assertFalse(prefs.contains("image_data"));
    }

    @Test
    public void aPickedImageBecomesTheWallpaperAndACancelledPickStoresNothing() throws Exception {
        Home home = home();
        chooseWallpaper(home, 1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick must store nothing, so bg_type stays absent.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.contains("bg_type"));

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] bytes = {1, 2, 3, 4};
        // Makes the content resolver return these four bytes when the app opens the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, prefs.getInt("bg_type", -1));
        // The picked image is copied into temp_photo.jpg byte for byte, and image_data holds that
        // file's path.
        File wallpaper = new File(prefs.getString("image_data", null));
        assertEquals("temp_photo.jpg", wallpaper.getName());
        assertArrayEquals(bytes, Files.readAllBytes(wallpaper.toPath()));
    }
}
