/*
 * Shows the share menu as an overlay: createView inflates the share layout and records the parent
 * layout and its Context, then setupView wires the cancel, email, Facebook and Twitter handlers.
 * The setters fill in the track name, station name, browser URL, logo URL and type, which the
 * handlers read when a button is tapped. A type of TYPE_PODCAST selects the podcast wording, and
 * any other value selects the track wording. Each share path reports through
 * omnitureHelper.onShared and then asks uiManager to remove the menu, while finalize detaches the
 * menu and gives a MainActivity back the touch listener set aside when it opened.
 */
package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.TwitterActivity;
import com.mirabex.tunekast3.facebook.BaseDialogListener;
import com.mirabex.tunekast3.facebook.WallPostRequestListener;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.utils.Config;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.inject.Inject;

public class ShareController extends UiController {

    /**
     * Key strings; within this class only TRACK_NAME_PARAMETER is read, as the extra that carries
     * the composed message to TwitterActivity.
     */
    public final static String NEED_OPEN_BROWSER_BUTTON = "need open browser button";
    public final static String TYPE_OF_SUBJECT = "Subject for email";
    public final static String TYPE_TITLE_OF_SHARE = "Title of share";
    public final static String TRACK_NAME_PARAMETER = "track_name_parameter";
    public final static String STATION_NAME_PARAMETER = "station_name_parameter";
    public final static String LOGO_URL = "logo_url";
    public final static String URL_FOR_SHARE = "share url";
    public final static String IS_PODCAST = "is_podcast";

    /**
     * One static client shared by every instance; the Facebook handler opens its feed dialog on it
     * and builds the follow-up request from it.
     */
    public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    /**
     * Share types; only TYPE_PODCAST changes behaviour here, so any other value, including 0 when
     * setType is never called, selects the track-based strings.
     */
    public static final int TYPE_STATION = 1;
    public static final int TYPE_PODCAST = 2;
    public static final int TYPE_SONG = 3;

    private String titleOfShare;
    private String trackName;
    private String urlForBrowser;
    private RelativeLayout parentLayout;
    private RelativeLayout menuLayout;
    /**
     * Taken from the parent view in createView; every handler uses it for strings and to start
     * activities, so createView must run before any button is tapped.
     */
    private Context context;
    private int type;
    private String stationName;
    private String logoUrl;

    /**
     * Touch listener that was active in MainActivity when the menu opened, kept so that finalize
     * can put it back.
     */
    private MainActivity.MotionEventListener savedTouchListener = null;
    /**
     * Stored as a Context but only acted on when it is a MainActivity; set through setActivity.
     */
    private Context activity;

    @Inject
    private OmnitureHelper omnitureHelper;

    @Inject
    private Config config;


    /**
     * Shared by the Cancel button and the menu background, so a tap on either closes the menu.
     */
    private  View.OnClickListener onClosePressed = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            uiManager.removeShareMenu();

        }
    };
    /**
     * False after initialize, true once setupView runs, and false again only when the runnable
     * posted by finalize executes, so isOpen can still report true just after finalize returns.
     */
    private boolean open = false;

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }


    public void setUrlForBrowser(String url) {
        this.urlForBrowser = url;
    }

    public void setTitleOfShare(String titleOfShare) {
        this.titleOfShare = titleOfShare;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public int getCategory() {
        return 80;
    }

    @Override
    public View createView(View view) {

        parentLayout = (RelativeLayout) view;

        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so it is not attached to parentLayout here; the caller receives
        // it.
        menuLayout = (RelativeLayout) inflater.inflate(R.layout.share_code_main, null);

        context = view.getContext();

        return menuLayout;
    }

    @Override
    public void initialize() {
        open = false;
        super.initialize();
    }



    @Override
    public void setupView() {
        super.setupView();

        //cancel listener
        menuLayout.findViewById(R.id.Cancel).setOnClickListener(onClosePressed);
        menuLayout.setOnClickListener(onClosePressed);

        open = true;
        setupActivity();

        setupEmail();
        setupFacebook();
        setupTwitter();



    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Saves MainActivity's current touch listener and then sets it to null while the menu is up;
     * the save must come first or finalize would have nothing to restore.
     */
    private void setupActivity(){

        if (activity!=null && activity instanceof  MainActivity){
            MainActivity act = (MainActivity) activity;
            savedTouchListener = act.getActiveTouchListener();
            act.setActiveTouchListener(null);
        }
    }


    private void setupEmail() {
        //email listener
        menuLayout.findViewById(R.id.Email).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                String subject = "";
                // The podcast subject names the station and the track subject names the track; the
                // bodies differ too, with podcast text using track, station and URL and other text
                // using only the URL.
                if (type == TYPE_PODCAST) {
                    subject = context.getString(R.string.podcast_email_share_subject_message, stationName);
                } else {
                    subject = context.getString(R.string.email_share_subject_message, trackName);
                }
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                String text = "";
                if (type == TYPE_PODCAST) {
                    text = context.getString(R.string.podcast_email_share_content_message, trackName, stationName, urlForBrowser);

                } else {
                    text = context.getString(R.string.email_share_content_message,  urlForBrowser);
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                // Wrapped in a chooser titled Send mail..., so the user picks which app sends the
                // message.
                context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                omnitureHelper.onShared(context);

                uiManager.removeShareMenu();

            }
        });
    }

    private void setupTwitter() {
        menuLayout.findViewById(R.id.Twitter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Explicit intent to TwitterActivity inside this app's own package; the message is
                // fully composed here and passed as one extra.
                Intent intent = new Intent();
                intent.setClass(context, TwitterActivity.class);
                intent.setPackage(context.getPackageName());

                String trackNameParam = "";
                if (type == TYPE_PODCAST) {
                    trackNameParam = context.getString(R.string.podcast_twitter_share_message, trackName, stationName, urlForBrowser);

                } else {
                    trackNameParam = context.getString(R.string.twitter_share_message, trackName,urlForBrowser);
                }
                intent.putExtra(TRACK_NAME_PARAMETER, trackNameParam);
                context.startActivity(intent);


                omnitureHelper.onShared(context);

                uiManager.removeShareMenu();

            }
        });
    }

    private void setupFacebook() {
        //facebook listener
        menuLayout.findViewById(R.id.Facebook).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString("link", urlForBrowser);

                // A missing logo falls back to the configured defaultLogoUrl, and the fallback is
                // written back into logoUrl, so later shares from this instance reuse it until
                // setLogoUrl is called again.
                if (StringUtils.isEmpty(logoUrl)) {
                    logoUrl = config.getProperty("defaultLogoUrl");
                }

                // If the config has no default either, the error is only logged and the share
                // still goes ahead with that value as the picture.
                if (StringUtils.isEmpty(logoUrl)) {
                    LogFactory.get().e(ShareController.class, "defaultLogoUrl is missing!");
                }
                params.putString("picture", logoUrl);

                String subject = "";
                if (type == TYPE_PODCAST) {
                    subject = context.getString(R.string.podcast_fb_share_subject_message, stationName);
                } else {
                    subject = context.getString(R.string.fb_share_subject_message, trackName);
                }
                params.putString("name", subject);
                params.putString("caption", "");

                String description = "";
                if (type == TYPE_PODCAST) {
                    description = context.getString(R.string.podcast_fb_share_content_message, trackName, stationName, urlForBrowser);
                } else {
                    description = context.getString(R.string.fb_share_content_message, trackName,  urlForBrowser);
                }
                params.putString("description", description);

                // The feed dialog reports back through the listener; when the result holds a
                // post_id, that post is then requested asynchronously and the response goes to a
                // WallPostRequestListener.
                facebook.dialog(context, "feed", params, new BaseDialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                        final String postId = values.getString("post_id");
                        if (postId != null) {
                            AsyncFacebookRunner mAsyncFacebookRunner = new AsyncFacebookRunner(
                                    facebook);
                            mAsyncFacebookRunner.request(postId,
                                    new WallPostRequestListener());
                        }
                    }

                });

                // Tracking and menu removal follow the dialog call directly, so they do not wait
                // on the listener.
                omnitureHelper.onShared(context);
                uiManager.removeShareMenu();
            }
        });
    }

    /**
     * Named like Object.finalize but used here as the close hook. The view changes are posted to
     * handler, so they run on that handler's thread after this method returns: the menu is
     * detached, the parent layout is hidden, and a MainActivity gets back the listener saved when
     * the menu opened.
     */
    @Override
    public void finalize() {
        super.finalize();
        handler.post(new Runnable() {
            @Override
            public void run() {
                open = false;
                parentLayout.removeView(menuLayout);
                parentLayout.setVisibility(View.GONE);

                if (activity!=null && activity instanceof  MainActivity) {
                    MainActivity act = (MainActivity) activity;
                    act.setActiveTouchListener(savedTouchListener);
                }
            }
        });
    }

    /**
     * Accepts any Activity, but only a MainActivity has its touch listener swapped.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }


}
