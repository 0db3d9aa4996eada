/*
 * Supplies a media notification's content through IMediaNotifications: the title comes from a
 * string resource, the layout and icon are fixed resource ids, and the tap action is a
 * PendingIntent that opens SplashActivity. Every method that reads resources or builds the intent
 * uses the injected Context.
 */
package com.mirabex.tunekast3.settings;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mirabex.media.IMediaNotifications;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.google.inject.Inject;

public class MediaNotifications implements IMediaNotifications {
	
	/**
	 * Filled by field injection after construction, so an instance made with new has a null
	 * context and fails on the title and intent getters.
	 */
	@Inject
	private Context context;

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public String getNotificationMessage() throws RemoteException {
		return null;
	}

	@Override
	public String getNotificationTitle() throws RemoteException {
		return context.getString(R.string.notification_message);
	}

	@Override
	public int getTargetLayoutId() throws RemoteException {
		return R.layout.main_screen;
	}

	@Override
	public int getNotificationIconId() throws RemoteException {
		return R.drawable.icon_notifications;
	}

	@Override
	public PendingIntent getPendingIntent() throws RemoteException {
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, SplashActivity.class);
		notificationIntent.setPackage(context.getPackageName());
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is needed to start an activity from a non-activity context; with MAIN plus
		// LAUNCHER this matches a launcher start and can bring an existing task forward.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Request code 0 with an equal intent yields the same PendingIntent on repeated calls;
		// FLAG_IMMUTABLE stops the receiver from altering it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_IMMUTABLE);
		return contentIntent;
	}

}
