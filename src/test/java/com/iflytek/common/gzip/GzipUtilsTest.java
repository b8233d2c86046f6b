package com.iflytek.common.gzip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Gzip of POST bodies and server replies: what is packed unpacks to the same bytes, and data
 * that is not gzip is refused (the reply parser then reads it as it is).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GzipUtilsTest {

    private static ByteArrayOutputStream buffer(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, data.length);
        return out;
    }

    @Test
    public void packedBytesUnpackUnchangedAndPlainDataIsRefused() throws Exception {
        byte[] json = "{\"retcode\":\"0000\",\"retdesc\":\"成功\"}".getBytes("UTF-8");
        ByteArrayOutputStream packed = GzipUtils.compress(buffer(json));
        assertEquals(0x1f, packed.toByteArray()[0] & 0xff);
        assertArrayEquals(json, GzipUtils.decompress(packed).toByteArray());
        assertEquals(0, GzipUtils.decompress(GzipUtils.compress(buffer(new byte[0]))).size());
        try {
            GzipUtils.decompress(buffer(json));
            fail("plain JSON is not gzip");
        } catch (IOException expected) {
        }
    }
}
