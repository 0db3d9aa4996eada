/*
 * Has no logic and only public mutable fields, which its user reads and writes directly. Object
 * fields start null and the two flags false until they are filled in.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;

/**
 * One interstitial request of InterstitialController, from its request until its ad closes.
 */
public class InterstitialControllerAdHolder {
    public AdMarvelInterstitialAds interstitial;
    public Activity caller;
    public String key;
    public AdStatusListener onRequestComplete;
    public AdMarvelUtils.SDKAdNetwork adNetwork;
    public AdMarvelInterstitialAds adKey;
    /**
     * False until set, so a new holder reads as neither complete nor successful.
     */
    public boolean isRequestComplete;
    public boolean isRequestSuccess;
    public AdMarvelAd ad;
}
