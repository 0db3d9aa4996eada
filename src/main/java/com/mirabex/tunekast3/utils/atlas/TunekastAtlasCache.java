/*
 * Adds nothing to AtlasCache but its constructor, which passes the context, decoder and loader
 * straight through; being abstract, it can only be created as a subclass.
 */
package com.mirabex.tunekast3.utils.atlas;

import android.content.Context;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;

/**
 * The app's atlas caches, drawn with the app's image decoder.
 */
public abstract class TunekastAtlasCache extends AtlasCache {

    public TunekastAtlasCache(Context context, ImageDecoder imageDecoder, ImageLoader imageLoader) {
        super(context, imageDecoder, imageLoader);
    }
}
