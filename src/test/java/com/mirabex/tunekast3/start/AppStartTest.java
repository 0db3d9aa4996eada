/*
 * Runs the app from its launcher activity against a local StandInStation and checks where each
 * start leads. launch creates the station, grants permissions, opens SplashActivity from the
 * package's launch intent and waits for the activity it starts next; each test then builds that
 * activity and waits on its views, log output or audio state. StandInStation.waitFor takes a
 * supplier that returns null to keep waiting and a value to stop, and hands that value back. texts
 * flattens a window's visible text for those waits and for printing, and show saves the window as
 * a PNG under target/start/.
 */
package com.mirabex.tunekast3.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.MultistationActivity;
import com.mirabex.tunekast3.activities.SplashActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import roboguice.RoboGuice;
import stationserver.StationServer;

/**
 * The app's start, as a user starts it: the stand-in station server runs on this machine, the
 * app's settings point at it, and the launcher activity opens with the manifest's Application.
 * On the station's screen the user taps play, hears the station's pre-roll, sees the player load
 * and play the stream, and taps stop (with Nielsen's module set up, its measurement follows); the
 * analytics stand-in logs the hits sent under the station's analytics code. It prints what the screen shows and saves a
 * screenshot under target/start/. The README's start
 * command runs it; as a test it checks that the start reaches the station's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

  private StandInStation station;

  @After public void stop() {
    station.stop();
  }

  @Test public void station() throws Exception {
    // The Nielsen module as the app sets it up when its settings give an app id (nielsenAppId).
    RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApplicationModuleFactory.class)
        .getModule(ApplicationModule.MODULE_NIELSEN).initialize("stand-in-app-id", "radio", false);
    // false leads to a single station's MainActivity, while true in the network test leads to
    // MultistationActivity.
    Intent next = launch(false);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // setup runs the activity through create, start, resume and visible, so views are laid out
    // before texts and clicks.
    final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    StandInStation.waitFor(() -> {
      String shown = texts(main);
      return shown.contains("Sine of the Times") ? shown : null;
    });
    // The user taps the player's play button: the station's pre-roll plays (Robolectric's
    // MediaPlayer plays what it is told about), then the player shows its loading view and, once
    // the stream's samples reach AudioTrack, its playing view.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station.url("/audio/preroll.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
    final AudioServiceController audio = main.getAudioServiceController();
    // This click starts playback: the first wait below sees the ad-before-stream context while
    // audio plays.
    main.findViewById(R.id.player_stop_image_view).performClick();
    System.out.println("[start] pre-roll playing " + StandInStation.waitFor(() ->
        audio.getRawAudioServiceContext() == AudioServiceController.CONTEXT_AD_BEFORE_STREAM && audio.isPlaying() ? audio.getCurrentServiceUrl() : null));
    // The ternary turns false into null, so waitFor keeps polling until the loading view and the
    // radio context appear together.
    StandInStation.waitFor(() -> main.findViewById(R.id.player_load_image_view).isShown()
        && audio.getRawAudioServiceContext() == AudioServiceController.CONTEXT_RADIO ? true : null);
    System.out.println("[start] player loading " + main.getAudioServiceController().getCurrentServiceUrl());
    StandInStation.waitFor(() -> main.findViewById(R.id.player_play_image_view).isShown() ? true : null);
    System.out.println("[start] player playing " + main.getAudioServiceController().getCurrentServiceUrl());
    // The log reduced by nielsen() must end in "play" once the stream plays.
    System.out.println("[start] Nielsen: " + StandInStation.waitFor(() -> nielsen().endsWith("play") ? nielsen() : null));
    // Once the buffer is full, the player shows the now-playing text again.
    show("station", main, StandInStation.waitFor(() -> {
      String shown = texts(main);
      return shown.contains("Sine of the Times") ? shown : null;
    }));
    // The user taps stop: Nielsen's measurement stops.
    main.findViewById(R.id.player_play_image_view).performClick();
    System.out.println("[start] Nielsen: " + StandInStation.waitFor(() -> nielsen().endsWith("play stop") ? nielsen() : null));
    // Prints every message logged under GAv4; nothing is asserted about them.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
      System.out.println("[start] analytics: " + item.msg);
    }
  }

  /** What the Nielsen stand-in measured of play and stop, in order. */
  private static String nielsen() {
    // Keeps messages under the NielsenAppSdk tag that start with "play" or equal "stop", and
    // reduces each to its first word: "play x" followed by "stop" gives "play stop".
    List<String> out = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NielsenAppSdk")) {
      if (item.msg.startsWith("play") || item.msg.equals("stop")) {
        out.add(item.msg.split(" ")[0]);
      }
    }
    return String.join(" ", out);
  }

  @Test public void network() throws Exception {
    Intent next = launch(true);
    assertEquals(MultistationActivity.class.getName(), next.getComponent().getClassName());
    final Activity list = Robolectric.buildActivity(MultistationActivity.class, next).setup().get();
    show("network", list, StandInStation.waitFor(() -> {
      String text = texts(list);
      return text.contains("Second Stand-in") ? text : null;
    }));
  }

  @Test public void aStationWhoseMenuHasNoItemsStillOpensItsScreen() throws Exception {
    // A copy of the stand-in station's data whose navigation control lists no menu items.
    Path from = StationServer.defaultDataDir().toPath();
    Path data = Files.createTempDirectory("station");
    // Files.walk lists each directory before its contents, so each directory exists in the copy
    // before its files arrive; the root maps onto the new empty temp directory, which
    // REPLACE_EXISTING lets it overwrite.
    try (Stream<Path> files = Files.walk(from)) {
      for (Path f : (Iterable<Path>) files::iterator) {
        Files.copy(f, data.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Path nav = data.resolve("station/nav.json");
    JSONObject control = new JSONObject(new String(Files.readAllBytes(nav), StandardCharsets.UTF_8));
    // Only htaskbar.items is emptied; count and the rest of the control stay as they were.
    control.getJSONObject("htaskbar").put("items", new JSONArray());
    Files.write(nav, control.toString().getBytes(StandardCharsets.UTF_8));
    // The property is set only around launch, where the station is created, and cleared in finally
    // so later tests use the default data.
    System.setProperty("stationserver.data", data.toString());
    try {
      // Passing means the start still hands off to MainActivity when the menu is empty.
      assertEquals(MainActivity.class.getName(), launch(false).getComponent().getClassName());
    } finally {
      System.clearProperty("stationserver.data");
    }
  }

  /** Starts the station, opens the launcher activity and runs it until it hands off. */
  private Intent launch(boolean network) throws Exception {
    station = new StandInStation(network);
    Application app = RuntimeEnvironment.getApplication();
    // The user allows what the app asks for.
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION);
    // The intent is resolved from the manifest's launcher entry, so the test follows whichever
    // activity that entry names.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull("no launcher activity", launcher);
    // setup runs the splash through resume, and its default image must already have a drawable by
    // then.
    final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    assertNotNull("no default splash image", ((ImageView) splash.findViewById(R.id.default_image_view)).getDrawable());
    return StandInStation.waitFor(() -> {
      // Polled until the splash starts an activity with an explicit component; that intent is
      // returned for the caller to build the activity.
      Intent next = shadowOf(splash).getNextStartedActivity();
      return next != null && next.getComponent() != null ? next : null;
    });
  }

  private static String texts(Activity activity) {
    List<String> out = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), out);
    // Texts are joined in tree order: views showing "A", "" and "B" give "A | B".
    return String.join(" | ", out);
  }

  private static void collect(View view, List<String> out) {
    // An invisible or gone view cuts off its whole subtree, so hidden texts never appear.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    // Any TextView subclass counts, such as a Button; empty texts are skipped so no blank entries
    // appear between separators.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collect(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }

  private static void show(String name, Activity activity, String text) throws Exception {
    View root = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size, so show must run after layout; NATIVE
    // graphics mode makes draw produce real pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target/start/" + name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("[start] " + activity.getClass().getSimpleName() + " shows: " + text);
    System.out.println("[start] screenshot: " + file.getAbsolutePath());
    // A non-empty file shows the PNG was written.
    assertTrue(file.length() > 0);
  }
}
