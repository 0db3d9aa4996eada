/*
 * Immutable holder: every field is set once in the constructor and read through its getter, so
 * showing different notification content needs a new instance.
 */
package com.mirabex.media.utils;

import android.app.PendingIntent;

/**
 * What NotificationUtils shows in the status bar: title, text, small icon, the id the
 * notification is posted under, and the intent a tap sends.
 */
public class NotificationSettings {
	private final String title;
	private final String text;
	private final int icon;
	private final int targetLayoutId;
	private final PendingIntent pendingIntent;

	public NotificationSettings(String title, String text, int icon, int targetLayoutId,
			PendingIntent pendingIntent) {
		this.title = title;
		this.text = text;
		this.icon = icon;
		this.targetLayoutId = targetLayoutId;
		this.pendingIntent = pendingIntent;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getIcon() {
		return icon;
	}

	public int getTargetLayoutId() {
		return targetLayoutId;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}
}
