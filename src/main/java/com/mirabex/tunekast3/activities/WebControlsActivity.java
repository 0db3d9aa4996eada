/*
 * Adds back, forward and reload buttons under the web page of WebContentActivity, all acting on
 * the same inherited webView.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.view.View;

import com.mirabex.tunekast3.R;

/**
 * A web page with back, forward and reload buttons under it ("web1" and "webview" actions).
 */
public class WebControlsActivity extends WebContentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls are looked up only after super.onCreate, which sets the layout. Back and
		// forward do nothing when the history has no step in that direction.
		findViewById(R.id.web_controls_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.web_back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		findViewById(R.id.web_forward_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		findViewById(R.id.web_reload_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}
}
