/*
 * Supplies the SDK's object graph. Each @Provides method builds one dependency, usually by passing
 * its parameters into an implementation constructor; Dagger resolves those parameters from other
 * methods here or from bindings defined elsewhere. Providers that need Android services draw on a
 * single Context, held weakly by a process-wide module instance, so that context must still be
 * alive whenever such a provider runs. Methods marked @Singleton build their object once per
 * component and share it. Unmarked methods build a fresh object on every injection. Several
 * bindings share a type, such as String, Boolean and GeofenceSetter, and are told apart only by
 * their @Named qualifier.
 */
package com.sytabex.sdk.di;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.sytabex.sdk.FreckleInitializer;
import com.sytabex.sdk.FreckleInitializerImpl;
import com.sytabex.sdk.FreckleStartRunnable;
import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.advertising.AdInfoProviderImpl;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.appsettings.AppSettingsProviderImpl;
import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.appsettings.InstallTrackerImpl;
import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.ExpiryHandlerImpl;
import com.sytabex.sdk.beacon.alt.AltBeaconManager;
import com.sytabex.sdk.beacon.alt.BeaconProvider;
import com.sytabex.sdk.beacon.alt.BeaconProviderImpl;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProviderImpl;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.beacon.refresh.RefreshStoreImpl;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.beacon.virtual.VirtualBeaconManager;
import com.sytabex.sdk.bluetooth.BluetoothSettingsProvider;
import com.sytabex.sdk.bluetooth.BluetoothSettingsProviderImpl;
import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.campaign.CampaignNotifierImpl;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.config.ConfigProviderImpl;
import com.sytabex.sdk.config.ConfigRequestProvider;
import com.sytabex.sdk.config.ConfigRequestProviderImpl;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.config.ConfigStoreImpl;
import com.sytabex.sdk.database.ApiTokenTable;
import com.sytabex.sdk.database.ApiTokenTableImpl;
import com.sytabex.sdk.database.AppSettingsTable;
import com.sytabex.sdk.database.AppSettingsTableImpl;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.database.FreckleDatabase;
import com.sytabex.sdk.database.IntegrationDataDao;
import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.detectedactivity.DetectedActivityProviderImpl;
import com.sytabex.sdk.fingerprint.FingerprintProviderImpl;
import com.sytabex.sdk.geofence.BeaconExpiryGeofenceSetter;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.geofence.VirtualBeaconExpiryGeofenceSetter;
import com.sytabex.sdk.geofence.VirtualBeaconSetter;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.location.LocationProviderImpl;
import com.sytabex.sdk.log.DefaultLoggerImpl;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.notification.NotificationIconProviderImpl;
import com.sytabex.sdk.notification.Notifier;
import com.sytabex.sdk.notification.NotifierImpl;
import com.sytabex.sdk.system.ConnectivityStateProvider;
import com.sytabex.sdk.system.ConnectivityStateProviderImpl;
import com.sytabex.sdk.system.GMSInfoProvider;
import com.sytabex.sdk.system.GMSInfoProviderImpl;
import com.sytabex.sdk.webapi.ApiTokenProvider;
import com.sytabex.sdk.webapi.ApiTokenProviderImpl;
import com.sytabex.sdk.webapi.WebApiRequestInterceptor;
import com.sytabex.sdk.webapi.WebApiResponseInterceptor;
import com.sytabex.sdk.webapi.config.ConfigAdapterProvider;
import com.sytabex.sdk.webapi.config.model.DeviceInfo;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProviderImpl;
import com.google.android.gms.location.LocationRequest;
import com.squareup.okhttp.OkHttpClient;

import dagger.Lazy;
import dagger.Provides;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import org.altbeacon.beacon.BeaconManager;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;

@dagger.Module
public class FreckleModule {
  /**
   * Process-wide module; once it is set, later getInstance calls return it and ignore the context
   * they pass.
   */
  private static FreckleModule instance;
  /**
   * Weak, so get() returns null once the referenced context has been collected; provideContext
   * then hands out null, which packageManager and locationCapable turn into null and false.
   */
  private WeakReference<Context> context;

  private FreckleModule(Context context) {
    this.context = new WeakReference<Context>(context);
  }

  /**
   * Creates the module on the first call only, so the first context passed is the one every
   * provider here uses for the life of the process.
   */
  public static FreckleModule getInstance(Context context) {
    if (null == instance) {
      synchronized (FreckleModule.class) {
        instance = new FreckleModule(context);
      }
    }
    return instance;
  }

  /**
   * Unscoped, so each injection re-reads the weak reference rather than holding a strong copy of
   * the context.
   */
  @Provides
  Context provideContext() {
    return context.get();
  }

  @Provides
  PackageManager packageManager(Context context) {
    // Passes null through instead of failing, which lets locationCapable report false when no
    // context is available.
    return (null == context ? null : context.getPackageManager());
  }

  @Provides
  FreckleStartRunnable startRunnable(Context c) {
    return new FreckleStartRunnable(c);
  }

  @Provides
  FreckleStopRunnable stopRunnable(Context c) {
    return new FreckleStopRunnable(c);
  }

  /**
   * The package name is read from the context once per component and reused for every later
   * injection.
   */
  @Provides
  @Named("APP_ID")
  @Singleton
  String appId() {
    return context.get().getPackageName();
  }

  @Provides
  @Named("OS_VERSION")
  @Singleton
  String osVersion() {
    // The API level as text, e.g. "23" on API 23, cached once; the SDK_INT binding below gives the
    // same number as an unscoped Integer.
    return String.valueOf(Build.VERSION.SDK_INT);
  }

  @Provides
  @Named("SDK_INT")
  Integer sdkInt() {
    return Build.VERSION.SDK_INT;
  }

  @Provides
  @Named("PLATFORM")
  @Singleton
  String platform() {
    return "Android";
  }

  @Provides
  @Named("DEVICE_MODEL")
  @Singleton
  String deviceModel() {
    // Joins manufacturer and model with one space, e.g. maker "M" and model "X1" give "M X1".
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  /**
   * Cached once per component and takes the API level through the SDK_INT binding instead of
   * reading Build directly, so tests can supply a different level.
   */
  @Provides
  @Named("BT_LE_CAPABLE")
  @Singleton
  Boolean bluetoothLeCapable(Context context, @Named("SDK_INT") Integer sdk_int) {
    boolean capable = false;
    // FEATURE_BLUETOOTH_LE is only queried from API 18 up; at API 17 the method returns false
    // without asking the package manager.
    if (sdk_int >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      capable = (context.getPackageManager()
              .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));
    }
    return capable;
  }

  @Provides
  @Named("LOCATION_CAPABLE")
  Boolean locationCapable(PackageManager pm) {
    // Unscoped, so it is re-evaluated on every injection; a null package manager counts as no
    // location support.
    return (null == pm ? false : pm.hasSystemFeature(PackageManager.FEATURE_LOCATION));
  }

  @Provides
  @Named("BLUETOOTH_ON")
  boolean bluetoothOn() {
    // Unscoped, so every injection reads the adapter's current state instead of a cached value.
    boolean on = false;
    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
    // getDefaultAdapter returns null on a device without Bluetooth, which is reported as off.
    if (null != bta) {
      on = bta.isEnabled();
    }
    return on;
  }

  /**
   * One advertising-info provider per component, shared by the request interceptor, web API
   * provider, campaign notifier, config request provider, config provider and initializer built
   * here.
   */
  @Provides
  @Singleton
  AdInfoProvider googleAdInfoProvider(Context c) {

    return new AdInfoProviderImpl(c);
  }

  @Provides
  public AppSettingsProvider appSettingsProvider(
          AppSettingsTableImpl app_settings_table,
          ConfigStore cs, InstallTracker it) {
    return new AppSettingsProviderImpl(app_settings_table, cs, it);
  }

  @Provides
  public IntegrationDataProvider integrationDataProvider(FreckleDatabase db) {
    return new IntegrationDataDao(db);
  }

  @Provides
  public InstallTracker installTracker(Context context, Logger l) {
    return new InstallTrackerImpl(context, l);
  }

  @Provides
  @Singleton
  RequestInterceptor requestInterceptor(
          AdInfoProvider ad_info_provider,
          @Named("APP_ID") String app_id,
          @Named("PLATFORM") String platform, ApiTokenProvider token_provider, Logger logger) {
    return new WebApiRequestInterceptor(ad_info_provider, app_id, platform, token_provider, logger);
  }

  @Provides
  @Singleton
  OkClient httpClient(WebApiResponseInterceptor interceptor) {
    OkHttpClient okHttpClient = new OkHttpClient();
    okHttpClient.setFollowRedirects(true);
    okHttpClient.setFollowSslRedirects(true);
    okHttpClient.setRetryOnConnectionFailure(true);
    okHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    okHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
    // Add interceptor to intercept responses from the Freckle API
    okHttpClient.interceptors().add(interceptor);
    // Retrofit sends its requests through the OkClient adapter, so every call made with it uses
    // this configured OkHttp instance and its interceptor.
    return new OkClient(okHttpClient);
  }

  @Provides
  FreckleWebApiProvider provideWebApiClientProvider(ConfigProvider cm, OkClient ok,
                                                    RequestInterceptor i,
                                                    AdInfoProvider aip,
                                                    FreckleStopRunnable str, Logger l) {
    return new FreckleWebApiProviderImpl(cm, ok, i, aip, str, l);
  }

  @Provides
  RefreshStore provideRefreshStore(Context context, Logger logger) {
    return new RefreshStoreImpl(context, logger);
  }

  @Provides
  LocationProvider provideLocationProvider(Context context, LocationRequest request, FreckleStopRunnable stop, Logger logger) {
    return new LocationProviderImpl(context, request, stop, logger);
  }

  @Provides
  @Named("VIRTUAL_BEACON_EXPIRY")
  GeofenceSetter provideVirtualBeaconExpiryGeofenceSetter(Context context, Logger logger) {
    return new VirtualBeaconExpiryGeofenceSetter(context, logger);
  }

  @Provides
  @Named("BEACON_EXPIRY")
  GeofenceSetter provideBeaconExpiryGeofenceSetter(Context context, Logger logger) {
    return new BeaconExpiryGeofenceSetter(context, logger);
  }

  @Provides
  @Named("VIRTUAL_BEACON")
  GeofenceSetter provideGeofenceSetter(Context context, Logger logger) {
    return new VirtualBeaconSetter(context, logger);
  }

  @Provides
  ExpiryHandler provideExpiryHandler(Context context,
                                     @Named("BEACON_EXPIRY") Lazy<GeofenceSetter> beacon_expiry_setter,
                                     @Named("VIRTUAL_BEACON_EXPIRY") Lazy<GeofenceSetter> vb_expiry_setter,
                                     Logger logger) {
    return new ExpiryHandlerImpl(context, beacon_expiry_setter, vb_expiry_setter, logger);
  }

  @Provides
  @Singleton
  CampaignNotifier provideCampaignNotifier(
          Context context,
          FreckleWebApiProvider web_api_provider,
          AppSettingsProvider config_provider,
          NotificationIconProvider icon_provider,
          AdInfoProvider ad_info_provider,
          Notifier notifier,
          CampaignActionRequestProvider campaign_action_request_provider, Logger logger) {
    // The constructor takes notifier before ad_info_provider, the reverse of this method's
    // parameter order; keep the two matched if either signature changes.
    return new CampaignNotifierImpl(context, web_api_provider, config_provider, icon_provider, notifier,
            ad_info_provider, campaign_action_request_provider, logger);
  }

  @Provides
  LocationRequest provideLocationRequest() {
    // Balanced-power updates arrive every 15 minutes (900000 ms), no faster than every 5 minutes
    // (300000 ms), and only after the device has moved at least 100 metres.
    return LocationRequest
            .create()
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            .setFastestInterval(TimeUnit.MINUTES.toMillis(5))
            .setInterval(TimeUnit.MINUTES.toMillis(15))
            .setSmallestDisplacement(100);
  }

  @Provides
  BeaconManager provideAltBeaconManager(Context context) {
    // Delegates to the AltBeacon library's own per-application instance, so every injection
    // returns the same manager even though this method is unscoped.
    return BeaconManager.getInstanceForApplication(context);
  }

  @Provides
  BeaconProvider provideBeaconProvider(BeaconUuidTable table,
                                       ExpiryHandler expiry,
                                       RefreshStore refresh,
                                       BeaconRequestProvider request_provider,
                                       FreckleWebApiProvider api_provider,
                                       LocationProvider location_provider,
                                       RefreshDelayProvider delay_provider,
                                       Logger logger) {
    return new BeaconProviderImpl(table, expiry, refresh, request_provider, api_provider, location_provider, delay_provider, logger);
  }

  @Provides
  BluetoothSettingsProvider bluetoothSettingsProvider(Context context, Logger logger) {
    return new BluetoothSettingsProviderImpl(context, logger);
  }

  @Provides
  @Singleton
  Logger provideLogger() {
    // One logger per component, shared by every provider here that takes a Logger.
    return new DefaultLoggerImpl();
  }

  @SuppressWarnings("UnusedDeclaration")
  @Provides
  Notifier notifier(Context context, Logger logger) {
    // Looks the service up through the application context rather than the injected context
    // itself.
    NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    return new NotifierImpl(notificationManager, logger);
  }

  @Provides
  RefreshDelayProvider refreshDelayProvider() {
    return new RefreshDelayProviderImpl();
  }

  @Provides
  GMSInfoProvider gmsInfoProvider() {
    return new GMSInfoProviderImpl();
  }

  @Provides
  @Singleton
  ApiTokenProvider apiTokenProvider(ApiTokenTable table) {
    return new ApiTokenProviderImpl(table);
  }

  @Provides
  @Singleton
  ConfigRequestProvider configRequestProvider(IntegrationDataProvider provider,
                                              DeviceInfo device_info, AppSettingsProvider app_settings_provider,
                                              LocationProvider location_provider,
                                              AdInfoProvider ad_info_provider,
                                              DetectedActivityProvider detected_activity_provider,
                                              FingerprintProviderImpl fingerprint_provider, Logger logger) {
    return new ConfigRequestProviderImpl(provider, device_info, app_settings_provider,
            location_provider, ad_info_provider, detected_activity_provider, fingerprint_provider, logger);
  }

  @Provides
  @Singleton
  AppSettingsTable appSettingsTable(FreckleDatabase db) {
    return new AppSettingsTableImpl(db);
  }

  @Provides
  @Singleton
  ConfigStore configStore(Logger l) {
    return new ConfigStoreImpl(l);
  }

  @Provides
  @Singleton
  ApiTokenTable apiTokenTable(FreckleDatabase db) {
    return new ApiTokenTableImpl(db);
  }

  @Provides
  NotificationIconProvider notificationIconProvider(Context context) {
    // Icon settings live in a private SharedPreferences file named "notification_icon", which is
    // reopened on each injection because this method is unscoped.
    SharedPreferences notification_prefs = context.getSharedPreferences("notification_icon", Context.MODE_PRIVATE);
    return new NotificationIconProviderImpl(context, notification_prefs);
  }

  @Provides
  FreckleInitializer freckleInitializer(AdInfoProvider aip,
                                        GMSInfoProvider gip,
                                        VirtualBeaconManager vbm,
                                        AltBeaconManager abm,
                                        ConfigProvider cm,
                                        RefreshDelayProvider rdp,
                                        ConfigStore cs,
                                        @Named("SDK_INT") Integer sdk,
                                        @Named("LOCATION_CAPABLE") Boolean lc, Logger l) {
    return new FreckleInitializerImpl(aip, gip, vbm, abm, cm, rdp, cs, sdk, lc, l);
  }

  @Provides
  @Singleton
  ConnectivityStateProvider connectivityStateProvider(ConnectivityManager c) {
    return new ConnectivityStateProviderImpl(c);
  }

  @Provides
  ConnectivityManager connectivityManager(Context c) {
    return (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  @Provides
  @Singleton
  DetectedActivityProvider detectedActivityProvider(Context c) {
    return new DetectedActivityProviderImpl(c);
  }

  @Provides
  @Singleton
  FingerprintProviderImpl fingerprintProvider(Context context) {
    return new FingerprintProviderImpl(context);
  }

  @Provides
  @Named("VIRTUAL_BEACON_REFRESH")
  Intent virtualBeaconRefreshServiceIntent(Context c) {
    return GeofenceRefreshService.getIntent(c);
  }

  @Provides
  @Singleton
  ConfigProvider configResponseProvider(Context context,
                                        AdInfoProvider ad_info_provider,
                                        ConfigAdapterProvider config_adapter_provider,
                                        ConfigRequestProvider request_provider,
                                        ConfigStore config_store,
                                        AppSettingsProvider app_settings_provider,
                                        InstallTracker install_tracker,
                                        ConnectivityStateProvider connectivity_state_provider,
                                        Logger logger) {
    return new ConfigProviderImpl(ad_info_provider, config_adapter_provider, request_provider,
            config_store, app_settings_provider, install_tracker, connectivity_state_provider, logger);
  }
}
