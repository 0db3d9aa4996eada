/*
 * Runs a vertical ListView of block lines and scrolls it on its own when the user is idle. It
 * builds the blocks through BlockController and attaches a VerticalViewAdapter over their
 * positions. A gesture listener decides whether a drag scrolls the cells or swipes the menu. A
 * once-per-second state machine waits out each page's pause and then smooth-scrolls to the next
 * block start, or back to the first one. It also loads ImageViews through AtlasCache, tagging each
 * request with a fresh id so late results are dropped, with a small retry-then-fallback ladder.
 * configure must come before initialize, and onResumeActivity and onPauseActivity start and stop
 * the timer and the caches.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.PlaylistActivity;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.ads.AdMarvelRequestController;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Guice singleton, so the gesture flags, auto-scroll state and image-id counter are shared by
 * every caller that gets this controller from the same injector.
 */
@Singleton
public class VerticalUiController implements ObjectManager.ManagedObject {

    public static final int INVALID_IMAGE_ID = -1;

    private VerticalViewAdapter adapter;

    /**
     * Milliseconds the auto-scroll holds off after a touch begins (30 s), counted down in the
     * START_USER_ACTION branch of autoScrollTimerTick.
     */
    public static final int DEFAULT_TIME_FOR_USER_ACTION = 30000;

    private ListView listView;
    private ViewGroup tempHolderLayout;
    private ViewGroup adMarvelHidedLayout;
    /**
     * Holds at most one Timer at a time, because startAutoScrollTimer cancels any earlier one
     * before creating a new one; null when stopped.
     */
    private Timer autoScrollTimer;
    private Typeface copperplateFont;
    @Inject
    private VerticalViewFactory viewFactory;
    private BlockController blockController;
    private MainActivity context;
    private ChangeMultistationHelper changeMultistationHelper;
    private Random random = new Random(System.currentTimeMillis());

    /**
     * States of autoScrollTimerTick. START measures the first visible row and arms its pause, and
     * WAIT counts that pause down. START_USER_ACTION holds for DEFAULT_TIME_FOR_USER_ACTION, and
     * END_USER_ACTION restarts the cycle. NOOP has no case, so ticks do nothing while a smooth
     * scroll runs, until setStateAfterScroll.
     */
    public static final int AUTO_SCROLL_START = 0;
    public static final int AUTO_SCROLL_START_USER_ACTION = 1;
    public static final int AUTO_SCROLL_END_USER_ACTION = 2;
    public static final int AUTO_SCROLL_WAIT = 3;
    public static final int AUTO_SCROLL_NOOP = 4;

    private int autoScrollState = AUTO_SCROLL_START;
    /**
     * Milliseconds left in the current countdown; the tick acts only once it drops below zero.
     */
    private long autoScrollTimeout = 0;
    /**
     * First visible position captured when the countdown was armed; any change moves WAIT back to
     * START, so the pause restarts for the new row.
     */
    private int lastAutoScrollIndex = -1;
    /**
     * Wall-clock time of the previous counting tick, used to work out the elapsed delta between
     * ticks.
     */
    private long lastTimeout = 0L;
    /**
     * Pixel limit below which the partly shown first row counts as scrolled away; the default 30
     * is replaced in initialize from UiCalculations.
     */
    private int startNextItemOffset = 30;
    /**
     * Minimum per-event scroll distance that locks a gesture direction; set to 2.5% of the screen
     * width, e.g. 1080 px wide gives 27 px.
     */
    float threshold = 0;
    private GestureDetector.OnGestureListener detectorListener = null;
    /**
     * Direction lock for the current gesture: once onScroll sets one of these two flags, the other
     * can't be chosen until down, fling, tap-up or checkUpPressedAction resets them.
     */
    private boolean isMenuSwiped = false;
    private boolean isCellsSwiped = false;
    /**
     * True while a user action is being honoured; the timer tick reads it to tell a freshly armed
     * hold from one already counting, and to restart after END_USER_ACTION.
     */
    private boolean wasUserAction = false;

    @Inject
    @Named("current_master")
    private AtlasCache currentMasterAtlasCache;

    @Inject
    @Named("podcasts_playlist")
    private AtlasCache podcastPlaylistAtlasCache;

    @Inject
    @Named("titles")
    private AtlasCache titlesMasterAtlasCache;

    private int rssHeadlines;
    private MenuController menuController;

    private HandlerWrapper handler;
    /**
     * Set by configure and read by initialize; initialize dereferences it, so configure has to run
     * first.
     */
    private ControllerInitializer initializer;

    @Inject
    private InterstitialController interstitialController;

    @Inject
    private AdSyncController adSyncController;

    @Inject
    private AdMarvelRequestController adMarvelRequestController;

    @Inject
    private TestingHelper testingHelper;

    @Inject
    private UiManager uiManager;

    /**
     * Bundle of views and collaborators passed as the params object of configure, so initialize
     * can wire everything in one call later.
     */
    public static class ControllerInitializer {
        private ListView listView;
        private ViewGroup tempHolderLayout;
        private ViewGroup adMarvelHidedLayout;
        private PageMaster pageMaster;
        private HandlerWrapper handler;
        private ChangeMultistationHelper changeMultistationHelper;
        private int rssHeadlines;

        public ChangeMultistationHelper getChangeMultistationHelper() {
            return changeMultistationHelper;
        }

        public HandlerWrapper getHandler() {
            return handler;
        }

        public ListView getListView() {
            return listView;
        }

        public ViewGroup getTempHolderLayout() {
            return tempHolderLayout;
        }

        public PageMaster getPageMaster() {
            return pageMaster;
        }

        public int getRssHeadlines() {
            return rssHeadlines;
        }

        public ViewGroup getAdMarvelHidedLayout() {
            return adMarvelHidedLayout;
        }

        public ControllerInitializer(ListView listView, ViewGroup tempHolderLayout, ViewGroup adMarvelHidedLayout, PageMaster pageMaster, HandlerWrapper handler, ChangeMultistationHelper changeMultistationHelper, int rssHeadlines) {
            this.listView = listView;
            this.tempHolderLayout = tempHolderLayout;
            this.adMarvelHidedLayout = adMarvelHidedLayout;
            this.pageMaster = pageMaster;
            this.handler = handler;
            this.changeMultistationHelper = changeMultistationHelper;
            this.rssHeadlines = rssHeadlines;
        }
    }


    /**
     * Any params object that isn't a ControllerInitializer fails here with a ClassCastException.
     */
    @Override
    public void configure(Context context, Object params) {
        initializer = (ControllerInitializer) params;
    }

    /**
     * Acts only for the MAIN_ACTIVITY init context; other contexts are ignored. The context is
     * cast to MainActivity.
     */
    @Override
    public void initialize(Context mainActivity, int initContext) {
        if (initContext == ObjectManager.Initializer.MAIN_ACTIVITY) {
            initialize((MainActivity) mainActivity, initializer.getListView(), initializer.getTempHolderLayout(), initializer.getAdMarvelHidedLayout(), initializer.getPageMaster(), initializer.getHandler(), initializer.getChangeMultistationHelper());
            setRssHeadlines(initializer.getRssHeadlines());
        }
    }
    @Override
    public boolean isInitialized() {
        return false;
    }

    public ViewGroup getTempHolderLayout() {
        return tempHolderLayout;
    }

    /**
     * Null until initialize has run.
     */
    public GestureDetector.OnGestureListener getGestureDetectorListener() {
        return detectorListener;
    }

    /**
     * The order matters here. The blocks are built first, because prepareViews and the adapter
     * both read getBlockPositions. The gesture listener exists before any touch can reach it, and
     * content loading starts last, after the adapter is attached.
     */
    private void initialize(MainActivity context, final ListView listView, ViewGroup tempHolderLayout, ViewGroup adMarvelHidedLayout, PageMaster pageMaster, HandlerWrapper handler, ChangeMultistationHelper changeMultistationHelper) {
        this.listView = listView;
        this.tempHolderLayout = tempHolderLayout;
        this.adMarvelHidedLayout = adMarvelHidedLayout;
        this.handler = handler;
        this.context = context;
        this.changeMultistationHelper = changeMultistationHelper;
        listView.setScrollingCacheEnabled(false);


        this.blockController = new BlockController(handler);

        blockController.constructBlocks(context, pageMaster, viewFactory);

        prepareViews();

        // Replaces the default 30 px with a height taken from the layout calculations.
        startNextItemOffset = viewFactory.getUiCalculations().get(R.id.block_next_cell_offset, CalculationTypes.Height);
        copperplateFont = Typeface.createFromAsset(context.getAssets(), "fonts/Copperplate.ttf");

        adapter = new VerticalViewAdapter(context, android.R.layout.simple_list_item_1, blockController.getBlockPositions(), viewFactory, blockController.getErrorFakeLine(), this.listView);

        listView.setAdapter(adapter);
        // E.g. a 720 px wide screen gives 18 px.
        threshold = getCalculations().getScreenWidth() * 0.025f;

        detectorListener =  new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                LogFactory.get().i(MenuController.class, "down");
                // Any new touch starts the 30 s user-action hold and clears the previous gesture's
                // direction lock.
                autoScrollState = AUTO_SCROLL_START_USER_ACTION;
                isCellsSwiped = false;
                isMenuSwiped = false;
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                LogFactory.get().i(MenuController.class, "fling " + velocityX / getCalculations().getScreenWidth() + ", " + velocityY / getCalculations().getScreenHeight());
                LogFactory.get().i(AdSyncData.class, "wasUserAction = true onFling #4");
                wasUserAction = true;
                // Every gesture event except onDown sets END_USER_ACTION, so the next tick resets
                // wasUserAction and starts a fresh pause for whatever row is then first.
                autoScrollState = AUTO_SCROLL_END_USER_ACTION;
                boolean ret = false;
                // A fling that ends a menu swipe passes the horizontal velocity to the menu and
                // returns true to report that the event was consumed; a fling over the cells is
                // left to the list.
                if (isMenuSwiped) {
                    getMenu().completeSwipe((int)velocityX);
                    ret = true;
                }
                isCellsSwiped = false;
                isMenuSwiped = false;

                return ret;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                LogFactory.get().i(AdSyncData.class, "wasUserAction = true onLongPress #5");
                wasUserAction = true;
                autoScrollState = AUTO_SCROLL_END_USER_ACTION;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                LogFactory.get().i(MenuController.class, "scroll " + distanceX + ", " + distanceY);
                LogFactory.get().i(AdSyncData.class, "wasUserAction = true onScroll #6");
                wasUserAction = true;
                autoScrollState = AUTO_SCROLL_END_USER_ACTION;
                // Direction is chosen once per gesture. With the menu closed, vertical movement is
                // tested first and wins on a diagonal. For example, with a threshold of 27,
                // distanceY 30 and distanceX 40 lock to cells. With the menu open, only horizontal
                // movement counts, so vertical drags never lock anything.
                if (!isCellsSwiped && !isMenuSwiped) {
                    if (getMenu().isClose()) {
                        if (Math.abs(distanceY) > threshold) {
                            isCellsSwiped = true;
                        } else if (Math.abs(distanceX) > threshold) {
                            isMenuSwiped = true;
                        }
                    }
                    else if (Math.abs(distanceX) > threshold) {
                        isMenuSwiped = true;
                    }
                }

                // Each scroll event while the menu is locked moves it by the horizontal distance;
                // returning false leaves the event to the list too.
                if (isMenuSwiped) {
                    getMenu().updateSwipe(distanceX);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                LogFactory.get().i(AdSyncData.class, "wasUserAction = true onShowPress #7");
                wasUserAction = true;
                autoScrollState = AUTO_SCROLL_END_USER_ACTION;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LogFactory.get().i(MenuController.class, "up");
                LogFactory.get().i(AdSyncData.class, "wasUserAction = true onSingleTapUp #8");
                wasUserAction = true;
                autoScrollState = AUTO_SCROLL_END_USER_ACTION;
                if (isMenuSwiped) {
                    // A tap-up that ends a menu swipe settles it with zero velocity.
                    getMenu().completeSwipe(0);
                }
                isCellsSwiped = false;
                isMenuSwiped = false;
                return false;
            }

        };

        adapter.notifyDataSetChanged();

        blockController.startLoadContent();
    }

    /**
     * Each block line asks its block to prepare a view through the factory before the adapter
     * first shows the list.
     */
    private void prepareViews() {
        for (BlockLine line : blockController.getBlockPositions()) {
            line.getBlock().prepareView(viewFactory, line);
        }
    }

    /**
     * Fetched lazily from UiManager and cached on first use, then cast to MenuController.
     */
    private MenuController getMenu() {
        if (menuController == null) {
            menuController = (MenuController) uiManager.getPlayer(70);
        }
        return menuController;
    }

    public Typeface getCopperplateFont() {
        return copperplateFont;
    }

    public UiCalculations getCalculations() {
        return viewFactory.getUiCalculations();
    }

    public int getRssHeadlines() {
        return rssHeadlines;
    }

    public ChangeMultistationHelper getChangeMultistationHelper() {
        return changeMultistationHelper;
    }

    public void setRssHeadlines(int rssHeadlines) {
        this.rssHeadlines = rssHeadlines;
    }

    public VerticalViewAdapter getAdapter() {
        return adapter;
    }

    public ViewGroup getAdMarvelHidedLayout() {
        return adMarvelHidedLayout;
    }

    public MainActivity getMainActivity() {
        return context;
    }

    public VerticalViewFactory getViewFactory() {
        return viewFactory;
    }

    public AtlasCache getCurrentMasterAtlasCache() {
        return currentMasterAtlasCache;
    }

    public AtlasCache getPodcastPlaylistAtlasCache() {
        return podcastPlaylistAtlasCache;
    }

    public AtlasCache getTitlesMasterAtlasCache() {
        return titlesMasterAtlasCache;
    }

    public HandlerWrapper getHandler() {
        return handler;
    }

    /**
     * Jumps to an absolute row. The timer is cancelled first so no tick runs mid-jump, and it is
     * restarted afterwards, so the first tick comes 2 s later and re-arms the pause for the row it
     * lands on.
     */
    public void scrollTo(BlockLine line) {
        LogFactory.get().i(AdSyncData.class, "wasUserAction = " + wasUserAction);
        LogFactory.get().i(AdSyncData.class, "scroll-by-adSync");
        cancelAutoScrollTimer();
        autoScrollState = AUTO_SCROLL_START;
        scrollToItem(line.getIndex());
        startAutoScrollTimer();
    }

    /**
     * Runs on every tick whatever the state. When the menu reports its idle time has passed since
     * the activity's last action time, a new action time is recorded and the menu closes.
     */
    private void checkAutoCloseTimer() {
        if (getMenu().checkAutoCloseTimer(getMainActivity().getLastActionTime())) {
            getMainActivity().setLastActionTime();
            getMenu().closeMenu();
        }
    }

    /**
     * Runs on the handler, posted by the Timer thread every second, so reads of listView and
     * changes of autoScrollState happen on the handler's thread.
     */
    private Runnable autoScrollTimerTick = new Runnable() {
        @Override
        public void run() {
            switch (autoScrollState) {
                case AUTO_SCROLL_START: {

                    int firstListItemIndex = listView.getFirstVisiblePosition();

                    BlockLine line = (BlockLine) listView.getItemAtPosition(firstListItemIndex);

                    // The page's pause is in seconds; e.g. 8 becomes 8000 ms.
                    autoScrollTimeout = line.getBlock().getPage().getLayoutPauseDuration() * 1000;

                    lastAutoScrollIndex = firstListItemIndex;
                    lastTimeout = Calendar.getInstance().getTimeInMillis();

                    autoScrollState = AUTO_SCROLL_WAIT;
                    break;
                }
                case AUTO_SCROLL_WAIT: {
                    int firstListItemIndex = listView.getFirstVisiblePosition();

                    // The countdown advances only while the same row stays first. With 8000 ms and
                    // 1 s ticks it goes below zero on about the ninth tick, because exactly zero
                    // does not trigger.
                    if (lastAutoScrollIndex == firstListItemIndex) {
                        long currentTimeout = Calendar.getInstance().getTimeInMillis();
                        long delta = currentTimeout - lastTimeout;

                        lastTimeout = Calendar.getInstance().getTimeInMillis();

                        // A zero or negative delta, such as a clock stepped backwards, leaves the
                        // countdown unchanged.
                        if (delta > 0) {
                            autoScrollTimeout -= delta;

                            if (autoScrollTimeout < 0) {
                                // NOOP parks the machine so no new scroll is triggered until
                                // setStateAfterScroll runs after the 2 s smooth scroll.
                                handler.post(scrollToRunnable);
                                autoScrollState = AUTO_SCROLL_NOOP;
                            }
                        }
                    }
                    else {
                        autoScrollState = AUTO_SCROLL_START;
                    }
                }
                break;
                case AUTO_SCROLL_START_USER_ACTION: {
                    // The first tick after a touch only arms the 30 s hold. Later ticks subtract
                    // elapsed time from lastTimeout, as last set by any state, until it runs out
                    // and START resumes.
                    if (!wasUserAction) {
                        autoScrollTimeout = DEFAULT_TIME_FOR_USER_ACTION;
                        LogFactory.get().i(AdSyncData.class, "wasUserAction = true #1");
                        wasUserAction = true;
                    } else {
                        long currentTimeout = Calendar.getInstance().getTimeInMillis();
                        long delta = currentTimeout - lastTimeout;

                        lastTimeout = Calendar.getInstance().getTimeInMillis();

                        if (delta > 0) {
                            autoScrollTimeout -= delta;

                            if (autoScrollTimeout < 0) {
                                LogFactory.get().i(AdSyncData.class, "wasUserAction = false #2");
                                wasUserAction = false;
                                autoScrollState = AUTO_SCROLL_START;
                            }
                        }
                    }
                    break;
                }
                case AUTO_SCROLL_END_USER_ACTION: {
                    // If the flag is already false, the state stays END_USER_ACTION and later
                    // ticks change nothing here.
                    if (wasUserAction) {
                        LogFactory.get().i(AdSyncData.class, "wasUserAction = false #3");
                        wasUserAction = false;
                        autoScrollState = AUTO_SCROLL_START;
                    }
                    break;
                }
            }
            checkAutoCloseTimer();
        }
    };

    /**
     * Index -1 tells scrollToItem to go to the next block start, not to an absolute row.
     */
    private Runnable scrollToRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToItem(-1);
        }
    };

    /**
     * Posted 2 s after a scroll starts, matching the smooth scroll's duration. It resets only
     * NOOP, so a state set by a touch during the scroll is kept.
     */
    private Runnable setStateAfterScroll = new Runnable() {
        @Override
        public void run() {
            if (autoScrollState == AUTO_SCROLL_NOOP) {
                autoScrollState = AUTO_SCROLL_START;
            }
        }
    };

    /**
     * The first tick comes after 2000 ms, then one every 1000 ms. The Timer thread only posts to
     * the handler and never touches the list itself.
     */
    public void startAutoScrollTimer() {

        cancelAutoScrollTimer();

        autoScrollState = AUTO_SCROLL_START;
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(autoScrollTimerTick);
            }

        }, 2000, 1000);
    }

    /**
     * Same action as scrollToRunnable, callable directly.
     */
    public void _testDoScollToNext() {
        scrollToItem(-1);
    }

    /**
     * Converts a target into a pixel distance for smoothScrollBy. A target of -1 means the next
     * block start, or back to the first block start when there is none or the last visible row is
     * a fake one. Any other value is an absolute row index. Both visible positions are clamped
     * into the adapter's range first.
     */
    private void scrollToItem(int item) {

        int firstListItemIndex = listView.getFirstVisiblePosition();


        LogFactory.get().i(AdSyncData.class, "scroll to index: " + item);


        // проверим допустим ли индекс
        if (firstListItemIndex < 0) {
            firstListItemIndex = 0;
            LogFactory.get().w(VerticalViewAdapter.class, "FirstVisible less zero");
        }
        if (firstListItemIndex >= getAdapter().getCount()) {
            LogFactory.get().w(VerticalViewAdapter.class, "FirstVisible Out of bound = " + firstListItemIndex);
            firstListItemIndex = getAdapter().getCount() - 1;
        }

        int lastListItemIndex = listView.getLastVisiblePosition();

        // проверим допустим ли индекс
        if (lastListItemIndex < 0) {
            lastListItemIndex = 0;
            LogFactory.get().w(VerticalViewAdapter.class, "LastVisible less zero");
        }
        if (lastListItemIndex >= getAdapter().getCount()) {
            LogFactory.get().w(VerticalViewAdapter.class, "LastVisible Out of bound = " + lastListItemIndex);
            lastListItemIndex = getAdapter().getCount() - 1;
        }

        // If the adapter is empty, the clamps give -1 for both positions.
        BlockLine currentLine = (BlockLine) listView.getItemAtPosition(firstListItemIndex);
        BlockLine lastLine = (BlockLine) listView.getItemAtPosition(lastListItemIndex);

        LogFactory.get().i(AdSyncData.class, "current line: " + currentLine.getIndex());


        // определяем где на экране данные
        int startIndexOfCurrentBlockLine = -1;
        int heightToNext = 0;
        int currentHeight = 0;
        int topDelta = 0;
        int firstVisibleStart = -1;

        // Sums the heights of the visible rows above the first visible one, an estimate of the
        // list's scroll offset. topDelta keeps only the part above the first block start.
        // Invisible rows add nothing.
        for (int index = 0; index < firstListItemIndex; index++) {
            BlockLine blockLine = (BlockLine) listView.getItemAtPosition(index);

            if (!blockLine.isVisible())
                continue;

            currentHeight += blockLine.getLineHeight();

            if (blockLine.isBlockStart() && firstVisibleStart == -1)
                firstVisibleStart = index;

            if (firstVisibleStart == -1) {
                topDelta += blockLine.getLineHeight();
            }
        }

        // Visible part of the first row: its height plus the top of child 0, which is negative
        // when the row is partly scrolled off. E.g. a height of 200 and a top of -180 give 20.
        int topCurrent = currentLine.getLineHeight();

        LogFactory.get().i(AdSyncData.class, "currentLineDisplayedHeight: " + topCurrent);

        if (listView.getChildCount() > 0)
            topCurrent += listView.getChildAt(0).getTop();

        // the current line is almost scrolled away, so treat the next one as current
        if (topCurrent < startNextItemOffset) {
            // Advancing needs a following row. The scrolled-away row's height then moves into the
            // offset sums, and the next row's visible part is measured from child 1. E.g. 20 < 30
            // advances.
            if (firstListItemIndex < listView.getCount() - 1) {
                currentHeight += currentLine.getLineHeight();

                if (currentLine.isBlockStart() && firstVisibleStart == -1)
                    firstVisibleStart = firstListItemIndex;

                if (firstVisibleStart == -1) {
                    topDelta += currentLine.getLineHeight();
                }

                firstListItemIndex++;
                currentLine = (BlockLine) listView.getItemAtPosition(firstListItemIndex);
                topCurrent = currentLine.getLineHeight();

                if (listView.getChildCount() > 0)
                    topCurrent += listView.getChildAt(1).getTop();
            }
        }


        int scrollPixelsValue = 0;

        if (item == -1) {

            // Walks forward from the row after the current one. It adds up the visible rows that
            // don't start a block until it finds one that does, whose index ends the walk.
            for (int index = firstListItemIndex + 1; index < listView.getAdapter().getCount(); index++) {
                BlockLine blockLine = (BlockLine) listView.getAdapter().getItem(index);

                if (blockLine == null)
                    continue;

                if (!blockLine.isVisible())
                    continue;

                if (blockLine.isBlockStart()) {
                    startIndexOfCurrentBlockLine = index;
                    break;
                }
                else {
                    heightToNext += blockLine.getLineHeight();
                }
            }

            LogFactory.get().i(AdSyncData.class, "heightToNext: " + heightToNext);

            if (startIndexOfCurrentBlockLine != -1) {
                if (lastLine.getViewContentType() == BlockTypes.TYPE_FAKE) {
                    // Negative distance equal to everything scrolled above the first block start.
                    // E.g. currentHeight 600, a row of 200 with 50 showing and topDelta 100 give
                    // -(600 + 150 - 100) = -650.
                    scrollPixelsValue = -(currentHeight + (currentLine.getLineHeight() - topCurrent) - topDelta);
                }
                else {
                    // Scrolls past the visible rest of the current row and the rows before the
                    // next start. E.g. 150 showing plus rows of 100 and 120 gives 370.
                    scrollPixelsValue = heightToNext + topCurrent;
                }
            }
            else {
                // no next block: scroll back to the first block start
                scrollPixelsValue = -(currentHeight + (currentLine.getLineHeight() - topCurrent) - topDelta);
            }

            LogFactory.get().i(AdSyncData.class, "scrollBy 1: " + scrollPixelsValue);

        }
        else {
            // Absolute target: the offset of row `item`, the sum of visible heights before it plus
            // child 0's top, minus the current offset. E.g. five rows of 100 with top -40 and
            // currentHeight 300 give 460 - 300 = 160.
            int y = 0;

            if (listView.getChildCount() > 0)
                y += listView.getChildAt(0).getTop();

            for (int index = 0; index < item; index++) {
                BlockLine blockLine = (BlockLine) listView.getItemAtPosition(index);

                if (blockLine.isVisible())
                    y += blockLine.getLineHeight();

            }

            scrollPixelsValue = y - currentHeight;

            LogFactory.get().i(AdSyncData.class, "scrollBy 2: " + scrollPixelsValue);
            LogFactory.get().i(AdSyncData.class, "heightIndexItem 2: " + y);
            LogFactory.get().i(AdSyncData.class, "heightToCurrent 2: " + currentHeight);
        }

        if (scrollPixelsValue > 0) {
            // Forward scrolls get 3 dp extra. The compound assignment truncates the float, e.g.
            // density 2 turns 370 into 376.
            scrollPixelsValue += 3 * context.getResources().getDisplayMetrics().density;
        }

        LogFactory.get().i(AdSyncData.class, "scrollBy 3: " + scrollPixelsValue);

        // The 2000 ms duration matches the setStateAfterScroll delay on the next line.
        listView.smoothScrollBy(scrollPixelsValue, 2000);

        handler.postDelayed(setStateAfterScroll, 2000);
    }

    public void cancelAutoScrollTimer() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    /**
     * Synchronized so concurrent callers each get a distinct id. The id is stored in the
     * ImageView's tag, and a later request for the same view replaces it, so callbacks for older
     * requests no longer match.
     */
    synchronized int getNextImageID() {
        lastImageId++;
        return lastImageId;
    }

    private int lastImageId = 0;

    /**
     * The new tag invalidates any load still pending for this view before the placeholder is
     * shown.
     */
    public void refreshImageBackground(ImageView imageView) {
        imageView.setTag(R.id.block_id_image, getNextImageID());
        imageView.setImageResource(R.drawable.loading);
    }

    public void refreshImageBackgroundForAd(ImageView imageView) {
        imageView.setTag(R.id.block_id_image, getNextImageID());
        imageView.setImageResource(R.drawable.ad_loading);
    }

    public void setImageToNoImage(ImageView imageView) {
        imageView.setTag(R.id.block_id_image, getNextImageID());
        imageView.setImageResource(R.drawable.no_image);
    }

    /**
     * Reads the no-cover file name and md5 from the default SharedPreferences, with empty strings
     * when they are absent, and sets the drawable when the cache delivers it. Unlike
     * internalLoadImage, the callback does not check the id tag.
     */
    public void setImageNoCover(final AtlasCache cache, final ImageView imageView) {

        imageView.setTag(R.id.block_id_image, getNextImageID());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String noCoverUrl = pref.getString("SHARED_NO_COVER_FILE_NAME", "");
        String noCoverMd5 = pref.getString("SHARED_NO_COVER_FILE_MD5", "");


        cache.loadOrGetDrawable(noCoverUrl, "nocover", noCoverMd5, null, null, true, null, new AtlasCache.LoadDrawableCallback() {
            @Override
            public void loaded(Drawable image, Object context) {
                imageView.setImageDrawable(image);
            }

        }, handler.getHandler());
    }

    public Random getRandom() {
        return random;
    }

    /**
     * Gives the request a fresh id and MAX_LOAD_IMAGE_TRIES_COUNT retries, both stored as tags on
     * the view, then starts the first load.
     */
    public void loadImage(final String logicalName, final String url, final String md5, final ImageView imageView, final AtlasCache cache, final Integer width, final Integer height, final boolean setNoLogoIfFail) {

        final int imageViewImageId = getNextImageID();

        LogFactory.get().i(VerticalUiController.class, "Start Load : " +
                        (!TextUtils.isEmpty(logicalName) ? "<" + logicalName + ">" : "<no name>") +
                        ", md5=" +
                        (!TextUtils.isEmpty(md5) ? "<" + md5 + ">" : "<no md5>") +
                        "url=" +
                        url
        );


        imageView.setTag(R.id.block_id_image, imageViewImageId);
        imageView.setTag(R.id.left_tries, MAX_LOAD_IMAGE_TRIES_COUNT);

        internalLoadImage(url, logicalName, md5, imageView, cache, width, height, imageViewImageId, setNoLogoIfFail);
    }

    /**
     * With the value 1, a failing image is tried twice, then the fallback is tried once, then the
     * view is left as it is.
     */
    protected final static int MAX_LOAD_IMAGE_TRIES_COUNT = 1;

    /**
     * Loads through the cache and handles the result on the handler. A result is used only if the
     * view's id tag still equals imageViewImageId. On a null drawable it walks the retry ladder
     * held in the left_tries tag.
     */
    private void internalLoadImage(final String url, final String logicalName, final String md5, final ImageView imageView, final AtlasCache cache, final Integer width, final Integer height, final int imageViewImageId, final boolean setNoLogoIfFail) {
        cache.loadOrGetDrawable(url, logicalName, md5, width, height, true, null, new AtlasCache.LoadDrawableCallback() {
            @Override
            public void loaded(final Drawable drawable, Object context) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // A view re-tagged by a newer request fails this check, so a slow response
                        // can't overwrite a newer image.
                        if (imageView.getTag(R.id.block_id_image) instanceof Integer) {
                            int localRandomNumber = (Integer) imageView.getTag(R.id.block_id_image);
                            if (localRandomNumber == imageViewImageId) {

                                if (drawable != null) {
                                    LogFactory.get().i(VerticalUiController.class, "Loaded : " +
                                                    (!TextUtils.isEmpty(logicalName) ? "<" + logicalName + ">" : "<no name>") +
                                                    ", md5=" +
                                                    (!TextUtils.isEmpty(md5) ? "<" + md5 + ">" : "<no md5>") +
                                                    "url=" +
                                                    url
                                    );

                                    imageView.setImageDrawable(drawable);
                                } else {
                                    LogFactory.get().i(VerticalUiController.class, "Bitmap is not loaded : " +
                                                    (!TextUtils.isEmpty(logicalName) ? "<" + logicalName + ">" : "<no name>") +
                                                    ", md5=" +
                                                    (!TextUtils.isEmpty(md5) ? "<" + md5 + ">" : "<no md5>") +
                                                    "url=" +
                                                    url
                                    );

                                    boolean retry = false;
                                    boolean setNoCover = false;

                                    // A missing tries tag allows one retry and then stores 0, so
                                    // the next failure goes to the fallback.
                                    if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
                                        LogFactory.get().w(VerticalUiController.class, "Left tries not found. Trying only once");
                                        retry = true;
                                        imageView.setTag(R.id.left_tries, 0);
                                    } else {
                                        int leftTries = (Integer) imageView.getTag(R.id.left_tries);

                                        // Zero tries left triggers the fallback and stores -1, so
                                        // a failing fallback load lands in the skip branch and the
                                        // ladder ends.
                                        if (leftTries == 0) {
                                            setNoCover = true;
                                            retry = true;
                                            imageView.setTag(R.id.left_tries, leftTries - 1) ;

                                            LogFactory.get().i(PlaylistActivity.class, "Can't load image. Use no cover.");
                                        }
                                        else if (leftTries < 0) {
                                            LogFactory.get().i(PlaylistActivity.class, "Can't load image. Skipping.");
                                        }

                                        else {
                                            retry = true;
                                            imageView.setTag(R.id.left_tries, leftTries - 1);
                                            LogFactory.get().i(VerticalUiController.class, "Left " + (leftTries - 1) + " tries. Retrying");
                                        }
                                    }

                                    if (retry) {
                                        if (setNoCover) {
                                            // Either the no-image drawable is set directly, or the
                                            // no-cover file is loaded through the same method with
                                            // the same request id and no size limits.
                                            if (setNoLogoIfFail) {
                                                setImageToNoImage(imageView);
                                            }
                                            else {
                                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(VerticalUiController.this.context);
                                                final String noCoverUrl = pref.getString("SHARED_NO_COVER_FILE_NAME", "");
                                                final String noCoverMd5 = pref.getString("SHARED_NO_COVER_FILE_MD5", "");

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Re-checks the id, since another request may have
                                                        // re-tagged the view before this posted step runs.
                                                        int localRandomNumber = (Integer) imageView.getTag(R.id.block_id_image);
                                                        if (localRandomNumber == imageViewImageId) {

                                                            internalLoadImage(noCoverUrl, "nocover", noCoverMd5, imageView, cache, null, null, imageViewImageId, setNoLogoIfFail);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        else {

                                            // Retries the same url and size after 500 ms, passing
                                            // null for md5, and only if the view still belongs to
                                            // this request.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int localRandomNumber = (Integer) imageView.getTag(R.id.block_id_image);
                                                    if (localRandomNumber == imageViewImageId) {

                                                        internalLoadImage(url, logicalName, null, imageView, cache, width, height, imageViewImageId, setNoLogoIfFail);
                                                    }
                                                }
                                            }, 500);
                                        }
                                    }
                                }
                            }
                        }
                    }

                });
            }
        }, handler.getHandler());
    }

    /**
     * Both ends of the visible range are inclusive.
     */
    public boolean isOnScreen(BlockLine line) {
        int firstPos = listView.getFirstVisiblePosition();// извлекаем позицию первого видимого айтема на экране
        int lastPos = listView.getLastVisiblePosition();// извлекаем позицию последнего видимого айтема на экране

        return line.getIndex() >= firstPos && line.getIndex() <= lastPos;
    }

    public BlockController getBlockController() {
        return blockController;
    }

    public interface ActivityListener {
        void onPause(Activity activity);
        void onResume(Activity activity);
    }

    /**
     * Listeners are notified in registration order. Duplicates are kept and each copy is notified;
     * unregister removes the first match.
     */
    private ArrayList<ActivityListener> activityListeners = new ArrayList<ActivityListener>();

    public void registerActivityListener(ActivityListener listener) {
        activityListeners.add(listener);
    }

    public void unregisterActivityListener(ActivityListener listener) {
        activityListeners.remove(listener);
    }

    /**
     * Stops auto-scrolling and cancels pending loads in all three caches before pausing the
     * adapter and telling listeners.
     */
    public void onPauseActivity(Activity activity) {
        cancelAutoScrollTimer();
        atlasCancellAll();

        adapter.pause();

        for (ActivityListener listener : activityListeners) {
            listener.onPause(activity);
        }
    }

    private void atlasCancellAll() {
        currentMasterAtlasCache.cancelAll();
        podcastPlaylistAtlasCache.cancelAll();
        titlesMasterAtlasCache.cancelAll();
    }

    private void atlasActivate() {
        currentMasterAtlasCache.activate();
        podcastPlaylistAtlasCache.activate();
        titlesMasterAtlasCache.activate();
    }

    /**
     * Mirrors onPauseActivity in the same order, which restarts the timer from START. It then asks
     * the media service facade to enable metadata.
     */
    public void onResumeActivity(Activity activity) {
        startAutoScrollTimer();

        atlasActivate();

        adapter.resume();

        for (ActivityListener listener : activityListeners) {
            listener.onResume(activity);
        }

        context.getAudioServiceController().getMediaServiceFacade().requestMetadataEnabled();
    }

    /**
     * viewStyle 1 selects the current-master cache, and any other value selects the
     * podcast-playlist cache. The titles cache is never returned here.
     */
    public AtlasCache getAtlasForViewStyle(int viewStyle) {
        return viewStyle == 1 ? currentMasterAtlasCache : podcastPlaylistAtlasCache;
    }

    /**
     * Stops the timer and detaches and empties the adapter; the caches are not cancelled here.
     */
    @Override
    public void dispose() {
        cancelAutoScrollTimer();
        listView.setAdapter(null);
        adapter.clear();
        adapter.notifyDataSetChanged();
        activityListeners.clear();
    }

    @Override
    public int getName() {
        return ObjectManager.Names.VERTICAL_UI_CONTROLLER;
    }

    public InterstitialController getInterstitialController() {
        return interstitialController;
    }

    public AdSyncController getAdSyncController() {
        return adSyncController;
    }

    public AdMarvelRequestController getAdMarvelRequestController() {
        return adMarvelRequestController;
    }

    /**
     * Catches an ACTION_UP that ends a menu swipe with no fling or tap-up. The swipe is settled
     * with zero velocity and both locks are reset. Returns true only in that case.
     */
    public boolean checkUpPressedAction(MotionEvent ev) {
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isMenuSwiped) {
                getMenu().completeSwipe(0);
                isMenuSwiped = false;
                isCellsSwiped = false;
                ret = true;
            }
        }
        return ret;
    }
}
