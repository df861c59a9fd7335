/*
 * Signs a user in on a background thread and, on success, replaces any earlier cached user state
 * with the newly fetched profile. doInBackground logs in through the SynapseService from
 * APIModule, then fetches the user data. If a profile is already cached in AppSingleton, it wipes
 * both Cupboard databases, stops the sync and BLE task services, and clears preference keys and
 * band settings before it stores the new profile. Any failure becomes text in the shared
 * errorMessage field, which onPostExecute passes to the AsyncTaskListener.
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
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.RegisterPushServicesService;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

public class AsyncSignIn extends AsyncTask<String, Void, Boolean> {
    /**
     * Taken from the WeakReference once, in the constructor, so it is null if the referent was
     * already cleared; several steps below check for that.
     */
    Context context;
    String email;
    String password;
    AsyncTaskListener callback;
    SynapseService synapseService;

    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs the two in that order, so
     * the listener gets the value the worker thread left.
     */
    String errorMessage;

    public AsyncSignIn(WeakReference<Context> context, String email, String password, AsyncTaskListener callback) {
        this.context = context.get();
        this.email = email;
        this.password = password;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Starts null; the login result or a false from one of the catches replaces it before the
        // check below.
        Boolean success = null;
        try {
            success = synapseService.login(this.context, email, password, true);
        } catch (LoginIDNotVerifiedException e) {
            Logger.d("Sign in", e.getMessage());
            // For an unverified login ID, the listener gets the registration-key constant and the
            // exception's key joined by a comma, as "<constant>,<key>", rather than readable text.
            errorMessage = Constants.SP_REGISTRATION_KEY+","+e.GetRegistrationKey();
            success = false;
        } catch (AuthenticationException e) {
            Logger.d("Sign in", e.getMessage());
            errorMessage = e.getMessage();
            success = false;
        }

        Logger.d("Sign in", "Sign in success: " + success);

        // On failure the message is normalised. An empty message, or one naming
        // UnknownHostException (a host name that could not be resolved), becomes the generic
        // sign-in string; any other SDK message is kept.
        if (!success) {
            // A null context cannot load a resource string, so an empty message stays empty.
            if (TextUtils.isEmpty(errorMessage) && context != null) {
                errorMessage = context.getString(R.string.sign_in_is_not_successful_);
            } else if (errorMessage != null && errorMessage.contains("java.net.UnknownHostException")) {
                if (context != null) {
                    errorMessage = context.getString(R.string.sign_in_is_not_successful_);
                }
            }
            return success;
        }
        // Login has succeeded at this point. The result can still turn false if no profile comes
        // back or one of the three caught SDK exceptions is thrown.
        try{
            UserDataV7 userData = null;
            // Without a context the fetch is skipped, which leads to the no-user-data branch.
            if (context != null) userData = synapseService.getUserData(context);
            if (userData != null) {
                Logger.d("User Data:"+synapseService.getCurrentUser(context).GetId());

                // With automatic time zone on, the profile's zone is replaced by the device
                // default ID, e.g. "Asia/Tokyo", before the profile is cached.
                if (userData.IsAutoTimezoneEnabled()) {
                    userData.SetTimezone(TimeZone.getDefault().getID());
                }

                //In case there was data in the Db, clear them.
                if (AppSingleton.getInstance().getSDKUserData(context) != null) {
                    // A cached profile means an earlier session left data behind. Each database
                    // wipe has its own try so that one failure does not skip the rest; inside the
                    // last block, a throw skips the steps after it.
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
                        // This flag is written as false, not removed like the keys around it.
                        SharedPrefHelper.saveData(context, "REVOKE_API_CALLED", false);
                        SharedPrefHelper.deleteData(context, "HAS_USER_LEARNED_ALARM_NABU_R");
                        SharedPrefHelper.deleteData(context, "HAS_USER_LEARNED_ALARM_NABU_X");

                        // Delete cached data of AppSingleton
                        AppSingleton.getInstance().deleteAll(context);
                        //Delete BandSettings Preference keys
                        BandSettingsFactory.getInstance().deleteAllSettings(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The new profile is cached only after the cleanup, because AppSingleton.deleteAll
                // above would discard it. The changed flag is then raised.
                AppSingleton.getInstance().setSDKUserData(context, userData);
                SharedPrefHelper.saveData(context, Constants.SP_USER_DATA_CHANGED, true);

                //Reset last reported time zone
                SharedPrefHelper.deleteData(context, "LAST_TIME_ZONE_REPORTED");

                if (context != null) {
                    // If push registration fails to start, the error is only logged and the
                    // sign-in still succeeds.
                    try {
                        //Register push notification
                        context.startService(new Intent(context, RegisterPushServicesService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Reading the first email login is wrapped so that an index or SDK error
                    // cannot fail the sign-in.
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
                success = false;
            }
        } catch (NotLoggedInException e) {
            // Session and token errors raised while the profile is fetched hand the SDK message to
            // the listener.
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
        // Without a listener the result is dropped. Otherwise the Boolean picks onFailure with
        // errorMessage or onSuccess.
        if (callback == null) return;

        if (!success)
            callback.onFailure(errorMessage);
        else
            callback.onSuccess();
    }
}
