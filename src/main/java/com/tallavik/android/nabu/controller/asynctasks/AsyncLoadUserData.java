/*
 * Fetches the user's profile from the SDK service in the background and reports it to the listener
 * on the main thread. A non-null result means success; otherwise the listener gets the message of
 * whichever of the three caught exceptions occurred.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AsyncLoadUserData extends AsyncTask<Void, Void, Boolean> {

    Context context;
    UserDataV7 uData;
    String errorMsg;

    UserDataListener callback;
    SynapseService synapseService;

    public AsyncLoadUserData(WeakReference<Context> context, UserDataListener callback) {
        this.context = context.get();
        this.callback = callback;
        // The service is obtained in the constructor, on the thread that creates the task.
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Only these three exception types are caught here; each one leaves uData null and
            // stores its message.
            uData = synapseService.getUserData(context);
        } catch (NotLoggedInException e) {
            errorMsg = e.getMessage();
            e.printStackTrace();
        } catch (CopException e) {
            errorMsg = e.getMessage();
            e.printStackTrace();
        } catch (InvalidTokenException e) {
            errorMsg = e.getMessage();
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is called without a null check, so a non-null listener is required; if
        // getUserData returns null without throwing, onFailure receives a null message.
        if (uData != null) {
            callback.onProfileLoadSuccess(uData);
        } else {
            callback.onFailure(errorMsg);
        }
        super.onPostExecute(result);
    }

    public interface UserDataListener {
        abstract void onProfileLoadSuccess(UserDataV7 userData);

        abstract void onFailure(String msg);
    }
}
