/*
 * Stand-in for the share dialog, part of a sign-in service that is not rebuilt here: only the names
 * and members that the app calls. It hands the link on to the system's share chooser.
 */
package com.facebook.share.c;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.b.f;

public class a_2 {
    /** How the dialog is shown. */
    public enum c {
        AUTOMATIC
    }

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Shares the content's link. */
    public void a(f content, c mode) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.link.toString());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
