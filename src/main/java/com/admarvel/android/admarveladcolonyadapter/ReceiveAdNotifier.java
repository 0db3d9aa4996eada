package com.admarvel.android.admarveladcolonyadapter;

import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;

/**
 * The Class ReceiveAdNotifier.
 */
 class ReceiveAdNotifier implements Runnable {

	/** The adapter. */
	final AdMarvelAdColonyAdapter adapter;
	
	/** The listener. */
	final AdMarvelAdapterListener listener;
	
	/**
	 * Instantiates a new receive ad notifier.
	 *
	 * @param adColonyAdapter the ad colony adapter
	 * @param adMarvelAdapterListener the ad marvel adapter listener
	 */
	ReceiveAdNotifier(AdMarvelAdColonyAdapter adColonyAdapter, AdMarvelAdapterListener adMarvelAdapterListener) {
		// Delivers onReceiveAd only when a listener was given; with a null listener, running this
		// does nothing.
		adapter = adColonyAdapter;
		listener = adMarvelAdapterListener;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	
	public void run() {
		if (listener != null) {
			listener.onReceiveAd();
		}
	}
	
	
	
}
