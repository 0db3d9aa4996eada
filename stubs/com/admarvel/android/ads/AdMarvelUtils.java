// Stand-in for AdMarvel's AdMarvelUtils: starts the ad network adapters (AdColony's is the only
// one the app configures) and names the reasons an ad request fails. Logging always goes to
// Android's log.
package com.admarvel.android.ads;

import android.app.Activity;

import com.admarvel.android.admarveladcolonyadapter.AdMarvelAdColonyAdapter;

import java.util.Map;

public final class AdMarvelUtils {

    public enum SDKAdNetwork { ADMARVEL, ADCOLONY }

    public enum ErrorReason { AD_REQUEST_MISSING_PARAMS, NO_AD_FOUND, INTERNAL_ERROR }

    static final int AD_REQUEST_MISSING_PARAMS = 202;
    static final int NO_AD_FOUND = 205;

    public static void enableLogging(boolean enable) {
    }

    public static void enableLogDump() {
    }

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        String adColonyParams = publisherIds.get(SDKAdNetwork.ADCOLONY);
        if (adColonyParams != null) {
            new AdMarvelAdColonyAdapter().initialize(activity, adColonyParams);
        }
    }

    public static ErrorReason getErrorReason(int errorCode) {
        switch (errorCode) {
            case AD_REQUEST_MISSING_PARAMS:
                return ErrorReason.AD_REQUEST_MISSING_PARAMS;
            case NO_AD_FOUND:
                return ErrorReason.NO_AD_FOUND;
            default:
                return ErrorReason.INTERNAL_ERROR;
        }
    }

    /** An ad server would answer a request; without one, a full request finds no ad. */
    static int noFillCode(String partnerId, String siteId) {
        return partnerId == null || partnerId.isEmpty() || siteId == null || siteId.isEmpty()
                ? AD_REQUEST_MISSING_PARAMS : NO_AD_FOUND;
    }
}
