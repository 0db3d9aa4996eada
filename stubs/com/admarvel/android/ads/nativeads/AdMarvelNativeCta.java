// Stand-in for AdMarvel's native ad call to action.
package com.admarvel.android.ads.nativeads;

public class AdMarvelNativeCta {

    private String title;
    private String clickUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }
}
