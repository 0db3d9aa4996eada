package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.MirabexAppUtils;

import roboguice.inject.InjectView;

/**
 * The splash shown when the app comes back after a long time in the background: the station's
 * background for BaseAdActivity.SHOW_RESUME_SPLASH_TIME, then back to the screen that was open.
 */
public class ResumeSplashActivity extends BaseActivity {

	@InjectView(R.id.resume_splash_image)
	private ImageView splashImageView;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_splash);

		Drawable background = MirabexAppUtils.getBackground(this, "default");
		if (background != null) {
			splashImageView.setImageDrawable(background);
		}
		showIndicator(indicatorImageView);

		handlerWrapper.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, BaseAdActivity.SHOW_RESUME_SPLASH_TIME);
	}
}
