/*
 * Shows a choice between creating an account, signing in, or skipping. Create-account opens
 * ActivitySignUp and sign-in opens ActivitySignIn, both for a result and with a WECHAT_LOGIN extra
 * set to true, while skip goes straight to gotoMain. An OK sign-in or sign-up result clears the
 * stored WECHAT_LOGIN preference, starts the push registration service and then runs gotoMain; a
 * non-OK result runs gotoMain directly. gotoMain starts the profile and goal services, syncs band
 * settings, then asks the server for the band list and opens ActivityMain with CLEAR_TOP on either
 * success or failure, finishing this screen.
 */
package com.tallavik.android.nabuutility.views.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.models.NabuBand;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabu.controller.services.RegisterPushServicesService;
import com.tallavik.android.nabu.controller.services.SyncGoalService;
import com.tallavik.android.nabu.controller.services.UserProfileService;
import com.tallavik.android.nabu.controller.utils.DeviceUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.main.ActivityMain;
import com.tallavik.android.nabuutility.views.signin.ActivitySignIn;
import com.tallavik.android.nabuutility.views.signup.ActivitySignUp;

public class ActivityWeChatLinkStart extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Intent extra key; when the caller passes true, the skip label reads as cancel instead of its
     * layout text.
     */
    public static final String FROMCREATERAZERID = "FROMCREATERAZERID";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request codes matched in onActivityResult to tell a sign-in result (1201) from a sign-up
     * result (1202).
     */
    public static int WECHAT_LOGIN_REQUEST = 1201;
    public static int WECHAT_SIGN_UP_REQUEST = 1202;
    Button btnCreateAccount;
    Button btnLogin;
    GoogleCloudMessaging gcm;
    TextView tvSkip;

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then ActivityMain is opened with CLEAR_TOP, so an
        // existing ActivityMain in the back stack is brought forward and anything above it is
        // cleared.
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.a_we_chat_link_start);
        super.onCreate(savedInstanceState);
        btnCreateAccount = findViewById(R.id.btnCreateRazerId);
        btnLogin = findViewById(R.id.btnLogin);
        tvSkip = findViewById(R.id.tvSkip);

        btnCreateAccount.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvSkip.setOnClickListener(this);

        // The extra defaults to false, so the label changes only when the caller sets it
        // explicitly.
        if (getIntent().getBooleanExtra(FROMCREATERAZERID, false)) {
            tvSkip.setText(R.string.cancel_);
        }
    }

    @Override
    public void onClick(View view) {
        // Branches compare view identity with the bound fields; a click from any other view does
        // nothing.
        if (view == btnCreateAccount) {
            Intent intent = new Intent(ActivityWeChatLinkStart.this, ActivitySignUp.class);
            intent.putExtra("WECHAT_LOGIN", true);
            startActivityForResult(intent, WECHAT_SIGN_UP_REQUEST);
        } else if (view == btnLogin) {
            Intent intent = new Intent(ActivityWeChatLinkStart.this, ActivitySignIn.class);
            intent.putExtra("WECHAT_LOGIN", true);
            startActivityForResult(intent, WECHAT_LOGIN_REQUEST);
        } else if (view == tvSkip) {
            gotoMain();
        }
    }

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                return false;
            } else {
                Logger.e("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Any exception from starting the push service is printed and swallowed, so gotoMain always
     * runs afterwards.
     */
    private void registerPushServer() {
        try {
            Intent registerService = new Intent(this, RegisterPushServicesService.class);
            startService(registerService);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        gotoMain();
    }

    private void gotoMain() {
        // Each service start has its own try block, so a failure to start the profile service does
        // not stop the goal service from starting.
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
        BandSettingsFactory.getInstance().syncSettingsWithServer(this);

        // Navigation waits for this request's callback, so the screen stays open until the server
        // answers or the request fails.
        APIModule.getInstance().provideMisoService().newBandListProcessor()
                .request(this, new RequestCallback<NabuBand[]>() {
                    @Override
                    public void onRequestSuccess(NabuBand[] bands) {
                        Logger.d("Get device list from server");
                        // The locally stored paired-device list is brought in line with the
                        // server's band array before the main screen opens.
                        DeviceUtils.syncPairedDeviceList(ActivityWeChatLinkStart.this, bands);

                        Intent intent = new Intent(ActivityWeChatLinkStart.this, ActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        Logger.d(message);
                        Intent intent = new Intent(ActivityWeChatLinkStart.this, ActivityMain.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: sign-in returns RESULT_OK with code 1201, so WECHAT_LOGIN is saved as false,
        // push registration starts and gotoMain follows. An OK result with any other code just
        // finishes this screen without going to main, while any non-OK result, whatever its code,
        // goes to main.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == WECHAT_LOGIN_REQUEST) {
                SharedPrefHelper.saveData(this, "WECHAT_LOGIN", false);
                registerPushServer();
            } else if (requestCode == WECHAT_SIGN_UP_REQUEST) {
                SharedPrefHelper.saveData(this, "WECHAT_LOGIN", false);
                registerPushServer();
            } else {
                finish();
            }
        } else {
            gotoMain();
        }
    }
}
