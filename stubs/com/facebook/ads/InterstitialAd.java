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

    /** Loads the ad. */
    public void a() {
    }

    /** Whether the ad is loaded. */
    public boolean b() {
        return false;
    }

    /** Shows the ad. */
    public void c() {
    }
}
