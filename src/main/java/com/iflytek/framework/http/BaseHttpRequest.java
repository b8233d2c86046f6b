/*
 * Wraps a Volley request so the caller gets one HttpRequestListener callback per start, with type
 * 0 for a success or a cached result, 1 for a failure and 2 for a timeout. startRequest adds the
 * request to one queue shared by the process, arms a timeout on the main thread and, depending on
 * the cache mode, loads the cache alongside the network call or after it fails. Volley parses the
 * response on a worker thread with the subclass's ResultParser and then delivers it on the main
 * thread, where the listeners are cleared so that later events notify no one.
 */
package com.iflytek.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.iflytek.common.executor.TaskExecutor;
import com.iflytek.http.ResultParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for HTTP requests.
 */
public abstract class BaseHttpRequest extends Request<HttpResult> {
    /**
     * Cache modes. NONE never touches the cache. PREV loads it in the background alongside the
     * network call. FAILED loads it only after a network error.
     */
    public static final int USE_CACHE_METHOD_NONE = 0;
    public static final int USE_CACHE_METHOD_PREV = 1;
    public static final int USE_CACHE_METHOD_FAILED = 2;

    private static final String TAG = "BaseHttpRequest";
    /**
     * 30 000 ms.
     */
    private static final int DEF_TIMEOUT_DUR = 1000 * 30;
    /**
     * Volatile because the main thread, Volley's threads and the cache task all read or clear it.
     */
    private volatile HttpRequestListener mHttpRequestListener;
    /**
     * One queue for the whole process, created on the first start.
     */
    private static volatile RequestQueue requestQueue = null;
    private int useCacheMethod;
    /**
     * Passed to every result this request builds. It is concurrent because results are also built
     * on worker threads.
     */
    private Map<String, Object> tagMap = new ConcurrentHashMap<String, Object>();
    private TimeoutHandler handler;
    private List<HttpInterceptor> mHttpInterceptors = new ArrayList<HttpInterceptor>();
    private Runnable loadCacheTask = null;
    /**
     * Set once a cached result has reached the listener. In FAILED mode this suppresses the error
     * callback that would follow.
     */
    private volatile boolean hasNotifyCache = false;
    private String mRequestName;
    /**
     * While null, getHeaders falls back to Volley's default headers.
     */
    private Map<String, String> mHeaders;

    public BaseHttpRequest(int method, String url, HttpRequestListener l, String requestName) {
        super(method, url, new ErrorListener(l));
        mHttpRequestListener = l;
        mRequestName = requestName;
        // The error listener has to exist before super() returns, so its back reference to this
        // request is filled in here; onErrorResponse depends on it.
        final ErrorListener errorListener = (ErrorListener) getErrorListener();
        errorListener.request = this;
    }

    public void setHttpRequestListener(HttpRequestListener l) {
        this.mHttpRequestListener = l;
    }

    public void setRequestName(String mRequestName) {
        this.mRequestName = mRequestName;
    }

    public String getRequestName() {
        return mRequestName;
    }

    /**
     * Runs on the main looper and holds the request only weakly, so a pending timeout message does
     * not keep the request reachable. Any message it receives triggers onTimeout.
     */
    private static final class TimeoutHandler extends Handler {
        private WeakReference<BaseHttpRequest> requestRef;

        private TimeoutHandler(BaseHttpRequest request, Looper mainLooper) {
            super(mainLooper);
            requestRef = new WeakReference<BaseHttpRequest>(request);
        }

        public TimeoutHandler(BaseHttpRequest request) {
            this(request, Looper.getMainLooper());
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseHttpRequest request = requestRef.get();
            if (request != null) {
                request.onTimeout();
            }
        }
    }

    public void addHttpInterceptor(HttpInterceptor interceptor) {
        mHttpInterceptors.add(interceptor);
    }

    public void removeHttpInterceptor(HttpInterceptor interceptor) {
        mHttpInterceptors.remove(interceptor);
    }

    public void addHttpHeader(String key, String value) {
        Map<String, String> httpHeaders = null;
        try {
            httpHeaders = getHeaders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Volley's default is the shared immutable empty map, which cannot take puts, so it is
        // replaced by a new HashMap. A map that was set earlier is reused and added to.
        Map<String, String> empty = Collections.emptyMap();
        if (httpHeaders == empty || httpHeaders == null) {
            httpHeaders = new HashMap<String, String>();
            setHeaders(httpHeaders);
        }
        httpHeaders.put(key, value);
    }

    /**
     * Sets the map that getHeaders returns, so headers put into it are sent with the request.
     */
    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    private RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Double-checked locking: once the volatile field is set, later callers skip the lock.
            synchronized (GetRequest.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
            }
        }
        return requestQueue;
    }

    public void startRequest(Context context) {
        startRequest(context, DEF_TIMEOUT_DUR);
    }

    public void startRequest(Context context, int durTimeout) {
        if (handler == null) {
            handler = new TimeoutHandler(this);
        }
        // Reset so that a restarted request in FAILED mode can report an error again.
        hasNotifyCache = false;
        // Uses the application context so the static queue never holds on to an activity.
        RequestQueue requestQueue = getRequestQueue(context.getApplicationContext());
        // Tagging the request with itself lets cancelReq cancel exactly this request through
        // cancelAll(this).
        setTag(this);
        for (HttpInterceptor interceptor : mHttpInterceptors) {
        }
        // isFinal is true only in FAILED mode, because then no network result follows. The task is
        // run by getBeforeRunnable below in PREV mode, or by getErrorRunnable from
        // parseNetworkError in FAILED mode.
        if (useCacheMethod != USE_CACHE_METHOD_NONE) {
            loadCacheTask = new Runnable() {
                @Override
                public void run() {
                    loadCacheAndNotify(useCacheMethod == USE_CACHE_METHOD_FAILED);
                }
            };
        }
        // In PREV mode the cache load runs in parallel with the network call. If the network
        // result is delivered first, the listener has already been cleared and the cached result
        // is dropped.
        requestQueue.add(this);
        if (getBeforeRunnable() != null) {
            TaskExecutor.execute(getBeforeRunnable());
        }
        // A timeout of zero or less arms no timeout message.
        if (durTimeout > 0) {
            handler.sendEmptyMessageDelayed(0, durTimeout);
        }
    }

    public void cancelReq() {
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
        }
        // With both listener copies cleared, a delivery that arrives later finds no listener to
        // call.
        mHttpRequestListener = null;
        if (handler != null) {
            handler.removeMessages(0);
        }
        final ErrorListener errorListener = (ErrorListener) getErrorListener();
        // Volley drops the error listener once the request has finished.
        if (errorListener != null) {
            errorListener.listener = null;
        }
    }

    @Override
    public Response<HttpResult> parseNetworkResponse(NetworkResponse response) {
        HttpResult result = null;
        try {
            for (HttpInterceptor interceptor : mHttpInterceptors) {
            }
            if (response != null) {
                ResultParser<? extends HttpResult> parser = getResultParser();
                // A parser exception is caught below and leaves result null. deliverResponse then
                // turns that into a type-1 callback.
                result = parser.parseResult(this, response.statusCode, response.data.length, response.data, response.headers);
                if (result != null) {
                    // Network results are final, unlike a cached result loaded in PREV mode.
                    result.setFinalResult(true);
                    result.setTag(getTag());
                    result.setTagMap(tagMap);
                    result.setHttpRequest(this);
                    // Only successful results are cached. The save runs on the executor, so
                    // delivery does not wait for it.
                    if (result.requestSuc()) {
                        if (useCacheMethod != USE_CACHE_METHOD_NONE) {
                            saveCacheAsync(result);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (HttpInterceptor interceptor : mHttpInterceptors) {
            }
        }
        // Reported to Volley as a success even when result is null; deliverResponse then signals
        // the failure.
        return Response.success(result, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Runs the error runnable (the cache load in FAILED mode) on the network thread before the
     * error is delivered, so a cached result reaches the listener first.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (getErrorRunnable() != null) {
            getErrorRunnable().run();
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(HttpResult result) {
        // Removes the pending timeout so the listener is not called a second time with type 2.
        handler.removeMessages(0);
        final HttpRequestListener l = mHttpRequestListener;
        if (l != null) {
            // A null result comes from a null response, a parser exception or a parser that
            // returned null.
            if (result == null) {
                result = newErrorResult();
                result.setTag(getTag());
                result.setTagMap(tagMap);
                result.setHttpRequest(this);
                l.onRequestResponse(result, 1);
            } else {
                l.onRequestResponse(result, 0);
            }
        }

        // Clearing both listener copies makes delivery happen once per start.
        mHttpRequestListener = null;
        final ErrorListener errorListener = (ErrorListener) getErrorListener();
        errorListener.listener = null;
        for (HttpInterceptor interceptor : mHttpInterceptors) {
        }
    }

    /**
     * Runs on the main thread from TimeoutHandler. It reports type 2 and then cancels the request,
     * so Volley delivers nothing after it.
     */
    private void onTimeout() {
        final HttpRequestListener l = mHttpRequestListener;
        if (l != null) {
            HttpResult errorResult = newErrorResult();
            errorResult.setTag(getTag());
            errorResult.setTagMap(tagMap);
            errorResult.setHttpRequest(this);
            l.onRequestResponse(errorResult, 2);
        }
        cancel();
    }

    /**
     * Cached results are tagged with the request itself. Network results carry getTag(), which
     * startRequest also set to this request.
     */
    private HttpResult loadCache(boolean isFinal) {
        HttpResult result = doLoadCache();
        if (result != null) {
            result.setFinalResult(isFinal);
            result.setTag(this);
            result.setTagMap(tagMap);
            result.setHttpRequest(this);
        }
        return result;
    }

    private void saveCacheAsync(final HttpResult result) {
        if (useCacheMethod != USE_CACHE_METHOD_NONE) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doSaveCache(result);
                }
            });
        }
    }

    /**
     * By default there is no cache: loadCacheAndNotify finds nothing, and only the network result
     * or the error reaches the listener.
     */
    public HttpResult doLoadCache() {
        return null;
    }

    public void doSaveCache(HttpResult result) {
    }

    /**
     * 设置使用缓存的模式
     *
     * @param useCacheMethod 缓存使用模式 {@link #USE_CACHE_METHOD_NONE}, {@link #USE_CACHE_METHOD_PREV}, {@link #USE_CACHE_METHOD_FAILED}
     */
    public void setUseCacheMethod(int useCacheMethod) {
        // Only 0 to 2 are accepted; 3, for example, throws.
        if (useCacheMethod < USE_CACHE_METHOD_NONE || useCacheMethod > USE_CACHE_METHOD_FAILED) {
            throw new IllegalArgumentException("参数错误,useCacheMethod取值错误:" + useCacheMethod);
        }
        this.useCacheMethod = useCacheMethod;
    }

    /**
     * 查询缓存使用模式
     *
     * @return 缓存使用模式 {@link #USE_CACHE_METHOD_NONE}, {@link #USE_CACHE_METHOD_PREV}, {@link #USE_CACHE_METHOD_FAILED}
     */
    public int getUseCacheMethod() {
        return useCacheMethod;
    }

    /**
     * Runs on an executor thread in PREV mode or on Volley's network thread in FAILED mode. The
     * listener is read only inside the posted main-thread task, so a result that arrives after
     * delivery or cancellation is dropped.
     */
    private void loadCacheAndNotify(boolean isFinal) {
        android.util.Log.d(TAG, "正在加载缓存");
        final HttpResult result = loadCache(isFinal);
        android.util.Log.d(TAG, "加载换成完成");
        if (result == null) {
            android.util.Log.d(TAG, "加载缓存失败");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final HttpRequestListener l = mHttpRequestListener;
                    if (l != null) {
                        hasNotifyCache = true;
                        l.onRequestResponse(result, 0);
                    }
                }
            });
        }
    }

    public void setTag(String key, Object value) {
        tagMap.put(key, value);
    }

    public Object getTag(String key) {
        return tagMap.get(key);
    }

    public abstract ResultParser<? extends HttpResult> getResultParser();

    public abstract HttpResult newErrorResult();

    public Runnable getBeforeRunnable() {
        // Both modes share one task object, and for any mode at most one of these two getters
        // returns it.
        return useCacheMethod == USE_CACHE_METHOD_PREV ? loadCacheTask : null;
    }

    public Runnable getErrorRunnable() {
        return useCacheMethod == USE_CACHE_METHOD_FAILED ? loadCacheTask : null;
    }

    /**
     * Volley holds this listener from the start. It keeps its own copy of the callback, so
     * cancelReq and deliverResponse have to clear it separately.
     */
    private static final class ErrorListener implements Response.ErrorListener {
        volatile HttpRequestListener listener;
        BaseHttpRequest request;

        public ErrorListener(HttpRequestListener l) {
            listener = l;
        }

        @Override
        public final void onErrorResponse(VolleyError volleyError) {
            if (request.handler != null) {
                request.handler.removeMessages(0);
            }
            final HttpRequestListener l = listener;
            // In FAILED mode, a cache hit was posted to the main looper before Volley posted this
            // error, so hasNotifyCache is already true and the error callback is skipped. Without
            // a cache hit, the error is reported with type 1.
            if (request.useCacheMethod != USE_CACHE_METHOD_FAILED || !request.hasNotifyCache) {
                HttpResult result = request.newErrorResult();
                result.setTag(request.getTag());
                result.setTagMap(request.tagMap);
                result.setHttpRequest(request);
                l.onRequestResponse(result, 1);
            }
            // Clears both copies so no later callback reaches the caller.
            listener = null;
            request.setHttpRequestListener(null);
        }
    }
}
