/*
 * Contract for asking, for a given Context, whether Google Play services are usable, answered as
 * an Observable Boolean.
 */
package com.sytabex.sdk.system;

import android.content.Context;

import rx.Observable;

@SuppressWarnings("unused")
public interface GMSInfoProvider
{
    Observable<Boolean> googlePlayServicesAvailable(Context context);
}
