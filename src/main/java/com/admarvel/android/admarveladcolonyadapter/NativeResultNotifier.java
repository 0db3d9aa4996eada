package com.admarvel.android.admarveladcolonyadapter;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;

/**
 * The Class NativeResultNotifier.
 */
 class NativeResultNotifier implements Runnable {
	
	/** The adapter. */
	final AdMarvelAdColonyAdapter adapter;
	
	/** The success. */
	final boolean success;

	/** The listener. */
	final AdMarvelAdapterListener listener;

	/** The native ad. */
	final AdMarvelNativeAd nativeAd;

	/**
	 * Instantiates a new native result notifier.
	 *
	 * @param adColonyAdapter the ad colony adapter
	 * @param success the success
	 * @param adMarvelAdapterListener the ad marvel adapter listener
	 * @param adMarvelNativeAd the ad marvel native ad
	 */
	NativeResultNotifier(AdMarvelAdColonyAdapter adColonyAdapter, boolean success, AdMarvelAdapterListener adMarvelAdapterListener, AdMarvelNativeAd adMarvelNativeAd) {
		adapter=adColonyAdapter;
		this.success=success;
		this.listener = adMarvelAdapterListener;
		this.nativeAd=adMarvelNativeAd;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	
	public void run() {
		// On success the native ad goes to the listener. On failure the listener gets error code
		// 205 with its reason from AdMarvelUtils. Without a listener, only a log line is written,
		// whatever the outcome.
		if (this.success && this.listener != null) {
			this.listener.onReceiveNativeAd(nativeAd);
			Logging.log("Adcolony SDK : onNativeRequestSucceeded");
		} else if (!this.success && this.listener != null) {
			this.listener.onFailedToReceiveAd(
					205,
					AdMarvelUtils.getErrorReason(205));
			Logging.log("Adcolony SDK : onNativeRequestSucceeded - Error Parsing");
		}  else {
			Logging.log("Adcolony SDK : onNativeRequestSucceeded No listenr found");

		}
	}
	
	
	
}
