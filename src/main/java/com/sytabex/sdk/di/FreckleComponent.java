/*
 * Declares the dependency-injection component built from FreckleModule. Each inject method fills
 * the @Inject members of an object that is constructed elsewhere and handed in, such as the SDK's
 * services and broadcast receivers.
 */
package com.sytabex.sdk.di;

import com.sytabex.sdk.Freckle;
import com.sytabex.sdk.FreckleService;
import com.sytabex.sdk.beacon.alt.BeaconRefreshService;
import com.sytabex.sdk.beacon.virtual.GeofenceEventService;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.campaign.CampaignClickService;
import com.sytabex.sdk.detectedactivity.ActivityContextIntentService;
import com.sytabex.sdk.system.BootCompleteBrRec;
import com.sytabex.sdk.system.ConnectivityChangeBrRec;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {FreckleModule.class})
public interface FreckleComponent {
  void inject(Freckle freckle);

  void inject(FreckleService freckle_service);

  void inject(BeaconRefreshService beacon_refresh_service);

  void inject(GeofenceEventService geofence_event_service);

  void inject(GeofenceRefreshService geofence_refresh_service);

  void inject(CampaignClickService campaign_click_service);

  void inject(ActivityContextIntentService activity_context_intent_service);

  void inject(BootCompleteBrRec boot_complete_br_rec);

  void inject(ConnectivityChangeBrRec connectivity_change_br_rec);
}
