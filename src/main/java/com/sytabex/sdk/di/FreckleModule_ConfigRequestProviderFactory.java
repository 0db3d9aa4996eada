/*
 * Dagger Factory that supplies a ConfigRequestProvider by pulling one value from each of eight
 * injected Providers and passing them to module.configRequestProvider. The constructor, or the
 * equivalent static create, only stores the providers, and nothing is resolved until get(). This
 * class keeps no instance, so every get() resolves all eight again and calls the module again. A
 * null from the module becomes a NullPointerException, so null is never injected as this type.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.config.ConfigRequestProvider;
import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.fingerprint.FingerprintProviderImpl;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.config.model.DeviceInfo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ConfigRequestProviderFactory implements Factory<ConfigRequestProvider> {
  private final FreckleModule module;
  /**
   * Source of the IntegrationDataProvider argument, which is passed first to the module method.
   */
  private final Provider<IntegrationDataProvider> providerProvider;
  private final Provider<DeviceInfo> device_infoProvider;
  private final Provider<AppSettingsProvider> app_settings_providerProvider;
  private final Provider<LocationProvider> location_providerProvider;
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  private final Provider<DetectedActivityProvider> detected_activity_providerProvider;
  /**
   * Requests the concrete FingerprintProviderImpl rather than an interface, so only a binding of
   * that exact class satisfies it.
   */
  private final Provider<FingerprintProviderImpl> fingerprint_providerProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_ConfigRequestProviderFactory(
      FreckleModule module,
      Provider<IntegrationDataProvider> providerProvider,
      Provider<DeviceInfo> device_infoProvider,
      Provider<AppSettingsProvider> app_settings_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<DetectedActivityProvider> detected_activity_providerProvider,
      Provider<FingerprintProviderImpl> fingerprint_providerProvider,
      Provider<Logger> loggerProvider) {
    // These asserts take effect only with Java assertions enabled. Without them, a null provider
    // is stored and the failure surfaces as a NullPointerException on the first get().
    assert module != null;
    this.module = module;
    assert providerProvider != null;
    this.providerProvider = providerProvider;
    assert device_infoProvider != null;
    this.device_infoProvider = device_infoProvider;
    assert app_settings_providerProvider != null;
    this.app_settings_providerProvider = app_settings_providerProvider;
    assert location_providerProvider != null;
    this.location_providerProvider = location_providerProvider;
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert detected_activity_providerProvider != null;
    this.detected_activity_providerProvider = detected_activity_providerProvider;
    assert fingerprint_providerProvider != null;
    this.fingerprint_providerProvider = fingerprint_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigRequestProvider get() {
    // Arguments are evaluated left to right, so the eight upstream get() calls run in this order.
    // An exception from any of them stops the call before the module is reached. Every argument
    // type differs, so a reordering here would fail to compile rather than mix values up.
    ConfigRequestProvider provided = module.configRequestProvider(providerProvider.get(), device_infoProvider.get(), app_settings_providerProvider.get(), location_providerProvider.get(), ad_info_providerProvider.get(), detected_activity_providerProvider.get(), fingerprint_providerProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Gives the same result as calling the constructor; it delegates, so the same assertions apply.
   */
  public static Factory<ConfigRequestProvider> create(
      FreckleModule module,
      Provider<IntegrationDataProvider> providerProvider,
      Provider<DeviceInfo> device_infoProvider,
      Provider<AppSettingsProvider> app_settings_providerProvider,
      Provider<LocationProvider> location_providerProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<DetectedActivityProvider> detected_activity_providerProvider,
      Provider<FingerprintProviderImpl> fingerprint_providerProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ConfigRequestProviderFactory(module, providerProvider, device_infoProvider, app_settings_providerProvider, location_providerProvider, ad_info_providerProvider, detected_activity_providerProvider, fingerprint_providerProvider, loggerProvider);
  }
}
