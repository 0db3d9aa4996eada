/*
 * Creates the FreckleWebApiProvider by handing the module's provideWebApiClientProvider a
 * ConfigProvider, a Retrofit OkClient, a Retrofit RequestInterceptor, an AdInfoProvider, a
 * FreckleStopRunnable and a Logger. Each comes from a Provider kept in a field and is fetched only
 * inside get(). A null result from the module is turned into a NullPointerException.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;

public final class FreckleModule_ProvideWebApiClientProviderFactory implements Factory<FreckleWebApiProvider> {
  private final FreckleModule module;
  private final Provider<ConfigProvider> cmProvider;
  private final Provider<OkClient> okProvider;
  /**
   * Source of the RequestInterceptor, the type that the interceptor factory in this package
   * produces.
   */
  private final Provider<RequestInterceptor> iProvider;
  private final Provider<AdInfoProvider> aipProvider;
  private final Provider<FreckleStopRunnable> strProvider;
  private final Provider<Logger> lProvider;

  public FreckleModule_ProvideWebApiClientProviderFactory(
      FreckleModule module,
      Provider<ConfigProvider> cmProvider,
      Provider<OkClient> okProvider,
      Provider<RequestInterceptor> iProvider,
      Provider<AdInfoProvider> aipProvider,
      Provider<FreckleStopRunnable> strProvider,
      Provider<Logger> lProvider) {
    // With assertions disabled these checks do nothing, and a null provider fails only when get()
    // calls it.
    assert module != null;
    this.module = module;
    assert cmProvider != null;
    this.cmProvider = cmProvider;
    assert okProvider != null;
    this.okProvider = okProvider;
    assert iProvider != null;
    this.iProvider = iProvider;
    assert aipProvider != null;
    this.aipProvider = aipProvider;
    assert strProvider != null;
    this.strProvider = strProvider;
    assert lProvider != null;
    this.lProvider = lProvider;
  }

  @Override
  public FreckleWebApiProvider get() {
    // Arguments are fetched left to right, ConfigProvider first and Logger last, so an exception
    // from any provider stops the call before the module method runs.
    FreckleWebApiProvider provided = module.provideWebApiClientProvider(cmProvider.get(), okProvider.get(), iProvider.get(), aipProvider.get(), strProvider.get(), lProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * The parameter order matches the constructor and the order of the module call.
   */
  public static Factory<FreckleWebApiProvider> create(
      FreckleModule module,
      Provider<ConfigProvider> cmProvider,
      Provider<OkClient> okProvider,
      Provider<RequestInterceptor> iProvider,
      Provider<AdInfoProvider> aipProvider,
      Provider<FreckleStopRunnable> strProvider,
      Provider<Logger> lProvider) {
    return new FreckleModule_ProvideWebApiClientProviderFactory(module, cmProvider, okProvider, iProvider, aipProvider, strProvider, lProvider);
  }
}
