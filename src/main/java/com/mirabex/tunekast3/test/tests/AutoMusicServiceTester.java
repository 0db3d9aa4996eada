/*
 * Test hooks for the Android Auto media browser service. Point 5820 either clears the service's
 * menu root or restores the backed-up item. Point 8030 pushes an error playback state when the
 * "ui-error" item is chosen. Test 5810 replaces the menu data with the small tree from
 * createUiTest, which contains that item. Other helpers build larger synthetic menu trees, save a
 * menu root on a background thread, and store a station logo URL or a podcasts URL in default
 * shared preferences. The injected fields are filled by RoboGuice in the constructor.
 */
package com.mirabex.tunekast3.test.tests;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.session.PlaybackState;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mirabex.tunekast3.auto.AutoHelper;
import com.mirabex.tunekast3.auto.AutoMusicService;
import com.mirabex.tunekast3.auto.MediaMenuItem;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.google.inject.Inject;

import roboguice.RoboGuice;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class AutoMusicServiceTester extends SimpleTester {

    /**
     * These keys are written by saveDefaultAutoImage and savePodcastsUrl.
     */
    public static final String SHARED_DEFAULT_LOGO_IMAGE_URL = "SHARED_DEFAULT_LOGO_IMAGE_URL";
    public static final String SHARED_PODCAST_URL = "SHARED_PODCAST_URL";

    @Inject private AutoHelper autoHelper;
    @Inject private StorageDAO storageDAO;


    public AutoMusicServiceTester(TestingHelper testingHelper, Context context){
        super(testingHelper);
        // Injection fills storageDAO, which saveRootMediaItem dereferences on its worker thread.
        RoboGuice.injectMembers(context, this);

    }


    @Override
    public void executeTest(int pointId, Object... data) {

        switch (pointId)
        {
            case 5820:

                AutoMusicService autoMusicService = (AutoMusicService) data[0];
                MediaMenuItem backedItem = (MediaMenuItem) data[1];

                // When a reload is needed the root is cleared so the service rebuilds it;
                // otherwise the backed-up item from data[1] is reused.
                if(needReloadData())
                    autoMusicService.setMenuRoot(null);
                else
                    autoMusicService.setMenuRoot(backedItem);
                break;
            case 8030:
                AutoMusicService autoMusicService1 = (AutoMusicService) data[0];
                MediaMenuItem node = (MediaMenuItem) data[1];

                // getId must not be null here. The comparison ignores case and matches the id
                // assigned in createUiTest.
                if(node.getId().equalsIgnoreCase("ui-error")){
                    PlaybackState.Builder state = new PlaybackState.Builder();
                    // The error state carries position -1 and speed 1, and the built state
                    // replaces the session's current one.
                    state.setState(PlaybackState.STATE_ERROR, -1, 1);
                    autoMusicService1.getMediaSession().setPlaybackState(state.build());
                }

                break;
        }


    }

    @Override
    public Object prepareTestData(int testId, Object data, Object... params) {
        switch (testId)
        {
            case 5810:
                data = createUiTest();
                break;
        }

        return data;
    }

    /**
     * Builds a root with a single child whose id "ui-error" is the one point 8030 reacts to; both
     * nodes use type 1000.
     */
    private Object createUiTest() {

        MediaMenuItem root = new MediaMenuItem();
        root.setTitle("Ui-tests");
        root.setId("ui-root");
        root.setType(1000);

        MediaMenuItem errorTest = new MediaMenuItem();
        errorTest.setTitle("set error ui");
        errorTest.setId("ui-error");
        errorTest.setType(1000);

        root.addSubItem(errorTest);



        return root;
    }


    private MediaMenuItem createPodcastTestMenu() {

        MediaMenuItem root = new MediaMenuItem();
        root.setTitle("Podcast-Test");
        root.setId("root");
        root.setType(30);


        // Each of the six passes adds three children to root, so root ends with 18 children. Depth
        // 2 with 3 per level gives 3+9+27 = 39 descendants. Depth 6 with 1 per level gives a chain
        // of 7. Depth 1 with 15 per level gives 15+225 = 240.
        int pagesCount = 6;
        for(int l = 1; l <= pagesCount;l++) {
            MediaMenuItem podcast = new MediaMenuItem().
                    title("Normal page - " + l + " of " + pagesCount).
                    subTitle("with 2 sub pages #"+l).
                    id("someId_"+l).
                    type(31);
            createSubItemsReccurcive(podcast, "Sub page", 2, 3);
            root.addSubItem(podcast);


            podcast = new MediaMenuItem().
                    title("Very deep sub items").
                    subTitle("with 6 sub pages").
                    id("someId2_"+l).
                    type(31);


            createSubItemsReccurcive(podcast, "Sub page", 6, 1);
            root.addSubItem(podcast);


            podcast = new MediaMenuItem().
                    title("Page with many pages").
                    subTitle("with 5 pages").
                    id("someId3_"+l).
                    type(31);


            createSubItemsReccurcive(podcast, "Sub page", 1, 15);
            root.addSubItem(podcast);
        }

        return root;
    }

    private MediaMenuItem createTestMenu() {

        MediaMenuItem root = new MediaMenuItem();
        root.setTitle("Test");
        root.setId("root");
        root.setType(30);



        // Depth 3 with 3 per level gives 3+9+27+81 = 120 nodes below root.
        createSubItemsReccurcive(root, "Test-", 3,  3);


        return root;
    }




    /**
     * Adds per children at each level from deep down to 0, so there are deep+1 levels, and level-0
     * titles get a "final " prefix. For example, with theme "Test-", deep 3 and index 0, the id is
     * "Test--3#0" and the title "Test--3#0 of 3". That child's own children use the theme
     * "Test--3". A negative deep adds nothing.
     */
    private void createSubItemsReccurcive(MediaMenuItem parent, String themeName, int deep, int per) {
        if(deep >= 0) {
            for (int l = 0; l < per; l++) {
                String title = themeName;

                if (deep <= 0)
                    title = "final " + title;

                MediaMenuItem subItem = new MediaMenuItem();


                String name = title + "-" + deep + "#" + l;
                subItem.setTitle(name + " of " + per);
                subItem.setId(name);
                subItem.setType(31);

                parent.addSubItem(subItem);

                if(deep > 0)
                    createSubItemsReccurcive(subItem, themeName + "-" +deep , deep-1, per);
            }
        }
    }

    private void saveRootMediaItem(final MediaMenuItem root, final  HandlerWrapper handlerWrapper, final Runnable onComplete) {

        // Serialisation runs off the calling thread. onComplete is posted through the handler
        // wrapper only after the backup call returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                storageDAO.backupSerializableToFiles("AUTO_MENU_STORAGE", root);
                handlerWrapper.post(onComplete);
            }
        }, "save androdi auto menu").start();

    }

    private void loadTestMenu(Context context, StationProfile station, NavigationControl navigationControl, HandlerWrapper handlerWrapper, Runnable onComplete) {




    }

    private void saveDefaultAutoImage(StationProfile profile, Context context) {

        // A null profile leaves the preference untouched.
        if(profile != null) {
            String defaultImageUrl = profile.getIconUrl();
            // commit() writes synchronously on the calling thread.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHARED_DEFAULT_LOGO_IMAGE_URL, defaultImageUrl).commit();
        }
    }

    private void savePodcastsUrl(NavigationControl navigationControl, Context context) {
        if(navigationControl != null) {
            // Requires a menu entry named "Podcasts"; its next-screen URL is the value stored.
            MenuItem podcasts = navigationControl.findByName("Podcasts");
            String podcastsUrl = podcasts.getNextScreenUrl();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(SHARED_PODCAST_URL, podcastsUrl).commit();
        }
    }

    private boolean needReloadData() {
        return true;
    }


    @Override public String getName() {
        return "Android Auto Test";
    }

    @Override public String getDescription() {
        return "Test for Android Auto and AudioMusicServicce";
    }


}
