/*
 * IntentService that handles a campaign click. The intent carries a campaign id, line item and
 * action URL. On the worker thread it injects dependencies, checks the extras, starts an
 * asynchronous click report that pairs a built action request with the web API, and then tries to
 * open the action URL. The report and the browser launch do not wait for each other.
 */
package com.sytabex.sdk.campaign;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.Campaign;
import com.sytabex.sdk.webapi.freckle.model.CampaignActionRequest;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import javax.inject.Inject;

import retrofit.client.Response;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class CampaignClickService extends IntentService {

    private static final String TAG = "CampaignClickService";

    @Inject
    CampaignActionRequestProvider campaign_action_request_provider;
    @Inject
    FreckleWebApiProvider web_api_provider;
    @Inject
    Logger logger;

    /**
     * Extra keys written by getIntent and read back by onHandleIntent; both sides must use the
     * same key.
     */
    public static final String  CAMPAIGN_ID = "freckle.CAMPAIGN_ID";
    public static final String  LINE_ITEM = "freckle.LINE_ITEM";
    public static final String  ACTION_URL = "freckle.ACTION_URL";

    public CampaignClickService() {
        super(TAG);
    }

    /**
     * Copies the campaign's id, line item and action URL into extras; onHandleIntent later rejects
     * the intent if any of them is null.
     */
    public static Intent getIntent(Context context, Campaign campaign) {
        Intent service_intent = new Intent(context, CampaignClickService.class);
        service_intent.putExtra(CAMPAIGN_ID, campaign.campaignId);
        service_intent.putExtra(LINE_ITEM, campaign.lineItem);
        service_intent.putExtra(ACTION_URL, campaign.actionUrl);
        return service_intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // Injection must run before anything else, because the very next line uses the injected
        // logger.
        Injector.get(getApplicationContext()).inject(this);

        logger.d(TAG, "onHandleIntent");

        if (intent == null) return;

        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) return;

        String campaign_id = extras.getString(CAMPAIGN_ID);
        String line_item = extras.getString(LINE_ITEM);
        String action_url = extras.getString(ACTION_URL);

        // Any missing value ends handling quietly: no click is reported and no browser is opened.
        if (campaign_id == null || line_item == null || action_url == null) return;

        logger.d(TAG, "campaign_id", campaign_id, "line_item", line_item, "action_url", action_url);

        Scheduler is_thread = Schedulers.io();

        // zip waits for one request and one API instance, then calls api.click with the pair on an
        // io thread. If either source completes without emitting, no click is sent and only
        // onComplete is logged.
        Observable.zip(
                observeActionRequest(campaign_id, line_item).subscribeOn(is_thread).observeOn(is_thread),
                web_api_provider.observeFreckleWebApi().subscribeOn(is_thread).observeOn(is_thread),
                new Func2<CampaignActionRequest, FreckleWebApi, Response>() {
                    @Override
                    public Response call(CampaignActionRequest request, FreckleWebApi api) {
                        return api.click(request);
                    }
                })
                .subscribeOn(is_thread).observeOn(is_thread)
                .subscribe(new Action1<Response>() {
                               @Override
                               public void call(Response response) {
                                   logger.d(TAG, "response:", response == null ? "null" : response.toString());
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logger.e(TAG, throwable, "Error returned.");
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                logger.d(TAG, "onComplete");
                            }
                        });

        // Runs right after subscribing, not after the click response, so the browser opens whether
        // or not the report succeeds.
        launchBrowser(intent, action_url);
    }



    private Observable<CampaignActionRequest> observeActionRequest(String campaign_id, String line_item) {
        // Wraps the two ids in a Campaign so the request provider can build the request
        // asynchronously.
        return campaign_action_request_provider.provideRequest(new Campaign(campaign_id, line_item));
    }


    private void launchBrowser(Intent intent, String action_url) {

        logger.d(TAG, "click", "loading to browser...");

        final Intent browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action_url));
        // NEW_TASK is required when starting an activity from a Service context, which has no task
        // of its own.
        browser_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browser_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Any exception from resolving or starting the activity is logged here, so it does not
        // escape onHandleIntent.
        try {
            if (isAvailable(intent)) {
                startActivity(browser_intent);
            }
        } catch (Exception e) {
            logger.e(TAG, e, "error checking for or starting browser intent");
            e.printStackTrace();
        }
    }


    private boolean isAvailable(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }
}
