/*
 * Builds one ConfigRequest from the first value of each of four streams: the converted location,
 * the detected activity, the ad info and the fingerprint. Values that are not streams are read
 * synchronously at that moment. All collaborators arrive through the constructor and are only
 * read, so repeated observeConfigRequest calls each build their own pipeline over the same
 * providers.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.fingerprint.Fingerprint;
import com.sytabex.sdk.fingerprint.FingerprintProviderImpl;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.location.LocationConvFunc;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.config.model.ConfigRequest;
import com.sytabex.sdk.webapi.config.model.DeviceInfo;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.location.DetectedActivity;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func4;

/**
 * Like the beacon requests, a config request waits for a location and a detected activity; the
 * ad info and the fingerprint join them, and integration data and app settings are read at that
 * moment.
 */
public final class ConfigRequestProviderImpl implements ConfigRequestProvider {

  private final String TAG = "ConfigRequestProvider";
  private IntegrationDataProvider integration_data_provider;
  private DeviceInfo device_info;
  private AppSettingsProvider app_settings_provider;
  private LocationProvider location_provider;
  private AdInfoProvider ad_info_provider;
  private DetectedActivityProvider detected_activity_provider;
  private FingerprintProviderImpl fingerprint_provider;
  private Logger logger;

  public ConfigRequestProviderImpl(IntegrationDataProvider integration_data_provider,
                                   DeviceInfo device_info, AppSettingsProvider app_settings_provider,
                                   LocationProvider location_provider,
                                   AdInfoProvider ad_info_provider,
                                   DetectedActivityProvider detected_activity_provider,
                                   FingerprintProviderImpl fingerprint_provider, Logger logger) {
    this.integration_data_provider = integration_data_provider;
    this.device_info = device_info;
    this.app_settings_provider = app_settings_provider;
    this.location_provider = location_provider;
    this.ad_info_provider = ad_info_provider;
    this.detected_activity_provider = detected_activity_provider;
    this.fingerprint_provider = fingerprint_provider;
    this.logger = logger;
  }

  @Override
  public Observable<ConfigRequest> observeConfigRequest() {
    // Runs when the Observable is built, not on subscription, so it logs even if nobody ever
    // subscribes.
    logger.d(TAG, "observeConfigRequest");
    // zip pairs emissions by index. With locations L1 and L2 and one value from each other source,
    // the tuple (L1, activity, info, fingerprint) becomes the request, and take(1) then
    // unsubscribes, so L2 is never used. If any source completes without emitting, the stream ends
    // with no request.
    return Observable.zip(
        location_provider.observeLocation().concatMap(new LocationConvFunc()),
        detected_activity_provider.observeDetectedActivity(),
        ad_info_provider.observeAdInfo(),
        fingerprint_provider.observeFingerprint(),
        new Func4<Location, DetectedActivity, AdvertisingIdClient.Info, Fingerprint, ConfigRequest>() {
          @Override
          public ConfigRequest call(Location location, DetectedActivity detected_activity,
                                    AdvertisingIdClient.Info info, Fingerprint fingerprint) {
            // The integration map and app settings are read here, when the last of the four
            // sources delivers. Only the limit-ad-tracking flag is taken from the ad info.
            return new ConfigRequest(integration_data_provider.getMap(), device_info,
                app_settings_provider.get(), location, info.isLimitAdTrackingEnabled(),
                new Activity(detected_activity), fingerprint);
          }
        })
        .take(1)
        .doOnNext(new Action1<ConfigRequest>() {
          @Override
          public void call(ConfigRequest request) {
            // Because of take(1), this fires at most once per subscription.
            logger.d(TAG, "ConfigRequest", request.toString());
          }
        });
  }
}
