package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static com.mirabex.tunekast3.StandInStation.waitFor;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.clickRow;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.nextStarted;
import static com.mirabex.tunekast3.activities.PodcastScreensTest.rowWithText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.youtube.player.YouTubePlayerView;
import com.mirabex.media.MediaPlayerService;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.ui.utils.MenuDownloadImageHelper;
import com.mirabex.tunekast3.verticalui.VerticalViewMoreCell;
import com.mirabex.tunekast3.verticalui.VerticalViewRssCell;
import com.mirabex.tunekast3.verticalui.VerticalViewTitleCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import roboguice.RoboGuice;
import stationserver.StationServer;

/**
 * The main screen as the splash opens it once the stand-in station (served on 127.0.0.1) has
 * loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp")
public class MainActivityTest {
    private StandInStation station;
    /**
     * Kept so tearDown and the placeholder test can take the activity through pause, stop and
     * destroy; it stays null if setup failed before building it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The controller's activity, replaced together with controller whenever a test rebuilds the
     * screen.
     */
    private MainActivity main;

    @Before
    public void startMainAsTheSplashDoes() throws Exception {
        station = new StandInStation(false);
        final Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the splash runs, so the app's checks for phone state
        // and fine location succeed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The splash itself is not kept; what matters is the intent it queues once the station has
        // loaded.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Each poll takes the next queued start; starts of other screens are consumed and
                // dropped, and null keeps waitFor polling until MainActivity's start appears.
                Intent next = shadowOf(app).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) ? next : null;
            }
        });
        // Building from the splash's intent gives MainActivity whatever extras the splash put on
        // it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        // controller is null when setup threw before building MainActivity, and then only the
        // station needs stopping.
        if (controller != null) {
            main.finish();
            // The activity's lifecycle is ended before the station it talks to goes away.
            controller.pause().stop().destroy();
        }
        station.stop();
    }

    @Test
    public void radioPlayerShowsNowPlayingTextAndArtwork() throws Exception {
        final TextView title = (TextView) main.findViewById(R.id.player_title_text_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The title comes from the station's now-playing data after the screen is up, so
                // it is polled for.
                return "Sine of the Times".equals(title.getText().toString()) ? true : null;
            }
        });
        assertEquals("The Stand-in Tones", ((TextView) main.findViewById(R.id.player_subtitle_text_view)).getText().toString());

        // The artwork is the current master's cover, as the server has it, not the empty image.
        waitForArtwork("images/cover.png");
    }

    /**
     * Waits until the page the switcher shows has the image that the server has under the path.
     */
    private void waitForArtwork(String image) throws Exception {
        // Reference colour: the pixel at (50, 50) of the file the server holds, read with ImageIO
        // straight from its data directory.
        final int color = ImageIO.read(new File(StationServer.defaultDataDir(), image)).getRGB(50, 50);
        final ViewSwitcher switcher = (ViewSwitcher) main.findViewById(R.id.current_master_switcher);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCurrentView is read again on every poll because the switcher may change pages
                // while the test waits.
                ImageView artwork = (ImageView) switcher.getCurrentView().findViewById(R.id.currentMasterImageView);
                // A missing drawable means the artwork has not loaded yet.
                if (artwork.getDrawable() == null) {
                    return null;
                }
                // Drawing into a fixed 100 by 100 bitmap, with setBounds choosing the area, gives
                // a pixel to compare whatever the view's size or the drawable's type.
                Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                artwork.getDrawable().setBounds(0, 0, 100, 100);
                artwork.getDrawable().draw(new Canvas(shown));
                // A match at that single pixel is taken as the wanted image being shown.
                return shown.getPixel(50, 50) == color ? true : null;
            }
        });
    }

    @Test
    public void aNewCurrentMasterWhileThePagesArtworkStillLoadsShowsWithoutACrash() throws Exception {
        // The cover must be showing before the news arrives, so the switcher starts from a loaded
        // page.
        waitForArtwork("images/cover.png");
        // Two breaking news masters come one after the other, as the audio controller sends them:
        // the first one's page is replaced while its artwork is still loading.
        for (String line : new String[] {"Storm warning", "Storm warning: update"}) {
            // Each pass sends one breaking-news metadata broadcast; its JSON names the served logo
            // as the image and carries that pass's line, for example "Storm warning: update" on
            // the second pass.
            Intent news = new Intent(MediaPlayerService.METADATA_RECEIVED);
            news.putExtra(CurrentMasterFactory.INTENT_TYPE, CurrentMasterFactory.INTENT_BREAKING_NEWS);
            news.putExtra(CurrentMasterFactory.INTENT_BREAING_NEWS_DATA, "{\"img_url\": \"" + station.url("/images/logo.png")
                    + "\", \"img_md5\": \"news\", \"lines\": [\"" + line + "\"]}");
            // sendBroadcastSync delivers on this thread before returning, so the second master
            // arrives while the first one's artwork is still loading.
            LocalBroadcastManager.getInstance(main).sendBroadcastSync(news);
        }
        // The end state must show the logo, the news image, in place of the cover.
        waitForArtwork("images/logo.png");
    }

    @Test
    public void theCurrentMasterMovesOnToItsSecondItemWhichAClickOpens() throws Exception {
        final ViewSwitcher switcher = (ViewSwitcher) main.findViewById(R.id.current_master_switcher);
        // The page shown at the start; the poll below waits until the switcher has moved to a
        // different one.
        final View first = switcher.getCurrentView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return switcher.getCurrentView() != first ? true : null;
            }
        });
        // The test relies on a lone ACTION_UP at (10, 10) counting as a tap on the shown page,
        // whose item must open WebInfoActivity with the about page's URL.
        switcher.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(station.url("/station/about.html"), nextStarted(WebInfoActivity.class).getStringExtra("content_url"));
    }

    private void clickMenuItem(String name) throws Exception {
        // Menu rows are matched by their exact text and clicked on their item layout, not through
        // the list's item click.
        rowWithText(main, R.id.menu_items_list, name).findViewById(R.id.menu_item_layout).performClick();
        // Idling the main looper runs what the click posted before the caller looks for a started
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void youtubeListsTheChannelsVideosAndOnePlaysWithTheChannelsKey() throws Exception {
        clickMenuItem("Youtube");
        // Each screen opened along the way is awaited with nextStarted and then built from that
        // intent by hand.
        YoutubeChannelActivity channel = Robolectric.buildActivity(YoutubeChannelActivity.class,
                nextStarted(YoutubeChannelActivity.class)).setup().get();
        assertEquals("Stand-in FM on YouTube", ((TextView) channel.findViewById(R.id.header_title_textview)).getText().toString());
        clickRow(channel, R.id.youtube_channel_listview, rowWithText(channel, R.id.youtube_channel_listview, "Morning Tones"));

        YoutubeEpisodeActivity video = Robolectric.buildActivity(YoutubeEpisodeActivity.class,
                nextStarted(YoutubeEpisodeActivity.class)).setup().get();
        // The player view's text is polled until it names tone-video-2, the video behind the
        // Morning Tones row.
        final TextView player = (YouTubePlayerView) video.findViewById(R.id.youtube_player);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "YouTube video tone-video-2".equals(player.getText().toString()) ? true : null;
            }
        });
    }

    @Test
    public void weatherPlaysTheWeatherAudioForWhereTheUserIs() throws Exception {
        // ShadowMediaPlayer prepares only data sources it has been told about; this registers
        // episode1.mp3 as 3000 ms long so playing that URL can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/episode1.mp3")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        LocationManager locations = (LocationManager) main.getSystemService(LocationManager.class);
        // GPS is enabled but has no fix yet, so the Weather menu item must show the
        // location-problems message.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The menu's item, before any location is known: a message says so.
        clickMenuItem("Weather");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null ? true : null;
            }
        });
        assertEquals(main.getString(R.string.gps_get_location_problems), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A fixed GPS location, fed to the shadow location manager below.
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(-97.74);
        final LocationProvider provider = RoboGuice.getInjector(main).getInstance(LocationProvider.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The location is simulated again on every poll, so a listener that registers
                // after the first attempt still gets it; the wait ends once LocationProvider has a
                // latest location pair.
                shadowOf(locations).simulateLocation(here);
                return provider.getLastestLocationPair() != null ? true : null;
            }
        });
        // Then the player's weather button plays the weather audio.
        main.findViewById(R.id.player_weather_image_view).performClick();
        // Success is read from the controller's weather-audio flag, not from the views.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getAudioServiceController().isWeatherAudioPlay() ? true : null;
            }
        });
    }

    @Test
    public void theWeatherAndTrafficButtonsShowTheStationsImagesAndTrafficOpensItsScreen() throws Exception {
        ImageView weather = (ImageView) main.findViewById(R.id.player_weather_image_view);
        // servedPixel and shownPixel compare only the top-left pixel of the served file and of the
        // image the button shows.
        assertEquals(servedPixel("weather_button.png"), shownPixel(weather));
        // Pressing the view moves its state drawable to the pressed state, whose current image
        // must then match the pressed file.
        weather.setPressed(true);
        assertEquals(servedPixel("weather_button_pressed.png"), shownPixel(weather));
        ImageView traffic = (ImageView) main.findViewById(R.id.player_traffic_image_view);
        assertEquals(servedPixel("traffic_button.png"), shownPixel(traffic));
        traffic.performClick();
        // The traffic screen gets the station's traffic JSON under nxt_scrn_url.
        assertEquals(station.url("/station/traffic.json"), nextStarted(TrafficActivity.class).getStringExtra("nxt_scrn_url"));
    }

    @Test
    public void withoutTheStationsButtonImagesTheButtonsShowThePlaceholdersWithTheirWords() throws Exception {
        // As on a first start with a profile that names no button images: nothing is stored.
        PreferenceManager.getDefaultSharedPreferences(main).edit().remove("SHARED_WEATHER_BUTTON_DATA")
                .remove("SHARED_TRAFFIC_BUTTON_DATA").commit();
        // Reusing the same intent means only the missing stored data differs from a normal start.
        Intent intent = main.getIntent();
        main.finish();
        // The old screen's lifecycle is ended before the rebuild; controller and main then refer
        // to the new screen, which tearDown ends in turn.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        for (String name : new String[] {"weather", "traffic"}) {
            // The id is looked up by name, so "weather" gives player_weather_image_view and one
            // loop covers both buttons.
            ImageView button = (ImageView) main.findViewById(main.getResources().getIdentifier("player_" + name + "_image_view", "id", main.getPackageName()));
            // The placeholder reference is the top-left pixel of the app's own ctn_<name>_enabled
            // drawable.
            assertEquals(ImageIO.read(new File("src/main/res/drawable/ctn_" + name + "_enabled.png")).getRGB(0, 0), shownPixel(button));
            // The label is the name with a capital first letter, so "traffic" becomes "T" plus
            // "raffic", that is "Traffic"; it may sit anywhere under the button's parent.
            assertTrue(PodcastScreensTest.hasText((View) button.getParent(), name.substring(0, 1).toUpperCase() + name.substring(1)));
        }
    }

    private static int servedPixel(String image) throws Exception {
        // Reads a button image from the server's images directory and keeps only its pixel at (0,
        // 0).
        return ImageIO.read(new File(StationServer.defaultDataDir(), "images/" + image)).getRGB(0, 0);
    }

    private static int shownPixel(ImageView button) {
        // getCurrent resolves a state-list drawable to the image for the view's present state; the
        // cast fails with ClassCastException unless that image is a BitmapDrawable.
        return ((BitmapDrawable) button.getDrawable().getCurrent()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void nielsenOpensNielsensOptOutPage() throws Exception {
        ApplicationModuleFactory modules = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApplicationModuleFactory.class);
        modules.getModule(ApplicationModule.MODULE_NIELSEN).initialize("stand-in-app-id", "radio", false);
        clickMenuItem("Nielsen");
        NielsenSetupActivity optOut = Robolectric.buildActivity(NielsenSetupActivity.class,
                nextStarted(NielsenSetupActivity.class)).setup().get();
        WebView page = (WebView) optOut.findViewById(R.id.web_content_view);
        // The opt-out page is loaded from a URL in the SDK's scheme, and the page's client must
        // take over that URL when it is navigated to.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("nielsenappsdk://1"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "nielsenappsdk://1"));
        // After that, opted_out must be true in the SDK's shared preferences file named here.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("nielsen_app_sdk", 0).getBoolean("opted_out", false));
    }

    @Test
    public void theInterstitialPollAsksTheAdServerAndTakesItsNoFill() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // asked stays true once a request line has been seen, so a failure line counts
                // only if it comes at or after that request in log order.
                boolean asked = false;
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialController")) {
                    asked |= item.msg.startsWith("onRequestInterstitialAd");
                    if (asked && item.msg.endsWith("Fail to get Image Interstitial at MainActivity")) {
                        return true;
                    }
                }
                // Returning null rather than false keeps waitFor polling until both lines have
                // been logged.
                return null;
            }
        });
    }

    @Test
    public void playStartsTheStreamThroughTheAudioServiceController() throws Exception {
        // Stopped, the player shows its "stop" view; a tap there plays the station's stream.
        final View stopped = main.findViewById(R.id.player_stop_image_view);
        // The stop view is the one shown while nothing plays; clicking it starts the station
        // stream.
        stopped.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the controller's flag and the stop view's visibility must change, so the
                // service and the UI agree.
                return main.getAudioServiceController().isRadioPlaying() && stopped.getVisibility() != View.VISIBLE ? true : null;
            }
        });
        // The controller must be playing the station's served live stream.
        assertEquals(station.url("/live.mp3"), main.getAudioServiceController().getCurrentServiceUrl());

        // While it loads or plays, the view it shows then pauses it.
        View playing = main.findViewById(R.id.player_play_image_view);
        (playing.getVisibility() == View.VISIBLE ? playing : main.findViewById(R.id.player_load_image_view)).performClick();
        // After the pause the stop view must be visible again and the radio must no longer be
        // playing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !main.getAudioServiceController().isRadioPlaying() && stopped.getVisibility() == View.VISIBLE ? true : null;
            }
        });
    }

    @Test
    public void menuOpensWithTheNavigationControlsItems() throws Exception {
        main.findViewById(R.id.player_menu_image_view).performClick();
        // The object UiManager returns for 70 is cast to MenuController to read whether the menu
        // is open.
        final MenuController menu = (MenuController) RoboGuice.getInjector(main).getInstance(UiManager.class).getPlayer(70);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.isOpen() ? true : null;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu).getVisibility());
        // In order, the three buttons under the menu must hold the Playlist, Podcasts and Schedule
        // items, read from the MenuDownloadImageHelper in each button's tag.
        int[] buttons = {R.id.menu_under_button_1, R.id.menu_under_button_2, R.id.menu_under_button_3};
        String[] names = {"Playlist", "Podcasts", "Schedule"};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(names[i], ((MenuDownloadImageHelper) button.getTag()).item.getName());
        }
    }

    @Test
    public void verticalUiListsThePageMastersRssBlockWithItsItems() throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.vertical_list_view);
        final VerticalViewRssCell cell = waitFor(new Callable<VerticalViewRssCell>() {
            @Override
            public VerticalViewRssCell call() {
                // Adapter row 1 is the RSS block; its cell sits two levels down, as child 0 of the
                // row's child 0.
                View line = list.getAdapter().getView(1, null, list);
                VerticalViewRssCell cell = (VerticalViewRssCell) ((android.view.ViewGroup) ((android.view.ViewGroup) line).getChildAt(0)).getChildAt(0);
                TextView text = (TextView) cell.findViewById(R.id.vertical_rss_text);
                // An empty RSS text means the feed has not loaded yet.
                return text.getText().length() > 0 ? cell : null;
            }
        });
        assertEquals("Tone festival opens downtown", ((TextView) cell.findViewById(R.id.vertical_rss_text)).getText().toString());
        // Row 0 is the block's title cell.
        VerticalViewTitleCell title = (VerticalViewTitleCell) list.getAdapter().getView(0, null, list);
        assertEquals("Headlines", title.getTitleTextView().getText().toString());

        // The screenshot is written to target/main-screen.png to be looked at; nothing asserts on
        // it.
        saveScreenshot(new File("target/main-screen.png"));
    }

    @Test
    public void theRssBlocksMoreLineOpensTheBlocksPage() throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.vertical_list_view);
        VerticalViewMoreCell more = waitFor(new Callable<VerticalViewMoreCell>() {
            @Override
            public VerticalViewMoreCell call() {
                // The last adapter row is polled until it is the more cell of the Headlines block.
                View line = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
                return line instanceof VerticalViewMoreCell && "Headlines".equals(
                        ((TextView) line.findViewById(R.id.vertical_more_text)).getText().toString()) ? (VerticalViewMoreCell) line : null;
            }
        });

        more.performClick();
        Intent page = PodcastScreensTest.nextStarted(WebInfoActivity.class);
        // The page must get the block's feed URL under EXTRA_CONTENT_URL.
        assertEquals(station.url("/station/rss.xml"), page.getStringExtra(WebContentActivity.EXTRA_CONTENT_URL));
    }

    private void saveScreenshot(File file) throws Exception {
        View root = main.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size, which the screen qualifiers fix, into a
        // full-colour bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
