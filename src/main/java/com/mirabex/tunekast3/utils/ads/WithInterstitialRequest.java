/*
 * A single callback; the implementer receives the ad sync value and a tag as strings and starts
 * the request itself.
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * The screen that InterstitialController asks to request an interstitial when its poll is due.
 */
public interface WithInterstitialRequest {
    void requestAdInterstitial(String adSync, String tag);
}
