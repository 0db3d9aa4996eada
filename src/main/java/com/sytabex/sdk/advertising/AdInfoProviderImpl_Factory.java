/*
 * Builds a new AdInfoProviderImpl on every get(), taking the current Context from the injected
 * provider each time; create() just wraps the constructor.
 */
package com.sytabex.sdk.advertising;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdInfoProviderImpl_Factory implements Factory<AdInfoProviderImpl> {
  private final Provider<Context> contextProvider;

  public AdInfoProviderImpl_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdInfoProviderImpl get() {
    return new AdInfoProviderImpl(contextProvider.get());
  }

  public static Factory<AdInfoProviderImpl> create(Provider<Context> contextProvider) {
    return new AdInfoProviderImpl_Factory(contextProvider);
  }
}
