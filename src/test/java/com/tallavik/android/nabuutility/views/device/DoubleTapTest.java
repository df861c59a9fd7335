/*
 * Opens the device hub of a model 02 band, picks the second entry of the double-tap dialog, and
 * checks two things: the band receives the single byte 2 under DOUBLE_TAP, and the row's subtitle
 * shows the show_battery string.
 */
package com.tallavik.android.nabuutility.views.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.band.Band;

/** The double tap of a model 02 band, set from its device hub. */
@RunWith(RobolectricTestRunner.class)
public class DoubleTapTest {
    @Test
    public void userSetsWhatADoubleTapShows() throws Exception {
        AppHost host = new AppHost();
        Band band = BandJobs.hub(host, "tap@example.com", "C0:FF:EE:00:00:46", "02");
        BandJobs.click(host, R.id.rlDoubleTap);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // list position 1, the battery, is action 2
        assertTrue(host.await(() -> Arrays.equals(new byte[]{2}, band.last(Band.DOUBLE_TAP)), 5000));
        // The subtitle is read only after the band write is seen, so it reflects the saved choice.
        TextView status = host.top().findViewById(R.id.tvDoubleTapSub);
        assertEquals(host.top().getString(R.string.show_battery), status.getText().toString());
    }
}
