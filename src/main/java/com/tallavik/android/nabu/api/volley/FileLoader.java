/*
 * Coalesces GET requests for the same URL into one ByteArrRequest and hands results to callers in
 * batches on the main thread. get returns a container per caller: if a request for the key is in
 * flight, the container joins it; otherwise a new request is queued and recorded in
 * mInFlightRequests. On success or error, the entry moves from mInFlightRequests into
 * mBatchedResponses. A single runnable posted on the main looper later delivers every batched
 * result and clears that map. The maps have no locking, so get and the Volley callbacks need to
 * run on the same thread as that runnable.
 */
package com.tallavik.android.nabu.api.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.LinkedList;

public class FileLoader
{
    /**
     * Bound to the main looper, so batched delivery runs on the main thread regardless of which
     * thread queued the result.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests sent but not yet answered, keyed by cache key; this map is what lets a second get
     * for the same key piggyback instead of sending again.
     */
    private final HashMap<String, BatchedByteArrRequest> mInFlightRequests = new HashMap<String, BatchedByteArrRequest>();
    /**
     * Finished results waiting for the posted runnable; emptied after each delivery pass.
     */
    private final HashMap<String, BatchedByteArrRequest> mBatchedResponses = new HashMap<>();
    /**
     * Non-null exactly while a delivery is posted and not yet run, which keeps it to one pending
     * runnable at a time.
     */
    private Runnable mRunnable;
    private final RequestQueue mRequestQueue;
    /**
     * Results that finish within this window, 100 ms by default, go out together in one pass.
     */
    private int mBatchResponseDelayMs = 100;

    public FileLoader(RequestQueue queue, FileCache fileCache) {
        mRequestQueue = queue;
    }

    /**
     * Groups every container waiting on one network request together with that request's body,
     * ETag, icon ID or error; the request argument itself is not kept.
     */
    private class BatchedByteArrRequest {
        private byte[] mBytes;
        private String eTag;
        private String iconID;
        private VolleyError mError;
        private final LinkedList<ByteArrContainer> mContainers = new LinkedList<>();

        public BatchedByteArrRequest(Request<?> request, ByteArrContainer container) {
            mContainers.add(container);
        }

        public void setError(VolleyError error) {
            mError = error;
        }

        public VolleyError getError() {
            return mError;
        }

        public void addContainer(ByteArrContainer container) {
            mContainers.add(container);
        }
    }

    /**
     * Handle returned to each caller; its bytes, ETag and icon ID stay null until the delivery
     * runnable fills them on success.
     */
    public class ByteArrContainer {

        private byte[] mBytes;
        private final String mRequestUrl;
        private final String mCacheKey;
        private final ByteArrListener mListener;
        private String mETag;
        private String mIconID;

        public ByteArrContainer(byte[] bytes, String iconID, String eTag, String requestUrl, String cacheKey, ByteArrListener listener) {
            mBytes = bytes;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
            mETag = eTag;
            mIconID = iconID;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public String getETag() {
            return mETag;
        }

        public String getIconID() {
            return mIconID;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }
    }

    public interface ByteArrListener extends Response.ErrorListener {

        /**
         * Every delivery in this class passes false for isImmediate.
         */
        void onResponse(ByteArrContainer response, boolean isImmediate);
    }

    /**
     * The key is the URL unchanged; a null URL becomes the string "null".
     */
    private static String getCacheKey(String url) {
        return "" + url;
    }

    /**
     * Returns at once with a container whose bytes are null; the data arrives later through the
     * listener. The context is only passed on to the request.
     */
    public ByteArrContainer get(Context context, final String requestUrl, ByteArrListener listener) {

        final String cacheKey = getCacheKey(requestUrl);

        ByteArrContainer byteArrContainer = new ByteArrContainer(null, null, null, requestUrl, cacheKey, listener);

        // Example: two calls with the same URL before the first answers produce one network
        // request, and both containers are served from it.
        BatchedByteArrRequest request = mInFlightRequests.get(cacheKey);
        if (request != null) {
            request.addContainer(byteArrContainer);
            return byteArrContainer;
        }

        ByteArrRequest newRequest = new ByteArrRequest(context, requestUrl, new Response.Listener<NetworkResponse>()
        {
            @Override
            public void onResponse(NetworkResponse response)
            {
                onGetByteArrSuccess(cacheKey, response);
            }
        }, new com.android.volley.Response.ErrorListener()
        {
            public void onErrorResponse(VolleyError error)
            {
                onGetByteArrError(cacheKey, error);
            }
        });
        mRequestQueue.add(newRequest);
        // The first caller's container seeds the batch; later callers are added through
        // addContainer.
        mInFlightRequests.put(cacheKey, new BatchedByteArrRequest(newRequest, byteArrContainer));
        return byteArrContainer;
    }

    private void onGetByteArrSuccess(String cacheKey, NetworkResponse response) {
        // Removing the entry first means a get made after this point starts a fresh request rather
        // than joining one that has already finished.
        BatchedByteArrRequest request = mInFlightRequests.remove(cacheKey);
        if(request != null) {
            request.mBytes = response.data;
            // ETag and icon ID are copied only when their headers are present and non-empty;
            // otherwise they stay null and an error is logged.
            if(response.headers.containsKey("ETag") &&
                    !TextUtils.isEmpty(response.headers.get("ETag"))) {
                request.eTag = response.headers.get("ETag");
            }else{
                Logger.e("Error in byte array request", "ETag is null or empty");
            }
            Logger.e("etag", response.headers.get("ETag"));

            if(response.headers.containsKey("x-amz-meta-icon-id") &&
                    !TextUtils.isEmpty(response.headers.get("x-amz-meta-icon-id"))) {
                request.iconID = response.headers.get("x-amz-meta-icon-id");
            }else{
                Logger.e("Error in byte array request", "x-amz-meta-icon-id is null or empty");
            }
            Logger.e("x-amz-meta-icon-id",response.headers.get("x-amz-meta-icon-id"));

            batchResponse(cacheKey, request);
        }
    }

    private void onGetByteArrError(String cacheKey, VolleyError error) {
        // The error is stored on the batch so that the runnable calls onErrorResponse for each of
        // its containers.
        BatchedByteArrRequest request = mInFlightRequests.remove(cacheKey);
        if (request != null) {
            request.setError(error);
            batchResponse(cacheKey, request);
        }
    }

    private void batchResponse(String cacheKey, BatchedByteArrRequest request) {
        // A later result under the same key takes over the callers of an earlier one that has not
        // been delivered yet.
        BatchedByteArrRequest previous = mBatchedResponses.get(cacheKey);
        if (previous != null) {
            // Example: result A for key k waits with [c1]; result B for k then arrives with [c2].
            // B's list becomes [c1, c2], B replaces A in the map, and c1 receives B's bytes or
            // error.
            request.mContainers.addAll(0, previous.mContainers);
        }
        mBatchedResponses.put(cacheKey, request);
        // If we don't already have a batch delivery runnable in flight, make
        // a new one.
        // Note that this will be used to deliver responses to all callers in
        // {@link #mBatchedResponses}.
        if (mRunnable == null) {
            mRunnable = new Runnable() {

                @Override
                public void run() {
                    // Each container receives its batch's data or error, and containers without a
                    // listener are skipped.
                    for (BatchedByteArrRequest bir : mBatchedResponses.values()) {
                        for (ByteArrContainer container : bir.mContainers) {
                            // Skip callers without a listener.
                            if (container.mListener == null) {
                                continue;
                            }
                            if (bir.getError() == null) {
                                container.mBytes = bir.mBytes;
                                container.mETag = bir.eTag;
                                container.mIconID = bir.iconID;
                                container.mListener.onResponse(container, false);
                            } else {
                                container.mListener.onErrorResponse(bir.getError());
                            }
                        }
                    }
                    // Clearing the map and then resetting mRunnable means the next result starts a
                    // new batch and posts a new runnable.
                    mBatchedResponses.clear();
                    mRunnable = null;
                }
            };
            // Post the runnable.
            mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
        }
    }

}
