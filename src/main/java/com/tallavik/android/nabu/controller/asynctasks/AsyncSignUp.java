/*
 * Creates an account, signs into it and uploads the profile details the user entered, all on a
 * background thread. doInBackground calls signup and saves its non-empty result as the
 * registration key. It then logs in with the same credentials, fetches the server profile, copies
 * the fields from the supplied UserDataV7 onto it and puts it back to the server. After that it
 * runs the same cleanup as sign-in when an earlier profile is cached, stores the merged profile in
 * AppSingleton and starts push registration. onPostExecute reports the result and errorMessage to
 * the AsyncTaskListener.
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
import com.tallavik.android.nabu.controller.utils.SharedPrefUtils;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AsyncSignUp extends AsyncTask<String, Void, Boolean> {

    Context context;
    String email;
    String password;
    /**
     * Form data from the caller. Only its profile fields are copied onto the fetched server
     * profile; this object is not uploaded itself.
     */
    UserDataV7 userData;
    AsyncTaskListener callback;
    SynapseService synapseService;

    String errorMessage;

    public AsyncSignUp(WeakReference<Context> context, String email, String password, UserDataV7 userData, AsyncTaskListener callback) {
        this.context = context.get();
        this.email = email;
        this.password = password;
        this.userData = userData;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // signup returns a string, not a Boolean. An empty string means failure, and a non-empty
        // one is the registration key.
        String success = "";

        try {
            success = synapseService.signup(context, email, password);
        } catch (AuthenticationException e) {
            Logger.d("SignUp", e.getMessage());
            errorMessage = e.getMessage();
            success = "";
        }

        Logger.d("SignUp", "Sign up success: " + success);

        // TextUtils.isEmpty treats null and "" alike, so a null return from signup also counts as
        // failure.
        if (TextUtils.isEmpty(success)) {
            if (TextUtils.isEmpty(errorMessage) && context != null) {
                errorMessage = context.getString(R.string.creating_an_account_is_not_successful_);
            } else if (errorMessage.contains("java.net.UnknownHostException")) {
                if (context != null) {
                    errorMessage = context.getString(R.string.sign_in_is_not_successful_);
                }
            }
            return false;
        } else {
            // The key is saved before login is tried, so it stays stored even if the login or
            // profile steps below fail.
            SharedPrefUtils.saveRegistrationKey(context, success);
        }

        // The SDK exceptions from login are only logged here. bSuccess stays false, so the generic
        // account-creation message is used.
        boolean bSuccess = false;
        try {
            bSuccess = synapseService.login(context, email, password, true);
            Logger.d("Login success: " + bSuccess);
        } catch (AuthenticationException e) {
            e.printStackTrace();
        } catch (LoginIDNotVerifiedException e) {
            e.printStackTrace();
        }
        // signup has already created the account at this point, even though the task reports
        // failure.
        if (!bSuccess) {
            errorMessage = context.getString(R.string.creating_an_account_is_not_successful_);
            return false;
        }

        try {
            UserDataV7 uData = null;
            if (context != null) uData = synapseService.getUserData(context);
            if (uData != null) {
                // Fields the user entered overwrite the fetched profile, e.g. names, units,
                // weight, height and birthdate. The other server-held fields, such as the email
                // logins, stay as fetched.
                uData.SetFirstName(userData.GetFirstName());
                uData.SetLastName(userData.GetLastName());
                uData.SetWeightFitnessUnit(userData.GetWeightFitnessUnit());
                uData.SetHeightFitnessUnit(userData.GetHeightFitnessUnit());
                uData.SetWeight(userData.GetWeight());
                uData.SetHeight(userData.GetHeight());
                uData.SetBirthdate(userData.GetBirthdate());
                uData.SetGender(userData.GetGender());
                uData.SetAutoLocation(userData.IsAutoLocationEnabled());
                uData.SetAutoTimezone(userData.IsAutoTimezoneEnabled());

                uData.SetPushNotification(userData.IsPushNotificationEnabled());
                uData.SetCountry(userData.GetCountry());
                // The time zone is copied as entered. Unlike sign-in, the device default is never
                // substituted.
                uData.SetTimezone(userData.GetTimezone());

                Logger.d("on Sign up async: Update User Profile");
                // The upload comes before any local cleanup. If it throws one of the caught SDK
                // exceptions, the cleanup and local caching below are skipped.
                synapseService.putUserData(context, uData, false);

                //In case there was data in the Db, clear them.
                if (AppSingleton.getInstance().getSDKUserData(context) != null) {
                    // Clears data from a previous session the way sign-in does, but fewer
                    // preference keys are removed here. Each database wipe has its own try.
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

                // The merged profile is cached, not the form data. This happens after deleteAll so
                // the cache reset does not remove it.
                AppSingleton.getInstance().setSDKUserData(context, uData);
                if (context != null) {
                    try {
                        // If push registration fails to start, the error is logged and the result
                        // does not change.
                        context.startService(new Intent(context, RegisterPushServicesService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (uData.GetEmailLoginCount() > 0) {
                        // First item will be current user email
                        uData.GetEmailLogin(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (context != null) {
                    errorMessage = context.getString(R.string.no_user_data_found_);
                }
                // With no context or no returned profile the task fails. A null context leaves
                // errorMessage unset.
                bSuccess = false;
            }
        } catch (NotLoggedInException e) {
            // Session and token errors during the fetch or the upload hand the SDK message to the
            // listener.
            e.printStackTrace();
            errorMessage = e.getMessage();
            bSuccess = false;
        } catch (CopException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            bSuccess = false;
        } catch (InvalidTokenException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            bSuccess = false;
        }

        // True only if login succeeded and every profile step finished without a caught SDK
        // exception.
        return bSuccess;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Without a listener the result is dropped; otherwise the Boolean chooses between the two
        // callbacks.
        if (callback == null) return;

        if (!success)
            callback.onFailure(errorMessage);
        else
            callback.onSuccess();
    }
}
