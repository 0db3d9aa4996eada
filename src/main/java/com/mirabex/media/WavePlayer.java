/*
 * Plays queued sample buffers through an AudioTrack facade taken from a pool, using two worker
 * threads. process() appends items to a bounded queue and wakes the player thread, which takes one
 * item at a time, publishes it in currentPlaying and signals the track thread to write it. The
 * player then waits on playSemaphore up to MAX_WAIT_AUDIO_TRACK ms. On timeout or write error it
 * rebuilds the facade and its writer thread, and it stops after too many resets. stop() sets
 * stopped under stopLockObject, releases the facade and interrupts both threads.
 */
package com.mirabex.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.axhive.logging.LogFactory;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class WavePlayer {

	/**
	 * Milliseconds the player thread waits for the track thread to finish writing one item before
	 * it resets the track.
	 */
	public static final int MAX_WAIT_AUDIO_TRACK = 10000;
	/**
	 * Resets allowed per item; when the counter reaches 6 the player stops instead of resetting
	 * again.
	 */
	public static final int MAX_TRY_RESET_COUNT = 5;
	private static final boolean DEBUG_MODE = false;

	/**
	 * Volatile because process(), the track thread, stop() and the player thread's finally block
	 * all read or write it from different threads.
	 */
	private volatile boolean stopped;
	/**
	 * Gets one permit per item added by process(); the player thread sleeps on it while the queue
	 * is empty.
	 */
	private Semaphore semaphore;
	private Thread thread;
	private Object stopLockObject;
	private AudioTrackPool.AudioTrackFacade audioTrackFacade;
	private Context context;
	private int sampleRate;
	private int channelsCount;
	private StreamPlayer.OnSamplesItemPlayed onPlayed;
	private LinkedList<StreamPlayer.SamplesPoolItem> samplesToPlay;
	private AudioTrackPool audioTrackPool;
	/**
	 * Gets one permit each time the player thread hands currentPlaying to the track thread.
	 */
	private Semaphore audioTrackSemaphore;
	private Thread audioTrackThread;
	/**
	 * Released by the track thread after an item is written, and also after a failed write, so the
	 * player wakes either way.
	 */
	private Semaphore playSemaphore;
	private StreamPlayer.SamplesPoolItem currentPlaying;
	/**
	 * Set by the track thread when write() returns a negative code; the player checks it and
	 * clears it after a reset.
	 */
	private volatile boolean audioTrackHasError;
	private Object currentPlayingLock = new Object();
	/**
	 * Starts with maxSemaphorePoolSize permits; process() takes one per queued item and the player
	 * returns it on removal, which bounds the queue length.
	 */
	private Semaphore poolSemaphore;

	/**
	 * stopped is cleared only after the facade is playing and both threads are started; until then
	 * process() drops items.
	 */
	public WavePlayer(AudioTrackPool audioTrackPool, int maxSemaphorePoolSize,
			int sampleRate, int channelsCount, StreamPlayer.OnSamplesItemPlayed onPlayed, Context context) {
		stopped = true;
		stopLockObject = new Object();
		semaphore = new Semaphore(0);
		audioTrackSemaphore = new Semaphore(0);
		playSemaphore = new Semaphore(0);
		poolSemaphore = new Semaphore(maxSemaphorePoolSize);
		this.audioTrackPool = audioTrackPool;
		this.sampleRate = sampleRate;
		this.channelsCount = channelsCount;
		audioTrackFacade = audioTrackPool.getFacade();
		this.context = context;
		initAudioTrackFacade();
		audioTrackFacade.play();
		this.onPlayed = onPlayed;

		samplesToPlay = new LinkedList<StreamPlayer.SamplesPoolItem>();
		startThread();
		startPlayTrackThread();

		stopped = false;
	}

	@SuppressLint("NewApi")
	private void initAudioTrackFacade() {
		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (Build.VERSION.SDK_INT >= 21) {
			audioTrackFacade.init(sampleRate, channelsCount,
					am.generateAudioSessionId());
		} else {
			audioTrackFacade.init(sampleRate, channelsCount, 0);
		}
	}

	private void startThread() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					while (true) {

						if (Thread.interrupted()) {
							break;
						}

						// The queue is checked again after each wake. An interrupt while waiting
						// returns, and the finally block still marks the player stopped.
						while (samplesToPlay.isEmpty()) {
							try {
								semaphore.acquire();
							} catch(InterruptedException iex){
								return;
							}
						}
						if (Thread.interrupted()) {
							LogFactory.get().i(WavePlayer.class, "Player interrupted (1)");
							break;
						}

						StreamPlayer.SamplesPoolItem currentItem;
						int tryResetCounter = 0;
						// Polling and returning the pool permit use samplesToPlay's lock, the same
						// lock process() uses for addLast, so the LinkedList is never changed by
						// two threads at once.
						synchronized (samplesToPlay) {
							currentItem = samplesToPlay.poll();
							poolSemaphore.release();
						}

						// Hand the item to the audio track thread and wait until it is written,
						// resetting the AudioTrack on timeout or write error
						boolean isPlayed = false;
						while (!isPlayed) {
							synchronized (currentPlayingLock) {
								currentPlaying = currentItem;
							}
							// Each permit lets the track thread write the published item once;
							// every retry publishes the same item again.
							audioTrackSemaphore.release();
							try {
								boolean acquired = playSemaphore.tryAcquire(
										MAX_WAIT_AUDIO_TRACK,
										TimeUnit.MILLISECONDS);
								// Timeout: the track thread did not finish within 10 s. This
								// counts as a reset attempt, and the sixth failure stops the
								// player.
								if (!acquired) {
									if (++tryResetCounter > MAX_TRY_RESET_COUNT) {
										LogFactory.get().e(WavePlayer.class,
												"Too many attempts to reset AudioTrack, Stopping.");
										stop();
										return;
									}
									resetAudioTrack();
								} else if (audioTrackHasError) {
									if (++tryResetCounter > MAX_TRY_RESET_COUNT) {
										LogFactory.get().e(WavePlayer.class,
												"Too many attempts to reset AudioTrack, Stopping.");
										stop();
										return;
									}
									resetAudioTrack();
									// The flag is cleared after the new track and writer thread
									// exist, so the retry starts clean.
									audioTrackHasError = false;
								} else {
									isPlayed = true;
								}
							} catch (InterruptedException ie) {
								LogFactory.get().i(WavePlayer.class, "Player interrupted (10)");
								return;
							}
						}

						// Runs on the player thread once the whole item has been written to the
						// track, not when it has been heard.
						if (onPlayed != null) {
							onPlayed.onPlayed(currentItem);
						}
						if (Thread.interrupted()) {
							LogFactory.get().i(WavePlayer.class, "Player interrupted (2)");
							break;
						}
					}
				} catch (Throwable e) {
					// Any other throwable ends the loop; the finally block marks the player
					// stopped so later process() calls return at once.
					LogFactory.get().e(WavePlayer.class, "Error while Play or Wait", e);
				} finally {
					stopped = true;
					LogFactory.get().i(WavePlayer.class, "Stoppig player");
				}
			}

		}, "Wawe Player");

		thread.start();
	}

	/**
	 * Interrupts the current writer, releases the old facade, takes a new one from the pool,
	 * initialises and starts it, then starts a new writer thread that replaces audioTrackThread.
	 */
	private void resetAudioTrack() {
		audioTrackThread.interrupt();
		synchronized (audioTrackFacade) {
			if (audioTrackFacade != null) {
				audioTrackFacade.release();
			}
			audioTrackFacade = audioTrackPool.getFacade();

			initAudioTrackFacade();
			audioTrackFacade.play();
		}
		startPlayTrackThread();
	}

	public void process(StreamPlayer.SamplesPoolItem item) {
		// The blocking acquire happens outside the stop lock; stop() releases a permit so a waiting
		// process() wakes, sees stopped and passes the permit on.
		if (stopped) {
			return;
		}

		// Blocks while maxSemaphorePoolSize items are already queued; if interrupted, the item is
		// dropped.
		try{
			poolSemaphore.acquire();
		} catch (InterruptedException iex){
			return;
		}

		synchronized (stopLockObject) {
			// stop() may have run while this call was blocked; the permit is returned and the item
			// dropped.
			if (stopped) {
				poolSemaphore.release();
				return;
			}

			synchronized (samplesToPlay) {
				samplesToPlay.addLast(item);
			}

			// Wakes the player thread; one permit per queued item.
			semaphore.release();
		}
	}

	public void stop() {
		LogFactory.get().i(WavePlayer.class, "Stopping...");
		synchronized (stopLockObject) {
			// Repeated calls return here, so the release and interrupts run once.
			if (stopped) {
				return;
			}
			stopped = true;
			poolSemaphore.release();
			// Releasing under the facade's monitor waits for any write() in progress on the track
			// thread.
			synchronized (audioTrackFacade) {
				audioTrackFacade.release();
			}
			// The player thread sees the interrupt in its wait or at its next loop check.
			if(!thread.isInterrupted()) {
				thread.interrupt();
			} else {
				LogFactory.get().i(WavePlayer.class, "Already interrupted");
			}
			if(!audioTrackThread.isInterrupted()) {
				audioTrackThread.interrupt();
			}
		}
	}

	private void startPlayTrackThread() {
		audioTrackThread = new Thread(new Runnable() {
			@Override
			public void run() {

				while (true) {
					if (Thread.interrupted()) {
						break;
					}
					try {
						// Waits for the player thread to publish an item.
						audioTrackSemaphore.acquire();
						StreamPlayer.SamplesPoolItem toPlay;
						synchronized (currentPlayingLock) {
							toPlay = currentPlaying;
						}
						if (toPlay != null) {
							int totalWritten = 0;
							// The chunk limit is read once per item; no single write() is longer
							// than this.
							int availableToWrite = audioTrackFacade.getMaxSamplesToWrite();
							do {
								// Example: filled 10000 and availableToWrite 4096 gives writes of
								// 4096, 4096 and 1808 when each write accepts the full chunk.
								int bufferSize = Math.min(toPlay.filled
										- totalWritten, availableToWrite);
								int written = 0;
								if (Thread.interrupted()) {
									LogFactory.get().i(WavePlayer.class, "Player interrupted (3)");
									return;
								}
								synchronized (audioTrackFacade) {
									// After stop() the write is skipped; stop() also interrupts
									// this thread, so the next interrupt check returns.
									if(!stopped) {
										written = audioTrackFacade.write(
												toPlay.samples, totalWritten, bufferSize);
									}
								}
								if (written < 0) {
									LogFactory.get().e(WavePlayer.class,
											"Can't load samples. Return code " + written);
									audioTrackHasError = true;
									// Leaves the item unfinished but still releases playSemaphore
									// below, so the player wakes at once and sees the error flag.
									break;
								}
								if (Thread.interrupted()) {
									LogFactory.get().i(WavePlayer.class, "Player interrupted (4)");
									return;
								}
								totalWritten += written;
								Thread.yield();
							} while (totalWritten < toPlay.filled);
							// Tells the player thread that this item is done.
							playSemaphore.release();
						}
					} catch (InterruptedException e) {
						LogFactory.get().i(WavePlayer.class, "Audio track interrupted");
						break;
					}

				}

			}
		}, "play track thread");
		audioTrackThread.start();
	}

}
