package com.google.android.gms.internal.ads;

import adsapi.AdDimensions;
import adsapi.AdEventListener;

/**
 * Stand-in for the ads SDK's ad manager (ads are not rebuilt here): keeps the listener, the sizes and the unit id.
 */
public final class ov {
    private AdEventListener listener;
    private AdDimensions[] sizes;
    private String adUnitId;

    public AdEventListener e() {
        return listener;
    }

    /**
     * The first ad size; throws NullPointerException while no size is set.
     */
    public AdDimensions f() {
        return sizes[0];
    }

    public String h() {
        return adUnitId;
    }

    public void m(AdEventListener listener) {
        this.listener = listener;
    }

    public void o(AdDimensions size) {
        this.sizes = new AdDimensions[]{size};
    }

    public void q(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
