/*
 * Streams audio over HTTP through one process-wide Volley request queue: open enqueues a request,
 * the result callbacks forward content type, total length and data blocks to the base player, and
 * network errors trigger fresh requests. A cancelled flag, set only by stop, turns every later
 * callback into a no-op, while internal retries cancel the old request without setting it.
 */
package com.iflytek.player.streamplayer;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.iflytek.http.StreamAudioRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpStreamPlayer extends StreamPlayer implements com.android.volley.Response.ErrorListener, com.iflytek.http.ResultListener {
	private static volatile RequestQueue requestQueue = null;
	
	private static RequestQueue getRequestQueue() {
		if(requestQueue != null) {
			return requestQueue;
		}
		else {
			// Double-checked locking on the volatile field builds the queue only once even when
			// several threads call in together.
			synchronized (HttpStreamPlayer.class) {
				if(requestQueue == null) {
					final String userAgent = "StreamAudioPlayer/1.0"; 
					File rootCache = new File(Environment.getExternalStorageDirectory(), "volly");
					File cache = new File(rootCache.getAbsolutePath(), "volley");
					HttpStack stack;
					// HurlStack is used from API level 9 on; older devices fall back to an Apache
					// client carrying the fixed user agent.
					if(Build.VERSION.SDK_INT >= 9) {
						stack = new HurlStack();
					} else {
						stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
					}
					BasicNetwork network = new BasicNetwork(stack);
					// 先启动再发布，避免其他线程拿到未启动的队列
					RequestQueue queue = new RequestQueue(new DiskBasedCache(cache), network);
		            queue.start();
		            requestQueue = queue;
				}
			}
			return requestQueue;
		}
	}
	
	private String url;
	private StreamAudioRequest request;
	private int maxRetries = 3;
	
	private boolean cancelled;
	private int retryCount;
	
	private boolean initialized = false;
	
	private boolean lengthReported = false;
	
	private void cancelRequest(boolean wholeCancelled) {
		if(wholeCancelled) {
			cancelled = true;
		}
		try {
			if(request != null) {
				getRequestQueue().cancelAll(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void open(String url, int progress) throws IOException {
		// Chinese characters are percent-encoded before the URL reaches the request, and all
		// per-stream state is reset so the player can be reopened.
		this.url = encodeChinese(url);
        cancelled = false;
        retryCount = 0;
        
        lengthReported = false;
        
        initialized = false;
        
        request = new StreamAudioRequest(this.url, this, this);
        getRequestQueue().add(request);
	}
	
	@Override
	public final void stop() {
		cancelRequest(true);
	}
	
	private static String encodeChinese(String url2) {
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
		Matcher m = pattern.matcher(url2);
		while(m.find()) {
			String s = m.group();
			try {
				// Each match is replaced everywhere in the string by its GBK percent-encoding, so
				// one such character becomes two %XX escapes.
				url2 = url2.replaceAll(s, URLEncoder.encode(s, "gbk"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return url2;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if(!cancelled) {
			// With maxRetries at 3 a stream gets at most four requests, the first plus three
			// retries, before notifyError.
			if(retryCount < maxRetries) {
	            cancelRequest(false);
				retryCount++;
				
				request = new StreamAudioRequest(url, this, this);
	            getRequestQueue().add(request);
			} else {
	            cancelRequest(false);
				notifyError();
			}
		} 
	}
	
	@Override
	public void onStart(boolean initialized, String format) {
		if(!cancelled) {
			reportUrl(format);
		}
	}

	@Override
	public int onData(byte[] data, long offset, long total) {
		// 100：取消读取，200：继续读取
		if(cancelled) {
			return 100;
		}
		// The total length is reported only with the first data block after each open.
		if(!lengthReported) {
			notifyLength(total);
			lengthReported = true;
		}
		pushData(data, (int) offset);
		return 200;
	}

	@Override
	public void onComplete() {
		if(!cancelled) {
			notifyComplete();
		}
	}
}
