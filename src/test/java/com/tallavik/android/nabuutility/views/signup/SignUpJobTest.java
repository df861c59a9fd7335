package com.tallavik.android.nabuutility.views.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.setup.ActivitySetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class SignUpJobTest extends JobTestBase {
    @Test
    public void joinCreatesTheAccountAndOpensTheFirstSetup() {
        firstStart();
        click(R.id.btnJoin);
        type(R.id.etEmail, "new@mail.example");
        type(R.id.etPassword, "password1");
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

        waitFor(ActivitySetup.class); // the main screen's first setup
        Account account = Servers.account("new@mail.example");
        assertEquals("password1", account.password);
        String data = String.join("", account.userData.values());
        assertTrue(data, data.contains("Ada") && data.contains("Lovelace") && data.contains("1985"));
    }
}
