/*
 * Runs two drawing checks with Robolectric's native graphics, so bitmaps hold real pixels. One
 * serves a PNG from a local HTTP server and loads it through CurrentMasterAtlasCache into a
 * callback. The other builds a SimpleHorizontalCompressionDrawable from a four-pixel row. Each
 * test draws the resulting Drawable onto a fresh bitmap and reads pixels back, so it checks what
 * is shown and not only the Drawable's type.
 */
package com.mirabex.tunekast3.utils.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageLoader;
import com.mirabex.tunekast3.optimization.SimpleHorizontalCompressionDrawable;
import com.mirabex.tunekast3.utils.TunekastImageDecoder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrentMasterAtlasCacheTest {

  @Test public void imageServedOverHttpReachesTheCallbackAsADrawable() throws Exception {
    // A solid red 40x20 image, so any pixel drawn back, including the bottom-right one at 39,19,
    // must be red.
    Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    red.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Port 0 lets the system pick a free port, read back from getAddress when the URL is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/cover.png", exchange -> {
      // The declared length is the PNG's exact byte count, all written before the exchange closes.
      exchange.sendResponseHeaders(200, png.size());
      exchange.getResponseBody().write(png.toByteArray());
      exchange.close();
    });
    server.start();
    Application app = RuntimeEnvironment.getApplication();
    AtlasCache cache = new CurrentMasterAtlasCache(app, new TunekastImageDecoder(), new ImageLoader(app));
    // The callback fills slot 0 with the drawable and slot 1 with the data passed to
    // loadOrGetDrawable; slot 1 turning non-null marks completion.
    Object[] loaded = new Object[2];
    try {
      // The callback is delivered through a main-looper Handler, which under Robolectric runs only
      // when that looper is idled.
      cache.loadOrGetDrawable("http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png", "cover", "md5", 100, null,
          true, "page 1", (drawable, data) -> { loaded[0] = drawable; loaded[1] = data; }, new Handler(Looper.getMainLooper()));
      // Polls for up to 10 seconds, idling the main looper every 20 ms so the posted callback can
      // run once the load is done.
      for (long end = System.currentTimeMillis() + 10000; loaded[1] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
        shadowOf(Looper.getMainLooper()).idle();
      }
    } finally {
      // Stops the server whether or not the load finished, so a timeout does not leave it running
      // into the asserts.
      server.stop(0);
    }

    assertEquals("page 1", loaded[1]);
    Drawable drawable = (Drawable) loaded[0];
    assertNotNull(drawable);
    // Sized from the drawable's intrinsic size, so the width check below catches a drawable that
    // reports a size other than the source's 40.
    Bitmap shown = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, shown.getWidth(), shown.getHeight());
    drawable.draw(new Canvas(shown));
    assertEquals(40, shown.getWidth());
    assertEquals(Color.RED, shown.getPixel(39, 19));
  }

  /** The menu's icons: columns stored once per run of repeats, drawn back at full width. */
  @Test public void compressedImageDrawsItsLastDistinctColumns() {
    // Columns 0 and 1 form one run of red; columns 2 and 3 are distinct, so they must come back at
    // their own positions.
    int[] columns = {Color.RED, Color.RED, Color.GREEN, Color.BLUE};
    Bitmap source = Bitmap.createBitmap(columns, 4, 1, Bitmap.Config.ARGB_8888);
    Drawable drawable = SimpleHorizontalCompressionDrawable.build(source, RuntimeEnvironment.getApplication().getResources(), Bitmap.Config.ARGB_8888);
    Bitmap shown = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, 4, 1);
    drawable.draw(new Canvas(shown));
    assertEquals(Color.GREEN, shown.getPixel(2, 0));
    assertEquals(Color.BLUE, shown.getPixel(3, 0));
  }
}
