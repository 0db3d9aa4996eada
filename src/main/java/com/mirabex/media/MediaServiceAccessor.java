package com.mirabex.media;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerInterface;
import com.axhive.utils.HandlerWithDelayInterface;

/**
 * Provides access to MediaPlayerService with pre-checks when service interacts with external sources
 */
    public class MediaServiceAccessor extends BaseServiceAccessor<IMediaService> {

    /***
     * Instantiates new MediaServiceAccessor and binds player service
     */
    public MediaServiceAccessor(Context context) {
        super(context);
    }

    @Override
    protected Class<?> getServiceClass() {
        return MediaPlayerService.class;
    }

    @Override
    protected IMediaService createServiceStub(IBinder binder) {
        // asInterface returns the local object when the service runs in this process. Otherwise it
        // returns a proxy whose calls can throw RemoteException.
        return IMediaService.Stub.asInterface(binder);
    }

    /***
     * Passes media preferences object to the service
     */
    public void setMediaPreferences(IMediaPreferences preferences) {
        // Like every call in this class, this is skipped without notice while the service is
        // unbound. A RemoteException is logged and not rethrown.
        try {
            if (isReady()) {
                getService().setMediaPreferences(preferences);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }


    /***
     * Passes media notifications object to the service
     */
    public void setMediaNotifications(IMediaNotifications notifications) {
        try {
            if (isReady()) {
                getService().setMediaNotifications(notifications);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Raises metadata flag to enabled in the media library
     */
    public void requestMetadataEnabled() {
        try {
            if (isReady()) {
                getService().requestStreamMetadataEnabled();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Checks whether service is up and running
     */
    public boolean isReady() {
        // True as soon as a service interface exists. This says nothing about whether media
        // preferences have arrived.
        return getService() != null;
    }


    /***
     * Checks whether service is up and running and media preferences has been obtained
     */
    public boolean isPreferencesReady() {
        try {
            if (isReady()) {
                return getService().isMediaPreferencesReady();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // An unbound service and a failed remote call both read as not ready.
        return false;
    }

    /***
     * Checks whether service is up and running (asynchronous method suitable for UI)
     */
    public void isServiceReadyAsync(final Runnable readyListener, final HandlerWithDelayInterface handler) {
        // Already bound: the listener is posted to the handler if one is given. Without a handler
        // it runs synchronously on the calling thread.
        if (isReady()) {
            if (handler != null) {
                handler.post(readyListener);
            } else {
                readyListener.run();
            }
        } else {
            // Not bound yet: a new thread checks every 500 ms with no timeout, and it always
            // sleeps before its first check. Without a handler, the listener then runs on this
            // background thread, not the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; polling goes on.
                            LogFactory.get().e(MediaServiceFacade.class, e.getMessage(), e);
                        }
                    }
                    while (!isReady());
                    if (handler != null) {
                        handler.post(readyListener);
                    } else {
                        readyListener.run();
                    }
                }
            }, "isServiceReadyAsync").start();
        }
    }

    /***
     * Checks whether service is up and running and media preferences has been obtained
     * (asynchronous method suitable for UI)
     */
    public void isReadyAsync(final Runnable readyListener, final HandlerInterface handler) {
        // Both binding and preferences must be ready. isPreferencesReady makes a remote call each
        // time it is checked.
        if (isReady() && isPreferencesReady()) {
            if (handler != null) {
                handler.post(readyListener);
            } else {
                readyListener.run();
            }
        } else {
            // Once bound, every 500 ms poll costs one remote isMediaPreferencesReady call. With no
            // timeout, this thread keeps polling for as long as preferences stay unready.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            LogFactory.get().e(MediaServiceFacade.class, e.getMessage(), e);
                        }
                    }
                    while (!isReady() || !isPreferencesReady());
                    if (handler != null) {
                        handler.post(readyListener);
                    } else {
                        readyListener.run();
                    }
                }
            }, "isReadyAsync").start();
        }
    }

    /***
     * Plays specified url in the native audio context
     */
    public void playNative(String playContext, String url, int position,
                           boolean showNotificationMessage) {
        // A play request made before binding is dropped, not queued.
        try {
            if (isReady()) {
                getService().playNative(playContext, url, position, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't play native", e);
        }
    }
    /***
     * Plays specified url in the native audio context
     */
    public void playNative(String playContext, String url, int position, int context,
                           boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().playNativeContext(playContext, url, position, context, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't play native", e);
        }
    }

    /***
     * Stops audio context
     */
    public void stop(boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stop(showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }
    /***
     * Stops audio context
     */
    public void stop(int stopContext, boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stopContext(stopContext, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Pauses audio context
     */
    public void pause(boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().pause(showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Resumes playback from audio context
     */
        public void resume(boolean showNotificationMessage) {
            try {
                if (isReady()) {
                    getService().resume(showNotificationMessage);
                }
            } catch (RemoteException e) {
                LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
            }
        }

    /***
     * Stops native audio context
     */
    public void stopNative(boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stopNative(showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't stop native", e);
        }
    }

    /***
     * Stops native audio context
     */
    public void stopNative(int stopContext, boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stopNativeContext(stopContext, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't stop native", e);
        }
    }

    /***
     * Retrieves current status of the player
     */
    public int state() {
        try {
            if (isReady()) {
                return getService().state();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // -1 covers both an unbound service and a remote failure. onDestroy depends on this value
        // to end its wait.
        return -1;
    }

    /***
     * Returns current type of the audio context
     */
    public int getType() {
        try {
            if (isReady()) {
                return getService().getType();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // -1 when unbound or when the remote call fails.
        return -1;
    }

    public int getContext() {
        try {
            if (isReady()) {
                return getService().getContext();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // -1 when unbound or when the remote call fails.
        return -1;
    }


    /***
     * Notifies user defined title of the current song
     */
    public void notifySongChanged(String title) {
        try {
            if (isReady()) {
                getService().notifySongChanged(title);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Returns current url of the audio context
     */
    public String getUrl() {
        try {
            if (isReady()) {
                return getService().getUrl();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // An empty string, not null, when unbound or on failure, so that case looks like an empty
        // url.
        return "";
    }

    /***
     * Checks service for I/O activity
     */
    public boolean isWorking() {
        try {
            if (isReady()) {
                return getService().isWorking();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        return false;
    }

    /***
     * Retrieves current playback position from the native context
     */
    public int getPosition() {
        try {
            if (isReady()) {
                return getService().getNativePosition();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // 0 when unbound or on failure, which is the same as a real position of zero.
        return 0;
    }

    /***
     * Retrieves duration of the current playing item
     */
    public int getDuration() {
        try {
            if (isReady()) {
                return getService().getDuration();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // 0 when unbound or on failure, which is the same as a zero duration.
        return 0;
    }

    /***
     * Move to specified position of the playing item
     */
    public void seek(int position) {
        try {
            if (isReady()) {
                getService().seek(position);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Stops clib context
     */
    public void stopCLib(boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stopCLib(showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Stops clib context
     */
    public void stopCLib(int stopContext, boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().stopCLibContext(stopContext, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Plays stream url from the clib context
     */
    public void playCLib(final String playContext, final String url,
                         final boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().playCLib(playContext, url, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Plays stream url from the specified clib context
     */
    public void playCLib(final String playContext, final String url, int context,
                         final boolean showNotificationMessage) {
        try {
            if (isReady()) {
                getService().playCLibContext(playContext, url, context, showNotificationMessage);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }


    /***
     * Prepares audio stream at specified url
     */
    public void prepareStream(String url) {
        try {
            if (isReady()) {
                getService().prepareCLib(url);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Retrieves url of the current playback url
     */
    public String getEpisodeAudioUrl() {
        try {
            if (isReady()) {
                return getService().getEpisodeAudioUrl();
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
        // An empty string, not null, when unbound or on failure.
        return "";

    }

    /***
     * Specifies current episode url for the player
     */
    public void setEpisodeAudioUrl(String url) {
        try {
            if (isReady()) {
                getService().setEpisodeAudioUrl(url);
            }
        } catch (RemoteException e) {
            LogFactory.get().e(MediaServiceAccessor.class, "Can't execute method", e);
        }
    }

    /***
     * Stops audio (stream and native context) and removes service from application
     */
    @Override
    public void onDestroy() {
        // Both stop requests return without waiting for playback to end; the loop below does the
        // waiting.
        stopNative(2, false);
        stop(2, false);
        int counter = 0;
        // wait while the player is still playing (2) or initializing (1)
        do {
            // This blocks the calling thread for at least 500 ms and for at most 10 passes. state()
            // is read twice per pass, and it returns -1 once unbound or on failure, which ends the
            // loop.
            LogFactory.get().i(MediaServiceAccessor.class, "stopping audio (" + counter + ")");
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogFactory.get().e(MediaServiceAccessor.class, "", e);
            }
        } while (++counter < 10 && (state() == 2 || state() == 1));
        // Catching Throwable keeps any failure in the base teardown inside onDestroy; the failure
        // is only logged.
        try {
            super.onDestroy();
        } catch (Throwable e) {
            LogFactory.get().e(MediaServiceFacade.class, "", e);
        }
    }
}
