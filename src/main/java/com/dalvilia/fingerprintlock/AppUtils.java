/*
 * Builds the intents that the main menu's share, rate and more-apps actions start, plus a
 * connectivity check. Rating and more-apps both go through openStore, which tries the store app's
 * market scheme first and falls back to the store's web address when no activity can handle it.
 */
package com.dalvilia.fingerprintlock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The main menu's store and network helpers.
 */
public class AppUtils {

    /**
     * Sends this app's store link through the share chooser.
     */
    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * True only with an active network that is connected; getActiveNetworkInfo gives null when
     * there is none, which yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The store app takes details?id=<package>, while the web page needs
     * apps/details?id=<package>, so the two paths differ.
     */
    public static void rateApp(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName(),
                "apps/details?id=" + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity, String publisher) {
        openStore(activity, "search?q=pub:" + publisher, "search?q=pub:" + publisher);
    }

    /**
     * Opens the page in the store app, or the store's web page where no store app is installed.
     */
    private static void openStore(Activity activity, String marketPath, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/" + webPath)));
        }
    }
}
