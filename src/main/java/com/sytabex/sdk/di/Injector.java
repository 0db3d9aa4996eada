/*
 * Holds one process-wide Dagger component, built from FreckleModule with the application context.
 * Each inject method hands its target straight to that component. The component lives in a static
 * field that only the constructor sets, so get() must run before any inject call.
 */
package com.sytabex.sdk.di;

import android.content.Context;

import com.sytabex.sdk.Freckle;
import com.sytabex.sdk.FreckleService;
import com.sytabex.sdk.beacon.alt.BeaconRefreshService;
import com.sytabex.sdk.beacon.virtual.GeofenceEventService;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.campaign.CampaignClickService;
import com.sytabex.sdk.detectedactivity.ActivityContextIntentService;
import com.sytabex.sdk.system.BootCompleteBrRec;
import com.sytabex.sdk.system.ConnectivityChangeBrRec;

public class Injector implements FreckleComponent {

    /**
     * Set by the first get() call; later calls return this same object.
     */
    private static Injector instance;

    private static FreckleComponent component;


    private Injector(final Context context) {
        component = DaggerFreckleComponent.builder()
                .freckleModule(FreckleModule.getInstance(context))
                .build();
    }

    /**
     * The context argument is used only when no instance exists yet; on later calls it is ignored.
     */
    public static Injector get(final Context context) {
        if (null == instance) {
            synchronized (Injector.class) {
                // The application context is passed instead of the caller's context, so the
                // long-lived component does not keep a shorter-lived Activity or Service
                // reachable.
                instance = new Injector(context.getApplicationContext());
            }
        }
        return instance;
    }


    @Override
    public void inject(BeaconRefreshService service) {
        component.inject(service);
    }

    @Override
    public void inject(FreckleService target) {
        component.inject(target);
    }

    @Override
    public void inject(Freckle target) {
        component.inject(target);
    }

    @Override
    public void inject(GeofenceRefreshService target) {
        component.inject(target);
    }

    @Override
    public void inject(final GeofenceEventService target) {
        component.inject(target);
    }

    @Override
    public void inject(CampaignClickService service) {
        component.inject(service);
    }

    @Override
    public void inject(ConnectivityChangeBrRec target) {
        component.inject(target);
    }

    @Override
    public void inject(BootCompleteBrRec target) {
        component.inject(target);
    }

    @Override
    public void inject(ActivityContextIntentService target) {
        component.inject(target);
    }

}
