// Stands in for the outside library com.axhive (image atlas cache), which is not served.
package com.axhive.cache.atlas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images drawn into the cells of one big bitmap, the atlas, cut up by {@link #getImageDistributor()}.
 * A worker thread takes the requests in turn: it loads the image through the {@link ImageLoader},
 * draws it with the {@link ImageDecoder} into the least recently used cell and posts to the
 * request's handler a drawable that shows that cell, or null when the image can't be had. Images
 * that {@link #needCache} are found again in their cell while it still holds them. Requests beyond
 * {@link #getMaxRequestQueueSize()} push out the oldest, whose callbacks get null. Between
 * {@link #cancelAll()} and {@link #activate()} nothing is loaded.
 */
public abstract class AtlasCache {

    public interface LoadDrawableCallback {
        void loaded(Drawable drawable, Object data);
    }

    protected Context context;

    private final ImageDecoder imageDecoder;
    private final ImageLoader imageLoader;

    private Bitmap atlas;
    private Bitmap emptyBitmap;

    /** Cell indexes, least recently used first. */
    private final LinkedList<Integer> cellOrder = new LinkedList<Integer>();

    /** The key and drawable of the image that each cell holds. */
    private final Map<Integer, String> cellKeys = new HashMap<Integer, String>();
    private final Map<String, Drawable> cached = new HashMap<String, Drawable>();

    private final ArrayDeque<Request> requests = new ArrayDeque<Request>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private boolean active = true;

    public AtlasCache(Context context, ImageDecoder imageDecoder, ImageLoader imageLoader) {
        this.context = context;
        this.imageDecoder = imageDecoder;
        this.imageLoader = imageLoader;
        preInit();
        if (!lazyInitialization()) {
            init();
        }
    }

    protected abstract void preInit();

    protected abstract boolean needCache(String url);

    protected abstract EnumSet<ImageDecoder.CenteringOptions> getCenteringOptions(String url);

    /** Fills what the image leaves of its cell, and the empty bitmap; null leaves them as they are. */
    protected abstract Integer getClearColor();

    /** Whether the atlas is made at the first use rather than at construction. */
    protected abstract boolean lazyInitialization();

    public abstract AtlasImageDistributor getImageDistributor();

    protected int getMaxRequestQueueSize() {
        return getImageDistributor().getCellsCount();
    }

    private synchronized void init() {
        if (atlas != null) {
            return;
        }
        AtlasImageDistributor distributor = getImageDistributor();
        atlas = Bitmap.createBitmap(distributor.getAtlasWidth(), distributor.getAtlasHeight(), Bitmap.Config.ARGB_8888);
        Rect cell = distributor.getCellRect(0);
        emptyBitmap = Bitmap.createBitmap(cell.width(), cell.height(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < distributor.getCellsCount(); i++) {
            cellOrder.add(i);
        }
        reDrawLoadingImage();
    }

    public synchronized Bitmap getEmptyBitmap() {
        init();
        return emptyBitmap;
    }

    public Drawable getEmptyDrawable() {
        return new BitmapDrawable(context.getResources(), getEmptyBitmap());
    }

    /** Draws the empty bitmap, shown while images load, again. */
    public synchronized void reDrawLoadingImage() {
        init();
        Integer clearColor = getClearColor();
        if (clearColor != null) {
            emptyBitmap.eraseColor(clearColor);
        }
    }

    /**
     * Hands callback, through handler (or at once when it is null), the drawable of the image at
     * url drawn into at most width by height pixels (a null one means the whole cell), with data.
     * useCache keeps the loaded file, see {@link ImageLoader#loadImage}.
     */
    public void loadOrGetDrawable(String url, String logicalName, String md5, Integer width, Integer height,
                                  boolean useCache, Object data, LoadDrawableCallback callback, Handler handler) {
        Request request = new Request(url, logicalName, md5, width, height, useCache, data, callback, handler);
        Request dropped = null;
        synchronized (this) {
            init();
            requests.add(request);
            if (requests.size() > getMaxRequestQueueSize()) {
                dropped = requests.poll();
            }
        }
        if (dropped != null) {
            dropped.deliver(null);
        }
        scheduleNext();
    }

    public synchronized void cancelAll() {
        active = false;
        requests.clear();
    }

    public void activate() {
        synchronized (this) {
            active = true;
        }
        scheduleNext();
    }

    private void scheduleNext() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Request request;
                synchronized (AtlasCache.this) {
                    request = active ? requests.poll() : null;
                }
                if (request != null) {
                    request.deliver(load(request));
                }
            }
        });
    }

    private Drawable load(Request request) {
        String key = request.url + ' ' + request.width + 'x' + request.height;
        boolean keep = needCache(request.url);
        synchronized (this) {
            Drawable drawable = keep ? cached.get(key) : null;
            if (drawable != null) {
                for (Map.Entry<Integer, String> cell : cellKeys.entrySet()) {
                    if (key.equals(cell.getValue())) {
                        cellOrder.remove(cell.getKey());
                        cellOrder.add(cell.getKey());
                    }
                }
                return drawable;
            }
        }
        ImageLoader.ImageLoaderResult loaded = imageLoader.loadImage(request.url, request.logicalName, request.md5, request.useCache);
        if (loaded == null || loaded.getRawImage() == null) {
            return null;
        }
        synchronized (this) {
            Integer index = cellOrder.removeFirst();
            cellOrder.add(index);
            cached.remove(cellKeys.remove(index));
            Rect rect = getImageDistributor().getCellRect(index);
            if (request.width != null && request.width < rect.width()) {
                rect.right = rect.left + request.width;
            }
            if (request.height != null && request.height < rect.height()) {
                rect.bottom = rect.top + request.height;
            }
            ImageSize size = imageDecoder.decode(loaded.getRawImage(), atlas, rect, getCenteringOptions(request.url), getClearColor());
            if (size == null) {
                return null;
            }
            Drawable drawable = new CellDrawable(atlas, new Rect(rect.left, rect.top, rect.left + size.getWidth(), rect.top + size.getHeight()));
            if (keep) {
                cellKeys.put(index, key);
                cached.put(key, drawable);
            }
            return drawable;
        }
    }

    private static class Request {
        final String url;
        final String logicalName;
        final String md5;
        final Integer width;
        final Integer height;
        final boolean useCache;
        final Object data;
        final LoadDrawableCallback callback;
        final Handler handler;

        Request(String url, String logicalName, String md5, Integer width, Integer height, boolean useCache,
                Object data, LoadDrawableCallback callback, Handler handler) {
            this.url = url;
            this.logicalName = logicalName;
            this.md5 = md5;
            this.width = width;
            this.height = height;
            this.useCache = useCache;
            this.data = data;
            this.callback = callback;
            this.handler = handler;
        }

        void deliver(final Drawable drawable) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    callback.loaded(drawable, data);
                }
            };
            if (handler == null) {
                run.run();
            } else {
                handler.post(run);
            }
        }
    }

    /** Shows one cell of the atlas. */
    private static class CellDrawable extends Drawable {
        private final Bitmap atlas;
        private final Rect source;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        CellDrawable(Bitmap atlas, Rect source) {
            this.atlas = atlas;
            this.source = source;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawBitmap(atlas, source, getBounds(), paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return source.width();
        }

        @Override
        public int getIntrinsicHeight() {
            return source.height();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
