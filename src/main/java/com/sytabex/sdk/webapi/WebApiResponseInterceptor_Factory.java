/*
 * Builds WebApiResponseInterceptor for dependency injection, taking the stop runnable and logger
 * from their providers whenever get() is called. Each call yields a new interceptor, and create()
 * is a static shortcut taking the same providers in the same order.
 */
package com.sytabex.sdk.webapi;

import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebApiResponseInterceptor_Factory implements Factory<WebApiResponseInterceptor> {
  private final Provider<FreckleStopRunnable> stopRunnableProvider;
  private final Provider<Logger> loggerProvider;

  public WebApiResponseInterceptor_Factory(Provider<FreckleStopRunnable> stopRunnableProvider,
      Provider<Logger> loggerProvider) {  
    // Assert statements check for null only when assertions are enabled; otherwise a null provider
    // shows up as a NullPointerException inside get().
    assert stopRunnableProvider != null;
    this.stopRunnableProvider = stopRunnableProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public WebApiResponseInterceptor get() {  
    return new WebApiResponseInterceptor(stopRunnableProvider.get(), loggerProvider.get());
  }

  public static Factory<WebApiResponseInterceptor> create(
      Provider<FreckleStopRunnable> stopRunnableProvider,
      Provider<Logger> loggerProvider) {  
    return new WebApiResponseInterceptor_Factory(stopRunnableProvider, loggerProvider);
  }
}
