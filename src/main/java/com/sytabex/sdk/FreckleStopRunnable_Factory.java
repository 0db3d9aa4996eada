/*
 * Dagger factory that builds a new FreckleStopRunnable on every get() from whatever Context the
 * provider yields. The runnable itself keeps only that context's application context.
 */
package com.sytabex.sdk;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleStopRunnable_Factory implements Factory<FreckleStopRunnable> {
  private final Provider<Context> contextProvider;

  public FreckleStopRunnable_Factory(Provider<Context> contextProvider) {  
    // Only checked with Java assertions enabled. Otherwise a null provider fails inside get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FreckleStopRunnable get() {    
    return new FreckleStopRunnable(contextProvider.get());
  }

  public static Factory<FreckleStopRunnable> create(Provider<Context> contextProvider) {  
    return new FreckleStopRunnable_Factory(contextProvider);
  }
}
