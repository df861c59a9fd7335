package com.tallavik.android.nabuutility.views.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.band.Band;

/** Goals: saved on the Goals screen of the main screen, then written to the paired band. */
@RunWith(RobolectricTestRunner.class)
public class GoalsToBandJobTest {
    @Test
    public void savedGoalsAreWrittenToTheBand() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:67", "03");
        // the main screen starts the sync, which connects and authenticates the band
        ActivityMain main = (ActivityMain) host.launch(new Intent(paired.app, ActivityMain.class), 1000);
        assertTrue(host.await(() -> AppSingleton.getInstance().getConnectedDevice().contains(paired.device.mAddress), 30000));

        main.findViewById(R.id.tvGoals).performClick();
        host.run(300);
        ((EditText) main.findViewById(R.id.etSteps)).setText("12000");
        ((EditText) main.findViewById(R.id.etDistance)).setText("9");
        ((EditText) main.findViewById(R.id.etCalories)).setText("2500");
        ((EditText) main.findViewById(R.id.etActiveMinutes)).setText("45");
        main.findViewById(R.id.btnSave).performClick();

        assertTrue(host.await(() -> paired.band.last(Band.DAILY_GOAL) != null && paired.band.last(Band.MAIN_GOAL) != null, 30000));
        // steps, distance in meters, calories, active and sedentary minutes, 3 bytes each
        assertArrayEquals(new byte[]{0, 0x2E, (byte) 0xE0, 0, 0x23, 0x28, 0, 0x09, (byte) 0xC4, 0, 0, 45, 0, 0, 0},
                paired.band.last(Band.DAILY_GOAL));
        // the toast follows the goals server's answer, which comes over the network in real time
        String saved = paired.app.getString(R.string.goals_saved);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !saved.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(50)) {
            host.run(100);
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
    }
}
