package com.dalvilia.fingerprintlock.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.dalvilia.fingerprintlock.broadcasts.BrdCast;

/**
 * <p>A sticky service that makes sure that a broadcast receiver
 *  is active and listening for when the phone screen goes off and on so that 
 *  the lock screen service is started as needed
 * </p>
 */


public class ServiceOnOff extends Service {
    BroadcastReceiver mReceiver;
    KeyguardManager.KeyguardLock kl;
 
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
 
    @Override
    public void onCreate() {
        //Disable the system keyguard
    	 KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    	 kl = km.newKeyguardLock("IN");
    	 kl.disableKeyguard();
    	 //A broadcast filter that registers for when the screen goes off and on
    	 IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	 filter.addAction(Intent.ACTION_SCREEN_ON);
    	 //Register the receiver for the screen off and on events
    	 mReceiver = new BrdCast();
    	 registerReceiver(mReceiver, filter);
    	 
    	 super.onCreate();
    }
 @Override
    public void onDestroy() {
       //Unregister the broadcast receiver when the service is destroyed
        unregisterReceiver(mReceiver);
        //Give the system keyguard back
        kl.reenableKeyguard();
        super.onDestroy();
    }
 
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
         
    
}
