package com.tallavik.android.nabu.controller.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.controller.utils.BaiduUtils;

/**
 * On each start, checks GCM and Baidu push registration and schedules a one-time revoke-all-tokens
 * call until it succeeds.
 */
public class RegisterPushServicesService extends Service{
    private final static String TAG = "RegisterPushServicesService";
    private GoogleCloudMessaging gcm;
    String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Google Project Number
    String regid;
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String GOOGLE_PLAY = "Google Play";

    Handler mHandler;
    MisoService misoService;
    /**
     * Retry budget shared by both retry paths in revokeAPICall and not reset per start. Missing
     * IDs retry while it is above 0, giving at most 2 retries. A failed request retries while it
     * is above -1, giving at most 3.
     */
    int retryCount = 2;

    public RegisterPushServicesService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Main looper, so revokeAPICall and its 30 second retries run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        misoService = APIModule.getInstance().provideMisoService();

        registerPushServer();
        return super.onStartCommand(intent, flags,startId);
    }

    private void registerPushServer()
    {
        // check GCM registration ID
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);
            // Empty means never registered, or registered under a different app version code.
            // Either way a fresh registration is made.
            if (TextUtils.isEmpty(regid)) {
                registerInBackground();
            }
        } else {
            Logger.e("No valid Google Play Services APK found.");
        }

        // check Baidu registration ID
        try {

            // Binds to Baidu only if not already bound. Failures are caught so the revoke
            // scheduling below still runs.
            if (!BaiduUtils.hasBind(this))
                PushManager.startWork(this,
                        0,
                        "YOUR_BAIDU_API_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check is revoke all token called
        if(!SharedPrefHelper.getBooleanData(this, "REVOKE_API_CALLED"))
            mHandler.postDelayed(revokeAPICall, 30 * 1000);

    }

    /**
     * Needs both the GCM and the Baidu ID, and retries every 30 seconds while either is missing.
     * Only a successful request sets REVOKE_API_CALLED, which stops later starts from scheduling
     * it again.
     */
    Runnable revokeAPICall = new Runnable() {
        @Override
        public void run() {
            try {
                String gcmID = getRegistrationId(RegisterPushServicesService.this);
                String baiduID = SharedPrefHelper.getStringData(RegisterPushServicesService.this, "BAIDU_REG_ID");

                if(!TextUtils.isEmpty(gcmID) && !TextUtils.isEmpty(baiduID)) {
                    misoService.newRevokeAllTokenProcessor()
                            .request(RegisterPushServicesService.this, gcmID, baiduID, new RequestCallback<Boolean>() {
                                @Override
                                public void onRequestSuccess(Boolean result) {
                                    Logger.d("RevokeAPI Success:" + result);
                                    SharedPrefHelper.saveData(RegisterPushServicesService.this, "REVOKE_API_CALLED", true);
                                }

                                @Override
                                public void onRequestFailed(String error) {
                                    Logger.d("RevokeAPI Failed: " + error);
                                    if(retryCount > -1) {
                                        mHandler.postDelayed(revokeAPICall, 30 * 1000);
                                        retryCount--;
                                    }
                                }
                            });
                }
                else if(retryCount > 0) {
                    mHandler.postDelayed(revokeAPICall, 30 * 1000);
                    retryCount--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Check the device to make sure it has the Google Play Services APK.
     *
     * @return whether Google Play Services are available
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            Logger.e("This device is not supported.");
            return false;
        }
        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        // The ID lives in a preferences file named by TAG, separate from SharedPrefHelper data.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.e("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A stored ID with no version gets Integer.MIN_VALUE, which never matches a real version
        // code, so it counts as absent.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.e("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Own package not found is turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncRegister().execute();
    }

    /**
     * gcm.register blocks, so registration runs off the main thread.
     */
    private class AsyncRegister extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(RegisterPushServicesService.this);
                }
                Logger.e("registering gcm");
                // If register throws, neither the backend send nor the local store happens. The ID
                // is stored locally even when the backend call later fails, because that call only
                // logs its outcome.
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;
                Logger.e("Device registered");

                // Send the registration ID to the backend.
                sendRegistrationIdToBackend(regid);

                // Persist the regID - no need to register again.
                storeRegistrationId(RegisterPushServicesService.this, regid);
            } catch (Exception ex) {
                msg = "BLEError :" + ex.getMessage();
                ex.printStackTrace();
            }
            return msg;
        }

        /**
         * Sends the registration ID to the backend as a Google Play device token.
         */
        private void sendRegistrationIdToBackend(String regid) {
            misoService.newDeviceTokenProcessor()
                    .request(RegisterPushServicesService.this, regid,GOOGLE_PLAY,
                            new RequestCallback<Boolean>() {
                                @Override
                                public void onRequestSuccess(Boolean result) {
                                    Logger.e("GCM Server regid success");
                                }

                                @Override
                                public void onRequestFailed(String error) {
                                    Logger.e("GCM Server regid failed", error);
                                }
                            });
        }

        /**
         * Stores the registration ID and the app versionCode in the
         * application's {@code SharedPreferences}.
         *
         * @param context application's context.
         * @param regId   registration ID
         */
        private void storeRegistrationId(Context context, String regId) {
            final SharedPreferences prefs = getGCMPreferences(context);
            int appVersion = getAppVersion(context);
            Logger.e("Saving regId on app version " + appVersion);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);
            // commit writes synchronously, which is acceptable on this background thread.
            editor.commit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
