/*
 * Robolectric test of joining. The sign-up form is filled through a JobTestBase helper, the first
 * setup opens, and the new server account holds the password and the entered names and year.
 */
package com.tallavik.android.nabuutility.views.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        fillInTheSignUp("new@mail.example", "password1");

        waitFor(ActivitySetup.class); // the main screen's first setup
        Account account = Servers.account("new@mail.example");
        assertEquals("password1", account.password);
        // Joining all user-data values lets each check find its text whatever field it was stored
        // under.
        String data = String.join("", account.userData.values());
        assertTrue(data, data.contains("Ada") && data.contains("Lovelace") && data.contains("1985"));
    }
}
