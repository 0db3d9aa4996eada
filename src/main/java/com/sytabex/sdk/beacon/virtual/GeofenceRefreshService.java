/*
 * Refreshes the virtual-beacon list and turns it into geofences. Each handled intent injects
 * dependencies and starts one asynchronous pipeline: wait the provider's next delay, build a
 * beacon request, and call the web API for virtual beacons. It then records expiry data, expands
 * the response into geofences and hands them to the injected GeofenceSetter. Any error restarts
 * the pipeline with a freshly requested delay, so attempts repeat until one completes without
 * error.
 */
package com.sytabex.sdk.beacon.virtual;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.BeaconRequest;
import com.sytabex.sdk.webapi.freckle.model.VirtualBeaconsResponse;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import dagger.Lazy;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import retrofit.RetrofitError;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GeofenceRefreshService extends IntentService {

    @Inject
    FreckleWebApiProvider web_api_provider;

    @Inject
    BeaconRequestProvider beacon_request_provider;

    @Inject
    RefreshStore refresh_store;

    @Inject
    ExpiryHandler expiry_handler;

    @Inject
    RefreshDelayProvider refresh_delay_provider;

    @Inject
    Logger logger;

    @Inject
    @Named("VIRTUAL_BEACON")
    Lazy<GeofenceSetter> geofence_setter;

    private final String TAG = "GeofenceRefreshService";

    public GeofenceRefreshService() {
        super("GeofenceRefreshService");
    }

    /**
     * A plain explicit intent for starting the service directly; getPendingIntent wraps this same
     * intent.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, GeofenceRefreshService.class);
    }

    public static PendingIntent getPendingIntent(Context context) {
        // No update flag: an existing matching PendingIntent is returned unchanged. Mutable, as
        // the geofence event is filled in.
        return PendingIntent.getService(context, 1, getIntent(context), PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Injection runs on every intent, before refreshVirtualBeacons reads the injected fields.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Injector.get(getApplicationContext()).inject(this);
            logger.d(TAG, "-- >onHandleIntent");
            refreshVirtualBeacons();
        }
    }

    private void refreshVirtualBeacons() {
        logger.d(TAG, "--> refreshVirtualBeacons()");
        // interval followed by take(1) emits a single tick after the delay, acting as a one-shot
        // timer. The provider is asked each time this method runs, so a retry uses whatever delay
        // comes next. With RefreshDelayProviderImpl kept as one instance, that is 0 at first and 1
        // minute on the first retry.
        Observable.interval(
                refresh_delay_provider.getRefreshDelayMillis(),
                TimeUnit.MILLISECONDS
        )
                  .take(1)
                  .subscribeOn(Schedulers.io())
                  .observeOn(Schedulers.io())
                  .concatMap(observeBeaconRequest())
                  .concatMap(requestFromWebService())
                  .filter(new VirtualBeaconFunc.VirtualBeaconsNullFilter())
                  .doOnNext(new Action1<VirtualBeaconsResponse>() {
                      @Override public void call(VirtualBeaconsResponse response) {
                          // The list expiry is stored first. Per-beacon expiries are then updated
                          // on the response before it reaches the expiry handler, so the handler
                          // receives the updated values.
                          refresh_store.onVirtualBeaconRefresh(response.expiry_options);
                          response.updateIndividualBeaconExpiries();
                          expiry_handler.onExpiryOptions(response);
                      }
                  })
                  .concatMap(new VirtualBeaconFunc.VirtualBeaconsToList())
                  .concatMap(new VirtualBeaconFunc.VirtualBeaconToGeofenceFunc())
                  .doOnError(triggerRefresh())
                  .subscribe(geofence_setter.get());
    }

    @NonNull private Func1<Long, Observable<BeaconRequest>> observeBeaconRequest
            () {
        return new Func1<Long, Observable<BeaconRequest>>() {
            // The tick value is ignored; only its arrival matters.
            @Override public Observable<BeaconRequest> call(Long tick) {
                return beacon_request_provider.observeBeaconRequest();
            }
        };
    }

    @NonNull private Action1<Throwable> triggerRefresh() {
        return new Action1<Throwable>() {
            @Override public void call(Throwable e) {
                // Server errors of status 500 and above, network failures and every other
                // Throwable all end in the same call, so no error type stops the retries.
                if (e instanceof RetrofitError) {
                    if (((RetrofitError) e).getResponse() != null
                            && ((RetrofitError) e).getResponse()
                                                  .getStatus() >= 500) {
                        refreshVirtualBeacons();
                        return;
                    } else if (((RetrofitError) e).getKind()
                                                  .equals(RetrofitError.Kind.NETWORK)) {
                        refreshVirtualBeacons();
                        return;
                    }
                }
                refreshVirtualBeacons();
            }
        };
    }

    @NonNull private Func1<BeaconRequest, Observable<VirtualBeaconsResponse>>
    requestFromWebService() {
        return new Func1<BeaconRequest, Observable<VirtualBeaconsResponse>>() {
            @Override public Observable<VirtualBeaconsResponse> call(
                    final BeaconRequest request) {
                // Each API instance the provider emits issues one getVirtualBeacons call with the
                // same captured request.
                return web_api_provider.observeFreckleWebApi()
                                       .concatMap(new Func1<FreckleWebApi,
                                               Observable<VirtualBeaconsResponse>>() {
                                           @Override public Observable<VirtualBeaconsResponse> call(
                                                   FreckleWebApi api
                                           ) {
                                               return api.getVirtualBeacons(request);
                                           }
                                       });
            }
        };
    }
}
