/*
 * Serves a ConfigResponse built from a private SharedPreferences file instead of the network. Each
 * observeConfigResponse call reads the stored status, REST URL and expiry, falling back to
 * defaults where none is stored. It then saves the result to the ConfigStore and returns it as a
 * single-item Observable.
 */
package com.sytabex.sdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.config.model.ConfigResponse;

import rx.Observable;

public class MockConfigProvider implements ConfigProvider {

  final String TAG = "MockConfigProvider";

  ConfigStore configStore;
  SharedPreferences sharedPreferences;
  Logger logger;

  public MockConfigProvider(Context ctx, ConfigStore configStore, Logger l) {
    this.sharedPreferences = ctx.getSharedPreferences("MOCK_CONFIG_PROVIDER", Context.MODE_PRIVATE);
    logger = l;
    this.configStore = configStore;
  }

  @Override
  public Observable<ConfigResponse> observeConfigResponse() {

    // use local settings or defaults
    String status = sharedPreferences.getString("SERVICE_STATUS", "on");
    String url = sharedPreferences.getString("REST_URL",
        "https://dev-adserver.vendor.example");
    // With no stored value the expiry is 60 seconds, so the store clears this response a minute
    // after the save below.
    int expiry = sharedPreferences.getInt("EXPIRY_SECONDS", 60);
    ConfigResponse response = new ConfigResponse(url, expiry, status);
    // resubmit data to the store for later use
    configStore.save(response);
    logger.d(TAG, "ConfigResponse", response.toString());
    // The save runs when this method is called, not when the Observable is subscribed, because
    // Observable.just takes a value that is already built.
    return Observable.just(response);
  }

  /**
   * There is no pending request to cancel, since the response is produced synchronously.
   */
  @Override
  public void releasePending() {
    // nop
  }
}
