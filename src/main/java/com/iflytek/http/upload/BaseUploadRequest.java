/*
 * Base for Volley POST uploads whose body comes from a stream that subclasses supply through
 * openStream and getLength. When Volley asks for the body, getBody wraps that stream in a
 * BlockInputStream and drains it into a byte array, and each read reports progress back to
 * onProgress, which reposts it to the main thread. Replies go through the given ResultParser and
 * reach the callback as onHttpUploadResult(result, false); errors go through a WeakErrorListener.
 */
package com.iflytek.http.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.iflytek.http.ResultParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public abstract class BaseUploadRequest<T> extends Request<T> implements BlockInputStream.ProgressListener {
	UploadCallback callback;
	/**
	 * Bound to the main looper so progress callbacks run on the UI thread, whichever thread reads
	 * the body.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	private ResultParser<T> responseParser;
	public static volatile RequestQueue requestQueue;
	private Map<String, String> headers;

	public BaseUploadRequest(String url, UploadCallback<T> callback, ResultParser<T> responseParser) {
		super(Method.POST, url, new WeakErrorListener<T>(callback));
		this.callback = callback;
		this.responseParser = responseParser;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Status, body length, raw bytes and headers go to the parser, and its result is wrapped
		// as a success with cache headers parsed from the response.
		return Response.success(responseParser.parseResult(this,
				response.statusCode,
				response.data.length,
				response.data,
				response.headers),
				com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Sets the map that getHeaders returns, so headers put into it are sent with the request.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		if (callback != null) {
			callback.onHttpUploadResult(response, false);
		}
	}


	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			synchronized (BaseUploadRequest.class) {
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(context);
				}
			}
		}
		return requestQueue;
	}



	@Override
	public final byte[] getBody() throws AuthFailureError {
		// Volley sends only getBody, so the stream body is read here (progress is reported as read).
		try {
			InputStream in = createInputStreamBody();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Each read of up to 4096 bytes passes through BlockInputStream, so progress fires
				// per chunk: a 10000-byte file would typically report 4096, 8192 and 10000, then
				// 10000 again on the final -1 read.
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// I/O failures are rethrown as AuthFailureError, the only checked exception getBody
			// may throw.
			throw new AuthFailureError("cannot read upload body", e);
		}
	}

	public InputStream createInputStreamBody() throws AuthFailureError, IOException {
		InputStream body = openStream();
		int length = getLength();
		BlockInputStream inputStream = new BlockInputStream(body, length, this);
		return inputStream;
	}


	protected abstract InputStream openStream() throws IOException;

	protected abstract int getLength() throws IOException;

	@Override
	public final void onProgress(final int currentLength, final int totalLength) {
		handler.post (new Runnable() {

			@Override
			public final void run() {
				if (callback != null) {
					callback.onHttpUploadProgress(currentLength, totalLength);
				}
			}
		});

	}

	@Override
	public String getBodyContentType() {
		return "application/binary";
	}

	/**
	 * Runnable that calls onHttpUploadStart on the request's callback when one is set.
	 */
	public static final class StartNotifier implements Runnable {
		final BaseUploadRequest request;

		public StartNotifier(BaseUploadRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			if (request.callback != null)
				request.callback.onHttpUploadStart();
		}
	}
}
