/*
 * Runs a two-step sign-up. A credentials fragment passes the email and password to
 * onNextBtnClicked, which swaps in the about-you fragment, and that fragment hands the profile to
 * createAccount. Account creation waits on four runtime permissions tracked in boolean fields.
 * Missing permissions are requested, and the result handler either stops with a dialog or calls
 * the presenter. On success, onSignUpSuccessful starts background setup, and once notification
 * access is granted, next goes to the main screen or signals the SDK caller.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.controller.services.TimeZoneChangedReportService;
import com.tallavik.android.nabu.controller.system.events.NabuOpenSDKSignInEvent;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the presenter's view interface and both fragments' listener interfaces, so the whole
 * flow calls back into this one activity.
 */
public class ActivitySignUp extends BaseActivity implements SignUpView,
        F_AboutYou.F_AboutYou_Listener,
        F_Sign_Up.F_Signup_listener {
    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int REQUEST_PERMISSION_CODE = 103;

    BleEventBus mBleEventBus;

    ProgressDialog progressBar;
    private SignUpPresenter presenter;
    /**
     * Set from the WECHAT_LOGIN extra. When true, the activity returns RESULT_OK or
     * RESULT_CANCELED to its caller instead of opening the welcome screen on back.
     */
    boolean isWechatLogin = false;
    /**
     * Profile from the about-you fragment, kept so the account can be created after the permission
     * round trip and so getUserData can refill that fragment.
     */
    UserDataV7 mUserData = null;

    String email = "";
    String password = "";

    /**
     * Set when the user is sent to the notification-listener settings; onResume then runs next
     * once on return and clears the flag.
     */
    boolean clickedOK = false;
    boolean hasLocation = true;
    boolean hasStorage = true;
    boolean hasPhone = true;
    boolean hasContacts = true;
    boolean fromNabuOpenSDK = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (clickedOK){
            next();
            clickedOK = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_sign_up);
        ButterKnife.bind(this);
        mBleEventBus = BleEventBus.getInstance();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WECHAT_LOGIN"))
                isWechatLogin = extras.getBoolean("WECHAT_LOGIN");

            // The SDK path is taken only when EXTRA_TARGET equals TARGET_NABUSDK exactly; any
            // other value leaves fromNabuOpenSDK false.
            if (extras.containsKey("EXTRA_TARGET")
                    && TextUtils.equals(extras.getString("EXTRA_TARGET"), "TARGET_NABUSDK")) {
                fromNabuOpenSDK = true;
            }
        }

        // Only a fresh start adds the first fragment, because after recreation the fragment
        // manager restores the existing back stack. That first fragment is itself on the back
        // stack, which onBackPressed relies on.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new F_Sign_Up(), F_Sign_Up.class.getSimpleName())
                    .addToBackStack(F_Sign_Up.class.getSimpleName())
                    .commit();
        }
        presenter = new SignUpPresenterImpl(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                0);

        // Permission state is read once here; createAccount relies on these flags rather than
        // checking again.
        hasStorage = ContextCompat.checkSelfPermission(ActivitySignUp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        hasLocation = ContextCompat.checkSelfPermission(ActivitySignUp.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        hasContacts = ContextCompat.checkSelfPermission(ActivitySignUp.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        hasPhone = ContextCompat.checkSelfPermission(ActivitySignUp.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showProgress() {
        // Each call creates a new dialog and keeps only the latest in progressBar, so hideProgress
        // closes only that one.
        progressBar = ProgressDialog.show(this, null, getString(R.string.creating_an_account_progress_message), true);
    }

    @Override
    public void hideProgress() {
        if (progressBar != null)
            progressBar.dismiss();

    }

    @Override
    public void getUserData() {
        try {
            // The fragment is found by the tag it was added with, the class's simple name; if it
            // is not present, nothing happens.
            F_AboutYou f_about_you = (F_AboutYou) getSupportFragmentManager().findFragmentByTag(F_AboutYou.class.getSimpleName());
            if (f_about_you != null) {
                f_about_you.setUserInfo(mUserData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNextBtnClicked(String email, String pwd) {
        // The credentials are held here until createAccount, because the about-you step supplies
        // only the profile.
        this.email = email;
        this.password = pwd;

        // The about-you step goes on the back stack so back returns to the credentials form, and
        // the same animations are used for entering and popping.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim,
                        R.anim.f_enter_anim, R.anim.f_exit_anim)
                .replace(R.id.container, new F_AboutYou(), F_AboutYou.class.getSimpleName())
                .addToBackStack(F_AboutYou.class.getSimpleName())
                .commit();
    }

    @Override
    public void showErrorMessage(String msg) {
        // This one server message, compared ignoring case, is replaced by a localized
        // already-exists string; every other message is shown as given.
        if ("UserName/Account Already exists".equalsIgnoreCase(msg))
            ViewsUtils.notifyUser(this, R.string.already_exist);
        else
            ViewsUtils.notifyUser(this, msg);
    }

    @Override
    public void onSignUpSuccessful() {
        // Filling empty device data runs in the background without being awaited, and the
        // time-zone report job is queued. A failure to queue is only logged, so sign-up still
        // continues.
        new AsyncPopulateDB().execute(this);
        Intent intent = new Intent(this, TimeZoneChangedReportService.class);
        try {
            JobIntentService.enqueueWork(getApplication(), TimeZoneChangedReportService.class, 11, intent);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Without notification access, the user must confirm a non-cancelable dialog that opens
        // the notification-listener settings, and next then runs from onResume on return.
        // Otherwise next runs at once.
        if (!Utility.checkNotificationAccess(this)){
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.system_notification_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                            startActivity(intent);
                            clickedOK = true;
                        }
                    })
                    .show()
            ;
        }
        else {
            next();
        }
    }

    private void next(){
        // The WeChat link screen clears its flag and registers push on this result.
        if (isWechatLogin)
            setResult(RESULT_OK);
        // SDK callers get a success event on the BLE event bus instead of the main screen; in both
        // cases this activity finishes.
        if (fromNabuOpenSDK) {
            mBleEventBus.post(new NabuOpenSDKSignInEvent(true));
        } else {
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra(Constants.EXTRA_FIRST_SETUP, true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void createAccount(UserDataV7 userData) {
        mUserData = userData;

        // The account is created at once only when all four permissions are held; otherwise the
        // request dialog runs and onRequestPermissionsResult decides whether to create it.
        if (havePermission()) {
            presenter.createAccount(this, email, password, mUserData);
        } else {
            requestPermission();
        }
    }

    @Override
    public void onBackPressed() {
        // A count above one means the about-you step is showing, so popping returns to the
        // credentials form. At one, back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else if (isWechatLogin){
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Outside the WeChat flow, back goes to the welcome screen and passes the SDK target
            // on, so that screen keeps the same path.
            Intent intent = new Intent(this, ActivityWelcome.class);
            if (fromNabuOpenSDK)
                intent.putExtra("EXTRA_TARGET", "TARGET_NABUSDK");
            startActivity(intent);
            finish();
        }
    }

    private boolean havePermission(){
        return hasStorage && hasLocation && hasContacts && hasPhone;
    }


    /**
     * Builds the list of missing permissions and a matching message, using the singular text only
     * when exactly one is missing. The permissions are requested only after the user confirms the
     * dialog; the negative callback is empty, so no account is created on that path.
     */
    private void requestPermission() {
        final ArrayList<String> permissions = new ArrayList<>(2);
        if (!hasStorage){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!hasLocation) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!hasPhone) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!hasContacts) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        final String plural = getString(R.string.permission_request_message_plural);
        final String single = getString(R.string.permission_request_message_single);
        String message = permissions.size() == 1 ? single : plural;
        message += "\n";

        // Names are added in the same order as the permissions above, one per line after a blank
        // line.
        if (!hasStorage){
            message += "\n" + getString(R.string.storage);
        }

        if (!hasLocation) {
            message += "\n" + getString(R.string.location);
        }

        if (!hasPhone) {
            message += "\n" + getString(R.string.phone_call);
        }

        if (!hasContacts) {
            message += "\n" + getString(R.string.contacts);
        }

        ViewsUtils.notifyUser(this,
                null,
                message,
                getString(R.string.ok),
                null,
                new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        ActivityCompat.requestPermissions(
                                ActivitySignUp.this,
                                permissions.toArray(new String [permissions.size()]),
                                REQUEST_PERMISSION_CODE
                        );
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // The map starts from the current flags and is then overwritten by the delivered
                // results, so permissions outside this request keep their earlier state.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, hasStorage ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, hasLocation ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_CONTACTS, hasContacts ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_PHONE_STATE, hasPhone ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);

                // Example: if only storage and contacts were requested and the user grants storage
                // but denies contacts, location and phone keep their prior values and hasContacts
                // becomes false.
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                hasStorage = perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                hasLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                hasPhone = perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                hasContacts = perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                // Storage and location are required. If either is missing, an unable-to-continue
                // dialog with no action is shown and no account is created; the plural text is
                // used only when both are missing.
                if (!hasStorage || !hasLocation) {
                    final String plural = getString(R.string.cannot_continue_msg_plural);
                    final String single = getString(R.string.cannot_continue_msg_single);
                    String message = (!hasStorage && !hasLocation) ? plural : single;
                    message += "\n";

                    if (!hasStorage){
                        message += "\n" + getString(R.string.storage);
                    }

                    if (!hasLocation) {
                        message += "\n" + getString(R.string.location);
                    }

                    ViewsUtils.notifyUser(this,
                            getString(R.string.unable_to_continue),
                            message,
                            getString(R.string.ok),
                            null,
                            null);
                } else {
                    if (!hasPhone || !hasContacts) {
                        // With phone or contacts denied, the account is still created once the
                        // user confirms the limited-functionality dialog. The contacts text is
                        // shown when phone is held; otherwise the call text is shown, including
                        // when both are denied.
                        final String section2Message = hasPhone ? getString(R.string.contacts_permission_deny_message) : getString(R.string.call_permission_deny_message);

                        ViewsUtils.notifyUser(this,
                                getString(R.string.limited_functionality),
                                section2Message,
                                getString(R.string.ok),
                                null,
                                new ViewsUtils.DialogActionListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        presenter.createAccount(ActivitySignUp.this, email, password, mUserData);
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                    }
                                });
                    } else {
                        presenter.createAccount(this, email, password, mUserData);
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public class AsyncPopulateDB extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            // Runs off the main thread with the context passed to execute, and skips the fill when
            // that context is null.
            WeakReference<Context> weakReference = new WeakReference<>(contexts[0]);
            Context context = weakReference.get();

            if (context != null) {
                DeviceUtils.populateEmptyData(context);
            }

            return null;
        }
    }
}
