package k0;

/**
 * Stand-in for the ads SDK's ad format (ads are not rebuilt here); a() names it.
 */
public enum f_2 {
    BANNER, INTERSTITIAL, REWARDED, NATIVE;

    public String a() {
        return name();
    }
}
