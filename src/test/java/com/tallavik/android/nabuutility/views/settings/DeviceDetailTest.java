/*
 * Robolectric test that takes a paired band through the device detail screen. The detail must show
 * the status, firmware, serial and battery set on the band, and the background-sync switch must
 * reach the server's band settings. Unpair must then remove the band from the account. Much of it
 * waits in real time (runReal, await) for the band's messages.
 */
package com.tallavik.android.nabuutility.views.settings;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.BandJobs;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.device.ActivityDevice;
import com.tallavik.android.nabuutility.views.main.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.band.Band;
import standin.server.Account;
import standin.server.Servers;

/** Device detail: status, versions, serial and battery as the band reports them; the background-sync switch; unpair. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {
    @Test
    public void userSeesTheBandTurnsBackgroundSyncOffAndUnpairs() throws Exception {
        AppHost host = new AppHost();
        BandJobs.phone();
        Band band = new Band("C0:FF:EE:00:00:44", "04", false).firmware("1.2.3.4").battery(64, false);
        // The account is paired using the band's own PIN before the band advertises.
        band.user(BandJobs.paired("detail@example.com", "C0:FF:EE:00:00:44", "04", band.pin())).advertise();
        BandJobs.signIn(host, "detail@example.com");
        // After sign-in, the test waits up to 60 seconds for the band to receive a battery
        // message, so the detail screen has a value to show.
        assertTrue(host.await(() -> band.last(Band.BATTERY) != null, 60000));
        host.runReal(3000);

        BandJobs.click(host, R.id.rlDevice);
        host.runReal(1000);
        assertTrue(host.top() instanceof ActivityDevice);
        BandJobs.click(host, R.id.rlDetail);
        assertTrue(host.await(() -> host.texts().contains("64%"), 10000));
        assertTrue(host.top() instanceof ActivityDeviceDetail);
        String shown = host.texts();
        assertTrue(shown, shown.contains("Connected"));
        assertTrue(shown, shown.contains("1.2.3.4"));
        assertTrue(shown, shown.contains("SNC0FFEE0000440"));

        BandJobs.click(host, R.id.swBGSync);
        host.back();
        host.back();
        // The server's band settings are keyed by the address without colons, and this check runs
        // only after both backs.
        assertTrue(host.await(() -> String.valueOf(Servers.bandSettings("C0FFEE000044")).contains("<BackgroundSync>0</BackgroundSync>"), 10000));
        assertTrue(host.top() instanceof ActivityMain);

        BandJobs.click(host, R.id.rlDevice);
        host.runReal(1000);
        BandJobs.click(host, R.id.rlDetail);
        host.runReal(1000);
        BandJobs.click(host, R.id.rlUnpair);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Account account = Servers.account("detail@example.com");
        // The test waits for the band's key to leave the account, then expects Main to offer "Add
        // a band" again.
        assertTrue(host.await(() -> !account.bands.containsKey("C0FFEE000044"), 10000));
        host.runReal(1000);
        assertTrue(host.top() instanceof ActivityMain);
        assertTrue(host.texts().contains("Add a band"));
    }
}
