// Stand-in for the old Facebook SDK's background Graph API requests. Facebook's servers can't be
// reached from here, so each request ends in onIOException.
package com.facebook.android;

import java.io.IOException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);
    }

    public AsyncFacebookRunner(Facebook facebook) {
    }

    /**
     * Every request fails through onIOException in this stub, unlike Facebook's SDK, which calls
     * the Graph API.
     */
    public void request(String graphPath, RequestListener listener) {
        listener.onIOException(new IOException("Facebook is not reachable: " + graphPath), null);
    }
}
