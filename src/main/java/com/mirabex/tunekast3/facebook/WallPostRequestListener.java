/*
 * Request callback that only logs what comes back: the response text at info level and an I/O
 * failure at error level with its exception; the state object is ignored in both.
 */
package com.mirabex.tunekast3.facebook;

import com.axhive.logging.LogFactory;
import com.facebook.android.AsyncFacebookRunner;

import java.io.IOException;

/**
 * Logs the answer to the request for a post just made on the user's wall.
 */
public class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {

    @Override
    public void onComplete(String response, Object state) {
        // The raw response text is logged as it is, without parsing.
        LogFactory.get().i(WallPostRequestListener.class, "Wall post : " + response);
    }

    @Override
    public void onIOException(IOException e, Object state) {
        // The exception is passed to the logger along with the message, and the request is not
        // retried.
        LogFactory.get().e(WallPostRequestListener.class, "Wall post request failed", e);
    }
}
