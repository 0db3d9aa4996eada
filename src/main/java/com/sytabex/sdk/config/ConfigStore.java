/*
 * Interface through which config responses are saved, cleared and read back by other components.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.webapi.config.model.ConfigResponse;

/**
 * Keeps the latest config response; get() returns null once it has been cleared.
 */
public interface ConfigStore {

  void save(ConfigResponse cr);

  void clear();

  ConfigResponse get();
}
