// Stand-in for AdMarvel's banner view. There is no ad server: each request reports onRequestAd
// and then no fill (or missing parameters) to the listener, on the main looper.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Map;

public class AdMarvelView extends LinearLayout {

    public interface AdMarvelViewListener {
        void onRequestAd(AdMarvelView adMarvelView);

        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
                                 AdMarvelUtils.ErrorReason errorReason);

        void onClickAd(AdMarvelView adMarvelView, String clickUrl);

        void onExpand(AdMarvelView adMarvelView);

        void onClose(AdMarvelView adMarvelView);
    }

    private AdMarvelViewListener listener;

    public AdMarvelView(Context context) {
        super(context);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    public void requestNewAd(Map<String, Object> targetParams, final String partnerId,
                             final String siteId, Activity activity) {
        final AdMarvelViewListener requestListener = listener;
        if (requestListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                requestListener.onRequestAd(AdMarvelView.this);
                int code = AdMarvelUtils.noFillCode(partnerId, siteId);
                requestListener.onFailedToReceiveAd(AdMarvelView.this, code,
                        AdMarvelUtils.getErrorReason(code));
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    // No banner is ever shown, so there is nothing to scale, expand or keep in step with the
    // activity's or list's life.

    public void setEnableAutoScaling(boolean enable) {
    }

    public void setEnableFitToScreenForTablets(boolean enable) {
    }

    public void allowAdsToExpandOrOpenWithoutClick(boolean allow) {
    }

    public void notifyAddedToListView() {
    }

    public void start(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void pause(Activity activity) {
    }

    public void stop(Activity activity) {
    }
}
