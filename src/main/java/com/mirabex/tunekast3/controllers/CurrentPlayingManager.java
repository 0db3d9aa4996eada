/*
 * Keeps the latest CurrentMaster from a polling controller and fans each new one out to registered
 * listeners on a host-supplied handler. A WorkAdapter supplies the context used for RoboGuice
 * member injection, the handler, the broadcast group adapter and the starting CurrentMaster. The
 * two adapters below forward these from AutoMusicService or MainActivity. start() seeds the poller
 * and lastLoaded with the starting value and hands the poller the injected model adapter and the
 * local uiAdapter. When the poller calls updateUI, the result is recorded, every listener is
 * posted, and the poller's continuation runs. stop() only ends polling, while dispose() also drops
 * all listeners.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.auto.AutoMusicService;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.polling.CurrentMasterModelAdapter;
import com.mirabex.tunekast3.polling.CurrentPlayingPollingController;
import com.mirabex.tunekast3.polling.UIAdapter;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.util.HashSet;

import roboguice.RoboGuice;

public class CurrentPlayingManager {

    @Inject
    private CurrentPlayingPollingController poolingController;

    @Inject
    private CurrentMasterModelAdapter modelAdapter;

    /**
     * Every access shown happens inside synchronized (this). Being a HashSet, registering the same
     * listener twice keeps a single entry.
     */
    private HashSet<RunnableWithParams<CurrentMaster>> listeners = new HashSet<>();

    /**
     * Null until start() runs, then replaced by each result the poller delivers through uiAdapter.
     */
    private CurrentMaster lastLoaded;

    private WorkAdapter workAdapter;

    /**
     * Records the data first, so getLastLoaded already returns it when listeners run, then
     * notifies listeners. afterUpdate runs last, after listeners have been posted, not after they
     * have run.
     */
    private UIAdapter<CurrentMaster> uiAdapter = new UIAdapter<CurrentMaster>() {
        @Override
        public void updateUI(CurrentMaster data, Runnable afterUpdate) {

            lastLoaded = data;
            fireListeners(data);
            afterUpdate.run();
        }
    };

    public CurrentPlayingManager(WorkAdapter workAdapter) {
        this.workAdapter = workAdapter;
        // poolingController and modelAdapter stay null until this injection, so it must happen
        // before start() or requestRefresh(). The adapter's context selects the RoboGuice
        // injector.
        RoboGuice.injectMembers(workAdapter.context(), this);
    }

    public void requestRefresh() {
        poolingController.refresh();
    }

    public void start() {
        // The poller model and lastLoaded both come from the start master, so getLastLoaded
        // returns it before the first polled result arrives.
        poolingController.setModel(workAdapter.getStartCurrentMaster());
        lastLoaded = workAdapter.getStartCurrentMaster();
        poolingController.start(modelAdapter, uiAdapter, true, workAdapter.getBroadcastGroupAdapter());
    }

    public void stop() {
        poolingController.finish();
    }

    /**
     * Unlike stop(), this also clears listeners, so results delivered afterwards reach nobody.
     */
    public void dispose() {
        poolingController.finish();
        synchronized (this) {
            listeners.clear();
        }
    }

    private void fireListeners(CurrentMaster data) {

        synchronized (this) {
            // Each listener receives the value through setParam and is then posted, so it runs on
            // the handler's thread rather than the poller's.
            for (RunnableWithParams<CurrentMaster> r : listeners) {
                r.setParam(data);
                workAdapter.handler().post(r);
            }
        }
    }

    public void registerListener(RunnableWithParams<CurrentMaster> listener) {
        synchronized (this) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(RunnableWithParams<CurrentMaster> listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    public CurrentMaster getLastLoaded() {
        return lastLoaded;
    }

    /**
     * Host hooks the manager needs. context() drives injection in the constructor, and the others
     * are read in start() and on each update.
     */
    public static interface WorkAdapter {
        HandlerWrapper handler();

        Context context();

        BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter();

        CurrentMaster getStartCurrentMaster();
    }

    public static class AutoMusicServiceAdapter implements WorkAdapter {

        private AutoMusicService autoMusicService;

        public AutoMusicServiceAdapter(AutoMusicService service) {
            autoMusicService = service;
        }

        @Override
        public HandlerWrapper handler() {
            return autoMusicService.getHandlerWrapper();
        }

        @Override
        public Context context() {
            return autoMusicService;
        }

        @Override
        public BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter() {
            return autoMusicService.getBroadcastGroupAdapter();
        }

        @Override
        public CurrentMaster getStartCurrentMaster() {
            return autoMusicService.getStartCurrentMaster();
        }
    }

    public static class MainActivityAdapter implements WorkAdapter {

        private MainActivity mainActivity;

        public MainActivityAdapter(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public HandlerWrapper handler() {
            return mainActivity.getHandlerWrapper();
        }

        @Override
        public Context context() {
            return mainActivity;
        }

        @Override
        public BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter() {
            return mainActivity.getBroadcastGroupAdapter();
        }

        @Override
        public CurrentMaster getStartCurrentMaster() {
            return mainActivity.getStartCurrentMaster();
        }
    }
}
