/*
 * Checks an email and password through the SDK's verification call and passes the returned user to
 * mergeAccount, then refreshes the locally cached profile. After a successful merge,
 * doInBackground fetches the user data and clears whatever an earlier cached profile left behind:
 * the databases, the running services, preference keys and band settings. It then stores the new
 * profile in AppSingleton and starts push registration. Any caught SDK error or missing profile
 * becomes errorMessage, which onPostExecute passes to the AsyncTaskListener with the result.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.CupboardLocalDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.serverhelper.CupboardRemoteDataSQLiteOpenHelper;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.RegisterPushServicesService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.RazerUser;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AsyncVerifyRazerUser extends AsyncTask<String, Void, Boolean> {
    /**
     * Taken from the WeakReference once at construction, so it is null if the referent was already
     * gone.
     */
    Context context;
    String email;
    String password;
    AsyncTaskListener callback;
    SynapseService synapseService;
    String errorMessage;

    public AsyncVerifyRazerUser(WeakReference<Context> context, String email, String password, AsyncTaskListener callback) {
        this.context = context.get();
        this.email = email;
        this.password = password;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Each caught exception sets false; otherwise the result of mergeAccount is used.
        Boolean success = null;
        try {
            RazerUser razerUser = synapseService.verifyRazerLogin(context, email, password);
            // mergeAccount runs only if verification returned without throwing. An error in either
            // call ends up in the same catches.
            success = synapseService.mergeAccount(context, razerUser);
        } catch (AuthenticationException e) {
            Logger.d("Sign in", e.getMessage());
            errorMessage = e.getMessage();
            success = false;
        } catch (NotLoggedInException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        } catch (InvalidTokenException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        } catch (CopException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        }

        Logger.d("verifyRazerLogin", "Sign in success: " + success);

        // Unlike sign-in, a message naming UnknownHostException is passed on unchanged. Only an
        // empty message is replaced, and only when a context exists.
        if (!success) {
            if (TextUtils.isEmpty(errorMessage) && context != null) {
                errorMessage = context.getString(R.string.sign_in_is_not_successful_);
            }
            return success;
        }
        // The merge succeeded; a missing profile or a caught SDK exception below can still turn
        // the result to false.
        try{
            UserDataV7 userData = null;
            if (context != null) userData = synapseService.getUserData(context);
            if (userData != null) {
                // getCurrentUser is used here only to log the user ID.
                Logger.d("User Data:"+synapseService.getCurrentUser(context).GetId());

                //In case there was data in the Db, clear them.
                if (AppSingleton.getInstance().getSDKUserData(context) != null) {
                    // Cleanup runs only when a profile is already cached. Each database wipe has
                    // its own try, so one failure does not skip the other.
                    try {
                        CupboardRemoteDataSQLiteOpenHelper.getHelper(context).deleteAllData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        CupboardLocalDataSQLiteOpenHelper.getHelper(context).deleteAllData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        context.stopService(new Intent(context, SyncService.class));
                        context.stopService(new Intent(context, BLETaskService.class));

                        SharedPrefHelper.deleteData(context, "WECHAT_LOGIN");
                        SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
                        SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");

                        // Delete cached data of AppSingleton
                        AppSingleton.getInstance().deleteAll(context);
                        //Delete BandSettings Preference keys
                        BandSettingsFactory.getInstance().deleteAllSettings(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The profile is cached as returned and its time zone is left alone. This happens
                // after deleteAll so the cache reset does not remove it.
                AppSingleton.getInstance().setSDKUserData(context, userData);
                if (context != null) {
                    // If push registration fails to start, the error is only logged and the result
                    // does not change.
                    try {
                        //Register push notification
                        context.startService(new Intent(context, RegisterPushServicesService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Reading the first email login is wrapped so that an index or SDK error
                    // cannot fail the task.
                    if (userData.GetEmailLoginCount() > 0) {
                        //first item will be current user email
                        userData.GetEmailLogin(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (context != null) {
                    errorMessage = context.getString(R.string.no_user_data_found_);
                }
                // With no context or no profile the task fails; a null context leaves errorMessage
                // as it was.
                success = false;
            }
        } catch (NotLoggedInException e) {
            // Session and token errors while the profile is fetched hand the SDK message to the
            // listener.
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        } catch (CopException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        } catch (InvalidTokenException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a listener the result is dropped. Otherwise onFailure gets errorMessage, or
        // onSuccess is called.
        if (callback == null) return;

        if (!success)
            callback.onFailure(errorMessage);
        else
            callback.onSuccess();
    }
}
