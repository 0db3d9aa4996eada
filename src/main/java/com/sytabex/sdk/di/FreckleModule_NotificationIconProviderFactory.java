/*
 * Builds a NotificationIconProvider by passing the Context from its provider to
 * FreckleModule.notificationIconProvider, and refuses a null result so that dependants never see
 * null.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.notification.NotificationIconProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FreckleModule_NotificationIconProviderFactory implements Factory<NotificationIconProvider> {
  private final FreckleModule module;
  private final Provider<Context> contextProvider;

  public FreckleModule_NotificationIconProviderFactory(
      FreckleModule module,
      Provider<Context> contextProvider) {
    // assert runs only when assertions are enabled; otherwise a null provider is kept and the
    // failure appears later as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationIconProvider get() {
    // Each call returns whatever the module method returns now; no instance is cached here.
    NotificationIconProvider provided = module.notificationIconProvider(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<NotificationIconProvider> create(
      FreckleModule module,
      Provider<Context> contextProvider) {
    return new FreckleModule_NotificationIconProviderFactory(module, contextProvider);
  }
}
