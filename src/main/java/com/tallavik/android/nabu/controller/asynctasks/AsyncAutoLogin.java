/*
 * Attempts an automatic login on a background thread and reports the outcome to a listener on the
 * main thread. Only a successful attempt records the current time in shared preferences under
 * LAST_TRY_AUTO_LOGIN_TIMESTAMP.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;

import java.lang.ref.WeakReference;

public class AsyncAutoLogin extends AsyncTask<String, Void, Boolean> {
    Context context;
    AsyncTaskListener callback;
    /**
     * Logging is off by default, and nothing in this class switches it on.
     */
    boolean enableLog = false;
    String errorMessage;

    SynapseService synapseService;

    public AsyncAutoLogin(WeakReference<Context> weakReferenceContext, AsyncTaskListener callback) {
        context = weakReferenceContext.get();
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... voids) {
        boolean result = false;
        try {
            result = synapseService.tryAutoLogin(context);
        } catch (LoginIDNotVerifiedException e) {
            if (enableLog) {
                Logger.d("Sign in", e.getMessage());
            }

            // An unverified login ID produces a comma-joined message: the registration key
            // constant, then the key from the exception, e.g. "<constant>,<key>". A plain false
            // result leaves errorMessage null.
            errorMessage = Constants.SP_REGISTRATION_KEY + "," + e.GetRegistrationKey();
        }

        if (enableLog) {
            Logger.d("AutoLogin success: " + result);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback == null) return;
        if (!result) {
            callback.onFailure(errorMessage);
        } else {
            callback.onSuccess();
            // The timestamp is saved only on success, and only after the listener's onSuccess has
            // returned.
            SharedPrefHelper.saveData(context,"LAST_TRY_AUTO_LOGIN_TIMESTAMP",System.currentTimeMillis());
        }

    }
}
