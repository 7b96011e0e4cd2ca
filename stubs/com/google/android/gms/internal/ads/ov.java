package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the ads SDK's ad manager (ads are not rebuilt here): keeps the listener, the sizes and the unit id.
 */
public final class ov {
    private AdListener listener;
    private AdSize[] sizes;
    private String adUnitId;

    public AdListener e() {
        return listener;
    }

    /**
     * The first ad size; throws NullPointerException while no size is set.
     */
    public AdSize f() {
        return sizes[0];
    }

    public String h() {
        return adUnitId;
    }

    public void m(AdListener listener) {
        this.listener = listener;
    }

    public void o(AdSize size) {
        this.sizes = new AdSize[]{size};
    }

    public void q(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
