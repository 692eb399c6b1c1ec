/*
 * Lazily holds one instance with the application context and forwards requests to
 * CustomVolleyRequestQueue's queue. Requests added here therefore share its disk cache and its URL
 * rewriting.
 */
package com.dorrenex.dorrenex.modules.REST.Volley;

import android.content.Context;

import com.android.volley.Request;
import com.dorrenex.dorrenex.modules.REST.CustomVolleyRequestQueue;

/**
 * Where the Gson requests are queued: the app's one Volley queue, CustomVolleyRequestQueue, with
 * its URL rewriting.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton mInstance;
    private final Context mContext;

    private RequestQueueSingleton(Context context) {
        mContext = context;
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (mInstance == null) {
            // The application context is kept, so the static instance holds no activity; the first
            // caller's context is the one used.
            mInstance = new RequestQueueSingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        CustomVolleyRequestQueue.getInstance(mContext).getRequestQueue().add(request);
    }
}
