/*
 * Singleton atlas cache setup for playlist images. No URL is cached, the clear color is fully
 * transparent, initialization is lazy and the request queue size is 15. Cells are squares a third
 * of the screen width. getImageDistributor builds a SimpleRectangleImageDistributor with arguments
 * 3 and 5 from them on first use and keeps it afterwards.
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
public class PodcastsPlaylistAtlasCache extends TunekastAtlasCache {
    private AtlasImageDistributor imageDistributor;

    @Inject
    public PodcastsPlaylistAtlasCache(Context context, ImageDecoder imageDecoder, ImageLoader imageLoader) {
        super(context, imageDecoder, imageLoader);
    }

    protected int getItemWidth() {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Integer division drops the remainder: a 1080-pixel screen gives 360-pixel cells, and a
        // 1000-pixel screen gives 333.
        width = width / 3;
        return width;
    }

    /**
     * Cells are square, so the height follows the width.
     */
    protected int getItemHeight() {
        return getItemWidth();
    }

    /**
     * Nothing to prepare, because the sizes are read from the display metrics when the distributor
     * is built.
     */
    @Override
    protected void preInit() {

    }

    @Override
    protected boolean needCache(String url) {
        return false;
    }

    @Override
    protected EnumSet<ImageDecoder.CenteringOptions> getCenteringOptions(String url) {
        return EnumSet.of(ImageDecoder.CenteringOptions.Fit, ImageDecoder.CenteringOptions.CenterHorizontal, ImageDecoder.CenteringOptions.CenterVertical);
    }

    @Override
    protected Integer getClearColor() {
        return Color.argb(0, 0, 0, 0);
    }

    @Override
    protected boolean lazyInitialization() {
        return true;
    }

    @Override
    protected int getMaxRequestQueueSize() {
        return 15;
    }

    @Override
    public AtlasImageDistributor getImageDistributor() {
        if (imageDistributor == null) {
            imageDistributor = new SimpleRectangleImageDistributor(3, 5, getItemWidth(), getItemHeight());

        }
        return imageDistributor;
    }
}
