package com.iflytek.http.upload;

/**
 * Tells the request's callback that the upload has started, if a callback is set.
 */
public final class ByteArrayUploadRequest$1 implements Runnable {
	final ByteArrayUploadRequest request;

	public ByteArrayUploadRequest$1(ByteArrayUploadRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null)
			request.callback.onHttpUploadStart();
	}
}
