/*
 * Generic outcome channel that the processors here report each request's result or error message
 * through.
 */
package com.tallavik.android.nabu.api.concrete.callback;

public interface RequestCallback<T> {
    void onRequestSuccess(T result);

    void onRequestFailed(String error);
}
