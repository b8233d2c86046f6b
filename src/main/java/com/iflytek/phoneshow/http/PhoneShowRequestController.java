/*
 * Holds the single Volley RequestQueue that the phone-show HTTP classes post to. initial must run
 * before any post or add, which throw IllegalStateException otherwise, and uninital stops the
 * queue and releases it. postRequest sets default headers before queueing, while addRequestQueue
 * queues the request as it is; the cancelAll overloads cancel by one tag or by any of several
 * tags.
 */
package com.iflytek.phoneshow.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.http.HeaderSettable;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PhoneShowRequestController
 * 
 */
public class PhoneShowRequestController
{
    private static RequestQueue requestQueue;

    public static void initial(Context context)
    {
        // Each call creates a new queue and replaces the reference to the previous one.
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void uninital()
    {
        if (null != requestQueue)
        {
            // Stops the queue's worker threads; after this, posts throw until initial is called
            // again.
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public static <R extends Request & HeaderSettable> Request postRequest(R request)
    {
        if (null == requestQueue)
            throw new IllegalStateException("initial not call");
        // Replaces any header map already on the request with one holding only "Accept-Encoding:
        // gzip".
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        request.setHeaders(headers);
        return requestQueue.add(request);
    }

    public static Request addRequestQueue(Request request)
    {
        if (null == requestQueue)
            throw new IllegalStateException("initial not call");
        // Unlike postRequest, this leaves the request's headers alone.
        return requestQueue.add(request);
    }

    public static void cancelAll(Object tag)
    {
        requestQueue.cancelAll(tag);
    }

    public static void cancelAll(final Object...tags)
    {
        if (tags == null)
        {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        requestQueue.cancelAll(new RequestQueue.RequestFilter()
        {
            
            @Override
            public boolean apply(Request<?> request)
            {
                // A request matches when its tag equals any non-null entry in tags; null entries
                // are skipped.
                boolean match = false;
                for (Object t : tags)
                {
                    if (t != null && t.equals(request.getTag()))
                    {
                        match = true;
                        break;
                    }
                }
                return match;
            }
        });
    }
}
