package adsapi;

/**
 * Stand-in for the ads SDK's ad-event callbacks (ads are not rebuilt here); no event is ever sent.
 */
public abstract class AdEventListener {
}
