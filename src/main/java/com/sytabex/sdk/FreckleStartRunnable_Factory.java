/*
 * Dagger factory that builds a new FreckleStartRunnable on every get() from whatever Context the
 * provider yields. The runnable itself keeps only that context's application context.
 */
package com.sytabex.sdk;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleStartRunnable_Factory implements Factory<FreckleStartRunnable> {
  private final Provider<Context> contextProvider;

  public FreckleStartRunnable_Factory(Provider<Context> contextProvider) {  
    // Only checked with Java assertions enabled. Otherwise a null provider fails inside get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FreckleStartRunnable get() {    
    return new FreckleStartRunnable(contextProvider.get());
  }

  public static Factory<FreckleStartRunnable> create(Provider<Context> contextProvider) {  
    return new FreckleStartRunnable_Factory(contextProvider);
  }
}
