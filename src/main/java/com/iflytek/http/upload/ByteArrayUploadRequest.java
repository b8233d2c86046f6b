/*
 * Volley POST request whose body is a public byte array set by the caller; it reports no progress.
 * Replies are parsed by the given ResultParser and delivered to the callback as in the
 * stream-based uploads, and errors go through a WeakErrorListener.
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

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ByteArrayUploadRequest<T> extends Request<T> {
	UploadCallback callback;
	public Handler handler = new Handler(Looper.getMainLooper());
	private ResultParser<T> responseParser;
	public static volatile RequestQueue requestQueue;
	/**
	 * getBody returns this array as is, so it must be assigned before the queue sends the request.
	 */
	public byte[] body;
	private Map<String, String> headers;

	public ByteArrayUploadRequest(String url, UploadCallback<T> callback, ResultParser responseParser) {
		super(Method.POST, url, new WeakErrorListener<T>(callback));
		this.callback = callback;
		this.responseParser = responseParser;
		Map<String, String> headers = null;
		try {
			headers = getHeaders();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// With no map set yet, getHeaders returns Volley's default, the shared immutable
		// Collections.emptyMap() instance. The reference check spots it so that a mutable HashMap
		// is installed before the entry is added.
		Map<String, String> emptyMap = Collections.emptyMap();
		if (headers == emptyMap || emptyMap == null) {
			headers = new HashMap<String, String>();
			setHeaders(headers);
		}
		// Put into the installed map, so it is sent unless setHeaders later replaces that map.
		headers.put("Accept-Encoding", "gzip,*");
	}

	@Override
	protected void deliverResponse(T response) {
		if (callback != null) {
			callback.onHttpUploadResult(response, false);
		}
	}


	/**
	 * Lazily builds its own queue, apart from BaseUploadRequest's and VolleyHelper's, using the
	 * same double-checked locking.
	 */
	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			synchronized (ByteArrayUploadRequest.class) {
				if (requestQueue == null) {
					requestQueue = Volley.newRequestQueue(context);
				}
			}
		}
		return requestQueue;
	}


	@Override
	public final byte[] getBody() throws AuthFailureError {
		return body;
	}

	public final InputStream createInputStreamBody() throws AuthFailureError {
		return null;
	}


	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// The parser gets status, length, bytes and headers, and its result becomes a success with
		// parsed cache headers.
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

	public static final class StartNotifier implements Runnable {
		final ByteArrayUploadRequest request;

		public StartNotifier(ByteArrayUploadRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			if (request.callback != null)
				request.callback.onHttpUploadStart();
		}
	}
}
