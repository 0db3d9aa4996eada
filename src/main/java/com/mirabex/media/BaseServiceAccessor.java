/*
 * Binds the service named by the subclass at construction and keeps the typed interface that the
 * subclass builds from the binder. Callers read it through getService(), which gives null until
 * the connection is made and again after loss or onDestroy().
 */
package com.mirabex.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds a service of the app on construction and holds the interface made from its binder while
 * the service stays connected; null before that.
 */
public abstract class BaseServiceAccessor<T> {

	private final Context context;
	/**
	 * The connection callbacks write this field on the main thread while callers on other threads
	 * read it, hence volatile.
	 */
	private volatile T service;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = createServiceStub(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	public BaseServiceAccessor(Context context) {
		// The application context keeps the binding from being tied to one activity, and
		// unbindService later uses the same context.
		this.context = context.getApplicationContext();
		// getServiceClass() runs from the superclass constructor, before a subclass's own fields
		// are set, so implementations must not depend on them.
		this.context.bindService(new Intent(this.context, getServiceClass()), connection,
				Context.BIND_AUTO_CREATE);
	}

	protected abstract Class<?> getServiceClass();

	protected abstract T createServiceStub(IBinder binder);

	protected T getService() {
		return service;
	}

	/**
	 * Unbinds the service; getService() gives null from then on.
	 */
	public void onDestroy() {
		// Cleared by hand because unbinding doesn't call onServiceDisconnected.
		service = null;
		context.unbindService(connection);
	}
}
