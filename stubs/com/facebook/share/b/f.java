/*
 * Stand-in for the share dialog's link content, part of a sign-in service that is not rebuilt here:
 * only the names and members that the app calls.
 */
package com.facebook.share.b;

import android.net.Uri;

/** Content that shares one link. */
public class f {
    public final Uri link;

    f(Uri link) {
        this.link = link;
    }

    /** The builder of f. */
    public static class a_2 {
        private Uri link;

        public a_2 a(Uri link) {
            this.link = link;
            return this;
        }

        public f a() {
            return new f(link);
        }
    }
}
