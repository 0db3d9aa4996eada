/*
 * Answers whether Google Play services are available by wrapping GooglePlayServicesUtil in a cold
 * Observable. Nothing runs until subscription. Each subscriber triggers its own check, receives
 * one Boolean and then completion.
 */
package com.sytabex.sdk.system;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import rx.Observable;
import rx.Subscriber;

@SuppressWarnings("unused")
public class GMSInfoProviderImpl implements GMSInfoProvider
{
    @Override
    public Observable<Boolean> googlePlayServicesAvailable(final Context context)
    {
        return Observable.create(new Observable.OnSubscribe<Boolean>()
        {
            @Override
            public void call(Subscriber<? super Boolean> subscriber)
            {
                try
                {
                    int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                    // Any status other than SUCCESS, such as a missing or outdated services app,
                    // counts as unavailable.
                    if (result != ConnectionResult.SUCCESS)
                    {
                        subscriber.onNext(Boolean.FALSE);
                    }
                    else
                    {
                        subscriber.onNext(Boolean.TRUE);
                    }
                }
                catch (Exception e)
                {
                    // An exception from the check is reported as FALSE instead of through onError,
                    // so it still ends with completion.
                    subscriber.onNext(Boolean.FALSE);
                }

                subscriber.onCompleted();
            }
        });
    }
}
