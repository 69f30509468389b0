/*
 * Hosts the lock screen's settings screen: the activity puts a main preference fragment into the
 * app_setting container and starts loading an interstitial ad. Back presses first leave the
 * call/SMS sub-screen, then show the ad if it has loaded, and otherwise close the activity. Both
 * fragments use the "thumb_lock_preference" shared-preferences file: change listeners copy
 * checkbox states into it, and onResume sets the checkboxes from it. The main fragment also starts
 * or stops services and opens system screens (accessibility, overlay permission, new password)
 * when entries are clicked. The "is_messaging_notification" checkbox follows
 * MyAccessibilityService.isAccessibilityEnabled, not the user's tap.
 */
package com.dalvilia.fingerprintlock;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.WindowManager;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import java.util.Objects;

/**
 * Settings activity that owns the app_setting container. The fragments inside it swap themselves
 * in and out by tag, and onBackPressed reverses that swap by hand.
 */
public class AppSetting extends android.support.v7.app.AppCompatActivity {

    /**
     * Created and loaded in onCreate. onBackPressed shows it only when isAdLoaded reports true, so
     * until then back presses take the plain path.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // "sub" is the tag that the call_sms_setting click gives SmsSettingsFragment. If that
        // fragment is showing, back returns to the main list instead of leaving the activity.
        android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("sub");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            // The sub-screen was shown with replace, which removed the main fragment, so a new
            // SettingsFragment has to be added here. It gets the same tag that onCreate uses.
            getSupportFragmentManager().beginTransaction().add(R.id.app_setting, SettingsFragment.newInstance(), "setting_fragment").commit();
        }else if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // Closes the activity once the user dismisses the ad, finishing the back press
                    // that was deferred when the ad appeared.
                    finish();
                }
            });
        }
        else {
            // No sub-screen and no loaded ad, so the default back behavior runs.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_setting);

        // Hides the status bar for this activity by setting the fullscreen flag under its own
        // mask.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Adds the main list under the "setting_fragment" tag. onBackPressed adds it again under
        // the same tag when returning from the sub-screen.
        getSupportFragmentManager().beginTransaction().add(R.id.app_setting, SettingsFragment.newInstance(), "setting_fragment").commit();

        // Creates the interstitial with its placement id. loadAd starts the request, and
        // isAdLoaded in onBackPressed reports whether it has finished.
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
    }

    /**
     * This fragment shows the preferences for Settings.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * These references are looked up by key in onCreatePreferences. Clicks, change handling
         * and onResume all dereference them, so every key must exist in support_prefs.
         */
        Preference showPreviewPref;
        Preference disSysLockPref;
        Preference wallpaperPref;
        Preference messagingNotificationPref;

        /**
         * Cast to PreferenceScreen, so call_sms_setting must be a nested screen in the XML.
         * SmsSettingsFragment uses that same key as its root.
         */
        PreferenceScreen callSmsPref;
        /**
         * Points at the same key as messagingNotificationPref. This typed reference is the one
         * onResume uses to set the checked state.
         */
        CheckBoxPreference messagingNotificationCheck;
        CheckBoxPreference screenLockPref;
        CheckBoxPreference is24Pref;
        CheckBoxPreference soundPref;
        CheckBoxPreference vibratePref;
        CheckBoxPreference showNotificationBarPref;

        /**
         * Cancel action of showDisableAccessibilityDialog. The service stays on, so the box is set
         * back to checked to match it.
         */
        private void enableMessagingNotification(DialogInterface dialog, int i) {
                ((CheckBoxPreference)getPreferenceScreen().findPreference("is_messaging_notification")).setChecked(true);

            dialog.dismiss();
        }

        /**
         * Factory used both by the activity's onCreate and by onBackPressed when the main list is
         * restored.
         */
        public static PreferenceFragmentCompat newInstance() {
            return new SettingsFragment();
        }

        /**
         * Shown from onCreatePreferences when the service is off. Its Cancel button only dismisses
         * (via SettingsDialogClickListener.INSTANCE) and leaves the checkbox alone.
         */
        private void showEnableAccessibilityDialog() {
            Context context = Objects.requireNonNull(getActivity());
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(context, R.style.AppTheme_AlertDialog);

            builder.setTitle("Alert !");
            builder.setMessage("Notification service for What's App , Facebook, Viber, Twitter & others is currently disabled. Choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn on Accesibility Services for it.");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The user can switch the service on only from the system accessibility
                    // screen. When they come back, onResume reads the service state again and
                    // updates the checkbox.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", SettingsDialogClickListener.INSTANCE);
            builder.show();
        }

        /**
         * Variant used when the messaging checkbox is tapped while the service is off. Cancel
         * unchecks the box, so it does not show a service that was never enabled.
         */
        private void showEnableAccessibilityDialogWithDisableCancel() {

            Context context = Objects.requireNonNull(getActivity());
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(context, R.style.AppTheme_AlertDialog);

            builder.setTitle("Alert !");
            builder.setMessage("Notification service for What's App , Facebook, Viber, Twitter & others is currently disabled. Choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn on Accesibility Services for it.");
            builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> disableMessagingNotification(dialog, which));
            builder.show();

        }

        /**
         * Used when the checkbox is tapped while the service is on. The service can only be turned
         * off from system settings, and Cancel re-checks the box.
         */
        private void showDisableAccessibilityDialog() {

            Context context = Objects.requireNonNull(getActivity());
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(context, R.style.AppTheme_AlertDialog);

            builder.setTitle("Alert !");
            builder.setMessage("Notification service is Enabled. if you want to disable it please choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn Accesibility Services off.");
            builder.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> enableMessagingNotification(dialog, which));
            builder.show();
        }

        /**
         * Counterpart of enableMessagingNotification, used as the Cancel action of
         * showEnableAccessibilityDialogWithDisableCancel.
         */
        private void disableMessagingNotification(DialogInterface dialog, int i) {

            ((CheckBoxPreference)getPreferenceScreen().findPreference("is_messaging_notification")).setChecked(false);

            dialog.dismiss();
        }

        /**
         * Static listener body that only dismisses the dialog and changes no preference.
         */
        static void onDialogClick(DialogInterface dialog, int i) {
            dialog.dismiss();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.support_prefs);
            // Same file name as in SmsSettingsFragment and in every getSharedPreferences call
            // below, so both screens read and write one shared set of keys.
            getPreferenceManager().setSharedPreferencesName("thumb_lock_preference");
            showPreviewPref = findPreference("show_preview");

            disSysLockPref = findPreference("dis_sys_lock");
            wallpaperPref = findPreference("change_wallpaper");
            messagingNotificationPref = findPreference("is_messaging_notification");
            callSmsPref = (PreferenceScreen) findPreference("call_sms_setting");
            screenLockPref = (CheckBoxPreference) findPreference("screen_lock_enable");
            is24Pref = (CheckBoxPreference)findPreference("is_24");
            soundPref = (CheckBoxPreference)findPreference("is_sound");
            vibratePref = (CheckBoxPreference)findPreference("is_vibrate");
            showNotificationBarPref = (CheckBoxPreference)findPreference("show_notification_bar");
            messagingNotificationCheck = (CheckBoxPreference)findPreference("is_messaging_notification");
            // Only these five entries get click handling. The other checkboxes are handled through
            // onSharedPreferenceChanged.
            showPreviewPref.setOnPreferenceClickListener(this);
            disSysLockPref.setOnPreferenceClickListener(this);
            wallpaperPref.setOnPreferenceClickListener(this);
            messagingNotificationPref.setOnPreferenceClickListener(this);
            callSmsPref.setOnPreferenceClickListener(this);

            // Runs every time a SettingsFragment is created, including the new one added when
            // returning from the sub-screen. While the service is off, the alert therefore appears
            // again each time.
            if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(getActivity()))){
                showEnableAccessibilityDialog();
            }

        }



        /**
         * Returns true for every key, including unknown ones, so each click counts as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent;
            switch (preference.getKey()){
                case "dis_sys_lock":
                    // Opens the system screen for setting the device lock password. Nothing is
                    // recorded here about the result.
                    intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    startActivity(intent);

                    return true;
                case "show_preview":
                    // On API 23 and above, drawing overlays needs a runtime grant. If it is
                    // missing, the per-package permission screen opens from a "package:" URI and
                    // UInterfaceService is not started; the user has to tap again after granting
                    // it.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (Settings.canDrawOverlays(getActivity())) {
                            Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), UInterfaceService.class));
                        } else {

                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + Objects.requireNonNull(getActivity()).getPackageName()));
                            startActivity(intent);

                        }
                    } else {

                        // Below API 23 there is no canDrawOverlays check, so the service is
                        // started directly.
                        Objects.requireNonNull(getActivity()).startService(new Intent(getActivity(), UInterfaceService.class));
                    }

                    return true;
                case "change_wallpaper":

                    DialogFragment wallpaperDialogFragment = new WallpaperDialogFragment();
                    // The dialog is shown only when getFragmentManager() is non-null; otherwise the click does
                    // nothing.
                    if (getFragmentManager() != null)
                        wallpaperDialogFragment.show(getFragmentManager(), "wallpaper_dialog");
                    return true;
                case "is_messaging_notification":

                    // The choice depends on the live service state, not on the checkbox value the
                    // tap just toggled.
                    if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(getActivity()))) {
                        showEnableAccessibilityDialogWithDisableCancel();
                    }
                    else{
                        showDisableAccessibilityDialog();
                    }
                    return true;
                case "call_sms_setting":
                    // replace takes the main fragment out and shows the nested call/SMS screen
                    // under "sub". It is not put on the back stack, which is why onBackPressed
                    // looks for the tag itself.
                    Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.app_setting, new SmsSettingsFragment(), "sub").commit();
                    return true;
                default:
                    return true;
            }
        }


        @Override
        public void onDestroy() {
            // Detaches the listener that onResume attached to the same shared-preferences file.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Most cases write the checkbox's own state back under the changed key. Keys without a
            // case, such as is_messaging_notification, are ignored.
            switch (key) {
                case "show_notification_bar":
                    if (showNotificationBarPref.isChecked()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();
                    }
                    break;
                case "screen_lock_enable":
                    // Starts ServiceOnOff when the stored value is true and stops it when false,
                    // then writes the same boolean back. For example, checking the box gives true
                    // here, so the service is started.
                    if (sharedPreferences.getBoolean(key, false)) {
                        Intent intent = new Intent(getActivity(), ServiceOnOff.class);
                        Objects.requireNonNull(getActivity()).startService(intent);

                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, true).apply();
                    } else {

                        Intent intent = new Intent(getActivity(), ServiceOnOff.class);
                        Objects.requireNonNull(getActivity()).stopService(intent);


                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, false).apply();
                    }
                    break;
                case "is_missed_or_msg":
                    // Turning missed-or-message off also turns off both silent-vibrate modes, both
                    // in storage and on their checkboxes. Turning it on leaves them as they are.
                    if (!sharedPreferences.getBoolean(key, false)) {
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode", false).apply();
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode_2", false).apply();
                        // getPreferenceScreen here is the main screen, so these lookups assume the
                        // nested call/SMS entries can be found from it.
                        CheckBoxPreference silentPref1 = (CheckBoxPreference)getPreferenceScreen().findPreference("silent_vibrate_mode");
                        CheckBoxPreference silentPref2 = (CheckBoxPreference)getPreferenceScreen().findPreference("silent_vibrate_mode_2");
                        silentPref1.setChecked(false);
                        silentPref2.setChecked(false);
                    }
                    // falls through: the sound setting is stored as well
                case "is_sound":
                    // Reached both for is_sound and by falling through from is_missed_or_msg. The
                    // stored value is always the sound checkbox state, under the literal
                    // "is_sound" key.
                    if (soundPref.isChecked()) {
                        sharedPreferences.edit().putBoolean("is_sound", true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean("is_sound", false).apply();
                    }
                    break;
                case "is_vibrate":
                    if (vibratePref.isChecked()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();

                    }
                    break;
                case "is_24":
                    if (is24Pref.isChecked()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();

                    }
                    break;


            }
        }

        @Override
        public void onResume() {
            // Registers before the sync below, so changes made here reach
            // onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Makes the stored is_messaging_notification value and its checkbox match the real
            // service state, overriding whatever the user last tapped.
            if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(getActivity()))) {
                getPreferenceManager().getSharedPreferences().edit().putBoolean("is_messaging_notification", false).apply();
                messagingNotificationCheck.setChecked(false);

            }
            else{
                getPreferenceManager().getSharedPreferences().edit().putBoolean("is_messaging_notification", true).apply();
                messagingNotificationCheck.setChecked(true);

            }
            // Loads the checkboxes from storage with their defaults: sound is checked when no
            // value is stored, and lock, vibrate, 24-hour and notification bar are unchecked.
            screenLockPref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("screen_lock_enable", false));
            soundPref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("is_sound", true));
            vibratePref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("is_vibrate", false));
            is24Pref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("is_24", false));
            showNotificationBarPref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("show_notification_bar", false));
            super.onResume();
        }
    }

    /**
     * Call/SMS sub-screen built from the same XML and file as the main list. Its listener is
     * active only between onResume and onPause.
     */
    public static class SmsSettingsFragment extends PreferenceFragmentCompat
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        CheckBoxPreference silentVibratePref;
        CheckBoxPreference missedOrMsgPref;
        CheckBoxPreference silentVibrate2Pref;


        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
           // The root key limits the inflated hierarchy to the children of the call_sms_setting
           // screen.
           setPreferencesFromResource(R.xml.support_prefs, "call_sms_setting");
            getPreferenceManager().setSharedPreferencesName("thumb_lock_preference");
            missedOrMsgPref = (CheckBoxPreference)findPreference("is_missed_or_msg");
            silentVibratePref = (CheckBoxPreference)findPreference("silent_vibrate_mode");
            silentVibrate2Pref = (CheckBoxPreference)findPreference("silent_vibrate_mode_2");

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "is_missed_or_msg":

                    // Turning missed-or-message off clears both silent-vibrate modes in the UI and
                    // in storage. Turning it on stores true and leaves them untouched.
                    if (missedOrMsgPref.isChecked()) {
                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, true).apply();
                    } else {

                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, false).apply();
                        silentVibratePref.setChecked(false);
                        silentVibrate2Pref.setChecked(false);
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode", false).apply();
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode_2", false).apply();

                    }
                    break;
                case "silent_vibrate_mode":
                    // Copies the checkbox state into storage under the same key. The case below
                    // does the same for the second mode.
                    if (silentVibratePref.isChecked()) {
                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, true).apply();
                    } else {

                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, false).apply();

                    }
                    break;
                case "silent_vibrate_mode_2":
                    if (silentVibrate2Pref.isChecked()) {
                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, true).apply();
                    } else {

                        getPreferenceManager().getSharedPreferences().edit().putBoolean(key, false).apply();

                    }
                    break;



            }
        }
        @Override
        public void onResume() {
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);


            // When no value is stored, all three default to checked here, unlike the main screen,
            // where most defaults are false.
            missedOrMsgPref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("is_missed_or_msg", true));
            silentVibratePref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("silent_vibrate_mode", true));
            silentVibrate2Pref.setChecked(getPreferenceManager().getSharedPreferences().getBoolean("silent_vibrate_mode_2", true));
            super.onResume();
        }

        @Override
        public void onPause() {
            // Pairs with the registration in onResume, so changes made while the sub-screen is
            // paused do not reach this listener.
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }
    }
}
