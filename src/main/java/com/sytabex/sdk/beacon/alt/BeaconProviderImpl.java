/*
 * Supplies the list of beacon UUID strings, either read back from the local table or fetched from
 * the web API, depending on whether the refresh store reports the list as expired. The web path
 * waits one refresh delay, builds a request and calls the API once. It then records the response's
 * expiry options in the refresh store and the expiry handler, stores the UUIDs in the table, and
 * emits them. refreshBeacons runs that web path in the background for its side effects, while
 * observeUuids hands the chosen stream to the caller.
 */
package com.sytabex.sdk.beacon.alt;

import android.location.Location;
import android.support.annotation.NonNull;

import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.database.BeaconUUID;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.BeaconRequest;
import com.sytabex.sdk.webapi.freckle.model.BeaconResponse;
import com.sytabex.sdk.webapi.freckle.model.ExpiryOptions;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Singleton
public class BeaconProviderImpl implements BeaconProvider {
	private final String TAG = "BeaconProvider";
	private RefreshStore refresh_store;
	private BeaconUuidTable database;
	private FreckleWebApiProvider web_api_provider;
	private BeaconRequestProvider beacon_request_provider;
	private ExpiryHandler expiry_handler;
	private LocationProvider location_provider;
	private RefreshDelayProvider refresh_delay_provider;
	private Logger logger;

	@Inject
	public BeaconProviderImpl(BeaconUuidTable database,
							  ExpiryHandler expiry_handler,
							  RefreshStore refresh_store,
							  BeaconRequestProvider beacon_request,
							  FreckleWebApiProvider web_api_provider,
							  LocationProvider location_provider,
							  RefreshDelayProvider refreshDelayProvider,
							  Logger logger) {
		this.database = database;
		this.web_api_provider = web_api_provider;
		this.beacon_request_provider = beacon_request;
		this.expiry_handler = expiry_handler;
		this.refresh_store = refresh_store;
		this.location_provider = location_provider;
		this.refresh_delay_provider = refreshDelayProvider;
		this.logger = logger;
	}

	@Override
	public Observable<List<String>> observeUuids() {
		logger.d(TAG, "observeUuids");
		// The choice is made once, when this method is called, not when the returned stream is
		// subscribed; an unexpired list means no network call for that stream.
		if (!refresh_store.altBeaconListExpired()) {
			return observeBeaconsListFromDatabase();
		} else {
			return observeBeaconsListFromWebService();
		}
	}

	@Override
	public void refreshBeacons() {
		logger.d(TAG, "refreshBeacons");
		// Subscribes here on the io scheduler so the caller does not block; the emitted list is
		// only logged, since the work that matters is the store, expiry and table updates inside
		// the web chain.
		observeBeaconsListFromWebService()
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io())
				.subscribe(
						new Action1<List<String>>() {
							@Override
							public void call(List<String> strings) {
								logger.d(TAG, "beacon list refreshed");
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								logger.e(TAG, throwable, "error refreshing beacon list");
							}
						}, new Action0() {
							@Override
							public void call() {
								logger.d(TAG, "beacon list refresh completed");
							}
						});
	}

	private Observable<List<String>> observeBeaconsListFromDatabase() {
		logger.d(TAG, "observeBeaconsListFromDatabase");
		// Flattens each list the table emits into single rows, maps each to its UUID string and
		// gathers them into one list; collect emits that list only once the table observable
		// completes, and an empty table yields an empty list.
		return database.observeUuids()
				.concatMap(beaconUUIDListToStream())
				.map(beaconUuidToString())
				.collect(getStringCollection(), collectUuids());
	}

	private Observable<List<String>> observeBeaconsListFromWebService() {
		logger.d(TAG, "observeBeaconsListFromWebService");
		// interval emits its first tick only after one full period, so with take(1) it acts as a
		// one-shot delay: with a delay of 5000 ms the request starts five seconds after
		// subscription. The later take(1) calls keep only the first request and the first
		// response, so one API call is made per subscription.
		return Observable.interval(refresh_delay_provider.getRefreshDelayMillis(), TimeUnit.MILLISECONDS)
						 .take(1)
						 .concatMap(observeBeaconRequest())
						 .take(1)
						 .concatMap(requestBeaconsFromWebApi())
						 .take(1)
						 .doOnNext(new Action1<BeaconResponse>() {
							 @Override
							 public void call(BeaconResponse response) {
								 // no expiry options from the server: use defaults around the current location
								 if (response.getExpiryOptions() == null) {
									 Location l = location_provider.getQuick();
									 response.setExpiryOptions(new ExpiryOptions(10000, 24, l.getLatitude(), l.getLongitude()));
								 }

								 // Runs after the null check above, so the refresh store and
								 // expiry handler get the same options object, and before save, so
								 // the table already holds the new list when it is emitted
								 // downstream.
								 refresh_store.onAltBeaconRefresh(response.getExpiryOptions());
								 expiry_handler.onExpiryOptions(response);
								 save(response.getBeaconUuids());
							 }
						 })
						 .concatMap(beaconListFromResponse());
	}

	@NonNull
	private Func1<Long, Observable<BeaconRequest>> observeBeaconRequest() {
		return new Func1<Long, Observable<BeaconRequest>>() {
			@Override
			public Observable<BeaconRequest> call(Long aLong) {
				logger.d(TAG, "observeBeaconRequest");
				return beacon_request_provider.observeBeaconRequest();
			}
		};
	}

	@Override
	public void save(List<String> uuids) {
		logger.d(TAG, "save:" + (uuids == null ? "null" : String.valueOf(uuids.size())));
		database.save(uuids);
	}

	@NonNull
	private Func1<BeaconRequest, Observable<BeaconResponse>> requestBeaconsFromWebApi() {
		return new Func1<BeaconRequest, Observable<BeaconResponse>>() {
			@Override
			public Observable<BeaconResponse> call(final BeaconRequest beaconRequest) {
				logger.d(TAG, "observe web api from provider...");
				return web_api_provider.observeFreckleWebApi()
						.concatMap(new Func1<FreckleWebApi, Observable<BeaconResponse>>() {
							@Override
							public Observable<BeaconResponse> call(FreckleWebApi api) {
								logger.d(TAG, "make getBeacons call...");
								return api.getBeacons(beaconRequest);
							}
						});
			}
		};
	}

	@NonNull
	private Func1<BeaconResponse, Observable<List<String>>> beaconListFromResponse() {
		return new Func1<BeaconResponse, Observable<List<String>>>() {
			@Override
			public Observable<List<String>> call(BeaconResponse r) {
				// Emits the response's UUID list as one item, the same list that was just saved.
				return Observable.just(r.getBeaconUuids());
			}
		};
	}

	@NonNull
	private Action2<List<String>, String> collectUuids() {
		return new Action2<List<String>, String>() {
			@Override
			public void call(List<String> strings, String s) {
				// Accumulator for collect: appends each string in arrival order, keeping any
				// duplicates.
				strings.add(s);
			}
		};

	}

	@NonNull
	private Func0<List<String>> getStringCollection() {
		return new Func0<List<String>>() {
			@Override
			public List<String> call() {
				// A fresh list per collect subscription, so separate subscribers never share one
				// result list.
				return new ArrayList<>();
			}
		};
	}

	@NonNull
	private Func1<BeaconUUID, String> beaconUuidToString() {
		return new Func1<BeaconUUID, String>() {
			@Override
			public String call(BeaconUUID uuid) {
				String uuid_string = uuid.getUuid();
				logger.d(TAG, "beaconUuidToString()", uuid_string);
				return uuid_string;
			}
		};
	}

	@NonNull
	private Func1<List<BeaconUUID>, Observable<BeaconUUID>> beaconUUIDListToStream() {
		return new Func1<List<BeaconUUID>, Observable<BeaconUUID>>() {
			@Override
			public Observable<BeaconUUID> call(List<BeaconUUID> uuids) {
				logger.d(TAG, "beaconUUIDListToStream()");
				// Turns one emitted list into a stream of its elements; concatMap keeps lists in
				// order if the table emits more than one.
				return Observable.from(uuids);
			}
		};
	}

}
