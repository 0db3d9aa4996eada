/*
 * Public mutable fields let a value change after construction; the constructor stores all four as
 * given.
 */
package com.mirabex.tunekast3.utils.ads;

import java.util.Map;

/**
 * What an interstitial request is sent with; testers may change it before it goes.
 */
public class InterstitialRequestInfo {
    public String key;
    /**
     * Kept by reference, so the caller and this object share one map.
     */
    public Map<String, Object> targetParams;
    public String partnerId;
    public String siteId;

    public InterstitialRequestInfo(String key, Map<String, Object> targetParams, String partnerId, String siteId) {
        this.key = key;
        this.targetParams = targetParams;
        this.partnerId = partnerId;
        this.siteId = siteId;
    }
}
