// Stand-in for AdMarvel's native ad image.
package com.admarvel.android.ads.nativeads;

import android.graphics.Bitmap;

public class AdMarvelNativeImage {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
