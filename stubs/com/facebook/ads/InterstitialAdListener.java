/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
