/*
 * Builds a new InstallTrackerImpl on every get() from the Context and Logger that its providers
 * supply at that moment.
 */
package com.sytabex.sdk.appsettings;

import android.content.Context;

import com.sytabex.sdk.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InstallTrackerImpl_Factory implements Factory<InstallTrackerImpl> {
  private final Provider<Context> contextProvider;
  private final Provider<Logger> loggerProvider;

  public InstallTrackerImpl_Factory(
      Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    // The asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails at get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public InstallTrackerImpl get() {
    // Each tracker opens the same preferences file, so all of them share one flag.
    return new InstallTrackerImpl(contextProvider.get(), loggerProvider.get());
  }

  public static Factory<InstallTrackerImpl> create(
      Provider<Context> contextProvider, Provider<Logger> loggerProvider) {
    return new InstallTrackerImpl_Factory(contextProvider, loggerProvider);
  }
}
