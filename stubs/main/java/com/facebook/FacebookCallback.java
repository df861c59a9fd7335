// Stand-in for the Facebook SDK (no registry serves the version the app is written for): the
// outcome of a login.
package com.facebook;

public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
