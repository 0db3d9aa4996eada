// Stand-in for AdMarvel's native ad metadata entry.
package com.admarvel.android.ads.nativeads;

public class AdMarvelNativeMetadata {

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
