/*
 * Shows a lock screen as an overlay window for as long as the service lives. onCreate reads the
 * shared preferences, inflates the view, applies the wallpaper, starts the clock and notification
 * list, registers one receiver for minute ticks and caught notifications, and adds the window;
 * onDestroy undoes each step and clears the static fields. The statics expose the window, view and
 * speech engine to other classes and are non-null only between those two callbacks. A long press
 * on the fingerprint view plays the chosen feedback and stops the service, which takes the window
 * down.
 */
package com.dalvilia.fingerprintlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilia.fingerprintlock.model.LockRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock screen: a full-screen overlay window with the chosen wallpaper, the clock and the
 * notifications that MyAccessibilityService catches. Touch and hold on the fingerprint unlocks it.
 */
public class UInterfaceService extends Service {
    /**
     * True while a call holds the lock back. BrdCast and IncomingCall own it.
     */
    public static boolean isLocked = false;
    /**
     * Set only once the window has been added, and cleared in onDestroy.
     */
    public static boolean isRunning = false;
    public static WindowManager windowManager;
    public static View lockView;
    public static WindowManager.LayoutParams layoutParams;
    private static TextToSpeech textToSpeech;

    private SharedPreferences prefs;
    private TextView clockText;
    private ArrayAdapter<LockRecord> notifications;

    /**
     * One receiver serves both actions: a minute tick redraws the clock, and anything else is a
     * caught notification, kept only while is_messaging_notification is on; the preference is read
     * on each broadcast, so turning it off takes effect without a restart.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                showTime();
            } else if (prefs.getBoolean("is_messaging_notification", false)) {
                LockRecord record = new LockRecord();
                // The index is the list size before adding, so records are numbered from 0 in
                // order of arrival; title holds the time extra.
                record.setIndex(notifications.getCount());
                record.setName(intent.getStringExtra("extra_package"));
                record.setValue(intent.getStringExtra("extra_message"));
                record.setTitle(intent.getStringExtra("extra_time"));
                notifications.add(record);
            }
        }
    };

    /**
     * Says the text, cutting off what was being said. An empty text only cuts it off.
     */
    public static void speak(String text) {
        if (textToSpeech != null) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Immersive full screen on the lock view; the status bar stays when show_notification_bar is on.
     */
    public static void hideSystemUi() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Preferences are reached through lockView's context because the method is static, so
        // lockView must already be inflated.
        if (!lockView.getContext().getSharedPreferences("thumb_lock_preference", Context.MODE_MULTI_PROCESS)
                .getBoolean("show_notification_bar", false)) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        lockView.setSystemUiVisibility(flags);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per start of the service, so a second start while the lock shows adds no window.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("thumb_lock_preference", Context.MODE_MULTI_PROCESS);
        textToSpeech = new TextToSpeech(this, null);
        lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen, null);
        // bg_type 0 is a bundled background, 1 a picked image file, 2 or none the layout's own.
        switch (prefs.getInt("bg_type", 2)) {
            case 0:
                // system_wallpaper must be a valid index into backgroundResources; for example 2
                // picks the third entry.
                lockView.setBackgroundResource(
                        ViewPagerForWallpaper.backgroundResources[prefs.getInt("system_wallpaper", 0)]);
                break;
            case 1:
                lockView.setBackground(Drawable.createFromPath(prefs.getString("image_data", null)));
                break;
        }
        clockText = lockView.findViewById(R.id.clock_text);
        // Filled once here so the clock is not blank until the first minute tick.
        showTime();
        notifications = new ArrayAdapter<LockRecord>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                LockRecord record = getItem(position);
                TextView message = view.findViewById(android.R.id.text1);
                TextView from = view.findViewById(android.R.id.text2);
                // The first line shows the message and the second the package followed by two
                // spaces and the time.
                message.setText(record.getValue());
                from.setText(record.getName() + "  " + record.getTitle());
                message.setTextColor(Color.WHITE);
                from.setTextColor(Color.LTGRAY);
                return view;
            }
        };
        ((ListView) lockView.findViewById(R.id.notification_list)).setAdapter(notifications);
        // Returning true consumes the long press so no plain click follows it.
        lockView.findViewById(R.id.fingerprint).setOnLongClickListener(v -> {
            unlock();
            return true;
        });
        IntentFilter filter = new IntentFilter("com.mytest.accessibility.CATCH_NOTIFICATION");
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, as
        // this one is.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The system UI flags are set before the view is attached, so the window appears already
        // full screen.
        hideSystemUi();
        windowManager.addView(lockView, layoutParams);
        isRunning = true;
    }

    private void showTime() {
        // At 14:05 the pattern gives 14:05 with is_24 on and 02:05 PM otherwise, in an English
        // locale.
        String pattern = prefs.getBoolean("is_24", false) ? "HH:mm" : "hh:mm a";
        clockText.setText(new SimpleDateFormat(pattern).format(new Date()));
    }

    private void unlock() {
        // Sound defaults to on and vibration to off when nothing is stored.
        if (prefs.getBoolean("is_sound", true)) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            // The generator is released 300 ms later, after the 150 ms beep has had time to play.
            new Handler().postDelayed(tone::release, 300);
        }
        if (prefs.getBoolean("is_vibrate", false)) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
        // Stopping the service runs onDestroy, which removes the window.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The window is removed and the receiver unregistered while the fields still hold their
        // objects; the fields are then cleared so later readers see null.
        windowManager.removeView(lockView);
        unregisterReceiver(receiver);
        // After shutdown the engine is set to null, which turns speak into a no-op.
        textToSpeech.shutdown();
        textToSpeech = null;
        lockView = null;
        windowManager = null;
        layoutParams = null;
        isRunning = false;
        super.onDestroy();
    }
}
