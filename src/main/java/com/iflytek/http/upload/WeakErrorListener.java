/*
 * Volley error listener that reports any failure to an upload callback as onHttpUploadResult(null,
 * true), holding the callback weakly so a collected callback is skipped.
 */
package com.iflytek.http.upload;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.lang.ref.WeakReference;

public final class WeakErrorListener<T> implements Response.ErrorListener {
	private WeakReference<UploadCallback<T>> callbackRef;
	
	public WeakErrorListener(UploadCallback<T> callback) {
		callbackRef = new WeakReference<UploadCallback<T>>(callback);
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		UploadCallback<T> callback = callbackRef.get();
		if (callback != null) {
			callback.onHttpUploadResult(null, true);
		}
	}
}
