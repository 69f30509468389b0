/*
 * Builds a full-screen menu of six image rows and routes each tap. Preview and settings show a
 * loaded interstitial first and continue only when it is dismissed; share, like, rate and more
 * apps hand off at once. onCreate must call requestFeature before setContentView, then wire every
 * row's LinearLayout to the single onClick, and create interstitialAd before any tap can reach it.
 * The interstitialAd field is shared by onClick and showInterstitialThenStartService, and each
 * dismissal calls loadAd on it again so a later tap can show it. A banner view and an inflated
 * native-ad block are added to fixed containers in the layout.
 */
package com.dalvilia.fingerprintlock;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.a_2;
import com.facebook.ads.b_2;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.g;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.m;
import com.facebook.share.b.f;

import java.util.ArrayList;
import java.util.List;

public class FrontActivity extends Activity implements View.OnClickListener {
    /**
     * These ImageViews only receive the scaled icons and the zoom animation; taps are taken by
     * their parent LinearLayouts, whose ids are the case labels in onClick.
     */
    private ImageView previewButton;
    private ImageView settingButton;
    private ImageView shareButton;
    private ImageView likeButton;
    private ImageView rateButton;
    private ImageView moreAppsButton;
    /**
     * Created and first loaded in onCreate; onClick reads isAdLoaded on it to choose between
     * showing the ad and acting at once.
     */
    InterstitialAd interstitialAd;

    /**
     * Assigned in loadNativeAd; its load callback reads text, icon and media from it into the
     * inflated views.
     */
    m nativeAd;
    LinearLayout nativeAdContainer;
    /**
     * Constructed in onCreate and added as a child view of banner_ad_container.
     */
    g bannerAd;

    /**
     * Decodes the drawable at full size and returns a filtered copy reduced by a quarter in each
     * dimension. Integer division rounds the removed part down: a 201 x 100 bitmap loses 50 and 25
     * pixels, giving 151 x 75.
     */
    private Bitmap loadScaledBitmap(Resources resources, int id) {
        BitmapFactory.Options options = null;
        Bitmap mBitmap = BitmapFactory.decodeResource(resources, id, options);
        int newHeight = mBitmap.getHeight() - (25 * mBitmap.getHeight() / 100);
        int newWidth = mBitmap.getWidth() - (25 * mBitmap.getWidth() / 100);
        return Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);
    }

    /**
     * Starts UInterfaceService right away when no interstitial is loaded. Otherwise the start is
     * deferred to the listener's onInterstitialDismissed callback, so it runs from that callback
     * and not immediately.
     */
    private void showInterstitialThenStartService() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            // Only onInterstitialDismissed does work; the other five callbacks are empty overrides
            // that the listener interface requires.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Calls interstitialAd.loadAd() again, the same call onCreate makes right after
                    // constructing it, and only then starts the service.
                    interstitialAd.loadAd();
                    startService(new Intent(FrontActivity.this, UInterfaceService.class));
                }
            });

        } else {
            // With no loaded ad there is no dismiss callback to wait for, so the service is
            // started here directly.
            startService(new Intent(FrontActivity.this, UInterfaceService.class));
        }
    }

    /**
     * Plays the zoom animation on the tapped row's icon. Each case either returns after arranging
     * its own action or sets i and breaks to the single startActivity at the end. Only two paths
     * reach that call: the overlay-permission screen, and AppSetting when no interstitial is
     * loaded.
     */
    @Override
    public void onClick(View v) {
        // Loaded afresh on each tap, so each click animates with its own Animation instance.
        final Animation zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_layout);
        Intent i;
        switch (v.getId()) {
            case R.id.ll_ver_for_preview:
                previewButton.startAnimation(zoomAnimation);
                // From API 23, when overlay drawing is not yet granted, i is set to this app's
                // page in the overlay-permission settings instead of starting the service. The
                // page is addressed by a package: URI built from getPackageName(). Below 23 the
                // check is skipped.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                    i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                } else {
                    showInterstitialThenStartService();
                    // Return rather than break: i is never assigned on this path, and the service
                    // start, immediate or deferred, is already arranged.
                    return;
                }
                break;
            case R.id.ll_ver_for_setting:
                settingButton.startAnimation(zoomAnimation);
                // Same gate as showInterstitialThenStartService, but AppSetting is opened from the
                // onInterstitialDismissed callback. The return keeps startActivity(i) from opening it
                // a second time.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            interstitialAd.loadAd();
                            startActivity(new Intent(FrontActivity.this,
                                    AppSetting.class));
                        }
                    });
                    return;
                }
                i = new Intent(FrontActivity.this, AppSetting.class);
                break;
            case R.id.ll_ver_for_share:
                shareButton.startAnimation(zoomAnimation);
                // Share, like, rate and more apps all return, because each opens its own target
                // and never sets i.
                AppUtils.shareApp(FrontActivity.this);
                return;
            case R.id.ll_ver_for_fb_like:
                likeButton.startAnimation(zoomAnimation);
                // The like action runs only when a network is available. It builds content from
                // this package's store listing URL and passes it to com.facebook.share.c.a_2 with
                // mode AUTOMATIC; without a network, a short toast asks the user to check the
                // connection.
                if (AppUtils.isNetworkAvailable(FrontActivity.this)) {
                    f content = new f.a_2()
                            .a(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))
                            .a();
                    new com.facebook.share.c.a_2(this)
                            .a(content, com.facebook.share.c.a_2.c.AUTOMATIC);
                } else
                    Toast.makeText(this, "Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            case R.id.ll_ver_for_rate_us:
                rateButton.startAnimation(zoomAnimation);
                AppUtils.rateApp(FrontActivity.this);
                return;
            case R.id.ll_ver_for_more_apps:
                moreAppsButton.startAnimation(zoomAnimation);
                AppUtils.openMoreApps(FrontActivity.this, "Sample Dev Studio");
                return;
            default:
                // onCreate registers this listener only on the six rows, so any other id is
                // ignored.
                return;
        }
        startActivity(i);
    }

    /**
     * Back always leads to Route_finder_ad: it is started first, then this activity is finished
     * and the default Back handling runs.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Route_finder_ad.class));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView below; calling it after content is set
        // throws an AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        InterstitialAdLoader.loadInterstitial(this, "YOUR_PLACEMENT_ID");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_front);
        previewButton = (ImageView) findViewById(R.id.imgbtn_preview);
        settingButton = (ImageView) findViewById(R.id.imgbtn_setting);
        shareButton = (ImageView) findViewById(R.id.share_this_app);
        likeButton = (ImageView) findViewById(R.id.like_us);
        rateButton = (ImageView) findViewById(R.id.rate_us);
        moreAppsButton = (ImageView) findViewById(R.id.more_apps);
        LinearLayout previewButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_preview);
        LinearLayout settingButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_setting);
        LinearLayout shareButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_share);
        LinearLayout likeButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_fb_like);
        LinearLayout rateButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_rate_us);
        LinearLayout moreAppsButtonLayout = (LinearLayout) findViewById(R.id.ll_ver_for_more_apps);
        // Each icon is drawn at three quarters of its drawable's decoded size through
        // loadScaledBitmap.
        previewButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.preview));
        settingButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.setting));
        shareButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.share));
        likeButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.facebook_share));
        rateButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.rate_us));
        moreAppsButton.setImageBitmap(loadScaledBitmap(getResources(), R.drawable.more_apps));
        // Listeners go on the enclosing layouts, so a tap anywhere in a row reaches onClick with
        // that row's id.
        previewButtonLayout.setOnClickListener(this);
        settingButtonLayout.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);
        likeButtonLayout.setOnClickListener(this);
        rateButtonLayout.setOnClickListener(this);
        moreAppsButtonLayout.setOnClickListener(this);
        // Must exist before the first tap, since both ad branches in onClick call isAdLoaded on it
        // without a null check. loadAd starts the first fetch.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        loadNativeAd();
        // bannerAd.a() is invoked and the view is added to banner_ad_container straight away,
        // without waiting for any callback.
        bannerAd = new g(this, "YOUR_BANNER_PLACEMENT_ID", com.facebook.ads.f.c);
        bannerAd.a();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_ad_container);
        adContainer.addView(bannerAd);
    }

    /**
     * Written and read only inside the native-ad load callback below.
     */
    RelativeLayout nativeAdView;

    /**
     * Registers a listener on nativeAd, then calls nativeAd.a(m.b_2.e). View building happens only
     * inside the listener's a(a_2) callback. That callback inflates fb_native_ad_layout into
     * native_ad_main_activity, fills it from nativeAd, and registers the icon, call-to-action and
     * media view as clickable. The other three callbacks are empty.
     */
    private void loadNativeAd() {
        // Instantiate the native ad object.
        nativeAd = new m(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.a(new d() {
            @Override
            public void a(a_2 ad) {
                if (nativeAd != null) {
                    nativeAd.t();
                }
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_main_activity);
                LayoutInflater inflater = LayoutInflater.from(FrontActivity.this);
                // Inflated with attachToRoot false, so the container supplies the layout params
                // while addView on the next line attaches it. Attaching it on inflate as well
                // would make addView throw, because the view would already have a parent.
                nativeAdView = (RelativeLayout) inflater.inflate(R.layout.fb_native_ad_layout, nativeAdContainer, false);
                nativeAdContainer.addView(nativeAdView);
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.fb_native_ad_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.fb_native_ad_title_txt);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.fb_native_ad_body_text);
                TextView nativeAdSponsored = (TextView) nativeAdView.findViewById(R.id.fb_native_ad_sponsored_txt);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.fb_native_ad_media_view);
                LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.fb_native_ad_adchoice_container);
                TextView socialContext = (TextView) nativeAdView.findViewById(R.id.fb_native_ad_social_context);
                AppCompatButton nativeAdCallToAction = (AppCompatButton) nativeAdView.findViewById(R.id.fb_native_ad_call_to_action);
                // Setting the Text.
                nativeAdTitle.setText(nativeAd.f());
                nativeAdSponsored.setText(R.string.sponsored);
                socialContext.setText(nativeAd.i());
                nativeAdCallToAction.setText(nativeAd.h());
                nativeAdBody.setText(nativeAd.g());
                // Add the Ad Choices icon
                b_2 adChoicesView = new b_2(FrontActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                // Setting the MediaView.
                nativeAdMedia.setNativeAd(nativeAd);
                // Downloading and setting the ad icon.
                m.a(nativeAd.d(), nativeAdIcon);
                // The icon, call-to-action button and media view are passed with the container to
                // nativeAd.a only after all text and images are set.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdIcon);
                clickableViews.add(nativeAdCallToAction);
                clickableViews.add(nativeAdMedia);
                nativeAd.a(nativeAdContainer, clickableViews);
            }

            @Override
            public void a(a_2 ad, c adError) {

            }

            @Override
            public void b(a_2 ad) {

            }

            @Override
            public void c(a_2 ad) {
            }
        });
        nativeAd.a(m.b_2.e);
    }

    /**
     * Adds nothing beyond the default teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
