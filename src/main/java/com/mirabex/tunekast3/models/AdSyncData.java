/*
 * Holds an ad sync id and a pool number. equals and hashCode both ignore letter case in the id, so
 * objects that are equal always share a hash. fullEquals compares the id with exact case and does
 * not look at the pool.
 */
package com.mirabex.tunekast3.models;

import android.text.TextUtils;

public class AdSyncData {
    private int adSyncPool;
    private String adSyncId;

    public String getAdSyncId() {
        return adSyncId;
    }

    public int getAdSyncPool() {
        return adSyncPool;
    }

    public void setAdSyncPool(int adSyncPool) {
        this.adSyncPool = adSyncPool;
    }

    /*
    return value id ak=* use *
     */
    public String getAdSyncIdParam(){
        // Returns the id with its "ak=" prefix removed, so "ak=xyz" gives "xyz". A null or empty
        // id, or one without that prefix, gives an empty string.
        String result = "";
        if (!TextUtils.isEmpty(adSyncId) && adSyncId.startsWith("ak=") )
            result = adSyncId.substring(3);
        return result;

    }

    public void setAdSyncId(String adSyncId) {
        this.adSyncId = adSyncId;
    }

    @Override
    public String toString() {
        return "AdSyncData [Id=" + adSyncId + ", pool=" + adSyncPool + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id adds 0. Otherwise the hash is case-folded, so ids that equalsIgnoreCase treats
        // as equal hash to the same value.
        result = prime * result + ((adSyncId == null) ? 0 : caseInsensitiveHash(adSyncId));
        result = prime * result + adSyncPool;
        return result;
    }

    private static int caseInsensitiveHash(String s) {
        // Each char is passed through upper case and then lower case before the usual multiply by
        // 31. This maps case variants such as "AK" and "ak" to the same hash.
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

    /**
     * Runs the same checks as equals, but compares the id case-sensitively and skips the pool. Two
     * objects with the same id and different pools are therefore fullEquals but not equals.
     */
    public boolean fullEquals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AdSyncData other = (AdSyncData) obj;
        if (adSyncId == null) {
            if (other.adSyncId != null)
                return false;
        } else if (!adSyncId.equals(other.adSyncId))
            return false;
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AdSyncData other = (AdSyncData) obj;
        if (adSyncId == null) {
            if (other.adSyncId != null)
                return false;
        } else if (!adSyncId.equalsIgnoreCase(other.adSyncId))
            return false;
        if (adSyncPool != other.adSyncPool)
            return false;
        return true;
    }
}
