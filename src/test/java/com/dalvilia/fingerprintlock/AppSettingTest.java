/*
 * Robolectric tests that drive AppSetting's preference screens by clicking preferences and dialog
 * buttons, then check the stored values in thumb_lock_preference, the checkbox states and the
 * activities or services started. Each test opens the activity fresh through open, and the helpers
 * idle the main looper after each click so work posted by the handlers has run before the
 * assertions. The accessibility state is faked by writing the secure settings directly, and a
 * pause and resume makes the screen read it again.
 */
package com.dalvilia.fingerprintlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;

import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AppSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE);
    private ActivityController<AppSetting> controller;

    private AppSetting open() {
        // setup runs the activity through create, start and resume, so its fragments are attached
        // before any lookup; controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(AppSetting.class).setup();
        return controller.get();
    }

    private Fragment fragment(String tag) {
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Preference click(String key) {
        // The top-level preference screen is the fragment tagged setting_fragment.
        Preference preference = ((PreferenceFragmentCompat) fragment("setting_fragment")).findPreference(key);
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    private String nextStarted() {
        // Each call takes the next started activity off the shadow's queue, so consecutive checks
        // see successive starts.
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void turnAccessibility(boolean on) {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, on ? 1 : 0);
        // The enabled list names another service before this app's accessibility service,
        // separated by a colon, so the list holds more than this app's entry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Service:com.dalvilia.fingerprintlock/com.dalvilia.fingerprintlock.MyAccessibilityService");
    }

    @Test
    public void screenLockStartsAndStopsServiceOnOff() {
        open();
        // The first click turns the lock on and starts ServiceOnOff; the second turns it off and
        // stops it.
        click("screen_lock_enable");
        assertTrue(prefs.getBoolean("screen_lock_enable", false));
        assertEquals(ServiceOnOff.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click("screen_lock_enable");
        assertFalse(prefs.getBoolean("screen_lock_enable", true));
        assertEquals(ServiceOnOff.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theLockScreenSettingsShowWhatIsStoredAndStoreTheirClicks() {
        prefs.edit().putBoolean("is_vibrate", true).commit();
        open();
        String[] keys = {"is_sound", "is_vibrate", "is_24", "show_notification_bar"};
        // is_sound shows true with nothing stored, is_vibrate true from the stored value, and the
        // other two false.
        boolean[] shown = {true, true, false, false};
        for (int i = 0; i < keys.length; i++) {
            PreferenceFragmentCompat settings = (PreferenceFragmentCompat) fragment("setting_fragment");
            assertEquals(keys[i], shown[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
            click(keys[i]);
            // The default passed is the old value, so a key that was never written would fail this
            // check.
            assertEquals(keys[i], !shown[i], prefs.getBoolean(keys[i], shown[i]));
        }
    }

    @Test
    public void messagingNotificationsFollowTheAccessibilityService() {
        open();
        // With the accessibility service off, opening the screen shows a prompt straight away.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());

        CheckBoxPreference messaging = (CheckBoxPreference) click("is_messaging_notification");
        // While the service is off, checking the box opens a dialog; its negative button leaves
        // the box unchecked and its positive button opens the accessibility settings.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(messaging.isChecked());
        click("is_messaging_notification");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted());

        turnAccessibility(true);
        // After the service is turned on, a pause and resume makes the screen store the preference
        // as true.
        controller.pause().resume();
        assertTrue(prefs.getBoolean("is_messaging_notification", false));
        click("is_messaging_notification");
        // Unchecking while the service is on first shows the box unchecked and a dialog; its
        // negative button checks it again.
        assertFalse(messaging.isChecked());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(messaging.isChecked());

        turnAccessibility(false);
        controller.pause().resume();
        // Once the service is off, resume clears both the stored value and the checkbox.
        assertFalse(prefs.getBoolean("is_messaging_notification", true));
        assertFalse(messaging.isChecked());
    }

    @Test
    public void disableSystemLockAndShowPreviewOpenTheirScreens() {
        open();
        click("dis_sys_lock");
        // dis_sys_lock opens the screen for setting a new device password, and show_preview opens
        // the overlay permission screen until overlays are allowed, after which it starts
        // UInterfaceService directly.
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextStarted());
        ShadowSettings.setCanDrawOverlays(false);
        click("show_preview");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted());
        ShadowSettings.setCanDrawOverlays(true);
        click("show_preview");
        assertEquals(UInterfaceService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private RecyclerView wallpaperRows() {
        click("change_wallpaper");
        WallpaperDialogFragment dialog = (WallpaperDialogFragment) fragment("wallpaper_dialog");
        // change_wallpaper opens WallpaperDialogFragment under the tag wallpaper_dialog; its rows
        // are read from the recycler view.
        return dialog.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void changeWallpaperOffersTheGalleryAndTheDefault() {
        open();
        prefs.edit().putString("image_data", "/picked.jpg").commit();
        // Choosing row 1, the default, stores bg_type 2 and click_position 1 and removes the
        // picked image path.
        wallpaperRows().getChildAt(1).findViewById(R.id.selection_text).performClick();
        assertEquals(2, prefs.getInt("bg_type", 0));
        assertEquals(1, prefs.getInt("click_position", 0));
        assertFalse(prefs.contains("image_data"));
        // Runs the posted work before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = wallpaperRows();
        // The reopened dialog marks the stored position: row 1 checked, row 0 not.
        assertTrue(((AppCompatRadioButton) rows.getChildAt(1).findViewById(R.id.radio_button)).isChecked());
        assertFalse(((AppCompatRadioButton) rows.getChildAt(0).findViewById(R.id.radio_button)).isChecked());
        rows.getChildAt(0).performClick();
        assertEquals(ViewPagerForWallpaper.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void callAndSmsSettingsOpenUnderSubAndBackReturns() {
        AppSetting activity = open();
        click("call_sms_setting");
        PreferenceFragmentCompat sub = (PreferenceFragmentCompat) fragment("sub");
        CheckBoxPreference missedOrMsg = (CheckBoxPreference) sub.findPreference("is_missed_or_msg");
        // is_missed_or_msg is checked by default; unchecking it writes false to both
        // silent_vibrate_mode keys and unchecks the silent_vibrate_mode box on the same screen.
        assertTrue(missedOrMsg.isChecked());
        missedOrMsg.performClick();
        assertFalse(prefs.getBoolean("silent_vibrate_mode", true));
        assertFalse(prefs.getBoolean("silent_vibrate_mode_2", true));
        assertFalse(((CheckBoxPreference) sub.findPreference("silent_vibrate_mode")).isChecked());

        // The first Back pops the sub screen and returns to setting_fragment without finishing;
        // only the second Back finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment("sub"));
        assertNotNull(fragment("setting_fragment"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
