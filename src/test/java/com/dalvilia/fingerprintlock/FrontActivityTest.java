/*
 * Robolectric tests for FrontActivity's menu: each test clicks one view and checks the activity,
 * service or toast it produced. The menu field is built per test instance, so each test gets a
 * fresh activity, and click returns the next started activity or null when none was started.
 */
package com.dalvilia.fingerprintlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrontActivityTest {
    private static final String STORE_LINK =
            "https://play.google.com/store/apps/details?id=com.dalvilia.fingerprintlock";
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrontActivity menu = Robolectric.buildActivity(FrontActivity.class).setup().get();

    private Intent click(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The share intent arrives wrapped in a chooser, so the inner ACTION_SEND intent is unwrapped
     * from EXTRA_INTENT before its text is checked.
     */
    private static void assertSharesStoreLink(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE_LINK, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void previewStartsTheLockScreenWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        // With overlay permission the preview starts a service and no activity.
        assertNull(click(R.id.ll_ver_for_preview));
        assertEquals(UInterfaceService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void previewWithoutOverlayPermissionOpensItsScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        Intent intent = click(R.id.ll_ver_for_preview);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The overlay permission screen is opened for this app's own package.
        assertEquals(Uri.parse("package:com.dalvilia.fingerprintlock"), intent.getData());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingOpensAppSetting() {
        assertEquals(AppSetting.class.getName(), click(R.id.ll_ver_for_setting).getComponent().getClassName());
    }

    @Test
    public void shareSendsTheStoreLink() {
        assertSharesStoreLink(click(R.id.ll_ver_for_share));
    }

    @Test
    public void likeSharesTheStoreLinkOnlyWithANetwork() {
        assertSharesStoreLink(click(R.id.ll_ver_for_fb_like));

        // With no active network the like view starts nothing and only shows a toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(click(R.id.ll_ver_for_fb_like));
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsAndMoreAppsOpenTheStoreApp() {
        // Robolectric records started activities without resolving them by default, so the market
        // scheme intents count as started.
        assertEquals(Uri.parse("market://details?id=com.dalvilia.fingerprintlock"),
                click(R.id.ll_ver_for_rate_us).getData());
        assertEquals(Uri.parse("market://search?q=pub:Sample Dev Studio"),
                click(R.id.ll_ver_for_more_apps).getData());
    }

    @Test
    public void withoutAStoreAppTheyOpenTheStoreWebPages() {
        // checkActivities makes startActivity throw ActivityNotFoundException for intents nothing
        // resolves; only the two web pages get a resolver, so the market intents fail and the web
        // pages are started instead.
        shadowOf(app).checkActivities(true);
        // The fake browser only needs a package and class name to act as the resolved activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri[] pages = {Uri.parse(STORE_LINK),
                Uri.parse("https://play.google.com/store/search?q=pub:Sample Dev Studio")};
        for (Uri page : pages) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        }
        assertEquals(pages[0], click(R.id.ll_ver_for_rate_us).getData());
        assertEquals(pages[1], click(R.id.ll_ver_for_more_apps).getData());
    }

    @Test
    public void backOpensTheHouseAdAndFinishesTheMenu() {
        // The house ad is started before the menu finishes, as the app closes.
        menu.onBackPressed();
        assertEquals(Route_finder_ad.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
