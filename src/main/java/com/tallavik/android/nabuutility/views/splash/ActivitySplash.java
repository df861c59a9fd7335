/*
 * Decides where the app goes on launch. First use is gated behind an agreement dialog, and devices
 * that are too old or lack Bluetooth Low Energy are turned away. If a companion lite package is
 * installed, the user is asked to remove it; the app then routes to the welcome screen or the main
 * screen. launchApp picks the route from first-run state, the stored user and token validity: with
 * an expired access token and a network it runs AsyncAutoLogin with a 60-second fallback timer,
 * otherwise it fetches the band list directly. Band results flow into AsyncUpdateDB, whose
 * completion calls gotoMain, and gotoMain starts background sync work before opening the main
 * screen.
 */
package com.tallavik.android.nabuutility.views.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.JobIntentService;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.iconhelper.CupboardIconSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncAutoLogin;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.services.CountryFinderService;
import com.tallavik.android.nabu.controller.services.SyncGoalService;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.signin.ActivityUnverifiedAccount;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivitySplash extends BaseActivity {
    /**
     * Shared-preference key for the agreement flag; it is read in onCreate and written true only
     * by the dialog's agree button.
     */
    private final String EULA = "EULA_ACCEPT";

    boolean clickedOK = false;

    /**
     * Main-looper handler that carries the 500 ms launch delay and the 60 s auto-login timeout;
     * gotoWelcome and gotoMain call removeCallbacksAndMessages(null) so neither runnable fires
     * after navigation.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private boolean hasUserAgree = false;

    /**
     * Request codes that onActivityResult uses to tell the unverified-account screen from the
     * uninstall screen.
     */
    private static final int UNVERIFIED_ACCOUNT_REQUEST = 201;
    private static final int UNINSTALL_PACKAGE_REQUEST = 202;

    // Set on back press so a pending gotoMain() does not open the main screen
    boolean hasUserPressBack = false;

    // Set while auto-login runs; a timeout falls back to the main screen if it never calls back
    boolean isTryAutoLoginCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);

        // we want to open db to trigger onCreate and onUpgrade
        CupboardIconSQLiteOpenHelper.getHelper(this).getWritableDatabase();

        hasUserAgree = SharedPrefHelper.getBooleanData(this, EULA);

        if (hasUserAgree){
            startTheApp();
        } else{
            // Runs only on the not-yet-agreed path, so the notification whitelist is stored on a
            // launch that still shows the agreement.
            NotificationWhitelistFactory.getInstance().save(this);

            SpannableString s = new SpannableString(getString(R.string.eula_message));
            try {
                // Links are not added when the device model reports A5000; any exception from
                // linkifying is swallowed so the plain message still shows.
                if (!Build.MODEL.equalsIgnoreCase("A5000")) {
                    Linkify.addLinks(s, Linkify.ALL);
                }
            } catch (Exception e){

            }


            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // startTheApp runs before the flag is saved; the saved flag is what
                            // lets later launches skip this dialog.
                            startTheApp();
                            SharedPrefHelper.saveData(ActivitySplash.this, EULA, true);
                        }
                    })
                    .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining closes the splash without saving anything, so the dialog
                            // appears again on the next launch.
                            finish();
                        }
                    })
                    .setMessage(s)
                    .setCancelable(false);

            AlertDialog dialog = builder.create();
            // The message view exists only after show(), so the link movement method is set
            // afterwards to make the linkified text tappable.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Checks support in order: an SDK below Jelly Bean MR2 first, then BLE, each with a
     * non-cancelable dialog whose OK finishes the activity. Only a supported device goes on to
     * launch or to the uninstall screen.
     */
    private void startTheApp(){
        try {
            // The country lookup starts before the support checks; a failure to start it is only
            // printed.
            startService(new Intent(this, CountryFinderService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.the_razer_nabu_is_not_compatible_))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else if (!Utility.hasBLE(this)) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.your_phone_do_not_support_ble_protocol_)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        } else {

            // The stored login flag is deleted once the SDK user counts as verified; an unverified
            // user keeps it.
            if (SharedPrefHelper.getBooleanData(this, "WECHAT_LOGIN")) {
                UserDataV7 oldModel = AppSingleton.getInstance().getSDKUserData(this);
                if (Utilities.isUserVerified(oldModel)) {
                    SharedPrefHelper.deleteData(this, "WECHAT_LOGIN");
                }
            }

            // If the lite package is installed, launching waits for ActivityUninstall;
            // onActivityResult continues with launchApp on RESULT_OK and finishes on any other
            // result.
            if (Utility.isPackageNameExisted(this, "com.tallavik.android.nabuutilitylite")) {
                startActivityForResult(new Intent(this, ActivityUninstall.class), UNINSTALL_PACKAGE_REQUEST);
            } else {
                // Posted on the shared handler so that a later gotoWelcome or gotoMain can drop it
                // if it has not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchApp();
                    }
                }, 500);
            }

        }
    }

    @Override
    protected void onResume() {
        if (clickedOK)
            launchApp();
        // Reset each time the screen comes forward, so returning here lets gotoMain open the main
        // screen again.
        hasUserPressBack = false;
        super.onResume();
    }

    /**
     * First run goes to welcome. A current user with a valid refresh token goes to main when
     * offline; when online it goes through auto-login if the access token has expired, and
     * otherwise through a band-list refresh. No user, or an invalid refresh token, goes to
     * welcome.
     */
    private void launchApp() {
        try {
            // Logs only whether the tokens are present, never their values; any exception here is
            // printed and routing still goes on.
            Log.e("Refresh Token", "present: " + (synapseService.getRefreshToken(ActivitySplash.this) != null));
            Log.e("Access Token", "present: " + (synapseService.getAccessToken(ActivitySplash.this).accessToken != null));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Notification configs are built only when none has been set up yet.
        if (!Utility.hasNotificationSetup(this)) {
            initNotificationItemConfigs(ActivitySplash.this);
        }

        if (Utility.isFirstRun(ActivitySplash.this)) {
            // The user agent is stored on first run before the welcome screen opens.
            SharedPrefUtility.saveUserAgent(this);
            gotoWelcome();
        } else {
            if (synapseService.haveCurrentUser(ActivitySplash.this) && synapseService.isValidRefreshToken()) {
                long expiry = synapseService.getAccessToken(this).expiry;
                // Expiry is compared in milliseconds with the current time, e.g. expiry 1000 and
                // now 2000 counts as expired and takes the auto-login path.
                if (System.currentTimeMillis() > expiry) {
                    if (Utility.isNetworkConnected(this)) {

                        // On success the band list is requested and passed to AsyncUpdateDB,
                        // which syncs paired devices and the fitness DB before opening main.
                        AsyncAutoLogin tryAutoLogin = new AsyncAutoLogin(new WeakReference<>(this), new AsyncTaskListener() {
                            @Override
                            public void onSuccess() {
                                // Clearing the flag before the band request keeps the 60 s timer
                                // from cancelling the task and jumping to main while that request
                                // is still pending.
                                isTryAutoLoginCalled = false;
                                misoService.newBandListProcessor()
                                        .request(ActivitySplash.this, new RequestCallback<NabuBand[]>() {
                                            @Override
                                            public void onRequestSuccess(NabuBand[] nabuBands) {
                                                new AsyncUpdateDB()
                                                        .execute(new NabuBand[][]{nabuBands});

                                            }

                                            @Override
                                            public void onRequestFailed(String s) {
                                                Logger.d(s);
                                                // An empty outer array makes doInBackground skip the
                                                // paired-device sync (bands.length is 0), but it
                                                // still updates the fitness DB and then opens main.
                                                new AsyncUpdateDB()
                                                        .execute(new NabuBand[][]{});
                                            }
                                        });
                            }

                            @Override
                            public void onFailure(String error) {
                                isTryAutoLoginCalled = false;
                                // The registration key is taken as the second comma-separated
                                // field of the error, e.g. an error "X,abc" where X contains the
                                // constant yields the key "abc".
                                if (!TextUtils.isEmpty(error) && error.contains(Constants.SP_REGISTRATION_KEY)) {
                                    String key = error.split(",")[1];
                                    Intent intent = new Intent(ActivitySplash.this, ActivityUnverifiedAccount.class);

                                    UserDataV7 oldModel = AppSingleton.getInstance().getSDKUserData(ActivitySplash.this);
                                    // The unverified-account screen needs the first stored email
                                    // login; with no SDK user or no email login the app falls back
                                    // to welcome.
                                    if (oldModel != null && oldModel.GetEmailLoginCount() > 0) {
                                        String email = oldModel.GetEmailLogin(0).Login;
                                        intent.putExtra(Constants.EXTRA_EMAIL, email);
                                        intent.putExtra(Constants.SP_REGISTRATION_KEY, key);
                                        // Whatever result this screen returns, onActivityResult
                                        // sends the app to welcome.
                                        startActivityForResult(intent, UNVERIFIED_ACCOUNT_REQUEST);
                                    }
                                    else{
                                        gotoWelcome();
                                    }
                                } else {
                                    gotoWelcome();
                                }
                            }

                        });
                        tryAutoLogin.execute();
                        // Set after execute; the timeout runnable below reads it, and both
                        // callbacks clear it.
                        isTryAutoLoginCalled = true;

                        // If neither callback has cleared the flag within 60000 ms, the task is
                        // cancelled and the app opens main with its existing credentials.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if(isTryAutoLoginCalled && tryAutoLogin != null) {
                                    tryAutoLogin.cancel(true);
                                    isTryAutoLoginCalled = false;

                                    gotoMain();
                                }
                            }
                        }, 60000);

                    } else {
                        // Offline with an expired access token still goes to main.
                        gotoMain();
                    }

                } else if (Utility.isNetworkConnected(this)) {
                    // The access token is still valid and a network is up, so the band list is
                    // refreshed without logging in again.
                    misoService.newBandListProcessor()
                            .request(ActivitySplash.this, new RequestCallback<NabuBand[]>() {
                                @Override
                                public void onRequestSuccess(NabuBand[] nabuBands) {
                                    new AsyncUpdateDB()
                                            .execute(new NabuBand[][]{nabuBands});
                                }

                                @Override
                                public void onRequestFailed(String s) {
                                    Logger.d(s);
                                    new AsyncUpdateDB()
                                            .execute(new NabuBand[][]{});
                                }
                            });
                } else {
                    gotoMain();
                }
            } else {

                gotoWelcome();
            }
        }
    }

    /**
     * Each whitelisted package that is installed gets its label and is added enabled, unless an
     * equal config (per NotificationItemConfig's equals) is already stored; packages that are not
     * installed are skipped. The alarm and incoming-call entries are appended on every call, then
     * the whole list is saved.
     */
    private void initNotificationItemConfigs(Context context) {
        List<NotificationItemConfig> configs = getNotificationItemConfigsFromDB(context);

        List<String> list = NotificationWhitelistFactory.getInstance().getWhiteAppList(this).getWhiteList();
        for (int i = 0; i < list.size(); i++) {
            NotificationItemConfig item = new NotificationItemConfig();
            item.packageName = list.get(i);
            ApplicationInfo info = getAppInfo(item.packageName);
            if (info != null) {
                item.appName = info.loadLabel(getPackageManager()).toString();
                if (!configs.contains(item)) {
                    item.isEnable = true;
                    configs.add(item);
                }
            }
        }

        NotificationItemConfig alarm = new NotificationItemConfig(".alarm", getString(R.string.alarms));
        alarm.isEnable = true;
        alarm.colorCode = new int[]{0, 0, 0};
        alarm.vibration = new int[]{0, 0, 0};
        configs.add(alarm);

        NotificationItemConfig incoming = new NotificationItemConfig(".incoming", getString(R.string.incoming_call));
        incoming.isEnable = true;
        incoming.colorCode = new int[]{1, 1, 1};
        incoming.vibration = new int[]{0, 0, 0};
        configs.add(incoming);

        DatabaseHelper db = DatabaseHelper.getInstance(context);
        db.saveAll(configs);
    }

    /**
     * Returns every stored config; initNotificationItemConfigs adds to this list before saving it
     * back.
     */
    private List<NotificationItemConfig> getNotificationItemConfigsFromDB(Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        NotificationItemConfig example = new NotificationItemConfig();
        List<NotificationItemConfig> all = db.queryAll(example);
        return all;
    }

    /**
     * Returns null when the package is not installed, which lets the caller skip that whitelist
     * entry.
     */
    private ApplicationInfo getAppInfo(String packageName) {
        ApplicationInfo app;
        PackageManager packageManager = getPackageManager();
        try {
            app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            app = null;
        }
        return app;
    }

    private void gotoWelcome() {
        // Drops the pending launch delay or auto-login timeout so it cannot fire after this screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(ActivitySplash.this, ActivityWelcome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A target extra from the launch intent is forwarded so the welcome screen receives it.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_TARGET")) {
            intent.putExtra("EXTRA_TARGET", getIntent().getStringExtra("EXTRA_TARGET"));
        }

        startActivity(intent);

        finish();
    }

    private void gotoMain() {
        // Ignored after back was pressed, so a late band callback or the auto-login timeout cannot
        // open main once the user has left.
        if(hasUserPressBack)
            return;

        SharedPrefHelper.saveData(this, "SYNC_IN_PROGRESS", false);

        try {
            NabuSettings band = BandSettingsFactory.getInstance().loadSettings(this);
            // The pulse alarm is configured only when settings load and Pulse is 1; a load failure
            // is printed and navigation continues.
            if (band != null && band.Pulse == 1) {
                ReceiverUtils.configurePulseAlarmManager(ActivitySplash.this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A time-zone report is queued when none has been recorded yet or a change is flagged; 11
        // is the job id passed to enqueueWork.
        if (TextUtils.isEmpty(SharedPrefHelper.getStringData(this, "LAST_TIME_ZONE_REPORTED"))
                || SharedPrefHelper.getBooleanData(this, "IS_TIME_ZONE_CHANGED")) {
            Intent intent = new Intent(ActivitySplash.this, TimeZoneChangedReportService.class);
            try {
                JobIntentService.enqueueWork(getApplication(), TimeZoneChangedReportService.class, 11, intent);
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        try {
            Intent intentSync = new Intent(ActivitySplash.this, UserProfileService.class);
            startService(intentSync);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intentSyncGoal = new Intent(ActivitySplash.this, SyncGoalService.class);
            startService(intentSyncGoal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BandSettingsFactory.getInstance().syncSettingsWithServer(ActivitySplash.this);

        // The alarm manager runs only while at least one paired device is stored; with none it is
        // stopped.
        if (AppSingleton.getInstance().getPairedDeviceList(this).size() > 0) {
            Utilities.setAlarmManager(this);
        } else {
            Utilities.stopAlarmManager(this);
        }

        TextUtils.isEmpty(SharedPrefHelper.getStringData(this, "Hand_SHAKE_LIST"));

        Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
        startActivity(intent);
        // Clearing after starting main also drops the auto-login timer if it is still pending.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The unverified-account screen always leads to welcome regardless of its result code.
        if (requestCode == UNVERIFIED_ACCOUNT_REQUEST) {
            gotoWelcome();
        } else if (requestCode == UNINSTALL_PACKAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                launchApp();
            } else
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, which closes the screen while login or band callbacks may still arrive
        // and call gotoMain.
        hasUserPressBack = true;
        super.onBackPressed();
    }

    /**
     * Runs the device and fitness DB sync off the main thread, then calls gotoMain on the main
     * thread. execute receives a NabuBand[][], so bands[0] is the fetched array; exceptions from
     * either sync are printed and main still opens.
     */
    private class AsyncUpdateDB extends AsyncTask<NabuBand[], Void, Void> {
        @Override
        protected Void doInBackground(NabuBand[]... bands) {

            try {
                if (bands != null && bands.length > 0 && bands[0] != null) {
                    DeviceUtils.syncPairedDeviceList(ActivitySplash.this, bands[0]);
                }
                DeviceUtils.updateFitnessDB(ActivitySplash.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            gotoMain();
            super.onPostExecute(aVoid);
        }
    }

    private void showEULA() {


    }
}
