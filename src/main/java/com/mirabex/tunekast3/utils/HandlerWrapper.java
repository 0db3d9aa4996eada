package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerWithDelayInterface;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.lang.ref.WeakReference;

import roboguice.RoboGuice;

/**
 * Handler wrapper. Allow to skip all events when entity in finished
 */
public class HandlerWrapper implements HandlerWithDelayInterface {
	/**
	 * Flag for debug. If true than use {@link DebugHandlerImplementation} else
	 * {@link DefaultHandlerImplementation}
	 */
	public static boolean DEBUG = false;
	/**
	 * Counter shared by every instance. It gives each debug post a sequence id for the logs.
	 */
	static int last = 0;
	/**
	 * Handler for all operations
	 */
	private Handler handler;

	/**
	 * If {@link #entity} is finished, then all handler operations are ignored
	 */
	private WeakReference<ClosableEntity> entity;
	/**
	 * DEBUG is read only in the constructor, so changing it later does not affect existing
	 * wrappers.
	 */
	private HandlerWithDelayInterface implementation = new DefaultHandlerImplementation();

	/**
	 * Constructor use {@link Inject} :
	 * {@link RoboGuice#injectMembers(android.content.Context, Object)}
	 * 
	 * @param context
	 * @param handler
	 * @param entity
	 */
	@Inject
	public HandlerWrapper(Context context, Handler handler, Activity entity) {
		// Injection runs against the application context and happens before handler is assigned.
		RoboGuice.injectMembers(context.getApplicationContext(), this);
		this.handler = handler;
		// if object is not ClosableEntity, than stop execution
		if (entity instanceof ClosableEntity) {
			// check debug flag
			if (DEBUG) {
				implementation = new DebugHandlerImplementation();
			}
			// save link to entity
			this.entity = new WeakReference<ClosableEntity>(
					(ClosableEntity) entity);
		} else {
			// A non-closable activity fails at construction rather than when the first post is
			// made.
			throw new RuntimeException("Activity " + entity
					+ " is not ClosableEntity!");
		}
	}

	public HandlerWrapper(Context context, Handler handler,
			ClosableEntity entity) {
		this.handler = handler;
		RoboGuice.injectMembers(context.getApplicationContext(), this);
		// For a non-null entity this is always true. A null entity fails instanceof and throws.
		if (entity instanceof ClosableEntity) {
			if (DEBUG) {
				implementation = new DebugHandlerImplementation();
			}
			// save link to entity
			this.entity = new WeakReference<ClosableEntity>(
					(ClosableEntity) entity);
		} else {
			throw new RuntimeException("Activity " + entity
					+ " is not ClosableEntity!");
		}
	}

	/**
	 * 
	 * @return handler, that constuct this class
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Return true if entity is closed or no longer available.
	 */
	public boolean getIsClosed() {
		// Treated as closed after dispoce or once the entity is garbage collected, so no queued
		// runnable runs then.
		boolean result = true;
		if (entity != null) {
			ClosableEntity localEntity = entity.get();
			if (localEntity != null) {
				result = localEntity.isClosed();
			}
		}
		return result;
	}

	/**
	 * Call handler post with special {@link RunnableWithParams}
	 * 
	 * @param run
	 * @param param
	 */
	public <T> void postWithParam(final RunnableWithParams<T> run, T param) {
		// The parameter is stored on the runnable itself. Posting the same instance twice before
		// it runs makes both runs see the last parameter.
		run.setParam(param);
		post(run);
	}

	@Override
	public void post(Runnable r) {
		implementation.post(r);
	}

	@Override
	public void postDelayed(Runnable r, long delayMillis) {
		implementation.postDelayed(r, delayMillis);
	}

	/**
	 * Disconnect all links before destroy
	 */
	public void dispoce() {
		// Afterwards new posts are dropped with a warning, and already queued runnables see
		// getIsClosed() true and skip.
		handler = null;
		entity = null;
	}

	/**
	 * Default implementation for handler for use in {@link #implementation}.
	 */
	private class DefaultHandlerImplementation implements
			HandlerWithDelayInterface {
		@Override
		public void post(final Runnable r) {
			// if all fields are fit
			if (handler != null && r != null) {
				// The closed check runs when the message executes, not when it is posted. An
				// entity closed in between still cancels the work.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// run only if entity is not closed
						if (r != null && !getIsClosed()) {
							r.run();
						} else {
							LogFactory.get().w(HandlerWrapper.class,
									"post : no runnable or was closed");
						}
					}
				});
			} else {
				LogFactory.get().w(HandlerWrapper.class,
						"post : no handler or runnable");
			}
		}

		@Override
		public void postDelayed(final Runnable r, long delayMillis) {
			// if all fields are fit
			if (handler != null && r != null) {
				// Same run-time closed check as post, after the delay has elapsed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// run only if entity is not closed
						if (r != null && !getIsClosed()) {
							r.run();
						} else {
							LogFactory.get().w(HandlerWrapper.class,
									"post : no runnable or was closed");
						}
					}
				}, delayMillis);
			} else {
				LogFactory.get().w(HandlerWrapper.class,
						"post : no handler or runnable");
			}
		}

	}

	/**
	 * Debug implementation of {@link HandlerWithDelayInterface}
	 */
	private class DebugHandlerImplementation implements
			HandlerWithDelayInterface {

		@Override
		public void post(final Runnable r) {
			// An id is used even when the post is dropped, so logged ids can have gaps.
			int current = last++;
			LogFactory.get().i(HandlerWrapper.class, "for : " + current);
			if (handler != null && r != null) {
				handler.post(new RunnableWithParams<Integer>(current) {
					@Override
					public void run() {
						if (r != null && !getIsClosed()) {
							LogFactory.get().i(HandlerWrapper.class,
									"do : " + getParam());
							r.run();
						} else {
							LogFactory.get().w(HandlerWrapper.class,
									"post with id : " + getParam()
											+ ", no runnable or was closed");
						}
					}
				});
			} else {
				LogFactory.get().w(
						HandlerWrapper.class,
						"post (id:" + current
								+ ") : no handler or runnable");
			}

		}

		@Override
		public void postDelayed(Runnable r, long delayMillis) {
			int current = last++;
			LogFactory.get().i(HandlerWrapper.class, "for : " + current);
			if (handler != null && r != null) {
				handler.postDelayed(new RunnableWithParams<Integer>(current) {
					@Override
					public void run() {
						if (r != null && !getIsClosed()) {
							LogFactory.get().i(HandlerWrapper.class,
									"do : " + getParam());
							r.run();
						} else {
							LogFactory.get().w(
									HandlerWrapper.class,
									"post (id:" + current
											+ ") : no handler or runnable");
						}
					}
				}, delayMillis);
			} else {
				LogFactory.get().w(HandlerWrapper.class,
						"post : no handler or runnable");
			}
		}
	}
}
