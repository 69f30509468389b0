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
import android.support.v4.app.h;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.g;
import android.view.WindowManager;

import com.facebook.ads.i;
import com.facebook.ads.j;
import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import java.util.Objects;

public class AppSetting extends android.support.v7.app.c {

    i interstitialAd;

    @Override
    public void onBackPressed() {
        android.support.v4.app.i fragment = f().a("sub");
        if (fragment != null) {
            f().a().a(fragment).c();
            // Back from the "sub" screen restores the tagged "setting_fragment" screen rather than
            // leaving the activity; "sub" must match the tag given in the call_sms_setting case
            // below.
            f().a().a(R.id.app_setting, SettingsFragment.newInstance(), "setting_fragment").c();
        }else if (interstitialAd.b()) {
            interstitialAd.c();
            interstitialAd.a(new j() {
                @Override
                public void a(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void c(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void d(com.facebook.ads.a_2 ad) {

                }

                // Of all the listener callbacks, only this one calls finish(), so the activity
                // stays open until it fires.
                @Override
                public void e(com.facebook.ads.a_2 ad) {
                    finish();
                }
            });
        }
        else {
            // The system back handling runs only when neither the "sub" screen nor the
            // interstitial branch applies.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_setting);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        f().a().a(R.id.app_setting, SettingsFragment.newInstance(), "setting_fragment").c();

        interstitialAd = new i(this, "YOUR_PLACEMENT_ID");
        interstitialAd.a();
    }

    /**
     * This fragment shows the preferences for Settings.
     */
    public static class SettingsFragment extends g
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.d {
        Preference showPreviewPref;
        Preference disSysLockPref;
        Preference wallpaperPref;
        Preference messagingNotificationPref;

        PreferenceScreen callSmsPref;
        CheckBoxPreference messagingNotificationCheck;
        CheckBoxPreference screenLockPref;
        CheckBoxPreference is24Pref;
        CheckBoxPreference soundPref;
        CheckBoxPreference vibratePref;
        CheckBoxPreference showNotificationBarPref;

        /**
         * Cancel handler for showDisableAccessibilityDialog: the service is still on, so the
         * messaging checkbox is given true to match it.
         */
        private void enableMessagingNotification(DialogInterface dialog, int i) {
                ((CheckBoxPreference)c().b("is_messaging_notification")).d(true);

            dialog.dismiss();
        }

        public static g newInstance() {
            return new SettingsFragment();
        }

        private void showEnableAccessibilityDialog() {
            Context context = (Context) Objects.requireNonNull(n());
            android.support.v7.app.b_2.a_2 builder =
                    new android.support.v7.app.b_2.a_2(context, R.style.AppTheme_AlertDialog);

            builder.a("Alert !");
            builder.b("Notification service for What's App , Facebook, Viber, Twitter & others is currently disabled. Choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn on Accesibility Services for it.");
            // Accessibility services can only be switched on by the user in system settings, so
            // this button just opens that screen.
            builder.a("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    a(intent);
                    dialog.dismiss();
                }
            });
            // No checkbox was touched before this dialog, so Cancel only closes it.
            builder.b("Cancel", (dialog, which) -> dismissDialog(dialog, which));
            builder.c();
        }

        private void showEnableAccessibilityDialogWithDisableCancel() {

            Context context = (Context) Objects.requireNonNull(n());
            android.support.v7.app.b_2.a_2 builder =
                    new android.support.v7.app.b_2.a_2(context, R.style.AppTheme_AlertDialog);

            builder.a("Alert !");
            builder.b("Notification service for What's App , Facebook, Viber, Twitter & others is currently disabled. Choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn on Accesibility Services for it.");
            builder.a("Enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    a(intent);
                    dialog.dismiss();
                }
            });
            // Cancel here passes false to the messaging checkbox, because the service stays off
            // and the option must not look enabled.
            builder.b("Cancel", (dialog, which) -> disableMessagingNotification(dialog, which));
            builder.c();

        }

        private void showDisableAccessibilityDialog() {

            Context context = (Context) Objects.requireNonNull(n());
            android.support.v7.app.b_2.a_2 builder =
                    new android.support.v7.app.b_2.a_2(context, R.style.AppTheme_AlertDialog);

            builder.a("Alert !");
            builder.b("Notification service is Enabled. if you want to disable it please choose \"Fingerprint Lock Screen\" from Accessibility Setting and Turn Accesibility Services off.");
            builder.a("Disable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    a(intent);
                    dialog.dismiss();
                }
            });
            // Cancel leaves the service on, so the checkbox is given true again to match it.
            builder.b("Cancel", (dialog, which) -> enableMessagingNotification(dialog, which));
            builder.c();
        }

        private void disableMessagingNotification(DialogInterface dialog, int i) {

            ((CheckBoxPreference)c().b("is_messaging_notification")).d(false);

            dialog.dismiss();
        }

        private static void dismissDialog(DialogInterface dialog, int i) {
            dialog.dismiss();
        }

        @Override
        public void a(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            e(R.xml.support_prefs);
            // SmsSettingsFragment passes the same "thumb_lock_preference" name; keep the two in
            // step.
            b().a("thumb_lock_preference");
            showPreviewPref = a("show_preview");

            disSysLockPref = a("dis_sys_lock");
            wallpaperPref = a("change_wallpaper");
            messagingNotificationPref = a("is_messaging_notification");
            // Each key must exist in support_prefs with the type cast to here, or the lines below
            // fail.
            callSmsPref = (PreferenceScreen) a("call_sms_setting");
            screenLockPref = (CheckBoxPreference) a("screen_lock_enable");
            is24Pref = (CheckBoxPreference)a("is_24");
            soundPref = (CheckBoxPreference)a("is_sound");
            vibratePref = (CheckBoxPreference)a("is_vibrate");
            showNotificationBarPref = (CheckBoxPreference)a("show_notification_bar");
            messagingNotificationCheck = (CheckBoxPreference)a("is_messaging_notification");
            showPreviewPref.a(this);
            disSysLockPref.a(this);
            wallpaperPref.a(this);
            messagingNotificationPref.a(this);
            callSmsPref.a(this);

            // Runs each time the preferences are created, so the prompt reappears until the
            // service is enabled.
            if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(n()))){
                showEnableAccessibilityDialog();
            }

        }



        @Override
        public boolean a(Preference preference) {
            Intent intent;
            switch (preference.C()){
                case "dis_sys_lock":
                    // Opens the system screen-lock setup, where the user can change or remove the
                    // device lock.
                    intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                    a(intent);

                    return true;
                case "show_preview":
                    // From API 23 drawing over other apps needs a runtime grant; below that the
                    // service is started directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (Settings.canDrawOverlays(n())) {
                            Objects.requireNonNull(n()).startService(new Intent(n(), UInterfaceService.class));
                        } else {

                            // The "package:" URI opens the overlay permission page for this app;
                            // after granting, the user must tap again, since nothing starts the
                            // service on return.
                            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + Objects.requireNonNull(n()).getPackageName()));
                            a(intent);

                        }
                    } else {

                        Objects.requireNonNull(n()).startService(new Intent(n(), UInterfaceService.class));
                    }

                    return true;
                case "change_wallpaper":

                    h wallpaperDialogFragment = new WallpaperDialogFragment();
                    // The dialog is shown only when p() is non-null; otherwise the click does
                    // nothing.
                    if (p() != null)
                        wallpaperDialogFragment.a(p(), "wallpaper_dialog");
                    return true;
                case "is_messaging_notification":

                    // The choice of dialog follows the live service state, not the checkbox value.
                    if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(n()))) {
                        showEnableAccessibilityDialogWithDisableCancel();
                    }
                    else{
                        showDisableAccessibilityDialog();
                    }
                    return true;
                case "call_sms_setting":
                    // Uses the "sub" tag that onBackPressed looks for to return to the main
                    // settings.
                    Objects.requireNonNull(n()).f().a()
                            .b(R.id.app_setting, new SmsSettingsFragment(), "sub").c();
                    return true;
                default:
                    return true;
            }
        }


        @Override
        public void f() {
            b().c().unregisterOnSharedPreferenceChangeListener(this);
            super.f();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Each case writes the key back from its checkbox; when that matches the stored value
            // the write changes nothing and raises no further callback.
            switch (key) {
                case "show_notification_bar":
                    if (showNotificationBarPref.a()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();
                    }
                    break;
                case "screen_lock_enable":
                    // The stored value decides whether ServiceOnOff is started or stopped, and the
                    // same value is written back.
                    if (sharedPreferences.getBoolean(key, false)) {
                        Intent intent = new Intent(n(), ServiceOnOff.class);
                        Objects.requireNonNull(n()).startService(intent);

                        b().c().edit().putBoolean(key, true).apply();
                    } else {

                        Intent intent = new Intent(n(), ServiceOnOff.class);
                        Objects.requireNonNull(n()).stopService(intent);


                        b().c().edit().putBoolean(key, false).apply();
                    }
                    break;
                case "is_missed_or_msg":
                    // Turning this off also forces both silent vibrate modes off, the same rule
                    // SmsSettingsFragment applies; keep the two in step.
                    if (!sharedPreferences.getBoolean(key, false)) {
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode", false).apply();
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode_2", false).apply();
                        CheckBoxPreference silentPref1 = (CheckBoxPreference)c().b("silent_vibrate_mode");
                        CheckBoxPreference silentPref2 = (CheckBoxPreference)c().b("silent_vibrate_mode_2");
                        silentPref1.d(false);
                        silentPref2.d(false);
                    }
                    // falls through: the sound setting is stored as well
                case "is_sound":
                    if (soundPref.a()) {
                        sharedPreferences.edit().putBoolean("is_sound", true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean("is_sound", false).apply();
                    }
                    break;
                case "is_vibrate":
                    if (vibratePref.a()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();

                    }
                    break;
                case "is_24":
                    if (is24Pref.a()) {
                        sharedPreferences.edit().putBoolean(key, true).apply();
                    } else {
                        sharedPreferences.edit().putBoolean(key, false).apply();

                    }
                    break;


            }
        }

        @Override
        public void w() {
            b().c().registerOnSharedPreferenceChangeListener(this);
            // The stored messaging flag is reset to the actual accessibility state on every call,
            // overriding whatever was saved before.
            if(!MyAccessibilityService.isAccessibilityEnabled(Objects.requireNonNull(n()))) {
                b().c().edit().putBoolean("is_messaging_notification", false).apply();
                messagingNotificationCheck.d(false);

            }
            else{
                b().c().edit().putBoolean("is_messaging_notification", true).apply();
                messagingNotificationCheck.d(true);

            }
            // Defaults when never stored: sound on, everything else off.
            screenLockPref.d(b().c().getBoolean("screen_lock_enable", false));
            soundPref.d(b().c().getBoolean("is_sound", true));
            vibratePref.d(b().c().getBoolean("is_vibrate", false));
            is24Pref.d(b().c().getBoolean("is_24", false));
            showNotificationBarPref.d(b().c().getBoolean("show_notification_bar", false));
            super.w();
        }
    }

    public static class SmsSettingsFragment extends g
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        CheckBoxPreference silentVibratePref;
        CheckBoxPreference missedOrMsgPref;
        CheckBoxPreference silentVibrate2Pref;


        @Override
        public void a(Bundle bundle, String s) {
           a(R.xml.support_prefs, "call_sms_setting");
            b().a("thumb_lock_preference");
            missedOrMsgPref = (CheckBoxPreference)a("is_missed_or_msg");
            silentVibratePref = (CheckBoxPreference)a("silent_vibrate_mode");
            silentVibrate2Pref = (CheckBoxPreference)a("silent_vibrate_mode_2");

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "is_missed_or_msg":

                    // The silent vibrate modes depend on this option, so switching it off clears
                    // both checkboxes and their stored values.
                    if (missedOrMsgPref.a()) {
                        b().c().edit().putBoolean(key, true).apply();
                    } else {

                        b().c().edit().putBoolean(key, false).apply();
                        silentVibratePref.d(false);
                        silentVibrate2Pref.d(false);
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode", false).apply();
                        sharedPreferences.edit().putBoolean("silent_vibrate_mode_2", false).apply();

                    }
                    break;
                case "silent_vibrate_mode":
                    if (silentVibratePref.a()) {
                        b().c().edit().putBoolean(key, true).apply();
                    } else {

                        b().c().edit().putBoolean(key, false).apply();

                    }
                    break;
                case "silent_vibrate_mode_2":
                    if (silentVibrate2Pref.a()) {
                        b().c().edit().putBoolean(key, true).apply();
                    } else {

                        b().c().edit().putBoolean(key, false).apply();

                    }
                    break;



            }
        }
        @Override
        public void w() {
            b().c().registerOnSharedPreferenceChangeListener(this);


            // All three default to true when never stored.
            missedOrMsgPref.d(b().c().getBoolean("is_missed_or_msg", true));
            silentVibratePref.d(b().c().getBoolean("silent_vibrate_mode", true));
            silentVibrate2Pref.d(b().c().getBoolean("silent_vibrate_mode_2", true));
            super.w();
        }

        @Override
        public void x() {
            b().c()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.x();
        }
    }
}
