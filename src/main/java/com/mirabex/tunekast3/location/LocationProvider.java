/*
 * Gets the device location on demand and on a repeating timer, and handles consent, runtime
 * permission and provider checks before reporting a result. getLastLocation picks a path from the
 * stored location preference and the SDK level: the permission request, the allow/don't-allow
 * dialog, or straight to the provider check. Each path ends by handing a RequestResult to the
 * caller's callback. requestLocation registers one listener on the GPS and network providers, then
 * a separate thread waits up to 30 seconds for a fix and reports the current values. The timer
 * repeats requestLocation and cancels itself once location stops being allowed. Every path reads
 * the context stored by initialize.
 */
package com.mirabex.tunekast3.location;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Singleton;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Class to get current location with timer for update coordinates
 */
@Singleton
public class LocationProvider implements ObjectManager.ManagedObject {

    /**
     * Carries the outcome to the caller's callback. location is filled only on the ALLOWED path in
     * checkHasProviders, and there it is the cached pair, which is null until a first fix has
     * arrived.
     */
    public static class RequestResult {
        // Request status, one of the constants below.
        public int result;
        // Location, if allowed and obtained.
        public LocationPair location;

        public static final int ALLOWED = 0;
        public static final int DISALLOWED = 1;
        public static final int CANCELED = 2;
        /**
         * Set only when the permission callback reports the value 2.
         */
        public static final int DISALLOWED_NO_DIALOG = 3;
    }


	/**
	 * Upper bound, in milliseconds, that the waiting thread in requestLocation blocks before it
	 * reads whatever location is current.
	 */
	private static final long GET_LOCATION_TIMEOUT = 30000;

    // Time step (ms), for which location update.
    protected static final long TIMER_STEP = 30*60*1000;
    // Timer delay before update location.
    protected static final long TIMER_DELAY = 1000;

    /**
     * Null whenever no periodic update is scheduled. It is read and replaced only under the
     * instance lock.
     */
    private Timer timer = null;
    /**
     * Cached by getManager under initLocationLocker and reset to null whenever the preference or
     * permission is missing.
     */
    private LocationManager manager;
    private boolean initialized = false;

	/**
	 * Does no setup; the context and the timer come from initialize.
	 */
	public LocationProvider() {
	}

    // restart update
	public void restart() {
		// The stop is needed because startUpdate does nothing while a timer exists. Together they
		// give a fresh schedule whose first tick runs 1 second later.
		stopUpdate();
		startUpdate();
	}

    // stop update
    public void stopUpdate() {
		// Shares the instance lock with startUpdate so the null check and the assignment of timer
		// cannot interleave. It is also called from inside the timer task itself.
		synchronized(LocationProvider.this){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}

    // start timer
    private void startUpdate() {
		synchronized(LocationProvider.this){
			if(timer == null){
			    timer = new Timer();
			    // With TIMER_DELAY 1000 and TIMER_STEP 30*60*1000 = 1,800,000, ticks come at 1 s,
			    // then every 30 minutes, on the Timer's own thread. requestLocation(null) only
			    // refreshes the cached fields.
			    timer.scheduleAtFixedRate(new TimerTask() {
					public void run() {
						boolean allowedInSystem = isAllowedInSettings();
						if(allowedInSystem){
							requestLocation(null);
						}else{
							// Once the preference or permission is missing the timer cancels
							// itself. It stays stopped until restart is called from
							// checkHasProviders or initialize.
							stopUpdate();
						}
					}
				}, TIMER_DELAY, TIMER_STEP);
			}
		}
	}

    // Get latest location
    public LocationPair getLastestLocationPair() {
        // Returns the pair from the most recent fix, or null before any fix. It is read without
        // locationLockObject.
        return currentLocationPair;
    }

    // get current location
	public Location getLastLocation() {
		return currentLocation;
	}

	/**
	 * Set only by initialize. Every preference, permission, string and system-service lookup here
	 * goes through it.
	 */
	private Context context;

    // Is we have permission to get location
    private boolean hasPermission() {
        // Only fine location is checked; coarse-only permission counts as not granted.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * isAnyLocationProviderEnabled also returns false when the preference or permission is
     * missing, because getManager returns null then. In that case this shows the
     * providers-disabled dialog as well. Callers therefore write the preference before calling
     * here.
     */
    private void checkHasProviders(final BaseActivity activity, final RunnableWithParams<RequestResult> onComplete, final HandlerWrapper handler) {
        final boolean enabled = isAnyLocationProviderEnabled();
        if (!enabled) {
            DialogUtils.showOkCancelMessageBox(
                    activity,
                    null,
                    context.getString(R.string.gps_disabled_all_providers),
                    context.getString(R.string.gps_open_settings_button),
                    context.getString(R.string.cancel_button),
                    true,
                    // OK
                    new Runnable() {
                        @Override
                        public void run() {
                            // Even when the settings screen opens, the result is CANCELED. The
                            // caller has to ask again after the user returns.
                            if(launchGPSOptions()){
                                stopUpdate();
                                RequestResult requestResult = new RequestResult();
                                requestResult.result = RequestResult.CANCELED;
                                onComplete.setParam(requestResult);
                                handler.post(onComplete);
                            }else{ // A problem occurred
                                DialogUtils.showMessageBox(
                                        context,
                                        context.getString(R.string.gps_fail_to_open_settings),
                                        // OK
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                stopUpdate();
                                                RequestResult requestResult = new RequestResult();
                                                requestResult.result = RequestResult.CANCELED;
                                                onComplete.setParam(requestResult);
                                                handler.post(onComplete);
                                            }
                                        });
                            }
                        }
                    },
                    // Cancel
                    new Runnable() {
                        @Override
                        public void run() {
                            stopUpdate();
                            RequestResult requestResult = new RequestResult();
                            requestResult.result = RequestResult.CANCELED;
                            onComplete.setParam(requestResult);
                            handler.post(onComplete);
                        }
                    }, handler).show();
        } else {
            // Try to Get lastest position
            RequestResult requestResult = new RequestResult();
            // The restart's first fetch runs 1 second later, so the pair reported just below can
            // be null or come from an earlier fix.
            restart();
            requestResult.result = RequestResult.ALLOWED;
            requestResult.location = getLastestLocationPair();
            onComplete.setParam(requestResult);
            handler.post(onComplete);
        }
    }

    private void checkPermissionForAndroidM(final BaseActivity activity, final String title, final String message, final RunnableWithParams<RequestResult> onComplete,
                                            final SharedPreferences preferences, final String sharedPreference) {
        // On the first request 0 is passed to activity.permission; once the flag is recorded, 1 is
        // passed. The callback parameter is treated as granted when it equals 0, which is
        // PackageManager.PERMISSION_GRANTED.
        final boolean requested = (preferences.getBoolean("SMS_PERMISSION_REQUESTED", false));
        activity.permission(requested ? 1 : 0, Manifest.permission.ACCESS_FINE_LOCATION, title, message,
                new RunnableWithParams<Integer>() {
                    @Override
                    public void run() {
                        if(!requested) {
                            // Both branches store the location preference as true exactly when
                            // permission was granted. It is written before checkHasProviders
                            // because that check reads it through isAllowedInSettings.
                            preferences.edit().putBoolean("SMS_PERMISSION_REQUESTED", true).putBoolean(sharedPreference, getParam() == 0).commit();
                        }
                        else {
                            preferences.edit().putBoolean(sharedPreference, getParam() == 0 ? true : false).commit();
                        }
                        if(getParam() == PackageManager.PERMISSION_GRANTED){
                            checkHasProviders(activity, onComplete, activity.getHandlerWrapper());
                        }else{
                            stopUpdate();
                            RequestResult requestResult = new RequestResult();
                            // Any other non-granted value becomes plain DISALLOWED. Both cases
                            // stop the timer.
                            if(getParam() == 2){
                                requestResult.result = RequestResult.DISALLOWED_NO_DIALOG;
                            }else{
                                requestResult.result = RequestResult.DISALLOWED;
                            }
                            onComplete.setParam(requestResult);
                            activity.getHandlerWrapper().post(onComplete);
                        }
                    }
                }
        );
    }

    private void showAllowDisallowDialog(final BaseActivity activity, final String title, final String message, final RunnableWithParams<RequestResult> onComplete,
                                         final SharedPreferences preferences, final String sharedPreference) {
        // The don't-allow label is passed in the first button position, so the first runnable
        // handles refusal and the second handles consent.
        DialogUtils.showOkCancelMessageBox(
                activity,
                title,
                message,
                context.getString(R.string.use_your_current_location_dont_allow_button),
                context.getString(R.string.use_your_current_location_ok_button),
                false,
                // Don't allow
                new Runnable() {
                    @Override
                    public void run() {
                        stopUpdate();
                        RequestResult requestResult = new RequestResult();
                        // Storing false means later calls with showDialogIfDisallowed false return
                        // DISALLOWED without asking. Unlike the other paths, the callback here
                        // runs directly on the dialog's thread instead of being posted.
                        preferences.edit().putBoolean(sharedPreference, false).commit();
                        requestResult.result = RequestResult.DISALLOWED;
                        onComplete.setParam(requestResult);
                        onComplete.run();
                    }
                },
                // Allow
                new Runnable() {
                    @Override
                    public void run() {
                        // The preference must be true before checkHasProviders, or its provider
                        // check would see a null manager and report providers as disabled.
                        preferences.edit().putBoolean(sharedPreference, true).commit();
                        checkHasProviders(activity, onComplete, activity.getHandlerWrapper());
                    }
                }, activity.getHandlerWrapper()).show();
    }

    /**
     * Example paths: a stored true preference on SDK 22 goes straight to the provider check. A
     * stored false with showDialogIfDisallowed false returns DISALLOWED at once. An absent
     * preference always asks, by runtime permission on SDK 23 and above and by the dialog below
     * that.
     */
    public void getLastLocation(final BaseActivity activity, final String title, final String message,
                                boolean showDialogIfDisallowed, final RunnableWithParams<RequestResult> onComplete) {

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String PREF_LOCATION = context.getString(R.string.pref_location_service);

        // contains tells a never-asked state apart from a stored refusal, which getBoolean alone
        // cannot do.
        if (preferences.contains(PREF_LOCATION)) {
            boolean allowed = preferences.getBoolean(PREF_LOCATION, false);
            if (allowed) {
                if (Build.VERSION.SDK_INT >= 23) {
                    checkPermissionForAndroidM(activity, title, message, onComplete, preferences, PREF_LOCATION);
                } else {
                    checkHasProviders(activity, onComplete, activity.getHandlerWrapper());
                }
            } else { // Disallowed in settings
                if (showDialogIfDisallowed) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkPermissionForAndroidM(activity, title, message, onComplete, preferences, PREF_LOCATION);
                    } else {
                        showAllowDisallowDialog(activity, title, message, onComplete, preferences, PREF_LOCATION);
                    }
                } else {
                    RequestResult requestResult = new RequestResult();
                    requestResult.result = RequestResult.DISALLOWED;
                    onComplete.setParam(requestResult);
                    // Runs on the caller's thread before getLastLocation returns, with no
                    // location.
                    onComplete.run();
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                checkPermissionForAndroidM(activity, title, message, onComplete, preferences, PREF_LOCATION);
            } else {
                showAllowDisallowDialog(activity, title, message, onComplete, preferences, PREF_LOCATION);
            }
        }
    }

    // Can get location
    public boolean canGetLocation() {
        // Effectively requires the preference, a granted fine-location permission and an enabled
        // provider. The permission comes in because isAnyLocationProviderEnabled goes through
        // getManager.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String PREF_LOCATION = context.getString(R.string.pref_location_service);

        boolean allowedInSettings = preferences.getBoolean(PREF_LOCATION, false);

        return allowedInSettings && isAnyLocationProviderEnabled();

    }

	// Is allowed in settings
	public boolean isAllowedInSettings() {
        // Both checks are read again on every call and nothing is cached, so a revoked permission
        // takes effect at the next check.
        final String PREF_LOCATION = context.getString(R.string.pref_location_service);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean allowedInSettings = preferences.getBoolean(PREF_LOCATION, false);

        boolean allowedByPermission = hasPermission();

		return allowedInSettings && allowedByPermission;
	}

	// Any location providers enabled
    public boolean isAnyLocationProviderEnabled() {
        // Provider enabled
        boolean providerEnabled = false;

        // A null manager, returned when location is not allowed, makes this report false even if
        // the providers are on.
        LocationManager manager = getManager();
        if(manager != null){
            boolean providerIsEnabledGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean providerIsEnabledNetwork = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            providerEnabled = providerIsEnabledGps || providerIsEnabledNetwork;
        }

        return providerEnabled;
    }

    // Launch GPS settings activity
    public boolean launchGPSOptions(){
        boolean result = true;
        try {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
            // activity. The method returns false only when no activity handles the settings
            // action.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogFactory.get().e(LocationProvider.class, "can't open GPS settings", e);
            result = false;
        }
        return result;
    }

    /**
     * currentLocation and currentLocationPair are written together under locationLockObject. The
     * waiting thread reads them under the same lock, so it always sees a matching pair.
     */
    private Location currentLocation = null;
    private LocationPair currentLocationPair = null;
    private Object locationLockObject = new Object();

    public void requestLocation(final LocationReceiver locationReceiver) {
        if(isAllowedInSettings()){
            LogFactory.get().i(LocationProvider.class, "updating current location");

            // Kept only to log when no new fix arrived. The previous values are still delivered in
            // that case.
            final Location previousCurrentLocation = currentLocation;
            // Starts with zero permits, so the waiting thread blocks until the listener releases
            // one or the timeout passes.
            final Semaphore waitLocationSemaphore = new Semaphore(0);

            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    synchronized (locationLockObject) {
                        currentLocation = location;
                        // "%f" with Locale.US gives six decimals and a dot separator. For example,
                        // latitude 52.5 becomes "52.500000" whatever the device locale.
                        currentLocationPair = new LocationPair(String.format(Locale.US, "%f", location.getLatitude()), String.format(Locale.US, "%f", location.getLongitude()));
                    }
                    LocationManager manager = getManager();
                    if (manager != null) {
                        // The listener removes itself after the first fix, so each request keeps
                        // at most one update.
                        manager.removeUpdates(this);
                    }
                    waitLocationSemaphore.release();
                }
            };

            final Runnable getLocation = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The return value is ignored. After a timeout or an interrupt the thread
                        // carries on and reports the current values, which may be the old fix or
                        // null.
                        waitLocationSemaphore.tryAcquire(GET_LOCATION_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        LogFactory.get().e(LocationProvider.class, "Try to get location - interrupted", e);
                    }

                    LocationManager manager = getManager();
                    if(manager != null){
                        // Unregisters the listener after a timeout too, so no provider stays
                        // subscribed after the wait ends.
                        manager.removeUpdates(locationListener);
                    }

                    Location newLocation;
                    LocationPair newLocationPair;
                    synchronized (locationLockObject) {
                        if (currentLocation == previousCurrentLocation) {
                            LogFactory.get().w(LocationProvider.class, "CurrentLocation is not updated");
                        }
                        newLocation = currentLocation;
                        newLocationPair = currentLocationPair;
                    }

                    if (locationReceiver != null) {
                        // The receiver is called on the "WaitLocation" thread, not the main
                        // thread.
                        locationReceiver.gotLocation(newLocation, newLocationPair);
                    }
                }
            };

            // Starting the thread before registering the listeners is fine: a fix that arrives
            // before the thread waits still leaves a permit for it.
            new Thread(getLocation, "WaitLocation").start();

            LocationManager manager = getManager();
            if(manager != null){
                if (manager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    // minTime and minDistance of 0 ask for the next fix as soon as possible. The
                    // main looper delivers the callbacks, so they work even when called from the
                    // Timer thread, which has no looper.
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
                }
                if (manager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
                }
            }
        }else{
            if (locationReceiver != null) {
                // When location is not allowed the receiver is called at once, on the calling
                // thread, with two nulls, and no thread or listener is created.
                locationReceiver.gotLocation(null, null);
            }
        }
	}

    private Object initLocationLocker = new Object();

    private LocationManager getManager(){
        synchronized (initLocationLocker){
            // Checked on every call, so a revoked preference or permission drops the cached
            // manager. The next allowed call fetches the system service again.
            if(isAllowedInSettings()){
                if(manager == null){
                    manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                }
            }else{
                manager = null;
            }

            return manager;
        }
    }

    @Override
    public int getName() {
        return ObjectManager.Names.LOCATION_PROVIDER;
    }

    @Override
    public void configure(Context context, Object config) {
        // nothing to configure
    }

    @Override
    public void initialize(Context context, int initializer) {
        // Runs only once per initialize/dispose cycle, and only for the create or restore-activity
        // initializers. It stores the context and starts the timer.
        if ((initializer == ObjectManager.Initializer.ON_CREATE || initializer == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY) && !initialized) {
            this.context = context;
            this.restart();
            initialized = true;
        }
    }

    @Override
    public void dispose() {
        // Cancels the periodic updates and resets the flag, so a later initialize runs again with
        // a new context.
        this.stopUpdate();
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }
}
