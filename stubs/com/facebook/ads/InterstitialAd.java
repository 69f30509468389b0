/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
