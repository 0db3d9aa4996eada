/*
 * Keeps the most recent ConfigResponse in memory and forgets it once its expiry has passed. save
 * stores the response and starts a one-shot RxJava timer of getExpiry_seconds() seconds, and the
 * timer's tick calls clear(). get returns whatever is still held, or null. All three public
 * methods lock on the instance, so clear() running on the timer's thread takes the same lock as
 * save and get.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

@Singleton
public final class ConfigStoreImpl implements ConfigStore {

  private final String TAG = "ConfigStore";

  private ConfigResponse latest;
  private Subscription clear_sub;
  private Logger logger;

  @Inject
  public ConfigStoreImpl(Logger logger) {
    this.logger = logger;
  }

  /**
   * A null response is stored as-is and starts no timer, but a timer from an earlier save keeps
   * running.
   */
  @Override public synchronized void save(ConfigResponse cr) {
    logger.d(TAG, "save", (cr == null ? "null" : cr.toString()));
    latest = cr;
    if (cr != null) {
      this.delayClearForRefresh(cr);
    }
  }

  /**
   * The previous timer is cancelled first, so each save restarts the countdown. With an expiry of
   * 60, saving again 30 seconds later clears the store 60 seconds after the second save.
   */
  private synchronized void delayClearForRefresh(ConfigResponse cr) {
    if (clear_sub != null) {
      clear_sub.unsubscribe();
    }
    clear_sub = Observable.interval(cr.getExpiry_seconds(), TimeUnit.SECONDS)
        .take(1)
        .subscribe(new Action1<Long>() {
          @Override public void call(Long tick) {
            ConfigStoreImpl.this.clear();
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            logger.e(TAG, throwable, "");
          }
        });
  }

  @Override public synchronized void clear() {
    logger.d(TAG, "clear");
    latest = null;
  }

  @Override public synchronized ConfigResponse get() {
    logger.d(TAG, "get", (latest == null ? "null" : latest.toString()));
    return latest;
  }
}
