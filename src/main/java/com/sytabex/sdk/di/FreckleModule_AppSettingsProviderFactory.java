/*
 * Adapts FreckleModule.appSettingsProvider to the Provider interface. Each get asks its three
 * dependency providers for a table, a config store and an install tracker, in that order, and
 * hands them to the module. A null result is rejected with NullPointerException. Nothing is cached
 * here, so every call yields a new AppSettingsProvider.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.database.AppSettingsTableImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_AppSettingsProviderFactory implements Factory<AppSettingsProvider> {
  private final FreckleModule module;
  private final Provider<AppSettingsTableImpl> app_settings_tableProvider;
  private final Provider<ConfigStore> csProvider;
  private final Provider<InstallTracker> itProvider;

  public FreckleModule_AppSettingsProviderFactory(
      FreckleModule module,
      Provider<AppSettingsTableImpl> app_settings_tableProvider,
      Provider<ConfigStore> csProvider,
      Provider<InstallTracker> itProvider) {
    // These asserts fire only when assertions are enabled; otherwise a null provider is stored and
    // surfaces as a NullPointerException on the first get.
    assert module != null;
    this.module = module;
    assert app_settings_tableProvider != null;
    this.app_settings_tableProvider = app_settings_tableProvider;
    assert csProvider != null;
    this.csProvider = csProvider;
    assert itProvider != null;
    this.itProvider = itProvider;
  }

  @Override
  public AppSettingsProvider get() {
    // Each dependency is fetched fresh on every call, so any sharing depends on how those
    // providers are scoped.
    AppSettingsProvider provided =
        module.appSettingsProvider(app_settings_tableProvider.get(), csProvider.get(), itProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<AppSettingsProvider> create(
      FreckleModule module,
      Provider<AppSettingsTableImpl> app_settings_tableProvider,
      Provider<ConfigStore> csProvider,
      Provider<InstallTracker> itProvider) {
    return new FreckleModule_AppSettingsProviderFactory(
        module, app_settings_tableProvider, csProvider, itProvider);
  }
}
