package com.iflytek.http.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.g;
import com.android.volley.h;
import com.android.volley.i;
import com.android.volley.toolbox.k;
import com.iflytek.http.ResultParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * POST upload whose whole body is the public body array, which is set before the request is sent.
 * No progress is reported.
 */
public class ByteArrayUploadRequest<T> extends Request<T> {
	UploadCallback callback;
	public Handler handler = new Handler(Looper.getMainLooper());
	private ResultParser<T> responseParser;
	public static h requestQueue;
	public byte[] body;

	public ByteArrayUploadRequest(String url, UploadCallback<T> callback, ResultParser responseParser) {
		super(1, url, new WeakErrorListener<T>(callback));
		this.callback = callback;
		this.responseParser = responseParser;
		Map<String, String> headers = null;
		try {
			headers = getHeaders();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Collections.emptyMap always returns the same immutable instance. Comparing by identity
		// detects the default headers, which cannot be written to, so a mutable map is set in
		// their place.
		Map<String, String> emptyMap = Collections.emptyMap();
		if (headers == emptyMap || emptyMap == null) {
			headers = new HashMap<String, String>();
			setHeaders(headers);
		}
		// The gzip header is added to every request built by this constructor.
		headers.put("Accept-Encoding", "gzip,*");
	}

	@Override
	protected void deliverResponse(T response) {
		if (callback != null) {
			callback.onHttpUploadResult(response, false);
		}
	}


	public static h getRequestQueue(Context context) {
		if (requestQueue == null) {
			synchronized (ByteArrayUploadRequest.class) {
				if (requestQueue == null) {
					requestQueue = k.a(context);
				}
			}
		}
		return requestQueue;
	}


	@Override
	public final byte[] getBody() throws AuthFailureError {
		return body;
	}

	@Override
	public final InputStream createInputStreamBody() throws AuthFailureError {
		return null;
	}


	@Override
	protected i<T> parseNetworkResponse(g response) {
		return i.a(responseParser.parseResult(this,
				response.a,
				response.e,
				response.b,
				response.c),
				com.android.volley.toolbox.d.a(response));
	}

}
