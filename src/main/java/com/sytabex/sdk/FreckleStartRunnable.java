/*
 * When run, starts the SDK through a fresh Freckle built on the application context, which is held
 * weakly so a pending runnable does not keep it reachable.
 */
package com.sytabex.sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class FreckleStartRunnable implements Runnable {

    private WeakReference<Context> context;

    @Inject
    public FreckleStartRunnable(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    @Override public void run() {
        Context c = context.get();
        if(c != null) {
            new Freckle(c).start(c);
        }

        // Clearing makes any later run() do nothing.
        context.clear();
    }
}
