package com.oblatec.stlcbw.networking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue, made from the application context.
 */
public class VolleyHelper {
    private static VolleyHelper mInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * A new application context (a fresh process or test) gets a new queue, and the old one is
     * stopped.
     */
    public static synchronized VolleyHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != appContext) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleyHelper(appContext);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
