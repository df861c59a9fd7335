package com.tallavik.android.nabuutility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.band.Band;
import standin.server.Account;
import standin.server.Servers;

/** What the band jobs start from: a phone with Bluetooth and location on, and a user signed in. */
public final class BandJobs {
    private BandJobs() {
    }

    /** The password the fixtures register their accounts with. */
    public static final String PASSWORD = "secret123";

    /** The phone: BLE feature, Bluetooth on, location on, the runtime permissions and notification access granted. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(app, com.tallavik.android.nabu.controller.services.AndroidNotificationService.class).flattenToString());
    }

    /** The first start as the user makes it: the launcher, then Agree on the licence; ends on the welcome screen. */
    public static void firstStart(AppHost host) {
        host.launch(host.launcherIntent(), 1000);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runReal(1000);
    }

    /** From the first start through the sign-in screen; the screen after it is left to the caller to wait for. */
    public static void signIn(AppHost host, String email, String password) {
        firstStart(host);
        click(host, R.id.btnSignIn);
        host.runReal(500);
        ((EditText) host.top().findViewById(R.id.etEmail)).setText(email);
        ((EditText) host.top().findViewById(R.id.etPassword)).setText(password);
        host.top().findViewById(R.id.btnSignIn).performClick();
    }

    /** A user (registered with PASSWORD here unless registered before) opens the app, accepts the licence, signs in and reaches the main screen. */
    public static Account signIn(AppHost host, String email) {
        try {
            Servers.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        phone();
        Account account = Servers.account(email) == null ? Servers.register(email, PASSWORD, true) : Servers.account(email);
        signIn(host, email, PASSWORD);
        if (!host.await(() -> host.top() instanceof ActivityMain, 30000)) {
            throw new AssertionError("not signed in: " + host.texts());
        }
        host.run(2000);
        return account;
    }

    /**
     * The account with a band paired to it, as the association at setup leaves it on the data
     * server (the pairing job itself is PairBandTest's); the app takes it from the band list at
     * sign-in. Returns the account's user id, which the band's key is made from.
     */
    public static String paired(String email, String address, String model, String pin) throws Exception {
        Servers.start();
        Account a = Servers.register(email, PASSWORD, true);
        String id = address.replace(":", "");
        a.bands.put(id, "{\"band_id\":\"" + id + "\",\"model\":\"" + model + "\",\"serial_number\":\"SN" + id
                + "0\",\"hardware_version\":\"1.0.0.0\",\"firmware_version\":\"1.0.0.0\",\"passcode\":\"" + pin
                + "\",\"mac_address\":\"" + address + "\",\"last_data_time\":0,\"last_merge_time\":0}");
        return a.id;
    }

    /** From the main screen, the drawer's device list, then the first device's screen. */
    public static void openDevice(AppHost host) {
        host.top().findViewById(R.id.tvDevices).performClick();
        host.run(500);
        ListView devices = host.top().findViewById(R.id.lvList);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        host.run(500);
    }

    /** The user of a paired band signs in, the app connects to the band, and the user opens the band's device hub. */
    public static Band hub(AppHost host, String email, String address, String model) throws Exception {
        phone();
        Band band = new Band(address, model, false);
        band.user(paired(email, address, model, band.pin())).advertise();
        signIn(host, email);
        if (!host.await(() -> band.last(Band.BATTERY) != null, 60000)) throw new AssertionError("band not connected");
        host.runReal(3000);
        click(host, R.id.rlDevice);
        host.runReal(1000);
        return band;
    }

    /** Clicks the shown view with this id on the screen (a pager may hold several). */
    public static void click(AppHost host, int id) {
        View v = shown(host.screen(), id);
        if (v == null) throw new AssertionError("no view " + host.top().getResources().getResourceEntryName(id) + " on " + host.top());
        v.performClick();
    }

    /** The shown view with this id, or null. */
    public static View shown(View root, int id) {
        if (!root.isShown()) return null;
        if (root.getId() == id) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The values of the chart's bars, as drawn. */
    public static List<Float> bars(BarChart chart) {
        List<Float> values = new ArrayList<>();
        try {
            Field data = BarChart.class.getDeclaredField("mData");
            data.setAccessible(true);
            BarData bars = (BarData) data.get(chart);
            if (bars != null) for (BarEntry e : bars.getDataSets().get(0).getEntries()) values.add(e.getVal());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
