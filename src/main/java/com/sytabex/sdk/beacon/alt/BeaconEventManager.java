/*
 * Turns ranging results into enter, near and exit events for individual beacons and reports each
 * one to the web API, feeding the replies back as campaigns and per-beacon near settings. Every
 * ranging callback first handles the beacons it lists, then lowers a count for this region's
 * beacons that were missing and fires exit for any that reach zero. Each event zips a request from
 * BeaconActionRequestProvider with the web API from FreckleWebApiProvider, calls the matching
 * endpoint and hands the reply to ActionHandler. Overrides are keyed by a dot-joined string of
 * three identifiers, so both getFormatted overloads must give the same key for one beacon.
 */
package com.sytabex.sdk.beacon.alt;

import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.ActionResponse;
import com.sytabex.sdk.webapi.freckle.model.BeaconActionRequest;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BeaconEventManager implements RangeNotifier {
    private final String TAG = "BeaconEventManager";

    Scheduler scheduler;
    /**
     * Beacons currently counted as present, mapped to how many more missed callbacks they may
     * survive; 0 means exited.
     */
    HashMap<Beacon, Integer> ranged_beacons;
    /**
     * Near settings taken from web replies, keyed by getFormatted of the model beacon.
     */
    HashMap<String, com.sytabex.sdk.webapi.freckle.model.Beacon> beacon_near_overrides;
    /**
     * Beacons whose near event was already sent; a beacon is removed on exit, so near fires at
     * most once per visit.
     */
    ArrayList<Beacon> neared_beacons;
    CampaignNotifier campaignNotifier;
    FreckleWebApiProvider apiProvider;
    BeaconActionRequestProvider actionRequestProvider;
    Logger logger;
    CompositeSubscription subscriptions;

    /**
     * A beacon must be missing from five consecutive callbacks for its region before it counts as
     * exited.
     */
    private final Integer MAX_MISSING_COUNT = 5;
    /**
     * Default near radius in metres for a beacon with no override.
     */
    private final Integer NEAR_DIST_METRES = 1;

    @Inject
    public BeaconEventManager(FreckleWebApiProvider apiProvider,
                              CampaignNotifier campaignNotifier,
                              BeaconActionRequestProvider actionRequestProvider,
                              Logger logger){
        ranged_beacons = new HashMap<>(10);
        beacon_near_overrides = new HashMap<>(10);
        neared_beacons = new ArrayList<>(20);
        scheduler = Schedulers.io();
        this.apiProvider = apiProvider;
        this.campaignNotifier = campaignNotifier;
        this.actionRequestProvider = actionRequestProvider;
        this.logger = logger;
        this.subscriptions = new CompositeSubscription();
    }

    public void stop(){
        ranged_beacons.clear();
        beacon_near_overrides.clear();
    }

    @Override
    public synchronized void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        // A null or empty collection skips event handling but still runs the counting below, so
        // absences are still counted.
        if (beacons != null && !beacons.isEmpty()){

            for (Beacon beacon : beacons){
                if (beacon != null){
                    if (!isBeaconEntered(beacon)){
                        // The first sighting records the beacon and sends enter; later sightings
                        // are only logged.
                        onBeaconEntered(beacon);
                    } else {
                        onKnownBeaconRanged(beacon);
                    }
                    // Near is tested on every sighting, including the first; onBeaconNear keeps it
                    // to one event per visit.
                    if (isBeaconNear(beacon)){
                        onBeaconNear(beacon);
                    }
                }
            }
        }

        // Runs after entry handling, so a beacon first seen in this callback already has a count,
        // which is set to 5 again here because it is present.
        setVisibilityCount(beacons, region);

        // An explicit iterator lets entries be removed while walking the map; each entry is
        // removed before onBeaconExited runs.
        Iterator<Map.Entry<Beacon, Integer>> iterator = ranged_beacons.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Beacon, Integer> rangedBeacon = iterator.next();
            if (isBeaconExited(rangedBeacon.getKey())) {
                iterator.remove();
                onBeaconExited(rangedBeacon.getKey());
            }
        }
    }

    /**
     * Example: a beacon of this region at 5 that is absent from five callbacks goes 4, 3, 2, 1, 0
     * and is exited after the fifth; one sighting in between puts it back to 5, and the floor
     * stops the count at 0.
     */
    void setVisibilityCount(Collection<Beacon> beacons, Region region){
        if (region != null && ranged_beacons != null && !ranged_beacons.isEmpty()){
            for (Map.Entry<Beacon, Integer> entry: ranged_beacons.entrySet()) {
                // Only this region's beacons are counted; callbacks for other regions leave them.
                if (isRegionMatch(entry.getKey(), region) &&
                        beacons != null && !beacons.isEmpty() && beacons.contains(entry.getKey())){
                    entry.setValue(MAX_MISSING_COUNT);
                } else if (isRegionMatch(entry.getKey(), region)) {
                    int current_count = entry.getValue();
                    if (--current_count<0){
                        current_count = 0;
                    }
                    entry.setValue(current_count);
                }
            }
        }
    }

    void onKnownBeaconRanged(Beacon beacon) {
        logger.d(TAG, "onKnownBeaconRanged", "Beacon:", getFormatted(beacon),
                                           "Distance: " + beacon.getDistance());
    }

    void onBeaconEntered(Beacon beacon) {
        // The count starts at the full 5.
        ranged_beacons.put(beacon, MAX_MISSING_COUNT);
        subscriptions.add(
                Observable.zip(getActionRequest(beacon), apiProvider.observeFreckleWebApi(), new EnterCall())
                        .subscribeOn(scheduler)
                        .observeOn(scheduler)
                        .subscribe(new ActionHandler()));
    }

    void onBeaconExited(Beacon beacon){
        // Dropping the override and the near record lets the next visit start with default near
        // rules and a fresh near event.
        removeOverride(beacon);
        neared_beacons.remove(beacon);
        subscriptions.add(
                Observable.zip(getActionRequest(beacon),apiProvider.observeFreckleWebApi(), new ExitCall())
                        .subscribeOn(scheduler)
                        .observeOn(scheduler)
                        .subscribe(new ActionHandler()));
    }

    void onBeaconNear(Beacon beacon){
        // Skipped if near was already sent this visit, or if an override exists with near
        // proximity disabled; without an override the default radius applies.
        if (!isNearCalled(beacon) &&
                (!hasOverride(beacon) || getOverride(beacon).isNearProximityEnabled() )) {
            // Recorded before the request is sent, so the next ranging callback cannot send near a
            // second time.
            neared_beacons.add(beacon);
            subscriptions.add(
                    Observable.zip(getActionRequest(beacon), apiProvider.observeFreckleWebApi(), new NearCall())
                            .subscribeOn(scheduler)
                            .observeOn(scheduler)
                            .subscribe(new ActionHandler()));
        }
    }

    /**
     * Only beacons with near proximity enabled become overrides here, whereas ActionHandler stores
     * any beacon found in a reply.
     */
    void onBeaconUpdate(com.sytabex.sdk.webapi.freckle.model.Beacon beacon){
        if (beacon.isNearProximityEnabled()){
            addOverride(beacon);
        }
    }

    //region conditionals
    boolean isRegionMatch(Beacon beacon, Region region){
        return region.matchesBeacon(beacon);
    }

    boolean isBeaconEntered(Beacon beacon){
        return ranged_beacons.containsKey(beacon);
    }

    boolean isBeaconExited(Beacon beacon){
        // Called only for keys already in the map, so the Integer is never null; it is unboxed and
        // compared with zero.
        return ranged_beacons.get(beacon) == 0;
    }

    boolean isBeaconNear(Beacon beacon){
        if (hasOverride(beacon)){
            // Example: with an override of 3 metres a beacon at 2.5 m is near; without one it
            // needs 1 m or less.
            return beacon.getDistance() <= getOverride(beacon).getNearProximity_metres();
        } else {
            return beacon.getDistance() <= NEAR_DIST_METRES;
        }
    }

    boolean isNearCalled(Beacon beacon) {
        return neared_beacons.contains(beacon);
    }
    //endregion

    String getFormatted(Beacon beacon){
        // Key for a library beacon: its three identifiers joined by dots.
        return beacon.getId1().toString() + "."
                + beacon.getId2().toString() + "."
                + beacon.getId3().toString();
    }

    String getFormatted(com.sytabex.sdk.webapi.freckle.model.Beacon beacon){
        return beacon.getUuid() + "."
                + beacon.getMajor() + "."
                + beacon.getMinor();
    }

    private Observable<BeaconActionRequest> getActionRequest(Beacon beacon) {
        return actionRequestProvider.provideRequest(new com.sytabex.sdk.webapi.freckle.model.Beacon(beacon));
    }

    Scheduler useTestSchedulers(){
        // Later subscriptions use the test scheduler, which is returned so a test can advance it;
        // subscriptions already made keep the io scheduler.
        scheduler = Schedulers.test();
        return scheduler;
    }

    //region Overrides
    boolean hasOverride(com.sytabex.sdk.webapi.freckle.model.Beacon beacon) {
        return beacon_near_overrides.containsKey(getFormatted(beacon));
    }

    boolean hasOverride(Beacon beacon) {
        return beacon_near_overrides.containsKey(getFormatted(beacon));
    }

    /**
     * Web responses add overrides on an io thread; ranging reads them holding the same lock.
     */
    synchronized void addOverride(com.sytabex.sdk.webapi.freckle.model.Beacon beacon){
        beacon_near_overrides.put(getFormatted(beacon), beacon);
    }

    void removeOverride(Beacon beacon){
        // Reached from onBeaconExited while didRangeBeaconsInRegion holds this object's lock.
        beacon_near_overrides.remove(getFormatted(beacon));
    }

    com.sytabex.sdk.webapi.freckle.model.Beacon getOverride(Beacon beacon) {
        return beacon_near_overrides.get(getFormatted(beacon));
    }
    //endregion

    //region Rx
    private class ActionHandler implements Observer<ActionResponse> {

            @Override
            public void onNext (ActionResponse actionResponse){
                // A null reply is logged and otherwise ignored.
                if (actionResponse == null){
                    logger.d(TAG, "ActionHandler", "null response...");
                } else {
                    if(actionResponse.getCampaign() != null){
                        // A campaign in the reply goes to the campaign notifier; a beacon in the
                        // reply becomes the override used by later near checks.
                        campaignNotifier.onNext(actionResponse.getCampaign());
                    }
                    if(actionResponse.getBeacon() != null){
                        addOverride(actionResponse.getBeacon());
                    }
                }
            }

            @Override
            public void onError (Throwable e){
                // Errors, including exceptions thrown by the web call inside zip, end only this
                // one event's subscription.
                logger.e(TAG, e, "ActionHandler", "onError");
            }

            @Override
            public void onCompleted () {
                logger.d(TAG, "ActionHandler", "onCompleted");
            }
    }

    /**
     * zip pairs the first request with the first web API value and passes both here; each call
     * class differs only in the endpoint it hits.
     */
    private class EnterCall implements Func2<BeaconActionRequest, FreckleWebApi, ActionResponse> {

        @Override
        public ActionResponse call(BeaconActionRequest request, FreckleWebApi freckleWebApi) {
            return freckleWebApi.enter(request);
        }
    }

    private class ExitCall implements Func2<BeaconActionRequest, FreckleWebApi, ActionResponse> {

        @Override
        public ActionResponse call(BeaconActionRequest request, FreckleWebApi freckleWebApi) {
            return freckleWebApi.exit(request);
        }
    }

    private class NearCall implements Func2<BeaconActionRequest, FreckleWebApi, ActionResponse> {

        @Override
        public ActionResponse call(BeaconActionRequest request, FreckleWebApi freckleWebApi) {
            return freckleWebApi.near(request);
        }
    }
    //endregion

}
