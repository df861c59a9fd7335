/*
 * Drives the sign-in screen. Launch extras decide whether the screen links a WeChat account,
 * serves an SDK caller or does a normal sign-in, and both the email and WeChat buttons require
 * four runtime permissions before they act. Credentials go to the presenter, which reports back
 * through the view methods. On success, profile and goal services start, a delayed task reports
 * the time zone and fetches the band list, and AsyncUpdateDB updates the local database. gotoNext
 * may then detour through notification-listener settings before finalStep picks the exit route,
 * with clickedOK carrying that detour across onResume.
 */
package com.tallavik.android.nabuutility.views.signin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.SyncGoalService;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.system.events.NabuOpenSDKSignInEvent;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActivitySignIn extends BaseActivity implements SignInView
{
    /**
     * Set from the WECHAT_LOGIN launch extra; when true the screen acts as an account-link step
     * that returns a result to its caller instead of opening the main screen.
     */
    boolean isWechatLogin = false;

    BleEventBus mBleEventBus;

    @BindView(R.id.etEmail)
    EditText email;
    @BindView(R.id.etPassword)
    EditText password;
    @BindView(R.id.btnSignIn)
    Button btnSignIn;
    @BindView(R.id.tvForgotPassword)
    TextView forgotPassword;
    @BindView(R.id.tvWeChatLinkText)
    TextView tvWeChatLinkText;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.llAlternative)
    View llAlternativeLogin;

    /**
     * Holds the dialog from the latest showProgress call, which hideProgress dismisses.
     */
    ProgressDialog progressBar;

    private SignInPresenter presenter;
    IWXAPI weChatAPI;
    /**
     * True between opening notification-listener settings and the next onResume, which then runs
     * finalStep and clears it.
     */
    boolean clickedOK = false;
    /**
     * Cached grant states for the four runtime permissions: filled in onCreate, updated in
     * onRequestPermissionsResult, and read by havePermission and requestPermission.
     */
    boolean hasLocation = true;
    boolean hasStorage = true;
    boolean hasPhone = true;
    boolean hasContacts = true;
    /**
     * Remembers which button started the permission request, so onRequestPermissionsResult can
     * repeat weChat or signIn after a grant.
     */
    boolean isWechatLoginClicked = false;
    /**
     * True only when launched with EXTRA_TARGET equal to TARGET_NABUSDK; success is then posted on
     * the BLE event bus, and back navigation passes the same target on to the welcome screen.
     */
    boolean fromNabuOpenSDK = false;

    /**
     * Matched in onRequestPermissionsResult; any other request code goes to the superclass.
     */
    private static final int REQUEST_PERMISSION_CODE = 103;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_signin);
        // Binding must follow setContentView so the annotated views exist; the visibility and
        // title calls below use them.
        ButterKnife.bind(this);
        mBleEventBus = BleEventBus.getInstance();
        presenter = new SignInPresenterImpl(this);
        Bundle intent =  getIntent().getExtras();
        if (intent != null) {
            if (intent.containsKey("WECHAT_LOGIN")) {
                isWechatLogin = intent.getBoolean("WECHAT_LOGIN");
            }
            // Needs both the key and the exact string; any other EXTRA_TARGET value leaves the
            // flag false.
            if (intent.containsKey("EXTRA_TARGET") && TextUtils.equals(intent.getString("EXTRA_TARGET"), "TARGET_NABUSDK")){
                fromNabuOpenSDK = true;
            }
        }
        // Check and set login visibility for alternative login
        Locale locale = Locale.getDefault();
        // Only an exact match of the default locale with SIMPLIFIED_CHINESE (zh_CN) shows the
        // alternative login row, so zh_TW or en_US both hide it.
        if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            llAlternativeLogin.setVisibility(View.VISIBLE);
        } else {
            llAlternativeLogin.setVisibility(View.GONE);
        }
        if (isWechatLogin) {
            tvWeChatLinkText.setVisibility(View.VISIBLE);
            tvTitle.setText(R.string.link_accounts);
        } else {
            tvWeChatLinkText.setVisibility(View.GONE);
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard up on entry; onPause hides it again using the title view's window
        // token.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Snapshot taken once here; from then on the flags change only in
        // onRequestPermissionsResult.
        hasStorage  = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        hasLocation = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        hasContacts = ContextCompat.checkSelfPermission(this, READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        hasPhone = ContextCompat.checkSelfPermission(this, READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showProgress() {
        progressBar = ProgressDialog.show(this, null,
                getString(R.string.sign_in_progress_message), true);
    }

    @Override
    public void hideProgress() {
        // Guards against hiding before any showProgress call; an exception from dismiss is printed
        // and swallowed so the caller's flow continues.
        if (progressBar != null) {
            try {
                progressBar.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(tvTitle.getWindowToken(),0);
    }

    @Override
    public void setEmailError(String error) {
        if (email != null) {
            email.setError(error);
        }
    }

    @Override
    public void setPasswordError(String error) {
        if (password != null) {
            password.setError(error);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        // Does nothing while the activity is finishing or destroyed, so no screen or dialog is
        // started from a closing activity.
        if (!isDestroyed() && !isFinishing()) {
            // A message containing the registration key marker is split on commas, with the key
            // taken from the second field; for example "<marker>,k42" splits into ["<marker>",
            // "k42"] and opens ActivityUnverifiedAccount with key k42 and the typed email.
            if (!TextUtils.isEmpty(message) && message.contains(Constants.SP_REGISTRATION_KEY)) {
                String[] split = message.split(",");
                String registrationKey = split[1];
                Intent toUnverifiedAccount = new Intent(this, ActivityUnverifiedAccount.class);
                toUnverifiedAccount.putExtra(Constants.EXTRA_EMAIL, email.getText().toString());
                toUnverifiedAccount.putExtra(Constants.SP_REGISTRATION_KEY, registrationKey);
                startActivity(toUnverifiedAccount);
            } else {
                ViewsUtils.notifyUser(ActivitySignIn.this, message);
            }
        }
    }

    @Override
    public void onSignInSuccessful() {
        // Each service start has its own try block, so a failure to start the profile service does
        // not stop the goal sync.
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

        // update band list
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 500 ms after the services are started.
                String lastTimeZoneReported = SharedPrefHelper.getStringData(ActivitySignIn.this, "LAST_TIME_ZONE_REPORTED");
                boolean isTimeZoneChanged = SharedPrefHelper.getBooleanData(
                        ActivitySignIn.this,
                        "IS_TIME_ZONE_CHANGED");
                // A time-zone report is queued when none has been recorded yet (empty value) or
                // the stored changed flag is set; otherwise it is skipped.
                if (TextUtils.isEmpty(lastTimeZoneReported) || isTimeZoneChanged) {
                    Intent changedTimeZoneIntent = new Intent(ActivitySignIn.this, TimeZoneChangedReportService.class);
                    int JOB_ID = 11;
                    // Uses the application context and fixed job id 11 to hand the report to
                    // TimeZoneChangedReportService.
                    JobIntentService.enqueueWork(getApplication(), TimeZoneChangedReportService.class, JOB_ID, changedTimeZoneIntent);
                }
                // Both callbacks end in AsyncUpdateDB, so the flow reaches gotoNext even when the
                // band-list request fails.
                misoService.newBandListProcessor().request(ActivitySignIn.this, new RequestCallback<NabuBand[]>() {
                    @Override
                    public void onRequestSuccess(NabuBand[] nabuResult) {
                        Logger.d("Get device list from server");
                        new AsyncUpdateDB().execute(nabuResult);
                    }
                    @Override
                    public void onRequestFailed(String error) {
                        // Passing an empty varargs array makes doInBackground skip the
                        // paired-device sync and only refresh the fitness DB.
                        Logger.d(error);
                        //If sync failed, still go to next step
                        new AsyncUpdateDB().execute(new NabuBand[][]{});
                    }
                });
            }
        }, 500);
    }

    /**
     * Does the database work off the main thread, then continues the sign-in flow on the main
     * thread in onPostExecute.
     */
    private class AsyncUpdateDB extends AsyncTask<NabuBand[], Void, Void> {
        @Override
        protected Void doInBackground(NabuBand[]... params) {
            try {
                NabuBand[] nabuResult = null;

                // The paired list is synced only when a non-null band array was passed; the
                // failure path passes none.
                if (params != null && params.length > 0 && params[0] != null ) {
                    nabuResult = params[0];
                    DeviceUtils.syncPairedDeviceList(ActivitySignIn.this,nabuResult);
                }
                // Runs whether or not a band list arrived; an exception from either call is
                // printed and the task still returns null, so onPostExecute still runs.
                DeviceUtils.updateFitnessDB(ActivitySignIn.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Moves on to settings sync and the notification check only after the DB work has
            // finished.
            gotoNext();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Continue once the user is back from the notification settings
        if (clickedOK){
            finalStep();
            // Cleared after finalStep so a later resume does not repeat it.
            clickedOK = false;
        }
    }

    private void gotoNext() {
        // Runs after AsyncUpdateDB, so the paired list it reads has been through that update; with
        // zero paired devices the alarm manager is stopped instead of set.
        BandSettingsFactory.getInstance().syncSettingsWithServer(this);
        int numberOfDevice =  AppSingleton.getInstance().getPairedDeviceList(this).size();
        if (numberOfDevice >0)
        {
            Utilities.setAlarmManager(this);
        } else {
            Utilities.stopAlarmManager(this);
        }
        hideProgress();
        // Show system action notification access dialog
        if (!Utility.checkNotificationAccess(this))
        {
            // Not cancelable, so the user must press OK; finalStep is then deferred to onResume
            // through clickedOK, or run at once if the settings screen cannot be opened.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.system_notification_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If no activity handles this settings action, startActivity
                                // throws and the catch completes sign-in directly.
                                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                //This is action notification on the General Settings
                                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                Toast.makeText(ActivitySignIn.this, R.string.please_enable_nabu, Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Toast.makeText(ActivitySignIn.this, "Action Notification is not available.", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                                finalStep();
                                // Returns before clickedOK is set, because finalStep has already
                                // finished the activity.
                                return;
                            }
                            // Set once settings are opened, so the next onResume completes
                            // sign-in.
                            clickedOK = true;
                        }
                    })
                    .show();
        }
        else {
            finalStep();
        }
    }

    /**
     * Picks one of three exits in order: a WeChat link returns RESULT_OK to the caller, an SDK
     * launch posts a success event, and otherwise the main screen opens with NEW_TASK and
     * CLEAR_TOP. The WECHAT_LOGIN preference is reset on the first and third paths, and the
     * activity finishes in every case.
     */
    private void finalStep() {
        if (isWechatLogin) {
            setResult(Activity.RESULT_OK);
            SharedPrefHelper.saveData(this, "WECHAT_LOGIN", false);
        } else if (fromNabuOpenSDK) {
            mBleEventBus.post(new NabuOpenSDKSignInEvent(true));
        } else {
            Intent toMain = new Intent(this, ActivityMain.class);
            toMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toMain);
            SharedPrefHelper.saveData(this, "WECHAT_LOGIN", false);
        }
        finish();
    }

    @OnClick(R.id.tvForgotPassword)
    public void forgotPassword() {
        Intent toForgotPassword = new Intent(this, ActivityForgotPassword.class);
        // Forwards the currently typed email, which may be empty, under EXTRA_EMAIL.
        toForgotPassword.putExtra(Constants.EXTRA_EMAIL, email.getText().toString());
        startActivity(toForgotPassword);
    }

    @OnClick(R.id.btnSignIn)
    public void signIn() {
        if (havePermission()) {
            // Both fields are trimmed before validation, so leading and trailing spaces in the
            // password are dropped too.
            presenter.validateCredentials(this, email.getText().toString().trim(), password.getText().toString().trim());
        } else {
            // Records the source so that a later grant repeats signIn rather than weChat.
            isWechatLoginClicked = false;
            requestPermission();
        }
    }

    @OnClick(R.id.btnWeChat)
    public void weChat() {
        // Network is checked before permissions, so an offline tap never shows the permission
        // dialog.
        if (!Utility.isNetworkConnected(this)) {
            ViewsUtils.notifyUser(this, R.string.no_network_connection);
            return;
        }
        if (havePermission()) {
            onWeChatLoginClick();
        } else {
            isWechatLoginClicked = true;
            requestPermission();
        }
    }

    public void onWeChatLoginClick() {
        // Creates and registers the WeChat client with WECHAT_APP_ID, then branches on whether the
        // app is installed and on its supported API level.
        weChatAPI = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        weChatAPI.registerApp(WECHAT_APP_ID);
        if (!weChatAPI.isWXAppInstalled()) {
            Logger.e("WeChat is not installed.");
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.you_need_to_install_wechat_on_your_phone_download_wechat_now_)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            // Opens the store listing for the WeChat package through the market
                            // scheme.
                            Uri content_url = Uri.parse("market://details?id=com.tencent.mm");
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else if (weChatAPI.getWXAppSupportAPI() < 0x21020001) {
            // Below this supported API level the code only logs an error; no message is shown and
            // the screen stays open.
            Logger.e("ActivitySignUp", "Wechat time line supported version is not found.");
        } else {
            // Sends an auth request for the snsapi_userinfo scope and finishes this screen right
            // away, so nothing in this class handles the WeChat response.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            weChatAPI.sendReq(req);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // In link mode Back cancels with RESULT_CANCELED. Otherwise the welcome screen starts,
        // carrying the SDK target when set, before the default Back handling closes this one.
        if (isWechatLogin) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent(this, ActivityWelcome.class);
            if (fromNabuOpenSDK){
                intent.putExtra("EXTRA_TARGET", "TARGET_NABUSDK");
            }
            startActivity(intent);
            super.onBackPressed();
        }
    }

    private boolean havePermission(){
        // All four permissions are required; a single missing grant sends the button to
        // requestPermission instead.
        return hasStorage && hasLocation && hasContacts && hasPhone;
    }

    private void requestPermission(){
        // Collects only the missing permissions in storage, location, phone, contacts order; the
        // list grows past its initial capacity of 2 when more are missing.
        List<String> permissions = new ArrayList<>(2);
        if (!hasStorage){
            permissions.add(WRITE_EXTERNAL_STORAGE);
        }
        if (!hasLocation){
            permissions.add(ACCESS_FINE_LOCATION);
        }
        if (!hasPhone){
            permissions.add(READ_PHONE_STATE);
        }
        if (!hasContacts){
            permissions.add(READ_CONTACTS);
        }
        final String message;
        String message_append;
        // Uses the singular text for exactly one missing permission and the plural text otherwise.
        // For example, missing storage and phone gives the plural text, a blank line, then the
        // storage and phone labels on separate lines.
        if (permissions.size() == 1){
            message_append = getString(R.string.permission_request_message_single);
        } else {
            message_append = getString(R.string.permission_request_message_plural);
        }
        message_append += "\n";
        if (!hasStorage){
            message_append += "\n" + getString(R.string.storage);
        }
        if (!hasLocation){
            message_append += "\n" + getString(R.string.location);
        }
        if (!hasPhone){
            message_append += "\n" + getString(R.string.phone_call);
        }
        if (!hasContacts){
            message_append += "\n" + getString(R.string.contacts);
        }
        message = message_append;
        //Notify user that permission is required
        ViewsUtils.notifyUser(this, null,
                message,
                getString(R.string.ok), null,
                new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        // The system prompt appears only after the user presses OK in this
                        // explanation dialog.
                        ActivityCompat.requestPermissions(ActivitySignIn.this, permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CODE);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSION_CODE:
                // Seeds every permission with its cached state, then overwrites it with the
                // returned results, so permissions outside this request keep their old value. For
                // example, requesting only location and getting a grant, with storage already
                // granted, sets both hasStorage and hasLocation true.
                Map<String, Integer> permMap = new HashMap<>();
                permMap.put(WRITE_EXTERNAL_STORAGE, hasStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permMap.put(ACCESS_FINE_LOCATION, hasLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permMap.put(READ_CONTACTS, hasContacts ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permMap.put(READ_PHONE_STATE, hasPhone ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                //Replace old permission states by new ones
                for (int i = 0; i < permissions.length; i++) {
                    // If the prompt is cancelled the arrays are empty, and the cached states stay
                    // as they were.
                    permMap.put(permissions[i], grantResults[i]);
                }
                hasStorage = permMap.get(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                hasLocation = permMap.get(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                hasPhone = permMap.get(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                hasContacts = permMap.get(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                //check permission
                if (hasStorage && hasLocation && hasPhone && hasContacts){
                    if (isWechatLoginClicked){
                        weChat();
                    } else {
                        signIn();
                    }
                } else if (!hasStorage || !hasLocation) {
                    // Storage and location are mandatory: denying either only shows an explanation
                    // and stops. For example, denying both gives the plural message listing
                    // storage, then location.
                    String message = getString(R.string.cannot_continue_msg_single);
                    if (!hasStorage && !hasLocation) {
                        message = getString(R.string.cannot_continue_msg_plural);
                    }
                    message += "\n";
                    if (!hasStorage) {
                        message += "\n" + getString(R.string.storage);
                    }
                    if (!hasLocation) {
                        message += "\n" + getString(R.string.location);
                    }
                    ViewsUtils.notifyUser(this, getString(R.string.unable_to_continue),
                            message,
                            getString(R.string.ok), null, null);
                } else if (!hasPhone) {
                    // A phone denial is tolerated: OK repeats the original action with reduced
                    // functionality.
                    ViewsUtils.notifyUser(this, getString(R.string.limited_functionality),
                            getString(R.string.call_permission_deny_message),
                            getString(R.string.ok),
                            null,
                            new ViewsUtils.DialogActionListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    if (isWechatLoginClicked){
                                        weChat();
                                    } else {
                                        signIn();
                                    }
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                }
                            });
                    // Marking phone and contacts as granted lets the retry pass havePermission.
                    // The user is not asked again on this screen, and a contacts denial in the
                    // same round gets no separate notice.
                    hasPhone = true;
                    hasContacts = true;
                } else if (!hasContacts) {
                    ViewsUtils.notifyUser(this, getString(R.string.limited_functionality),
                            getString(R.string.contacts_permission_deny_message),
                            getString(R.string.ok),
                            null,
                            new ViewsUtils.DialogActionListener() {
                                @Override
                                public void onPositiveButtonClicked() {
                                    if (isWechatLoginClicked){
                                        weChat();
                                    } else {
                                        signIn();
                                    }
                                }

                                @Override
                                public void onNegativeButtonClicked() {

                                }
                            });
                    // A contacts denial alone is tolerated the same way; forcing the flag true
                    // lets the retried action skip the prompt.
                    hasContacts = true;
                }
                break;
            default:
                // Requests with other codes go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
