/*
 * Polling time and URL are asked of a model, so each loaded model can set its own next poll. load
 * and loadAdditionalContent answer through callbacks rather than return values.
 */
package com.mirabex.tunekast3.polling;

import com.mirabex.tunekast3.utils.DataCallback;

/**
 * How PollingController gets its model: where and how often to poll, how to load it, whether a
 * new one differs and what it needs loaded besides.
 */
public interface ModelAdapter<T> {

    int getPollingTime(T model);

    String getPollingUrl(T model);

    void load(String url, int caseOfLoading, DataCallback<T> callback);

    boolean isUpdated(T oldVal, T newVal);

    void loadAdditionalContent(T data, int caseOfLoading, Runnable callback);
}
