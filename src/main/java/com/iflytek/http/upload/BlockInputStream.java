/*
 * Wraps another InputStream and counts the bytes it yields. After every read call, including one
 * that hits end of stream, it tells a listener the running total and the expected length. The
 * listener is held only weakly, so a collected listener simply stops getting progress.
 */
package com.iflytek.http.upload;

import com.iflytek.common.util.FileUtils2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class BlockInputStream extends InputStream {
    private InputStream inputStream;
    private int contentLength;
    private WeakReference<ProgressListener> listenerRef;
    /**
     * Running byte count; end-of-stream (-1) and zero-length reads leave it unchanged.
     */
    private int readBytes;

    public interface ProgressListener {
        void onProgress(int currentLength, int totalLength);
    }

    public BlockInputStream(InputStream in, int length, ProgressListener listener) {
        inputStream = in;
        contentLength = length;
        // Weak reference, so this stream does not keep the listener reachable.
        listenerRef = new WeakReference<ProgressListener>(listener);
    }

    public int getContentLength() {
        return contentLength;
    }

    public int read() throws IOException {
        int result = inputStream.read();
        if (result != -1) {
            readBytes++;
        }
        notifyProgress();
        return result;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int result = inputStream.read(buffer);
        if (result > 0) {
            readBytes += result;
        }
        notifyProgress();
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int result = inputStream.read(buffer, offset, byteCount);
        if (result > 0) {
            readBytes += result;
        }
        notifyProgress();
        return result;
    }

    private void notifyProgress() {
        ProgressListener listener = listenerRef.get();
        if (listener != null) {
            listener.onProgress(readBytes, contentLength);
        }
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream without propagating its IOException, then closes this one.
        FileUtils2.closeQuietly((Closeable) inputStream);
        super.close();
    }

}
