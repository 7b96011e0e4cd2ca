package k0;

/**
 * Stand-in for the ads SDK's ad request (ads are not rebuilt here).
 */
public final class b_2 {
}
