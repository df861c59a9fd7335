/*
 * Runs the main screen. It swaps the dashboard, goals, devices and badges fragments into one
 * container according to the navigation drawer position, and opens other activities for the
 * remaining positions. Event handlers named onEventMainThread react to device, Bluetooth, network,
 * sync and day-change events by refreshing whichever fragments the activity currently holds.
 * Fragment callbacks send goals, UI settings and live-data toggles to BLE write methods inherited
 * from the base activity. onResume checks runtime permissions and may prompt for them, and
 * sign-out stops syncing, disconnects devices and runs an async logout before the welcome screen
 * opens.
 */
package com.tallavik.android.nabuutility.views.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.models.Goals;
import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.ble.service.BLEScanService;
import com.tallavik.android.nabu.ble.service.NewGattService;
import com.tallavik.android.nabu.controller.asynctasks.AsyncLogout;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.device.events.AuthenticationSuccessEvent;
import com.tallavik.android.nabu.controller.device.events.DeviceSyncEvent;
import com.tallavik.android.nabu.controller.device.events.DisconnectionedEvent;
import com.tallavik.android.nabu.controller.device.events.HitGoalsEvent;
import com.tallavik.android.nabu.controller.device.events.LiveFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.device.events.LowBatteryEvent;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.services.SyncService;
import com.tallavik.android.nabu.controller.system.events.BluetoothStateChangedEvent;
import com.tallavik.android.nabu.controller.system.events.NetworkConnectionStateChangedEvent;
import com.tallavik.android.nabu.controller.system.events.OnNewDayEvent;
import com.tallavik.android.nabu.controller.system.events.TryAutoLoginFailedEvent;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskService;
import com.tallavik.android.nabu.controller.tape.server.ServerTaskService;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.NotificationWhiteList;
import com.tallavik.android.nabu.controller.utils.TimeUtils;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.utils.RazerAlarmManager;
import com.tallavik.android.nabuutility.utils.Utilities;
import com.tallavik.android.nabuutility.views.ActivityWebView;
import com.tallavik.android.nabuutility.views.BaseBLEActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;
import com.tallavik.android.nabuutility.views.about_app.ActivityAbout;
import com.tallavik.android.nabuutility.views.marketplace.ActivityMarketPlace;
import com.tallavik.android.nabuutility.views.profile.ActivityProfile;
import com.tallavik.android.nabuutility.views.setup.ActivitySelectDeviceModel;
import com.tallavik.android.nabuutility.views.splash.ActivitySplash;
import com.tallavik.android.nabuutility.views.welcome.ActivityWelcome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the drawer, device, goals and dashboard listener interfaces, so those fragments call
 * back into this activity rather than touching BLE or services themselves.
 */
public class ActivityMain extends BaseBLEActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentDevice.FragmentDeviceListener,
        FragmentGoals.F_GoalsListener,
        FragmentDashboard.F_Dashboard_Listener{
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Set only when the drawer builds that fragment. Each field keeps the last instance created
     * even after another fragment replaces it in the container, so every handler null-checks it
     * before use.
     */
    FragmentDashboard dashboardFragment;
    FragmentBadges badgesFragment;
    FragmentDevice deviceFragment;
    private CharSequence mTitle;
    DrawerLayout Drawer;
    FrameLayout navigationDrawer;
    private Toolbar toolbar;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Posts the delayed activity launches from the drawer on the main thread. onDestroy removes
     * any that are still pending.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Comes from the EXTRA_FIRST_SETUP intent extra and defaults to false. It decides whether
     * onCreate opens device-model selection or starts the sync service.
     */
    boolean isFirstSetup =false;

    /**
     * Assigned in onCreateOptionsMenu, so it is null until the menu exists. Every use null-checks
     * it, and only drawer position 2 can make it visible.
     */
    MenuItem addDeviceMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.a_main);

        // Initializing Toolbar and setting it as the actionbar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // Initializing DrawerLayout,ActionBarToggle and setting the ActionBarToggle to drawer layout
        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        Drawer.setDrawerListener(mDrawerToggle);

        // The drawer fragment is declared in the layout and looked up by its container id. setUp
        // binds it to the same DrawerLayout so drawer selections arrive at
        // onNavigationDrawerItemSelected.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.DrawerLayout));
        if (getIntent() != null){
            // A missing extra reads as false, which is the normal, non-setup path.
            isFirstSetup = getIntent().getBooleanExtra(Constants.EXTRA_FIRST_SETUP, false);
        }
        // On first setup the user is sent to pick a device model and the sync service is not
        // started here. Otherwise the sync service starts in the foreground.
        if (isFirstSetup){

            startActivity(new Intent(this,ActivitySelectDeviceModel.class));
        }else{
            try {
                // ContextCompat uses startForegroundService on API 26 and later and plain
                // startService below. Any exception is printed and swallowed, so the screen still
                // opens if the service cannot start.
                ContextCompat.startForegroundService(getApplicationContext(), new Intent(getApplicationContext(), SyncService.class));
            }catch (Exception e){
                e.printStackTrace();
            }



        }
        // Runs on both branches and schedules the daily alarm at the end of today as computed by
        // TimeUtils.
        RazerAlarmManager mAlarmManager = new RazerAlarmManager();
        mAlarmManager.setDailyAlarm(this, TimeUtils.getEndOfToday(this));
    }



    /**
     * Live data is applied only when the event's address equals the current device's address and a
     * dashboard fragment exists. The data is stored in the singleton first, then the dashboard
     * redraws from it. Events from other paired devices are dropped.
     */
    public void onEventMainThread(LiveFitnessDataReceivedEvent event) {

        WearableDevice device = AppSingleton.getInstance().getCurrentDevice(this);
        if (device != null) {
            if (TextUtils.equals(event.getAddress(), AppSingleton.getInstance().getCurrentDevice(this).mAddress)) {
                if (dashboardFragment != null) {
                        appSingleton.setCurrentDeviceLiveFitnessData(this,event.getNabuFitnessDetailsData());
                        dashboardFragment.updateLiveData();
                }
            }
        }

    }

    /**
     * Day change goes through onDailyRefresh. If no dashboard exists yet, the saved midnight flag
     * lets onResume retry later.
     */
    public void onEventMainThread(OnNewDayEvent event) {
        onDailyRefresh();
    }

    /**
     * Positions 0, 1, 2 and 10 replace the container fragment and record currentFragmentIndex.
     * Positions 4, 5, 6, 8 and 9 open activities after a short delay, position 7 starts logout at
     * once, and any other position, such as 3, does nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // update the main content by replacing fragments
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (position) {
            case 0:
                setTitle(R.string.dashboard);
                // A new dashboard is built on every selection, and the field is repointed to it.
                // The class-name tag lets the fragment be found later by tag.
                dashboardFragment = FragmentDashboard.newInstance();
                if (addDeviceMenuItem != null){
                    addDeviceMenuItem.setVisible(false);
                }

                fragmentManager.beginTransaction()
                        .replace(R.id.container, dashboardFragment, FragmentDashboard.class.getSimpleName())
                        .commit();
                currentFragmentIndex = position;
                break;
            case 1: {

                setTitle(R.string.goals);

                if (addDeviceMenuItem != null){
                    addDeviceMenuItem.setVisible(false);
                }

                // The goals fragment gets no tag and is not kept in a field, so no event handler
                // refreshes it.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new FragmentGoals())
                        .commit();
                currentFragmentIndex = position;
            }
            break;
            case 2:
                setTitle(R.string.devices);
                deviceFragment = new FragmentDevice();
                // The add-device action appears only on the devices page and only when a current
                // device exists.
                if (addDeviceMenuItem != null && appSingleton.getCurrentDevice(this) != null){
                    addDeviceMenuItem.setVisible(true);
                }

                fragmentManager.beginTransaction()
                        .replace(R.id.container, deviceFragment, FragmentDevice.class.getSimpleName())
                        .commit();
                currentFragmentIndex = position;
                break;
            case 4:
                // Launching through mHandler defers the new activity by 200 ms (220 ms for
                // position 8). A launch still pending when the activity is destroyed is removed in
                // onDestroy.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityMain.this, ActivityMarketPlace.class);
                        startActivity(intent);
                    }
                }, 200);


                break;
            case 5:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoHelp();
                    }
                }, 200);

                break;
            case 6:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityMain.this, ActivityAbout.class);
                        startActivity(intent);
                    }
                }, 200);

                break;
            case 7:
                // Logout is not delayed. It first shows a confirmation dialog, and nothing happens
                // until the user accepts.
                onLogoutClicked();
                break;
            case 8:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityMain.this, ActivityProfile.class);
                        startActivity(intent);
                    }
                }, 220);

                break;
            case 9:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityMain.this, ActivityProfile.class);
                        startActivity(intent);
                    }
                }, 200);

                 break;
            case 10:
                setTitle(R.string.badges);
                badgesFragment = FragmentBadges.newInstance();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, badgesFragment, FragmentBadges.class.getSimpleName())
                        .commit();
                currentFragmentIndex = position;
                break;
        }


    }

    /**
     * Toggles live fitness streaming only for the current device's MAC address, using the base
     * activity's enable and disable methods.
     */
    @Override
    public void enableLiveFitness(boolean isEnable) {
        if (isEnable){
            enableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
        }else{
            disableLiveData(appSingleton.getCurrentDeviceMacAddress(this));
        }
    }

    /**
     * Looks up the platform dimen named status_bar_height. getIdentifier returns 0 when no such
     * resource exists, and the method then returns 0 rather than failing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Resolves the theme's actionBarSize and converts the complex dimension to pixels. For
     * example, 56dp at density 3 gives 168 px. Returns 0 if the attribute does not resolve.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Takes the difference between the real display height and the usable height. For example,
     * real 1920 and usable 1794 give 126 px. Returns 0 below API 17, or when the two heights are
     * equal.
     */
    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight() {
        // getRealMetrics is only available with API 17 and +
        int usableHeight = 0;
        int realHeight = 0;
        int softbuttonsbarHeight = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            realHeight = metrics.heightPixels;
            softbuttonsbarHeight = (realHeight > usableHeight) ? realHeight - usableHeight : 0;
        }
        return softbuttonsbarHeight;
    }



    /**
     * Starts at 0, which matches the dashboard, and changes only when a fragment-swapping drawer
     * position is selected.
     */
    int currentFragmentIndex;


    @Override
    public void onBackPressed() {
        // From any page other than the dashboard, Back returns to the dashboard and updates the
        // drawer's highlighted row to match. Only on the dashboard does Back fall through to the
        // default behaviour.
        if (currentFragmentIndex != 0) {
            setTitle(R.string.dashboard);
            onNavigationDrawerItemSelected(0);
            mNavigationDrawerFragment.updateUI(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Chooses between two confirmation messages. With a current device whose last sync was 60000
     * ms or more ago, the sync-related message is shown, and accepting it also resets the
     * notification whitelist. With no device, or a sync less than a minute ago, the plain sign-out
     * message is shown.
     */
    private void onLogoutClicked() {
        WearableDevice currentWearableDevice = appSingleton.getCurrentDevice(this);
            if (currentWearableDevice != null){
            long timeStampNow = System.currentTimeMillis();
            // mLastSyncDate is treated as epoch milliseconds. For example, a sync 90 s ago gives
            // 90000, which is at least 60000 and picks the first dialog.
            long elapsedMillis = timeStampNow - currentWearableDevice.mLastSyncDate;
            if (elapsedMillis >= 60000L) {
            String title = "";
            String message = getString(R.string.sign_out_message_during_syncing);
            String okText = getString(R.string.ok);
            String cancelText = getString(R.string.cancel_);
            ViewsUtils.notifyUser(this, title, message, okText, cancelText,
                    new ViewsUtils.DialogActionListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            // Reset the notification whitelist to its defaults before signing out
                            DatabaseHelper db = DatabaseHelper.getInstance(ActivityMain.this);
                            // The whitelist is rebuilt from defaults and saved before signOut, so
                            // the stored list is reset even though the session is ending.
                            NotificationWhiteList list = new NotificationWhiteList();
                            list.setDefaultWhiteList(ActivityMain.this);

                            db.save(list);

                            signOut();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
        }else{
                String title = "";
                String message = getString(R.string.sign_out_message_);
                String okText = getString(R.string.ok);
                String cancelText = getString(R.string.cancel_);
                ViewsUtils.notifyUser(this, title, message, okText, cancelText,
                        new ViewsUtils.DialogActionListener() {
                            @Override
                            public void onPositiveButtonClicked() {
                                signOut();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        });
            }
        }else{
            String title = "";
            String message = getString(R.string.sign_out_message_);
            String okText = getString(R.string.ok);
            String cancelText = getString(R.string.cancel_);
            ViewsUtils.notifyUser(this, title, message, okText, cancelText,
                    new ViewsUtils.DialogActionListener() {
                        @Override
                        public void onPositiveButtonClicked() {
                            signOut();
                        }

                        @Override
                        public void onNegativeButtonClicked() {

                        }
                    });
        }

    }

    /**
     * Order matters here. The sync service is stopped first, then every connected device is
     * disconnected, and only then does the async logout run behind a modal progress dialog.
     */
    private void signOut() {
        stopService(new Intent(this, SyncService.class));
        Iterable<String> connectedDevices = AppSingleton.getInstance().getConnectedDevice();
        for (String connectedDevice : connectedDevices) {
            disconnectDevice(connectedDevice);
        }

        // The dialog is indeterminate and is dismissed in both the success and failure callbacks.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.logout), true);
        // The task holds the activity through a WeakReference, and the callbacks below still refer
        // to ActivityMain.this directly.
        new AsyncLogout(new WeakReference<>(this), new AsyncTaskListener() {

            @Override
            public void onSuccess() {
                // After a successful logout, scheduled alarms are stopped and the welcome screen
                // opens with FLAG_ACTIVITY_CLEAR_TOP. This activity then finishes.
                progressDialog.dismiss();
                Utilities.stopAlarmManager(ActivityMain.this);
                Intent intent = new Intent(ActivityMain.this, ActivityWelcome.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }


            @Override
            public void onFailure(String error) {
                progressDialog.dismiss();
                // After a failure the activity stays open. An error dialog is shown only if the
                // message is non-empty.
                if (!TextUtils.isEmpty(error)) {
                    ViewsUtils.notifyUser(ActivityMain.this, error);
                }
            }
        }).execute();
    }

    /**
     * Marks the permission request made in requestPermission, so onRequestPermissionsResult can
     * tell its results from other requests.
     */
    private static final int REQUEST_PERMISSION_CODE = 104;


/////// APP PERMS JUGAD
    boolean hasLocation = true;
    /**
     * These flags default to true and are refreshed in onResume only while
     * isPermissionRequestCalled is false. After the first prompt is accepted, onResume stops
     * re-checking, and only onRequestPermissionsResult updates them.
     */
    boolean hasStorage = true;
    boolean hasPhone = true;
    boolean hasContacts = true;
    boolean isPermissionRequestCalled = false;

    /**
     * Pending delayed launches are cleared so no activity starts after destruction. On API 28 and
     * later the BLE, server, GATT, sync and scan services are also stopped. Below API 28 they keep
     * running after this screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            stopService(new Intent(this, BLETaskService.class));
            stopService(new Intent(this, ServerTaskService.class));
            stopService(new Intent(this, NewGattService.class));
            stopService(new Intent(this, SyncService.class));
            stopService(new Intent(this, BLEScanService.class));
        }
    }

    /**
     * Removing a device stops the same set of services on every API level and hides the add-device
     * action.
     */
    @Override
    public void onDeviceRemove(String lastDevice) {
        stopService(new Intent(this, SyncService.class));
        stopService(new Intent(this, BLETaskService.class));
        stopService(new Intent(this, ServerTaskService.class));
        stopService(new Intent(this, NewGattService.class));
        stopService(new Intent(this, SyncService.class));
        stopService(new Intent(this, BLEScanService.class));
        
        if (addDeviceMenuItem != null){
            addDeviceMenuItem.setVisible(false);
        }
    }

    /**
     * After authentication, both the device and dashboard fragments redraw, if they exist.
     */
    public void onEventMainThread(AuthenticationSuccessEvent event) {
        if (deviceFragment != null) {
            deviceFragment.updateUI();
        }
        if (dashboardFragment != null) {
            dashboardFragment.updateUI();
        }

    }
    /**
     * After a disconnection, both the device and dashboard fragments redraw, if they exist.
     */
    public void onEventMainThread(DisconnectionedEvent event) {
        if (deviceFragment != null) {
            deviceFragment.updateUI();
        }
        if (dashboardFragment != null) {
            dashboardFragment.updateUI();
        }

    }

    public void onEventMainThread(BluetoothStateChangedEvent event) {
        // Only Bluetooth turning fully off triggers a refresh. Other states, such as turning on or
        // turning off, are ignored.
        if (event.getState() == BluetoothAdapter.STATE_OFF) {
            if (deviceFragment != null) {
                deviceFragment.updateUI();
            }
            if (dashboardFragment != null) {
                dashboardFragment.updateUI();
            }

        }
    }

    /**
     * Any network state change refreshes both fragments, whatever the new state is.
     */
    public void onEventMainThread(NetworkConnectionStateChangedEvent event) {
        if (deviceFragment != null) {
            deviceFragment.updateUI();
        }
        if (dashboardFragment != null) {
            dashboardFragment.updateUI();
        }
    }

    /**
     * Shows a fixed low-battery message. The event's contents are not used.
     */
    public void onEventMainThread(LowBatteryEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewsUtils.notifyUser(ActivityMain.this, R.string.low_battery_message);
            }
        });

    }

    /**
     * Shows the message carried by the event.
     */
    public void onEventMainThread(HitGoalsEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewsUtils.notifyUser(ActivityMain.this, event.getMessage());
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Any stored DEVICE_REMOVED value is cleared back to an empty string each time the screen
        // resumes.
        if (!TextUtils.isEmpty(SharedPrefHelper.getStringData(this,Constants.DEVICE_REMOVED))){
            SharedPrefHelper.saveData(this,Constants.DEVICE_REMOVED,"");
        }

        // Catches a day change that happened while the dashboard could not refresh. The flag stays
        // set until onDailyRefresh finds a dashboard.
        if (SharedPrefHelper.getBooleanData(this, "NEW_DAY_MIDNIGHT_REACHED")) {
            onDailyRefresh();
        }

        // Missing storage or location always triggers a prompt. With both granted, phone is
        // requested only if it is missing and a rationale is due. Contacts are requested only if
        // phone is granted, contacts are missing and a rationale is due. Android reports a
        // rationale as due only after an earlier denial, so phone and contacts are not asked for
        // here on a first run.
        if (!isPermissionRequestCalled) {
            hasStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            hasContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            hasPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (!hasStorage || !hasLocation) {
                requestPermission();
            } else {
                if (!hasPhone && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    requestPermission();
                } else if (hasPhone && !hasContacts && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    requestPermission();
                }
            }
        }
    }

    /**
     * The midnight flag is cleared only when a dashboard exists to refresh. Otherwise it stays
     * true so a later onResume can try again.
     */
    private void onDailyRefresh() {
        if (dashboardFragment != null) {
            dashboardFragment.refreshDaily();
            SharedPrefHelper.saveData(this, "NEW_DAY_MIDNIGHT_REACHED", false);
        }
    }

    /**
     * The new goals go to every paired device, not just the current one. An empty paired list
     * writes nothing.
     */
    @Override
    public void wirteGoalsToBand(Goals newGoals) {
        List<WearableDevice> devs = AppSingleton.getInstance().getPairedDeviceList(this);
        for (WearableDevice wd : devs){
            writeGoalSettings(wd.mAddress, newGoals);
        }
    }

    /**
     * Forwards the settings to the overload that takes an address, targeting the current device's
     * MAC address.
     */
    @Override
    public void writeUIActivities(NabuSettings nabuSettings) {
        writeUIActivities(appSingleton.getCurrentDeviceMacAddress(this), nabuSettings);
    }

    /**
     * After a sync, both fragments redraw, if they exist.
     */
    public void onEventMainThread (DeviceSyncEvent event){
        if (deviceFragment != null) {
            deviceFragment.updateUI();
        }
        if (dashboardFragment != null) {
            dashboardFragment.updateUI();
        }
    }
    /**
     * Only the dashboard shows history, so only it reloads when a fitness-history download
     * finishes.
     */
    public void onEventMainThread (DownloadFitnessHistorySuccessEvent event){
        if (dashboardFragment != null) {
            dashboardFragment.updateFitnessHistoryData();
        }
    }



    /**
     * Device model "04" opens ActivityWatchHelp. Any other model opens a web page picked by
     * locale, and model "02" switches to a second set of pages.
     */
    private void gotoHelp() {
        if (TextUtils.equals(appSingleton.getCurrentDeviceModel(this), "04")) {
            startActivity(new Intent(this, ActivityWatchHelp.class));
        } else {
            Intent intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("PAGE_TITLE", getString(R.string.help));

            String urlEn = "http://www.razersupport.com/razer-nabu/android-en";
            String urlDe = "http://www.razersupport.com/razer-nabu/android-de";
            String urlFr = "http://www.razersupport.com/razer-nabu/android-fr";
            String urlIt = "http://www.razersupport.com/razer-nabu/android-it";
            String urlJp = "http://www.razersupport.com/razer-nabu/android-jp";
            String urlKr = "http://www.razersupport.com/razer-nabu/android-kr";
            String urlTw = "http://www.razersupport.com/razer-nabu/android-tw";
            String urlCn = "http://www.razersupport.com/razer-nabu/android-cn";
            String urlEs = "http://www.razersupport.com/razer-nabu/android-es";
            String urlTh = "http://www.razersupport.com/razer-nabu/android-th";
            String urlRu = "http://www.razersupport.com/razer-nabu/android-ru";

            if (TextUtils.equals(appSingleton.getCurrentDeviceModel(this), "02")) {
                urlEn = "http://www.razersupport.com/razer-nabu/x-android-en";
                urlDe = "http://www.razersupport.com/razer-nabu/x-android-de";
                urlFr = "http://www.razersupport.com/razer-nabu/x-android-fr";
                urlIt = "http://www.razersupport.com/razer-nabu/x-android-it";
                urlJp = "http://www.razersupport.com/razer-nabu/x-android-jp";
                urlKr = "http://www.razersupport.com/razer-nabu/x-android-kr";
                urlTw = "http://www.razersupport.com/razer-nabu/x-android-tw";
                urlCn = "http://www.razersupport.com/razer-nabu/x-android-cn";
                urlEs = "http://www.razersupport.com/razer-nabu/x-android-es";
                urlTh = "http://www.razersupport.com/razer-nabu/x-android-th";
                urlRu = "http://www.razersupport.com/razer-nabu/x-android-ru";

            }

            // English is the fallback when no locale below matches.
            String url = urlEn;

            // Matching uses exact Locale equality, so only the listed language-only or
            // language-country pairs match. For example, de_AT equals neither de nor de_DE and
            // gets the English page. Chinese is matched only as zh_CN or zh_TW.
            Locale currentLocale = Locale.getDefault();
            if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE))
                url = urlCn;
            else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE))
                url = urlTw;
            else if (currentLocale.equals(Locale.JAPANESE) || currentLocale.equals(Locale.JAPAN))
                url = urlJp;
            else if (currentLocale.equals(Locale.KOREAN) || currentLocale.equals(Locale.KOREA))
                url = urlKr;
            else if (currentLocale.equals(Locale.ITALIAN) || currentLocale.equals(Locale.ITALY))
                url = urlIt;
            else if (currentLocale.equals(Locale.GERMAN) || currentLocale.equals(Locale.GERMANY))
                url = urlDe;
            else if (currentLocale.equals(new Locale("es")) || currentLocale.equals(new Locale("es", "ES")))
                url = urlEs;
            else if (currentLocale.equals(Locale.FRENCH) || currentLocale.equals(Locale.FRANCE))
                url = urlFr;
            else if (currentLocale.equals(new Locale("th")) || currentLocale.equals(new Locale("th", "TH")))
                url = urlTh;
            else if (currentLocale.equals(new Locale("ru")) || currentLocale.equals(new Locale("ru", "RU")))
                url = urlRu;
            // The page title and address are passed as the PAGE_TITLE and URL extras.
            intent.putExtra("URL", url);
            startActivity(intent);





        }


    }

    /**
     * Every failure is logged, but the dialog appears only when the event carries a non-empty
     * registration key. Accepting it reopens the splash screen with FLAG_ACTIVITY_CLEAR_TOP and
     * finishes this activity.
     */
    public void onEventMainThread(TryAutoLoginFailedEvent event) {
        Logger.e("Try auto login failed. " + event.getMessage());
        if (!TextUtils.isEmpty(event.getRegistrationKey())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewsUtils.notifyUser(ActivityMain.this, R.string.try_auto_login_message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(ActivityMain.this, ActivitySplash.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_a_device, menu);

        // The add-device item starts hidden. Drawer position 2 may reveal it and onDeviceRemove
        // hides it again.
        addDeviceMenuItem= menu.findItem(R.id.action_new);
        if (addDeviceMenuItem != null) {
            addDeviceMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();


        // The add action is handed to the device fragment if one has been created. The click is
        // consumed either way.
        if (id == R.id.action_new) {

            if (deviceFragment != null){
                deviceFragment.addDevice();
            }
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds one dialog naming every permission still missing among the four. Accepting the dialog
     * fires a single system request for all of them.
     */
    private void requestPermission() {
        // The initial capacity of 2 only sizes the list, which grows if three or four permissions
        // are missing.
        ArrayList<String> permissions = new ArrayList<>(2);
        if (!hasStorage) {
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

        String message = "";
        String messageSingle = getString(R.string.permission_request_message_single);
        String messagePlural = getString(R.string.permission_request_message_plural);

        // The single-permission wording is used only when exactly one permission is missing. For
        // example, storage and location both missing gives the plural text.
        if (permissions.size() == 1) {
            message = messageSingle;
        } else {
            message = messagePlural;
        }

        // A blank line separates the heading text from the labels, and each missing permission's
        // label follows on its own line.
        message += "\n";

        if (!hasStorage) {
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



        // The dialog has only an OK button. If it is dismissed any other way, the request is not
        // sent and isPermissionRequestCalled stays false, so the next onResume checks again.
        ViewsUtils.notifyUser(this, null, message, getString(R.string.ok),null, new ViewsUtils.DialogActionListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The flag is set before the system dialog opens, so the onResume that follows it
                // does not prompt a second time.
                isPermissionRequestCalled = true;
                ActivityCompat.requestPermissions(ActivityMain.this, permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CODE);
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
                // The map is seeded with all four current flags, and the actual results then
                // overwrite only the permissions that were requested. A permission not in this
                // request keeps its earlier state. Empty result arrays from a cancelled request
                // leave every flag unchanged.
                Map<String, Integer> permRes = new HashMap<>();
                permRes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, (hasStorage) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permRes.put(Manifest.permission.ACCESS_FINE_LOCATION, (hasLocation) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permRes.put(Manifest.permission.READ_CONTACTS, (hasContacts) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                permRes.put(Manifest.permission.READ_PHONE_STATE, (hasPhone) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);

                for (int i = 0; i < permissions.length; i++) {
                    permRes.put(permissions[i], grantResults[i]);
                }

                // Each key was seeded above, so none of these lookups returns null.
                hasStorage = permRes.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                hasLocation = permRes.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                hasPhone = permRes.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                hasContacts = permRes.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                boolean isAllPermsGranted = hasStorage && hasLocation && hasPhone && hasContacts;
                if (!isAllPermsGranted) {
                    // Missing storage or location blocks the app. A dialog lists what was denied,
                    // and accepting it finishes the activity. The plural wording is used only when
                    // both are missing.
                    if (!hasStorage || !hasLocation) {
                        String singleMsg = getString(R.string.cannot_continue_msg_single);
                        String pluralMsg = getString(R.string.cannot_continue_msg_plural);
                        String message = (!hasStorage && !hasLocation) ? pluralMsg : singleMsg;
                        message += "\n";
                        if (!hasStorage) {
                            message += "\n" + getString(R.string.storage);
                        }
                        if (!hasLocation) {
                            message += "\n" + getString(R.string.location);
                        }
                        ViewsUtils.notifyUser(this, getString(R.string.unable_to_continue),
                                message, getString(R.string.ok), null, new ViewsUtils.DialogActionListener() {
                                    @Override
                                    public void onPositiveButtonClicked() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {

                                    }
                                });
                    } else {
                        // With the required permissions granted, a denied phone or contacts
                        // permission only shows an informational note, and only while a rationale
                        // is due. The contacts note is not shown for device model "02".
                        if (!hasPhone && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                            ViewsUtils.notifyUser(this, R.string.limited_functionality, R.string.call_permission_deny_message);
                        } else if (hasPhone && !hasContacts && !TextUtils.equals(appSingleton.getCurrentDeviceModel(this), "02") && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                            ViewsUtils.notifyUser(this, R.string.limited_functionality, R.string.contacts_permission_deny_message);
                        }
                    }
                }
                break;
            // Results for any other request code go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
