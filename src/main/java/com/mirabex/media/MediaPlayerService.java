/*
 * Runs one playback at a time. Every play call first stops any stream and any MediaPlayer, records
 * the play's url, context and notification choice, then builds a fresh engine. Each engine's
 * callbacks compare it with the current streamPlayer or mediaPlayer and do nothing once it has
 * been replaced. Methods that change playback are synchronized on the service, so binder calls and
 * main-thread callbacks take turns, while the getters read volatile fields without the lock. Each
 * change ends in a local broadcast built by event(), and stopping also clears the notification.
 */
package com.mirabex.media;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;

import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerWithDelayInterface;
import com.mirabex.media.utils.BasePacketInputStream;
import com.mirabex.media.utils.NetworkReconectingStream;
import com.mirabex.media.utils.NetworkStreamProvider;
import com.mirabex.media.utils.NotificationSettings;
import com.mirabex.media.utils.NotificationUtils;
import com.mirabex.media.utils.StreamBufferingListener;
import com.mirabex.media.utils.packets.PacketType;
import com.mirabex.media.utils.packets.ReconnectedPacketType;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * The app's audio engine, bound through MediaServiceAccessor. Live streams (the "CLib" calls,
 * named after the C library the engine once was) play through StreamPlayer:
 * NetworkStreamProvider and NetworkReconectingStream fetch and reconnect, StreamBuffering buffers,
 * MetadataStream takes the stream metadata out, and StreamPlayer decodes into WavePlayer and
 * AudioTrack. Episodes and other files (the "native" calls) play through Android's MediaPlayer,
 * which seeks, pauses and tells position and duration.
 * <p>
 * The app hears of every change by local broadcast: PLAYER_EVENT for the player's events,
 * METADATA_ENABLED and METADATA_RECEIVED for stream metadata, and
 * MediaServiceFacade.ERROR_NOTIFY_ACTION when a stream fails, so that the facade can try the next
 * url.
 */
public class MediaPlayerService extends Service {

	/**
	 * Action of the broadcast that carries the stream's new title in METADATA.
	 */
	public static final String METADATA_RECEIVED = "com.mirabex.media.METADATA_RECEIVED";
	/**
	 * Extra key holding the title text cut out of StreamTitle='...'.
	 */
	public static final String METADATA = "METADATA";
	/**
	 * Action of the broadcast that tells in METADATA_HAS whether the stream sends metadata.
	 */
	public static final String METADATA_ENABLED = "com.mirabex.media.METADATA_ENABLED";
	/**
	 * Boolean extra, true when the current connection gave a metadata interval above zero.
	 */
	public static final String METADATA_HAS = "METADATA_HAS";
	public static final String BUFFER_PERCENT = "BUFFER_PERCENT";

	/**
	 * Action of the broadcast sent on each player event: EVENT holds the event, EVENT_CONTEXT the
	 * audio context it belongs to and STATE the state after it; the events noted below add
	 * BUFFER_PERCENT, STOPPING_CONTEXT or POSITION.
	 */
	public static final String PLAYER_EVENT = "com.mirabex.media.PLAYER_EVENT";
	public static final String EVENT = "EVENT";
	public static final String EVENT_CONTEXT = "EVENT_CONTEXT";
	public static final String STATE = "STATE";
	public static final String STOPPING_CONTEXT = "STOPPING_CONTEXT";
	public static final String POSITION = "POSITION";

	public static final int EVENT_BUFFERING_CLIB = 1;
	/** With BUFFER_PERCENT. */
	public static final int EVENT_STREAM_BUFFERING = 2;
	public static final int EVENT_START_CLIB = 3;
	/** With STOPPING_CONTEXT. */
	public static final int EVENT_STOP_CLIB = 4;
	public static final int EVENT_STREAM_RECONNECTED = 5;
	public static final int EVENT_BUFFERING_NATIVE = 6;
	/** With BUFFER_PERCENT. */
	public static final int EVENT_BUFFERING_PERCENT_NATIVE = 7;
	public static final int EVENT_START_NATIVE = 8;
	/** With STOPPING_CONTEXT and POSITION. */
	public static final int EVENT_STOP_NATIVE = 9;
	/** With POSITION. */
	public static final int EVENT_PAUSE_NATIVE = 10;
	public static final int EVENT_RESUME_NATIVE = 11;

	/** Values of state(). */
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_BUFFERING = 2;
	public static final int STATE_PAUSED = 3;

	/** Values of getType(). */
	public static final int TYPE_CLIB = 0;
	public static final int TYPE_NATIVE = 1;

	/** Stopping contexts, named as in MediaServiceFilter. */
	public static final int STOP_USER = 0;
	public static final int STOP_END = 1;
	public static final int STOP_INTERRUPT = 2;
	public static final int STOP_ERROR = 3;

	/**
	 * Failed connections that NetworkStreamProvider takes before a stream counts as failed.
	 */
	private static final int MAX_CONNECTION_ERRORS = 5;
	/**
	 * Both sizes go only to the AudioTrackPool built in onCreate.
	 */
	private static final int AUDIO_TRACK_BUFFER_SIZE = 64 * 1024;
	private static final int MAX_SAMPLES_TO_WRITE = 4096;
	/**
	 * Metadata blocks are decoded as UTF-8 text.
	 */
	private static final Charset METADATA_CHARSET = Charset.forName("UTF-8");

	/**
	 * Handler on the main looper. The HandlerWithDelayInterface wrapper hands it to StreamPlayer
	 * and to the service's own posts, so their runnables run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HandlerWithDelayInterface handler = new HandlerWithDelayInterface() {
		@Override
		public void post(Runnable r) {
			mainHandler.post(r);
		}

		@Override
		public void postDelayed(Runnable r, long delayMillis) {
			mainHandler.postDelayed(r, delayMillis);
		}
	};

	/**
	 * Set by binder calls and read on other threads, hence volatile. They are null until the app
	 * hands them over, and until then defaults apply.
	 */
	private volatile IMediaPreferences mediaPreferences;
	private volatile IMediaNotifications mediaNotifications;
	private AudioTrackPool audioTrackPool;
	private NotificationUtils notificationUtils;
	private NotificationSettings notificationSettings;

	/**
	 * Written under the service lock and read without it by the binder getters.
	 */
	private volatile int state = STATE_STOPPED;
	private volatile int type = TYPE_CLIB;
	/**
	 * The int given by the play call, echoed in every event as EVENT_CONTEXT.
	 */
	private volatile int context = 0;
	private volatile String url;
	/**
	 * playContext and showNotification are kept for the error broadcast and for
	 * showNotification().
	 */
	private String playContext;
	private boolean showNotification;
	/**
	 * The latest title from notifySongChanged; start() clears it so a new play shows the default
	 * message.
	 */
	private String songTitle;
	private volatile String episodeAudioUrl;
	/**
	 * Whether the current connection sends metadata; reset when the stream stops.
	 */
	private volatile boolean hasMetadata;

	/**
	 * The stream now playing, or null; callbacks compare their own player with it to tell whether
	 * they are still current.
	 */
	private volatile StreamPlayer streamPlayer;
	/**
	 * Set and cleared together with streamPlayer.
	 */
	private StreamBuffering streamBuffering;
	private MediaPlayer mediaPlayer;
	/**
	 * True only after onPrepared for the current mediaPlayer; pause, resume, seek, position and
	 * duration touch mediaPlayer only while it is true.
	 */
	private boolean mediaPlayerPrepared;

	@Override
	public void onCreate() {
		super.onCreate();
		audioTrackPool = new AudioTrackPool(AUDIO_TRACK_BUFFER_SIZE, MAX_SAMPLES_TO_WRITE);
		notificationUtils = new NotificationUtils(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stopping under the lock keeps any binder call from starting a play between the two
		// stops, and each active engine still sends its stop broadcast with STOP_INTERRUPT.
		synchronized (this) {
			stopStream(STOP_INTERRUPT);
			stopMediaPlayer(STOP_INTERRUPT);
		}
		// The pool is destroyed only after both players were stopped.
		audioTrackPool.onDestroy();
		super.onDestroy();
	}

	private synchronized void playStream(String playContext, String url, int context,
			boolean showNotificationMessage) {
		// Ending both engines first keeps one playback at a time, and their stop events, with
		// STOP_INTERRUPT, go out before this play's EVENT_BUFFERING_CLIB.
		stopStream(STOP_INTERRUPT);
		stopMediaPlayer(STOP_INTERRUPT);
		start(playContext, url, context, showNotificationMessage, TYPE_CLIB);
		send(event(EVENT_BUFFERING_CLIB));

		// Sizes in KB: the whole buffer, the level below which downloading resumes, and the level
		// that playback waits for.
		int total = 512;
		int resumeDownload = 128;
		int startPlay = 64;
		IMediaPreferences preferences = mediaPreferences;
		int audioMode = StreamPlayer.HQ_AUDIO_MODE;
		if (preferences != null) {
			try {
				total = preferences.getPrefTotalBufferSize();
				resumeDownload = preferences.getPrefBufferResumeDownload();
				startPlay = preferences.getPrefBufferStartPlay();
				if (String.valueOf(StreamPlayer.LQ_AUDIO_MODE).equals(preferences.getPrefAudioMode())) {
					audioMode = StreamPlayer.LQ_AUDIO_MODE;
				}
			} catch (RemoteException e) {
				LogFactory.get().e(MediaPlayerService.class, "Can't read media preferences", e);
			}
		}
		// KB become bytes here; with the defaults, 512, 128 and 64 give 524288, 131072 and 65536.
		final StreamBuffering buffering = new StreamBuffering(new NetworkReconectingStream(
				new NetworkStreamProvider(url, MAX_CONNECTION_ERRORS, this)),
				total * 1024, resumeDownload * 1024, startPlay * 1024, true);
		final StreamPlayer player = new StreamPlayer(audioTrackPool, -1, -1, this, handler);
		buffering.setBufferingListener(new StreamBufferingListener() {
			@Override
			public void onBuffering(int percent) {
				// Progress from a stream that was replaced or stopped is dropped.
				if (player == streamPlayer) {
					send(event(EVENT_STREAM_BUFFERING).putExtra(BUFFER_PERCENT, percent));
				}
			}
		});
		player.setOnAudioStarted(new Runnable() {
			@Override
			public void run() {
				// The player calls this on its own thread, and posting moves onStreamStarted to
				// the main thread, where it takes the service lock.
				handler.post(new Runnable() {
					@Override
					public void run() {
						onStreamStarted(player);
					}
				});
			}
		});
		// The player posts its errors with a delay, and the probe runs them on the player's
		// thread, which must not stop itself; so they are handled on the main thread, and only
		// while this player is still the current one.
		Runnable onError = new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onStreamError(player);
					}
				});
			}
		};
		player.setOnError(onError);
		player.setOnAudioStoppedOnError(onError);
		// The player retries a failed prepare only while it has a reopen runnable. Reopening a
		// stream that keeps failing is the facade's failover, which the error path starts.
		player.setReopenStream(onError);
		player.setOnDecodeError(new Runnable() {
			@Override
			public void run() {
				LogFactory.get().w(MediaPlayerService.class, "Stream chunk could not be decoded");
			}
		});
		// Both fields are set before play() starts reading, so callbacks caused by the first bytes
		// already find this player current.
		streamBuffering = buffering;
		streamPlayer = player;
		// MetadataStream sits between the buffer and the decoder, so metadata blocks don't reach
		// the decoder.
		player.play(new MetadataStream(buffering, player), audioMode);
	}

	private synchronized void onStreamStarted(StreamPlayer player) {
		// A start from a player that was already replaced is ignored, so it can't mark the new
		// play as playing.
		if (player == streamPlayer) {
			state = STATE_PLAYING;
			send(event(EVENT_START_CLIB));
			showNotification();
		}
	}

	private synchronized void onStreamError(StreamPlayer player) {
		// Only the current stream fails over. stopStream first broadcasts EVENT_STOP_CLIB with
		// STOP_ERROR. The error broadcast then reports url, context, notification flag and
		// playContext, which stopping leaves as they were.
		if (player == streamPlayer) {
			LogFactory.get().e(MediaPlayerService.class, "Stream failed: " + url);
			stopStream(STOP_ERROR);
			send(new Intent(MediaServiceFacade.ERROR_NOTIFY_ACTION)
					.putExtra(MediaServiceFacade.ERROR_NOTIFY_URL, url)
					.putExtra(MediaServiceFacade.ERROR_NOTIFY_CONTEXT, context)
					.putExtra(MediaServiceFacade.ERROR_NOTIFY_SHOW_NOTIFY, showNotification)
					.putExtra(MediaServiceFacade.ERROR_NOTIFY_PLAY_CONTEXT, playContext));
		}
	}

	private synchronized void stopStream(int stopContext) {
		// Does nothing, and sends nothing, when no stream plays.
		StreamPlayer player = streamPlayer;
		if (player != null) {
			// Cleared before stop() so that callbacks racing with the stop already see the player
			// as replaced.
			streamPlayer = null;
			player.stop();
			try {
				streamBuffering.close();
			} catch (IOException e) {
				LogFactory.get().w(MediaPlayerService.class, "Can't close stream", e);
			}
			streamBuffering = null;
			// The next stream reports its own metadata state when it connects.
			hasMetadata = false;
			stopped(event(EVENT_STOP_CLIB).putExtra(STOPPING_CONTEXT, stopContext));
		}
	}

	private synchronized void playMediaPlayer(String playContext, String url, final int position,
			int context, boolean showNotificationMessage) {
		stopStream(STOP_INTERRUPT);
		stopMediaPlayer(STOP_INTERRUPT);
		// As in playStream, both engines stop before the new play's state is recorded.
		start(playContext, url, context, showNotificationMessage, TYPE_NATIVE);
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		mediaPlayerPrepared = false;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onMediaPlayerPrepared(player, position);
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (player == mediaPlayer) {
					send(event(EVENT_BUFFERING_PERCENT_NATIVE).putExtra(BUFFER_PERCENT, percent));
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of the file, playback stops with STOP_END, which releases the player
				// and broadcasts EVENT_STOP_NATIVE with the final position.
				onMediaPlayerStopped(player, STOP_END);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogFactory.get().e(MediaPlayerService.class, "MediaPlayer error " + what + "/" + extra);
				onMediaPlayerStopped(player, STOP_ERROR);
				// Returning true marks the error as handled, so MediaPlayer doesn't also call the
				// completion listener and report STOP_END.
				return true;
			}
		});
		send(event(EVENT_BUFFERING_NATIVE));
		// prepareAsync returns at once, and onPrepared starts playback later.
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			LogFactory.get().e(MediaPlayerService.class, "Can't play " + url, e);
			// A bad url or an illegal state releases the player at once; the stop event carries
			// STOP_ERROR and position 0, since nothing was prepared.
			stopMediaPlayer(STOP_ERROR);
		}
	}

	private synchronized void onMediaPlayerPrepared(MediaPlayer player, int position) {
		if (player == mediaPlayer) {
			mediaPlayerPrepared = true;
			// The seek comes before start, so playback begins at the saved position; 0 or less
			// starts at the top, and 90000 resumes 90 seconds in.
			if (position > 0) {
				player.seekTo(position);
			}
			player.start();
			state = STATE_PLAYING;
			send(event(EVENT_START_NATIVE));
			showNotification();
		}
	}

	private synchronized void onMediaPlayerStopped(MediaPlayer player, int stopContext) {
		// Completion or error of a replaced player is ignored, since that player was already
		// released.
		if (player == mediaPlayer) {
			stopMediaPlayer(stopContext);
		}
	}

	private synchronized void stopMediaPlayer(int stopContext) {
		MediaPlayer player = mediaPlayer;
		if (player != null) {
			// Read before the flag is cleared, since getMediaPlayerPosition gives 0 once the flag
			// is false.
			int position = getMediaPlayerPosition();
			mediaPlayer = null;
			mediaPlayerPrepared = false;
			// mediaPlayer is already null, so nothing in this service touches the released player
			// again.
			player.release();
			stopped(event(EVENT_STOP_NATIVE).putExtra(STOPPING_CONTEXT, stopContext)
					.putExtra(POSITION, position));
		}
	}

	private synchronized int getMediaPlayerPosition() {
		// getCurrentPosition is only called on a prepared player.
		return mediaPlayerPrepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void start(String playContext, String url, int context, boolean showNotificationMessage,
			int type) {
		this.playContext = playContext;
		this.url = url;
		this.context = context;
		this.showNotification = showNotificationMessage;
		this.type = type;
		songTitle = null;
		state = STATE_BUFFERING;
	}

	private void stopped(Intent event) {
		// Set before putExtra replaces the STATE that event() stored when it built the intent, so
		// the broadcast reports STATE_STOPPED.
		state = STATE_STOPPED;
		cancelNotification();
		send(event.putExtra(STATE, state));
	}

	private Intent event(int event) {
		// STATE and EVENT_CONTEXT are read when the intent is built, not when it is sent.
		return new Intent(PLAYER_EVENT).putExtra(EVENT, event).putExtra(EVENT_CONTEXT, context)
				.putExtra(STATE, state);
	}

	private void send(Intent intent) {
		// Local broadcasts reach only receivers registered in this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendMetadataEnabled() {
		send(new Intent(METADATA_ENABLED).putExtra(METADATA_HAS, hasMetadata));
	}

	private synchronized void showNotification() {
		IMediaNotifications notifications = mediaNotifications;
		// Nothing is shown unless the play asked for a notification and the app has handed over
		// its notification provider.
		if (showNotification && notifications != null) {
			try {
				notificationSettings = new NotificationSettings(notifications.getNotificationTitle(),
						songTitle != null ? songTitle : notifications.getNotificationMessage(),
						notifications.getNotificationIconId(), notifications.getTargetLayoutId(),
						notifications.getPendingIntent());
				notificationUtils.notifyMessage(notificationSettings);
			} catch (RemoteException e) {
				LogFactory.get().e(MediaPlayerService.class, "Can't read notification settings", e);
			}
		}
	}

	private synchronized void cancelNotification() {
		if (notificationSettings != null) {
			// The layout id doubles as the notification id; with no notification shown, nothing is
			// cancelled.
			notificationUtils.cancelNotification(notificationSettings.getTargetLayoutId());
			notificationSettings = null;
		}
	}

	private final IMediaService.Stub binder = new IMediaService.Stub() {

		@Override
		public void setMediaPreferences(IMediaPreferences preferences) {
			mediaPreferences = preferences;
		}

		@Override
		public void setMediaNotifications(IMediaNotifications notifications) {
			mediaNotifications = notifications;
		}

		@Override
		public void requestStreamMetadataEnabled() {
			sendMetadataEnabled();
		}

		@Override
		public boolean isMediaPreferencesReady() {
			return mediaPreferences != null;
		}

		@Override
		public void playNative(String playContext, String url, int position,
				boolean showNotificationMessage) {
			// Native plays without a context use 1, while stream plays without one use 0.
			playMediaPlayer(playContext, url, position, 1, showNotificationMessage);
		}

		@Override
		public void playNativeContext(String playContext, String url, int position, int context,
				boolean showNotificationMessage) {
			playMediaPlayer(playContext, url, position, context, showNotificationMessage);
		}

		@Override
		public void stop(boolean showNotificationMessage) {
			stopContext(STOP_USER, showNotificationMessage);
		}

		@Override
		public void stopContext(int stopContext, boolean showNotificationMessage) {
			// Stops both engines under one lock, so no play can start between them.
			synchronized (MediaPlayerService.this) {
				stopStream(stopContext);
				stopMediaPlayer(stopContext);
			}
		}

		@Override
		public void pause(boolean showNotificationMessage) {
			synchronized (MediaPlayerService.this) {
				// Only a prepared, playing MediaPlayer pauses; during a stream this call does
				// nothing.
				if (mediaPlayerPrepared && state == STATE_PLAYING) {
					mediaPlayer.pause();
					state = STATE_PAUSED;
					send(event(EVENT_PAUSE_NATIVE).putExtra(POSITION, getMediaPlayerPosition()));
				}
			}
		}

		@Override
		public void resume(boolean showNotificationMessage) {
			synchronized (MediaPlayerService.this) {
				// Resumes only from STATE_PAUSED, which only pause() sets.
				if (mediaPlayerPrepared && state == STATE_PAUSED) {
					mediaPlayer.start();
					state = STATE_PLAYING;
					send(event(EVENT_RESUME_NATIVE));
				}
			}
		}

		@Override
		public void stopNative(boolean showNotificationMessage) {
			// stopMediaPlayer takes the lock itself.
			stopMediaPlayer(STOP_USER);
		}

		@Override
		public void stopNativeContext(int stopContext, boolean showNotificationMessage) {
			stopMediaPlayer(stopContext);
		}

		@Override
		public int state() {
			return state;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public int getContext() {
			return context;
		}

		@Override
		public void notifySongChanged(String title) {
			synchronized (MediaPlayerService.this) {
				songTitle = title;
				// A shown notification is updated at once; otherwise the title waits for the next
				// showNotification().
				if (notificationSettings != null) {
					notificationUtils.notifyMessage(title, notificationSettings);
				}
			}
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public boolean isWorking() {
			return state != STATE_STOPPED;
		}

		@Override
		public int getNativePosition() {
			return getMediaPlayerPosition();
		}

		@Override
		public int getDuration() {
			synchronized (MediaPlayerService.this) {
				return mediaPlayerPrepared ? mediaPlayer.getDuration() : 0;
			}
		}

		@Override
		public void seek(int position) {
			synchronized (MediaPlayerService.this) {
				if (mediaPlayerPrepared) {
					mediaPlayer.seekTo(position);
				}
			}
		}

		@Override
		public void stopCLib(boolean showNotificationMessage) {
			stopStream(STOP_USER);
		}

		@Override
		public void stopCLibContext(int stopContext, boolean showNotificationMessage) {
			stopStream(stopContext);
		}

		@Override
		public void playCLib(String playContext, String url, boolean showNotificationMessage) {
			playStream(playContext, url, 0, showNotificationMessage);
		}

		@Override
		public void playCLibContext(String playContext, String url, int context,
				boolean showNotificationMessage) {
			playStream(playContext, url, context, showNotificationMessage);
		}

		/**
		 * Takes the url that the next play is expected for, so that getUrl() tells it already.
		 */
		@Override
		public void prepareCLib(String url) {
			// While a play runs, its url stays as getUrl() reports it.
			if (state == STATE_STOPPED) {
				MediaPlayerService.this.url = url;
			}
		}

		@Override
		public String getEpisodeAudioUrl() {
			return episodeAudioUrl;
		}

		@Override
		public void setEpisodeAudioUrl(String url) {
			episodeAudioUrl = url;
		}
	};

	/**
	 * Takes the ICY metadata out of the buffered stream, with the reconnect markers that
	 * StreamBuffering keeps at their place in it: each connection counts its own metaDataOffset
	 * audio bytes up to the first metadata block. A block is a length byte (times 16) and text
	 * such as StreamTitle='Artist - Song';.
	 */
	private class MetadataStream implements BasePacketInputStream {
		/**
		 * The buffered stream, which marks each new connection with a ReconnectedPacketType
		 * packet.
		 */
		private final BasePacketInputStream input;
		private final StreamPlayer player;
		/**
		 * Audio bytes between blocks on the current connection; 0 means no metadata, and reads
		 * then pass through uncapped.
		 */
		private int metaDataOffset;
		/**
		 * Audio bytes left before the next block.
		 */
		private int audioLeft;
		/**
		 * Connections seen by this stream; the first one is the initial connection.
		 */
		private int connections;

		MetadataStream(BasePacketInputStream input, StreamPlayer player) {
			this.input = input;
			this.player = player;
		}

		@Override
		public ReadResult read(byte[] buffer, int offset, int length) {
			while (true) {
				// The countdown has run out, so the next bytes are a block; it is read here and
				// never reaches the caller.
				if (metaDataOffset > 0 && audioLeft == 0) {
					ReadResult end = readMetadata();
					if (end != null) {
						return end;
					}
					continue;
				}
				// Capping the read at audioLeft keeps a block out of the caller's buffer; with
				// metaint 16000 and length 8192, reads give 8192, then 7808, then the block.
				ReadResult result = input.read(buffer, offset,
						metaDataOffset > 0 ? Math.min(length, audioLeft) : length);
				// The reconnect marker is consumed here and not returned; the counters restart for
				// the new connection and reading goes on.
				if (result.getPacketType() instanceof ReconnectedPacketType) {
					onConnected((ReconnectedPacketType) result.getPacketType());
					continue;
				}
				// Only data packets count against audioLeft, and every other packet goes back to
				// the caller unchanged.
				if (result.getPacketType().getClass() == PacketType.Data) {
					audioLeft -= result.getReadBytes();
				}
				return result;
			}
		}

		/**
		 * @return null when the block was read, or cut off by a new connection; otherwise the
		 *         packet that ended the stream
		 */
		private ReadResult readMetadata() {
			byte[] size = new byte[1];
			ReadResult end = readFully(size);
			// The length byte is read unsigned, so it gives 0 to 255 units of 16 bytes; byte 2
			// gives 32 bytes of text, and byte 0 an empty block.
			byte[] text = new byte[(size[0] & 0xFF) * 16];
			if (end == null) {
				end = readFully(text);
			}
			if (end == null) {
				// After a whole block, the countdown restarts at the full interval.
				audioLeft = metaDataOffset;
				onMetadata(new String(text, METADATA_CHARSET));
				return null;
			}
			// A new connection in the middle of a block drops that block. onConnected has already
			// reset the counters, so reading goes on, and any other non-data packet goes to the
			// caller.
			return end.getPacketType() instanceof ReconnectedPacketType ? null : end;
		}

		private ReadResult readFully(byte[] bytes) {
			// Loops until the array is full or a non-data packet comes, and returns null only when
			// the array is full; an empty array returns null at once.
			for (int read = 0; read < bytes.length; ) {
				ReadResult result = input.read(bytes, read, bytes.length - read);
				if (result.getPacketType() instanceof ReconnectedPacketType) {
					onConnected((ReconnectedPacketType) result.getPacketType());
					return result;
				}
				if (result.getPacketType().getClass() != PacketType.Data) {
					return result;
				}
				read += result.getReadBytes();
			}
			return null;
		}

		private void onConnected(ReconnectedPacketType packet) {
			// Each connection restarts the count from its own interval.
			metaDataOffset = packet.metaDataOffset;
			audioLeft = metaDataOffset;
			// The counters reset even for a replaced player; only the broadcasts and hasMetadata
			// depend on it being current.
			if (player == streamPlayer) {
				// Only connections after the first count as reconnects for
				// EVENT_STREAM_RECONNECTED.
				if (++connections > 1) {
					send(event(EVENT_STREAM_RECONNECTED));
				}
				hasMetadata = metaDataOffset > 0;
				sendMetadataEnabled();
			}
		}

		private void onMetadata(String text) {
			String start = "StreamTitle='";
			int from = text.indexOf(start);
			// For example, StreamTitle='A - B';StreamUrl=''; gives A - B, while a title that
			// itself holds "';" is cut at that point.
			int to = text.indexOf("';", from);
			if (from >= 0 && to >= 0 && player == streamPlayer) {
				send(new Intent(METADATA_RECEIVED).putExtra(METADATA,
						text.substring(from + start.length(), to)));
			}
		}

		@Override
		public String getContentType() throws InterruptedException {
			return input.getContentType();
		}

		@Override
		public void close() throws IOException {
			input.close();
		}
	}
}
