/*
 * Turns a loaded Millennial native ad into the options map the AdMarvel native ad reads, then
 * reports the outcome to the adapter listener. The SDK drives it through callbacks: onLoaded calls
 * populateNativeAd, which fills the AdMarvel ad through updateNativeAdFromAdapter; the listener
 * then gets onReceiveNativeAd on success or error 205 on failure. Leaving the application counts
 * as a click and also fires the ad's "open" pixels. The only state is the listener and AdMarvel ad
 * given to the constructor, and either may be null.
 */
package com.admarvel.android.admarvelmillennialadapter;

import android.graphics.drawable.BitmapDrawable;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.mediation.AdMarvelAdapterListener;
import com.admarvel.android.ads.internal.util.Logging;
import com.admarvel.android.ads.nativeads.AdMarvelNativeAd;
import com.admarvel.android.ads.nativeads.AdMarvelNativeCta;
import com.admarvel.android.ads.nativeads.AdMarvelNativeImage;
import com.admarvel.android.ads.nativeads.AdMarvelNativeMetadata;
import com.millennialmedia.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Millennial native ad listener that copies the loaded ad into an
 * AdMarvel native ad and forwards the events to the adapter listener.
 */
public class MillennialNativeListener implements NativeAd.NativeListener{

	/** The listener. */
	final AdMarvelAdapterListener listener;
	
	/** The native ad. */
	final AdMarvelNativeAd nativeAd;

	/**
	 * Instantiates a new millennial native listener.
	 *
	 * @param listener the listener
	 * @param nativeAd the native ad
	 */
	public MillennialNativeListener(AdMarvelAdapterListener listener, AdMarvelNativeAd nativeAd) {
		this.listener = listener;
		this.nativeAd = nativeAd;
	}
	
	/**
	 * Populate native ad.
	 *
	 * @param nativeAd the native ad
	 * @return true, if successful
	 */
	private boolean populateNativeAd(NativeAd nativeAd) {

		boolean isValid = false;
		try {
			// An ad that is not ready yields false without touching the AdMarvel ad, so onLoaded
			// reports error 205.
			if (!nativeAd.isReady()) {
				return isValid;
			}
			// Each part goes in under its key only when the SDK supplies it, so a missing title,
			// body or image just leaves that key out.
			HashMap<String, Object> nativeAdOptions = new HashMap<String, Object>();
			if (this.nativeAd != null && nativeAd != null) {

				Map metaData = new HashMap();

				if (nativeAd.getTitle() != null) {
					nativeAdOptions.put("displayName", nativeAd.getTitle().getText().toString());
				}
				
				if (nativeAd.getBody() != null) {
					nativeAdOptions.put("fullMessage", nativeAd.getBody().getText().toString());
				}

				if (nativeAd.getMainImage() != null) {
					AdMarvelNativeImage image = new AdMarvelNativeImage();
					// The cast expects the image view to hold a BitmapDrawable; any other drawable
					// throws, and the outer catch turns the whole result into false.
					image.setBitmap(((BitmapDrawable) nativeAd.getMainImage().getDrawable()).getBitmap());
					// The campaign image is wrapped in a one-element array, while the icon below
					// is put as a single image.
					nativeAdOptions.put("campaignImage", new Object[] { image });
				}

				if (nativeAd.getIconImage() != null) {
					AdMarvelNativeImage image = new AdMarvelNativeImage();
					image.setBitmap(((BitmapDrawable) nativeAd.getIconImage().getDrawable()).getBitmap());
					nativeAdOptions.put("icon", image); 
				}

				if (nativeAd.getCallToActionButton() != null && nativeAd.getCallToActionUrl() != null) {
					// A failure while building the call-to-action is caught here, so the ad still
					// loads, just without a cta key.
					try {
						AdMarvelNativeCta cta = new AdMarvelNativeCta();
						cta.setTitle(nativeAd.getCallToActionButton().getText().toString());
						cta.setClickUrl(nativeAd.getCallToActionUrl());
						nativeAdOptions.put("cta", cta);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// From here isValid only records whether any metadata entry was added, until it is
				// set again after the update.
				isValid = false;

				if (nativeAd.getDisclaimer() != null) {
					try {
						AdMarvelNativeMetadata metaAd = new AdMarvelNativeMetadata();
						metaAd.setType("string");
						metaAd.setValue(nativeAd.getDisclaimer().getText().toString());
						// The disclaimer text is stored as string-typed metadata under
						// "availabilityString"; the rating below goes under "mmRating".
						metaData.put("availabilityString", metaAd);
						isValid = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (nativeAd.getRating() != null) {
					try {
						AdMarvelNativeMetadata metaAd = new AdMarvelNativeMetadata();
						metaAd.setType("string");
						String rating = nativeAd.getRating().getText().toString();
						metaAd.setValue(rating);
						metaData.put("mmRating", metaAd);
						isValid = true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// The metadata map is attached only when at least one entry went in; an ad with a
				// rating but no disclaimer gets a one-entry map.
				if (isValid) {
					nativeAdOptions.put("metadatas", metaData);
				}
				this.nativeAd.updateNativeAdFromAdapter(nativeAdOptions);
			}
			// Reaching this line without an exception makes the result true, whatever the metadata
			// checks found.
			isValid = true;
			
		} catch(Exception e) {
			e.printStackTrace();
			isValid = false;
		}
		
		return isValid;
	}

	/* (non-Javadoc)
	 * @see com.millennialmedia.NativeAd.NativeListener#onAdLeftApplication(com.millennialmedia.NativeAd)
	 */
	public void onAdLeftApplication(NativeAd ad) {
		Logging.log("Millennial SDK Adapter - onAdLeftApplication  ");
		if (listener != null) {
			// A click is reported only when the user leaves the app, with an empty string;
			// onClicked just logs.
			listener.onClickAd("");
			Logging.log("Millennial SDK : onAdLeftApplication");
		} else {
			Logging.log("Millennial SDK : onAdLeftApplication .. No listener Found");

		}
		
		if (nativeAd != null) {
			// Custom "open" pixels are fired with the AdMarvel ad's own context.
			nativeAd.firePixelOfCustomAdEvents("open", nativeAd.getmContext(), null);
		}
		
	}

	/* (non-Javadoc)
	 * @see com.millennialmedia.NativeAd.NativeListener#onClicked(com.millennialmedia.NativeAd, com.millennialmedia.NativeAd.ComponentName, int)
	 */
	public void onClicked(NativeAd ad, NativeAd.ComponentName component, int clickType) {
		Logging.log("Millennial SDK : onClicked");
	}

	/* (non-Javadoc)
	 * @see com.millennialmedia.NativeAd.NativeListener#onExpired(com.millennialmedia.NativeAd)
	 */
	public void onExpired(NativeAd ad) {
		Logging.log("Millennial SDK Adapter - onExpired  ");
		
	}

	/* (non-Javadoc)
	 * @see com.millennialmedia.NativeAd.NativeListener#onLoadFailed(com.millennialmedia.NativeAd, com.millennialmedia.NativeAd.NativeErrorStatus)
	 */
	public void onLoadFailed(NativeAd ad, NativeAd.NativeErrorStatus status) {
		if (listener != null) {
			// Every load failure becomes AdMarvel error 205 with its standard reason; the SDK's
			// own status description only reaches the log.
			listener.onFailedToReceiveAd(
					205,
					AdMarvelUtils
							.getErrorReason(205));
			Logging.log("Millennial SDK Adapter - onLoadFailed - "+status.getDescription());
		} else {
			Logging.log("Millennial SDK Adapter - onLoadFailed...no listener found  "+status.getDescription());

		}
		
	}

	/* (non-Javadoc)
	 * @see com.millennialmedia.NativeAd.NativeListener#onLoaded(com.millennialmedia.NativeAd)
	 */
	public void onLoaded(NativeAd ad) {
		
		// The ad is copied into the AdMarvel ad before the listener hears anything, so
		// onReceiveNativeAd always sees a populated ad.
		boolean result = populateNativeAd(ad);
		
		if (result && listener != null) {
			Logging.log("Millennial SDK Adapter - onLoaded  ");
			listener.onReceiveNativeAd(nativeAd);
		} else if (!result && listener != null) {
			Logging.log("Millennial SDK Adapter - onLoaded - ad loading failed ");
			listener.onFailedToReceiveAd(
					205,
					AdMarvelUtils
							.getErrorReason(205));		}
			else {
			Logging.log("Millennial SDK Adapter - onLoaded ...no listener found ");

		}
		
	}

}
