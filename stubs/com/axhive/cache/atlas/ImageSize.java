// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

/**
 * Width and height of an image, in pixels.
 */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
