/*
 * Watches notification-state events from a fixed list of messaging packages. The first text line
 * of each is rebroadcast as a CATCH_NOTIFICATION intent, limited to this app's package and
 * carrying the source package and a clock time. onServiceConnected narrows delivery to that event
 * type and those packages, and onAccessibilityEvent further keeps only events whose parcelable is
 * a Notification. The static isAccessibilityEnabled lets the settings screens check whether the
 * user has switched this service on.
 */
package com.dalvilia.fingerprintlock;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Reused across connections; each onServiceConnected overwrites its fields and applies it.
     */
    private final AccessibilityServiceInfo serviceInfo = new AccessibilityServiceInfo();
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

    /**
     * Returns true only when the global accessibility switch reads 1 and the colon-separated list
     * of enabled services contains this service's component name, compared ignoring case. A
     * missing switch setting is logged and treated as 0, giving false, as does a null list.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure
                    .getInt(context.getApplicationContext().getContentResolver(),
                            Settings.Secure.ACCESSIBILITY_ENABLED);

        } catch (Settings.SettingNotFoundException e) {
            Log.e("MyAccessibilityService", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
                ':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext()
                            .getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService
                            .equalsIgnoreCase("com.dalvilia.fingerprintlock/com.dalvilia.fingerprintlock.MyAccessibilityService")) {
                        Log.v("MyAccessibilityService",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("MyAccessibilityService", "***ACCESSIBILIY IS DISABLED***");

        }

        return false;
    }

    @Override
    public void onInterrupt() {

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        /* Check if Event is Notification Event */
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

            String packageName = (String) event.getPackageName();
            Parcelable parcelable = event.getParcelableData();
            if (parcelable instanceof Notification) {
                List<CharSequence> tickerMessages = event.getText();
                String nMessage;
                // Events with no text are logged and dropped, since the message comes from index
                // 0.
                if (tickerMessages.size() > 0) {
                    nMessage = tickerMessages.get(0).toString();
                    try {
                        Intent sendIntent = new Intent(
                                "com.mytest.accessibility.CATCH_NOTIFICATION");
                        // setPackage restricts delivery to receivers inside this app.
                        sendIntent.setPackage(getApplicationContext().getPackageName());
                        sendIntent.putExtra("extra_package", packageName);
                        // Removes each listed word wherever it occurs, so "Missed call from 555"
                        // becomes "555".
                        nMessage = nMessage.replaceAll(
                                "Missed |call |Message |from ", "");
                        sendIntent.putExtra("extra_message", nMessage);
                        sendIntent.putExtra("extra_time",
                                String.valueOf(timeFormat.format(new Date())));
                        getApplicationContext().sendBroadcast(sendIntent);
                    } catch (Exception e) {
                        Log.e("MyAccessibilityService", e.toString());
                    }
                } else {
                    Log.e("MyAccessibilityService",
                            "Notification Message is empty. Can not broadcast");
                }
            }

        } else {
            Log.v("MyAccessibilityService", "Got un-handled Event");
        }

    }

    @SuppressLint("InlinedApi")
    @Override
    public void onServiceConnected() {
        // Only notification-state changes are delivered, and only from the packages listed below.
        serviceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        // Package name of the events which I want to handle
        //handle Whatsapp,Facebook,imo,Twitter,Wechat,Viber,line,Linkedin
        serviceInfo.packageNames = new String[]{"com.whatsapp",
                "com.facebook.orca", "com.imo.android.imoim", "com.twitter.android",
                "com.tencent.mm", "com.viber.voip", "jp.naver.line.android",
                "com.linkedin.android", "com.skype.raider", "com.bsb.hike","com.tumbler",
                "org.telegram.messenger","com.sec.chaton","com.jiochat.jiochatapp",
                "com.jb.gosm","com.instanza.baba","com.yahoo.mobile.client.android.im",
                "com.asus", "com.rebelvox.voxer", "com.connectivityapps.hotmail",
                "com.google.android.talk", "kik.android","com.kako.talk",
                "com.nimbuzz", "com.snapchat.android",  "com.calea.echo", "com.sgiggle"};
        // Below API 14 only generic feedback is declared; from 14 on, the all-types mask is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        else
            serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of the same type are delivered at most once every 100 milliseconds.
        serviceInfo.notificationTimeout = 100;
        setServiceInfo(serviceInfo);
    }

}
