/*
 * Screen with four switches: handshake and pulse are local settings saved through the base
 * activity, while the Facebook and Twitter link switches mirror records held on a server. onCreate
 * starts a server query that fills the facebook and twitter records and sets their switches.
 * Toggling a link switch either posts both records through updateSNS or, when no token exists yet,
 * starts a Facebook login or a web view sign-in whose callbacks end in onTokenReceiveSuccess or
 * onTokenReceiveFailed. The lock_facebook and lock_twitter flags, and isUserAction for the local
 * switches, keep setChecked calls made in code from being handled as taps. Turning handshake or
 * pulse on also runs location permission and provider checks, and isPulseClicked decides which
 * switch is turned back off when the user refuses.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.concrete.processor.miso.NabuAddSettingProcessor;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.MisoService;
import com.tallavik.android.nabu.api.models.SnsAppList;
import com.tallavik.android.nabu.api.models.SnsApplication;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.ReceiverUtils;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySocialSettings extends BaseSettingActivity implements F_SNSWebViewFragment.F_SNSWebViewFragmentListener {
    /**
     * Request code matched in onRequestPermissionsResult to recognise the coarse-location request
     * made by requestPermission.
     */
    private static final int REQUEST_PERMISSION_CODE = 103;
    MisoService misoService;
    // Set before changing a switch in code so its checked listener skips that change
    boolean lock_twitter;
    /**
     * Facebook counterpart of lock_twitter; it is cleared either by the listener when it skips one
     * change or by the delayed runnable after a load.
     */
    boolean lock_facebook;
    /**
     * Network whose login or sign-in is in progress, holding the TWITTER or FACEBOOK constant; the
     * token and cancel callbacks read it to choose the record and switch. It stays null until a
     * link switch first starts a login.
     */
    String appID;
    @BindView(R.id.swHandShake)
    SwitchCompat swHandShake;
    @BindView(R.id.swFacebookHandshake)
    SwitchCompat swFacebookHandshake;
    @BindView(R.id.swTwitterHandshake)
    SwitchCompat swTwitterHandshake;
    @BindView(R.id.swPulse)
    SwitchCompat swPulse;
    @BindView(R.id.swFacebookPulse)
    SwitchCompat swFacebookPulse;
    @BindView(R.id.pgBar)
    ProgressBar pgBar;
    /**
     * Receives the Facebook login result; onActivityResult must forward to it or the registered
     * FacebookCallback never runs.
     */
    CallbackManager callbackManager;
    final String TWITTER = "TWITTER";
    final String FACEBOOK = "FACEBOOK";
    /**
     * Default records used until loadSNSfromServer replaces them with entries from the server or
     * the database; updateSNS sends both of them every time.
     */
    SnsApplication facebook = new SnsApplication("facebook");
    SnsApplication twitter = new SnsApplication("twitter");
    F_SNSWebViewFragment webViewFragment;
    /**
     * Whether coarse location is granted; refreshed in onResume and after the permission dialog
     * returns.
     */
    boolean hasLocation = true;
    /**
     * True when the last location check was started by the pulse switch, false when started by
     * handshake; selects which switch is unchecked on refusal.
     */
    boolean isPulseClicked = false;
    /**
     * Set when the user is sent to the system location settings, so that onResume runs
     * checkLocationAccess again once they come back.
     */
    boolean isNavigatedToLocation = false;
    private Handler mHandler;
    /**
     * Cleared while onCreate restores the local switches, so onHandshake and onPulse neither save
     * nor prompt for values that were just loaded.
     */
    boolean isUserAction = true;

    public ActivitySocialSettings() {
        // Main-looper handler used to clear the lock flags shortly after the link switches are set
        // from loaded data.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_social_settings);
        ButterKnife.bind(this);

        // The server query runs asynchronously; its callback sets the link switches under the lock
        // flags and hides the progress bar shown below.
        misoService = APIModule.getInstance().provideMisoService();
        loadSNSfromServer();
        pgBar.setVisibility(View.VISIBLE);
        // The SDK is initialised before the CallbackManager is created and the login callback
        // registered on it.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d("FB Success");
                        // A successful login sends the user id, token and expiry to the server;
                        // only when the server accepts them does onTokenReceiveSuccess mark the
                        // record as linked.
                        misoService.newFacebookTokenProcessor().request(ActivitySocialSettings.this,
                                loginResult.getAccessToken().getUserId(),
                                loginResult.getAccessToken().getToken(),
                                loginResult.getAccessToken().getExpires(),
                                new RequestCallback<Boolean>()
                                {
                                    @Override
                                    public void onRequestSuccess(Boolean success) {
                                        onTokenReceiveSuccess();
                                    }

                                    @Override
                                    public void onRequestFailed(String text) {
                                        onTokenReceiveFailed(text);
                                    }
                                });

                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both take the failure path, which turns the Facebook
                        // switch back off.
                        onTokenReceiveFailed("FB Cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        onTokenReceiveFailed("FB Error");
                    }

                });

        // isUserAction is cleared around these calls because setChecked fires onHandshake and
        // onPulse through the bound listeners.
        if (mSettings != null) {
            isUserAction = false;
            swHandShake.setChecked(mSettings.Handshake == 1);
            swPulse.setChecked(mSettings.Pulse == 1);
            isUserAction = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Permission is read again on every resume because the user may change it in system
        // settings while away.
        hasLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (isNavigatedToLocation)
            checkLocationAccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the login started by logInWithReadPermissions reaches the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @OnCheckedChanged(R.id.swFacebookHandshake)
    public void onFacebookHandshake(boolean isChecked) {
        // Consumes one pending lock: the change came from code, so it is ignored and the flag is
        // cleared for the next real tap.
        if (lock_facebook) {
            lock_facebook = false;
            return;
        }
        // With no network the change cannot be sent; Cancel reverts the switch, setting the lock
        // first so that the revert itself is skipped.
        if (!Utility.isNetworkConnected(ActivitySocialSettings.this)) {
            new AlertDialog.Builder(ActivitySocialSettings.this)
                    .setCancelable(false)
                    .setMessage(R.string.no_network_connection)
                    .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            lock_facebook = true;
                            swFacebookHandshake.setChecked(!isChecked);
                        }
                    })
                    .show();
            return;
        }
        // Turning on with an existing token only needs the status update; without one a Facebook
        // login starts and appID records which network the result belongs to. Turning off always
        // just updates the status.
        if (isChecked) {
            if (facebook.hasToken == 1)
                updateSNS();
            else {
                try {
                    appID = FACEBOOK;
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(Constants.FACEBOOK_PERMISSIONS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            updateSNS();
    }

    /**
     * Shows the sign-in web view as a dialog fragment, passing the start URL and the success and
     * failure URL patterns as arguments. The reference is kept so onTokenReceiveSuccess can
     * dismiss it, and the fragment's listener callbacks implemented below finish the flow.
     */
    public void connectSNS(String url, String url_pattern, String url_fail_pattern, SnsApplication snsApplication) {
        webViewFragment = new F_SNSWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("URL_PATTERN", url_pattern);
        bundle.putString("URL_FAIL_PATTERN", url_fail_pattern);
        webViewFragment.setArguments(bundle);
        webViewFragment.show(getSupportFragmentManager(), "SNSLOGIN");
    }

    private void updateSNS() {
        // Each record's status is taken from its switch at call time; for example, Facebook on and
        // Twitter off gives statuses 1 and 0. The result is only logged, and a failure leaves the
        // switches as they are.
        List<SnsApplication> snsApplications = new ArrayList<>(2);
        NabuAddSettingProcessor process = misoService.newNabuAddSettingProcessor();
        facebook.status = swFacebookHandshake.isChecked() ? 1 : 0;
        twitter.status = swTwitterHandshake.isChecked() ? 1 : 0;
        snsApplications.add(facebook);
        snsApplications.add(twitter);
        process.request(this, synapseService.getId(this), snsApplications, new RequestCallback<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean s) {
                Logger.e("request success");
            }

            @Override
            public void onRequestFailed(String address) {
                Logger.e("request fail");
            }
        });
    }

    @OnCheckedChanged(R.id.swTwitterHandshake)
    public void onTwitterHandshake(boolean isChecked) {
        // Same lock, network and token handling as onFacebookHandshake, except that a missing
        // token opens the web view sign-in instead of a Facebook login.
        if (lock_twitter) {
            lock_twitter = false;
            return;
        }
        if (!Utility.isNetworkConnected(ActivitySocialSettings.this)) {
            new AlertDialog.Builder(ActivitySocialSettings.this)
                    .setCancelable(false)
                    .setMessage(R.string.no_network_connection)
                    .setNegativeButton(R.string.cancel_, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            lock_twitter = true;
                            swTwitterHandshake.setChecked(!isChecked);
                        }
                    })
                    .show();
            return;
        }
        if (isChecked) {
            if (twitter.hasToken == 1)
                updateSNS();
            else {
                try {
                    appID = TWITTER;
                    // The device id and the URL-encoded SSO token go into the query string; the
                    // checked exception from encode is caught below.
                    connectSNS("https://sns.vendor.example/auth/twitter?uuid=" + synapseService.getId(this) + "&token="
                                    + URLEncoder.encode(synapseService.getSSOToken(this), "UTF-8")
                            , "https://sns.vendor.example/auth/twitter/callback", "=====", facebook);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else
            updateSNS();
    }

    @OnCheckedChanged(R.id.swHandShake)
    public void onHandshake(boolean isChecked) {
        // Only user taps are handled; saveData stores the value and reconfigures the pulse alarm.
        if (isUserAction) {
            mSettings.Handshake = isChecked ? 1 : 0;
            saveData();
            // Enabling handshake enables both link switches and checks location, asking for the
            // permission first when it is missing; disabling greys them out without changing their
            // checked state.
            if (isChecked) {
                isPulseClicked = false;
                swFacebookHandshake.setEnabled(true);
                swTwitterHandshake.setEnabled(true);
                if (hasLocation)
                    checkLocationAccess();
                else
                    requestPermission();
            } else {
                swFacebookHandshake.setEnabled(false);
                swTwitterHandshake.setEnabled(false);
            }
        }
    }

    @OnCheckedChanged(R.id.swPulse)
    public void onPulse(boolean isChecked) {
        if (isUserAction) {
            mSettings.Pulse = isChecked ? 1 : 0;
            saveData();
            // Turning pulse off only saves and updates the alarm; turning it on also runs the
            // location checks, marked as started by pulse.
            ReceiverUtils.configurePulseAlarmManager(this, isChecked);
            if (isChecked) {
                isPulseClicked = true;
                if (hasLocation)
                    checkLocationAccess();
                else
                    requestPermission();
            }
        }
    }

    private void loadSNSfromServer() {
        // On success, returned entries replace the matching records by appId, and a switch shows
        // on only when its record has both status 1 and a token.
        misoService.newNabuQuerySettingProcessor().request(this, synapseService.getId(this), new RequestCallback<SnsAppList>() {
            @Override
            public void onRequestSuccess(SnsAppList snsAppList) {
                pgBar.setVisibility(View.GONE);

                for (SnsApplication snsApplication : snsAppList.appList) {
                    if (snsApplication.appId.equals("facebook")) {
                        facebook = snsApplication;
                    } else if (snsApplication.appId.equals("twitter")) {
                        twitter = snsApplication;
                    }
                }
                // Locks are set before setChecked so the listeners skip these changes and nothing
                // is sent back. The 300 ms delay then clears them, since a switch already in that
                // state fires no listener and its lock would otherwise swallow the next tap.
                lock_facebook = true;
                lock_twitter = true;
                swFacebookHandshake.setChecked(facebook.status == 1 && facebook.hasToken == 1);
                swTwitterHandshake.setChecked(twitter.status == 1 && twitter.hasToken == 1);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lock_facebook = false;
                        lock_twitter = false;
                    }
                }, 300);
            }

            @Override
            public void onRequestFailed(String address) {
                pgBar.setVisibility(View.GONE);
                // An error while connected is shown as a toast; only without a network are the
                // database records used, and then a switch follows status alone, without the token
                // check.
                if (Utility.isNetworkConnected(ActivitySocialSettings.this)) {
                    Logger.e("Error Resp" + address);
                    Toast.makeText(ActivitySocialSettings.this, address, Toast.LENGTH_LONG).show();
                } else {
                    // Offline: fall back to the locally stored settings
                    List<SnsApplication> snsApplicationList = DatabaseHelper.getInstance(ActivitySocialSettings.this).queryAll(new SnsApplication());
                    for (SnsApplication snsApplication : snsApplicationList) {
                        if (snsApplication.appId.equals("facebook")) {
                            facebook = snsApplication;
                        } else if (snsApplication.appId.equals("twitter")) {
                            twitter = snsApplication;
                        }
                    }
                    lock_facebook = true;
                    lock_twitter = true;
                    swFacebookHandshake.setChecked(facebook.status == 1);
                    swTwitterHandshake.setChecked(twitter.status == 1);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lock_facebook = false;
                            lock_twitter = false;
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Saves through the base activity, reconfigures the pulse alarm from the stored pulse value
     * and writes the preferences under the current device's address; an alarm failure is only
     * printed, so the write still happens.
     */
    private void saveData() {
        saveSettings();
        try {
            ReceiverUtils.configurePulseAlarmManager(this, mSettings.Pulse == 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeUserPreferenceSettings(mCurrentDevice.mAddress, mSettings);
    }

    @Override
    public void onTokenReceiveSuccess() {
        // Closes the sign-in dialog if one was shown. It then marks the record chosen by appID
        // (twitter for the TWITTER constant, facebook otherwise) as enabled with a token and sends
        // only that record. On success the list is reloaded so the switches follow the server.
        if (webViewFragment != null)
            webViewFragment.dismiss();
        SnsApplication appSNS;
        appSNS = (appID == TWITTER) ? twitter : facebook;
        if (appSNS != null) {
            List<SnsApplication> snsApplications = new ArrayList<>(2);
            NabuAddSettingProcessor process = misoService.newNabuAddSettingProcessor();
            appSNS.status = 1;
            appSNS.hasToken = 1;
            snsApplications.add(appSNS);
            process.request(this, synapseService.getId(this), snsApplications, new RequestCallback<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean s) {
                    loadSNSfromServer();
                }

                @Override
                public void onRequestFailed(String address) {

                }
            });
        }
    }

    @Override
    public void onDialogCancelled() {
        // Reverts the switch of the network being signed in, locking it first so the revert is not
        // sent; an appID matching neither constant changes nothing.
        if (appID.equals(TWITTER)) {
            lock_twitter = true;
            swTwitterHandshake.setChecked(false);
        } else if (appID.equals(FACEBOOK)) {
            lock_facebook = true;
            swFacebookHandshake.setChecked(false);
        }
    }

    @Override
    public void onTokenReceiveFailed(String address) {
        // Same revert as onDialogCancelled, after logging the reason text.
        Logger.e(address);
        if (appID.equals(TWITTER)) {
            lock_twitter = true;
            swTwitterHandshake.setChecked(false);
        } else if (appID.equals(FACEBOOK)) {
            lock_facebook = true;
            swFacebookHandshake.setChecked(false);
        }
    }

    /**
     * Explains the need for location before the system request; the negative action does nothing,
     * so the switch stays on.
     */
    private void requestPermission() {
        ViewsUtils.notifyUser(ActivitySocialSettings.this, getString(R.string.permission_request_),
                getString(R.string.location_permission_for_pulse_hs), getString(R.string.ok),
                null, new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        ActivityCompat.requestPermissions(ActivitySocialSettings.this,
                                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_PERMISSION_CODE);
                    }

                    @Override
                    public void onNegativeButtonClicked() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // An empty result counts as denied. On denial the switch that started the check is
                // turned off; that setChecked runs onPulse or onHandshake as a user action, which
                // saves the off state.
                hasLocation = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (hasLocation)
                    checkLocationAccess();
                else {
                    ViewsUtils.notifyUser(this, R.string.limited_functionality, R.string.location_permission_denied_on_pulse_hw);

                    if (isPulseClicked)
                        swPulse.setChecked(false);
                    else
                        swHandShake.setChecked(false);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Before Android 6.0 the providers are not checked and access is assumed.
     */
    private void checkLocationAccess() {
        boolean hasLocationAccess = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            hasLocationAccess = gps_enabled || network_enabled;
        }

        // With both providers off, the first pass offers the system location settings. When this
        // runs again after the user returns from there, the switch that started the check is
        // turned off instead. Declining the offer leaves the switch on.
        if (!hasLocationAccess) {
            if (isNavigatedToLocation) {
                isNavigatedToLocation = false;
                ViewsUtils.notifyUser(this, R.string.limited_functionality, R.string.location_permission_denied_on_pulse_hw);
                if (isPulseClicked)
                    swPulse.setChecked(false);
                else
                    swHandShake.setChecked(false);
            } else {
                ViewsUtils.askUserToEnableLocation(ActivitySocialSettings.this, getString(R.string.ask_location_access_title),
                        getString(R.string.location_permission_for_pulse_hs), new ViewsUtils.DialogActionListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                isNavigatedToLocation = true;
                                Toast.makeText(ActivitySocialSettings.this, R.string.enable_location_msg, Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                            }
                        });
            }
        } else if (isNavigatedToLocation)
            isNavigatedToLocation = false;
    }
}
