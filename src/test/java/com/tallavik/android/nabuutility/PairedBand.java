package com.tallavik.android.nabuutility;

import android.app.Application;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.db.models.Alarm;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSignIn;
import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.base.models.WearableDevice;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;

import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import standin.band.Band;
import standin.server.Servers;

/**
 * A signed-in user with a band paired the way ActivitySetup leaves it (device, PIN and settings
 * stored), Bluetooth on, and the band in reach. {@link #connect} lets the app's own sync connect and
 * authenticate, as the main screen starts it.
 */
public final class PairedBand {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Band band;
    public final WearableDevice device = new WearableDevice();
    /** The signed-in user, whose key encrypts what goes to the band. */
    public final String userId;

    public PairedBand(String address, String model) throws Exception {
        this(address, model, false);
    }

    /** With unmigrated: a model 02 band before its migration, which nothing has paired yet. */
    public PairedBand(String address, String model, boolean unmigrated) throws Exception {
        BandJobs.phone();

        Servers.start();
        String email = "band" + address.replace(":", "").toLowerCase() + "@example.com";
        Servers.register(email, BandJobs.PASSWORD, true);
        // the sign-in screen's task: login, then the user's profile cached
        Method signIn = AsyncSignIn.class.getDeclaredMethod("doInBackground", String[].class);
        signIn.setAccessible(true);
        signIn.invoke(new AsyncSignIn(new WeakReference<>(app), email, BandJobs.PASSWORD, null), (Object) new String[0]);
        userId = APIModule.getInstance().provideSynapseService().getId(app);

        band = new Band(address, model, unmigrated).user(userId);
        band.advertise();
        if (unmigrated) {
            return;
        }

        store(device, band, address, model);
    }

    /** Stores the band as ActivitySetup leaves it: the device with its PIN and versions in the paired list, and its settings. */
    static void store(WearableDevice device, Band band, String address, String model) {
        Application app = RuntimeEnvironment.getApplication();
        device.mAddress = address;
        device.mPinCode = band.pin();
        device.mDeviceId = address.replace(":", "");
        device.mSerialNumber = "SN" + device.mDeviceId + "0";
        device.mType = "04".equals(model) ? "02" : "01";
        device.mModel = model;
        device.mHardwareVersion = "1.0.0.0";
        device.mSoftwareVersion = "1.0.0.0";
        AppSingleton.getInstance().addToPairedDevice(app, device);

        NabuSettings settings = new NabuSettings();
        settings.DeviceID = device.mDeviceId;
        settings.Model = model;
        settings.SerialNumber = device.mSerialNumber;
        if ("04".equals(model)) {
            for (int i = 0; i < 3; i++) {
                Alarm alarm = new Alarm();
                alarm.Index = i;
                alarm.Hour = 8 + i;
                alarm.Status = 0;
                settings.Alarms.List.add(alarm);
            }
            settings.getMenu().setDefaultMenu(true);
        }
        BandSettingsFactory.getInstance().saveSettings(app, device.mDeviceId, settings, true);
    }

    /** Starts the sync as the main screen does and runs until the band is authenticated. */
    public boolean connect(AppHost host) {
        return SignedIn.connect(host, device.mAddress);
    }
}
