package com.tallavik.android.nabuutility.views.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tallavik.android.nabuutility.JobTestBase;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Account;
import standin.server.Servers;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest extends JobTestBase {
    @Test
    public void editProfileLoadsTheUserDataAndSavePutsTheChangedFields() {
        Account account = Servers.register("profile@mail.example", "password1", true);
        account.userData.put("FirstName", "<FirstName>Ada</FirstName>");
        account.userData.put("LastName", "<LastName>Lovelace</LastName>");
        account.userData.put("Gender", "<Gender>female</Gender>");
        account.userData.put("BirthYear", "<BirthYear>1985</BirthYear>");
        account.userData.put("BirthMonth", "<BirthMonth>12</BirthMonth>");
        account.userData.put("BirthDay", "<BirthDay>10</BirthDay>");
        // The fitness fragment nests units, weight and height, and the test later looks for these
        // as substrings.
        account.userData.put("fitnessInfo", "<fitnessInfo><unit-height>metric</unit-height><unit-weight>metric</unit-weight>"
                + "<weight>60.0</weight><height>170.0</height></fitnessInfo>");
        signIn("profile@mail.example", "password1");
        waitFor(ActivityMain.class);
        click(R.id.rlProflie);
        waitFor(ActivityProfile.class);
        EditText lastName = host.top().findViewById(R.id.etLastName);
        // The profile loads from the server after the screen opens, so the field is polled until
        // it fills.
        waitUntil(() -> lastName.getText().toString().equals("Lovelace"));
        assertEquals("Lovelace", lastName.getText().toString());
        // The stored 170.0 is shown without its fraction.
        assertEquals("170", ((EditText) host.top().findViewById(R.id.etHeight_cm)).getText().toString());

        type(R.id.etLastName, "King");
        type(R.id.etWeight_kg, "58");
        click(R.id.btnSave);
        // Polling on the server copy waits for the save request to finish.
        waitUntil(() -> account.userData.get("LastName").contains("King"));
        assertEquals("<LastName>King</LastName>", account.userData.get("LastName"));
        String fitness = account.userData.get("fitnessInfo");
        // The typed 58 is stored as 58.0, and the untouched height must come back as 170.0.
        assertTrue(fitness, fitness.contains("<weight>58.0</weight>") && fitness.contains("<height>170.0</height>"));
    }
}
