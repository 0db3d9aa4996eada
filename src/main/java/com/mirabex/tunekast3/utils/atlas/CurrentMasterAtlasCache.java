/*
 * Singleton atlas cache setup for the current image. Images are fitted and centered in square
 * cells on an opaque white background, cached for every URL, and the cache is initialized eagerly.
 * preInit records the screen width capped at 640 pixels. getImageDistributor later builds a
 * SimpleRectangleImageDistributor with arguments 3 and 1 and cells of that width, so preInit must
 * run before the distributor is first requested.
 */
package com.mirabex.tunekast3.utils.atlas;

import android.content.Context;
import android.graphics.Color;

import com.axhive.cache.atlas.AtlasImageDistributor;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.cache.atlas.SimpleRectangleImageDistributor;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.EnumSet;

@Singleton
public class CurrentMasterAtlasCache extends TunekastAtlasCache {
    private AtlasImageDistributor imageDistributor;
    private int width;

    @Inject
    public CurrentMasterAtlasCache(Context context, ImageDecoder imageDecoder, ImageLoader imageLoader) {
        super(context, imageDecoder, imageLoader);
    }

    @Override
    protected void preInit() {
        width = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080-pixel-wide screen gives 640-pixel cells, while a 480-pixel screen
        // keeps 480.
        if (width > 640) width = 640;
    }

    @Override
    protected boolean needCache(String url) {
        return true;
    }

    @Override
    protected EnumSet<ImageDecoder.CenteringOptions> getCenteringOptions(String url) {
        return EnumSet.of(ImageDecoder.CenteringOptions.Fit, ImageDecoder.CenteringOptions.CenterHorizontal, ImageDecoder.CenteringOptions.CenterVertical);
    }

    @Override
    protected Integer getClearColor() {
        return Color.argb(255, 255, 255, 255);
    }

    @Override
    protected boolean lazyInitialization() {
        return false;
    }

    @Override
    public AtlasImageDistributor getImageDistributor() {
        // Built once and reused; width is read only at this first call, so a later change to it
        // does not resize the cells.
        if (imageDistributor == null) {

            imageDistributor = new SimpleRectangleImageDistributor(3, 1, width, width);

        }
        return imageDistributor;
    }
}
