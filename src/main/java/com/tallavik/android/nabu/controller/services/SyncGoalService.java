/*
 * Synchronises the user's goals with the server in one direction per run, and only when the device
 * reports a network connection. If the USER_GOALS_CHANGED preference is set, the locally held
 * goals are uploaded and the flag is cleared on success. Otherwise the server's goals are
 * downloaded and stored through AppSingleton. The flag is the only state the two paths share, so a
 * failed upload leaves it set and the next run retries the upload instead of downloading over
 * local edits.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.IntentService;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;

public class SyncGoalService extends IntentService {
    /**
     * Logging switch checked before every Logger call in this class; false keeps all log output
     * off.
     */
    boolean enableLog = false;

    public SyncGoalService() {
        super("Sync User Goal Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (enableLog) {
            Logger.d("start Sync user Goals service");
        }
        // Offline runs do nothing and change no flag, so a pending upload waits for a later run.
        if(Utility.isNetworkConnected(this)) {
            MisoService misoService = APIModule.getInstance().provideMisoService();
            Goals goal = AppSingleton.getInstance().getUserGoals(this);
            // A new empty Goals is sent when none is stored, so the upload request is never given
            // null.
            if (goal == null) {
                goal = new Goals();
            }

            boolean isGoalChanged = SharedPrefHelper.getBooleanData(this, "USER_GOALS_CHANGED");
            if (isGoalChanged) {
                misoService.newGoalUpdateProcessor().request(this, goal, new RequestCallback<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean aBoolean) {
                        // Cleared only after the server accepts the upload; on failure the flag
                        // stays set and the next run uploads again.
                        SharedPrefHelper.saveData(SyncGoalService.this, "USER_GOALS_CHANGED", false);
                        if (enableLog) {
                            Logger.d("Goals is uploaded successfully");
                        }
                    }

                    @Override
                    public void onRequestFailed(String s) {
                        if (enableLog) {
                            Logger.d("Goals upload failed: " + s);
                        }
                    }
                });
            } else {
                misoService.newGoalProcessor().request(this, new RequestCallback<Goals>() {
                    @Override
                    public void onRequestSuccess(Goals goals) {
                        if (enableLog) {
                            Logger.d("Goals is downloaded successfully");
                        }
                        // A null response or a negative mainGoal is discarded, keeping the stored
                        // goals unchanged.
                        if (goals != null && goals.mainGoal >= 0) {
                            AppSingleton.getInstance().setUserGoals(SyncGoalService.this, goals);
                        }
                    }

                    @Override
                    public void onRequestFailed(String s) {
                        if (enableLog) {
                            Logger.d("Goals download failed: " + s);
                        }
                    }
                });
            }
        }
    }
}
