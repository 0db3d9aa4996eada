/*
 * Runs AdMarvel ad requests one at a time. addRequest queues a request with a fresh zero-permit
 * semaphore and submits the shared runnable to a single-thread executor. Each run takes the head
 * of the queue, posts requestNewAd to the request's handler, and blocks on the semaphore until the
 * wrapper listener releases it on receive or failure, or onPause releases it; it then removes the
 * head. The requests list is guarded by the controller's own monitor, and every access to it
 * synchronizes on this.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

@Singleton
public class AdMarvelRequestController {

	/**
	 * Static counter, incremented only inside addRequest's synchronized block, so ids start at 1.
	 */
	private static int requestId = 0;

	private AdLoggerHelper logger;

	@Inject
	private TestingHelper testingHelper;

	/**
	 * The single thread means only one request is in flight at a time, because each run blocks
	 * until its semaphore is released.
	 */
	private ExecutorService executor;

	private ArrayList<AdMarvelBannerRequest> requests;

	@Inject
	public AdMarvelRequestController() {
		executor = Executors.newSingleThreadExecutor();
		requests = new ArrayList<AdMarvelBannerRequest>();
		logger = new AdLoggerHelper(AdMarvelRequestController.class);
	}

	/**
	 * Forwards each event to the request's own listener and then logs it. Only receive and failure
	 * also release the semaphore, which unblocks the executor thread so the next queued request
	 * can run.
	 */
	private static class AdMarvelViewListenerWrapper implements AdMarvelView.AdMarvelViewListener {

		private AdMarvelBannerRequest request;
		private Semaphore semaphore;
		private AdLoggerHelper logger;
		private TestingHelper helper;

		public AdMarvelViewListenerWrapper(AdMarvelBannerRequest request, Semaphore semaphore, AdLoggerHelper logger,
				TestingHelper helper) {
			super();
			this.request = request;
			this.semaphore = semaphore;
			this.helper = helper;
			this.logger = logger;
		}

		@Override
		@SuppressWarnings("unused")
		public void onClickAd(AdMarvelView adview, String click) {
			if (request != null && request.getListener() != null) {
				request.getListener().onClickAd(adview, click);
				logger.i("onClock, by :" + request.toString());
			}

		}

		@Override
		public void onClose(AdMarvelView adView) {
			if (request != null && request.getListener() != null) {
				request.getListener().onClose(adView);
				logger.i("onClose, by :" + request.toString());
			}

		}

		@Override
		public void onExpand(AdMarvelView adView) {
			if (request != null && request.getListener() != null) {
				request.getListener().onExpand(adView);
				logger.i("onExpand, by :" + request.toString());
			}

		}

		@Override
		public void onFailedToReceiveAd(AdMarvelView adview, int errorCode, AdMarvelUtils.ErrorReason ErrorReason) {
			if (request != null && request.getListener() != null) {
				request.getListener().onFailedToReceiveAd(adview, errorCode, ErrorReason);
				logger.e("RequestControllerListener: onFailToReceiveAd (" + errorCode + ", "
						+ ErrorReason.toString() + "), by :" + request.toString());
			}
			// Releases even when the request has no listener, so a failed request without one
			// still lets the queue continue.
			if (semaphore != null) {
				logger.e("RequestControllerListener: release-on-fail");
				semaphore.release();
			}

		}

		@Override
		public void onReceiveAd(AdMarvelView adView) {
			if (request != null && request.getListener() != null) {
				request.getListener().onReceiveAd(adView);
				logger.i("onReceiveAd, by :" + request.toString());
			}

			if (semaphore != null) {
				logger.i("release-on-receive");
				semaphore.release();
			}

		}

		@Override
		public void onRequestAd(AdMarvelView adview) {
			if (request != null && request.getListener() != null) {
				request.getListener().onRequestAd(adview);
				logger.i("on request ad, by :" + request.toString());
			}

		}

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			AdMarvelBannerRequest request = null;
			log("run");
			// The head is only read here, not removed, so it stays in the list while in flight;
			// addRequest's de-duplication loop starts at index 1 and so never drops it.
			synchronized (AdMarvelRequestController.this) {
				if (requests.size() > 0) {
					request = requests.get(0);
				}
			}
			if (request != null) {
				log("have request");
				// Without a handler nothing is posted or awaited, and the request is not removed,
				// so later runs see the same head until onPause clears the list.
				if (request != null && request.getHandlerWrapper() != null) {
					final AdMarvelBannerRequest localRequest = request;
					request.getHandlerWrapper().post(new Runnable() {

						@Override
						public void run() {
							AdMarvelView adMarvelView = localRequest.getAdMarvelView();
							adMarvelView.setEnableAutoScaling(true);
							adMarvelView.setEnableFitToScreenForTablets(true);
							String mPublisherId = localRequest.getPartnerId();
							String mAppId = localRequest.getSiteId();
							Map<String, Object> mAdParams;

							mAdParams = localRequest.getAdParameters();
							Activity mActivityContext;

							mActivityContext = localRequest.getActivity();

							// A new wrapper per request binds that request's own semaphore, so
							// only its result releases the waiting thread.
							adMarvelView.setListener(new AdMarvelViewListenerWrapper(localRequest, localRequest
									.getSemaphore(), logger, testingHelper));
							adMarvelView.requestNewAd(mAdParams, mPublisherId, mAppId, mActivityContext);
							log("AdMarvel - requestNewAd: " + localRequest.toString());

						}
					});
					try {
						log("acquire");
						// Blocks the executor thread. After an interruption the error is logged
						// and the code continues to the removal below as if the wait had
						// completed.
						request.getSemaphore().acquire();
						log("acquire-complete");
					} catch (InterruptedException ex) {
						log_e("RequestControllerListener: Interrrupted. ", ex);
					}

					synchronized (AdMarvelRequestController.this) {
						if (requests.size() > 0) {
							requests.remove(0);
						}
					}
				}
			} else {
				log("no more requests");
			}
		}
	};

	/**
	 * Releasing every queued semaphore wakes a run that may be blocked waiting. Pending runs then
	 * find the list empty and log "no more requests".
	 */
	public void onPause() {
		log("Pause");
		synchronized (AdMarvelRequestController.this) {
			for (AdMarvelBannerRequest request : requests) {
				log("Clear request: " + request);
				if (request.getSemaphore() != null) {
					request.getSemaphore().release();
				}
			}
			requests.clear();
		}
	}

	private int getRequestId() {
		requestId++;
		return requestId;
	}

	/**
	 * Earlier queued requests for the same AdMarvelView instance (compared with ==) are dropped,
	 * except the head. For example, with [A(v1), B(v2), C(v1)], adding D(v1) removes C and gives
	 * [A, B, D]. One run is submitted per call, so runs can outnumber entries, and the extra runs
	 * log "no more requests".
	 */
	public void addRequest(AdMarvelBannerRequest request) {

		synchronized (AdMarvelRequestController.this) {
			request.setSemaphore(new Semaphore(0));
			request.setId(getRequestId());
			// remove old requests

			ArrayList<AdMarvelBannerRequest> toRemove = new ArrayList<AdMarvelBannerRequest>();
			for (int i = 1; i < requests.size(); i++) {
				if (requests.get(i).getAdMarvelView() == request.getAdMarvelView()) {
					toRemove.add(requests.get(i));
				}
			}
			for (AdMarvelBannerRequest del : toRemove) {
				requests.remove(del);
			}
			requests.add(request);
		}
		log("Added request : " + request.toString());
		executor.execute(runnable);

	}

	private void log(String message) {
		logger.i("RequestController: " + message);
	}

	/**
	 * Errors are written only when testingHelper.isDebuging() returns true; otherwise they are
	 * dropped.
	 */
	private void log_e(String message, Exception ex) {
		if (testingHelper.isDebuging()) {
			logger.e("RequestController: " + message, ex);
		}

	}
}
