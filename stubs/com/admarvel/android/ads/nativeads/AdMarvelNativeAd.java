// Stand-in for AdMarvel's native ad: holds what an adapter fills in. There is no ad server, so a
// custom event's tracking pixel is only logged.
package com.admarvel.android.ads.nativeads;

import android.content.Context;

import com.admarvel.android.ads.internal.util.Logging;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelNativeAd {

    private final Context context;
    private final Map<String, Object> options = new HashMap<>();

    public AdMarvelNativeAd(Context context) {
        this.context = context;
    }

    public Context getmContext() {
        return context;
    }

    public void updateNativeAdFromAdapter(Map<String, Object> nativeAdOptions) {
        options.putAll(nativeAdOptions);
    }

    public void firePixelOfCustomAdEvents(String event, Context context, String pixelUrl) {
        Logging.log("Native ad custom event " + event + ", ad " + options.keySet());
    }
}
