/*
 * Shows the station's stored splash image with a loading indicator over the screen that was open,
 * and closes itself after BaseAdActivity.SHOW_RESUME_SPLASH_TIME so that screen shows again. The
 * image is fetched asynchronously through the image loader, and the loader's callback and the
 * closing timer both go through the inherited handlerWrapper.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.google.inject.Inject;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.StationProfile;

import roboguice.inject.InjectView;

/**
 * The splash shown when the app comes back after a long time in the background: the station's
 * splash image for BaseAdActivity.SHOW_RESUME_SPLASH_TIME, then back to the screen that was open.
 */
public class ResumeSplashActivity extends BaseActivity {

	@InjectView(R.id.resume_splash_image)
	private ImageView splashImageView;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	@Inject
	private ImageLoader imageLoader;
	@Inject
	private ImageDecoder imageDecoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_splash);

		// The station's splash, which the station loader kept under SPLASH_NAME and this md5.
		StationProfile profile = dataManager.getStationProfile();
		String splashMd5 = preferences.getString("SHARED_RESUME_ACTIVITY_BACKGROUND_MD5", "");
		// The load is skipped when there is no profile or no stored md5. The screen then shows
		// only the indicator until the timer closes it.
		if (profile != null && !TextUtils.isEmpty(splashMd5)) {
			imageLoader.asyncLoadImage(profile.getSplashScreenUlr(), SplashActivity.SPLASH_NAME, splashMd5, true, new ImageLoader.LoadedCallback() {
				@Override
				public void loaded(ImageLoader.ImageLoaderResult result) {
					// A null result leaves the image view empty. Otherwise the raw bytes are
					// decoded into an ARGB_8888 bitmap.
					if (result != null) {
						splashImageView.setImageBitmap(imageDecoder.decode(result.getRawImage(), false, false, Bitmap.Config.ARGB_8888));
					}
				}
			}, handlerWrapper);
		}
		showIndicator(indicatorImageView);

		// Finishing is timed from creation, not from the image arriving, so a slow load may never
		// be shown.
		handlerWrapper.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, BaseAdActivity.SHOW_RESUME_SPLASH_TIME);
	}
}
