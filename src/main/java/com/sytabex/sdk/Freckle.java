/*
 * Configures and controls a background FreckleService from a host app, using runtime permission
 * checks to decide whether to start or stop it. A Builder collects an API token, notification
 * icon, opt-in flag and integration data, and build() passes them to the constructor, which
 * injects dependencies and persists each value through its provider. start(Activity) stops the
 * service on API 15 or lower; otherwise it either asks for missing permissions or starts the
 * service. A permission result forwarded to onRequestPermissionsResult starts or stops the service
 * from the live permission state. Each permission check reads from a weakly held Context.
 */
package com.sytabex.sdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.config.ConfigUrlProvider;
import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.exception.ApiTokenException;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.optin.NotificationOptInHandler;
import com.sytabex.sdk.webapi.ApiTokenProvider;
import com.sytabex.sdk.webapi.freckle.model.AppSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * This is the primary api for Freckle
 */

public class Freckle implements FreckleInterface {
	@Inject
	ApiTokenProvider api_token_provider;

	@Inject
	AppSettingsProvider app_settings_provider;

	@Inject
	IntegrationDataProvider integ_data_provider;

	@Inject
	NotificationIconProvider notification_icon_provider;

	@Inject
	ConfigUrlProvider config_url_provider;

	@Inject
	Logger logger;

	/**
	 * Passed to ActivityCompat.requestPermissions; onRequestPermissionsResult never checks it, so
	 * any forwarded result re-checks the full permission set.
	 */
	public static final int PERMISSION_REQUEST_CODE = 111;
	public static final String TAG = "Freckle";
	/**
	 * Read by go, stop, requestPermissions and permitted; Builder.build stores the application
	 * context here.
	 */
	private WeakReference<Context> context;


	/**
	 * Injection must run first because every later step uses an injected provider.
	 */
	protected Freckle(Context context, String api_token, int notification_icon_resource_id, String notification_opt_in, Map<String, String> integration_data) {
		this.context = new WeakReference<>(context);
		Injector.get(context).inject(this);

		AppSettings app_settings = app_settings_provider.get();
		// locationPermitted also reports ALLOWED or DENIED to
		// app_settings_provider.onLocationsOptIn before the local settings object is updated.
		if (this.locationPermitted()) {
			app_settings.setLocationOptIn("ALLOWED");
		} else {
			app_settings.setLocationOptIn("DENIED");
		}

		// Null keeps the stored value; the Builder leaves it null unless setNotificationOptIn was
		// called.
		if (notification_opt_in != null) {
			app_settings.setNotificationOptIn(notification_opt_in);
		}

		// A null or empty token leaves any previously saved token in place.
		if (api_token != null && !api_token.isEmpty()) {
			api_token_provider.save(api_token);
		}

		app_settings_provider.save(app_settings);


		// 0, the Builder default, means no icon is saved.
		if (notification_icon_resource_id > 0) {
			notification_icon_provider.saveNotificationIcon(notification_icon_resource_id);
		}

		// URL_OVERRIDE is consumed here: it sets the config URL and is removed from the Builder's
		// own map, so a map holding URL_OVERRIDE and k=v saves only k=v.
		if (integration_data.containsKey("URL_OVERRIDE")) {
			config_url_provider.setUrl(integration_data.get("URL_OVERRIDE"));
			integration_data.remove("URL_OVERRIDE");
		}

		integ_data_provider.save(integration_data);
	}

	/**
	 * Injects dependencies but reads and saves no settings.
	 */
	protected Freckle(Context context) {
		this.context = new WeakReference<>(context);
		Injector.get(context).inject(this);
	}

	/**
	 * Start Freckle Service, requesting permissions if necessary.
	 *
	 * @param activity current Activity
	 */
	@Override
	public void start(Activity activity) {
		logger.d(TAG, "start", activity.getClass().toString());
		// API 15 or lower stops the service instead of starting it.
		if (isIcsOrOlder()) {
			stop(this.context.get());
		} else {
			// When the list of missing permissions is empty, requestPermissions starts the service
			// itself.
			if (shouldRequestPermissions()) {
				requestPermissions(activity);
			} else {
				go(this.context.get());
			}
		}
	}

	/**
	 * Start the Freckle Service, assuming permissions have been granted.
	 */
	@Override
	public void start(Context context) {
		logger.d(TAG, "start(context)");
		if (isIcsOrOlder()) {
			stop(context);
		} else {
			// Never prompts; if any permission is missing the call does nothing.
			if (hasAllPermissions()) {
				go(context);
			}
		}
	}

	private void go(Context context) {
		logger.d(TAG, "Starting Freckle (" + getVersion() + ")");
		context.startService(new Intent(context, FreckleService.class));
	}

	/**
	 * Stop the Freckle Service
	 */
	@Override
	public void stop(Context context) {
		logger.d(TAG, "stop");
		context.stopService(new Intent(context, FreckleService.class));
	}

	/**
	 * Get an Alert Dialog to get user opt in for notifications.
	 *
	 * @param context the Activity Context
	 * @return AlertDialog an alert dialog that will set app settings notifications_opt_in to either true or false
	 */
	@Override
	public AlertDialog getNotificationsAlertDialog(Context context) {
		// Grab the application name through the label res
		int stringId = context.getApplicationInfo().labelRes;
		// The app label from labelRes is inserted into the opt_in_title format string.
		String app_name = context.getString(stringId);
		String title = context.getString(R.string.opt_in_title, app_name);
		String message = context.getString(R.string.opt_in_message);
		String positive_button = context.getString(R.string.opt_in_ok);
		String negative_button = context.getString(R.string.opt_in_not_right_now);
		context.getString(R.string.opt_in_privacy);

		// One handler instance receives clicks from both buttons, along with which button was
		// pressed.
		final DialogInterface.OnClickListener notification_opt_in_handler =
				new NotificationOptInHandler(app_settings_provider);

		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positive_button, notification_opt_in_handler)
				.setNegativeButton(negative_button, notification_opt_in_handler)
				.create();
	}

	@Override
	public boolean shouldRequestPermissions() {
		// True on API 23 or higher whatever the grants, and on lower levels only when every
		// permission is already granted.
		boolean should_request = (this.isMarshmallow() || this.hasAllPermissions());
		logger.d(TAG, "shouldRequestPermissions", String.valueOf(should_request));
		return should_request;
	}

	@Override
	public void requestPermissions(Activity activity) {
		logger.d(TAG, "requestPermissions");
		String[] permissionsList = getPermissionListToRequest();
		// The list is built again for the request call. The system result must be forwarded to
		// onRequestPermissionsResult by the host, as FreckleActivity does.
		if (permissionsList != null && permissionsList.length > 0) {
			ActivityCompat.requestPermissions(activity, getPermissionListToRequest(), PERMISSION_REQUEST_CODE);
		} else {
			go(this.context.get());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// check that all required permissions are now granted
		if (this.isMarshmallow() && this.hasAllPermissions()) {
			this.go(this.context.get());
		} else {
			logger.d(TAG, "onRequestPermissionsResult", "Unable to obtain permissions",
					"FreckleService not started.");
			this.stop(this.context.get());
		}
	}

	/**
	 * Get the current version.
	 *
	 * @return the version name
	 */
	@Override
	public String getVersion() {
		return BuildConfig.VERSION_NAME;
	}

	/**
	 * Determine if all permissions have been granted.
	 */
	private boolean hasAllPermissions() {
		// Evaluation stops at the first false check, so locationPermitted and its opt-in report
		// run only when Bluetooth, Bluetooth admin and network are granted.
		boolean result = (this.bluetoothPermitted()
				&& this.bluetoothAdminPermitted()
				&& this.networkAndInternetPermitted()
				&& this.locationPermitted()
				&& this.readExternalStoragePermitted());
		logger.d(TAG, "hasAllPermissions", String.valueOf(result));
		return result;
	}

	/**
	 * Android Marshmallow and above return true. Core assumption is that SDK 23+ includes M++.
	 *
	 * @return true if Android 23 or above, M++.
	 */
	private boolean isMarshmallow() {
		// Greater than 22 means API 23 or higher.
		boolean result = Build.VERSION.SDK_INT > 22;
		logger.d(TAG, "isMarshmallow", String.valueOf(result));
		return result;
	}

	/**
	 * Android versions ICS and below.
	 *
	 * @return true if Android 15 and below
	 */
	private boolean isIcsOrOlder() {
		boolean result = Build.VERSION.SDK_INT <= 15;
		logger.d(TAG, "isIcsOrOlder", String.valueOf(result));
		return result;
	}

	/**
	 * Get list of permissions to request from the user.
	 *
	 * @return populated with any permission not yet granted.
	 */
	private String[] getPermissionListToRequest() {
		ArrayList<String> permissionsArray = new ArrayList<>(4);
		if (!this.bluetoothPermitted()) {
			permissionsArray.add(Manifest.permission.BLUETOOTH);
		}
		if (!this.bluetoothAdminPermitted()) {
			permissionsArray.add(Manifest.permission.BLUETOOTH_ADMIN);
		}
		if (!this.locationPermitted()) {
			permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		// READ_EXTERNAL_STORAGE is requested only on API 16 or higher, matching the JELLY_BEAN
		// target of readExternalStoragePermitted.
		if (!this.readExternalStoragePermitted() && Build.VERSION.SDK_INT >= 16) {
			permissionsArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		// Both network permissions are added together even when only one is missing.
		if (!this.networkAndInternetPermitted()) {
			permissionsArray.add(Manifest.permission.INTERNET);
			permissionsArray.add(Manifest.permission.ACCESS_NETWORK_STATE);
		}
		permissionsArray.trimToSize();
		// With only location missing, the result is a single ACCESS_FINE_LOCATION entry.
		String[] result = permissionsArray.toArray(new String[permissionsArray.size()]);

		return result;
	}

	private boolean bluetoothPermitted() {
		return this.permitted(Manifest.permission.BLUETOOTH);
	}

	private boolean bluetoothAdminPermitted() {
		return this.permitted(Manifest.permission.BLUETOOTH_ADMIN);
	}

	private boolean locationPermitted() {
		boolean loc_permitted = this.permitted(Manifest.permission.ACCESS_FINE_LOCATION);
		// Every call reports the current location grant to the settings provider, not only the
		// first.
		app_settings_provider.onLocationsOptIn(loc_permitted ? "ALLOWED" : "DENIED");
		return loc_permitted;
	}

	private boolean networkAndInternetPermitted() {
		return this.permitted(Manifest.permission.INTERNET) && this.permitted(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean readExternalStoragePermitted() {
		return this.permitted(Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private boolean permitted(String permission) {
		// Requires the weakly held context to still be reachable.
		return ContextCompat.checkSelfPermission(this.context.get(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Fluent setters return the same Builder so calls can be chained before build.
	 */
	public static class Builder {
		private int icon;
		private String api_token;
		private String notification_opt_in;
		private HashMap<String, String> integration_data;

		public Builder() {
			icon = 0;
			api_token = null;
			notification_opt_in = null;
			// Starts with an empty map, so the constructor's URL_OVERRIDE lookup never runs on
			// null.
			integration_data = new HashMap<>();
		}

		public Builder setApiToken(String api_token) {
			this.api_token = api_token;
			return this;
		}

		public Builder setNotificationIcon(int icon_res_id) {
			this.icon = icon_res_id;
			return this;
		}

		public Builder setNotificationOptIn(boolean optIn) {
			// Converts the flag to the same ALLOWED or DENIED strings used for the location
			// opt-in.
			this.notification_opt_in = optIn ? "ALLOWED" : "DENIED";
			return this;
		}

		public Builder addIntegrationData(String key, String value) {
			this.integration_data.put(key, value);
			return this;
		}

		/**
		 * Build the Freckle object.
		 *
		 * @return the Freckle object
		 */
		public Freckle build(Context context) throws ApiTokenException {
			// The application context is passed, so the weak reference is not tied to an Activity.
			return new Freckle(context.getApplicationContext(), this.api_token, this.icon, this.notification_opt_in,
					this.integration_data);
		}
	}
}
