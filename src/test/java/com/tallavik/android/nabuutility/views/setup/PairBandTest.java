/*
 * Robolectric tests of pairing. The first signs in and makes a band carrying the account's user id
 * advertise. It then walks add-band, setup, scan, a wrong and then a right PIN, the four guide
 * pages and post-setup, and checks the band on the account, its server settings and the
 * preferences on the band. The second builds the guide on its own, recreates it, and presses back
 * on its first page.
 */
package com.tallavik.android.nabuutility.views.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.guide.ActivityGuide;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.band.Band;
import standin.server.Servers;

/** Pairing a watch: add a band, the setup pages, scan, PIN (a wrong one refused), association, guide, post-setup; back on the guide's first page ends it. */
@RunWith(RobolectricTestRunner.class)
public class PairBandTest {
    @Test
    public void userPairsAWatch() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        BandJobs.signIn(host, "pair@example.com");
        // The id is read after sign-in, when Servers.account can return the account.
        String userId = Servers.account("pair@example.com").id;
        // on the current firmware, so that the setup goes on to the guide and not to the update
        Band band = new Band("C0:FF:EE:00:00:42", "04", false).firmware("1.0.12.0").user(userId).advertise();
        assertTrue(host.texts().contains("Add a band"));

        BandJobs.click(host, R.id.rlNoDevice);
        host.runReal(1000);
        assertTrue(host.top() instanceof ActivitySetup);
        BandJobs.click(host, R.id.btnNext);
        assertTrue(host.await(() -> host.texts().contains("We found your band!"), 10000));
        BandJobs.click(host, R.id.rlAction);
        host.runReal(1000);
        assertTrue(host.texts().contains("Enter the PIN shown on your band."));

        // The wrong PIN always differs from the band's: "2222" when the band's PIN is "1111",
        // otherwise "1111".
        enterPin(host, band.pin().equals("1111") ? "2222" : "1111");
        assertTrue(host.await(() -> host.texts().contains("The PIN is not valid. Please try again."), 5000));
        enterPin(host, band.pin());
        assertTrue(host.await(() -> host.top() instanceof ActivityGuide, 20000));

        // Four Next presses leave the guide for post-setup.
        for (int page = 0; page < 4; page++) {
            BandJobs.click(host, R.id.btnNext);
            host.runReal(500);
        }
        assertTrue(host.top() instanceof ActivityPostSetup);
        // the screen sends settings and goals while open; its tasks hold it weakly, so Done waits for them
        assertTrue(host.await(() -> band.last(Band.DAILY_GOAL) != null, 20000));
        // Done is pressed only after the daily goal has reached the band.
        BandJobs.click(host, R.id.btnDone);
        host.runReal(2000);

        assertTrue(host.top() instanceof ActivityMain);
        assertFalse(host.texts().contains("Add a band"));
        // Server keys are the band address without its colons.
        assertTrue(Servers.account("pair@example.com").bands.containsKey("C0FFEE000042"));
        assertNotNull(Servers.bandSettings("C0FFEE000042"));
        assertNotNull(band.last(Band.USER_PREFERENCES));
    }

    @Test
    public void backOnTheGuidesFirstPageEndsTheGuideAlsoAfterARotation() {
        ActivityController<ActivityGuide> guide = Robolectric.buildActivity(ActivityGuide.class).setup();
        // recreate destroys and rebuilds the activity as a rotation would, so back is checked on
        // the rebuilt instance.
        guide.recreate();
        guide.get().onBackPressed();
        assertTrue(guide.get().isFinishing());
        assertEquals(ActivityPostSetup.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Writes one character into each of the four PIN fields. The PIN needs at least four
     * characters, or substring throws, and any characters beyond four are ignored.
     */
    private static void enterPin(AppHost host, String pin) {
        int[] ids = {R.id.p1, R.id.p2, R.id.p3, R.id.p4};
        for (int i = 0; i < 4; i++) {
            ((EditText) host.top().findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
    }
}
