/*
 * Adds an email login ID with a password to the current account on a background thread, logs in
 * with those credentials, then copies profile fields from the caller's UserDataV7 onto the user
 * record fetched through SynapseService and writes it back. If AppSingleton already holds user
 * data, the remote and local databases, two services, three saved preferences and the cached app
 * and band settings are cleared before the merged record is stored and push registration is
 * started. A failing step stores its exception message in errorMessage and returns false.
 * onPostExecute then reports onFailure or onSuccess on the main thread.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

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
import com.tallavik.synapsesdk.LoginIDNotVerifiedException;
import com.tallavik.synapsesdk.LoginType;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class AsyncAddLoginID extends AsyncTask<String, Void, Boolean> {
    AsyncTaskListener   callback;
    Context             context;
    String              email;
    String              password;
    UserDataV7          userData;

    /**
     * Set by whichever step fails and passed to onFailure; it stays null when login simply returns
     * false, or when no user record is found and the context is null.
     */
    String errorMessage;

    public AsyncAddLoginID(WeakReference<Context> weakReferenceContext, String email, String password,
                           UserDataV7 userData, AsyncTaskListener callback) {
        // The weak reference is dereferenced once here, so the task then holds the context
        // strongly; if the referent was already collected, the context is null.
        context = weakReferenceContext.get();
        this.email = email;
        this.password = password;
        this.userData = userData;
        this.callback = callback;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    SynapseService synapseService;

    @Override
    protected Boolean doInBackground(String... voids) {
        try {
            // Step one attaches the email and password as a new Email login ID; any of the four
            // caught exceptions ends the task with its message.
            synapseService.addLoginID(context, email, password, LoginType.Email);
            Logger.e("Add Login ID");
        } catch (AuthenticationException e) {
            Logger.d("addLoginID", e.getMessage());
            errorMessage = e.getMessage();
            return false;
        } catch (NotLoggedInException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        } catch (InvalidTokenException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        } catch (CopException e) {
            errorMessage = e.getMessage();
            e.printStackTrace();
            return false;
        }

        try {
            // Step two logs in with the same credentials; a plain false result fails the task
            // without setting a message.
            boolean result = synapseService.login(context, email, password, true);
            Logger.d("Login success: " + result);
            if (!result) {
                return false;
            }

        } catch (AuthenticationException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } catch (LoginIDNotVerifiedException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        }

        try {
            // Step three fetches the user record; when the context is null, the record stays null
            // and the task fails.
            UserDataV7 sdkUser = null;
            if (context != null) {
                sdkUser = synapseService.getUserData(context);
            }

            // With no user record, the message comes from a string resource, but only if a context
            // exists; otherwise it stays null.
            if (sdkUser == null) {
                if (context != null) {
                    errorMessage = context.getString(R.string.no_user_data_found_);
                }
                return false;// sign up failed
            }

            // Profile fields from the caller's userData overwrite those of the fetched record;
            // fields not set here keep their fetched values.
            sdkUser.SetFirstName(userData.GetFirstName());
            sdkUser.SetLastName(userData.GetLastName());

            sdkUser.SetWeightFitnessUnit(userData.GetWeightFitnessUnit());
            sdkUser.SetHeightFitnessUnit(userData.GetHeightFitnessUnit());

            sdkUser.SetWeight(userData.GetWeight());
            sdkUser.SetHeight(userData.GetHeight());

            sdkUser.SetBirthdate(userData.GetBirthdate());
            sdkUser.SetGender(userData.GetGender());
            sdkUser.SetAutoLocation(userData.IsAutoLocationEnabled());
            sdkUser.SetAutoTimezone(userData.IsAutoTimezoneEnabled());
            sdkUser.SetPushNotification(userData.IsPushNotificationEnabled());
            sdkUser.SetCountry(userData.GetCountry());
            sdkUser.SetTimezone(userData.GetTimezone());

            Logger.d("on Sign up async: Update User Profile");
            // The merged record is written back before any cleanup, so a caught exception from any
            // call in this block skips both the cleanup and the save below.
            synapseService.putUserData(context, sdkUser, false);


            // When AppSingleton already returns user data, the stored data is wiped before the new
            // user is saved: remote tables, local tables, the sync and BLE task services, three
            // preferences, the singleton's data and band settings.
            if (AppSingleton.getInstance().getSDKUserData(context) != null) {
                try {
                    // The remote wipe has its own catch, so a failure there does not stop the
                    // local cleanup.
                    CupboardRemoteDataSQLiteOpenHelper.getHelper(context).deleteAllData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The local wipe also has its own catch, but the steps after it share one
                    // catch, so an exception in stopService skips the preference, singleton and
                    // settings deletes.
                    try {
                        CupboardLocalDataSQLiteOpenHelper.getHelper(context).deleteAllData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    context.stopService(new Intent(context, SyncService.class));
                    context.stopService(new Intent(context, BLETaskService.class));

                    SharedPrefHelper.deleteData(context, "WECHAT_LOGIN");
                    SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
                    SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");

                    AppSingleton.getInstance().deleteAll(context);
                    BandSettingsFactory.getInstance().deleteAllSettings(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not cleanup took place, so the singleton always ends up holding the
            // merged record on this path.
            AppSingleton.getInstance().setSDKUserData(context, sdkUser);

            if (context != null) {
                try{
                    // Push registration starts only after the user is saved; a failure to start it
                    // is printed and ignored.
                    context.startService(new Intent(context, RegisterPushServicesService.class));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            try {
                if (sdkUser.GetEmailLoginCount() > 0) {
                    sdkUser.GetEmailLogin(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (NotLoggedInException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } catch (CopException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } catch (InvalidTokenException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener the outcome is dropped; otherwise false reports errorMessage, which may
        // be null.
        if (callback == null) return;
        if (!result) {
            callback.onFailure(errorMessage);
        } else {
            callback.onSuccess();
        }
    }
}
