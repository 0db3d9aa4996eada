package com.sytabex.sdk.campaign;

import com.sytabex.sdk.webapi.freckle.model.Campaign;

import rx.Observer;

/**
 * Receives Campaign values through Observer's onNext, onError and onCompleted.
 */
public interface CampaignNotifier  extends Observer<Campaign> { }
