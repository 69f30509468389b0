/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The ad choices view of a native ad. */
public class b_2 extends View {
    public b_2(Context context, m nativeAd, boolean expandable) {
        super(context);
    }
}
