/*
 * Reacts to the device boot broadcast by starting the SDK and launching the virtual beacon refresh
 * service. Dependencies arrive either through the two-argument constructor or, when the system
 * creates the receiver with the no-argument constructor, through injection inside onReceive before
 * they are used.
 */
package com.sytabex.sdk.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sytabex.sdk.FreckleStartRunnable;
import com.sytabex.sdk.di.Injector;

import javax.inject.Inject;
import javax.inject.Named;

@SuppressWarnings({"unused"})
public final class BootCompleteBrRec extends BroadcastReceiver
{
    @Inject FreckleStartRunnable freckleStartRunnable;
    @Inject @Named("VIRTUAL_BEACON_REFRESH") Intent refresh_service;


    // Android creates manifest receivers through a public no-argument constructor, which leaves
    // both fields null until onReceive injects them.
    public BootCompleteBrRec()
    {
    }
    public BootCompleteBrRec(FreckleStartRunnable freckleStartRunnable, Intent refresh_service)
    {
        this.freckleStartRunnable          = freckleStartRunnable;
        this.refresh_service               = refresh_service;
    }



    @Override
    public void onReceive(Context context, Intent intent )
    {
        if( "android.intent.action.BOOT_COMPLETED".equals( intent.getAction() ) )
        {
            // Injection runs if either field is missing, so a receiver built with both values
            // never calls the injector.
            if (freckleStartRunnable==null
                    ||refresh_service==null)
            {
                Injector.get( context ).inject(this);
            }
            freckleStartRunnable.run();
            context.startService(refresh_service);
        }
    }
}
