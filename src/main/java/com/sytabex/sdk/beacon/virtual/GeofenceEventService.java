/*
 * Handles geofence transition intents from Google Play services. The intent is parsed into a
 * GeofencingEvent, dependencies are injected, and each triggering geofence's request id becomes a
 * Beacon. For each beacon, a beacon-action request and the web API are zipped into one enter or
 * exit call, and the campaign from the response goes to the CampaignNotifier. All network work
 * runs asynchronously on the io scheduler, so onHandleIntent returns once the chains are
 * subscribed.
 */
package com.sytabex.sdk.beacon.virtual;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.ActionResponse;
import com.sytabex.sdk.webapi.freckle.model.Beacon;
import com.sytabex.sdk.webapi.freckle.model.BeaconActionRequest;
import com.sytabex.sdk.webapi.freckle.model.Campaign;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class GeofenceEventService extends IntentService {

    private static final String TAG = "GeofenceEventService";

    @Inject
    FreckleWebApiProvider api_provider;

    @Inject
    BeaconActionRequestProvider actionRequestProvider;

    @Inject
    CampaignNotifier campaign_notifier;

    @Inject
    Logger logger;

    /**
     * Shared by every subscribeOn and observeOn in the chains below, so all request work runs on
     * RxJava's io thread pool.
     */
    Scheduler scheduler = Schedulers.io();

    public GeofenceEventService() {
        //Service name is used in constructing worker threads
        super("GeofenceEventService");
    }

    /**
     * Uses request code 0 with FLAG_UPDATE_CURRENT, so repeat calls reuse one matching
     * PendingIntent and update its extras. FLAG_MUTABLE lets Play services add the geofencing
     * event to the intent.
     */
    public static PendingIntent getIntent(Context context) {
        Intent intent = new Intent(context, GeofenceEventService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final GeofencingEvent event = GeofencingEvent.fromIntent(intent);
            if (event != null) {
                // Injection happens only once the intent yields an event. It must precede
                // onGeofencingEvent, which reads the injected logger and providers.
                Injector.get(getApplicationContext()).inject(this);
                onGeofencingEvent(event);
            }
        }
    }

    private void onGeofencingEvent(final GeofencingEvent event) {
        if (event.hasError()) {
            logger.w(TAG, "Geofence error", event.toString());
        } else {
            List<Geofence> triggeredGeofences = event.getTriggeringGeofences();
            if (triggeredGeofences != null && !triggeredGeofences.isEmpty()) {
                // Read once and captured by the zip function below, so every geofence in this
                // event uses the same transition.
                final int geofenceTransition = event.getGeofenceTransition();

                // Each geofence starts its own independent subscription, so an error in one
                // beacon's chain does not stop the others.
                for (Geofence geofence : triggeredGeofences) {
                    //Get a reference to the Beacon within the geofence
                    Beacon beacon = new Beacon(geofence.getRequestId());

                    //API Request for the Virtual Beacon transition
                    final Observable<BeaconActionRequest> actionRequestObservable
                            = actionRequestProvider.provideRequest(beacon)
                                                   .subscribeOn(scheduler)
                                                   .observeOn(scheduler);

                    //Web API used to send the request
                    final Observable<FreckleWebApi> apiObservable = api_provider.observeFreckleWebApi()
                                                                                .subscribeOn(scheduler)
                                                                                .observeOn(scheduler);

                    //Result
                    Observable.zip(actionRequestObservable, apiObservable,
                            new Func2<BeaconActionRequest, FreckleWebApi, ActionResponse>() {
                                @Override
                                public ActionResponse call(BeaconActionRequest request,
                                                           FreckleWebApi freckleWebApi) {
                                    // Only an exit transition calls exit; enter, dwell or any
                                    // other value calls enter.
                                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                                        return freckleWebApi.exit(request);
                                    } else {
                                        return freckleWebApi.enter(request);
                                    }
                                }
                            })
                              .concatMap(new Func1<ActionResponse, Observable<Campaign>>() {
                                  @Override public Observable<Campaign> call(ActionResponse actionResponse) {
                                      // Whatever getCampaign returns is emitted unchanged as a
                                      // single item.
                                      return Observable.just(actionResponse.getCampaign());
                                  }
                              })
                              .observeOn(scheduler)
                              .subscribeOn(scheduler)
                              .subscribe(campaign_notifier);
                }
            }
        }
    }
}
