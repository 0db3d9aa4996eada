/*
 * Builds a BeaconEventManager from four providers; each get() creates a new instance and takes one
 * fresh value from every provider, in constructor order.
 */
package com.sytabex.sdk.beacon.alt;

import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeaconEventManager_Factory implements Factory<BeaconEventManager> {
  private final Provider<FreckleWebApiProvider> apiProvider;
  private final Provider<CampaignNotifier> campaignNotifierProvider;
  private final Provider<BeaconActionRequestProvider> actionRequestProvider;
  private final Provider<Logger> loggerProvider;

  public BeaconEventManager_Factory(
      Provider<FreckleWebApiProvider> apiProvider,
      Provider<CampaignNotifier> campaignNotifierProvider,
      Provider<BeaconActionRequestProvider> actionRequestProvider,
      Provider<Logger> loggerProvider) {
    // These null checks run only when Java assertions are enabled.
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert campaignNotifierProvider != null;
    this.campaignNotifierProvider = campaignNotifierProvider;
    assert actionRequestProvider != null;
    this.actionRequestProvider = actionRequestProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public BeaconEventManager get() {
    // A new manager per call, so ranging counts, near records and overrides are not shared between
    // instances made here.
    return new BeaconEventManager(
        apiProvider.get(),
        campaignNotifierProvider.get(),
        actionRequestProvider.get(),
        loggerProvider.get());
  }

  public static Factory<BeaconEventManager> create(
      Provider<FreckleWebApiProvider> apiProvider,
      Provider<CampaignNotifier> campaignNotifierProvider,
      Provider<BeaconActionRequestProvider> actionRequestProvider,
      Provider<Logger> loggerProvider) {
    // Static shortcut that wraps the four providers in a new factory typed as the Factory
    // interface.
    return new BeaconEventManager_Factory(
        apiProvider, campaignNotifierProvider, actionRequestProvider, loggerProvider);
  }
}
