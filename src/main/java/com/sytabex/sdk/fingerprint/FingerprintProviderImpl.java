/*
 * Collects the model, user agent, default browser, carrier, time zone, screen size and build
 * fingerprint, and emits them as one Fingerprint when the Observable is subscribed to. The context
 * is held only weakly. The browser, screen and carrier lookups call context.get() at subscription
 * time, so the context must still be reachable when a subscriber runs.
 */
package com.sytabex.sdk.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.GregorianCalendar;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class FingerprintProviderImpl implements FingerprintProvider {

    private WeakReference<Context> context;


    public FingerprintProviderImpl(final Context context) {
        this.context = new WeakReference<Context>(context);
    }


    @Override
    public Observable<Fingerprint> observeFingerprint() {
        // The lookups run on the subscribing thread each time someone subscribes, and each
        // subscription emits exactly one value.
        return Observable.create(new Observable.OnSubscribe<Fingerprint>() {
            @Override
            public void call(Subscriber<? super Fingerprint> subscriber) {
                subscriber.onNext(new Fingerprint(
                           getModel(),
                           getUserAgent(),
                           getDefaultBrowser(),
                           getCarrier(),
                           getTimeZone(),
                           getScreenRes(),
                           getDeviceFingerprint())
                );
            }
        });
    }

    private String getModel() {
        return Build.MODEL;
    }

    private String getDefaultBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/"));
        List<ResolveInfo> resolveInfoList = context.get().getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The first activity that can open an http link counts as the default browser; if none is
        // found, the package is "UNKNOWN".
        String browser_package = resolveInfoList.isEmpty() ? "UNKNOWN" : resolveInfoList.get(0).activityInfo.packageName;

        String version = "UNKNOWN";
        // Scans every installed package for the browser's package name to read its versionName; if
        // nothing matches, the version stays "UNKNOWN".
        List<PackageInfo> packageList = context.get().getPackageManager().getInstalledPackages(1152);
        for (PackageInfo pi : packageList) {
            if (pi.packageName.equals(browser_package)) {
                version = pi.versionName;
            }
        }

        // For example, package "p.b" with version "3.1" gives "p.b 3.1", and no resolvable browser
        // gives "UNKNOWN UNKNOWN".
        return browser_package + " " + version;
    }

    /**
     * Display.getSize was added in API level 13, which this annotation declares.
     */
    @TargetApi(13)
    private String getScreenRes() {
        WindowManager wm = (WindowManager) context.get().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // Gives width then height of the default display, for example "1080x1920".
        return size.x + "x" + size.y;
    }

    private String getTimeZone() {
        return GregorianCalendar.getInstance().getTimeZone().getID();
    }

    private String getUserAgent() {
        return System.getProperty("http.agent");
    }

    private String getCarrier() {
        TelephonyManager tel = (TelephonyManager) context.get().getSystemService(Context.TELEPHONY_SERVICE);
        return tel.getNetworkOperatorName();
    }

    private String getDeviceFingerprint() {
        return Build.FINGERPRINT;
    }

    public String getVersion() {
        // Returns a fixed string with no device lookup.
        return "2.5";
    }

}
