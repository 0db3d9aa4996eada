package com.sytabex.sdk;

import android.support.v7.app.AppCompatActivity;

/**
 * Freckle's simple helper Activity that handles core interactions needed in an Activity with Freckle.
 */
public class FreckleActivity extends AppCompatActivity {

	protected Freckle freckle;

	/**
	 * Every result is forwarded, whatever its request code. It is dropped while freckle is null,
	 * so subclasses must set it.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (freckle != null) {
			freckle.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
