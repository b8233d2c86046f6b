package com.iflytek.http.upload;

/**
 * Tells the request's callback that the upload has started, if a callback is set.
 */
public final class BaseUploadRequest$1 implements Runnable {
	final BaseUploadRequest request;

	public BaseUploadRequest$1(BaseUploadRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		if (request.callback != null)
			request.callback.onHttpUploadStart();
	}
}
