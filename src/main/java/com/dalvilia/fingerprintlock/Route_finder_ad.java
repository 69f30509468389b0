package com.dalvilia.fingerprintlock;

import android.app.Activity;
import android.os.Bundle;

/**
 * The house ad that Back on the main menu opens as the app closes. A house ad is an ad service and
 * is not rebuilt here: this screen is a plain stand-in that shows a placeholder and a line of text.
 * Back closes it.
 */
public class Route_finder_ad extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_finder_ad);
    }
}
