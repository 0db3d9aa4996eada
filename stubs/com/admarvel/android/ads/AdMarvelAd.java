// Stand-in for AdMarvel's received interstitial ad. No ad is ever received here.
package com.admarvel.android.ads;

public class AdMarvelAd {
}
