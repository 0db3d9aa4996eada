// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

import android.content.Context;
import android.text.TextUtils;

import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerInterface;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the bytes of an image from an http(s) URL or a local file path. With useCache and an md5,
 * the bytes are kept in the app's files dir under the logical name and that md5, and a later load
 * with the same name and md5 reads them from there instead of the network.
 */
@Singleton
public class ImageLoader {
    private static final int TIMEOUT_MILLIS = 15000;

    public interface LoadedCallback {
        void loaded(ImageLoaderResult result);
    }

    public static class ImageLoaderResult {
        private final byte[] rawImage;
        private final File cachedFile;

        ImageLoaderResult(byte[] rawImage, File cachedFile) {
            this.rawImage = rawImage;
            this.cachedFile = cachedFile;
        }

        public byte[] getRawImage() {
            return rawImage;
        }

        public boolean hasCachedFile() {
            return cachedFile != null;
        }

        public File getCachedFile() {
            return cachedFile;
        }
    }

    private final File cacheDir;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    @Inject
    public ImageLoader(Context context) {
        cacheDir = new File(context.getFilesDir(), "images");
    }

    /** Loads on the calling thread; null when the image can't be had. */
    public ImageLoaderResult loadImage(String url, String logicalName, String md5, boolean useCache) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File cached = null;
        if (useCache && !TextUtils.isEmpty(md5)) {
            String name = TextUtils.isEmpty(logicalName) ? Integer.toHexString(url.hashCode()) : logicalName;
            cached = new File(cacheDir, (name + "_" + md5).replaceAll("[^A-Za-z0-9._-]", "_"));
        }
        try {
            if (cached != null && cached.isFile()) {
                return new ImageLoaderResult(read(new FileInputStream(cached)), cached);
            }
            byte[] image = url.startsWith("/") ? read(new FileInputStream(url)) : download(url);
            if (cached != null && (cacheDir.isDirectory() || cacheDir.mkdirs())) {
                FileOutputStream out = new FileOutputStream(cached);
                try {
                    out.write(image);
                } finally {
                    out.close();
                }
            }
            return new ImageLoaderResult(image, cached);
        } catch (IOException e) {
            LogFactory.get().e(ImageLoader.class, "Can't load image " + url, e);
            return null;
        }
    }

    /** Loads on a worker thread and posts the result, null on failure, to handler. */
    public void asyncLoadImage(final String url, final String logicalName, final String md5, final boolean useCache,
                               final LoadedCallback callback, final HandlerInterface handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ImageLoaderResult result = loadImage(url, logicalName, md5, useCache);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.loaded(result);
                    }
                });
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
