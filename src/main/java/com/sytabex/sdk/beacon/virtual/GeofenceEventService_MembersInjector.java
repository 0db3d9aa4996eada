/*
 * Fills GeofenceEventService's four injected fields from their providers, after first running the
 * IntentService supertype injector. create() is the static entry point used to build this
 * injector.
 */
package com.sytabex.sdk.beacon.virtual;

import android.app.IntentService;

import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeofenceEventService_MembersInjector implements MembersInjector<GeofenceEventService> {
  private final MembersInjector<IntentService> supertypeInjector;
  private final Provider<FreckleWebApiProvider> api_providerProvider;

  private final Provider<BeaconActionRequestProvider> actionRequestProvider;

  private final Provider<CampaignNotifier> campaign_notifierProvider;

  private final Provider<Logger> loggerProvider;

  public GeofenceEventService_MembersInjector(
      MembersInjector<IntentService> supertypeInjector,
      Provider<FreckleWebApiProvider> api_providerProvider,
      Provider<BeaconActionRequestProvider> actionRequestProvider,
      Provider<CampaignNotifier> campaign_notifierProvider,
      Provider<Logger> loggerProvider) {
    // These asserts reject null providers only when assertions are enabled at runtime. Otherwise a
    // null provider is stored and fails later, as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert api_providerProvider != null;
    this.api_providerProvider = api_providerProvider;
    assert actionRequestProvider != null;
    this.actionRequestProvider = actionRequestProvider;
    assert campaign_notifierProvider != null;
    this.campaign_notifierProvider = campaign_notifierProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public void injectMembers(GeofenceEventService instance) {
    // Unlike the asserts, this null check always runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected first. Each field then takes the value its provider's get()
    // returns at this moment; whether that value is shared or new depends on the provider.
    supertypeInjector.injectMembers(instance);
    instance.api_provider = api_providerProvider.get();
    instance.actionRequestProvider = actionRequestProvider.get();
    instance.campaign_notifier = campaign_notifierProvider.get();
    instance.logger = loggerProvider.get();
  }

  public static MembersInjector<GeofenceEventService> create(
      MembersInjector<IntentService> supertypeInjector,
      Provider<FreckleWebApiProvider> api_providerProvider,
      Provider<BeaconActionRequestProvider> actionRequestProvider,
      Provider<CampaignNotifier> campaign_notifierProvider,
      Provider<Logger> loggerProvider) {
    // Returns the injector typed as the MembersInjector interface, taking the providers in the
    // same order as the constructor.
    return new GeofenceEventService_MembersInjector(supertypeInjector, api_providerProvider, actionRequestProvider, campaign_notifierProvider, loggerProvider);
  }
}
