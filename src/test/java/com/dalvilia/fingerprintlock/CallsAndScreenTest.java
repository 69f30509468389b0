/*
 * Robolectric tests for the broadcast paths around the lock screen: ServiceOnOff with the screen
 * on and off broadcasts, the boot broadcast, and phone calls while UInterfaceService runs. Call
 * states are faked on the shadow TelephonyManager and announced with a PHONE_STATE_CHANGED
 * broadcast, and a stub contacts provider answers the caller lookup. Because
 * UInterfaceService.isLocked is static, each test resets it afterwards.
 */
package com.dalvilia.fingerprintlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalvilia.fingerprintlock.services.ServiceOnOff;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CallsAndScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("thumb_lock_preference", Context.MODE_PRIVATE);

    /** The phone's contacts: one contact, Alice, at 5551234. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes whatever columns were asked for; a row holding only the contact's
            // name is added when the last path segment is the one known number, and any other
            // number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getLastPathSegment().equals("5551234")) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void hangUp() {
        // isLocked is static and would otherwise carry a call state into the next test.
        UInterfaceService.isLocked = false;
    }

    private String nextStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Null when no service was started, so tests can assert that nothing started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void callState(int state, String number) {
        // The intent carries only the number, so the call state has to be set on the shadow
        // TelephonyManager before the broadcast.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String spoken() {
        // Reads the last text given to the most recent TextToSpeech instance; null when nothing
        // was spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void whileServiceOnOffRunsTheSystemLockIsOffAndTheScreenStartsTheLockUnlessACallHoldsIt() {
        ServiceController<ServiceOnOff> service = Robolectric.buildService(ServiceOnOff.class).create();
        // Creating ServiceOnOff disables the system keyguard lock, and destroying it enables the
        // lock again.
        ShadowKeyguardManager.ShadowKeyguardLock systemLock =
                shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test"));
        assertFalse(systemLock.isEnabled());
        // With no call holding the lock, screen off starts UInterfaceService.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UInterfaceService.class.getName(), nextStartedService());

        // A call in progress sets isLocked, so screen on starts nothing.
        UInterfaceService.isLocked = true;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        service.destroy();
        assertTrue(systemLock.isEnabled());
    }

    @Test
    public void afterBootServiceOnOffStartsOnlyWhenTheScreenLockIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        prefs.edit().putBoolean("screen_lock_enable", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServiceOnOff.class.getName(), nextStartedService());
    }

    @Test
    public void aRingingCallHidesTheLockAndSpeaksTheCallerAndIdleShowsItAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Only create is called, which is enough to build the lock view and the speech engine.
        Robolectric.buildService(UInterfaceService.class).create();

        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // A known number is replaced by the contact's name from the stub provider, and the lock
        // view is hidden for the call.
        assertEquals("A call is coming from Alice. please pick up the call", spoken());
        assertEquals(View.INVISIBLE, UInterfaceService.lockView.getVisibility());
        assertTrue(UInterfaceService.isLocked);
        callState(TelephonyManager.CALL_STATE_RINGING, "5559876543");
        // An unknown number is spoken in digit groups: 5559876543 becomes 555 987 654 3.
        assertEquals("A call is coming from 555 987 654 3. please pick up the call", spoken());

        callState(TelephonyManager.CALL_STATE_IDLE, null);
        // Idle speaks an empty text, which only cuts off speech, shows the view again, clears
        // isLocked and starts UInterfaceService once more.
        assertEquals("", spoken());
        assertEquals(View.VISIBLE, UInterfaceService.lockView.getVisibility());
        assertFalse(UInterfaceService.isLocked);
        assertEquals(UInterfaceService.class.getName(), nextStartedService());
    }

    @Test
    public void inSilentModeTheCallerIsSpokenOnlyWhenSilentModeSpeaks() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // silent_vibrate_mode false with the ringer silent means no speech, yet the lock view is
        // still hidden.
        prefs.edit().putBoolean("silent_vibrate_mode", false).commit();
        Robolectric.buildService(UInterfaceService.class).create();

        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertNull(spoken());
        assertEquals(View.INVISIBLE, UInterfaceService.lockView.getVisibility());
    }

    @Test
    public void anOutgoingCallStopsTheLockScreen() {
        Robolectric.buildService(UInterfaceService.class).create();
        // Besides stopping the lock screen, the outgoing call sets isLocked; hangUp clears it
        // afterwards.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UInterfaceService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(UInterfaceService.isLocked);
    }
}
