/*
 * Sets Freckle's six injectable fields for Dagger. The constructor stores one Provider per field,
 * and injectMembers pulls a value from each provider and writes it directly into the matching
 * field of the given instance. Unlike the FreckleService injector, no supertype injector is
 * chained here, so only these six fields are set. create is a static wrapper around the
 * constructor for generated component code.
 */
package com.sytabex.sdk;

import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.config.ConfigUrlProvider;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.webapi.ApiTokenProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Freckle_MembersInjector implements MembersInjector<Freckle> {
  private final Provider<ApiTokenProvider> api_token_providerProvider;
  private final Provider<AppSettingsProvider> app_settings_providerProvider;
  private final Provider<IntegrationDataProvider> integ_data_providerProvider;
  private final Provider<NotificationIconProvider> notification_icon_providerProvider;
  private final Provider<ConfigUrlProvider> config_url_providerProvider;
  private final Provider<Logger> loggerProvider;

  public Freckle_MembersInjector(
      Provider<ApiTokenProvider> api_token_providerProvider, 
      Provider<AppSettingsProvider> app_settings_providerProvider, 
      Provider<IntegrationDataProvider> integ_data_providerProvider, 
      Provider<NotificationIconProvider> notification_icon_providerProvider, 
      Provider<ConfigUrlProvider> config_url_providerProvider, 
      Provider<Logger> loggerProvider) {  
    // Java assertions guard each provider only when enabled. With them off, a null provider is
    // stored and the NullPointerException appears later, during injectMembers.
    assert api_token_providerProvider != null;
    this.api_token_providerProvider = api_token_providerProvider;
    assert app_settings_providerProvider != null;
    this.app_settings_providerProvider = app_settings_providerProvider;
    assert integ_data_providerProvider != null;
    this.integ_data_providerProvider = integ_data_providerProvider;
    assert notification_icon_providerProvider != null;
    this.notification_icon_providerProvider = notification_icon_providerProvider;
    assert config_url_providerProvider != null;
    this.config_url_providerProvider = config_url_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(Freckle instance) {
    // A null target is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Providers are queried in this order, once per call. If one throws, the fields assigned
    // before it stay set and the ones after it keep their previous values, so a failed injection
    // can leave Freckle partly filled.
    instance.api_token_provider = api_token_providerProvider.get();
    instance.app_settings_provider = app_settings_providerProvider.get();
    instance.integ_data_provider = integ_data_providerProvider.get();
    instance.notification_icon_provider = notification_icon_providerProvider.get();
    instance.config_url_provider = config_url_providerProvider.get();
    instance.logger = loggerProvider.get();
  }

  /**
   * Equivalent to the constructor. It returns the injector typed as MembersInjector so generated
   * code depends only on the interface.
   */
  public static MembersInjector<Freckle> create(
      Provider<ApiTokenProvider> api_token_providerProvider, 
      Provider<AppSettingsProvider> app_settings_providerProvider, 
      Provider<IntegrationDataProvider> integ_data_providerProvider, 
      Provider<NotificationIconProvider> notification_icon_providerProvider, 
      Provider<ConfigUrlProvider> config_url_providerProvider, 
      Provider<Logger> loggerProvider) {  
    return new Freckle_MembersInjector(
        api_token_providerProvider, 
        app_settings_providerProvider, 
        integ_data_providerProvider, 
        notification_icon_providerProvider, 
        config_url_providerProvider, 
        loggerProvider);
  }
}
