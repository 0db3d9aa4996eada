/*
 * Wraps MediaServiceAccessor as one shared entry point for playback control and adds failover
 * across a list of stream URLs. play(List, ...) and prepareStream store the full list and a
 * working copy; when a local broadcast with ERROR_NOTIFY_ACTION arrives, the receiver drops the
 * head URL and replays the next one on a short "reconnect" thread. When the copy runs out, it
 * broadcasts ERROR_NOTIFY_STOP_ACTION and schedules one restart of the whole list through the
 * handler after a delay. The tryToReconnect flag links these paths: stop, pause, resume, native
 * play and prepareStream clear it, which cancels that pending restart. initialize must run first,
 * since it creates the accessor and registers the receiver.
 */
package com.mirabex.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerInterface;
import com.axhive.utils.HandlerWithDelayInterface;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Guice keeps one instance, so URL lists, retry counters and the registered receiver are shared by
 * every caller that injects it.
 */
@Singleton
public class MediaServiceFacade {

    /**
     * Delay in milliseconds before the whole URL list is retried once after every URL has failed.
     */
    private static final long RECONNECTION_BY_ERROR_TIMEOUT = 15000L;
    /**
     * Number of extra passes over the full list before giving up. At 0, the list is never refilled
     * inside the error receiver.
     */
    private static final int LIST_ATTEMPTS = 0;
    /**
     * Number of extra retries of the current head URL before it is dropped. At 0, each error drops
     * the head URL at once.
     */
    private static final int ATTEMPTS = 0;

    /**
     * Local broadcast action that triggers the failover logic in the receiver below.
     */
    public static final String ERROR_NOTIFY_ACTION = "com.mirabex.tunekast3.errornotify";
    public static final String ERROR_NOTIFY_STOP_ACTION = "com.mirabex.tunekast3.errorNotifyStop";
    /**
     * The intent extras below are read back by playFirstUrlFromCurrentList to replay with the same
     * play context, numeric context and notification flag.
     */
    public static final String ERROR_NOTIFY_URL = "error url";
    public static final String ERROR_NOTIFY_CONTEXT = "error context";
    public static final String ERROR_NOTIFY_SHOW_NOTIFY = "error show notify";
    public static final String ERROR_NOTIFY_PLAY_CONTEXT = "error play context";
    private MediaServiceAccessor serviceAccessor;
    private Context context;
    private HandlerWithDelayInterface handler;
    /**
     * Guards against registering the same receiver twice, since initialize can be called again.
     */
    private boolean isBroadcastRegistered = false;
    private BroadcastReceiver broadcastReceiver;
    private static final int RECONNECT_WAIT_PERIOD = 200;
    /**
     * The thread that waits briefly and then replays the next URL. It is replaced on each failover
     * and interrupted by stopReconnectThreadAndNotify.
     */
    protected Thread reconnectThread = null;
    /**
     * The first lock serialises creating and stopping reconnectThread. The second lock guards only
     * the active flag, so the flag can be read without waiting on a join.
     */
    private Object reconnectThreadLockObject = new Object();
    private Object reconnectThreadActiveLockObject = new Object();
    private boolean reconnectThreadActive = false;

    /**
     * Filled by field injection and handed to the accessor once the service is ready. The play
     * overloads also read the default play context from it.
     */
    @Inject
    private IMediaPreferences mediaPreferences;
    @Inject
    private IMediaNotifications mediaNotifications;

    /**
     * currentUrlList is a mutable copy consumed from the head on each error. allUrlList is the
     * untouched source used to refill it.
     */
    private List<String> currentUrlList;
    private List<String> allUrlList;

    /**
     * Counters are reset to the constants whenever a new list is set or a delayed restart begins.
     */
    private int attempts = ATTEMPTS;
    private int listAttempts = LIST_ATTEMPTS;

    /**
     * True only while a delayed whole-list restart is pending. It also decides whether the stop
     * broadcast asks for an error message to be shown.
     */
    private boolean tryToReconnect = false;



    /**
     * The accessor is built only on the first call. Later calls only update context and handler
     * and make sure the receiver is registered.
     */
    public void initialize(Context context, HandlerWithDelayInterface handler) {
        this.context = context;
        this.handler = handler;
        if (serviceAccessor == null) {
            serviceAccessor = new MediaServiceAccessor(context);
            // Preferences and notifications are passed on only after the service reports ready,
            // and only if isReady still holds when the callback runs.
            isServiceReadyAsync(new Runnable() {

                @Override
                public void run() {
                    if (serviceAccessor.isReady()) {
                        serviceAccessor.setMediaPreferences(mediaPreferences);
                        serviceAccessor.setMediaNotifications(mediaNotifications);
                    }
                }
            }, handler);
        }
        registerReceiver();
    }

    /**
     * Uses the local broadcast manager, so only broadcasts sent inside this app process reach the
     * receiver.
     */
    private void registerReceiver() {
        if (!isBroadcastRegistered) {
        LocalBroadcastManager.getInstance(context).registerReceiver(getBroadcastReceiver(), new IntentFilter(ERROR_NOTIFY_ACTION));
        isBroadcastRegistered = true;
        }
    }


    /**
     * Creates the receiver lazily and caches it, so onDestroy unregisters the same instance that
     * was registered.
     */
    private BroadcastReceiver getBroadcastReceiver() {
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {

                    final boolean showError;
                    final boolean needRegainPlayUrlList;

                    LogFactory.get().e(MediaServiceFacade.class, "Receive stream error, try to reconnect");

                    // With no list set, or an empty one, there is nothing to fail over to, so the
                    // error is reported at once.
                    if (allUrlList != null && allUrlList.size() > 0) {
                        // With ATTEMPTS at 0, this branch runs on every error. Example: for [a, b,
                        // c], the first error removes a and replays b.
                        if (attempts <= 0) {
                            LogFactory.get().e(MediaServiceFacade.class, "To many attempt to connect to url(0), connect to next url, list=" + currentUrlList);
                            // The size check keeps remove(0) from throwing when a previous error
                            // already emptied the copy.
                            if (currentUrlList.size() > 0) {
                                currentUrlList.remove(0);
                                attempts = ATTEMPTS;
                            }
                        } else {
                            LogFactory.get().e(MediaServiceFacade.class, "Try to reconnect to url(0), list=" + currentUrlList);
                            attempts--;
                        }
                        // Continuing the example, the third error removes c and leaves the copy
                        // empty. With listAttempts at 0, this leads to showError.
                        if (currentUrlList == null || currentUrlList.size() == 0) {
                            if (listAttempts <= 0) {
                                LogFactory.get().e(MediaServiceFacade.class, "Too many atempts. Looks like can`t start playig");
                                showError = true;
                                needRegainPlayUrlList = false;
                            } else {
                                listAttempts--;
                                // Refills the copy from the full list, starting a fresh pass from
                                // the first URL.
                                currentUrlList = new ArrayList<String>(allUrlList.size());
                                currentUrlList.addAll(allUrlList);
                                attempts = ATTEMPTS;
                                LogFactory.get().e(MediaServiceFacade.class, "Reset stream urls sequence, listAttempts=" + listAttempts);
                                needRegainPlayUrlList = true;
                                showError = false;
                            }
                        } else {
                            needRegainPlayUrlList = true;
                            showError = false;
                        }
                    } else {
                        needRegainPlayUrlList = false;
                        showError = true;
                        LogFactory.get().e(MediaServiceFacade.class, "Urls is empty :(, problems with list of urls.");
                    }

                    // The flag pair picks the outcome: show the error and schedule a delayed
                    // restart, or replay the new head URL now.
                    if (showError) {
                        if (needRegainPlayUrlList) {
                            LogFactory.get().e(MediaServiceFacade.class, "\n\n\n\nLogical failure, we have ERROR and we need to PLAY!\n\n\n\n");
                        }
                        // send notify
                        Intent errorIntent = new Intent(ERROR_NOTIFY_STOP_ACTION);
                        // On the first failure tryToReconnect is still false, so the message is
                        // shown. While a restart is already pending, later stop broadcasts ask for
                        // no message.
                        errorIntent.putExtra("SHOW_ERROR_MESSAGE", !tryToReconnect);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);

                        tryToReconnect = true;
                        // The restart runs later on the handler's thread and re-checks state then,
                        // so a stop or new play in the meantime cancels it.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Only contexts 0, 2 and 4 are restarted. getContext returns -1
                                // without an accessor, which fails this test.
                                boolean isRadio = getContext() == 0 ||
                                        getContext() == 2 ||
                                        getContext() == 4;
                                boolean isStopped = getState() == MediaPlayerService.STATE_STOPPED ||
                                        getState() == MediaPlayerService.STATE_PAUSED;
                                // Restarts only if playback is still stopped or paused and no
                                // control call has cleared tryToReconnect in those 15 seconds.
                                if (isRadio && isStopped && tryToReconnect && allUrlList != null) {
                                    LogFactory.get().i(MediaServiceFacade.class, "Try to restart stream after error");
                                    listAttempts = LIST_ATTEMPTS;
                                    attempts = ATTEMPTS;
                                    // Resets counters and the copy in place, then replays the
                                    // first URL with the extras of the error intent that started
                                    // this cycle.
                                    currentUrlList.clear();
                                    currentUrlList.addAll(allUrlList);
                                    playFirstUrlFromCurrentList(intent);
                                } else {
                                    LogFactory.get().i(MediaServiceFacade.class, "Restart: play stream or restart was cancel");
                                    tryToReconnect = false;
                                }
                            }
                        }, RECONNECTION_BY_ERROR_TIMEOUT);
                    } else {
                        // needRegainPlayUrlList without showError means a URL is still left, so
                        // the head of the copy is played right away.
                        if (needRegainPlayUrlList) {
                            playFirstUrlFromCurrentList(intent);
                        } else {
                            LogFactory.get().e(MediaServiceFacade.class, "\n\n\n\nLogical failure, we have NOT errors  and we does NOT need to play!\n\n\n\n");
                        }
                    }
                }

                // Reads play context, numeric context (default 0) and notification flag (default
                // false) from the error intent, then plays the current head URL.
                private void playFirstUrlFromCurrentList(final Intent intent) {
                    final int contextForPlay = intent.getIntExtra(ERROR_NOTIFY_CONTEXT, 0);
                    final boolean showNotificationMessage = intent.getBooleanExtra(ERROR_NOTIFY_SHOW_NOTIFY, false);
                    final String playContext = intent.getStringExtra(ERROR_NOTIFY_PLAY_CONTEXT);
                    if (currentUrlList != null && currentUrlList.size() > 0) {
                        final String url = currentUrlList.get(0);
                        LogFactory.get().e(MediaServiceFacade.class, "Stream url " + url + " try start again");
                        // Holding the lock while creating and starting the thread keeps
                        // stopReconnectThreadAndNotify from seeing a half-assigned
                        // reconnectThread.
                        synchronized (reconnectThreadLockObject) {
                            setReconnectThreadActive(true);
                            reconnectThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Thread.interrupted clears the flag. It is checked before
                                        // and after the 200 ms sleep, so an interrupt at any of
                                        // these points cancels the replay.
                                        if (Thread.interrupted() == true)
                                            return;
                                        try {
                                            Thread.sleep(RECONNECT_WAIT_PERIOD);
                                        } catch (InterruptedException e) {
                                            return;
                                        }
                                        if (Thread.interrupted()) {
                                            return;
                                        }
                                        internalPlay(playContext, url, contextForPlay, showNotificationMessage);
                                    }
                                    finally {
                                        // Runs on every exit path, so a cancelled or finished
                                        // reconnect never leaves the active flag set.
                                        setReconnectThreadActive(false);
                                    }

                                }
                            }, "reconnect");
                            reconnectThread.start();
                        }

                    }
                    else {
                        LogFactory.get().e(MediaServiceFacade.class, "\n\n\n\nLogical failure, we have not urls to play, but playing was started!\n\n\n\n");
                    }
                }
            };
        }
        return broadcastReceiver;
    }



    /**
     * Sets up the list and counters like play(List), but only prepares the first URL instead of
     * playing it. It also cancels any pending restart.
     */
    public synchronized void prepareStream(List<String> urlList) {
        allUrlList = urlList;
        // Uses a copy so that removing failed URLs never changes the caller's list, which is kept
        // as allUrlList.
        currentUrlList = new ArrayList<String>(allUrlList.size());
        currentUrlList.addAll(allUrlList);
        listAttempts = LIST_ATTEMPTS;
        attempts = ATTEMPTS;
        tryToReconnect = false;
        if (allUrlList.size() > 0) {
            serviceAccessor.prepareStream(allUrlList.get(0));
        } else {
            // An empty list sends the stop broadcast at once, so listeners leave any loading
            // state.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ERROR_NOTIFY_STOP_ACTION));
            LogFactory.get().e(MediaServiceFacade.class, "\n\n\n\nERROR there is no urls to play, size == 0!\n\n\n\n");
        }

    }

    public synchronized String getUrl() {
        return serviceAccessor.getUrl();
    }

    public synchronized String getEpisodeAudioUrl() {
        return serviceAccessor.getEpisodeAudioUrl();
    }

    public synchronized void setEpisodeAudioUrl(String episodeAudioUrl) {
        serviceAccessor.setEpisodeAudioUrl(episodeAudioUrl);
    }

    /**
     * A RemoteException is only logged, and no playback is started.
     */
    public synchronized void play(String url, boolean showNotificationMessage) {
        try {
            play(mediaPreferences.getDefaultPlayContext(), url, showNotificationMessage);
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceFacade.class, "Can't execute method", e);
        }
    }

    public synchronized void play(String url, int context, boolean showNotificationMessage) {
        try {
            play(mediaPreferences.getDefaultPlayContext(), url, context, showNotificationMessage);
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceFacade.class, "Can't execute method", e);
        }

    }

    /**
     * Uses 0 as the numeric context, unlike playNative, which defaults to 1.
     */
    public synchronized void play(String playContext, String url, boolean showNotificationMessage) {
        play(playContext, url, 0, showNotificationMessage);

    }

    /**
     * Unlike prepareStream, this leaves tryToReconnect as it is. A pending delayed restart can
     * still run later if the player is stopped then.
     */
    public synchronized void play(List<String> urlList, int context, boolean showNotificationMessage) {
        try {
            allUrlList = urlList;
            currentUrlList = new ArrayList<String>(allUrlList.size());
            currentUrlList.addAll(allUrlList);
            listAttempts = LIST_ATTEMPTS;
            attempts = ATTEMPTS;
            if (allUrlList.size() > 0) {
                play(mediaPreferences.getDefaultPlayContext(), allUrlList.get(0), context, showNotificationMessage);
            } else {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(ERROR_NOTIFY_STOP_ACTION));
                LogFactory.get().e(MediaServiceFacade.class, "\n\n\n\nERROR there is no urls to play, size == 0!\n\n\n\n");
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceFacade.class, "Can't execute method", e);
        }
    }

    /**
     * Returns at once because internalPlay hands the work to its own thread.
     */
    public synchronized void play(String playContext, String url, int context, boolean showNotificationMessage) {
        internalPlay(playContext, url, context, showNotificationMessage);
    }

    /**
     * Not synchronized. The reconnect thread calls it directly, and a new "internalPlay" thread is
     * started for each call, so the caller never waits on playCLib.
     */
    public void internalPlay(final String playContext, final String url, final int context, final boolean showNotificationMessage) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LogFactory.get().e(MediaServiceFacade.class, "in internal Play");
                serviceAccessor.playCLib(playContext, url, context, showNotificationMessage);
            }
        }, "internalPlay").start();
    }

    /**
     * The default play context comes from preferences. A RemoteException is logged and nothing
     * plays.
     */
    public synchronized void playNative(String url, int position, boolean showNotificationMessage) {
        try {
            playNative(mediaPreferences.getDefaultPlayContext(), url, position, showNotificationMessage);
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceFacade.class, "Can't execute method", e);
        }
    }

    public synchronized void playNative(String playContext, String url, int position, boolean showNotificationMessage) {
        // Native playback uses 1 as its default numeric context.
        playNative(playContext, url, position, 1, showNotificationMessage);
    }

    /**
     * Clearing tryToReconnect first keeps a pending error restart from taking over this native
     * playback.
     */
    public synchronized void playNative(String playContext, String url, int position, int context, boolean showNotificationMessage) {
        tryToReconnect = false;
        serviceAccessor.playNative(playContext, url, position, context, showNotificationMessage);
    }

    public synchronized boolean isReady() {
        return serviceAccessor.isReady();
    }

    /**
     * The order matters: cancel the pending restart, stop any reconnect thread, then stop the
     * player, so nothing restarts playback afterwards.
     */
    public synchronized void stop(boolean showNotificationMessage) {
        tryToReconnect = false;
        stopReconnectThreadAndNotify();
        LogFactory.get().i(MediaServiceFacade.class, "stopping CLib Player");
        serviceAccessor.stopCLib(showNotificationMessage);
    }

    /**
     * Sends ERROR_NOTIFY_STOP_ACTION only when a live reconnect thread was actually interrupted
     * and joined.
     */
    private void stopReconnectThreadAndNotify() {
        // The unlocked check of the active flag skips the lock when no reconnect is in progress.
        if(isReconnectThreadActive())
        {
            synchronized (reconnectThreadLockObject) {
                if (reconnectThread != null && reconnectThread.isAlive()) {
                    LogFactory.get().i(MediaServiceFacade.class, "stopping reconnectThread");
                    reconnectThread.interrupt();
                    try {
                        // Waits for the thread to finish, so no delayed internalPlay call can
                        // start after stop returns.
                        reconnectThread.join();
                    } catch (InterruptedException e) {
                        LogFactory.get().e(MediaPlayerService.class, "reconnectThread stop is interruped", e);
                    }
                    reconnectThread = null;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ERROR_NOTIFY_STOP_ACTION));
                }
            }
        }
    }

    /**
     * Same sequence as stop(boolean), but passes stopContext on to the accessor.
     */
    public synchronized void stop(int stopContext, boolean showNotificationMessage) {
        tryToReconnect = false;
        stopReconnectThreadAndNotify();
        LogFactory.get().i(MediaPlayerService.class, "stopping CLib Player");
        serviceAccessor.stopCLib(stopContext, showNotificationMessage);
    }

    /**
     * Each native control call clears tryToReconnect, which cancels a pending error restart.
     */
    public synchronized void pauseNative( boolean showNotificationMessage) {
        tryToReconnect = false;
        serviceAccessor.pause(showNotificationMessage);
    }

    public synchronized void resumeNative(boolean showNotificationMessage) {
        tryToReconnect = false;
        serviceAccessor.resume(showNotificationMessage);
    }

    public synchronized void stopNative(boolean showNotificationMessage) {
        tryToReconnect = false;
        serviceAccessor.stopNative(showNotificationMessage);
    }

    public synchronized void stopNative(int stopContext, boolean showNotificationMessage) {
        tryToReconnect = false;
        serviceAccessor.stopNative(stopContext, showNotificationMessage);
    }

    /**
     * These getters return -1 before initialize has created the accessor, instead of throwing.
     */
    public synchronized int getState() {
        return serviceAccessor != null ? serviceAccessor.state() : -1;
    }

    public synchronized int getType() {
        return serviceAccessor != null ? serviceAccessor.getType() : -1;
    }

    public synchronized int getContext() {
        return serviceAccessor != null ? serviceAccessor.getContext() : -1;
    }

    /**
     * Not synchronized, unlike most accessor calls here, so it does not wait on the facade lock.
     */
    public void notifySongChanged(String track) {
        serviceAccessor.notifySongChanged(track);
    }

    public synchronized boolean isWorking() {
        return serviceAccessor.isWorking();
    }

    public synchronized int getNativePosition() {
        return serviceAccessor.getPosition();
    }

    public synchronized int getNativeDuration() {
        return serviceAccessor.getDuration();
    }

    public synchronized void seekNative(int milliseconds) {
        serviceAccessor.seek(milliseconds);
    }

    /**
     * Both ready helpers call the accessor directly, so they require initialize to have run first.
     */
    public void isReadyAsync(Runnable readyListener, HandlerInterface handler) {
        serviceAccessor.isReadyAsync(readyListener, handler);
    }

    public void isServiceReadyAsync(Runnable readyListener, HandlerWithDelayInterface handler) {
        serviceAccessor.isServiceReadyAsync(readyListener, handler);
    }

    public void requestMetadataEnabled() {
        serviceAccessor.requestMetadataEnabled();
    }

    /**
     * Unregisters the cached receiver so that no further error broadcasts start failover.
     */
    public void onDestroy() {
        if (isBroadcastRegistered) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getBroadcastReceiver());
            isBroadcastRegistered = false;
        }
        if (serviceAccessor != null) {
            // Clearing the flag makes a delayed restart that is still queued fall through to its
            // cancel branch.
            tryToReconnect = false;
            serviceAccessor.onDestroy();
        }
    }

    /**
     * Set by the reconnect thread on start and exit, and read by stopReconnectThreadAndNotify to
     * decide whether to stop it.
     */
    public void setReconnectThreadActive(boolean reconnectThreadActive) {
        synchronized (reconnectThreadActiveLockObject) {
            this.reconnectThreadActive = reconnectThreadActive;
        }
    }

    public boolean isReconnectThreadActive() {
        synchronized (reconnectThreadActiveLockObject) {
            return reconnectThreadActive;
        }
    }
}
