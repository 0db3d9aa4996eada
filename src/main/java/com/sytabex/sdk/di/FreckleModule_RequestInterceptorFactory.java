/*
 * Builds the Retrofit RequestInterceptor by calling the module's requestInterceptor with ad info,
 * an app id String, a platform String, an ApiTokenProvider and a Logger, each from its own
 * Provider. A null interceptor is rejected with a NullPointerException. The product is the type
 * that the web API client factory in this package takes as an input.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.ApiTokenProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RequestInterceptor;

public final class FreckleModule_RequestInterceptorFactory implements Factory<RequestInterceptor> {
  private final FreckleModule module;
  private final Provider<AdInfoProvider> ad_info_providerProvider;
  /**
   * app_idProvider and platformProvider are both Provider<String>, so only their positions keep
   * them apart; swapping them compiles yet passes the app id where the platform is expected.
   */
  private final Provider<String> app_idProvider;
  private final Provider<String> platformProvider;
  private final Provider<ApiTokenProvider> token_providerProvider;
  private final Provider<Logger> loggerProvider;

  public FreckleModule_RequestInterceptorFactory(
      FreckleModule module,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<String> app_idProvider,
      Provider<String> platformProvider,
      Provider<ApiTokenProvider> token_providerProvider,
      Provider<Logger> loggerProvider) {
    assert module != null;
    this.module = module;
    assert ad_info_providerProvider != null;
    this.ad_info_providerProvider = ad_info_providerProvider;
    assert app_idProvider != null;
    this.app_idProvider = app_idProvider;
    assert platformProvider != null;
    this.platformProvider = platformProvider;
    assert token_providerProvider != null;
    this.token_providerProvider = token_providerProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public RequestInterceptor get() {
    // Both Strings are read fresh on every call, so each new interceptor picks up whatever either
    // provider returns at that moment.
    RequestInterceptor provided = module.requestInterceptor(ad_info_providerProvider.get(), app_idProvider.get(), platformProvider.get(), token_providerProvider.get(), loggerProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RequestInterceptor> create(
      FreckleModule module,
      Provider<AdInfoProvider> ad_info_providerProvider,
      Provider<String> app_idProvider,
      Provider<String> platformProvider,
      Provider<ApiTokenProvider> token_providerProvider,
      Provider<Logger> loggerProvider) {
    return new FreckleModule_RequestInterceptorFactory(module, ad_info_providerProvider, app_idProvider, platformProvider, token_providerProvider, loggerProvider);
  }
}
