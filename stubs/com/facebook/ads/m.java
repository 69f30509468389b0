/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/** A native ad. Its texts and icon are null, as no ad is loaded. */
public class m {
    /** What to load with the ad. */
    public enum b_2 {
        e
    }

    public m(Context context, String placementId) {
    }

    public void a(d listener) {
    }

    /** Loads the ad. */
    public void a(b_2 what) {
    }

    public void a(View view, List<View> clickableViews) {
    }

    public static void a(Object icon, ImageView imageView) {
    }

    public void t() {
    }

    public Object d() {
        return null;
    }

    public String f() {
        return null;
    }

    public String g() {
        return null;
    }

    public String h() {
        return null;
    }

    public String i() {
        return null;
    }
}
