/*
 * Polls a model through a ModelAdapter on a fixed-rate timer and pushes accepted results to a
 * UIAdapter. Each tick drives a small state machine: WAITING counts down the polling time, LOADING
 * or LOADING_BY_TIME starts a load and moves to UPDATING, and the load callbacks return to WAITING
 * with a fresh countdown. A version counter, bumped by each load, setModel and finish, discards
 * results of superseded loads. start is ignored while started; finish cancels the timer so start
 * can run again.
 */
package com.mirabex.tunekast3.polling;

import com.mirabex.tunekast3.utils.DataCallback;
import com.axhive.logging.LogFactory;

import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PollingController<T>
{
	public final static int REASON_TIMEOUT = 1;
	public final static int REASON_FORCE = 2;
	
	/**
	 * Polling times below this set the countdown to Integer.MAX_VALUE, which practically stops
	 * timed reloads.
	 */
	private final static int MIN_POLLING_TIME = 1000;
	/**
	 * checkStateTime logs an error when UPDATING lasts longer than this many milliseconds.
	 */
	private final static int MAX_UPDATE_TIME_STATE = 30000;

	private final static int WAITING = 10001;
	private final static int LOADING = WAITING + 1;
	private final static int UPDATING = LOADING + 1;
	private final static int LOADING_BY_TIME = UPDATING + 1;

	private static final int TIMER_STEP = 2000;
	private boolean isStarted = false;

	/**
	 * Read and bumped only through synchronized methods, since the timer thread and other callers
	 * both touch it.
	 */
	private int modelVersionCounter = 0;

	protected ModelAdapter<T> modelAdapter;
	protected UIAdapter<T> UIAdapter;
	private Timer mainTimer;
	private int timer_step;
	private int state;
	private long lastChangeStateTime;
	/**
	 * Milliseconds left before a timed reload; only the WAITING branch decrements it, by
	 * timer_step per tick.
	 */
	private int timer;

	protected boolean forceRefreshOnStart;
	private T model;

	public void start(ModelAdapter<T> modelAdapter, UIAdapter<T> UIAdapter, boolean forceRefreshOnStart, Object params) {
		start(modelAdapter, UIAdapter, forceRefreshOnStart, TIMER_STEP, params);
	}

	public void start(ModelAdapter<T> modelAdapter, UIAdapter<T> UIAdapter, boolean forceRefreshOnStart, int timer_step, Object params) {
		LogFactory.get().i(PollingController.class, "Start polling");
		if (!isStarted) {
			LogFactory.get().i(PollingController.class, "Start polling yes, started");
			this.forceRefreshOnStart = forceRefreshOnStart;
			this.modelAdapter = modelAdapter;
			this.UIAdapter = UIAdapter;
			mainTimer = new Timer("PollingTimer");
			this.timer_step = timer_step;
			// The first tick runs one period after start. The countdown uses the model held at
			// that moment, which may still be null.
			mainTimer.scheduleAtFixedRate(createTimerTask(modelAdapter.getPollingTime(model)), timer_step, timer_step);
			isStarted = true;
		}
	}

	public void finish() {
		LogFactory.get().i(PollingController.class, "Finish poolong");
		if (mainTimer != null) {
			mainTimer.cancel();
			mainTimer = null;
		}
		// The bump makes any load still in flight drop its result.
		increaseModelVersion();
		isStarted = false;
	}

	protected void changeState(int newState) {
		if (state != newState) {
			lastChangeStateTime = Calendar.getInstance().getTimeInMillis();
		}
		this.state = newState;
	}
	
	private void checkStateTime(){
		long timeInOneState = Calendar.getInstance().getTimeInMillis() - lastChangeStateTime;
		if(state == UPDATING && timeInOneState>MAX_UPDATE_TIME_STATE){
			LogFactory.get().e(PollingController.class,"Polling controller (" + getClass().getSimpleName() + ") are to long in Update state (" + timeInOneState + ")");
			// Resetting the timestamp limits the error to once per 30 s while the state stays
			// stuck.
			lastChangeStateTime = Calendar.getInstance().getTimeInMillis();
		}
	}

	protected TimerTask createTimerTask(int polling) {
		changeState(WAITING);
		timer = polling < MIN_POLLING_TIME ? Integer.MAX_VALUE : polling;
		return new TimerTask() {
			@Override
			public void run() {
				// A pending forced refresh overrides the current state, so the load runs on this
				// tick regardless of the countdown.
				if (forceRefreshOnStart) {
					LogFactory.get().i(PollingController.class, "timer task: fource frerash");
					changeState(LOADING);
				}
				// UPDATING has no branch: ticks do nothing until a load callback returns to
				// WAITING.
				switch (state) {
				// Example: polling 5000, step 2000: ticks leave 3000, 1000, then -1000, which
				// switches to LOADING_BY_TIME, and the load starts on the fourth tick, about 8 s
				// in.
				case WAITING:
					timer -= timer_step;
					if (timer <= 0) {
						changeState(LOADING_BY_TIME);
					}
					break;
				case LOADING:
					changeState(UPDATING);
					loadContentAndUpdateUI(REASON_FORCE);
					if (forceRefreshOnStart) {
						forceRefreshOnStart = false;
					}
					break;
				case LOADING_BY_TIME:
					changeState(UPDATING);
					loadContentAndUpdateUI(REASON_TIMEOUT);
					if (forceRefreshOnStart) {
						forceRefreshOnStart = false;
					}
					break;
				}
				checkStateTime();
			}
		};
	}

	protected void loadContentAndUpdateUI(final int caseOfLoading){
		LogFactory.get().i(PollingController.class, "loadNavigation");
		// The captured version lets both onReady and the additional-content callback tell whether
		// a newer load, setModel or finish came in between.
		final int modelVersion = increaseModelVersion();
		modelAdapter.load(modelAdapter.getPollingUrl(model), caseOfLoading, new DataCallback<T>() {

			@Override
			public void onTimeout(SocketTimeoutException exception) {
				LogFactory.get().i(PollingController.class, "loadNavigation: onTimeout " + exception);
				changeState(WAITING);
				timer = modelAdapter.getPollingTime(model) < MIN_POLLING_TIME ? Integer.MAX_VALUE : modelAdapter.getPollingTime(model);
			}

			@Override
			public void onReady(final T data) {
				LogFactory.get().i(PollingController.class, "loadNavigation: onReady");
				if (modelVersion == getModelVersionCounter()) {
					if (modelAdapter.isUpdated(model, data)) {
						// The model is replaced before the additional content loads; the UI is
						// updated only if the version is still current afterwards.
						model = data;
						modelAdapter.loadAdditionalContent(data, caseOfLoading, new Runnable() {

							@Override
							public void run() {
								LogFactory.get().i(PollingController.class, "loadNavigation: additional loaded.");
								if (modelVersion == getModelVersionCounter()) {
									UIAdapter.updateUI(model, new Runnable() {

										@Override
										public void run() {
											// WAITING returns only when the UI adapter runs this
											// callback; if it never does, the controller stays in
											// UPDATING.
											changeState(WAITING);
											timer = modelAdapter.getPollingTime(model) < MIN_POLLING_TIME ? Integer.MAX_VALUE : modelAdapter.getPollingTime(model);
										}
									});

								}
							}
						});

					} else {
						// Unchanged data skips the UI update and restarts the countdown.
						changeState(WAITING);
						timer = modelAdapter.getPollingTime(model) < MIN_POLLING_TIME ? Integer.MAX_VALUE : modelAdapter.getPollingTime(model);
					}
				}
			}

			@Override
			public void onError(Exception exception) {
				LogFactory.get().i(PollingController.class, "loadNavigation: onError = " + exception);
				changeState(WAITING);
				timer = modelAdapter.getPollingTime(model) < MIN_POLLING_TIME ? Integer.MAX_VALUE : modelAdapter.getPollingTime(model);
			}
		});
	}
	
	public synchronized int getModelVersionCounter() {
		return modelVersionCounter;
	}

	private synchronized int increaseModelVersion() {
		modelVersionCounter++;
		return modelVersionCounter;
	}

	public T getModel() {
		return model;
	}

	public void setModel(T model) {
		// Bumping the version discards any load still in flight for the old model.
		increaseModelVersion();
		this.model = model;
		if (state == UPDATING) {
			// The superseded load will not reset the state, so restart the countdown here.
			changeState(WAITING);
			timer = modelAdapter.getPollingTime(model) < MIN_POLLING_TIME ? Integer.MAX_VALUE : modelAdapter.getPollingTime(model);
		}
	}

}
