/*
 * Declares the binder interface of MediaPlayerService and a Stub base that the service extends; a
 * caller turns the bound binder into this interface with Stub.asInterface. Each play call stops
 * whatever is playing first. Stop calls take a stopping context that goes into the stop broadcast.
 * state, type and context report the latest play.
 */
package com.mirabex.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Calls that MediaServiceAccessor makes on MediaPlayerService. The service runs in the app's own
 * process, so the binder it returns is its Stub itself and calls go straight to it.
 */
public interface IMediaService extends IInterface {

	abstract class Stub extends Binder implements IMediaService {
		private static final String DESCRIPTOR = "com.mirabex.media.IMediaService";

		public Stub() {
			// Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
			// asInterface find it.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * @return the service behind a binder of this process, or null for none; a binder from
		 *         another process is not served, as the service has no process of its own
		 */
		public static IMediaService asInterface(IBinder binder) {
			// A null binder gives null, and so does a binder with another descriptor, since
			// queryLocalInterface then returns nothing.
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IMediaService ? (IMediaService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	void setMediaPreferences(IMediaPreferences preferences) throws RemoteException;

	void setMediaNotifications(IMediaNotifications notifications) throws RemoteException;

	void requestStreamMetadataEnabled() throws RemoteException;

	boolean isMediaPreferencesReady() throws RemoteException;

	/**
	 * position is in milliseconds, as MediaPlayer seeks; 0 or less starts at the beginning.
	 */
	void playNative(String playContext, String url, int position, boolean showNotificationMessage)
			throws RemoteException;

	/**
	 * context is an int that the service echoes back in its events and in getContext(); playNative
	 * uses 1.
	 */
	void playNativeContext(String playContext, String url, int position, int context,
			boolean showNotificationMessage) throws RemoteException;

	void stop(boolean showNotificationMessage) throws RemoteException;

	/**
	 * stopContext is one of MediaPlayerService's STOP_ values and is returned in the stop event.
	 */
	void stopContext(int stopContext, boolean showNotificationMessage) throws RemoteException;

	void pause(boolean showNotificationMessage) throws RemoteException;

	void resume(boolean showNotificationMessage) throws RemoteException;

	void stopNative(boolean showNotificationMessage) throws RemoteException;

	void stopNativeContext(int stopContext, boolean showNotificationMessage) throws RemoteException;

	/**
	 * One of MediaPlayerService's STATE_ values.
	 */
	int state() throws RemoteException;

	/**
	 * TYPE_CLIB or TYPE_NATIVE of the last play, kept after it stops.
	 */
	int getType() throws RemoteException;

	int getContext() throws RemoteException;

	void notifySongChanged(String title) throws RemoteException;

	String getUrl() throws RemoteException;

	boolean isWorking() throws RemoteException;

	/**
	 * In milliseconds; 0 before the file is prepared.
	 */
	int getNativePosition() throws RemoteException;

	int getDuration() throws RemoteException;

	void seek(int position) throws RemoteException;

	void stopCLib(boolean showNotificationMessage) throws RemoteException;

	void stopCLibContext(int stopContext, boolean showNotificationMessage) throws RemoteException;

	void playCLib(String playContext, String url, boolean showNotificationMessage)
			throws RemoteException;

	void playCLibContext(String playContext, String url, int context,
			boolean showNotificationMessage) throws RemoteException;

	/**
	 * Records the url only while nothing plays.
	 */
	void prepareCLib(String url) throws RemoteException;

	String getEpisodeAudioUrl() throws RemoteException;

	void setEpisodeAudioUrl(String url) throws RemoteException;
}
