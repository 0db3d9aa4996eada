/*
 * Obtains a PackageManager from the module for the Context supplied by the injected provider, and
 * guarantees a non-null result by throwing a NullPointerException otherwise.
 */
package com.sytabex.sdk.di;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_PackageManagerFactory implements Factory<PackageManager> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;

  public FreckleModule_PackageManagerFactory(
      FreckleModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageManager get() {
    // The Context provider and the module method both run again each time get() is called; this
    // class holds no PackageManager itself.
    PackageManager provided = module.packageManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageManager> create(
      FreckleModule module,
      Provider<Context> contextProvider) {
    return new FreckleModule_PackageManagerFactory(module, contextProvider);
  }
}
