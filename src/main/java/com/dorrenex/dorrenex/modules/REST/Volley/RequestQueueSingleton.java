package com.dorrenex.dorrenex.modules.REST.Volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dorrenex.dorrenex.modules.REST.CustomVolleyRequestQueue;

import java.io.File;

/**
 * The queue for the Gson requests. It rewrites URLs the same way as CustomVolleyRequestQueue.
 */
public class RequestQueueSingleton {

    private static final int CACHE_SIZE = 5 * 1024 * 1024;

    private static RequestQueueSingleton mInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private RequestQueueSingleton(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestQueueSingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), "volley-gson"), CACHE_SIZE),
                    new BasicNetwork(new HurlStack(CustomVolleyRequestQueue.getUrlRewriter())));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
