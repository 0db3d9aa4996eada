// Stands in for the outside library com.axhive (utils), which is not served.
package com.axhive.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Byte buffers kept by id, so that a player that starts again takes back the buffer it had instead
 * of allocating a new one.
 */
public class ReusedBufferManager {
    private static final ReusedBufferManager instance = new ReusedBufferManager();

    private final Map<Integer, ReusedBuffer> buffers = new HashMap<Integer, ReusedBuffer>();

    public static ReusedBufferManager get() {
        return instance;
    }

    /**
     * The buffer kept under id, replaced by a new one of size bytes when it is smaller, or, unless
     * biggerAllowed, of another size.
     */
    public synchronized ReusedBuffer getOrCreateOrUpdateBuffer(int id, int size, boolean biggerAllowed) {
        ReusedBuffer buffer = buffers.get(id);
        if (buffer == null || buffer.buffer.length < size || (!biggerAllowed && buffer.buffer.length != size)) {
            buffer = new ReusedBuffer(new byte[size]);
            buffers.put(id, buffer);
        }
        return buffer;
    }

    public static class ReusedBuffer {
        private final byte[] buffer;

        ReusedBuffer(byte[] buffer) {
            this.buffer = buffer;
        }

        public byte[] getBuffer() {
            return buffer;
        }
    }
}
