package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import ads.signal.QueryInfo;
import ads.signal.QueryInfoCallback;
import k0.b_2;

/**
 * Stand-in for the ads SDK's signal generator (ads are not rebuilt here): the token is the app's
 * package and the ad format, encoded; no ad server is asked.
 */
public final class wc0 {
    private final Context context;
    private final String format;

    public wc0(Context context, b_2 request, String format) {
        this.context = context;
        this.format = format;
    }

    public void b(QueryInfoCallback callback) {
        String signal = context.getPackageName() + "|" + format;
        callback.onSuccess(new QueryInfo(new wv(
                Base64.encodeToString(signal.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))));
    }
}
