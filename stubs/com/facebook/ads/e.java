/*
 * Stand-in for the ad SDK, an ad service that is not rebuilt here: only the names and members that
 * the app calls. No ad ever fills, so no listener is ever called.
 */
package com.facebook.ads;

/** The SDK settings. */
public class e {
    /** Registers a test device; nothing to do without an ad server. */
    public static void a(String deviceHash) {
    }
}
