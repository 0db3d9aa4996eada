/*
 * Drives beacon scanning through the AltBeacon library and restarts or stops it as Bluetooth is
 * switched on and off. setBeaconConsumer must come before start, because start binds that
 * consumer. onBeaconServiceConnect then configures the library manager and subscribes to UUID
 * lists from BeaconProvider. Each UUID becomes a monitored region, entering a region starts
 * ranging it, and ranging results go to BeaconEventManager, which decides per-beacon enter, near
 * and exit.
 */
package com.sytabex.sdk.beacon.alt;

import android.content.Context;
import android.os.RemoteException;

import com.sytabex.sdk.beacon.BeaconManager;
import com.sytabex.sdk.bluetooth.BluetoothSettingsProvider;
import com.sytabex.sdk.log.Logger;

import dagger.Lazy;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

import rx.Observer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@Singleton
public class AltBeaconManager implements BeaconManager, MonitorNotifier, Observer<Boolean> {
    private final String TAG = "AltBeaconManager";

    /**
     * Held weakly so this singleton does not keep the Context reachable; start reads it only to
     * get the application context.
     */
    WeakReference<Context> context;
    BeaconProvider beacon_provider;
    /**
     * The library manager is created on the first get() and the Lazy returns that same instance on
     * every later get() in this class.
     */
    Lazy<org.altbeacon.beacon.BeaconManager> alt_beacon_manager;
    /**
     * Bound in start and unbound in stop; null until setBeaconConsumer is called.
     */
    org.altbeacon.beacon.BeaconConsumer beacon_consumer;
    BackgroundPowerSaver background_power_saver;
    BeaconEventManager beacon_event_manager;
    BluetoothSettingsProvider bluetooth_settings_provider;
    Logger logger;
    /**
     * Holds the UUID subscription added in onBeaconServiceConnect; stop clears it.
     */
    CompositeSubscription subscriptions;
    // Set by start() and cleared by stop(); Bluetooth changes restart or stop scanning only while set.
    boolean started;

    @Inject
    public AltBeaconManager(
            Context context,
            BluetoothSettingsProvider bluetooth_settings_provider,
            BeaconEventManager beacon_event_manager,
            Lazy<org.altbeacon.beacon.BeaconManager> beacon_manager,
            BeaconProvider beacon_provider,
            Logger logger) {
        this.context = new WeakReference<>(context);
        this.bluetooth_settings_provider = bluetooth_settings_provider;
        this.beacon_event_manager = beacon_event_manager;
        this.beacon_provider = beacon_provider;
        this.alt_beacon_manager = beacon_manager;
        this.subscriptions = new CompositeSubscription();
        this.logger = logger;

        // distinctUntilChanged drops repeated values, so onNext runs only when the Bluetooth state
        // actually flips.
        bluetooth_settings_provider.observeBluetoothEnabled()
                .distinctUntilChanged()
                .subscribe(this);
    }

    public void setBeaconConsumer(BeaconConsumer consumer) {
        this.logger.d(TAG, "setBeaconConsumer");
        this.beacon_consumer = consumer;
    }

    @Override
    public void onNext(Boolean bluetoothOn) {
        logger.d("AltBeaconManager", "onNext", bluetoothOn.toString());
        if (bluetoothOn){
            // Scanning resumes only if start was called and not undone by an explicit stop; before
            // the first start, Bluetooth turning on does nothing.
            if (started) {
                start();
            }
        } else if (started) {
            stop();
            // stop() clears started, so it is set back here to mark the stop as Bluetooth-caused.
            // Example: start, then false stops scanning with started still true, then true calls
            // start and binds again.
            started = true;
        }
    }

    @Override
    public void onError(Throwable e) {
        logger.e(TAG, e, "observeBluetoothEnabled", "onError");
    }

    @Override
    public void onCompleted() {
        logger.d(TAG, "observeBluetoothEnabled", "onCompleted");
    }

    @Override
    public void start() {
        logger.d(TAG, "start");
        started = true;
        // Needs beacon_consumer from setBeaconConsumer.
        alt_beacon_manager.get().bind(beacon_consumer);
        background_power_saver = new BackgroundPowerSaver(context.get().getApplicationContext());
    }

    /**
     * Clearing here ends the UUID subscription. The Bluetooth subscription made in the constructor
     * is kept, so turning Bluetooth on again restarts scanning that Bluetooth off stopped.
     */
    @Override
    public void stop() {
        logger.d(TAG, "stop");
        started = false;
        if( alt_beacon_manager.get() != null  ){
            // Each monitored region is stopped on its own; a RemoteException for one is logged and
            // the loop goes on with the rest.
            for (Region region : alt_beacon_manager.get().getMonitoredRegions()){
                try {
                    alt_beacon_manager.get().stopMonitoringBeaconsInRegion(region);
                } catch (RemoteException e) {
                    logger.e(TAG, e, "stop", "stopMonitoringBeaconsInRegion", region.toString());
                }
            }
            try {
                // Any exception from unbind is caught so the event state and subscriptions below
                // are still reset.
                alt_beacon_manager.get().unbind(beacon_consumer);
            } catch (Exception e){
                logger.e(TAG, e, "stop", "unbind", "exception caught");
            }
        }
        if (beacon_event_manager != null){
            beacon_event_manager.stop();
        }
        if (subscriptions != null){
            // clear() unsubscribes the UUID subscription but leaves the composite usable, so a
            // later onBeaconServiceConnect can add a new one.
            subscriptions.clear();
        }
        background_power_saver = null;
    }

    @Override
    public void didEnterRegion(Region region) {
        try {
            // Entering a monitored region switches on distance ranging for it; results go to the
            // range notifier set in onBeaconServiceConnect.
            alt_beacon_manager.get().startRangingBeaconsInRegion(region);
            logger.d(TAG, "didEnterRegion", "startRangingBeaconsInRegion", region.toString());
        } catch (RemoteException e){
            logger.e(TAG, e, "didEnterRegion -> startRangingBeaconsInRegion -> RemoteException");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        // Only logged; exits of individual beacons are worked out by BeaconEventManager from its
        // missing counts.
        logger.d(TAG, "didExitRegion", region.toString());
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (region != null){
            // A null region and any state other than INSIDE or OUTSIDE are ignored.
            if (state == MonitorNotifier.OUTSIDE){
                logger.d(TAG, "didDetermineStateForRegion", "OUTSIDE", region.toString());
            } else if (state == MonitorNotifier.INSIDE){
                logger.d(TAG, "didDetermineStateForRegion", "INSIDE", region.toString());
            }
        }

    }

    public void onBeaconServiceConnect() {
        logger.d(TAG, "onBeaconServiceConnect");
        try {
            org.altbeacon.beacon.BeaconManager bmgr = alt_beacon_manager.get();
            // Adds a parser built from this layout string so the library can recognise the
            // advertisements it should report.
            bmgr.getBeaconParsers().add(new BeaconParser().
                    setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            bmgr.setMonitorNotifier(this);
            bmgr.setBackgroundMode(true);
            // Foreground and background both use a 2 s scan then a 10 s pause, a 12 s cycle;
            // updateScanPeriods applies them and is where the caught RemoteException can come
            // from.
            bmgr.setForegroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(10));
            bmgr.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(2));
            bmgr.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(10));
            bmgr.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(2));
            bmgr.updateScanPeriods();
            bmgr.setRangeNotifier(beacon_event_manager);

        } catch (RemoteException e){
            logger.e(TAG, e, "Unable to update scan periods");
        }
        logger.d(TAG, "Observing Beacon UUIDS");
        // The UUID subscription is made even if configuring failed; lists are delivered on an io
        // thread.
        subscriptions.add(
                beacon_provider.observeUuids()
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new RegionMonitoringStarter()));
    }

    private class RegionMonitoringStarter implements Observer<List<String>> {

        @Override
        public void onNext(List<String> uuids) {
            // A RemoteException for one UUID ends the loop, so later UUIDs in the same list are
            // not monitored.
            try {
                logger.d(TAG, "RegionMonitoringStarter", "onNext", uuids.toString());
                for (String uuid : uuids){
                    // Regions match on the first identifier only: the other two are null and so
                    // accept any value, and the UUID string doubles as the region's unique id.
                    Identifier id = Identifier.parse(uuid);
                    logger.d(TAG, "RegionMonitoringStarter", "onNext", "startMonitoringBeaconsInRegion", uuid);
                    alt_beacon_manager.get().startMonitoringBeaconsInRegion(
                            new Region(uuid, id, null, null)
                    );
                }
            } catch (RemoteException e) {
                logger.e(TAG, e, "RegionMonitoringStarter", "onNext");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            logger.e(TAG, e, "RegionMonitoringStarter", "onError");
            // A BeaconRefreshError shuts down all scanning through the outer stop; other errors
            // are only logged, and either way this subscription delivers no more lists.
            if (e instanceof BeaconRefreshError ) {
               stop();
           }
        }

        @Override
        public void onCompleted() {
            logger.d(TAG, "RegionMonitoringStarter", "onCompleted");
        }
    }

}
