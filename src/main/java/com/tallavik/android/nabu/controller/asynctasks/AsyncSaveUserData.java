/*
 * Sends edited profile data, with a flag for a changed avatar, to the account service on a
 * background thread. It reports success with the same UserDataV7 object it sent, or failure with
 * the message of a caught exception.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AsyncSaveUserData extends AsyncTask<Void,Void,Boolean> {

    UserDataListener callback;
    Context context;
    UserDataV7 uData;
    SynapseService synapseService;
    String errorMsg;
    boolean hasAvatarChanged;

    /**
     * The service is fetched once at construction; the Context comes out of the WeakReference here
     * and may be null.
     */
    public AsyncSaveUserData(WeakReference<Context> context, UserDataV7 userData, boolean hasAvatarChanged, UserDataListener callback) {
        this.context = context.get();
        this.callback = callback;
        this.uData = userData;
        this.hasAvatarChanged = hasAvatarChanged;

        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // The service's return value is only logged at error level; reaching the next line is
            // what counts as success.
            Logger.e("" + synapseService.putUserData(context, uData, hasAvatarChanged));
            return true;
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

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Runs on the main thread; callback is used without a null check.
        if(aBoolean)
        {
            callback.onProfileSaveSuccess(uData);
        }
        else
        {
            callback.onFailure(errorMsg);
        }
    }

    public interface UserDataListener
    {
        void onProfileSaveSuccess(UserDataV7 userDataV7);
        void onFailure(String result);
    }
}
