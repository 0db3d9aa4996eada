/*
 * Sits in the platform's own package so it can reach Result's package-private members; the
 * volatile fields let a test thread see a send made on another thread.
 */
package android.service.media;

/**
 * What a media browser service sends back for a browse request, kept for a test to read; its
 * constructor and callback are the platform's package-private ones.
 */
public class BrowseResult<T> extends MediaBrowserService.Result<T> {

    public volatile T value;
    public volatile boolean sent;

    public BrowseResult(MediaBrowserService service) {
        // Result is an inner class, so it is built on the given service instance.
        service.super("test");
    }

    @Override
    void onResultSent(T result, int flags) {
        value = result;
        sent = true;
    }
}
