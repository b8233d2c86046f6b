package com.iflytek.player.streamplayer;

/**
 * A piece of audio data in a {@link ChunkQueue}: a copy of the bytes handed in, with the
 * decoder progress reached at this piece. Readers take the whole {@link #data} array, so the
 * array is always exactly as long as the data.
 */
public final class Chunk {
    /** The bytes; its length equals {@link #size}. */
    public byte[] data;
    /** Number of bytes held. */
    public int size;
    /** Number of bytes held, as counted by the queue. */
    public int length;
    /** Decoder progress (play position in milliseconds) reached at this chunk. */
    public long progress;

    /**
     * Creates a chunk holding a copy of the first len bytes of buffer.
     */
    public Chunk(byte[] buffer, int len) {
        data = new byte[len];
        set(buffer, len);
    }

    private void set(byte[] buffer, int len) {
        System.arraycopy(buffer, 0, data, 0, len);
        size = len;
        length = len;
        progress = 0;
    }

    /**
     * Reuses this chunk for the first len bytes of buffer if its array has exactly that length.
     *
     * @return true if the data was copied in
     */
    public boolean tryReuse(byte[] buffer, int len) {
        if (data == null || data.length != len) {
            return false;
        }
        set(buffer, len);
        return true;
    }

    /**
     * Returns the length of the data array.
     */
    public int capacity() {
        return data == null ? 0 : data.length;
    }
}
