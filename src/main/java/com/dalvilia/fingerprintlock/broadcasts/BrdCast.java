package com.dalvilia.fingerprintlock.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalvilia.fingerprintlock.UInterfaceService;
import com.dalvilia.fingerprintlock.services.ServiceOnOff;

/*
 * <p>
 * A broadcast receiver that receives intents sent by the device when its screen goes off and on and also
 *  when the device reboots. When the lock screen is not locked, a screen event restarts the
 *  UInterfaceService; after a reboot the ServiceOnOff is started if the screen lock is enabled.
 * 
 * <p>
 */


public class BrdCast extends BroadcastReceiver {
	/**
	 *SharedPreferences holds information to tell if the screen lock is enabled
	 */
    SharedPreferences prefs ;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences("thumb_lock_preference",
				Context.MODE_MULTI_PROCESS);
		if (UInterfaceService.isLocked == false)
		{
			
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
			   Intent i1 = new Intent(context.getApplicationContext(), UInterfaceService.class);
			   context.startService(i1);
			   
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				Intent i2 = new Intent(context.getApplicationContext(), UInterfaceService.class);
				context.startService(i2);
			   				
			}
		}
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
		{
			if(prefs.getBoolean("screen_lock_enable", false))
			{
              context.startService(new Intent(context,ServiceOnOff.class));				
			}
		}
	}

}
