/*
 * Keeps one Volley request queue for the app: init builds it from a context, and addRequest on the
 * instance that getInstance returns hands requests to it. getInstance gives null until init has
 * run, and a second init replaces the instance with a new queue.
 */
package com.meldalia.netturnews.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the application's one Volley request queue.
 */
public class RestRequest {
    private static RestRequest instance;

    private final RequestQueue mRequestQueue;

    private RestRequest(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized void init(Context context) {
        instance = new RestRequest(context);
    }

    public static synchronized RestRequest getInstance() {
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        mRequestQueue.add(request);
    }
}
