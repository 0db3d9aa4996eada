// Stand-in for AdMarvel's interstitial ads. There is no ad server: each request reports
// onRequestInterstitialAd and then no fill (or missing parameters) to the listener, on the main
// looper, so no interstitial is ever available to display.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                     AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                             AdMarvelInterstitialAds ads, int errorCode,
                                             AdMarvelUtils.ErrorReason errorReason);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds ads);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);
    }

    private AdMarvelInterstitialAdListener listener;

    /** The colours and size style the ad's text, which no ad here has. */
    public AdMarvelInterstitialAds(Context context, int backgroundColor, int borderColor,
                                   int textColor, int textSize) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setEnableClickRedirect(boolean enable) {
    }

    public void setEnableAutoScaling(boolean enable) {
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams,
                                         final String partnerId, final String siteId) {
        final AdMarvelInterstitialAdListener requestListener = listener;
        if (requestListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestListener.onRequestInterstitialAd(AdMarvelInterstitialAds.this);
                int code = AdMarvelUtils.noFillCode(partnerId, siteId);
                requestListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL,
                        AdMarvelInterstitialAds.this, code, AdMarvelUtils.getErrorReason(code));
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return false;
    }

    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork sdkAdNetwork,
                                       AdMarvelAd ad) {
        return false;
    }
}
