/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner view. */
public class g extends View {
    public g(Context context, String placementId, f size) {
        super(context);
    }

    /** Loads the ad. */
    public void a() {
    }
}
