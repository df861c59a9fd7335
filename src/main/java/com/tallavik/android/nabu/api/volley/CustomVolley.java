package com.tallavik.android.nabu.api.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

/**
 * Process-wide holder for one RequestQueue and ImageLoader. init must run before getRequestQueue
 * or getImageLoader, which throw IllegalStateException otherwise.
 */
public class CustomVolley
{
    public static final String TAG = "RazerVolley";
    private static volatile CustomVolley instance = null;
    private RequestQueue rQueue;
    private ImageLoader mImageLoader;

    private CustomVolley()
    {}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CustomVolley getInstance()
    {
        if (instance == null)
        {
            synchronized (CustomVolley.class)
            {
                if (instance == null)
                {
                    instance = new CustomVolley();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds and starts a new queue and loader and replaces the references held here.
     */
    public void init(Context context)
    {
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir());
        BasicNetwork network = new BasicNetwork(new HurlStack());
        Runtime.getRuntime().availableProcessors();
        // One network dispatcher thread, so requests go out one at a time in priority order.
        rQueue = new RequestQueue(cache, network, 1);
        rQueue.start();

        // getMemoryClass is the per-app heap limit in megabytes. For example, 64 gives
        // 1024*1024*64/8 = 8,388,608 bytes for the bitmap cache.
        final int memClass = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        // Image loads share the same single-dispatcher queue with every other request.
        mImageLoader = new ImageLoader(rQueue, new BitmapLruCache(cacheSize));
    }

    /**
     * Returns instance of RequestQueue class.
     *
     * @exception IllegalStateException If {@link #init(android.content.Context)}
     *            was not already called
     */
    public RequestQueue getRequestQueue() {
        if (rQueue != null) {
            return rQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }


    /**
     * Adds the specified request to the global queue, using the default tag if
     * tag is empty.
     *
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        // Throws IllegalStateException if init has not run.
        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue, using the default TAG.
     *
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // set the default tag
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     */
    public void cancelPendingRequests(Object tag) {
        // Before init this does nothing instead of throwing.
        if (rQueue != null) {
            rQueue.cancelAll(tag);
        }
    }

    /**
     * Returns instance of ImageLoader initialized with
     * {@see BitmapLruCache} {@see ImageLoader}
     *
     * @exception IllegalStateException If {@link #init(android.content.Context)}
     *            was not already called
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader != null) {
            return mImageLoader;
        } else {
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
}
