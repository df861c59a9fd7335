package com.tallavik.android.nabuutility;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.controller.services.AndroidNotificationService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Servers;

/**
 * What the job tests share: a phone with BLE on which the user has granted the app's permissions and
 * notification access, the server stand-ins, and the user's taps and typing.
 */
public abstract class JobTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppHost host = new AppHost();

    @BeforeClass
    public static void servers() throws Exception {
        Servers.start();
    }

    @Before
    public void phone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, AndroidNotificationService.class).flattenToString());
    }

    /** The first start as the user makes it: the launcher, then Agree on the EULA; ends on the welcome screen. */
    protected void firstStart() {
        host.launch(host.launcherIntent(), 1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
    }

    /** From the first start through the sign-in screen; the screen after it is left to the caller to wait for. */
    protected void signIn(String email, String password) {
        firstStart();
        click(R.id.btnSignIn);
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        click(R.id.btnSignIn);
    }

    /** The two sign-up steps as the user fills them in: email and password, then Ada Lovelace, 10 Dec 1985, female, 5 ft 7, 130 lb. */
    protected void fillInTheSignUp(String email, String password) {
        type(R.id.etEmail, email);
        type(R.id.etPassword, password);
        click(R.id.chkTNC);
        click(R.id.btnNext);

        type(R.id.etFirstName, "Ada");
        type(R.id.etLastName, "Lovelace");
        click(R.id.btnBirthDate);
        ((DatePickerDialog) dialog()).updateDate(1985, 11, 10);
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.etGender);
        dialog().findViewById(R.id.rbFemale).performClick();
        dialog().findViewById(R.id.tvDone).performClick();
        type(R.id.etHeight_ft, "5");
        type(R.id.etHeight_in, "7");
        type(R.id.etWeight_lb, "130");
        click(R.id.btnSave);
    }

    protected void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        host.top().findViewById(id).performClick();
        host.run(300);
    }

    /**
     * Lets the app run until the screen is of that class. The stand-ins answer on their own threads in
     * real time, so the app's clock goes no faster than the real one meanwhile.
     */
    protected <T extends Activity> T waitFor(Class<T> screen) {
        host.runUntil(() -> {
            if (screen.isInstance(host.top())) return true;
            sleep();
            return false;
        }, 30000);
        if (!screen.isInstance(host.top())) throw new AssertionError(host.top() + " shows:\n" + host.texts());
        return screen.cast(host.top());
    }

    protected void waitUntil(java.util.function.BooleanSupplier condition) {
        host.runUntil(() -> condition.getAsBoolean() || sleep(), 30000);
    }

    private static boolean sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
