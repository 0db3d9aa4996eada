/*
 * Drives AudioServiceController against a real HTTP server on loopback. setUp starts that server,
 * which streams an MP3 tone without end on /live and answers /preroll.json with a pre-roll
 * description, then creates MediaPlayerService and routes its binder to the controller's bind. The
 * tests see results only through the player UI broadcasts, which uiReceiver records as (category,
 * action) pairs, and through the controller's getters. Every wait goes through await, which
 * advances the main looper's clock while real threads serve HTTP, and each test builds its
 * controller through controller() after setUp.
 */
package com.mirabex.tunekast3.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.utils.preferences.InterstitialPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import roboguice.RoboGuice;

/**
 * The station's stream, an MP3 tone served on loopback, played as the main player plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceControllerTest {

  /**
   * Shared between the receiver, which appends, and received, which scans; a copy-on-write list
   * lets the scan run while a broadcast is added without a ConcurrentModificationException.
   */
  private final List<int[]> uiMessages = new CopyOnWriteArrayList<int[]>();
  private final BroadcastReceiver uiReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing extra is recorded as -1, which never matches a pair the tests wait for.
      uiMessages.add(new int[] {intent.getIntExtra(AudioUiController.EXTRA_CATEGORY, -1),
          intent.getIntExtra(AudioUiController.EXTRA_ACTION, -1)});
    }
  };

  private Application app;
  private HttpServer station;
  private ServiceController<MediaPlayerService> service;

  @Before public void setUp() throws IOException {
    app = RuntimeEnvironment.getApplication();
    final byte[] tone = read("/com/mirabex/media/tone-440hz-22050hz-stereo.mp3");
    // Port 0 lets the system pick a free port; url reads it back, so every URL must be built after
    // this line.
    station = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A /live exchange never returns and holds its thread, so a pool lets /preroll.json and
    // further /live requests be served meanwhile.
    station.setExecutor(Executors.newCachedThreadPool());
    station.createContext("/live", exchange -> {
      exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
      // A length of 0 makes the response chunked with no declared end, so the player sees an
      // open-ended stream.
      exchange.sendResponseHeaders(200, 0);
      try (OutputStream out = exchange.getResponseBody()) {
        // The loop is left only when a write fails, which happens once the player closes the
        // connection or tearDown stops the server.
        while (true) {
          out.write(tone);
          out.flush();
        }
      } catch (IOException e) {
        // the player left
      }
    });
    station.createContext("/preroll.json", exchange -> {
      // The pre-roll's audio URL points back at this server's port; the second test registers that
      // URL with ShadowMediaPlayer so it has a duration to play.
      byte[] json = ("{\"audio_id\": \"ad1\", \"audio_url\": \"" + url("/preroll.mp3") + "\"}").getBytes("UTF-8");
      exchange.sendResponseHeaders(200, json.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(json);
      }
    });
    station.start();
    service = Robolectric.buildService(MediaPlayerService.class).create();
    // Makes bindService for MediaPlayerService hand out this created service's binder, so the
    // controller talks to the instance the test destroys later.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
        service.get().onBind(new Intent(app, MediaPlayerService.class)));
    LocalBroadcastManager.getInstance(app).registerReceiver(uiReceiver,
        new IntentFilter(AudioUiController.ACTION_UPDATE_PLAYER_UI));
  }

  @After public void tearDown() {
    LocalBroadcastManager.getInstance(app).unregisterReceiver(uiReceiver);
    service.destroy();
    // stop(0) closes open exchanges at once, which ends the /live write loop through an
    // IOException.
    station.stop(0);
  }

  @Test public void playingTheRadioPlaysTheStationStreamAndTheRadioFilterReportsTheState() {
    String stream = url("/live");
    // With an empty pre-roll URL the first pair awaited is the stream's (10, 10).
    final AudioServiceController controller = controller("");

    controller.playRadio();

    await(() -> received(10, 10));
    assertEquals(stream, controller.getCurrentServiceUrl());
    assertTrue(controller.isRadioPlaying());

    controller.pauseRadio();

    await(() -> received(10, 30));
    assertTrue(controller.isRadioStopped());
  }

  /** With ad audio enabled the pre-roll plays first, as ad before stream; its end starts the stream. */
  @Test public void thePrerollAudioPlaysBeforeTheStream() {
    // The preference is set before controller() builds and initializes the controller.
    RoboGuice.getInjector(app).getInstance(InterstitialPreferences.class).enabledAdAudioVideo().set(true);
    // Duration 500 ms and no preparation delay: the pre-roll completes once the main looper has
    // idled past 500 ms, about five await rounds of 100 ms.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("/preroll.mp3")), new ShadowMediaPlayer.MediaInfo(500, 0));
    final AudioServiceController controller = controller(url("/preroll.json"));

    controller.playRadio();

    await(() -> received(10, 800));
    assertEquals(AudioServiceController.CONTEXT_AD_BEFORE_STREAM, controller.getRawAudioServiceContext());
    assertTrue(controller.isPrerollAudio());
    // The pair (10, 801) marks the pre-roll's end and (10, 10) the stream playing; received
    // ignores order, so both are only checked as present.
    await(() -> received(10, 801) && received(10, 10));
    assertEquals(url("/live"), controller.getCurrentServiceUrl());
    assertEquals(AudioServiceController.CONTEXT_RADIO, controller.getRawAudioServiceContext());
  }

  private AudioServiceController controller(String prerollUrl) {
    // The injector hands out the controller; configure gives it a one-entry stream list and the
    // pre-roll URL before initialize, and the wait on isReady covers the asynchronous bind to the
    // service.
    final AudioServiceController controller =
        RoboGuice.getInjector(app).getInstance(AudioServiceController.class);
    controller.configure(app, new AudioServiceController.ControllerInitializer(
        Collections.singletonList(url("/live")), prerollUrl, "", ""));
    controller.initialize(app, ObjectManager.Initializer.MAIN_ACTIVITY);
    await(() -> controller.getMediaServiceFacade().isReady());
    return controller;
  }

  private String url(String path) {
    return "http://127.0.0.1:" + station.getAddress().getPort() + path;
  }

  /**
   * Reports whether any broadcast so far carried the pair; messages are never cleared, so a pair
   * seen once stays found for the rest of the test.
   */
  private boolean received(int category, int action) {
    for (int[] message : uiMessages) {
      if (message[0] == category && message[1] == action) {
        return true;
      }
    }
    return false;
  }

  private static byte[] read(String resource) throws IOException {
    try (InputStream in = AudioServiceControllerTest.class.getResourceAsStream(resource)) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // read returns -1 at the end of the resource, which ends the loop; the buffer is never
      // empty, so a 0-byte read does not occur.
      for (int read; (read = in.read(buffer)) > 0; ) {
        bytes.write(buffer, 0, read);
      }
      return bytes.toByteArray();
    }
  }

  private static void await(java.util.function.BooleanSupplier condition) {
    // Twenty seconds of wall time, not looper time, bound the wait; running out fails the test
    // through assertTrue.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // idleFor runs main-looper tasks and advances the fake clock by 100 ms, so delayed posts and
      // player completions fire; the sleep then gives the server and player threads real time.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
