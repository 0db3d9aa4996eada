/*
 * A callback without arguments, so receivers learn only that an ad was asked for, not which one.
 */
package com.mirabex.tunekast3.utils.ads;

/**
 * Told by AdSyncController when the stream's metadata asks for an ad.
 */
public interface AdMetadataReceiver {
    void onAdMetadata();
}
