package com.iflytek.common.gzip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip (RFC 1952) compression of in-memory byte buffers.
 */
public final class GzipUtils {

    private GzipUtils() {
    }

    /**
     * Returns a new buffer holding the gzip of the bytes in input.
     */
    public static ByteArrayOutputStream compress(ByteArrayOutputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(output);
        gzip.write(input.toByteArray());
        gzip.close();
        return output;
    }

    /**
     * Returns a new buffer holding the bytes unpacked from the gzip data in input.
     *
     * @throws IOException when input is not gzip data
     */
    public static ByteArrayOutputStream decompress(ByteArrayOutputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(input.toByteArray()));
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = gzip.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            gzip.close();
        }
        return output;
    }
}
