// Stand-in for AdMarvel's mediation listener: what an ad network adapter reports back to AdMarvel.
package com.admarvel.android.ads.internal.mediation;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;

public interface AdMarvelAdapterListener {

    void onReceiveAd();

    void onReceiveNativeAd(AdMarvelNativeAd nativeAd);

    void onFailedToReceiveAd(int errorCode, AdMarvelUtils.ErrorReason errorReason);

    void onClickAd(String clickUrl);
}
