/*
 * Describes one menu entry: its name, next-screen title and url, view type and screen, enable url
 * and checksum, a base position, and, when the name is ad, the ad settings. The values are plain
 * strings read and written through accessors, and two helpers derive information from them. isAd
 * decides whether the entry is an ad, and getAdParamatersMap turns the raw ad parameter string
 * into a map. toSimpleString builds a one-line summary whose content depends on whether the name
 * is ad.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializable with a fixed version id, so its fields can be written to standard Java object
 * streams.
 */
public class MenuItem implements Serializable {
    private static final long serialVersionUID = -1348797788517235517L;

    /**
     * Public string keys exposed to other code; this class only declares them.
     */
    public final static String EXTENDED_DATA = "EXTENDED_DATA";
    public final static String NXT_SCRN_TITLE = "nxt_scrn_title";
    public final static String VIEW_TYPE = "view_type";
    public final static String NXT_SCRN_URL = "nxt_scrn_url";
    public final static String ENABLED = "_enabled";


    private String nextScreenTitle;
    private String nextScreenUrl;
    private String viewType;
    private String enableUrl;
    /**
     * The position is kept as a string, not a number, so callers must parse it themselves.
     */
    private String baseMenuPosition;
    private String name;
    private String enableMd5;
    private String viewScreen;
    private String adSiteId;
    private String adPartnerId;
    /**
     * Raw ad parameter text; getAdParamatersMap is the only method here that turns it into a map.
     */
    private String adParameters;
    private String adWidth;
    private String adHeight;

    /**
     * All fields start as null and are filled only through the setters.
     */
    public MenuItem() {}


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getNextScreenUrl() {
        return nextScreenUrl;
    }


    public void setNextScreenUrl(String nextScreenUrl) {
        this.nextScreenUrl = nextScreenUrl;
    }


    public String getBaseMenuPosition() {
        return baseMenuPosition;
    }


    public void setBaseMenuPosition(String baseMenuPosition) {
        this.baseMenuPosition = baseMenuPosition;
    }


    public String getEnableUrl() {
        return enableUrl;
    }


    public void setEnableUrl(String enableUrl) {
        this.enableUrl = enableUrl;
    }


    public String getEnableMd5() {
        return enableMd5;
    }


    public void setEnableMd5(String enableMd5) {
        this.enableMd5 = enableMd5;
    }


    public String getViewType() {
        return viewType;
    }


    public void setViewType(String viewType) {
        this.viewType = viewType;
    }


    public String getViewScreen() {
        return viewScreen;
    }


    public void setViewScreen(String viewScreen) {
        this.viewScreen = viewScreen;
    }


    public String getNextScreenTitle() {
        return nextScreenTitle;
    }


    public void setNextScreenTitle(String nextScreenTitle) {
        this.nextScreenTitle = nextScreenTitle;
    }


    public boolean isAd() {
        // Matching ignores case, so "Ad" or "AD" also count; a null or empty name gives false.
        if (!TextUtils.isEmpty(name) && "ad".equalsIgnoreCase(name))
            return true;

        return false;
    }


    public String getAdSiteId() {
        return adSiteId;
    }


    public void setAdSiteId(String adSiteId) {
        this.adSiteId = adSiteId;
    }


    public String getAdPartnerId() {
        return adPartnerId;
    }


    public void setAdPartnerId(String adPartnerId) {
        this.adPartnerId = adPartnerId;
    }


    public String getAdParameters() {
        return adParameters;
    }


    public void setAdParameters(String adParameters) {
        this.adParameters = adParameters;
    }


    public String getAdWidth() {
        return adWidth;
    }


    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }


    public String getAdHeight() {
        return adHeight;
    }


    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }


    public Map<String, Object> getAdParamatersMap() {
        // The empty map is the result when adParameters is null or empty, so in that case callers
        // get a fresh empty map, not null.
        Map<String, Object> adParametersMap = new HashMap<String, Object>();

        // Only non-empty text is passed to the shared parser; the map it returns replaces the
        // empty default.
        if (StringUtils.isNotEmpty(adParameters))
            adParametersMap = MirabexAppUtils.createMapFromAdParameters(adParameters);

        return adParametersMap;
    }


    public String toSimpleString() {

        // This test is case-sensitive, unlike isAd, so "AD" takes the else branch here. The name
        // must be non-null, or equals throws NullPointerException.
        if (name.equals("ad")) {
            // Ad summary in the order height, width, parameters, site id, partner id, separated by
            // spaces; null values print as "null".
            return name + " " + adHeight + " " + adWidth + " " + adParameters + " " + adSiteId + " " + adPartnerId;
        } else {
            return name + " " + nextScreenTitle + " " + nextScreenTitle + " " + enableMd5 + " " + enableUrl + " " + viewType + " " + viewScreen;
        }
    }
}
