// Stand-in for Millennial Media's native ad. There is no Millennial server, so a native ad never
// loads: it is never ready and has none of its parts.
package com.millennialmedia;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeAd {

    public interface NativeListener {
        void onLoaded(NativeAd nativeAd);

        void onLoadFailed(NativeAd nativeAd, NativeErrorStatus errorStatus);

        void onClicked(NativeAd nativeAd, ComponentName componentName, int instanceId);

        void onAdLeftApplication(NativeAd nativeAd);

        void onExpired(NativeAd nativeAd);
    }

    public static final class ComponentName {
    }

    public static final class NativeErrorStatus {
        private final String description;

        public NativeErrorStatus(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * This stub always returns false, and every part getter below returns null, while Millennial
     * Media's NativeAd reports ready once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public TextView getTitle() {
        return null;
    }

    public TextView getBody() {
        return null;
    }

    public ImageView getMainImage() {
        return null;
    }

    public ImageView getIconImage() {
        return null;
    }

    public Button getCallToActionButton() {
        return null;
    }

    public String getCallToActionUrl() {
        return null;
    }

    public TextView getDisclaimer() {
        return null;
    }

    public TextView getRating() {
        return null;
    }
}
