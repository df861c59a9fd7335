package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLoadUserData;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSaveUserData;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.TimeZone;

/**
 * Holds no state between starts apart from the logging switch; every decision is read from
 * preferences on each onStartCommand.
 */
public class UserProfileService extends Service {

    /**
     * Logging switch checked before every Logger call in this class; false keeps all log output
     * off.
     */
    boolean enableLog = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Offline, the service stops at once and both change flags stay as they are for a later
        // start.
        if (!Utility.isNetworkConnected(this)) {
            stopSelf();
        } else if (SharedPrefHelper.getBooleanData(this, Constants.SP_USER_DATA_CHANGED)) {
            // Missing SDK user data skips the upload but leaves SP_USER_DATA_CHANGED set, so later
            // starts keep choosing the upload branch.
            UserDataV7 userDataV7 = AppSingleton.getInstance().getSDKUserData(this);
            if (userDataV7 != null) {
                boolean isAvatarChanged = SharedPrefHelper.getBooleanData(this, Constants.SP_AVATAR_CHANGED);
                new AsyncSaveUserData(new WeakReference<Context>(UserProfileService.this), userDataV7, isAvatarChanged, new AsyncSaveUserData.UserDataListener() {
                    @Override
                    public void onProfileSaveSuccess(UserDataV7 uData) {

                        // A null result leaves both flags set, the same as a failure, so the next
                        // start uploads again.
                        if (uData != null) {
                            if (enableLog) {
                                Logger.d("UserProfileService: onProfileSaveSucess");
                            }
                            SharedPrefHelper.saveData(UserProfileService.this, Constants.SP_USER_DATA_CHANGED, false);
                            SharedPrefHelper.saveData(UserProfileService.this, Constants.SP_AVATAR_CHANGED, false);

                        } else {
                            if (enableLog) {
                                Logger.d("UserProfileService: onProfileSaveSucess: uData is null!");
                            }
                        }
                        stopSelf();
                    }

                    @Override
                    public void onFailure(String message) {
                        if (enableLog) {
                            Logger.d("UserProfileService: onProfileSaveFail: " + message);
                        }

                        stopSelf();
                    }
                }).execute();
            } else {
                if (enableLog) {
                    Logger.d("UserProfileService: User data is null");
                }
                stopSelf();
            }
        } else {
            new AsyncLoadUserData(new WeakReference<Context>(UserProfileService.this), new AsyncLoadUserData.UserDataListener() {
                @Override
                public void onProfileLoadSuccess(UserDataV7 uData) {

                    if (uData != null) {
                        if (enableLog) {
                            Logger.d("UserProfileService: onProfileLoadSucess");
                        }
                        // A loaded profile with no time zone gets the system default ID; both
                        // change flags are set so the next start of this service uploads the
                        // completed profile, and IS_TIME_ZONE_CHANGED marks the zone for
                        // TimeZoneChangedReportService, which clears it after reporting.
                        if(uData.GetTimezone() == null){
                            uData.SetTimezone(TimeZone.getDefault().getID());
                            SharedPrefHelper.saveData(UserProfileService.this, Constants.SP_USER_DATA_CHANGED, true);
                            SharedPrefHelper.saveData(UserProfileService.this, "IS_TIME_ZONE_CHANGED", true);
                        }
                        // Stored after the zone is filled in, so AppSingleton holds the completed
                        // profile that the next upload reads.
                        AppSingleton.getInstance().setSDKUserData(UserProfileService.this, uData);

                    } else {
                        if (enableLog) {
                            Logger.d("UserProfileService: onProfileLoadSuccess: User Data is null!");
                        }
                    }
                    stopSelf();
                }

                @Override
                public void onFailure(String message) {
                    if (enableLog) {
                        Logger.d("UserProfileService: onProfileLoadFailur: " + message);
                    }
                    stopSelf();
                }
            }).execute();
        }
        // The base Service result is returned; stopping is left to the branches and callbacks
        // above, each of which ends in stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
