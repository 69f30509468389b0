/*
 * Keeps the lock overlay out of the way during phone calls by setting the shared
 * UInterfaceService.isLocked flag and changing the overlay owned by UInterfaceService. An outgoing
 * call stops that service. A ringing or off-hook state can first announce the caller by contact
 * name or digits, depending on ringer mode and stored preferences, and then makes the overlay
 * invisible. An idle state clears the flag, shows the overlay again, hides the system UI and
 * restarts the service. The overlay steps use UInterfaceService's static windowManager, lockView,
 * layoutParams and isRunning, so they are skipped until that service has set them.
 */
package com.dalvilia.fingerprintlock.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Toast;

import com.dalvilia.fingerprintlock.UInterfaceService;

/*
 * <p>
 * A broadcast receiver that listens for when the user performs any call related action 
 * both incoming calls and outgoing calls and then switches off the lock 
 * screen so the user can have access to call related operations.
 * </p>
 */

public class IncomingCall extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			//For outgoing calls we get rid of the lock screen to make the home button active
			UInterfaceService.isLocked = true;
			  // The flag is already set before these null checks, so an outgoing call still marks
			  // the screen as unlocked even when no overlay exists.
			  if (UInterfaceService.windowManager == null) {
                  return;
              }
			  
              if (UInterfaceService.lockView == null) {
                  return;
              }
              try {
                  Intent i = new Intent(context.getApplicationContext(),
                          UInterfaceService.class);
                  context.stopService(i);
              } catch (IllegalArgumentException e) {
          	
              } 
		} else {
			
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The branch is chosen from the current call state reported by the system, not from
			// the intent's extras, so any non-outgoing broadcast reaching here is routed by that
			// state.
			switch (telManager.getCallState()) {

			// Ringing falls through to off-hook, so both states run the same hide-and-announce
			// code.
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				//To be able to pick up or take the call we hide the lock screen
				UInterfaceService.isLocked = true;
				  if (UInterfaceService.windowManager == null) {
	                  return;
	              }
				  
	              if (UInterfaceService.lockView == null) {
	                  return;
	              }
	              try {                  
	              	if(UInterfaceService.isRunning){
			        	SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("thumb_lock_preference",
								Context.MODE_MULTI_PROCESS);
	              		// A missing preference counts as true, so the announcement runs by
	              		// default.
	              		if (prefs.getBoolean("is_missed_or_msg", true)){	
	              			boolean play = false;
	              			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	              			// play stays false only in silent or vibrate mode with the matching
	              			// preference turned off; any other ringer mode always announces.
	              			switch (audioManager.getRingerMode()) {
	              			case AudioManager.RINGER_MODE_SILENT:
	              				if(prefs.getBoolean("silent_vibrate_mode",true)){
	              					play = true;
	              				}
	              				break;
	              			case AudioManager.RINGER_MODE_VIBRATE:
	              				if(prefs.getBoolean("silent_vibrate_mode_2",true))
	              				{
	              					play = true;
	              				}
	              				break;
	              			default:
	              				play=true;
	              				break;
	              			}
	              			if(play)
	              			{
	              				String number;
	              				number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

	              				Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	              						Uri.encode(number));
	              				Cursor cursor = context.getContentResolver().query(
	              						uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, 
	              						null, null, null);
	              				try{
	              					// If the contact lookup finds a row, its first column, the
	              					// display name, is spoken; otherwise the raw number is used.
	              					if(cursor.moveToFirst()) {
		              				    String name;
		              				    name = cursor.getString(0);
	              					    
		              				    UInterfaceService.speak("A call is coming from "+name+". please pick up the call"); 
		              				
		              				}else
		              				{

	              						// The regex adds a space after each group of three
	              						// characters unless that group ends the string, so
	              						// "5551234567" becomes "555 123 456 7" and "555123456"
	              						// becomes "555 123 456".
	              						String number_formated = number.replaceAll("(.{3})(?!$)", "$1 "); 	
	              						UInterfaceService.speak("A call is coming from "+number_formated+". please pick up the call"); 
		              				    Toast.makeText(context.getApplicationContext(), "Incoming BROADCAST = "+PhoneNumberUtils.formatNumber(number), Toast.LENGTH_LONG).show();
		              				    					
		              				}
	              				}catch (Exception e){
	              					
	              				}finally{
	              					// The finally block closes the cursor even when speaking or
	              					// the toast throws, since the catch above swallows every
	              					// exception.
	              					cursor.close();
	              				}
	              				
	              			}
	              		}
	              		
	              		// The view is hidden rather than removed, so it stays attached and the
	              		// idle branch can make it visible again with the same layout parameters.
	              		UInterfaceService.lockView.setVisibility(View.INVISIBLE);
   	                    UInterfaceService.windowManager.updateViewLayout(UInterfaceService.lockView, 
   	                            UInterfaceService.layoutParams);
   	                    
	              	}
	            } catch (IllegalArgumentException e) {
	                
	            }
				break;
				
			case TelephonyManager.CALL_STATE_IDLE:
				//This state when the user has finished talking to someone
				//When a user is on a call the lock screen is not active, so when the user hangs up
				//we show the lock screen again and restart the service 
				UInterfaceService.isLocked = false;
				  if (UInterfaceService.windowManager == null) {
	                  return;
	              }
				  
	              if (UInterfaceService.lockView == null) {
	                  return;
	              }

	              try {                  
	              	if(UInterfaceService.isRunning){
	                  	UInterfaceService.speak(""); 	
						UInterfaceService.lockView.setVisibility(View.VISIBLE);
						// The system UI is hidden again before the layout update so the restored
						// overlay covers the screen as it did before the call.
						UInterfaceService.hideSystemUi();
	                    UInterfaceService.windowManager.updateViewLayout(UInterfaceService.lockView, 
	                            UInterfaceService.layoutParams);
	    	            Intent i = new Intent(context.getApplicationContext(),UInterfaceService.class);
	    	            context.startService(i);
	                }	             	                
	            } catch (IllegalStateException e) {}
				break;
			}
		}
	}
}
