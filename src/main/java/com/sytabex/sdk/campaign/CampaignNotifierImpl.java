/*
 * Acts as the observer of a campaign stream. Each onNext posts a notification and reports it to
 * the web API only if posting succeeded. The report zips the campaign's action request with the
 * web API instance and calls notify once both are available. It runs on the io scheduler and logs
 * the status or the error. Stream errors and completion are only logged. The context is held
 * weakly, so a campaign that arrives after the context is gone is dropped.
 */
package com.sytabex.sdk.campaign;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sytabex.sdk.R;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.notification.Notifier;
import com.sytabex.sdk.webapi.freckle.api.FreckleWebApi;
import com.sytabex.sdk.webapi.freckle.model.Campaign;
import com.sytabex.sdk.webapi.freckle.model.CampaignActionRequest;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;

import java.lang.ref.WeakReference;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Shows each campaign as a notification, when the user has allowed notifications, and reports the
 * display to the web API. Tapping the notification starts CampaignClickService.
 */
public final class CampaignNotifierImpl implements CampaignNotifier {

    private static final String TAG = "CampaignNotifier";
    /**
     * Every campaign is posted under this one tag, and the campaign id hash tells them apart.
     */
    private static final String NOTIFICATION_TAG = "freckle.CAMPAIGN";
    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * match.
     */
    private static final String CHANNEL_ID = "freckle";

    /**
     * Weak, so this long-lived observer does not keep the context alive.
     */
    private WeakReference<Context> context;
    private FreckleWebApiProvider web_api_provider;
    private AppSettingsProvider app_settings_provider;
    private NotificationIconProvider icon_provider;
    private Notifier notifier;
    private AdInfoProvider ad_info_provider;
    private CampaignActionRequestProvider campaign_action_request_provider;
    private Logger logger;

    public CampaignNotifierImpl(Context context, FreckleWebApiProvider web_api_provider,
                                AppSettingsProvider app_settings_provider,
                                NotificationIconProvider icon_provider, Notifier notifier,
                                AdInfoProvider ad_info_provider,
                                CampaignActionRequestProvider campaign_action_request_provider,
                                Logger logger) {
        this.context = new WeakReference<>(context);
        this.web_api_provider = web_api_provider;
        this.app_settings_provider = app_settings_provider;
        this.icon_provider = icon_provider;
        this.notifier = notifier;
        this.ad_info_provider = ad_info_provider;
        this.campaign_action_request_provider = campaign_action_request_provider;
        this.logger = logger;
    }

    @Override
    public void onNext(final Campaign campaign) {
        // An action answered without a campaign reaches here as null.
        Context c = context.get();
        if (campaign == null || c == null || !app_settings_provider.notificationsPermitted()) {
            logger.d(TAG, "onNext", "nothing to notify");
            return;
        }
        logger.d(TAG, "onNext", campaign.toString());
        // The id is campaignId's hash, so campaigns with equal ids get the same number, and a null
        // campaignId throws.
        if (notifier.postNotification(NOTIFICATION_TAG, campaign.campaignId.hashCode(), build(c, campaign))) {
            // zip waits for one value from each source. If either source completes without a
            // value, notify is never called.
            Observable.zip(
                    campaign_action_request_provider.provideRequest(campaign),
                    web_api_provider.observeFreckleWebApi(),
                    new Func2<CampaignActionRequest, FreckleWebApi, Response>() {
                        @Override
                        public Response call(CampaignActionRequest request, FreckleWebApi api) {
                            // Runs on the io scheduler, which keeps this blocking web call off the
                            // main thread.
                            return api.notify(request);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Response>() {
                        @Override
                        public void call(Response response) {
                            logger.d(TAG, "notify", String.valueOf(response.getStatus()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            logger.e(TAG, throwable, "notify");
                        }
                    });
        }
    }

    private Notification build(Context c, Campaign campaign) {
        // Channels exist only from API 26 on. Creating a channel again with the same id does not
        // duplicate it, so this runs on every build.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, c.getString(R.string.freckle_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using the campaign id hash as the request code gives each campaign its own pending
        // intent. FLAG_UPDATE_CURRENT refreshes the extras when the same campaign comes again, and
        // FLAG_IMMUTABLE stops the sender from changing the intent.
        PendingIntent click = PendingIntent.getService(c, campaign.campaignId.hashCode(),
                CampaignClickService.getIntent(c, campaign),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(c, CHANNEL_ID)
                .setSmallIcon(icon_provider.getNotificationIcon())
                .setContentTitle(campaign.title)
                .setContentText(campaign.text)
                .setContentIntent(click)
                .setAutoCancel(true)
                .build();
    }

    @Override
    public void onError(Throwable e) {
        logger.e(TAG, e, "onError");
    }

    @Override
    public void onCompleted() {
        logger.d(TAG, "onCompleted");
    }
}
