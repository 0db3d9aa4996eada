/*
 * Holds everything one banner request needs: the constructor takes the view, activity, listener,
 * handler, partner and site ids and the targeting parameters. The semaphore and the id are
 * attached later through setters. Most values have only getters; the message and the id are used
 * only to label the request in toString.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.utils.HandlerWrapper;

import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * One banner request queued in AdMarvelRequestController: where it shows, what it is sent with and
 * who hears its result.
 */
public class AdMarvelBannerRequest {
    /**
     * Has no getter; it only labels the request in toString.
     */
    private String message;
    private Map<String, Object> adParameters;
    private String partnerId;
    private String siteId;
    private Activity activity;
    private AdMarvelView.AdMarvelViewListener listener;
    private AdMarvelView adMarvelView;
    private HandlerWrapper handlerWrapper;
    /**
     * Null until setSemaphore is called, because the constructor leaves it unset.
     */
    private Semaphore semaphore;
    /**
     * 0 until setId is called, and only used in toString.
     */
    private int id;

    /**
     * All values are kept by reference; the parameters map is not copied, so later changes the
     * caller makes to it show up in this request.
     */
    public AdMarvelBannerRequest(String message, Map<String, Object> adParameters, String partnerId, String siteId,
                                 Activity activity, AdMarvelView.AdMarvelViewListener listener, AdMarvelView adMarvelView,
                                 HandlerWrapper handlerWrapper) {
        this.message = message;
        this.adParameters = adParameters;
        this.partnerId = partnerId;
        this.siteId = siteId;
        this.activity = activity;
        this.listener = listener;
        this.adMarvelView = adMarvelView;
        this.handlerWrapper = handlerWrapper;
    }

    public Map<String, Object> getAdParameters() {
        return adParameters;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getSiteId() {
        return siteId;
    }

    public Activity getActivity() {
        return activity;
    }

    public AdMarvelView.AdMarvelViewListener getListener() {
        return listener;
    }

    public AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    public Semaphore getSemaphore() {
        return semaphore;
    }

    public void setSemaphore(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Id 3 with message "top banner" gives "(3) top banner"; before setId the id shows as 0.
        return "(" + id + ") " + message;
    }
}
