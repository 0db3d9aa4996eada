/*
 * Buffers a packet input stream through a background producer thread. The producer reads chunks of
 * up to 4096 bytes from the wrapped input into a bounded byte queue, and read() hands that data to
 * the consumer. Two semaphores pace the sides: semaphoreWrite lets the producer run and
 * semaphoreRead lets a reader proceed. A reader is held back until more than minSizeForRead bytes
 * have arrived or the stream ends, and again whenever the queue drains to 2048 bytes. Positions
 * count data bytes plus one slot per reconnect marker, so read() can return each marker exactly
 * where it arrived in the data.
 */
package com.mirabex.media;

import android.util.Pair;

import com.mirabex.media.utils.BasePacketInputStream;
import com.mirabex.media.utils.ByteQueue;
import com.mirabex.media.utils.OneReleaseSemaphore;
import com.mirabex.media.utils.StreamBufferingListener;
import com.mirabex.media.utils.packets.DataPacketType;
import com.mirabex.media.utils.packets.EndOfStreamPacketType;
import com.mirabex.media.utils.packets.FatalPacketType;
import com.mirabex.media.utils.packets.PacketType;
import com.axhive.logging.LogFactory;

import java.io.IOException;
import java.util.Calendar;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements reading of input data in buffer with a particular size.
 */
public class StreamBuffering implements BasePacketInputStream {
	private static final boolean SEMAPHORE_LOGS = false;

	/**
	 * Bytes counted toward the buffering threshold. The producer adds each write, and read()
	 * lowers it to force a refill, so it is not a lifetime total.
	 */
	private StreamBufferingListener bufferingListener;
	private int totalDownloadedBytes = 0;

	/**
	 * Minimum gap that read() keeps between two recoveries from a read error.
	 */
	private static final int TRY_RECONNECT_TIMEOUT = 10000; // by ms
	private static final int BUFFER_SIZE = 4096;
	/**
	 * When the queue holds this many bytes or fewer after a read, read() withholds the read permit
	 * until the producer refills.
	 */
	private static final int SUPER_MIN_BUFFER_SIZE = 2048;
	private int maxSize;
	/**
	 * read() releases the write permit once the queue holds fewer bytes than this, waking a
	 * producer that waited on a full queue.
	 */
	private int downloadResumeSize;
	private int minSizeForRead;
	private BasePacketInputStream input;
	private OneReleaseSemaphore semaphoreWrite;
	private OneReleaseSemaphore semaphoreRead;
	/**
	 * Logical stream positions: each data byte advances them by one and each reconnect marker by
	 * one slot, so both sides agree where markers sit.
	 */
	private long writePosition;
	private long readPosition;

	private ByteQueue buffer;
	/**
	 * Staging array for the producer thread between input.read and the queue write.
	 */
	private byte[] chunk = new byte[BUFFER_SIZE];

	private boolean readComplete = false;
	private boolean readError = false;
	private Object readErrorSynchObject = new Object();
	private Object readCompleteSynchObject = new Object();
	private Object inputStreamSyncObject = new Object();
	/**
	 * Earliest wall-clock time in ms for the next error recovery in read(); 0 allows the first
	 * recovery at once.
	 */
	private long dropErrorTimeout;

	/**
	 * Constructor for StreamBuffering.
	 * 
	 * @param input
	 *            - input stream
	 * @param maxSize
	 *            - max size of buffer
	 * @param downloadResumeSize
	 *            - size of buffer for resume download thread
	 * @param minSizeForRead
	 *            - minimal size of buffer for read
	 * @param autostartThread
	 *            - if true, mean start read thread (otherwise it is started
	 *            on the first call of
	 *            {@link com.mirabex.media.StreamBuffering#read(byte[], int, int)})
	 */
	public StreamBuffering(BasePacketInputStream input, int maxSize,
			int downloadResumeSize, int minSizeForRead, boolean autostartThread) {
		this.input = input;
		this.maxSize = maxSize;
		// The producer may run at once, while readers block until the producer releases
		// semaphoreRead.
		semaphoreWrite = new OneReleaseSemaphore(1);
		semaphoreRead = new OneReleaseSemaphore(0); // initial state is 0
		buffer = new ByteQueue(maxSize);
		this.downloadResumeSize = downloadResumeSize;
		this.minSizeForRead = minSizeForRead;

		readPosition = 0;
		writePosition = 0;

		if (autostartThread) {
			LogFactory.get().i(StreamBuffering.class, "autostart thread");
			startThread();
		}
		dropErrorTimeout = 0;
	}

	/**
	 * Sets the buffering listener
	 * 
	 * @param bufferingListener
	 *            instance {@link StreamBufferingListener}
	 */
	public void setBufferingListener(StreamBufferingListener bufferingListener) {
		this.bufferingListener = bufferingListener;
	}

	/**
	 * Marker packets keyed by the write position where they arrived; accessed under the buffer
	 * lock.
	 */
	TreeMap<Long, PacketType> tree = new TreeMap<Long, PacketType>();

	private String getBufferInfo() {
		int avl = buffer.available();
		return " avl=" + avl + " [" + (float) avl / maxSize * (float) 100 + "%]";
	}

	/**
	 * Blocks on semaphoreRead, then, under the buffer lock, returns either the marker at
	 * readPosition or up to length bytes that stop short of the next marker. Starts the producer
	 * lazily; once closed it returns end of stream with -1.
	 */
	@Override
	public ReadResult read(byte[] buf, int offset, int length) {
		ReadResult result;
		if (thread == null) {
			LogFactory.get().i(StreamBuffering.class,
					"threead is not started. Trying to start it");
			if (!startThread()) {
				LogFactory
						.get()
						.i(StreamBuffering.class,
								"threead is not started because it already closed");
				return new ReadResult(new EndOfStreamPacketType(), -1);
			}
			LogFactory.get().i(StreamBuffering.class, "threead is started #2");
		}
		try {
			if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
				LogFactory
						.get()
						.i(StreamBuffering.class,
								"start read -- acquire semaphoreRead "
										+ semaphoreRead.availablePermits());
			}
			semaphoreRead.acquire();
			if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
				LogFactory
						.get()
						.i(StreamBuffering.class,
								"start read -- acquired semaphoreRead "
										+ semaphoreRead.availablePermits());
			}
			synchronized (buffer) {
				// A marker takes one position and carries no bytes, so the count is 0 and
				// readPosition moves by one.
				if (tree.containsKey(readPosition)) {
					result = new ReadResult(tree.get(readPosition), 0);
					tree.remove(readPosition);
					readPosition++;

					// With a low queue the permit is not given back, so the next read blocks until
					// the producer counts past minSizeForRead again. Example: minSizeForRead 65536
					// gives minToRefill 16384 and resets the counter to 49152, so just over 16384
					// more bytes must arrive.
					if (buffer.available() <= SUPER_MIN_BUFFER_SIZE
							&& !isReadComplete() && !isReadError()) {
						int minToRefill = Math.max(minSizeForRead / 4, 8192);
						totalDownloadedBytes = minSizeForRead - minToRefill;
						if (StreamPlayer.isDebug()) {
							LogFactory.get().i(StreamBuffering.class,
									"force to refill (1) " + minToRefill);
						}
					} else {
						semaphoreRead.release();
					}
					if (StreamPlayer.isDebug()) {
						LogFactory.get().i(
								StreamBuffering.class,
								"read: packet="
										+ result.first.getClass()
												.getSimpleName() + ", size="
										+ result.second + getBufferInfo());
					}
				} else {
					// With no marker ahead, Long.MAX_VALUE leaves the count bounded only by length
					// and the bytes held. Example: readPosition 1000, a marker at 1500, length
					// 4096 and 3000 bytes held give toRead 500.
					Long nextKey = null;
					SortedMap<Long, PacketType> tailMap = tree
							.tailMap(readPosition);
					if (tailMap != null && !tailMap.isEmpty()) {
						nextKey = tailMap.firstKey();
					}
					if (nextKey == null) {
						nextKey = Long.MAX_VALUE;
					}
					int toRead = (int) Math.min(nextKey - readPosition, (long)Integer.MAX_VALUE);
					toRead = Math.min(toRead, length);
					toRead = Math.min(toRead, buffer.available());
					// An error or end of stream surfaces only when nothing can be read, and an
					// error wins over completion. A toRead of 0 otherwise yields a data packet of
					// zero bytes.
					if (toRead == 0 && (isReadComplete() || isReadError())) {
						if (isReadError()) {
							if (StreamPlayer.isDebug()) {
								LogFactory.get().i(StreamBuffering.class,
										"read: Read error" + getBufferInfo());
							}
							PacketType packetType = new FatalPacketType();
							result = new ReadResult(packetType, 0);
						} else {
							if (StreamPlayer.isDebug()) {
								LogFactory.get().i(StreamBuffering.class,
										"read: End of stream" + getBufferInfo());
							}
							PacketType packetType = new EndOfStreamPacketType();
							result = new ReadResult(packetType, 0);
						}
					} else {
						PacketType packetType = new DataPacketType();
						if (StreamPlayer.isDebug()) {
							LogFactory.get().i(StreamBuffering.class,
									"trying to read " + toRead);
						}
						result = new ReadResult(packetType, buffer.read(buf,
								offset, toRead));
						if (StreamPlayer.isDebug()) {
							LogFactory.get().i(StreamBuffering.class,
									"read " + result.getReadBytes());
						}
						readPosition += toRead;

						// The same low-water rule as for markers; the permit is kept back only
						// while the producer can still deliver.
						if (buffer.available() <= SUPER_MIN_BUFFER_SIZE
								&& !isReadComplete() && !isReadError()) {
							int minToRefill = Math.max(minSizeForRead / 4, 8192);
							totalDownloadedBytes = minSizeForRead - minToRefill;
							if (StreamPlayer.isDebug()) {
								LogFactory.get().i(StreamBuffering.class,
										"force to refill (2) " + minToRefill);
							}
						} else {
							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"start read -- release semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}

							semaphoreRead.release();
							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"start read -- released semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
						}

						if (buffer.available() < downloadResumeSize) {
							if (SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"restore -- acquire semaphoreWrite "
														+ semaphoreWrite
																.availablePermits());
							}
							semaphoreWrite.release();
						}

						if (StreamPlayer.isDebug()) {
							LogFactory.get().i(
									StreamBuffering.class,
									"read: data, size=" + result.getReadBytes()
											+ getBufferInfo());
						}

						// Recovery from a read error: once more than minSizeForRead bytes are held
						// and the 10-second gap has passed, the flag is cleared and a new producer
						// thread reads from the same input.
						if (isReadError()
								&& buffer.available() > minSizeForRead
								&& Calendar.getInstance().getTimeInMillis() > dropErrorTimeout) {
							dropErrorTimeout = Calendar.getInstance()
									.getTimeInMillis()
									+ TRY_RECONNECT_TIMEOUT;
							setReadError(false);
							startThread();
						}
					}
				}
			}
		} catch (InterruptedException e) {
			if (StreamPlayer.isDebug()) {
				LogFactory.get().i(StreamBuffering.class,
						"read: interrupted" + getBufferInfo());
			}
			// An interrupted wait is reported as end of stream with zero bytes.
			result = new ReadResult(new EndOfStreamPacketType(), 0);
		}
		return result;
	}

	/**
	 * Null until the producer starts, and again after stopThread.
	 */
	private Thread thread = null;
	/**
	 * Once set by stopThread, startThread refuses to start a producer again.
	 */
	private boolean threadStopped = false;

	/**
	 * The interrupt ends the producer's loop or its semaphore wait.
	 */
	private synchronized void stopThread() {
		threadStopped = true;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Start inner thread method for read all data from input
	 * 
	 * @return true - thread is started, false - buffering is already closed
	 */
	public synchronized boolean startThread() {
		if (threadStopped) {
			return false;
		}
		// Each call replaces the thread reference; an earlier producer is not stopped here.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				LogFactory.get().i(StreamBuffering.class, "- Start work thread -");
				while (!Thread.interrupted()) {
					try {
						if (SEMAPHORE_LOGS) {
							LogFactory
									.get()
									.i(StreamBuffering.class,
											"start work cycle -- acquire semaphoreWrite "
													+ semaphoreWrite
															.availablePermits());
						}
						// Waits until the queue has room or read() signals; the permit is
						// re-released below while room remains.
						semaphoreWrite.acquire();
						if (SEMAPHORE_LOGS) {
							LogFactory
									.get()
									.i(StreamBuffering.class,
											"start work cycle -- acquired semaphoreWrite "
													+ semaphoreWrite
															.availablePermits());
						}

						Pair<PacketType, Integer> packet = null;
						int toRead;
						synchronized (buffer) {
							// Limits the request to the queue's free space and the chunk size.
							toRead = Math.min(chunk.length,
									(buffer.getSize() - buffer
											.getElementCount()));
						}
						try {
							packet = input.read(chunk, 0, toRead);
						} catch (Throwable e) {
							LogFactory.get().w(StreamBuffering.class,
									"can't read from stream", e);
						}
						if (packet == null
								|| packet.first.getClass() == PacketType.EndOfStream) {
							setReadComplete(true);

							LogFactory.get().i(
									StreamBuffering.class,
									"update: end of stream."
											+ getBufferInfo());

							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"end of stream -- release semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							// Wakes a blocked reader so it can drain what is left and then see end
							// of stream.
							semaphoreRead.release();
							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"end of stream -- released semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							return;
						} else if (packet.first.getClass() == PacketType.Data) {
							writePosition += packet.second;
							int bytesRead = packet.second;
							int bytesWrited;
							synchronized (buffer) {
								bytesWrited = buffer.write(chunk, 0, bytesRead);

								// The percentage is reported while it is at most 110%. After a
								// forced refill it restarts from the reset value, e.g. 75% in the
								// 65536 example.
								totalDownloadedBytes += bytesWrited;
								float percent = ((float) totalDownloadedBytes)
										/ minSizeForRead;
								if (bufferingListener != null && percent <= 1.1) {
									bufferingListener
											.onBuffering((int) (100 * percent));
								}
								// More than minSizeForRead counted bytes, with this write adding
								// at least one, let the reader continue.
								if (totalDownloadedBytes > minSizeForRead
										&& bytesWrited > 0) {
									if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
										LogFactory
												.get()
												.i(StreamBuffering.class,
														"resume read -- release semaphoreRead "
																+ semaphoreRead
																		.availablePermits());
									}
									semaphoreRead.release();
									if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
										LogFactory
												.get()
												.i(StreamBuffering.class,
														"resume read -- releaseD semaphoreRead "
																+ semaphoreRead
																		.availablePermits());
									}
								}
								// While the queue still has room, the producer grants itself the
								// next cycle; when full, it waits for read().
								if (buffer.getSize() - buffer.available() > 0) {
									if (SEMAPHORE_LOGS) {
										LogFactory
												.get()
												.i(StreamBuffering.class,
														"fill write -- release semaphoreWrite "
																+ semaphoreWrite
																		.availablePermits());
									}
									semaphoreWrite.release();
									if (SEMAPHORE_LOGS) {
										LogFactory
												.get()
												.i(StreamBuffering.class,
														"fill write -- released semaphoreWrite "
																+ semaphoreWrite
																		.availablePermits());
									}
								}
							}
							if (StreamPlayer.isDebug()) {
								LogFactory.get().i(
										StreamBuffering.class,
										"update: data, size=" + bytesWrited
												+ " total="
												+ totalDownloadedBytes
												+ getBufferInfo());
							}
						} else if (packet.first.getClass() == PacketType.Fatal) {
							// The producer ends after a fatal packet; read() may start another
							// through its error recovery.
							setReadError(true);

							LogFactory.get().i(StreamBuffering.class,
									"update: fatal error."
											+ getBufferInfo());

							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"fatal error -- release semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							semaphoreRead.release();
							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"fatal error -- releaseD semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							return;
						} else if (packet.first.getClass() == PacketType.Reconnected) {
							LogFactory.get().i(StreamBuffering.class,
									"update: reconnected " + getBufferInfo());
							synchronized (buffer) {
								// The marker takes the current write position plus a slot of its
								// own, with no bytes written to the queue.
								tree.put(writePosition, packet.first);
							}
							writePosition++;
							int filled;
							synchronized (buffer) {
								filled = buffer.getSize()
										- buffer.available();
							}
							if (filled > 0) {
								if (SEMAPHORE_LOGS) {
									LogFactory
											.get()
											.i(StreamBuffering.class,
													"restore -- release semaphoreWrite "
															+ semaphoreWrite
																	.availablePermits());
								}
								semaphoreWrite.release();
								if (SEMAPHORE_LOGS) {
									LogFactory
											.get()
											.i(StreamBuffering.class,
													"restored -- released semaphoreWrite "
															+ semaphoreWrite
																	.availablePermits());
								}
							}
						} else {
							// Any other packet type counts as a read error and ends the producer.
							setReadError(true);
							LogFactory
									.get()
									.e(StreamBuffering.class,
											"update: unsupported type of packet="
													+ packet.first.getClass()
															.getSimpleName()
													+ " value="
													+ packet.first.toString()
													+ getBufferInfo());

							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"unsupported -- release semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							semaphoreRead.release();
							if (StreamPlayer.isDebug() && SEMAPHORE_LOGS) {
								LogFactory
										.get()
										.i(StreamBuffering.class,
												"unsupported -- released semaphoreRead "
														+ semaphoreRead
																.availablePermits());
							}
							return;
						}
						Thread.yield();
					} catch (InterruptedException e) {
						// An interrupt from stopThread ends the producer.
						LogFactory.get().i(
								StreamBuffering.class,
								"update: interrupted."
										+ getBufferInfo());
						return;
					}
				}
			}
		});
		thread.start();
		return true;
	}

	/**
	 * Each flag has its own lock, so producer and reader see each other's updates.
	 */
	private void setReadError(boolean value) {
		synchronized (readErrorSynchObject) {
			readError = value;
		}
	}

	private void setReadComplete(boolean value) {
		synchronized (readCompleteSynchObject) {
			readComplete = value;
		}
	}

	/**
	 * @return true, if reading complete
	 */
	public boolean isReadComplete() {
		synchronized (readCompleteSynchObject) {
			return readComplete;
		}
	}

	/**
	 * @return true, if reading error
	 */
	public boolean isReadError() {
		synchronized (readErrorSynchObject) {
			return readError;
		}
	}

	/**
	 * Stops the producer, then releases both semaphores so a blocked reader or producer wakes, and
	 * closes the input last. Later read() calls cannot restart the producer and return end of
	 * stream.
	 */
	@Override
	public void close() throws IOException {
		stopThread();

		semaphoreRead.release();
		semaphoreWrite.release();

		input.close();
	}

	@Override
	public String getContentType() throws InterruptedException {
		String contentType = null;
		// Starts the producer first if it has not started, then polls the input as described
		// below.
		synchronized (this) {
			if (thread == null) {
				startThread();
			}
		}
		contentType = input.getContentType();
		// Polls every 500 ms until the input reports a type. A read error, end of stream or close
		// yields the placeholder "ReadErrorContentType".
		while (contentType == null) {
			boolean stopped;
			synchronized (this) {
				stopped = threadStopped;
			}
			if (isReadError() || isReadComplete() || stopped) {
				contentType = "ReadErrorContentType";
				break;
			}
			Thread.sleep(500);
			contentType = input.getContentType();
		}
		return contentType;
	}

}
