package com.tallavik.android.nabuutility;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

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
        BandJobs.phone();
    }

    /** The first start as the user makes it: the launcher, then Agree on the EULA; ends on the welcome screen. */
    protected void firstStart() {
        BandJobs.firstStart(host);
    }

    /** From the first start through the sign-in screen; the screen after it is left to the caller to wait for. */
    protected void signIn(String email, String password) {
        BandJobs.signIn(host, email, password);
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

    /** Lets the app run, in real time beside it, until the screen is of that class. */
    protected <T extends Activity> T waitFor(Class<T> screen) {
        host.await(() -> screen.isInstance(host.top()), 30000);
        if (!screen.isInstance(host.top())) throw new AssertionError(host.top() + " shows:\n" + host.texts());
        return screen.cast(host.top());
    }

    protected void waitUntil(java.util.function.BooleanSupplier condition) {
        host.await(condition, 30000);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
