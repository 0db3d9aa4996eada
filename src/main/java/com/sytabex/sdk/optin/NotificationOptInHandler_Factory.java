/*
 * Builds NotificationOptInHandler instances for dependency injection. Each get() call takes an
 * AppSettingsProvider from the supplied provider and constructs a new handler; create() is a
 * static shortcut for the constructor.
 */
package com.sytabex.sdk.optin;

import com.sytabex.sdk.appsettings.AppSettingsProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationOptInHandler_Factory implements Factory<NotificationOptInHandler> {
  private final Provider<AppSettingsProvider> app_settings_providerProvider;

  public NotificationOptInHandler_Factory(Provider<AppSettingsProvider> app_settings_providerProvider) {  
    // A Java assert is checked only when assertions are enabled, so otherwise a null provider
    // shows up later as a NullPointerException in get().
    assert app_settings_providerProvider != null;
    this.app_settings_providerProvider = app_settings_providerProvider;
  }

  @Override
  public NotificationOptInHandler get() {  
    return new NotificationOptInHandler(app_settings_providerProvider.get());
  }

  public static Factory<NotificationOptInHandler> create(Provider<AppSettingsProvider> app_settings_providerProvider) {  
    return new NotificationOptInHandler_Factory(app_settings_providerProvider);
  }
}
