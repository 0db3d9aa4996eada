/*
 * Plays an audio stream on a background thread: it reads packets, picks a decoder from the
 * stream's content type and the device's CPU ABIs, learns the sample rate and channel count (given
 * or probed), primes the decoder with retries, then loops reading, decoding into a small pool of
 * sample buffers and handing each to WavePlayer. play() stores the stream and mode and starts the
 * thread that runs run(); stop() interrupts that thread, stops playback and joins it. The volatile
 * stopped and stopping flags are read by the player thread, by the stop() caller and by
 * ProbeModule, which receives this object as its StoppedState. Failures are reported by posting
 * the registered Runnables through the handler.
 */
package com.mirabex.media;

import android.content.Context;
import android.os.Build;

import com.mirabex.media.decoder.Decoder;
import com.mirabex.media.decoder.DecoderFactory;
import com.mirabex.media.utils.BasePacketInputStream;
import com.mirabex.media.utils.packets.DataPacketType;
import com.mirabex.media.utils.packets.FatalPacketType;
import com.mirabex.media.utils.packets.ReconnectedPacketType;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import com.axhive.logging.LogFactory;
import com.axhive.utils.HandlerWithDelayInterface;
import com.axhive.utils.ReusedBufferManager;
import com.axhive.utils.StringUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import lombok.SneakyThrows;

/**
 * Implements Runnable so play() can hand it to a new Thread, and StoppedState so the probe step in
 * run() can be given this object.
 */
public class StreamPlayer implements Runnable, StoppedState {

    /**
     * In this class its only use is choosing how much padding is added to the decoder's input size
     * when bufferSize is computed in run().
     */
    private static final boolean DECODER_ADDITIONAL_LOGS = false;

    public static boolean isDebug() {
        return DEBUG_MODE;
    }

    public static void setDebug(boolean debug) {
        DEBUG_MODE = debug;
    }

    /**
     * Static and shared by every instance; it only switches on the verbose info logs in fillBuffer
     * and in the playing loop.
     */
    private static boolean DEBUG_MODE = false;
    private static final boolean SET_TK5_USER_AGENT = false;
    private static final boolean SET_EMPTY_USER_AGENT = false;

    /**
     * Delay given to handler.postDelayed for every error callback this class posts.
     */
    public static final long ERROR_NOTIFICATION_TIMEOUT = 1000;


    /**
     * Passed to the WavePlayer that run() builds once the decoder is prepared.
     */
    private final AudioTrackPool audioTrackPool;

    private static final int TIMEOUT = 6000;

    private Runnable onError = null;
    private Runnable onDecodeError = null;
    private Runnable onAudioStarted;
    private Runnable onAudioStoppedOnError;
    private Runnable reopenStream;
    /**
     * Set to six times the sample rate before playback and reduced by each played buffer's array
     * length; reaching 0 runs onAudioStarted once, then it is parked at -1.
     */
    private int onAudioStartedSamplesCounter;
    /**
     * True only while stop() is running. It is checked by the read loop in fillBuffer and before
     * each buffer is handed to WavePlayer.
     */
    private volatile boolean stopping = false;
    /**
     * Starts true, so stop() does nothing before a thread has run. run() sets it false when it
     * starts and true again as the last step of its finally block.
     */
    private volatile boolean stopped = true;
    /**
     * Written by the player thread and read by stop() on the caller's thread, so both can stop
     * playback.
     */
    private WavePlayer wavePlayer;
    private DecoderFactory decoderFactory;
    /**
     * Assigned in play() before the thread starts, so run() sees it.
     */
    private BasePacketInputStream inputStream;
    private Thread thread;
    /**
     * A value of -1 here or in targetChannelCount makes run() probe the stream for both values.
     */
    private int targetSampleRate;
    private int targetChannelCount;
    private int audioMode;
    private ProbeModule probeModule;
    private StartFinder startFinder;
    private Context context;
    private PoolingHttpClientConnectionManager httpConnectionManager;
    private HandlerWithDelayInterface handler;
    /**
     * How much tries of decoder reinitialization we make
     */
    public static final int TRIES_COUNT = 20;

    public static final int HQ_AUDIO_MODE = 1;
    public static final int LQ_AUDIO_MODE = 2;

    /**
     * Compared with equals in getStreamType, so the match is exact and case-sensitive. For
     * example, "audio/aac;charset=x" maps to UNKNOWN_FORMAT. Both the mpeg and mp3 strings map to
     * MP3_FORMAT.
     */
    public static String TYPE_AACP = "audio/aacp";
    public static String TYPE_AAC = "audio/aac";

    public static String TYPE_MPEG = "audio/mpeg";
    public static String TYPE_MP3 = "audio/mp3";

    /**
     * Codes returned by getStreamType and switched on in getDecoderType.
     */
    public static final int AACP_FORMAT = 1;
    public static final int AAC_FORMAT = 2;
    public static final int MP3_FORMAT = 3;
    public static final int UNKNOWN_FORMAT = 4;

    /**
     * Only the application context is kept, so context must be non-null. Each instance gets its
     * own decoder factory, probe module and start finder.
     */
    public StreamPlayer(AudioTrackPool audioTrackPool, int targetSamplerate,
                        int targetChannelCount, Context context, HandlerWithDelayInterface handler) {
        this.audioTrackPool = audioTrackPool;
        this.targetSampleRate = targetSamplerate;
        this.targetChannelCount = targetChannelCount;
        decoderFactory = new DecoderFactory();
        probeModule = new ProbeModule();
        startFinder = new StartFinder();
        this.context = context.getApplicationContext();
        this.httpConnectionManager = new PoolingHttpClientConnectionManager();
        this.handler = handler;
    }

    /**
     * Returns how many new bytes were read into buffer during this call. It asks the decoder how
     * many bytes are still unused from the last decode and reads only the difference up to
     * inputBufferSize. Reads repeat until that count is met, a stop flag is set, or a read reports
     * a negative result. Each read continues at the offset reached so far, counting from the start
     * of buffer.
     */
    private int fillBuffer(final BasePacketInputStream packetStream, final byte[] buffer,
                           Decoder decoder, final int inputBufferSize)
            throws IOException, InterruptedException {
        final int leftBytes = decoder.getLeftBytesAfterLastDecode();
        // For example, an inputBufferSize of 10240 with 1000 bytes left over gives needBytes of
        // 9240.
        int needBytes = inputBufferSize - leftBytes;
        int read = 0;

        if (!decoder.isNeedRefillBufferAfterLastDecode()) {
            if (DEBUG_MODE) {
                LogFactory.get().i(StreamPlayer.class, "not need refill " + needBytes + " rest " + leftBytes);
            }
            // Both values end up 0, so no read happens and the caller passes 0 new bytes to
            // prepare or decode.
            needBytes = 0;
            read = needBytes;
        } else {
            // A leftover that is equal to or larger than inputBufferSize would ask for zero or
            // fewer bytes. For example, 4096 - 4096 = 0, so a fixed 8192 is requested instead.
            if (needBytes <= 0) {
                LogFactory.get().e(StreamPlayer.class, "needBytes = " + needBytes + " inputBufferSize = " + inputBufferSize + " getLeftBytesAfterLastDecode() = "
                        + leftBytes + ". Can't read such amount of bytes. Will try to use 8192, but here is some problem for sure.");
                needBytes = 8192;
            }
            if (DEBUG_MODE) {
                LogFactory.get().i(StreamPlayer.class, "need refill " + needBytes + " rest " + leftBytes);
            }
            // The stop flags are checked only between reads. If either is already set, nothing is
            // read and the bytes gathered so far are returned.
            while (!stopped && !stopping) {
                // Copied into final locals because the anonymous reader below can only capture
                // effectively final variables. A new reader is built on each pass with the current
                // offset.
                final int finalRead = read;
                final int finalNeedBytes = needBytes;
                InterruptableRead<Integer, IOException> interruptableRead =
                        new InterruptableRead<Integer, IOException>() {
                            @Override
                            protected Integer read() throws IOException {
                                int result = 0;
                                if (packetStream != null && buffer != null) {
                                    BasePacketInputStream.ReadResult readResult;
                                    // The loop repeats only for reconnect packets, so a reconnect
                                    // marker is skipped and the read is retried at the same
                                    // offset. The class checks use ==, so only packets of exactly
                                    // these types match, not subclasses.
                                    do {
                                        readResult = packetStream.read(buffer, finalRead, finalNeedBytes - finalRead);
                                        if (readResult.getPacketType().getClass() == ReconnectedPacketType.class) {
                                            LogFactory.get().w(ProbeModule.class, "Ignoring reconnectPacket because it should not appears here");
                                        } else if (readResult.getPacketType().getClass() == DataPacketType.class) {
                                            result = readResult.second;
                                        } else if (readResult.getPacketType().getClass() == FatalPacketType.class) {
                                            // A fatal packet still returns its byte count, so the
                                            // outer loop goes on after onError is posted.
                                            result = readResult.second;
                                            fireOnError();
                                        } else {
                                            LogFactory.get().w(ProbeModule.class, "Found " + readResult.getPacketType() + " packet.");
                                            // Any other packet type gives -1, which makes the
                                            // outer loop post onAudioStoppedOnError and stop
                                            // reading.
                                            result = -1;
                                        }
                                    } while (readResult.getPacketType().getClass() == ReconnectedPacketType.class);
                                }
                                return result;
                            }
                        };

                int r = interruptableRead.get();

                // A zero-byte read is only logged, and the loop tries again.
                if (r == 0) {
                    LogFactory.get().e(StreamPlayer.class, "Actually read 0 bytes!!!");
                }
                // The negative value is not added to read, so the caller gets the bytes gathered
                // before the failure rather than an error code.
                if (r < 0) {
                    LogFactory.get().e(StreamPlayer.class, "Actually read less zero bytes!!!");
                    handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                    break;
                }
                read += r;
                if (DEBUG_MODE) {
                    LogFactory.get().i(StreamPlayer.class, "needBytes: " + needBytes + " read: " + read);
                }
                if (read >= needBytes) {
                    break;
                }
            }
        }
        return read;
    }

    /**
     * Each call starts a new thread named streamPlayer and replaces the thread field that stop()
     * interrupts and joins. The fields are set before start(), so the new thread sees them.
     */
    public void play(BasePacketInputStream inputStream, int mode) {
        this.inputStream = inputStream;
        audioMode = mode;
        thread = new Thread(this, "streamPlayer");
        thread.start();
    }

    /**
     * Maps a content type to a format code. Anything that StringUtils.isEmpty accepts, or any
     * unlisted type, leaves UNKNOWN_FORMAT; the lower branches only choose the log message.
     */
    private int getStreamType(String contentType) {
        int res = UNKNOWN_FORMAT;
        LogFactory.get().i(StreamPlayer.class, "contentType = '" + contentType + "'");
        if (!StringUtils.isEmpty(contentType)) {
            LogFactory.get().i(StreamPlayer.class, "contentType = '" + contentType + "'");
            if (TYPE_AAC.equals(contentType)) {
                res = AAC_FORMAT;
            } else if (TYPE_AACP.equals(contentType)) {
                res = AACP_FORMAT;
            } else if (TYPE_MPEG.equals(contentType)) { // mpeg is mp3
                res = MP3_FORMAT;
            } else if (TYPE_MP3.equals(contentType)) {
                res = MP3_FORMAT;
            } else {
                LogFactory.get().e(StreamPlayer.class, "unknown contentType = '" + contentType + "'");
                res = UNKNOWN_FORMAT;
            }
        } else if (contentType == null) {
            LogFactory.get().e(StreamPlayer.class, "contentType is null");
        } else if ("".equals(contentType)) {
            LogFactory.get().e(StreamPlayer.class, "unknown contentType is empty ('" + contentType + "')");
        } else {
            LogFactory.get().e(StreamPlayer.class, "unknown contentType2 = '" + contentType + "'");
        }
        return res;
    }

    /**
     * Picks a decoder type: 2 for MP3, 4 for unknown, and -1 for any code this switch does not
     * list. For AAC and AACP, each ABI gets a candidate: ARM names ending in "abi" get 3, and
     * every other name gets 1. The first ABI's candidate wins, except that a 3 becomes 1 if any
     * later ABI also yields 3. For example, {"x86","armeabi"} gives {1,3} and returns 1, while
     * {"armeabi","armeabi"} gives {3,3}, starts at 3 and ends at 1.
     */
    private int getDecoderType(int streamType, int audioMode) throws IOException, InterruptedException {
        int res = -1;
        switch (streamType) {
            case AACP_FORMAT:
            case AAC_FORMAT:
                int[] decodersList;
                String[] cpuTypes;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cpuTypes = Build.SUPPORTED_ABIS;
                } else {
                    cpuTypes = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
                }
                decodersList = new int[cpuTypes.length];
                for (int i = 0; i < cpuTypes.length; i++) {
                    if (cpuTypes[i].startsWith("arm")) {
                        if (cpuTypes[i].endsWith("abi")) {
                            decodersList[i] = 3; // arm-opencore-aac
                            LogFactory.get().i(StreamPlayer.class, "use arm-opencore-aac");
                        } else {
                            decodersList[i] = 1; // arm-ffmpeg-aac
                            LogFactory.get().i(StreamPlayer.class, "use arm-ffmpeg-aac");
                        }
                    } else if (cpuTypes[i].startsWith("x86")) {
                        decodersList[i] = 1; // x86-ffmpeg-aac
                        LogFactory.get().i(StreamPlayer.class, "use x86-ffmpeg-aac");
                    } else if (cpuTypes[i].startsWith("mips")) {
                        decodersList[i] = 1; // mips-ffmpeg-aac
                        LogFactory.get().i(StreamPlayer.class, "use mips-ffmpeg-aac");
                    } else {
                        decodersList[i] = 1; // ffmpeg-aac by default
                        LogFactory.get().i(StreamPlayer.class, "use unknown-ffmpeg-aac, for cpu=" + Build.CPU_ABI);
                    }
                }
                // 4 also marks that nothing has been chosen yet. Every candidate is 1 or 3, so 4
                // survives only when the ABI list is empty, and run() then reports an unknown
                // decoder.
                res = 4; // unknown decoder

                // performs the necessary priority calculations
                for (int i = 0; i < decodersList.length; i++) {
                    // if unknown decoder - first CPU choice is default decoder
                    if (res == 4) {
                        res = decodersList[i];
                    } else
                        // if default decoder is opencore and next cpu also has opencore decoder type - change to ffmpeg
                    if (res == 3 &&
                            decodersList[i] == 3) {
                        res = 1;
                    }
                }


                break;
            case MP3_FORMAT:
                res = 2; // ffmpeg-mp3
                LogFactory.get().i(StreamPlayer.class, "use ffmpeg-mp3, for cpu=" + Build.CPU_ABI);
                break;

            case UNKNOWN_FORMAT:
                res = 4; // unknown decoder
                LogFactory.get().i(StreamPlayer.class, "unknown format, for cpu=" + Build.CPU_ABI);
                break;
            default:
                LogFactory.get().e(StreamPlayer.class, "unknown streamType = " + streamType);
                break;
        }
        return res;
    }



    @Override
    @SneakyThrows
    public void run() {

        stopped = false;
        // Tells the finally block whether release() is owed. It is cleared before each re-init, so
        // a decoder whose init failed is not released.
        boolean decoderInited = false;
        Decoder decoder = null;

        try {

            int sampleRate = -1;
            int channelsCount = -1;

            try {
                String contentType;
                int streamType;
                int decoderType;
                try {
                    contentType = inputStream.getContentType();

                    streamType = getStreamType(contentType);

                    decoderType = getDecoderType(streamType, audioMode);
                    if (decoderType == 4) {
                        LogFactory.get().e(StreamPlayer.class, "Decoder type is UNKNOWN");
                        fireOnError();
                        // Each early return here still runs the outer finally; no decoder is
                        // initialized yet, so only stopped is reset.
                        return;
                    }
                } catch (IOException e) {
                    LogFactory.get().e(StreamPlayer.class, "Can't get decoder type", e);
                    fireOnError();
                    return;
                } catch (InterruptedException e) {
                    // An interrupt here comes from stop(), so the thread ends without posting an
                    // error.
                    return;
                } catch (Exception e) {
                    LogFactory.get().e(StreamPlayer.class, "Can't get decoder type", e);
                    fireOnError();
                    return;
                }

                if (targetSampleRate != -1 && targetChannelCount != -1) {
                    LogFactory.get().i(StreamPlayer.class, String.format("targetSampleRate: %d, targetChannels: %d",
                            targetSampleRate, targetChannelCount));
                }

                decoder = decoderFactory.createDecoder(decoderType);

                // Thread.interrupted() clears the interrupt flag. Every check in this method
                // returns at once when it is true, so the cleared flag is never needed later.
                if (Thread.interrupted()) {
                    return;
                }

                sampleRate = targetSampleRate;
                channelsCount = targetChannelCount;

                ProbeModule.StreamInfo streamInfo = null;
                // If either target is -1, both values are replaced by the probe's result. A null
                // result ends the thread without this method posting a callback.
                if (channelsCount == -1 || sampleRate == -1) {
                    try {
                        streamInfo = probeModule.getStreamInfo(decoderFactory, streamType, audioMode,
                                inputStream, sampleRate, channelsCount, onError, onAudioStoppedOnError, this);
                    } catch (InterruptedException e) {
                        return;
                    }

                    if (streamInfo == null) {
                        return;
                    }

                    channelsCount = streamInfo.getChannels();
                    sampleRate = streamInfo.getSampeRate();
                }

                // For example, 44100 Hz gives 264600. With 2048-short buffers, the counter hits 0
                // on the 130th buffer, because 129 × 2048 = 264192 is still short of it.
                onAudioStartedSamplesCounter = sampleRate * 6;

                // The same -1 value is passed to every init call in this method.
                int tmp = -1;
                if (!decoder.init(tmp, false)) {
                    handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                    LogFactory.get().i(StreamPlayer.class, "can't init AACDecoder (" + decoder.getClass() + ")");
                    return;
                } else {
                    decoderInited = true;
                }

                wavePlayer = null;

                // The priming loop below reads only inputBufferSize bytes, while the playing loop
                // reads the larger bufferSize.
                final int inputBufferSize = decoder.getInputBufferSize();
                // With DECODER_ADDITIONAL_LOGS false, this adds 6144 bytes to the decoder's input
                // size. Example: 4096 becomes 10240. The playing loop below reads that many bytes,
                // so the buffer is made that large.
                final int bufferSize = inputBufferSize + (DECODER_ADDITIONAL_LOGS ? 360 * 400 : 1024 * 6);
                // The array comes from ReusedBufferManager and is not allocated here. The same
                // array is used for priming and for every read in the playing loop.
                ReusedBufferManager.ReusedBuffer reusedBuffer = ReusedBufferManager.get()
                        .getOrCreateOrUpdateBuffer(100, bufferSize, true);
                final byte[] inputBuffer = reusedBuffer.getBuffer();

                // Decremented before each attempt, so at most 20 fill-and-prepare attempts are
                // made. On the 20th failure reTry is 0 and the thread gives up after posting
                // onAudioStoppedOnError.
                int reTry = TRIES_COUNT;
                int read = 0; // count of confirmed successful read bytes
                boolean prepared = false;
                do {
                    reTry--;
                    try {
                        read = fillBuffer(inputStream, inputBuffer, decoder, inputBufferSize);
                    } catch (IOException e) {
                        LogFactory.get().e(StreamPlayer.class, "Can't fill buffer", e);
                        fireOnError();
                        return;
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (Thread.interrupted()) {
                        return;
                    }


                    // Sees only the bytes read by this attempt's fillBuffer call.
                    prepared = decoder.prepare(inputBuffer, read);


                    if (Thread.interrupted()) {
                        return;
                    }


                    // When prepare fails, the decoder is re-initialized and the buffer is refilled;
                    // the stream itself is not reopened.
                    if (prepared) {
                        // A decoder that prepares with a different format from the one required
                        // counts as a failed attempt. For example, required 44100 Hz stereo
                        // against a reported 22050 Hz stereo releases the decoder, re-inits it and
                        // loops again.
                        if (decoder.getChannelsCount() != channelsCount || decoder.getSamplerate() != sampleRate) {
                            LogFactory.get().w(StreamPlayer.class, String.format("Trying again. Found channelsCount=%d and sampleRate=%d " +
                                            "but we need channelsCount=%d and sampleRate=%d",
                                    decoder.getChannelsCount(), decoder.getSamplerate(), channelsCount, sampleRate));
                            prepared = false;
                            if (reTry <= 0) {
                                handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                                LogFactory.get().e(StreamPlayer.class, "can't prepare Decoder (" + decoder.getClass() + ")");
                                return;
                            }
                            decoder.release();
                            decoderInited = false;
                            if (!decoder.init(tmp, false)) {
                                handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                                LogFactory.get().e(StreamPlayer.class, "can't re-init AACDecoder (" + decoder.getClass() + ")");
                                return;
                            } else {
                                decoderInited = true;
                            }
                        }
                    } else {
                        if (Thread.interrupted()) {
                            return;
                        }
                        // Retrying needs a non-null reopenStream. When it is null, the thread ends
                        // with only a log line and no callback.
                        if (reTry > 0) {
                            if (reopenStream != null) {
                                LogFactory.get().e(StreamPlayer.class, "trying reopen stream");
                                if (Thread.interrupted()) {
                                    return;
                                }
                                if (Thread.interrupted()) {
                                    return;
                                }
                                LogFactory.get().e(StreamPlayer.class, "trying reinit decoder");
                                decoder.release();
                                decoderInited = false;
                                if (!decoder.init(tmp, false)) {
                                    handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                                    LogFactory.get().e(StreamPlayer.class, "can't re-init AACDecoder (" + decoder.getClass() + ")");
                                    return;
                                } else {
                                    decoderInited = true;
                                }
                            } else {
                                LogFactory.get().e(StreamPlayer.class, "can't re-open stream because reopenStream field is null");
                                return;
                            }
                        } else {
                            handler.postDelayed(onAudioStoppedOnError, ERROR_NOTIFICATION_TIMEOUT);
                            LogFactory.get().e(StreamPlayer.class, "can't prepare Decoder (" + decoder.getClass() + ")");
                            return;
                        }
                    }
                    if (Thread.interrupted()) {
                        return;
                    }
                } while (!prepared);

                LogFactory.get().i(StreamPlayer.class, "prepared Decoder (" + decoder.getClass() + ")");

                LogFactory.get().i(StreamPlayer.class, "sampleRate=" + sampleRate + " channels=" + channelsCount);
                LogFactory.get().i(StreamPlayer.class, "from decoder sampleRate="
                        + decoder.getSamplerate() + " channels=" + decoder.getChannelsCount());

                // Because of the format check above, channelsCount also matches the decoder here.
                // More than two channels is reported through onError.
                if (channelsCount > 2) {
                    LogFactory.get().e(StreamPlayer.class, "Too many channels (" + decoder.getChannelsCount() + ")");
                    fireOnError();
                    return;
                }

                // The pool size, the semaphore permits and the WavePlayer's size are the same
                // value. Each free permit stands for one item waiting in samplesPool.
                final int size = 3;
                final LinkedList<SamplesPoolItem> samplesPool = new LinkedList<>();
                // Each pool item holds this many shorts, and decode writes into that array.
                final int decodedBufferSize = decoder.getResultBufferSize();

                for (int i = 0; i < size; i++) {
                    samplesPool.addLast(new SamplesPoolItem(decodedBufferSize));
                }

                final Semaphore semaphore = new Semaphore(size);

                LogFactory.get().i(StreamPlayer.class, String.format("AudioTrackFacade is inited with sampleRate=%d channels=%d",
                        sampleRate, channelsCount));

                // onPlayed may run on another thread, so the list is locked. The item is added
                // before the permit is released, so a thread woken by acquire finds it in the
                // list.
                wavePlayer = new WavePlayer(audioTrackPool, size, sampleRate, channelsCount, new OnSamplesItemPlayed() {
                    @Override
                    public void onPlayed(SamplesPoolItem samplesPoolItem) {
                        synchronized (samplesPool) {
                            samplesPool.addLast(samplesPoolItem);
                        }
                        semaphore.release();
                    }
                }, context);

                // Leaves only by return or exception. Each pass reads, waits for a free item,
                // decodes into it, hands it to WavePlayer and updates the start counter.
                while (true) {
                    try {
                        if (DEBUG_MODE) {
                            LogFactory.get().i(StreamPlayer.class, "trying fill buffer");
                        }
                        read = fillBuffer(inputStream, inputBuffer, decoder, bufferSize);
                        if (DEBUG_MODE) {
                            LogFactory.get().i(StreamPlayer.class, "buffer filled");
                        }
                    } catch (IOException e) {
                        LogFactory.get().e(StreamPlayer.class, "Can't fill buffer", e);
                        fireOnError();
                        return;
                    } catch (InterruptedException e) {
                        return;
                    }

                    if (Thread.interrupted()) {
                        return;
                    }
                    try {
                        if (DEBUG_MODE) {
                            LogFactory.get().i(StreamPlayer.class, "before semaphore");
                        }
                        // Blocks while all three items are held by WavePlayer, which keeps
                        // decoding from running ahead of playback. An interrupt from stop() ends
                        // the thread here.
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        LogFactory.get().i(StreamPlayer.class, "Interrupted while wait freee buffer.");
                        return;
                    }

                    if (DEBUG_MODE) {
                        LogFactory.get().i(StreamPlayer.class, "before get samples");
                    }
                    SamplesPoolItem samplesItem;

                    synchronized (samplesPool) {
                        // After a successful acquire an item should be in the list. An empty list
                        // is treated as an error and ends the thread.
                        samplesItem = samplesPool.poll();
                        if (samplesItem == null) {
                            LogFactory.get().e(StreamPlayer.class, "Semaphore Acquired, but buffer is null!");
                            fireOnError();
                            return;
                        }
                    }

                    if (DEBUG_MODE) {
                        LogFactory.get().i(StreamPlayer.class, "before decode");
                    }

                    // normal case
                    samplesItem.filled = decoder.decode(inputBuffer, read, samplesItem.samples);
                    if (DEBUG_MODE) {
                        LogFactory.get().i(StreamPlayer.class, "decoded " + samplesItem.filled + " " + samplesItem.samples.length);
                    }
                    // A result of 0 posts onDecodeError, but the item is still passed to
                    // WavePlayer and the loop goes on.
                    if (samplesItem.filled == 0) {
                        // problem with chunk, can't be decoded. This can be detected
                        // only on phase of decoding
                        fireOnDecodeError();
                    }
                    if (Thread.interrupted()) {
                        return;
                    }

                    // Checked after decoding so a stop that began during decoding ends the thread
                    // before the item reaches WavePlayer.
                    if (stopping) {
                        return;
                    }
                    if (DEBUG_MODE) {
                        LogFactory.get().i(StreamPlayer.class, "processing waves");
                    }
                    wavePlayer.process(samplesItem);
                    if (DEBUG_MODE) {
                        LogFactory.get().i(StreamPlayer.class, "waves processed");
                    }
                    if (onAudioStartedSamplesCounter > 0) {
                        // It subtracts the array length, not filled, so each buffer counts as full
                        // even when decode produced fewer samples.
                        onAudioStartedSamplesCounter -= samplesItem.samples.length;
                        if (onAudioStartedSamplesCounter < 0) {
                            onAudioStartedSamplesCounter = 0;
                        }
                    }
                    if (onAudioStartedSamplesCounter == 0) {
                        // Setting -1 makes both checks fail from then on, so onAudioStarted runs
                        // at most once per run(). It runs directly on this thread, not through the
                        // handler.
                        onAudioStartedSamplesCounter = -1;
                        if (onAudioStarted != null) {
                            onAudioStarted.run();
                        }
                    }

                    if (Thread.interrupted()) {
                        return;
                    }
                    Thread.yield();
                }
            } catch (Exception e) {
                // Logged and rethrown unchanged, so the exception ends the thread after the
                // finally block below.
                LogFactory.get().e(StreamPlayer.class, "Stream player error", e);
                throw e;
            }
        } finally {
            // wavePlayer may already have been stopped by stop() on the caller's thread; it is
            // stopped here again for exits that stop() did not start.
            if (wavePlayer != null) {
                wavePlayer.stop();
            }
            if (decoderInited) {
                decoder.release();
            }
            // Set last, so getStopped() turns true only after playback has stopped and the decoder
            // is released.
            stopped = true;
        }
    }

    /**
     * Acts only while run() is active and no other stop is in progress. It interrupts the thread,
     * stops playback from the caller's thread and waits in join() until run() has finished its
     * cleanup. Calling it on the player thread itself, for example from onAudioStarted, would make
     * join() wait for its own thread.
     */
    public void stop() {

        if (stopped == false && !stopping) {
            stopping = true;
            LogFactory.get().i(StreamPlayer.class, "stopping stream player thread");
            thread.interrupt();

            LogFactory.get().i(StreamPlayer.class, "stopping wavePlayer");
            if (wavePlayer != null) {
                wavePlayer.stop();
            }
            LogFactory.get().i(StreamPlayer.class, "wavePlayer stopped");
            try {
                thread.join();
            } catch (InterruptedException e) {
                // If the wait is interrupted, stopping is still cleared below even though the
                // player thread may not have finished.
                LogFactory.get().e(StreamPlayer.class, "stopping interruped");
            }
            stopping = false;
            LogFactory.get().i(StreamPlayer.class, "stopped");
        }
    }


    /**
     * These fields are read by the player thread without locking. Setting them before play() lets
     * the new thread see them through Thread.start().
     */
    public void setOnAudioStarted(Runnable onAudioStarted) {
        this.onAudioStarted = onAudioStarted;
    }

    public void setOnAudioStoppedOnError(Runnable onAudioStoppedOnError) {
        this.onAudioStoppedOnError = onAudioStoppedOnError;
    }

    public void setReopenStream(Runnable reopenStream) {
        this.reopenStream = reopenStream;
    }

    public void setOnError(Runnable onError) {
        this.onError = onError;
    }

    public void setOnDecodeError(Runnable onDecodeError) {
        this.onDecodeError = onDecodeError;
    }

    /**
     * The decode error is posted through the handler after ERROR_NOTIFICATION_TIMEOUT, not run on
     * the player thread.
     */
    private void fireOnDecodeError() {
        handler.postDelayed(onDecodeError, ERROR_NOTIFICATION_TIMEOUT);
    }


    private void fireOnError() {
        handler.postDelayed(onError, ERROR_NOTIFICATION_TIMEOUT);
    }

    /**
     * Together with getStopping, gives StoppedState callers the same flags that fillBuffer checks.
     */
    @Override
    public boolean getStopped() {
        return stopped;
    }

    @Override
    public boolean getStopping() {
        return stopping;
    }

    /**
     * One pooled output buffer: samples is sized from the decoder's result buffer size, and filled
     * holds the count that the last decode returned.
     */
    public class SamplesPoolItem {
        public short[] samples;
        public int filled;

        public SamplesPoolItem(int size) {
            samples = new short[size];
            filled = 0;
        }
    }

    /**
     * Implemented in run() to put a played item back into the pool and release one semaphore
     * permit.
     */
    public interface OnSamplesItemPlayed {
        void onPlayed(SamplesPoolItem item);
    }

}
