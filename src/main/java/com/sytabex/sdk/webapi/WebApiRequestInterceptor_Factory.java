/*
 * Builds WebApiRequestInterceptor for dependency injection by taking all five constructor
 * arguments from their providers on each get() call. Because the interceptor subscribes to the
 * advertising and token streams in its constructor, every get() starts new subscriptions.
 */
package com.sytabex.sdk.webapi;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebApiRequestInterceptor_Factory implements Factory<WebApiRequestInterceptor> {
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  /**
   * The app id and platform providers share the type Provider<String>, so the compiler cannot
   * catch them being swapped. Only argument position keeps app_id in the freckle-app-id header and
   * platform in freckle-platform.
   */
  private final Provider<String> app_idProvider;
  private final Provider<String> platformProvider;
  private final Provider<ApiTokenProvider> api_token_providerProvider;
  private final Provider<Logger> loggerProvider;

  public WebApiRequestInterceptor_Factory(Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<String> app_idProvider,
      Provider<String> platformProvider,
      Provider<ApiTokenProvider> api_token_providerProvider,
      Provider<Logger> loggerProvider) {  
    // Each assert is checked only when assertions are enabled; otherwise a null provider fails
    // later, inside get().
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert app_idProvider != null;
    this.app_idProvider = app_idProvider;
    assert platformProvider != null;
    this.platformProvider = platformProvider;
    assert api_token_providerProvider != null;
    this.api_token_providerProvider = api_token_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public WebApiRequestInterceptor get() {  
    // Arguments follow the constructor order: advertising info, app id, platform, token provider,
    // logger.
    return new WebApiRequestInterceptor(ad_info_providerProvider.get(), app_idProvider.get(), platformProvider.get(), api_token_providerProvider.get(), loggerProvider.get());
  }

  public static Factory<WebApiRequestInterceptor> create(
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<String> app_idProvider,
      Provider<String> platformProvider,
      Provider<ApiTokenProvider> api_token_providerProvider,
      Provider<Logger> loggerProvider) {  
    return new WebApiRequestInterceptor_Factory(ad_info_providerProvider, app_idProvider, platformProvider, api_token_providerProvider, loggerProvider);
  }
}
