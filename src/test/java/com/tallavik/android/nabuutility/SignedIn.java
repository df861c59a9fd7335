package com.tallavik.android.nabuutility;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSignIn;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;

import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.band.Band;
import standin.server.Servers;

/**
 * Leaves the app as its own sign-in and pairing leave it: an account signed in through AsyncSignIn,
 * and a band (the stand-in) in the paired list with its PIN, id and settings.
 */
public final class SignedIn {
    public static final String PASSWORD = "Secret123!";

    private SignedIn() {
    }

    /** Registers the account on the stand-in and signs in through the app's AsyncSignIn. */
    public static void user(AppHost host, String email) {
        Servers.register(email, PASSWORD, true);
        Context app = RuntimeEnvironment.getApplication();
        AtomicBoolean done = new AtomicBoolean();
        new AsyncSignIn(new WeakReference<>(app), email, PASSWORD, new AsyncTaskListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError("sign-in failed: " + message);
            }
        }).execute();
        for (long end = System.currentTimeMillis() + 30000; !done.get() && System.currentTimeMillis() < end; ) {
            host.run(100);
        }
        if (!done.get()) throw new AssertionError("sign-in did not finish");
    }

    /** A model 04 band at the address, paired to the signed-in user as ActivitySetup leaves it. */
    public static Band band(String address) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Band band = new Band(address, "04", false).user(APIModule.getInstance().provideSynapseService().getId(app));
        band.advertise();
        WearableDevice device = new WearableDevice(WearableDevice.NABU_REFRESH_SERVICE_UUID);
        device.mAddress = address;
        device.mDeviceId = address.replace(":", "");
        device.mModel = "04";
        device.mType = "2";
        device.mSerialNumber = "SN" + device.mDeviceId + "0";
        device.mPinCode = band.pin();
        AppSingleton.getInstance().addToPairedDevice(app, device);
        NabuSettings settings = new NabuSettings();
        settings.DeviceID = device.mDeviceId;
        settings.Model = device.mModel;
        settings.SerialNumber = device.mSerialNumber;
        BandSettingsFactory.getInstance().saveSettings(app, device.mDeviceId, settings, false);
        return band;
    }
}
