/*
 * Asks the account service to send a password-reset email on a background thread, reporting
 * onSuccess or onFailure with a message to the listener.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.synapsesdk.CopException;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that asks the server to send a reset password email.
 */
public class AsyncSendResetPassword extends AsyncTask<String,Void,Boolean> {

    AsyncTaskListener callback;
    Context context;
    String email;
    SynapseService synapseService;
    String errorMessage;

    /**
     * Constructor
     * @param context
     * @param email - Email to send reset password link
     * @param callback
     */
    public AsyncSendResetPassword(WeakReference<Context> context, String email, AsyncTaskListener callback) {
        this.context = context.get();
        this.email = email;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean success = false;

        try {
            // A CopException leaves success false and is only logged.
            success = synapseService.resetPassword(context, email);
        } catch (CopException e) {
            e.printStackTrace();
        }

        Logger.d("Send Reset password", "Send Reset password success: " + success);

        if (!success)
        {
            // errorMessage is assigned only here, so a failure reports this fallback text when a
            // Context exists, and null otherwise.
            if(TextUtils.isEmpty(errorMessage) && context != null) {
                errorMessage = context.getString(R.string.send_reset_email_is_not_successful_);
            }
        }
        else {
            success = true;
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // A null listener drops the result.
        if(callback == null) {
            return;
        }

        if(!aBoolean)
        {
            callback.onFailure(errorMessage);
        }
        else
        {
            callback.onSuccess();
        }
    }
}
