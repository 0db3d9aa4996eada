package com.sytabex.sdk.beacon.alt;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.log.Logger;

import javax.inject.Inject;

/**
 * Runs a beacon list refresh on the service's worker thread. refreshBeacons returns after
 * subscribing, so the fetch continues on the io scheduler.
 */
public final class BeaconRefreshService extends IntentService {
	private final String TAG = "BeaconRefreshService";
	@Inject
	BeaconProvider beaconProvider;

	@Inject
	Logger logger;

	public BeaconRefreshService() {
		super("BeaconRefreshService");
	}

	public static Intent getIntent(Context context) {
		return new Intent(context, BeaconRefreshService.class);
	}

	public static PendingIntent getPendingIntent(Context context) {
		// Uses request code 1 and no update flag. Calls with the same request code and an equal
		// intent get the same PendingIntent. Mutable, as the geofence event is filled in.
		return PendingIntent.getService(context, 1, getIntent(context), PendingIntent.FLAG_MUTABLE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Injector.get(this.getApplicationContext()).inject(this);
		}
		logger.d(TAG, "onHandleIntent");
		beaconProvider.refreshBeacons();
	}
}
