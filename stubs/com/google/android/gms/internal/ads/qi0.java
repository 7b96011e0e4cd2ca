package com.google.android.gms.internal.ads;

import android.util.Log;

/**
 * Stand-in for the ads SDK's logger (ads are not rebuilt here).
 */
public final class qi0 {
    public static void d(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
