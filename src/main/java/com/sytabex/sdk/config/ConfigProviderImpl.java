/*
 * Both methods are synchronized on this object, so checking the store, building the shared request
 * and releasing it cannot interleave. The chain is built lazily: nothing is sent until someone
 * subscribes, and cache then replays the result to every later subscriber. Once the response is
 * saved, later calls answer from the store. pending stays set until releasePending, so a request
 * that failed is replayed to new callers until then.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.system.ConnectivityStateProvider;
import com.sytabex.sdk.webapi.config.ConfigAdapterProvider;
import com.sytabex.sdk.webapi.config.model.ConfigRequest;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Answers from the ConfigStore while it holds a config. Otherwise it waits for a connection, posts
 * the config request and stores the response; callers that come while that request is in flight
 * share it until releasePending.
 */
public final class ConfigProviderImpl implements ConfigProvider {

  private final String TAG = "ConfigProvider";
  private AdInfoProvider ad_info_provider;
  private ConfigAdapterProvider config_adapter_provider;
  private ConfigRequestProvider request_provider;
  private ConfigStore config_store;
  private AppSettingsProvider app_settings_provider;
  private InstallTracker install_tracker;
  private ConnectivityStateProvider connectivity_state_provider;
  private Logger logger;
  /**
   * The shared request chain; null when none has been built yet or after releasePending.
   */
  private Observable<ConfigResponse> pending;

  public ConfigProviderImpl(AdInfoProvider ad_info_provider,
                            ConfigAdapterProvider config_adapter_provider,
                            ConfigRequestProvider request_provider, ConfigStore config_store,
                            AppSettingsProvider app_settings_provider,
                            InstallTracker install_tracker,
                            ConnectivityStateProvider connectivity_state_provider, Logger logger) {
    this.ad_info_provider = ad_info_provider;
    this.config_adapter_provider = config_adapter_provider;
    this.request_provider = request_provider;
    this.config_store = config_store;
    this.app_settings_provider = app_settings_provider;
    this.install_tracker = install_tracker;
    this.connectivity_state_provider = connectivity_state_provider;
    this.logger = logger;
  }

  @Override
  public synchronized Observable<ConfigResponse> observeConfigResponse() {
    // A stored config always wins, even over a request still in flight.
    ConfigResponse stored = config_store.get();
    if (stored != null) {
      return Observable.just(stored);
    }
    if (pending == null) {
      logger.d(TAG, "observeConfigResponse", "requesting");
      pending = connectivity_state_provider.connected()
          .filter(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean connected) {
              return connected;
            }
          })
          .take(1)
          .concatMap(new Func1<Boolean, Observable<ConfigRequest>>() {
            @Override
            public Observable<ConfigRequest> call(Boolean connected) {
              return request_provider.observeConfigRequest();
            }
          })
          .concatMap(new Func1<ConfigRequest, Observable<ConfigResponse>>() {
            @Override
            public Observable<ConfigResponse> call(ConfigRequest request) {
              // Each config request is posted through the adapter. If the request provider emits
              // several, each gets its own response, and all of them are saved in turn.
              return config_adapter_provider.getAdapter().getConfig(request);
            }
          })
          .doOnNext(new Action1<ConfigResponse>() {
            @Override
            public void call(ConfigResponse response) {
              // Saving comes before the settings callback, so anything that reads the store from
              // onConfigResponse sees the new config.
              config_store.save(response);
              app_settings_provider.onConfigResponse(response);
              // The request carried the fresh-install flag, so the server has now been told.
              install_tracker.onNotified();
            }
          })
          .cache();
    }
    return pending;
  }

  @Override
  public synchronized void releasePending() {
    // Only forgets the chain. Subscribers already attached still get its result, and the next call
    // starts a new request unless the store now holds a config.
    pending = null;
  }
}
