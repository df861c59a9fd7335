/*
 * Asks the account service to resend the verification email for an address and registration key on
 * a background thread, reporting onSuccess, or onFailure with the caught exception's message.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that asks the server to resend the verification email.
 */
public class AsyncSendVerificationEmail extends AsyncTask<String,Void,Boolean> {

    AsyncTaskListener callback;
    Context context;
    String registrationKey;
    String email;
    SynapseService synapseService;
    String errorMessage;

    /**
     * Constructor
     * @param context
     * @param email - Email to send the verification email to
     * @param registrationKey
     * @param callback
     */
    public AsyncSendVerificationEmail(WeakReference<Context> context, String email, String registrationKey, AsyncTaskListener callback) {
        this.context = context.get();
        this.email = email;
        this.registrationKey = registrationKey;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        boolean success = false;

        try {
            // Success means the call returned without throwing, since it returns nothing to check.
            synapseService.sendVerificationEmail(context, email, registrationKey);
            success = true;
        } catch (CopException e) {
            e.printStackTrace();
            // The message is the exception's own and may be null, and the listener receives it
            // unchanged.
            errorMessage = e.getMessage();
        } catch (InvalidTokenException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
        }

        Logger.d("Resend Verification Email success: " + success);

        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread; a null listener drops the result.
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
