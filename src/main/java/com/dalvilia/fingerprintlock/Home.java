/*
 * Shows the lock's settings from R.xml.prefs, stored in the preference file thumb_lock_preference,
 * and reacts both to row clicks and to changes in stored values. Clicks start UInterfaceService,
 * open the system new-password screen, or open a three-item wallpaper dialog.
 * onSharedPreferenceChanged starts or stops ServiceOnOff and clears the silent-vibrate boxes. The
 * wallpaper dialog and onActivityResult share wallpaperFile: the Gallery item sets it before
 * launching the picker with request code 1, and the result copies the picked image into it and
 * records bg_type 1 with its path.
 */
package com.dalvilia.fingerprintlock;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class Home extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private int screenHeight, screenWidth;
    /**
     * Destination of the Gallery pick. It is set in the wallpaper dialog just before the picker
     * starts and written in onActivityResult, so the two must run in that order.
     */
    private File wallpaperFile;

    /**
     * Pairs with the registration in onCreate, so the preference file stops calling back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource, so the inflated preferences read and write
        // thumb_lock_preference rather than the default file.
        getPreferenceManager().setSharedPreferencesName("thumb_lock_preference");
        addPreferencesFromResource(R.xml.prefs);
        findViewById(android.R.id.list).setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#e43f3f")));
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        findPreference("show_preview")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startService(new Intent(Home.this, UInterfaceService.class));
                        return true;
                    }
                });
        // The raw string is the platform's set-new-password action, which opens the system
        // screen-lock setup.
        findPreference("dis_sys_lock")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        Intent intent = new Intent(
                                "android.app.action.SET_NEW_PASSWORD");
                        startActivity(intent);

                        return true;
                    }
                });
        findPreference("change_wallpaper")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        showWallpaperChooser();
                        return true;
                    }
                });
        // A CheckBoxPreference toggles and stores its value before this listener runs, so
        // getBoolean sees the new state. The boolean from isAccessibilityEnabled is not kept, and
        // returning false leaves the click as not consumed.
        findPreference("is_messaging_notification")
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (getPreferenceManager()
                                .getSharedPreferences()
                                .getBoolean(preference.getKey(), false)) {
                            MyAccessibilityService
                                    .isAccessibilityEnabled(getApplicationContext());
                        }
                        return false;
                    }
                });
        // The nested screen opens its dialog in its own click handling before this listener runs,
        // so getDialog returns it here and gets the same red background as the main list.
        PreferenceScreen call_sms_setting = (PreferenceScreen) findPreference("call_sms_setting");
        call_sms_setting
                .setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        ((PreferenceScreen) preference)
                                .getDialog()
                                .getWindow()
                                .setBackgroundDrawable(
                                        new ColorDrawable(Color.parseColor("#e43f3f")));
                        return false;
                    }
                });
        // getWidth and getHeight are the deprecated Display size calls, covered by the class-level
        // SuppressWarnings.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        MyAccessibilityService.isAccessibilityEnabled(getApplicationContext());
    }

    /**
     * Clears both the stored flag and the on-screen CheckBox whenever the accessibility service is
     * off, for example after the user disabled it in system settings while away from this screen.
     */
    @Override
    protected void onResume() {
        CheckBoxPreference is_messaging_notification = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("is_messaging_notification");
        if (!MyAccessibilityService
                .isAccessibilityEnabled(getApplicationContext())) {
            getPreferenceManager().getSharedPreferences().edit()
                    .putBoolean("is_messaging_notification", false).apply();
            is_messaging_notification.setChecked(false);
        }
        super.onResume();
    }

    /**
     * The Gallery row's pick: the image is copied into wallpaperFile, which the lock screen shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 (the Gallery pick) with RESULT_OK is handled; a cancel leaves
        // bg_type and image_data as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Both streams close automatically when the block ends. The loop copies up to 8192
            // bytes per pass until read returns -1 at end of stream.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(wallpaperFile)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Log.e("Home", "Could not copy the picked image: " + e.getMessage());
                // On a failed copy, this return skips the preference writes, so bg_type and
                // image_data keep their previous values.
                return;
            }
            // bg_type 1 goes with image_data holding the copied file's path; the Default item
            // instead writes 2 and removes image_data.
            getPreferenceManager().getSharedPreferences().edit()
                    .putInt("bg_type", 1).apply();
            getPreferenceManager().getSharedPreferences().edit()
                    .putString("image_data", wallpaperFile.getAbsolutePath()).apply();
        }
    }

    /**
     * Called for every key change in thumb_lock_preference, including writes this class makes
     * itself. Keys are matched ignoring case. A true screen_lock_enable starts ServiceOnOff and
     * false stops it. Turning is_missed_or_msg off clears both silent-vibrate keys and unticks
     * their boxes; turning it on changes nothing else.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.equalsIgnoreCase("screen_lock_enable")) {
            if (sharedPreferences.getBoolean(key, false)) {
                startService(new Intent(getApplicationContext(),
                        ServiceOnOff.class));
            } else {
                stopService(new Intent(getApplicationContext(),
                        ServiceOnOff.class));
            }
        } else if (key.equalsIgnoreCase("is_missed_or_msg")) {
            if (sharedPreferences.getBoolean(key, false) == false) {
                sharedPreferences.edit().putBoolean("silent_vibrate_mode", false).apply();
                sharedPreferences.edit().putBoolean("silent_vibrate_mode_2", false).apply();
                CheckBoxPreference silent_vibrate_mode = (CheckBoxPreference) getPreferenceScreen()
                        .findPreference("silent_vibrate_mode");
                CheckBoxPreference silent_vibrate_mode_2 = (CheckBoxPreference) getPreferenceScreen()
                        .findPreference("silent_vibrate_mode_2");
                silent_vibrate_mode.setChecked(false);
                silent_vibrate_mode_2.setChecked(false);
            }
        }
    }

    /**
     * Shows a centred dialog from delete_it_after that does not cancel on an outside touch,
     * listing Wallpaper, Gallery and Default. Position 0 opens ViewPagerForWallpaper, 1 chooses
     * the target file and launches the picker, and 2 stores bg_type 2 and drops image_data. The
     * dialog is dismissed after whichever item is tapped.
     */
    private void showWallpaperChooser() {
        String[] arraySpinner = new String[]{"Wallpaper", "Gallery", "Default"};
        // getView is overridden so each row gets a white background and black text, whatever the
        // dialog theme supplies.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, arraySpinner) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(Color.WHITE);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                return view;
            }
        };
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View convertView = layoutInflater.inflate(R.layout.delete_it_after, null, false);
        if (convertView != null) {
            ListView listView = (ListView) convertView.findViewById(R.id.listViewww);
            final Dialog dialog = new Dialog(Home.this, android.R.style.Theme_Dialog);
            dialog.setTitle("Change Wallpaper");
            if (listView != null) {
                listView.setAdapter(adapter);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // Dims the activity behind the dialog to 80 percent, on a scale where 0 is no
                // dimming and 1 is fully dark.
                windowParams.dimAmount = 0.8f;
                dialog.getWindow().setAttributes(windowParams);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(convertView);
                dialog.show();
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getApplicationContext(), ViewPagerForWallpaper.class);
                            startActivity(intent);
                            break;
                        case 1:
                            // External storage is used when mounted, and the app's private files
                            // directory otherwise. Either way the file is named temp_photo.jpg, so
                            // each pick overwrites the previous one.
                            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                wallpaperFile = new File(Environment.getExternalStorageDirectory(),
                                        "temp_photo.jpg");
                            } else {
                                wallpaperFile = new File(Home.this.getFilesDir(), "temp_photo.jpg");
                            }
                            pickImageFromGallery();
                            break;
                        case 2:
                            getPreferenceManager().getSharedPreferences().edit()
                                    .putInt("bg_type", 2).apply();
                            getPreferenceManager().getSharedPreferences().edit().remove("image_data").apply();
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }

                private void pickImageFromGallery() {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 1 is the value onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            });
        }
    }
}
