package com.dorrenex.dorrenex.modules.REST;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Holds the one Volley queue the REST classes share. Its HTTP stack rewrites every URL through
 * getUrlRewriter, so the setting dorrenex.server can point the app at another server.
 */
public class CustomVolleyRequestQueue {

    private static final String TAG = "CustomVolleyRequestQueue";

    // Base URL that replaces scheme, host and port of each request when set
    public static final String SERVER_PROPERTY = "dorrenex.server";

    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    private static CustomVolleyRequestQueue mInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private CustomVolleyRequestQueue(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomVolleyRequestQueue(context.getApplicationContext());
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Cache cache = new DiskBasedCache(new File(mContext.getCacheDir(), "volley-api"), CACHE_SIZE);
            Network network = new BasicNetwork(new HurlStack(getUrlRewriter()));
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * The setting is read on every request, so it can change while the queue runs.
     */
    public static HurlStack.UrlRewriter getUrlRewriter() {
        return new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return CustomVolleyRequestQueue.rewriteUrl(originalUrl);
            }
        };
    }

    /**
     * With dorrenex.server = "http://127.0.0.1:8089", "https://api.soccerapp.example/v1/games/public/get"
     * becomes "http://127.0.0.1:8089/v1/games/public/get". Unset, the URL is returned as it is.
     */
    public static String rewriteUrl(String originalUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || originalUrl == null) {
            return originalUrl;
        }

        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }

        int schemeEnd = originalUrl.indexOf("://");
        int hostStart = (schemeEnd >= 0) ? schemeEnd + 3 : 0;

        // The path starts at the first '/', '?' or '#' after the host
        int pathStart = originalUrl.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int index = originalUrl.indexOf(c, hostStart);
            if (index >= 0 && index < pathStart) {
                pathStart = index;
            }
        }

        return server + originalUrl.substring(pathStart);
    }
}
