/*
 * Static helpers with no instance state: version and device strings come from the package manager,
 * telephony service and Build, ad parameter text becomes a map, and intents start screens. Three
 * volatile static fields hold process-wide flags that live until the process ends. checkAppVersion
 * ties these together, comparing the installed version with the station profile's and choosing
 * between continuing, a dialog and exiting.
 */
package com.mirabex.tunekast3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.axhive.logging.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers the screens share: the app's version, device values sent with requests, ad parameter
 * maps, opening screens and the browser, and the process-wide flags for a running copy, a showing
 * ad and radio playing in background.
 */
public class MirabexAppUtils {

    /**
     * volatile makes a write on one thread visible to readers on others; there is no lock, and
     * each setter only overwrites the value.
     */
    private static volatile boolean runningInstance = false;
    private static volatile boolean showingAd = false;
    /**
     * An int, but the setters shown only ever write 0 or 1.
     */
    private static volatile int radioInBackground = 0;

    /** The screen size sent with requests, as "widthxheight". */
    public static class SupportSreenSize {
        public final String size;

        public SupportSreenSize(int width, int height) {
            // Width comes first: 1080 and 1920 give "1080x1920".
            size = width + "x" + height;
        }
    }

    public static SupportSreenSize convertToSupportSize(int width, int height) {
        // Passes both numbers through unchanged, with no rounding and no swapping of width and
        // height.
        return new SupportSreenSize(width, height);
    }

    /**
     * Looks up the app's own package; on failure the error is logged and an empty PackageInfo
     * comes back, whose versionName is null and versionCode 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogFactory.get().e(MirabexAppUtils.class, "No package info", e);
            return new PackageInfo();
        }
    }

    public static String getVersionForHttpUtils(Context context) {
        // Null when the package lookup failed.
        return packageInfo(context).versionName;
    }

    public static String getVersionForSplash(Context context) {
        // splash_version is a format string taking the version name as its argument; after a
        // failed lookup that argument is null.
        return context.getString(R.string.splash_version, packageInfo(context).versionName);
    }

    public static String getAppBuildNumber(Context context) {
        // Gives "0" when the package lookup failed.
        return String.valueOf(packageInfo(context).versionCode);
    }

    /** The mobile network operator's name, "" without one. */
    public static String getCarValue(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both a missing telephony service and a null operator name end as "".
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String collectSystemInformation(Context context, ApplicationModuleFactory factory) {
        // Gives four lines, for example "App: <package> 3.1 (42)", then device maker and model,
        // Android release and SDK level, and the factory's module names.
        return "App: " + context.getPackageName() + " " + getVersionForHttpUtils(context) + " (" + getAppBuildNumber(context) + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "\nModules: " + factory.listModuleNames();
    }

    /**
     * Parses "KEY=>value||KEY2=>value2"; pairs without "=>" are skipped, and null or empty text
     * gives an empty map.
     */
    public static Map<String, Object> createMapFromAdParameters(String parameters) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(parameters)) {
            // "||" is escaped because | is a regex metacharacter; "A=>1||B=>x=>y||=>z||C" gives A
            // mapped to "1" and B to "x=>y", while "=>z" and "C" are dropped.
            for (String pair : parameters.split("\\|\\|")) {
                int split = pair.indexOf("=>");
                // Requiring the separator after position 0 also rejects pairs with an empty key;
                // the key is trimmed, the value is kept as is, and a repeated key keeps its last
                // value.
                if (split > 0) {
                    result.put(pair.substring(0, split).trim(), pair.substring(split + 2));
                }
            }
        }
        return result;
    }

    /** URL-encodes with UTF-8; null gives "". */
    public static String encodeParameter(String value) {
        try {
            // Spaces become '+' and reserved characters percent escapes: "a b&c" gives "a+b%26c".
            return value == null ? "" : URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not reached in practice.
            return "";
        }
    }

    public static Bitmap loadNonPurgeableBitmap(byte[] image) {
        // Decodes the whole array; BitmapFactory returns null for bytes it cannot decode, so
        // callers must handle null for both empty and bad input.
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** A drawable resource named background_<name>, or null when the app has none. */
    public static Drawable getBackground(Context context, String name) {
        // getIdentifier returns 0 when no such resource exists; the name "dark" looks up the
        // drawable background_dark.
        int id = context.getResources().getIdentifier("background_" + name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    /** Starts the screen the intent names; from outside an activity it gets a task of its own. */
    public static void openActivity(Context context, Class<?> activityClass, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an activity; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        LogFactory.get().i(MirabexAppUtils.class, "Open " + activityClass.getSimpleName());
        // activityClass only names the screen in the log; the intent alone decides what starts.
        context.startActivity(intent);
    }

    public static void openBrowser(Activity activity, String url) {
        // The URL is parsed unchanged, and any app that handles VIEW for it may open.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Whether a copy of the app's screens is marked running in this process. */
    public static boolean getRunningInstance(Context context) {
        return runningInstance;
    }

    public static void setRunningInstance(Context context, boolean running) {
        runningInstance = running;
    }

    public static boolean isShowingAd() {
        return showingAd;
    }

    public static void setShowingAd(boolean showing, Context context) {
        // Every change is logged, including setting the same value again.
        LogFactory.get().i(MirabexAppUtils.class, "Showing ad : " + showing);
        showingAd = showing;
    }

    /** 1 while the radio plays with the app in background, else 0. */
    public static int getRadioInBackground() {
        return radioInBackground;
    }

    /** On going to background: 1 when the radio plays. */
    public static void setRadioInBackground(Context context, boolean radioPlaying) {
        radioInBackground = radioPlaying ? 1 : 0;
    }

    public static void resetRadioInBackground(Context context) {
        radioInBackground = 0;
    }

    /**
     * Compares the app's version with the one the station profile asks for. When the app is older
     * and the profile's control is "1" the user may update or go on, when it is "2" only update;
     * updating opens the profile's link and leaves through onExit. Otherwise onContinue is posted.
     */
    public static void checkAppVersion(final Activity activity, final StationProfile profile, Runnable onContinue,
                                       final Runnable onExit, HandlerWrapper handler) {
        // Control stays null without a profile, which always leads to the continue path below.
        String control = profile == null ? null : profile.getAppVersionCtrl();
        // For example app "2.3" against profile "2.10" compares 3 with 10 and counts as older.
        boolean older = profile != null && compareVersions(getVersionForHttpUtils(activity), profile.getAppVersion()) < 0;
        // A current app, or any control other than "1" or "2", shows no dialog; onContinue goes
        // through the handler instead of running inside this call.
        if (!older || !("1".equals(control) || "2".equals(control))) {
            handler.post(onContinue);
            return;
        }
        Runnable update = new Runnable() {
            @Override
            public void run() {
                // The link is opened only when the profile has one, but onExit still runs, so
                // updating always leaves.
                if (!TextUtils.isEmpty(profile.getAppVersionUrl())) {
                    openBrowser(activity, profile.getAppVersionUrl());
                }
                onExit.run();
            }
        };
        // The profile's own text wins; when it is null or empty the built-in message is used.
        String message = TextUtils.isEmpty(profile.getAppVersionText())
                ? activity.getString(R.string.app_version_update_message) : profile.getAppVersionText();
        DialogUtils.showOkCancelMessageBox(activity, null, message, activity.getString(R.string.app_version_update_button),
                activity.getString("2".equals(control) ? R.string.app_version_exit_button : R.string.app_version_later_button),
                false, update, "2".equals(control) ? onExit : onContinue, handler).show();
    }

    /** Dot-separated numbers, compared one by one; a part that is not a number counts as 0. */
    static int compareVersions(String left, String right) {
        // A null version has no parts, so it compares like zeros: null against "0.0" gives 0.
        String[] a = left == null ? new String[0] : left.split("\\.");
        String[] b = right == null ? new String[0] : right.split("\\.");
        // Runs to the longer length, counting missing parts as 0, so "1.2" equals "1.2.0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = number(a, i) - number(b, i);
            if (diff != 0) {
                // Returns the raw difference, not just -1, 0 or 1: "3" against "1" gives 2, and
                // "1.10" against "1.9" gives 1.
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int index) {
        try {
            // Surrounding spaces are allowed; "2b" fails to parse and counts as 0, so "1.2b"
            // equals "1.0".
            return index < parts.length ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
