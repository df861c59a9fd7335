/*
 * Completes a WeChat OAuth sign-in: the WeChat SDK delivers its auth response to this activity,
 * and the auth code is exchanged for a service login on a background task. onResume hands the
 * current intent to the IWXAPI once, and onResp passes any code to loginWithWechat.
 * AsyncWechatRegister logs in, loads the user, and then either opens the account-linking screen or
 * runs gotoMain. gotoMain starts the profile and goal services, fetches the band list, and updates
 * the local database through AsyncUpdateDB before gotoNext opens the main screen. Any failure ends
 * in gotoLogin, and shared preferences carry the login flag and user ids between steps.
 */
package com.tallavik.android.nabuutility.wxapi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncGoalService;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.wechat.ActivityWeChatLinkStart;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tallavik.synapsesdk.AuthenticationException;
import com.tallavik.synapsesdk.CopException;
import com.tallavik.synapsesdk.InvalidTokenException;
import com.tallavik.synapsesdk.NotLoggedInException;
import com.tallavik.synapsesdk.UserDataV7;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and used only in onResume, to route the current intent's SDK payload to
     * this activity's onReq or onResp.
     */
    private IWXAPI api;
    /**
     * Kept so that onBackPressed can cancel a login in flight; it stays null until a non-empty
     * auth code arrives.
     */
    private AsyncWechatRegister asyncWechatRegister = null;
    /**
     * Set once the current intent has been given to the SDK, so that later resumes, such as
     * returning from another screen, do not process the same response again.
     */
    private boolean intentHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_fullscreen_progress);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Restoring the flag after recreation, such as a rotation, stops the same auth response
        // from being submitted a second time.
        if (savedInstanceState != null) {
            intentHandled = savedInstanceState.getBoolean("INTENT_HANDLED", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("INTENT_HANDLED", intentHandled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!intentHandled) {
            intentHandled = true;
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent and clearing the flag makes the next onResume pass this new intent
        // to the SDK.
        setIntent(intent);
        intentHandled = false;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.e("WeChat OAuth req: " + baseReq.openId + " " + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        String returnCode = "";
        // Only the success case reads a code, by casting the response to SendAuth.Resp; every
        // other case leaves returnCode empty.
        switch (baseResp.errCode) {
            case 0:
                returnCode = ((SendAuth.Resp) baseResp).code;
                result = "WeChat OAuth result: Success";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "WeChat OAuth result: " + "Auth denied";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "WeChat OAuth result: " + "Cancel by User";
                break;
            default:
                result = "WeChat OAuth result: " + "Unknown Error";
                break;
        }

        Logger.e(result);
        // Called for every outcome; an empty code leads loginWithWechat to gotoLogin.
        loginWithWechat(returnCode);
    }

    private void loginWithWechat(String returnCode) {
        // A null or empty code goes straight back to the welcome screen; otherwise a new login
        // task receives the code as its only argument.
        if (TextUtils.isEmpty(returnCode)) gotoLogin();
        else {
            asyncWechatRegister = new AsyncWechatRegister();
            asyncWechatRegister.execute(returnCode);
        }
    }

    private void gotoMain() {
        // Clears the flag that onPostExecute set to true just before it called this method.
        SharedPrefHelper.saveData(this, "WECHAT_LOGIN", false);
        // Each service start has its own try block, so a throw from one start does not skip the
        // other or the delayed work below.
        try {
            startService(new Intent(this, UserProfileService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            startService(new Intent(this, SyncGoalService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Everything after this point runs on the main thread, 7 milliseconds after posting.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String oldTimeZone = SharedPrefHelper.getStringData(WXEntryActivity.this, "LAST_TIME_ZONE_REPORTED");
                // A time zone report is queued when none has been saved yet or when the changed
                // flag is set.
                if (TextUtils.isEmpty(oldTimeZone) || (SharedPrefHelper.getBooleanData(WXEntryActivity.this, "IS_TIME_ZONE_CHANGED"))) {
                    Intent intent = new Intent(WXEntryActivity.this, TimeZoneChangedReportService.class);

                    try {
                        JobIntentService.enqueueWork(getApplication(), TimeZoneChangedReportService.class, 11, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Success and failure both continue to AsyncUpdateDB, so the user always reaches
                // gotoNext; on failure the task gets no arrays and only the fitness database is
                // updated.
                misoService.newBandListProcessor().request(WXEntryActivity.this, new RequestCallback<NabuBand[]>() {
                    @Override
                    public void onRequestSuccess(NabuBand[] data) {
                        Logger.d("Get device list from server");
                        new AsyncUpdateDB().execute(data);
                    }

                    @Override
                    public void onRequestFailed(String error) {
                        Logger.d(error);
                        new AsyncUpdateDB().execute();
                    }
                });
            }
        }, 7);
    }

    private void gotoNext() {
        // sync local settings with server
        BandSettingsFactory.getInstance().syncSettingsWithServer(this);

        // start the background alarm only when a device is paired
        if (AppSingleton.getInstance().getPairedDeviceList(this).size() > 0) {
            Utilities.setAlarmManager(WXEntryActivity.this);
        } else {
            Utilities.stopAlarmManager(WXEntryActivity.this);
        }

        Intent i;
        i = new Intent(WXEntryActivity.this, ActivityMain.class);
        startActivity(i);
        // Finishing removes the progress screen, so Back from the main screen does not return
        // here.
        finish();
    }

    /**
     * Runs the database work off the main thread, then continues the flow through gotoNext in
     * onPostExecute.
     */
    private class AsyncUpdateDB extends AsyncTask<NabuBand[], Void, Void> {
        @Override
        protected Void doInBackground(NabuBand[]... cords) {
            try {
                // No band array, as after a failed request, leaves the stored paired list as it
                // is.
                if (cords == null || cords.length == 0 || cords[0] == null) {

                } else {
                    NabuBand[] paired = cords[0];
                    DeviceUtils.syncPairedDeviceList(WXEntryActivity.this, paired);
                }

                // Runs in both cases; an exception from either step is printed and swallowed, so
                // onPostExecute still calls gotoNext.
                DeviceUtils.updateFitnessDB(WXEntryActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            gotoNext();
            super.onPostExecute(aVoid);
        }
    }

    // async task for logging in with the wechat auth code
    private class AsyncWechatRegister extends AsyncTask<String, Void, UserDataV7> {
        /**
         * Obtained in onPreExecute on the main thread and used by both doInBackground and
         * onPostExecute.
         */
        SynapseService synapseService;

        @Override
        protected void onPreExecute() {
            synapseService = APIModule.getInstance().provideSynapseService();
            super.onPreExecute();
        }

        @Override
        protected UserDataV7 doInBackground(String... wechat_token) {
            // When offline, the user is notified and null is returned, which makes onPostExecute
            // call gotoLogin.
            if (Utility.isNetworkConnected(WXEntryActivity.this)) {
                // Login
                try {
                    // wechat_token[0] is the auth code passed to execute by loginWithWechat.
                    synapseService.login(WXEntryActivity.this, "1", wechat_token[0], "wechat", "1", "Nabu");
                    UserDataV7 sdkUser = null;
                    // A failure while fetching user data leaves sdkUser null; an
                    // AuthenticationException from login skips the fetch, and both paths give
                    // null.
                    try {
                        sdkUser = synapseService.getUserData(WXEntryActivity.this);
                    } catch (NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (CopException e) {
                        e.printStackTrace();
                    } catch (InvalidTokenException e) {
                        e.printStackTrace();
                    }

                    return sdkUser;
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                }

                return null;
            } else {
                ViewsUtils.notifyUser(WXEntryActivity.this, getString(R.string.no_network_connection));
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserDataV7 result) {
            super.onPostExecute(result);
            String _id = "";
            // Success needs both a fetched user and a non-empty id from a logged-in session.
            if (synapseService.isLoggedin(WXEntryActivity.this))
                _id = synapseService.getId(WXEntryActivity.this);
            else _id = "";
            if (result != null && !TextUtils.isEmpty(_id)) {
                SharedPrefHelper.saveData(WXEntryActivity.this, "WECHAT_LOGIN", true);

                SharedPrefHelper.saveData(WXEntryActivity.this, "USER_UUID", _id);
                // equalsIgnoreCase on a null previous id is false, so a first login also wipes
                // local data; a different user id does the same and clears the paired device list.
                String prev_user_id = SharedPrefHelper.getStringData(WXEntryActivity.this, "LAST_USER_UUID");
                if (!_id.equalsIgnoreCase(prev_user_id)) {
                    // delete all old data
                    SharedPrefHelper.saveData(WXEntryActivity.this, "LAST_USER_UUID", _id);
                    AppSingleton.getInstance().deleteAll(WXEntryActivity.this);
                    AppSingleton.getInstance().getPairedDeviceList(WXEntryActivity.this).clear();
                }
                // set current user
                AppSingleton.getInstance().setSDKUserData(WXEntryActivity.this, result);

                // A verified user continues to gotoMain; otherwise the account-linking screen
                // opens and this activity finishes.
                if (Utilities.isUserVerified(result)) gotoMain();
                else {
                    Intent intent = new Intent(WXEntryActivity.this, ActivityWeChatLinkStart.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                gotoLogin();
            }
        }
    }

    private void gotoLogin() {
        // CLEAR_TOP brings up the welcome screen and removes the activities above it in the task;
        // finish closes this one.
        Toast.makeText(this, R.string.wechat_login_not_successful, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(this, ActivityWelcome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (asyncWechatRegister != null) {
            // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
            // onPostExecute, so the login result does not route the user.
            asyncWechatRegister.cancel(true);
        }
        gotoLogin();
        super.onBackPressed();
    }
}
