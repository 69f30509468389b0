/*
 * Splash activity that lets the user reach FrontActivity only once phone-state, SMS and contacts
 * permissions are all granted. With all three granted, it waits five seconds. It then shows the
 * preloaded interstitial if that is ready and moves on when the ad is dismissed; otherwise it
 * moves on at once. Without them it requests all three under code 444, and a denial shows an
 * indefinite Snackbar. The Snackbar's action either asks again or opens this app's system settings
 * page under code 999, and returning from that page re-checks the permissions. Each move to
 * FrontActivity clears the task, so the splash is not left on the back stack.
 */
package com.dalvilia.fingerprintlock;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

public class Splash_Screen extends AppCompatActivity {

    /**
     * Created and loaded in onCreate, then read by the delayed runnable, which shows it only when
     * isAdLoaded() reports true.
     */
    com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Main-looper handler for the five-second delay. onDestroy clears it so the pending runnable
     * cannot start FrontActivity after the splash is gone.
     */
    final Handler handler = new Handler(Looper.getMainLooper());


    private void openAppSettings(View view) {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", getPackageName(), null));
        // Code 999 is the request code that onActivityResult checks for when the user comes back
        // from the settings page.
        startActivityForResult(appSettings, 999);
    }

    /**
     * This and the two retry methods below are identical. Each one re-requests all three
     * permissions, not only the one in its name; the name only records which rationale check
     * picked it.
     */
    private void retryContactsPermission(View view) {
        Splash_Screen.this.requestRequiredPermissions();
    }

    private void retrySmsPermission(View view) {
        Splash_Screen.this.requestRequiredPermissions();
    }

    private void retryPhoneStatePermission(View view) {
        Splash_Screen.this.requestRequiredPermissions();
    }

    /**
     * True only when all three checks are granted. A single missing permission makes it return
     * false.
     */
    private boolean hasRequiredPermissions() {
        int phoneStateAccess = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int mustHavePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int contactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (phoneStateAccess == PackageManager.PERMISSION_GRANTED &&
                mustHavePermission == PackageManager.PERMISSION_GRANTED &&
                contactsPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        else {
            return false;
        }
    }

    private void requestRequiredPermissions() {
        // Returns early when nothing is missing, so no system dialog appears without need.
        if (hasRequiredPermissions()) return;

        final String[] permissions = new String[3];
        permissions[0] = Manifest.permission.READ_PHONE_STATE;
        permissions[1] = Manifest.permission.READ_SMS;
        permissions[2] = Manifest.permission.READ_CONTACTS;
        // The array order (phone state, SMS, contacts) is the order onRequestPermissionsResult
        // relies on when it indexes permissions[0..2]. Code 444 is the request code that method
        // matches.
        ActivityCompat.requestPermissions(this, permissions, 444);
    }

    /**
     * Returns false on the first denied result. An empty array, as from an interrupted request,
     * returns false.
     */
    public boolean allPermissionsGranted(int[] grantResults) {
        boolean permissionsGranted = grantResults.length > 0;
        // Example: results {GRANTED, DENIED, GRANTED} stop at the second entry and return false.
        // All GRANTED keeps the initial true from length > 0.
        for (int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false;
                break;
            }
        }
        return permissionsGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page's resultCode is ignored. The real permission state is checked again
        // instead, and another request is made if anything is still missing.
        if (requestCode == 999) {
            if (!hasRequiredPermissions()) {
                requestRequiredPermissions();
            } else {
                Intent intent = new Intent(Splash_Screen.this, FrontActivity.class);
                // NEW_TASK with CLEAR_TASK makes FrontActivity the root of a fresh task, so Back
                // does not return to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // With permissions missing, no timed hand-off will happen, so the progress bar is hidden
        // while the user answers the prompt.
        if (!hasRequiredPermissions()) {
            final ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
            if (bar.getVisibility() == View.VISIBLE) {
                bar.setVisibility(View.INVISIBLE);
            }
        }

        // Loading starts whatever the permission state is, so the ad has the five-second wait to
        // finish.
        interstitialAd = new com.facebook.ads.InterstitialAd(Splash_Screen.this, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();

        if (hasRequiredPermissions()) {
            // Runs 5000 ms after onCreate on the main thread, unless onDestroy removes it first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both branches end at FrontActivity. In the first one, the move happens only
                    // from the listener's onInterstitialDismissed callback.
                    if (interstitialAd.isAdLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                            @Override
                            public void onAdLoaded(com.facebook.ads.Ad ad) {

                            }

                            @Override
                            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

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
                                Intent intent = new Intent(Splash_Screen.this, FrontActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // The ad has not finished loading within the wait, so the user goes
                        // straight on without it.
                        Intent intent = new Intent(Splash_Screen.this, FrontActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }

                }

            }, 5000);
        } else {
            // No delay on this path. The result arrives in onRequestPermissionsResult, which alone
            // decides between FrontActivity and the Snackbar.
            requestRequiredPermissions();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 444) {
            // An empty result array, from an interrupted request, counts as not granted and falls
            // into the Snackbar branch.
            if (allPermissionsGranted(grantResults)) {
                Intent intent = new Intent(Splash_Screen.this, FrontActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // hasRequiredPermissions is checked again, so the Snackbar appears only while a
                // permission is really still missing.
                if (permissions.length > 0 && !hasRequiredPermissions()) {
                    Snackbar snackbar;
                    // shouldShowRequestPermissionRationale is true for a permission that was
                    // denied but can still be asked for. The first such permission picks a retry
                    // action. If none qualify, for example all were denied with "don't ask again",
                    // only the settings-page action is offered.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        snackbar = Snackbar.make(findViewById(R.id.splash_root), "Please allow required permissions", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Allow", Splash_Screen.this::retryPhoneStatePermission);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                        snackbar = Snackbar.make(findViewById(R.id.splash_root), "Please allow required permissions", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Allow", Splash_Screen.this::retrySmsPermission);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {
                        snackbar = Snackbar.make(findViewById(R.id.splash_root), "Please allow required permissions", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Allow", Splash_Screen.this::retryContactsPermission);
                    } else {
                        snackbar = Snackbar.make(findViewById(R.id.splash_root), "Please allow required permissions from setting", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Setting", Splash_Screen.this::openAppSettings);
                    }
                    // LENGTH_INDEFINITE keeps the Snackbar up until its action is tapped or it is
                    // dismissed.
                    snackbar.show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message and callback, including the five-second runnable, before
        // the activity goes away.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
