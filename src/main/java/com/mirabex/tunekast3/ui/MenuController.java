/*
 * Runs a slide-out side menu. The main content view moves sideways to reveal the menu, and a
 * full-screen touch catcher sits over the content while the menu is open. setupView must run
 * first: it finds the views, registers the menu width with uiCalculations and builds the header,
 * items and footer controls. It then leaves everything closed. openMenu, closeMenu, the swipe
 * methods and the two animation listeners share the state field and the content view's layout
 * margins. An animation only moves the view on screen, and when it ends a listener calls setAsOpen
 * or setAsClose to fix the margins and the final state. Menu clicks go out as a local broadcast
 * after the menu begins to close.
 */
package com.mirabex.tunekast3.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.ui.controls.MenuFooterControl;
import com.mirabex.tunekast3.ui.controls.MenuHeadControl;
import com.mirabex.tunekast3.ui.controls.MenuItemsControl;
import com.mirabex.tunekast3.ui.utils.MenuDownloadImageHelper;
import com.mirabex.tunekast3.ui.utils.MenuImagesDownloader;
import com.mirabex.tunekast3.utils.animation.EmptyAnimationAdapter;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Iterator;

public class MenuController extends UiController {
    /**
     * Idle time in milliseconds after which checkAutoCloseTimer returns true.
     */
    public static final long AUTO_CLOSE_DELAY = 10000L;

    /**
     * sendClick puts the clicked item's name under this key, in a broadcast sent with the action
     * below.
     */
    public static final String EXTRAS_MENU_ITEM = "com.mirabex.WEREAM.menuItemExtras";
    public static final String ACTION_MENU_ITEM_CLICKED = "com.mirabex.WEREAM.menuItemClicked";

    /**
     * Values held by the state field. OPENING and CLOSING last only while an animation started by
     * openMenu or closeMenu is running.
     */
    public static class MenuState {
        public static final int OPEN = 0;
        public static final int CLOSE = 1;
        public static final int OPENING = 2;
        public static final int CLOSING = 3;
    }

    /**
     * Ids of the three child controls, also used as their keys in the inherited controls map.
     */
    public static class Controls {
        public static final int HEADER = 7000;
        public static final int ITEMS = 7001;
        public static final int FOOTER = 7002;
    }

    public static class MenuActions {
        public static final String EXIT = "Exit";
        public static final String OPEN_MENU = "Open menu";
        public static final String TEXT_STATION = "Text The Station";
        public static final String FB_MENU_NAME = "FB";
        public static final String FACEBOOK_MENU_NAME = "Facebook";
        public static final String TWEETS_MENU_NAME = "Tweets";
        public static final String ALARM_MENU_NAME = "Alarm";
        public static final String PLAYLIST_MENU_NAME = "Playlist";
        public static final String TWITTER_MENU_NAME = "Twitter";
        public static final String SCHEDULE_MENU_NAME = "Schedule";
        public static final String PODCAST_MENU_NAME = "Podcasts";
        public static final String PODCAST_SHOWS_MENI_NAME = "podcast_shows";
        public static final String WEATHER_MENU_NAME = "Weather";
        public static final String RECORD_MESSAGE_NAME = "Record message";
        public static final String CAR_MODE = "Car Mode";
        public static final String MOSTPLAYED_MENU_NAME = "Most Played";
        public static final String DOWNLOADS_MENU_NAME = "Downloads";
        public static final String VIDEOS_MENU_NAME = "Videos";
        public static final String MULTI_STATION_MENU_NAME = "Stations";
        public static final String SETTINGS_MENU_NAME = "Settings";
        public static final String TRAFFIC_NAME = "Traffic";
        public static final String NIELSEN_MENU_NAME = "Nielsen";
        public static final String DO_SHARE = "Share";
        public static final String CALL_STATION = "call station";
        public static final String SMS_STATION = "sms station";
        public static final String YOUTUBE_MENU_NAME = "Youtube";
        public static final String RSS_ITEMS = "rss_list_display";
    }

    @Inject
    private UiCalculations uiCalculations;
    @Inject
    private DataManager dataManager;
    @Inject
    private ImageLoader imageLoader;
    @Inject
    private ImageDecoder imageDecoder;

    @Inject
    private TestingHelper testingHelper;

    private View mainRoot;

    private View vertialUiAndPlayerView;
    // layout on top of vertialUiAndPlayerView, catches touches and closes the menu
    private View verticalUiAniScrollView;
    private View menuView;

    /**
     * Starts as CLOSE, and setupView sets it to CLOSE again through setAsClose.
     */
    private int state = MenuState.CLOSE;

    /**
     * Created in setupView, so it is null until then.
     */
    private MenuImagesDownloader imagesDownloader;

    private NavigationControl navigationControl;

    @Override
    public void setView(View view) {
        mainRoot = view;
    }

    @Override
    public View getView() {
        return mainRoot;
    }

    @Override
    public void setupView() {
        super.setupView();
        menuView = mainRoot.findViewById(R.id.main_menu);
        vertialUiAndPlayerView = mainRoot.findViewById(R.id.mainLayout);
        uiCalculations.setup(R.id.main_menu, menuView);
        verticalUiAniScrollView = mainRoot.findViewById(R.id.vertical_anti_scroll);
        uiCalculations.setup(R.id.vertical_anti_scroll, verticalUiAniScrollView);

         // catch touch when menu open and close menu
        verticalUiAniScrollView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });

        // Created before the controls, so they can reach it through getImagesDownloader while they
        // set themselves up.
        imagesDownloader = new MenuImagesDownloader(menuView.getContext(), this);

        MenuHeadControl headerControl = new MenuHeadControl(this, Controls.HEADER);
        headerControl.initialize();
        headerControl.setupView(uiCalculations, menuView);
        controls.put(headerControl.getId(), headerControl);

        MenuFooterControl footerControl = new MenuFooterControl(this, Controls.FOOTER);
        footerControl.initialize();
        footerControl.setupView(uiCalculations, menuView);
        controls.put(footerControl.getId(), footerControl);

        MenuItemsControl imageMenuControl = new MenuItemsControl(this, Controls.ITEMS);
        imageMenuControl.initialize();
        imageMenuControl.setupView(uiCalculations, menuView);
        controls.put(imageMenuControl.getId(), imageMenuControl);

        // Puts the margins, the visibility of both views and the state into the closed position
        // before any gesture or toggle.
        setAsClose();
    }

    /**
     * Fixes the content view at its open position after an animation or an interrupted opening. A
     * left margin of minus the menu width pushes the content off to the left. The right margin is
     * the same amount with the opposite sign, so the two margins always add up to zero. The touch
     * catcher becomes visible, so a tap outside the menu closes it.
     */
    public void setAsOpen() {
        vertialUiAndPlayerView.clearAnimation();
        int mneuWidth = uiCalculations.get(R.id.main_menu, CalculationTypes.Width);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vertialUiAndPlayerView.getLayoutParams();
        layoutParams.leftMargin = -mneuWidth;
        layoutParams.rightMargin = mneuWidth;
        state = MenuState.OPEN;
        menuView.setVisibility(View.VISIBLE);
        verticalUiAniScrollView.setVisibility(View.VISIBLE);

        vertialUiAndPlayerView.setLayoutParams(layoutParams);
        vertialUiAndPlayerView.invalidate();
    }

    /**
     * Sets the closed layout: both margins zero, state CLOSE. The menu and the touch catcher are
     * hidden with GONE. The animation is cleared first, so a running slide cannot finish on top of
     * the reset.
     */
    public void setAsClose() {
        vertialUiAndPlayerView.clearAnimation();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vertialUiAndPlayerView.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        state = MenuState.CLOSE;

        vertialUiAndPlayerView.setLayoutParams(layoutParams);
        vertialUiAndPlayerView.invalidate();

        verticalUiAniScrollView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
    }

    /**
     * Follows a finger drag. A positive deltaX moves the content further left, toward open. The
     * new margin is clamped to the range from minus the menu width to zero. For example, with a
     * width of 400, a margin of -350 and a deltaX of 100, the result would be -450, so it is
     * clamped to -400. The menu is shown during the drag, and the touch catcher is hidden so it
     * does not take the gesture.
     */
    public void updateSwipe(float deltaX) {
        float menuWidth = uiCalculations.get(R.id.main_menu, CalculationTypes.Width);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vertialUiAndPlayerView.getLayoutParams();

        float nextLeftMargin = layoutParams.leftMargin - deltaX;

        if (nextLeftMargin < -menuWidth) {
            nextLeftMargin = -menuWidth;
        } else if (nextLeftMargin > 0) {
            nextLeftMargin = 0;
        }

        verticalUiAniScrollView.setVisibility(View.GONE);
        menuView.setVisibility(View.VISIBLE);
        layoutParams.leftMargin = (int) nextLeftMargin;
        layoutParams.rightMargin = -(int) nextLeftMargin;
        vertialUiAndPlayerView.setLayoutParams(layoutParams);
        vertialUiAndPlayerView.invalidate();
    }

    /**
     * Finishes a drag by animating to open or closed, depending on how far the content has moved.
     * The threshold depends on the direction. A positive delta needs 70 percent of the width to
     * open, a negative delta needs 30 percent, and zero needs 50 percent. For example, take a
     * width of 400 and a margin of -200, so aniPart is 0.5. With a positive delta the threshold is
     * 280, and 200 is not above it, so the content slides 200 px right in 250 ms and then closes.
     * With a negative delta the threshold is 120, so it slides 200 px left and then opens. The
     * state field does not change here; only the listener sets it at the end.
     */
    public void completeSwipe(int delta) {
        verticalUiAniScrollView.setVisibility(View.GONE);
        menuView.setVisibility(View.VISIBLE);

        float menuWidth = uiCalculations.get(R.id.main_menu, CalculationTypes.Width);
        float threshold = 0;

        if (delta > 0) {
            threshold = 0.7f * menuWidth;
        } else if (delta < 0) {
            threshold = 0.3f * menuWidth;
        } else {
            threshold = 0.5f * menuWidth;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vertialUiAndPlayerView.getLayoutParams();
        float aniPart = Math.abs(layoutParams.leftMargin / menuWidth);
        if (Math.abs(layoutParams.leftMargin) > threshold) {
            vertialUiAndPlayerView.clearAnimation();
            vertialUiAndPlayerView.startAnimation(createAnimation(-menuWidth, 1f - aniPart, hideAnimationListeer));
        } else {
            vertialUiAndPlayerView.clearAnimation();
            vertialUiAndPlayerView.startAnimation(createAnimation(menuWidth, aniPart, showAnimationListeer));
        }
    }

    /**
     * Does nothing unless the state is OPENING or OPEN.
     */
    public void closeMenu() {
        // finish opening at once if menu is still opening
        if (state == MenuState.OPENING) {
            vertialUiAndPlayerView.clearAnimation();
            setAsOpen();
        }

        // From the open layout at minus the width, a shift of plus the full width over 500 ms
        // brings the content back to zero. showAnimationListeer then makes the closed layout
        // permanent.
        if (state == MenuState.OPEN) {
            state = MenuState.CLOSING;
            verticalUiAniScrollView.setVisibility(View.GONE);
            vertialUiAndPlayerView.clearAnimation();
            float menuWidth = uiCalculations.get(R.id.main_menu, CalculationTypes.Width);
            vertialUiAndPlayerView.startAnimation(createAnimation(menuWidth, 1f, showAnimationListeer));
        }
    }

    /**
     * Does nothing unless the state is CLOSE or CLOSING. A menu that is still closing is snapped
     * shut first, so that the opening animation below starts from margin zero.
     */
    public void openMenu() {
        // finish closing at once if menu is still closing
        if (state == MenuState.CLOSING) {
            setAsClose();
        }

        if (state == MenuState.CLOSE) {
            state = MenuState.OPENING;
            verticalUiAniScrollView.setVisibility(View.GONE);
            menuView.setVisibility(View.VISIBLE);
            vertialUiAndPlayerView.clearAnimation();
            float menuWidth = uiCalculations.get(R.id.main_menu, CalculationTypes.Width);
            // Slides the content a full menu width to the left. hideAnimationListeer then sets the
            // matching margins through setAsOpen, because a TranslateAnimation without fill-after
            // does not keep its end position.
            vertialUiAndPlayerView.startAnimation(createAnimation(-menuWidth, 1f, hideAnimationListeer));
        }
    }

    /**
     * Toggles the menu. A menu that is still moving counts as already in the state it is moving
     * toward, so a second tap reverses it.
     */
    public void openCloseMenu() {
        if (state == MenuState.OPEN || state == MenuState.OPENING) {
            closeMenu();
        } else if (state == MenuState.CLOSE || state == MenuState.CLOSING) {
            openMenu();
        }
    }

    public boolean isOpen() {
        return state == MenuState.OPEN;
    }

    public boolean isOpenOrOpening() {
        return state == MenuState.OPEN || state == MenuState.OPENING;
    }

    public boolean isClose() {
        return state == MenuState.CLOSE;
    }

    public boolean isCloseOrClosing() {
        return state == MenuState.CLOSE || state == MenuState.CLOSING;
    }

    /**
     * Ends each slide that finishes closed, whether from closeMenu or from completeSwipe.
     */
    private EmptyAnimationAdapter showAnimationListeer = new EmptyAnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            setAsClose();
        }
    };

    /**
     * Ends each slide that finishes open, whether from openMenu or from completeSwipe.
     */
    private EmptyAnimationAdapter hideAnimationListeer = new EmptyAnimationAdapter() {
        @Override
        public void onAnimationEnd(Animation animation) {
            setAsOpen();
        }
    };

    /**
     * Moves the view by delta times aniPart on the x-axis over 500 times aniPart milliseconds. The
     * speed stays at one full width per 500 ms, whatever part of the distance is left. An aniPart
     * of 0 gives a zero-length, zero-duration animation, which still reaches the listener.
     */
    private TranslateAnimation createAnimation(float delta, float aniPart, Animation.AnimationListener animationListener) {
        TranslateAnimation animation = new TranslateAnimation(0, delta * aniPart, 0, 0);
        animation.setDuration((int) (500f * aniPart));
        animation.setAnimationListener(animationListener);
        return animation;
    }


    /**
     * Calls with a null context or item do nothing. The menu starts closing before the broadcast
     * is sent, so the receivers act while the slide is already under way.
     */
    public void sendClick(Context context, MenuItem menuItem) {
        if (context != null && menuItem != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_MENU_ITEM_CLICKED);
            intent.putExtra(EXTRAS_MENU_ITEM, menuItem.getName());
            intent.putExtra("nxt_scrn_url", menuItem.getNextScreenUrl());
            intent.putExtra("nxt_scrn_title", menuItem.getNextScreenTitle());
            intent.putExtra("view_type", menuItem.getViewType());
            closeMenu();
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Shared by every menu item view. It reads the item from the view's tag, which is expected to
     * be a MenuDownloadImageHelper, and ignores views with no tag.
     */
    private View.OnClickListener onMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuDownloadImageHelper holder = (MenuDownloadImageHelper) v.getTag();
            if (holder != null) {
                sendClick(v.getContext(), holder.item);
            }
        }
    };

    /**
     * lastActionTime is in epoch milliseconds. For example, if the last action was 9000 ms ago,
     * this returns false; from 10000 ms on, it returns true.
     */
    public boolean checkAutoCloseTimer(long lastActionTime) {
        long curTime = Calendar.getInstance().getTimeInMillis();

        return (curTime - lastActionTime) >= AUTO_CLOSE_DELAY;
    }

    public View getMenuView() {
        return menuView;
    }

    public View.OnClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public MenuImagesDownloader getImagesDownloader() {
        return imagesDownloader;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ImageDecoder getImageDecoder() {
        return imageDecoder;
    }

    public NavigationControl getNavigationControl() {
        return navigationControl;
    }

    public void setNavigationControl(NavigationControl navigationControl) {
        this.navigationControl = navigationControl;
    }

    /**
     * Returns the first item whose base menu position equals the argument, ignoring case, or null
     * if there is no match. An empty or null name returns null without touching navigationControl.
     * Any other name needs setNavigationControl to have been called.
     */
    public MenuItem getMenuItemWithPosition(String menuItemName) {
        MenuItem menuItem = null;

        if(!TextUtils.isEmpty(menuItemName)) {
            Iterator<MenuItem> iterator = navigationControl.getMenuItems().iterator();
            while (iterator.hasNext()) {
                MenuItem item = iterator.next();
                if(menuItemName.equalsIgnoreCase(item.getBaseMenuPosition())) {
                    menuItem = item;
                    break;
                }
            }
        }
        return menuItem;
    }

    @Override
    public int getCategory() {
        return 70;
    }
}
