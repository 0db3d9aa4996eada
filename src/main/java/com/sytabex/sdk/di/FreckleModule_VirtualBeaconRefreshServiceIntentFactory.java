/*
 * Adapts the module's virtual beacon refresh intent method to Dagger's Factory interface: each
 * get() asks the context provider for a Context, passes it to the module and returns the Intent it
 * builds.
 */
package com.sytabex.sdk.di;

import android.content.Context;
import android.content.Intent;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_VirtualBeaconRefreshServiceIntentFactory implements Factory<Intent> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;

  /**
   * The null checks are Java assertions, so they run only when assertions are enabled.
   */
  public FreckleModule_VirtualBeaconRefreshServiceIntentFactory(FreckleModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Intent get() {  
    // Nothing is cached here, so each get() calls the module again.
    Intent provided = module.virtualBeaconRefreshServiceIntent(contextProvider.get());
    // A null result is turned into a NullPointerException right away, so a null Intent never
    // reaches the class that asked for it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Intent> create(FreckleModule module, Provider<Context> contextProvider) {
    return new FreckleModule_VirtualBeaconRefreshServiceIntentFactory(module, contextProvider);
  }
}
