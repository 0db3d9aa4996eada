/*
 * Resolves the REST endpoint URL. The field starts at a built-in default. getUrl keeps that
 * default unless integration data holds a REST_URL entry, which then replaces the field for good.
 * setUrl overwrites the field directly and bypasses that lookup.
 */
package com.sytabex.sdk.config;

import com.sytabex.sdk.database.IntegrationDataPair;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.log.Logger;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class ConfigUrlProvider {

  protected String URL = "https://adserver.vendor.example";
  private final String TAG = "ConfigUrlProvider";
  private IntegrationDataProvider dataProvider;
  private Logger logger;







  @Inject public ConfigUrlProvider(IntegrationDataProvider dataProvider, Logger logger) {
    this.logger = logger;
    this.dataProvider = dataProvider;
  }

  



  public final String getUrl() {

    logger.d(TAG, "getUrl", URL);

    // Only the default value leads to a lookup. Once a REST_URL has been found, or setUrl has set
    // another value, later calls return the field without reading integration data.
    if (!(URL.equals("https://adserver.vendor.example"))) { return URL; }
    if (dataProvider == null) { return URL; }

    List<IntegrationDataPair> data = dataProvider.get();
    if (data == null) { return URL; }

    if (!(data.isEmpty())) {
      // The first pair keyed REST_URL wins. If there is none, the default is returned and the next
      // call searches again.
      for (IntegrationDataPair integrationDataPair : data) {
        logger.d(TAG, "Checking: ", integrationDataPair.key);
        if ("REST_URL".equals(integrationDataPair.key)) {
          logger.d(TAG, "FOUND: ", integrationDataPair.value);
          URL = integrationDataPair.value;
          break;
        }
      }
    }

    return URL;
  }








  public void setUrl(String url) {
    logger.d(TAG, "setUrl", url);
    URL = url;
  }
}
