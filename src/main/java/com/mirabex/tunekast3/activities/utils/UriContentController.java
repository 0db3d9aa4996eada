/*
 * Decides how to open a URL from its scheme and the controller's flags. "tel:" goes to the dialer,
 * "mailto:" to a mail composer, and http or https to the configured in-app web screen; anything
 * else is left to the caller through a false return. Setters return the controller, so calls can
 * be chained.
 */
package com.mirabex.tunekast3.activities.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.MirabexAppUtils;

/**
 * Opens a URL from a slider or info board the way its kind asks: web addresses in the screen set
 * with webActiviy (when HTTP resolving is on), "tel:" in the dialer, "mailto:" in the mail app.
 * The screen gets the URL under its URL extra and, when one is set, a title under its title extra.
 */
public class UriContentController {

	private boolean resolveHttp;
	private boolean resolveTel;
	private boolean resolveMail;
	private Class<? extends Activity> webActivity;
	private String urlExtra;
	private String titleExtra;
	private String title;

	public UriContentController(boolean resolveHttp, boolean resolveTel, boolean resolveMail,
			Class<? extends Activity> webActivity, String urlExtra, String titleExtra, String title) {
		this.resolveHttp = resolveHttp;
		this.resolveTel = resolveTel;
		this.resolveMail = resolveMail;
		// webActiviy clears titleExtra and title, so they must be assigned after it, as here, or
		// the constructor's title arguments would be lost.
		webActiviy(webActivity, urlExtra);
		this.titleExtra = titleExtra;
		this.title = title;
	}

	public UriContentController resloverHttp(boolean resolveHttp) {
		this.resolveHttp = resolveHttp;
		return this;
	}

	/**
	 * Sets the web screen without a title, dropping any title set before.
	 */
	public UriContentController webActiviy(Class<? extends Activity> webActivity, String urlExtra) {
		return setWebActiviy(webActivity, urlExtra, null, null);
	}

	public UriContentController setWebActiviy(Class<? extends Activity> webActivity, String urlExtra,
			String titleExtra, String title) {
		this.webActivity = webActivity;
		this.urlExtra = urlExtra;
		this.titleExtra = titleExtra;
		this.title = title;
		return this;
	}

	/**
	 * Returns false when the URL is empty or of a kind this controller does not resolve, so the
	 * caller can open it another way.
	 */
	public boolean resloverUrl(String url, Activity activity) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Only the check is trimmed and lowercased, so "  TEL:555" counts as a phone link while
		// the intent gets the trimmed original, "TEL:555".
		String lower = url.trim().toLowerCase();
		Intent intent;
		if (lower.startsWith("tel:")) {
			if (!resolveTel) {
				return false;
			}
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.trim()));
		} else if (lower.startsWith("mailto:")) {
			if (!resolveMail) {
				return false;
			}
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url.trim()));
		} else if (resolveHttp && webActivity != null && (lower.startsWith("http://") || lower.startsWith("https://"))) {
			intent = new Intent();
			intent.setClass(activity, webActivity);
			intent.setPackage(activity.getPackageName());
			intent.putExtra(urlExtra, url.trim());
			// The title is added only when a title extra name is set, and the title itself may be
			// null.
			if (titleExtra != null) {
				intent.putExtra(titleExtra, title);
			}
			MirabexAppUtils.openActivity(activity, webActivity, intent);
			return true;
		} else {
			return false;
		}
		activity.startActivity(intent);
		return true;
	}
}
