// Stand-in for Google Play services' GooglePlayServicesUtil: the services of stubs/ are always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    /**
     * This stub always gives SUCCESS, unlike Play services, which checks the installed version.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
