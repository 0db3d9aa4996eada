/*
 * Each test plays a URL through the facade against a Station serving HTTP on loopback. setUp
 * registers a ShadowAudioTrack listener that records PCM and a local receiver that records player,
 * metadata and error broadcasts, then hands Robolectric the created service so the facade's bind
 * can succeed. The tests then drive the main looper with await until a wanted broadcast appears,
 * and check broadcast extras, facade.getState() and the recorded PCM. tearDown stops playback,
 * destroys the service, unregisters both listeners and closes the station, which ends the
 * station's accept loop.
 */
package com.mirabex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.axhive.utils.HandlerWithDelayInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * A live MP3 station on loopback played as the app plays it: MediaServiceFacade binds
 * MediaPlayerService through MediaServiceAccessor, and the service runs StreamPlayer down to
 * AudioTrack, whose PCM Robolectric's ShadowAudioTrack hears.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

	/**
	 * Keeps every matching broadcast in arrival order for the whole test; last, lastEvent and
	 * bufferPercents scan it each time, and only clear() drops entries.
	 */
	private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcasts.add(intent);
		}
	};
	/**
	 * Holds only the start of the PCM: 22050 × 4 bytes is one second of 16-bit stereo at 22050 Hz
	 * (2 channels × 2 bytes per sample).
	 */
	private final ByteArrayOutputStream pcmStart = new ByteArrayOutputStream();
	/**
	 * Counts every PCM byte ever written, so a test can see whether output keeps flowing or has
	 * stopped.
	 */
	private volatile long pcmBytes;
	private volatile AudioTrack track;
	private final ShadowAudioTrack.OnAudioDataWrittenListener pcmListener =
			new ShadowAudioTrack.OnAudioDataWrittenListener() {
				// pcmBytes += is not atomic even on a volatile field, so the method is
				// synchronized to keep writes from more than one thread from losing counts or
				// interleaving the buffer.
				@Override
				public synchronized void onAudioDataWritten(AudioTrack audioTrack, byte[] data,
						android.media.AudioFormat format) {
					track = audioTrack;
					pcmBytes += data.length;
					// The size is checked before a whole chunk is appended, so the buffer can pass
					// 88200 bytes by up to one chunk; the test reads only the first 88200.
					if (pcmStart.size() < 22050 * 4) {
						pcmStart.write(data, 0, data.length);
					}
				}
			};

	private Application app;
	private Station station;
	private ServiceController<MediaPlayerService> service;
	private MediaServiceFacade facade;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		station = new Station();
		// Registered before anything plays, so the first PCM chunk is already caught.
		ShadowAudioTrack.addAudioDataListener(pcmListener);
		IntentFilter filter = new IntentFilter(MediaPlayerService.PLAYER_EVENT);
		filter.addAction(MediaPlayerService.METADATA_RECEIVED);
		filter.addAction(MediaPlayerService.METADATA_ENABLED);
		filter.addAction(MediaServiceFacade.ERROR_NOTIFY_STOP_ACTION);
		LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

		// Android would create the service on bindService; Robolectric needs it handed over.
		service = Robolectric.buildService(MediaPlayerService.class).create();
		// Without this handover the facade's bindService would find no service to bind.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerService.class),
				service.get().onBind(new Intent(app, MediaPlayerService.class)));
		facade = new MediaServiceFacade();
		facade.initialize(app, new MainHandler());
		// Binding completes through the main looper, so the test must idle it until the facade
		// reports ready before any play call.
		await("service bound", () -> facade.isReady());
	}

	@After
	public void tearDown() throws IOException {
		// Playback is stopped through the facade while the service still exists; closing the
		// server socket last makes Station.run's accept throw and return.
		facade.stop(false);
		facade.onDestroy();
		service.destroy();
		LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		ShadowAudioTrack.removeAudioDataListener(pcmListener);
		station.close();
	}

	@Test
	public void playsLiveStreamPcmToAudioTrackAndBroadcastsBufferingAndPlaying() {
		facade.play("radio", station.url("/live"), false);

		await("playing", () -> lastEvent(MediaPlayerService.EVENT_START_CLIB) != null);
		// The facade's state and the playing broadcast's STATE extra must agree on the same code.
		assertEquals(1, facade.getState());
		assertEquals(1, lastEvent(MediaPlayerService.EVENT_START_CLIB)
				.getIntExtra(MediaPlayerService.STATE, -1));
		// More than one buffering report, starting below 100 and reaching 100, shows progress
		// reported step by step rather than once at the end.
		List<Integer> percents = bufferPercents();
		assertTrue(percents.toString(), percents.size() > 1);
		assertTrue(percents.toString(), percents.get(0) < 100 && percents.contains(100));

		await("a second of PCM", () -> pcmStart.size() >= 22050 * 4);
		assertEquals(22050, track.getSampleRate());
		assertEquals(2, track.getChannelCount());
		// The tone comes out as a 440 Hz wave in both channels: count its swings from low to high
		// (a little under 440, for the silent frames that MP3 puts around each pass of the tone).
		short[] pcm = new short[22050 * 2];
		// 88200 little-endian bytes become 44100 shorts, interleaved left, right, so 22050 stereo
		// frames, one second.
		ByteBuffer.wrap(pcmStart.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
		for (int channel = 0; channel < 2; channel++) {
			int rises = 0;
			boolean low = false;
			// Stepping by 2 from the channel index reads one channel; a rise counts only after
			// going below -8000 and then above 8000, so small wobbles near zero never add a swing.
			for (int i = channel; i < pcm.length; i += 2) {
				if (pcm[i] < -8000) {
					low = true;
				} else if (low && pcm[i] > 8000) {
					low = false;
					rises++;
				}
			}
			// One second of 440 Hz gives at most 440 rises, and the silent MP3 frames take some
			// away, hence the range 361 to 440.
			assertTrue("swings in a second: " + rises, rises > 360 && rises <= 440);
		}
	}

	@Test
	public void broadcastsStreamTitleFromTheStreamMetadata() {
		facade.play("radio", station.url("/live"), false);

		await("metadata", () -> last(MediaPlayerService.METADATA_RECEIVED) != null);
		assertEquals("Artist - Song",
				last(MediaPlayerService.METADATA_RECEIVED).getStringExtra(MediaPlayerService.METADATA));
		// Clearing first means the METADATA_ENABLED await is met only by a broadcast sent after
		// the request.
		broadcasts.clear();
		facade.requestMetadataEnabled();
		await("metadata state", () -> last(MediaPlayerService.METADATA_ENABLED) != null);
		assertTrue(last(MediaPlayerService.METADATA_ENABLED)
				.getBooleanExtra(MediaPlayerService.METADATA_HAS, false));
	}

	@Test
	public void stopEndsPlayback() throws InterruptedException {
		facade.play("radio", station.url("/live"), false);
		await("playing", () -> lastEvent(MediaPlayerService.EVENT_START_CLIB) != null);

		facade.stop(false);

		await("stopped", () -> lastEvent(MediaPlayerService.EVENT_STOP_CLIB) != null);
		Intent stopped = lastEvent(MediaPlayerService.EVENT_STOP_CLIB);
		// STOPPING_CONTEXT is 0 here, 3 after the missing stream and 1 at an episode's end, so the
		// extra tells these endings apart.
		assertEquals(0, stopped.getIntExtra(MediaPlayerService.STOPPING_CONTEXT, -1));
		assertEquals(0, stopped.getIntExtra(MediaPlayerService.STATE, -1));
		assertEquals(0, facade.getState());
		// After the stop broadcast no more PCM may arrive: the byte count must stay the same
		// across 300 ms.
		long written = pcmBytes;
		Thread.sleep(300);
		assertEquals(written, pcmBytes);
	}

	@Test
	public void droppedConnectionReconnectsAndPlaysOn() throws IOException {
		facade.play("radio", station.url("/live"), false);
		await("playing", () -> lastEvent(MediaPlayerService.EVENT_START_CLIB) != null);

		// The reset connection must lead to a reconnect, not a stop.
		station.drop();

		await("reconnected", () -> lastEvent(MediaPlayerService.EVENT_STREAM_RECONNECTED) != null);
		// Two /live connections: the first one, cut by drop(), and the one the player reopened.
		assertEquals(2, station.connections.get());
		long written = pcmBytes;
		// 100000 bytes is a little over one second of PCM at 88200 bytes a second, so playback
		// truly went on after the reconnect.
		await("PCM after the reconnect", () -> pcmBytes > written + 100000);
		assertEquals(1, facade.getState());
		assertEquals(null, lastEvent(MediaPlayerService.EVENT_STOP_CLIB));
	}

	@Test
	public void missingStreamEndsInTheErrorNotification() {
		facade.play("radio", station.url("/missing"), false);

		await("error shown", () -> last(MediaServiceFacade.ERROR_NOTIFY_STOP_ACTION) != null);
		assertTrue(last(MediaServiceFacade.ERROR_NOTIFY_STOP_ACTION)
				.getBooleanExtra("SHOW_ERROR_MESSAGE", false));
		// The error path also sends a player stop event, whose context the test checks along with
		// the error broadcast.
		assertEquals(3, lastEvent(MediaPlayerService.EVENT_STOP_CLIB)
				.getIntExtra(MediaPlayerService.STOPPING_CONTEXT, -1));
		assertEquals(0, facade.getState());
		// A 404 means no audio ever reaches the AudioTrack.
		assertEquals(0, pcmBytes);
	}

	@Test
	public void errorOfASingleUrlStreamDoesNotCrashTheDelayedRestart() {
		facade.play("radio", station.url("/missing"), false);
		await("error shown", () -> last(MediaServiceFacade.ERROR_NOTIFY_STOP_ACTION) != null);

		// Moving the main looper 16 seconds on runs any work the facade posted with a delay; the
		// test passes if that neither throws nor changes the state away from 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));

		assertEquals(0, facade.getState());
	}

	@Test
	public void playsEpisodeFromItsPositionThroughMediaPlayerWithPauseAndEnd() {
		String episode = station.url("/episode.mp3");
		// Robolectric's MediaInfo takes a duration and a preparation delay, so the episode lasts
		// 2000 ms and is ready 100 ms after prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode),
				new ShadowMediaPlayer.MediaInfo(2000, 100));

		// Starting at 1000 ms into a 2000 ms episode is why the pause position must fall between
		// 1000 and 2000.
		facade.playNative("radio", episode, 1000, false);

		await("playing", () -> lastEvent(MediaPlayerService.EVENT_START_NATIVE) != null);
		assertEquals(1, lastEvent(MediaPlayerService.EVENT_START_NATIVE)
				.getIntExtra(MediaPlayerService.EVENT_CONTEXT, -1));
		assertEquals(1, facade.getState());
		assertEquals(2000, facade.getNativeDuration());
		facade.pauseNative(false);
		await("paused", () -> lastEvent(MediaPlayerService.EVENT_PAUSE_NATIVE) != null);
		int position = lastEvent(MediaPlayerService.EVENT_PAUSE_NATIVE)
				.getIntExtra(MediaPlayerService.POSITION, -1);
		assertTrue("paused at " + position, position >= 1000 && position < 2000);
		assertEquals(3, facade.getState());
		facade.resumeNative(false);
		// No await here: resuming changes the facade's state at once.
		assertEquals(1, facade.getState());
		// The shadow player reaches its end as await moves the looper clock through the remaining
		// time, and the end is reported with context 1.
		await("the end", () -> lastEvent(MediaPlayerService.EVENT_STOP_NATIVE) != null);
		assertEquals(1, lastEvent(MediaPlayerService.EVENT_STOP_NATIVE)
				.getIntExtra(MediaPlayerService.STOPPING_CONTEXT, -1));
		assertEquals(0, facade.getState());
	}

	/**
	 * Returns the newest broadcast with this action, or null if none has arrived.
	 */
	private Intent last(String action) {
		Intent found = null;
		for (Intent intent : broadcasts) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	/**
	 * Only PLAYER_EVENT broadcasts count; a missing EVENT extra reads as -1 and so never matches.
	 */
	private Intent lastEvent(int event) {
		Intent found = null;
		for (Intent intent : broadcasts) {
			if (MediaPlayerService.PLAYER_EVENT.equals(intent.getAction())
					&& intent.getIntExtra(MediaPlayerService.EVENT, -1) == event) {
				found = intent;
			}
		}
		return found;
	}

	/**
	 * Matches on the EVENT extra alone, without checking the action, and keeps arrival order; a
	 * missing BUFFER_PERCENT extra reads as -1.
	 */
	private List<Integer> bufferPercents() {
		List<Integer> percents = new CopyOnWriteArrayList<>();
		for (Intent intent : broadcasts) {
			if (intent.getIntExtra(MediaPlayerService.EVENT, -1) == MediaPlayerService.EVENT_STREAM_BUFFERING) {
				percents.add(intent.getIntExtra(MediaPlayerService.BUFFER_PERCENT, -1));
			}
		}
		return percents;
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds.
	 */
	private static void await(String what, BooleanSupplier condition) {
		// The 20-second limit is wall-clock time, independent of the looper clock that idleFor
		// advances.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Each pass moves the looper clock 100 ms but sleeps only 20 ms of real time, giving
			// the station and player threads time to produce before the next check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Sends the facade's posts to the main looper, so that await's idling is what runs them.
	 */
	private static class MainHandler implements HandlerWithDelayInterface {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void post(Runnable r) {
			handler.post(r);
		}

		@Override
		public void postDelayed(Runnable r, long delayMillis) {
			handler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * A live station as an ICY server runs it: /live sends a one-second 440 Hz MP3 tone over and
	 * over, with a metadata block after every METAINT bytes (the title in the first block of a
	 * connection, empty blocks after); any other path answers 404.
	 */
	private static class Station implements Runnable {
		/**
		 * Audio bytes between metadata blocks, the value sent in the icy-metaint header.
		 */
		private static final int METAINT = 8192;
		/**
		 * Port 0 takes any free port, bound to loopback only, with a backlog of 10.
		 */
		private final ServerSocket server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		private final byte[] tone;
		final AtomicInteger connections = new AtomicInteger();
		private volatile Socket current;

		Station() throws IOException {
			// The resource name is resolved against this class's package.
			try (InputStream in = getClass().getResourceAsStream("tone-440hz-22050hz-stereo.mp3")) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, read);
				}
				tone = bytes.toByteArray();
			}
			// Daemon threads keep a lingering station from holding the JVM open after the tests.
			start(new Thread(this, "station"));
		}

		private static void start(Thread thread) {
			thread.setDaemon(true);
			thread.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + server.getLocalPort() + path;
		}

		@Override
		public void run() {
			// Each accepted connection gets its own thread; once close() shuts the server socket,
			// accept throws and the loop ends.
			while (true) {
				try {
					final Socket socket = server.accept();
					start(new Thread(new Runnable() {
						@Override
						public void run() {
							serve(socket);
						}
					}, "station connection"));
				} catch (IOException e) {
					return;
				}
			}
		}

		private void serve(Socket socket) {
			try (Socket s = socket) {
				// ISO-8859-1 maps each byte to one character and back, so the request line and
				// headers pass through unchanged.
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				// A request line such as GET /live HTTP/1.1 splits on spaces, and token 1 is the
				// path.
				String path = in.readLine().split(" ")[1];
				while (!in.readLine().isEmpty()) {
					// request headers
				}
				OutputStream out = new BufferedOutputStream(s.getOutputStream());
				if (!path.equals("/live")) {
					out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes("ISO-8859-1"));
					out.flush();
					return;
				}
				// Only /live connections are counted, so a 404 request never adds to connections.
				connections.incrementAndGet();
				// Remembers the newest live connection, which is the one drop() cuts.
				current = s;
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-metaint: " + METAINT
						+ "\r\n\r\n").getBytes("ISO-8859-1"));
				byte[] title = "StreamTitle='Artist - Song';".getBytes("ISO-8859-1");
				// sent counts audio bytes already written, and the index wraps modulo the tone's
				// length, so the tone repeats endlessly.
				for (long sent = 0; ; sent += METAINT) {
					for (int i = 0; i < METAINT; i++) {
						out.write(tone[(int) ((sent + i) % tone.length)]);
					}
					// The block count is in 16-byte units, rounded up: the title is 28 bytes, so
					// (28 + 15) / 16 = 2 blocks, 32 bytes plus a length byte, zero-padded; after
					// the first interval the block is one zero byte.
					int blocks = sent == 0 ? (title.length + 15) / 16 : 0;
					byte[] metadata = new byte[1 + blocks * 16];
					metadata[0] = (byte) blocks;
					System.arraycopy(title, 0, metadata, 1, sent == 0 ? title.length : 0);
					out.write(metadata);
					// Flushing each interval pushes audio to the player at once rather than when
					// the buffer fills.
					out.flush();
				}
			} catch (IOException e) {
				// the player left, or drop() cut the connection
			}
		}

		/**
		 * Cuts the current connection with a reset, as a failing network does.
		 */
		void drop() throws IOException {
			// A zero linger time makes close() send a reset instead of an orderly end of stream.
			current.setSoLinger(true, 0);
			current.close();
		}

		void close() throws IOException {
			server.close();
		}
	}
}
