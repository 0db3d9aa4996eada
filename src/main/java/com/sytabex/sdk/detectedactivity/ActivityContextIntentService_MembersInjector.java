/*
 * Fills the activityProvider field of an ActivityContextIntentService. create pairs an injector
 * for the IntentService supertype with a provider, and injectMembers runs the supertype injector
 * first and then assigns a value obtained from the provider.
 */
package com.sytabex.sdk.detectedactivity;

import android.app.IntentService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityContextIntentService_MembersInjector implements MembersInjector<ActivityContextIntentService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<DetectedActivityProvider> activityProvider;

  public ActivityContextIntentService_MembersInjector(
      MembersInjector<IntentService> supertypeInjector,
      Provider<DetectedActivityProvider> activityProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise null arguments are
    // stored unchanged.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public void injectMembers(ActivityContextIntentService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before the subclass field, so the subclass assignment always
    // runs last.
    supertypeInjector.injectMembers(instance);
    instance.activityProvider = activityProvider.get();
  }

  public static MembersInjector<ActivityContextIntentService> create(
      MembersInjector<IntentService> supertypeInjector,
      Provider<DetectedActivityProvider> activityProvider) {
    return new ActivityContextIntentService_MembersInjector(supertypeInjector, activityProvider);
  }
}
