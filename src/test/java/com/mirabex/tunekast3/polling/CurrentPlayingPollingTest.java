/*
 * Runs current master polling end to end against an HttpServer from the JDK on a local port, which
 * records each request's query. The first test gives CurrentPlayingManager its handler, context,
 * broadcast group and starting model through a WorkAdapter. It then advances the paused main
 * looper until the manager hands on a model other than the starting one. The second test drives
 * CurrentPlayingPollingController with a CurrentMasterModelAdapter that reports stream metadata,
 * triggers one refresh and checks what reached the callback and the server. Both tests prepare the
 * broadcast manager through startMaster before polling starts, and both stop the polling and the
 * server before they assert.
 */
package com.mirabex.tunekast3.polling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirabex.tunekast3.StandInStation;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.CurrentPlayingManager;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class CurrentPlayingPollingTest {

  /** The current master's polling, as the main screen runs it through CurrentPlayingManager. */
  @Test public void pollsTheCurrentMasterUrlAndHandsTheNewModelToTheUiAdapter() throws Exception {
    // The server thread adds to this list while the test thread reads it, so it is a thread-safe
    // list.
    final List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer server = serveCurrentMaster(requests);
    final Application app = RuntimeEnvironment.getApplication();
    final CurrentMaster start = startMaster(app, server);
    // The ClosableEntity never reports closed, so the wrapper keeps delivering to the main
    // looper's handler for the whole test.
    final HandlerWrapper handler = new HandlerWrapper(app, new Handler(Looper.getMainLooper()),
        new ClosableEntity() {
          @Override public boolean isClosed() {
            return false;
          }
        });
    CurrentPlayingManager manager = new CurrentPlayingManager(new CurrentPlayingManager.WorkAdapter() {
      @Override public HandlerWrapper handler() {
        return handler;
      }

      @Override public Context context() {
        return app;
      }

      @Override public BroadcastManager.BroadcastGroupAdapter getBroadcastGroupAdapter() {
        // The broadcast group adapter is a lambda that only gives the group's name.
        return () -> "polling test";
      }

      @Override public CurrentMaster getStartCurrentMaster() {
        return start;
      }
    });

    manager.start();

    long end = System.currentTimeMillis() + 20000;
    // The comparison is by identity: the loop ends once the manager's last loaded model is any
    // object other than the starting one.
    while (manager.getLastLoaded() == start) {
      assertTrue("no model handed to the UI", System.currentTimeMillis() < end);
      // The main looper is paused under Robolectric, so each pass advances it by 100 ms to run
      // what the manager posted there.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      // The real sleep gives the request on other threads time to finish, and the 20 second
      // deadline above bounds the loop in real time.
      Thread.sleep(20);
    }
    // Polling and the server are stopped before the assertions, so a failed assertion does not
    // leave them running.
    manager.dispose();
    server.stop(0);
    assertEquals("Sine of the Times", manager.getLastLoaded().getCurrentMasterItem(0).getLine2());
    // The served get_curr_poll of 30 seconds is now the polling time in milliseconds, replacing
    // the starting 60000.
    assertEquals(30000, manager.getLastLoaded().getPollingTime());
    // Exactly one request reached the server, so the model came from the first load and not from a
    // later poll.
    assertEquals(1, requests.size());
  }

  /** A controller started while the stream already has metadata loads through the adapters it was given. */
  @Test public void controllerStartedWithMetadataAlreadyOnLoadsOnRefresh() throws Exception {
    List<String> requests = new CopyOnWriteArrayList<>();
    HttpServer server = serveCurrentMaster(requests);
    Application app = RuntimeEnvironment.getApplication();
    CurrentMaster start = startMaster(app, server);
    CurrentPlayingPollingController controller = RoboGuice.getInjector(app).getInstance(CurrentPlayingPollingController.class);
    CurrentMasterModelAdapter adapter = RoboGuice.getInjector(app).getInstance(CurrentMasterModelAdapter.class);
    // With metadata on, the controller's request must carry the stream metadata, which the last
    // assertion checks for.
    adapter.setHasMetadata(true);
    final AtomicReference<CurrentMaster> shown = new AtomicReference<>();
    controller.setModel(start);
    // The update callback stores the model and runs afterUpdate right away, as the UI would once
    // it has shown it.
    controller.start(adapter, (data, afterUpdate) -> {
      shown.set(data);
      afterUpdate.run();
    }, false, (BroadcastManager.BroadcastGroupAdapter) () -> "metadata test");

    // The controller was started with its model already set, and it is refresh that triggers the
    // load here.
    controller.refresh();
    // shown stays null until the callback runs, and the model it stored is what waitFor's result
    // is taken as.
    CurrentMaster loaded = StandInStation.waitFor(shown::get);
    controller.finish();
    server.stop(0);
    assertEquals("Sine of the Times", loaded.getCurrentMasterItem(0).getLine2());
    // The query itself serves as the failure message, so it can be read when the stream_meta
    // parameter is missing.
    assertTrue(requests.get(0), requests.get(0).contains("stream_meta=StreamTitle"));
  }

  /** Serves a current master at /current, keeping each request's query. */
  private static HttpServer serveCurrentMaster(final List<String> requests) throws Exception {
    // Port 0 lets the system choose a free port, and the URL is built from the port that was
    // actually bound.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The served master points get_curr_url back at the same /current path, so later polls return
    // to this server.
    final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/current";
    server.createContext("/current", exchange -> {
      // String.valueOf records a request with no query as "null" rather than failing on it.
      requests.add(String.valueOf(exchange.getRequestURI().getQuery()));
      byte[] json = ("{\"get_curr_poll\": 30, \"get_curr_url\": \"" + url + "\", \"items\": "
          + "[{\"line1\": \"Now playing\", \"line2\": \"Sine of the Times\"}]}").getBytes("UTF-8");
      // The body length is sent as the content length, so the client reads the JSON in full.
      exchange.sendResponseHeaders(200, json.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(json);
      }
    });
    server.start();
    return server;
  }

  /** The starting master, polling the server, with the broadcasts prepared as an activity's create does. */
  private static CurrentMaster startMaster(Application app, HttpServer server) {
    // Prepares the broadcast manager as an activity's create does, before anything polls.
    RoboGuice.getInjector(app).getInstance(ObjectManagerHelper.class).prepareBroadcastManager(app, ObjectManager.Initializer.ON_CREATE, false);
    CurrentMaster start = new CurrentMaster();
    start.setPollingURL("http://127.0.0.1:" + server.getAddress().getPort() + "/current");
    // A long starting polling time of 60000 ms, which a parsed model with a different value
    // replaces.
    start.setPollingTime(60000);
    return start;
  }
}
