package com.google.android.gms.internal.ads;

/**
 * Stand-in for the ads SDK's query signal (ads are not rebuilt here): holds its token.
 */
public final class wv {
    private final String token;

    public wv(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
