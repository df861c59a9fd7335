/*
 * Receives the success, or the failure with a message, from the account tasks.
 */
package com.tallavik.android.nabu.controller.asynctasks;

public interface AsyncTaskListener {
    void onSuccess();

    void onFailure(String errorMessage);

}
