/*
 * Supplies the title, text, icon, layout and tap intent that MediaPlayerService reads each time it
 * shows its playback notification.
 */
package com.mirabex.media;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the status-bar notification of MediaPlayerService shows, handed over by the app.
 */
public interface IMediaNotifications extends IInterface {
	/**
	 * Shown only while notifySongChanged has given no song title.
	 */
	String getNotificationMessage() throws RemoteException;

	String getNotificationTitle() throws RemoteException;

	/**
	 * MediaPlayerService also cancels the notification by this id.
	 */
	int getTargetLayoutId() throws RemoteException;

	int getNotificationIconId() throws RemoteException;

	PendingIntent getPendingIntent() throws RemoteException;
}
