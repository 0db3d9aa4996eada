/*
 * Dagger Factory for the ConfigProvider type, built by module.configResponseProvider from nine
 * injected values. Those are the Android Context and the ad info, config adapter, config request
 * provider, config store, app settings, install tracker, connectivity state and logger providers.
 * Construction only stores them; each get() pulls fresh values from all nine and calls the module
 * again, because nothing is cached. The ConfigRequestProvider it needs has the same type that
 * FreckleModule_ConfigRequestProviderFactory supplies. A null result is rejected with a
 * NullPointerException.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.config.ConfigRequestProvider;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.system.ConnectivityStateProvider;
import com.sytabex.sdk.webapi.config.ConfigAdapterProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_ConfigResponseProviderFactory implements Factory<ConfigProvider> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;
  /**
   * AdInfoProvider and AppSettingsProvider are also inputs of the config request provider. Whether
   * both consumers receive the same instance depends on how these Providers are bound, not on this
   * class.
   */
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  private final Provider<ConfigAdapterProvider> config_adapter_providerProvider;
  private final Provider<ConfigRequestProvider> request_providerProvider;
  private final Provider<ConfigStore> config_storeProvider;
  private final Provider<AppSettingsProvider> app_settings_providerProvider;
  private final Provider<InstallTracker> install_trackerProvider;
  private final Provider<ConnectivityStateProvider> connectivity_state_providerProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_ConfigResponseProviderFactory(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<ConfigAdapterProvider> config_adapter_providerProvider,
      Provider<ConfigRequestProvider> request_providerProvider,
      Provider<ConfigStore> config_storeProvider,
      Provider<AppSettingsProvider> app_settings_providerProvider,
      Provider<InstallTracker> install_trackerProvider,
      Provider<ConnectivityStateProvider> connectivity_state_providerProvider,
      Provider<Logger> loggerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider is kept and fails with a
    // NullPointerException once get() dereferences it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert config_adapter_providerProvider != null;
    this.config_adapter_providerProvider = config_adapter_providerProvider;
    assert request_providerProvider != null;
    this.request_providerProvider = request_providerProvider;
    assert config_storeProvider != null;
    this.config_storeProvider = config_storeProvider;
    assert app_settings_providerProvider != null;
    this.app_settings_providerProvider = app_settings_providerProvider;
    assert install_trackerProvider != null;
    this.install_trackerProvider = install_trackerProvider;
    assert connectivity_state_providerProvider != null;
    this.connectivity_state_providerProvider = connectivity_state_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public ConfigProvider get() {
    // Left-to-right evaluation fetches the Context first and the Logger last, and a failure in any
    // provider aborts before the module call. The nine parameter types are all distinct, so a
    // misordered argument is a compile error.
    ConfigProvider provided = module.configResponseProvider(contextProvider.get(), ad_info_providerProvider.get(), config_adapter_providerProvider.get(), request_providerProvider.get(), config_storeProvider.get(), app_settings_providerProvider.get(), install_trackerProvider.get(), connectivity_state_providerProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static factory equivalent to the constructor, carrying the same assertions.
   */
  public static Factory<ConfigProvider> create(
      FreckleModule module,
      Provider<Context> contextProvider,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<ConfigAdapterProvider> config_adapter_providerProvider,
      Provider<ConfigRequestProvider> request_providerProvider,
      Provider<ConfigStore> config_storeProvider,
      Provider<AppSettingsProvider> app_settings_providerProvider,
      Provider<InstallTracker> install_trackerProvider,
      Provider<ConnectivityStateProvider> connectivity_state_providerProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_ConfigResponseProviderFactory(module, contextProvider, ad_info_providerProvider, config_adapter_providerProvider, request_providerProvider, config_storeProvider, app_settings_providerProvider, install_trackerProvider, connectivity_state_providerProvider, loggerProvider);
  }
}
