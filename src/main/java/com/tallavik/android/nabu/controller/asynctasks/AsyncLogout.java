/*
 * Logs the user out and wipes local state in the background, then tells the listener on the main
 * thread. When a network is available it calls the service's logout; otherwise it only clears the
 * saved credentials. It then empties both the remote-data and local-data databases, stops three
 * services, removes several preference keys, and clears the app singleton, the band settings and
 * the stored SDK user data. Each database wipe and the network logout sit in their own try, so a
 * failure in one is printed and the rest of the cleanup still runs.
 */
package com.tallavik.android.nabu.controller.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.localhelper.CupboardLocalDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.serverhelper.CupboardRemoteDataSQLiteOpenHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;

import java.lang.ref.WeakReference;

public class AsyncLogout extends AsyncTask<String, Void, Boolean> {
    AsyncTaskListener callback;
    Context context;
    String errorMessage;
    SynapseService synapseService;

    public AsyncLogout(WeakReference<Context> context, AsyncTaskListener listener) {
        this.context = context.get();
        callback = listener;
        synapseService = APIModule.getInstance().provideSynapseService();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Offline, the server is not called and only the locally saved credentials are cleared.
        if (Utility.isNetworkConnected(context)) {
            try {
                // A failed server logout is printed and ignored; it does not stop the local
                // cleanup.
                synapseService.logout(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            synapseService.clearSavedCredentials(context);
        }

        try {
            // Kept in a separate try from the local database so that one failing does not skip the
            // other.
            CupboardRemoteDataSQLiteOpenHelper.getHelper(context).deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CupboardLocalDataSQLiteOpenHelper.getHelper(context).deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each service is stopped by its class; stopping one that is not running has no effect.
        context.stopService(new Intent(context, NewGattService.class));
        context.stopService(new Intent(context, BLETaskService.class));
        context.stopService(new Intent(context, SyncService.class));

        SharedPrefHelper.deleteData(context, "WECHAT_LOGIN");
        SharedPrefHelper.deleteData(context, "EARLIEST_MODIFIED_SLEEP_TIME_STAMP");
        SharedPrefHelper.deleteData(context, "LATEST_MODIFIED_SLEEP_TIME_STAMP");
        // This key is set to false rather than removed, unlike the keys around it.
        SharedPrefHelper.saveData(context, "REVOKE_API_CALLED", false);
        SharedPrefHelper.deleteData(context, "HAS_USER_LEARNED_ALARM_NABU_R");
        SharedPrefHelper.deleteData(context, "HAS_USER_LEARNED_ALARM_NABU_X");

        AppSingleton.getInstance().deleteAll(context);
        BandSettingsFactory.getInstance().deleteAllSettings(context);
        // The SDK user data is cleared after the singleton's other data has been deleted.
        AppSingleton.getInstance().setSDKUserData(context, null);

        // Any step that throws outside the try blocks above ends the task before this return.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // With no listener the result is dropped.
        if (callback == null) return;
        if (!result) {
            callback.onFailure(errorMessage);
        } else {
            callback.onSuccess();
        }
    }
}
