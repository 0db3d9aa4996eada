/*
 * Runs a reactive startup pipeline that decides whether the beacon managers should run. start()
 * subscribes to config responses on the IO scheduler and drops null ones. A response whose service
 * status is off schedules a one-shot restart and stops the beacons. Each remaining response
 * triggers an ad-info lookup, and results without an id or with ad tracking limited are dropped,
 * the latter after stopping the beacons. InitObserver starts the managers for each surviving
 * result, and teardown stops the managers and releases both subscriptions.
 */
package com.sytabex.sdk;

import android.os.Build;
import android.support.annotation.NonNull;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.beacon.alt.AltBeaconManager;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.virtual.VirtualBeaconManager;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.system.GMSInfoProvider;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

import org.altbeacon.beacon.BeaconConsumer;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FreckleInitializerImpl implements FreckleInitializer {

	private final String TAG = "FreckleInitializer";
	AdInfoProvider ad_info_provider;
	GMSInfoProvider gms_info_provider;
	VirtualBeaconManager virtual_beacon_manager;
	AltBeaconManager alt_beacon_manager;
	ConfigProvider config_provider;
	RefreshDelayProvider refresh_delay_provider;
	ConfigStore config_store;
	Logger logger;
	BeaconConsumer beacon_consumer;
	/**
	 * Injected API level, compared with JELLY_BEAN_MR2 in startBeaconServices instead of reading
	 * Build.VERSION.SDK_INT.
	 */
	final int sdk_int;
	/**
	 * When false, both beacon managers are stopped instead of started.
	 */
	final boolean location_capable;
	/**
	 * The live config pipeline; replaced on each start() and set to null by resetConfigSub.
	 */
	Subscription init_subscription;
	/**
	 * Pending one-shot restart timer; scheduleReInitialize cancels any earlier one, so at most one
	 * is pending.
	 */
	Subscription reinit_subscription;
	/**
	 * When non-null, replaces Schedulers.io() for both subscribeOn and observeOn.
	 */
	Scheduler test_scheduler;

	@Inject
	public FreckleInitializerImpl(AdInfoProvider ad_info_provider, GMSInfoProvider gms_info_provider,
			VirtualBeaconManager virtual_beacon_manager, AltBeaconManager alt_beacon_manager,
			ConfigProvider config_provider, RefreshDelayProvider refresh_delay_provider,
			ConfigStore config_store, @Named("SDK_INT") Integer sdk_int,
			@Named("LOCATION_CAPABLE") Boolean location_capable, Logger logger) {
		this.ad_info_provider = ad_info_provider;
		this.gms_info_provider = gms_info_provider;
		this.virtual_beacon_manager = virtual_beacon_manager;
		this.alt_beacon_manager = alt_beacon_manager;
		this.config_provider = config_provider;
		this.refresh_delay_provider = refresh_delay_provider;
		this.config_store = config_store;
		this.sdk_int = sdk_int;
		this.location_capable = location_capable;
		this.logger = logger;
	}

	@Override
	public void init(BeaconConsumer beacon_consumer) {
		// Stored before start() because startBeaconServices hands this consumer to the alt beacon
		// manager.
		this.beacon_consumer = beacon_consumer;
		start();
	}

	@Override
	public void onBeaconServiceConnect() {
		if (alt_beacon_manager != null) {
			alt_beacon_manager.onBeaconServiceConnect();
		}
	}

	@Override
	public void teardown() {
		logger.d(TAG, "--> teardown");
		if (alt_beacon_manager != null) {
			alt_beacon_manager.stop();
		}
		if (virtual_beacon_manager != null) {
			virtual_beacon_manager.stop();
		}
		if (config_provider != null) {
			config_provider.releasePending();
		}
		// resetConfigSub unsubscribes and also clears the field, unlike the reinit handling below.
		if (init_subscription != null) {
			resetConfigSub();
		}
		if (reinit_subscription != null) {
			reinit_subscription.unsubscribe();
			reinit_subscription = null;
		}
		logger.d(TAG, "<-- teardown");
	}

	/*
		Hooks for testing
	 */

	void setScheduler(Scheduler s) {
		this.test_scheduler = s;
	}

	/**
	 * Unsubscribing the previous pipeline keeps a restart from leaving two pipelines running.
	 */
	void start() {
		logger.d(TAG, "--> start()");
		if (init_subscription != null) {
			init_subscription.unsubscribe();
		}

		logger.d(TAG, "     initializing");
		init_subscription = this.config_provider.observeConfigResponse()
				.subscribeOn((test_scheduler == null) ? Schedulers.io() : test_scheduler)
				.observeOn((test_scheduler == null) ? Schedulers.io() : test_scheduler)
				.filter(new Func1<ConfigResponse, Boolean>() {
					@Override
					public Boolean call(ConfigResponse configResponse) {
						return configResponse != null;
					}
				})
				// Expiry or Kill Switch
				.doOnNext(new Action1<ConfigResponse>() {
					@Override
					public void call(ConfigResponse config) {
						logger.d(TAG, "handleServiceKillSwitch", config.toString());
						boolean service_on = isServiceOn(config);
						if (!service_on) {
							scheduleReInitialize(config);
							stopBeaconServices();
						}
					}
				})
				.filter(new Func1<ConfigResponse, Boolean>() {
					@Override
					public Boolean call(ConfigResponse configResponse) {
						return isServiceOn(configResponse);
					}
				})
				// Just pass along the Ad info
				.concatMap(new Func1<ConfigResponse, Observable<AdvertisingIdClient.Info>>() {
					@Override
					public Observable<AdvertisingIdClient.Info> call(ConfigResponse configResponse) {
						logger.d(TAG, "observeAdInfo");
						return ad_info_provider.observeAdInfo();
					}
				})
				.filter(new Func1<AdvertisingIdClient.Info, Boolean>() {
					@Override
					public Boolean call(AdvertisingIdClient.Info info) {
						logger.d(TAG, "incoming Info:", (info == null) ? "null" : info.toString());
						// A result with a null or empty id is dropped without starting or stopping
						// anything.
						return info != null && info.getId() != null && !info.getId().isEmpty();
					}
				})
				// Ad Tracking Flag
				.doOnNext(new Action1<AdvertisingIdClient.Info>() {
					@Override
					public void call(AdvertisingIdClient.Info info) {
						// Limited ad tracking stops the beacons here, and the next filter drops
						// the result.
						boolean service_off = info.isLimitAdTrackingEnabled();
						if (service_off) {
							stopBeaconServices();
						}
					}
				})
				.filter(new Func1<AdvertisingIdClient.Info, Boolean>() {
					@Override
					public Boolean call(AdvertisingIdClient.Info info) {
						return !info.isLimitAdTrackingEnabled();
					}
				})
				.subscribe(new InitObserver());
		logger.d(TAG, "<-- start()");
	}

	private boolean isServiceOn(ConfigResponse config) {
		logger.d(TAG, "isServiceOn", config.toString());
		// A null status counts as on, because "off".equalsIgnoreCase(null) is false.
		return !"off".equalsIgnoreCase(config.getServiceStatus());
	}

	private void stopBeaconServices() {
		logger.d(TAG, "-->  stopBeaconServices");
		// Exceptions from stop are logged and swallowed, so they don't reach the pipeline's
		// doOnNext.
		try {
			if (alt_beacon_manager != null) {
				alt_beacon_manager.stop();
			}
			if (virtual_beacon_manager != null) {
				virtual_beacon_manager.stop();
			}
		} catch (Exception e) {
			logger.e(TAG, e);
		}
		logger.d(TAG, "<--  stopBeaconServices");
	}

	@NonNull
	private void scheduleReInitialize(ConfigResponse config) {
		logger.d(TAG, "--> scheduleReInitialize", (config != null) ? config.toString() : "null");
		Observable<Long> observable;
		// A null config or an expiry of 0 falls back to 3 hours; an expiry of 3600 restarts after
		// 3600 s.
		if (config == null || config.getExpiry_seconds() == 0) {
			observable = Observable.interval(3, TimeUnit.HOURS);
			logger.d(TAG, "Restarting in 3h");
		} else {
			observable = Observable.interval(config.getExpiry_seconds(), TimeUnit.SECONDS);
			logger.d(TAG, "Restarting in " + String.valueOf(config.getExpiry_seconds() + " seconds"));
		}
		if (reinit_subscription != null) {
			reinit_subscription.unsubscribe();
		}
		// interval emits first after one period, and take(1) limits it to a single restart through
		// start().
		reinit_subscription = observable.take(1).subscribe(new Action1<Long>() {
			@Override
			public void call(Long tick) {
				FreckleInitializerImpl.this.start();
			}
		});
		logger.d(TAG, "<-- scheduleReInitialize");
	}

	private void startBeaconServices() {
		logger.d(TAG, "--> startBeaconServices()");
		// The alt manager needs both location capability and API 18 or higher; the virtual manager
		// needs only location capability.
		if (location_capable && sdk_int >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			logger.d(TAG, "---->  starting alt_beacon_manager");
			alt_beacon_manager.setBeaconConsumer(beacon_consumer);
			alt_beacon_manager.start();
		} else {
			logger.d(TAG, "---->  stopping alt_beacon_manager");
			alt_beacon_manager.stop();
		}
		if (location_capable) {
			logger.d(TAG, "---->  starting virtual_beacon_manager");
			virtual_beacon_manager.start();
		} else {
			logger.d(TAG, "---->  stopping virtual_beacon_manager");
			virtual_beacon_manager.stop();
		}
		logger.d(TAG, "<-- startBeaconServices()");
	}

	/**
	 * Unsubscribe errors are printed and ignored, and the field is cleared either way.
	 */
	private void resetConfigSub() {
		if (init_subscription != null) {
			try {
				init_subscription.unsubscribe();
			} catch (Exception e) {
				e.printStackTrace();
			}
			init_subscription = null;
		}
	}

	/**
	 * onNext starts the beacons for each ad-info result. onError schedules the 3-hour retry and
	 * clears the subscription; onCompleted clears it without scheduling a retry. All three call
	 * releasePending.
	 */
	private class InitObserver implements Observer<AdvertisingIdClient.Info> {
		@Override
		public void onNext(AdvertisingIdClient.Info info) {
			logger.d(TAG, "InitObserver onNext");
			startBeaconServices();
			if (config_provider != null) {
				config_provider.releasePending();
			}
		}

		@Override
		public void onError(Throwable e) {
			logger.e(TAG, e, "InitObserver onError");
			// A null config selects the 3-hour retry delay.
			scheduleReInitialize(null);
			if (config_provider != null) {
				config_provider.releasePending();
			}
			resetConfigSub();
		}

		@Override
		public void onCompleted() {
			logger.d(TAG, "InitObserver onCompleted");
			if (config_provider != null) {
				config_provider.releasePending();
			}
			resetConfigSub();
		}
	}
}
