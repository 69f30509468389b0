/*
 * Makes one e.a call with a fixed string each time the application process starts.
 */
package com.dalvilia.fingerprintlock;

import android.app.Application;

import com.facebook.ads.e;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        e.a("YOUR_TEST_DEVICE_HASH");
    }
}
