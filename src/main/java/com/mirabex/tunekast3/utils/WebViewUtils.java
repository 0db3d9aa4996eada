/*
 * One static helper that clears a web view's background color to fully transparent; the page's own
 * styles can still paint over it.
 */
package com.mirabex.tunekast3.utils;

import android.graphics.Color;
import android.webkit.WebView;

public class WebViewUtils {

    /** Lets what is under the web view show through where its page draws nothing. */
    public static void transpareWebView(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
