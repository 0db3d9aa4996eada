/*
 * Fills the injected fields of a BootCompleteBrRec: the start runnable and the named refresh
 * Intent. Each injectMembers call first lets the BroadcastReceiver injector handle inherited
 * members, then asks each provider for a value, so the providers decide whether instances are
 * shared or new.
 */
package com.sytabex.sdk.system;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.sytabex.sdk.FreckleStartRunnable;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootCompleteBrRec_MembersInjector implements MembersInjector<BootCompleteBrRec> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<FreckleStartRunnable> freckleStartRunnableProvider;
  private final Provider<Intent> refresh_serviceProvider;

  public BootCompleteBrRec_MembersInjector(MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<FreckleStartRunnable> freckleStartRunnableProvider,
      Provider<Intent> refresh_serviceProvider) {  
    // Each assert is checked only with assertions enabled; otherwise a null provider fails later,
    // inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert freckleStartRunnableProvider != null;
    this.freckleStartRunnableProvider = freckleStartRunnableProvider;
    assert refresh_serviceProvider != null;
    this.refresh_serviceProvider = refresh_serviceProvider;
  }

  @Override
  public void injectMembers(BootCompleteBrRec instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before this class's own fields, so whatever the parent
    // injector sets is already in place.
    supertypeInjector.injectMembers(instance);
    // Both fields are package-visible in BootCompleteBrRec, which lets this injector assign them
    // directly from the same package.
    instance.freckleStartRunnable = freckleStartRunnableProvider.get();
    instance.refresh_service = refresh_serviceProvider.get();
  }

  /**
   * Static entry point taking the same three providers as the constructor, in the same order.
   */
  public static MembersInjector<BootCompleteBrRec> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<FreckleStartRunnable> freckleStartRunnableProvider,
      Provider<Intent> refresh_serviceProvider) {  
    return new BootCompleteBrRec_MembersInjector(supertypeInjector, freckleStartRunnableProvider, refresh_serviceProvider);
  }
}
