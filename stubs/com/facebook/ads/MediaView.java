/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(m nativeAd) {
    }
}
