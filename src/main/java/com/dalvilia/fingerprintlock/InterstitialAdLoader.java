/*
 * Loads a Facebook interstitial ad for the given placement and shows it as soon as it has loaded.
 * The one static field holds the most recent ad, and each call replaces it. The listener acts only
 * on load: errors, clicks, impressions, display and dismissal are ignored.
 */
package com.dalvilia.fingerprintlock;

import android.content.Context;

public class InterstitialAdLoader {
    /**
     * Holds the ad from the latest loadInterstitial call, so a second call drops this class's
     * reference to the first ad.
     */
    public static com.facebook.ads.InterstitialAd interstitialAd;

    public static void loadInterstitial(final Context context, String placementId){
        interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                ((com.facebook.ads.InterstitialAd) ad).show();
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

            }
        });

        // The listener is attached before loading starts, so the onAdLoaded callback that shows
        // the ad has somewhere to land.
        interstitialAd.loadAd();

    }
}
