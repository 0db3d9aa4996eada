/*
 * Network stream provider that throttles read() to simulate a poor connection. Each call picks a
 * rate: about one call in five gets a random rate between 256 and 512 bytes per second, and the
 * others get 5000. Bytes fetched from the parent but not yet returned stay in internalBuffer, and
 * later calls serve them before reading the network again. Each call sleeps so the returned count
 * matches the chosen rate. The method is synchronized so internalBuffer and used change under one
 * lock.
 */
package com.mirabex.media.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public class BadInternetSimulatorStreamProvider extends NetworkStreamProvider {

    private static int MAX_BYTES_PER_SECONDS = 5000;
    private static int SLOWDOWN_PROBABILITY = 20;
    private static int SLOWDOWN_MIN_BYTES_PER_SECONDS = 256;
    private static int SLOWDOWN_MAX_BYTES_PER_SECONDS = 512;

    private byte[] internalBuffer = null;
    private int used = 0;

    public BadInternetSimulatorStreamProvider(String url, int maxErrors, Context context) {
        super(url, maxErrors, context);
    }

    @Override
    public synchronized int read(byte[] buf, int offset, int len) throws IOException {
        int result;
        int maxBytesPerSeconds;
        boolean slow = Math.random() * 100 < SLOWDOWN_PROBABILITY;
        if (slow) {
            // Example: Math.random() returning 0.5 gives 256 + 0.5 * 256 = 384 bytes per second.
            maxBytesPerSeconds = (int)
                    (SLOWDOWN_MIN_BYTES_PER_SECONDS
                            + Math.random()
                            * (SLOWDOWN_MAX_BYTES_PER_SECONDS - SLOWDOWN_MIN_BYTES_PER_SECONDS));
        } else {
            maxBytesPerSeconds = MAX_BYTES_PER_SECONDS;
        }
        if (internalBuffer == null) {
            internalBuffer = new byte[len];
            long before = System.currentTimeMillis();
            int read = super.read(internalBuffer, 0, len);
            if (read < 0) {
                internalBuffer = null;
                return read;
            }
            long after = System.currentTimeMillis();
            // Returns at most one second's worth of bytes at the chosen rate.
            int willGive = Math.min(read, maxBytesPerSeconds);
            // Example: 384 bytes at 384 bytes per second gives 1000 ms, minus the time the network
            // read already took.
            int delay = (int) ((((float) willGive) / maxBytesPerSeconds) * 1000);
            delay -= after - before;
            System.arraycopy(internalBuffer, 0, buf, offset, willGive);
            result = willGive;
            if (willGive < read) {
                // used marks how much has been handed out, and copyOf trims the buffer to the
                // bytes actually read, so its length marks the end.
                used = willGive;
                internalBuffer = Arrays.copyOf(internalBuffer, read);
            } else {
                internalBuffer = null;
            }
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // The interrupt flag is restored and the call reports 0 bytes.
                    Thread.currentThread().interrupt();
                    result = 0;
                }
            }
            Log.i(BadInternetSimulatorStreamProvider.class.getSimpleName(),
                    "(n) Speed = " + (result * 1000 / (Math.max(delay, 0) + after - before))
                            + " delay = " + delay);
        } else {
            // Serves buffered bytes without touching the network. Example: a 4096 buffer with used
            // 384 and len 8192 at 5000 bytes per second gives 3712 bytes and a 742 ms sleep.
            int left = internalBuffer.length - used;
            int need = Math.min(left, len);
            int willGive = Math.min(need, maxBytesPerSeconds);
            int delay = (int) ((((float) willGive) / maxBytesPerSeconds) * 1000);
            System.arraycopy(internalBuffer, used, buf, offset, willGive);
            used += willGive;
            result = willGive;
            if (used == internalBuffer.length) {
                // Once the buffer is empty, the next call reads from the network again.
                internalBuffer = null;
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                result = 0;
            }
            Log.i(BadInternetSimulatorStreamProvider.class.getSimpleName(),
                    "(i) Speed = " + (result * 1000 / delay) + " delay = " + delay);

        }
        return result;
    }
}
