/*
 * Loads the URL from the "content_url" extra into a JavaScript-enabled WebView, under a header
 * titled from "content_title" or, failing that, from the page. Link loads are routed through
 * onLink, which subclasses can override to take a link away from the WebView. The back key walks
 * the page history before leaving, and the WebView is destroyed with the screen.
 */
package com.mirabex.tunekast3.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirabex.tunekast3.R;

import roboguice.inject.InjectView;

/**
 * Shows the web page handed in "content_url", under the title handed in "content_title" or, when
 * there is none, the page's own title. Links open inside the screen.
 */
public class WebContentActivity extends BaseAdActivity {

	public static final String EXTRA_CONTENT_URL = "content_url";
	public static final String EXTRA_CONTENT_TITLE = "content_title";

	@InjectView(R.id.header_title_textview)
	protected TextView titleTextView;
	@InjectView(R.id.header_back_button)
	protected View backButton;
	@InjectView(R.id.web_content_view)
	protected WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content);

		final String title = getIntent().getStringExtra(EXTRA_CONTENT_TITLE);
		titleTextView.setText(title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return onLink(url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// title is the extra read once in onCreate, so a passed-in title always wins over
				// page titles, including those of later pages.
				if (TextUtils.isEmpty(title)) {
					titleTextView.setText(pageTitle);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra(EXTRA_CONTENT_URL));
	}

	/**
	 * Returns true when the link was handled here instead of being loaded in the page.
	 */
	protected boolean onLink(String url) {
		// Returning false lets the WebView load every link in place.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first. Only when no history is left does it close
		// the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
