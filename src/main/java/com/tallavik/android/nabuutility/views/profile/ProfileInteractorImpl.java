/*
 * Reads and writes the user record held by AppSingleton and reports to a ProfileListener. Settings
 * are written to the cached record and flagged as changed in shared preferences. Personal data is
 * written to the cache, then uploaded with AsyncSaveUserData when a network is available, or
 * flagged for later otherwise. Loading returns the cached record directly and starts
 * AsyncLoadUserData only when nothing is cached. Callbacks may run synchronously inside the call
 * or later from a task.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLoadUserData;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSaveUserData;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ProfileInteractorImpl implements ProfileInteractor {

    /**
     * Most recently started tasks; they are only stored here, nothing in this class cancels them.
     */
    AsyncLoadUserData asyncLoad;
    AsyncSaveUserData asyncSave;
    /**
     * Shared by all three methods and reassigned at the start of each, so it reflects only the
     * most recent call.
     */
    UserDataV7 uData;


    @Override
    public void saveUserSettings(final Context context, boolean isPushNotification, boolean isAutomaticTimeZone, String setTimeZone, boolean isAutomaticLocation, String setLocation, FitnessUnit lengthUnit, FitnessUnit weightUnit, final ProfileListener listener) {
        uData = AppSingleton.getInstance().getSDKUserData(context);
        // With no cached record this returns without calling the listener, unlike the other two
        // methods.
        if(uData == null){
            return;
        }
        uData.SetPushNotification(isPushNotification);
        uData.SetAutoTimezone(isAutomaticTimeZone);
        uData.SetTimezone(setTimeZone);
        uData.SetAutoLocation(isAutomaticLocation);
        uData.SetCountry(setLocation);
        uData.SetWeightFitnessUnit(weightUnit);
        // The length unit is stored as the record's height unit.
        uData.SetHeightFitnessUnit(lengthUnit);

        // Settings are stored locally and flagged for a later sync
        AppSingleton.getInstance().setSDKUserData(context,uData);
        SharedPrefHelper.saveData(context, Constants.SP_USER_DATA_CHANGED, true);
        // true marks a settings-only save; the callback runs synchronously on the caller's thread.
        listener.onProfileSaveFinish(true);
    }

    @Override
    public void saveUserData(final Context context, Bitmap bitmap, String firstName, String lastName, Date birthdate, float height, FitnessUnit heightunit, float weight, FitnessUnit weightunit, Gender gender, final boolean saveAvatarOnly, final ProfileListener listener) {
        uData = AppSingleton.getInstance().getSDKUserData(context);
        if(uData == null){
            listener.onFailure("No user data");
            return;
        }
        // An avatar-only save leaves every other field untouched and ignores the remaining
        // arguments.
        if(saveAvatarOnly){
            uData.SetAvatar(bitmap);
        }else {
            uData.SetFirstName(firstName);
            uData.SetLastName(lastName);
            uData.SetBirthdate(birthdate);
            uData.SetHeight(height);
            uData.SetHeightFitnessUnit(heightunit);
            uData.SetWeight(weight);
            uData.SetWeightFitnessUnit(weightunit);
            // A null bitmap keeps the existing avatar instead of clearing it.
            if (bitmap != null) {
                uData.SetAvatar(bitmap);
            }
            uData.SetGender(gender);
        }
        // The cache is updated before any upload, so the local copy holds the edits even if the
        // upload later fails.
        AppSingleton.getInstance().setSDKUserData(context,uData);
        if(Utility.isNetworkConnected(context)) {
            // The context is passed weakly so the running task does not keep it alive; the task
            // receives the same uData object that is now cached.
            asyncSave = new AsyncSaveUserData(new WeakReference<>(context), uData, saveAvatarOnly, new AsyncSaveUserData.UserDataListener() {
                @Override
                public void onProfileSaveSuccess(UserDataV7 userData) {
                    // false marks a save that included personal data or the avatar, as opposed to
                    // the settings-only save above.
                    listener.onProfileSaveFinish(false);
                }

                @Override
                public void onFailure(String error) {
                    listener.onFailure(error);
                }
            });
            asyncSave.execute();
        }else{
            // Offline, the changed flag queues the record for a later sync and the avatar flag
            // records whether this was an avatar-only save; the listener is still told the save
            // succeeded.
            SharedPrefHelper.saveData(context, Constants.SP_USER_DATA_CHANGED, true);
            SharedPrefHelper.saveData(context, Constants.SP_AVATAR_CHANGED, saveAvatarOnly);
            listener.onProfileSaveFinish(false);
        }
    }

    @Override
    public void loadUserData(final Context context, final ProfileListener listener) {
        // A cached record wins; the network is asked only when none is cached.
        uData = AppSingleton.getInstance().getSDKUserData(context);
        if(uData == null) {
            // Offline with no cache, a failure is reported to the listener.
            if (Utility.isNetworkConnected(context)) {
                asyncLoad = new AsyncLoadUserData(new WeakReference<>(context), new AsyncLoadUserData.UserDataListener() {
                    @Override
                    public void onProfileLoadSuccess(UserDataV7 userData) {
                        // A null result from the task is reported to the listener as a failure.
                        if (userData != null) {
                            AppSingleton.getInstance().setSDKUserData(context, userData);
                            listener.onProfileLoadFinish(userData);
                            // uData is assigned after the listener has run, so code reached from
                            // onProfileLoadFinish still sees the earlier null value in this field.
                            uData = userData;
                        } else {
                            listener.onFailure("No user data");
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Logger.e("Message", error);
                        listener.onFailure(error);
                    }
                });
                asyncLoad.execute();
            } else {
                listener.onFailure("No user data");
            }
        }
        else{
            // Served synchronously from the cache, with no network refresh.
            listener.onProfileLoadFinish(uData);
        }
    }
}
