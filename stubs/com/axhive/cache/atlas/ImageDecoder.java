// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.EnumSet;

/**
 * Turns the raw bytes of an image into pixels; the app hands in its own.
 */
public interface ImageDecoder {

    enum CenteringOptions {
        Fit, CenterHorizontal, CenterVertical
    }

    /**
     * Draws the image into rcSize of bmp, filling the rest with clearColor when it is not null.
     * Returns the size used, or null when the image could not be drawn.
     */
    ImageSize decode(byte[] image, Bitmap bmp, Rect rcSize, EnumSet<CenteringOptions> centering, Integer clearColor);

    Bitmap decode(byte[] rawStream, boolean inputShareable, boolean outputPurgeable, Bitmap.Config config);

    ImageSize getSize(byte[] image);
}
