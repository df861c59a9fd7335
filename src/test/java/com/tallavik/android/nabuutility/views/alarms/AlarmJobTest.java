package com.tallavik.android.nabuutility.views.alarms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabuutility.AppHost;
import com.tallavik.android.nabuutility.PairedBand;
import com.tallavik.android.nabuutility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import standin.band.Band;

/** Alarms of a paired watch: read from the band, then added (after the tutorial), edited, switched off and deleted. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
    @Test
    public void alarmsAreReadAddedEditedSwitchedOffAndDeletedOnTheBand() throws Exception {
        AppHost host = new AppHost();
        PairedBand paired = new PairedBand("C0:11:22:33:44:57", "04");
        assertTrue(paired.connect(host));

        // the watch's three alarms come from the band, which holds none set (00:00) instead of the stored 8, 9 and 10 o'clock
        ActivityAlarm alarms = (ActivityAlarm) host.launch(new Intent(paired.app, ActivityAlarm.class), 1000);
        ListView list = alarms.findViewById(R.id.lvAlarm);
        assertTrue(host.texts(), host.await(() -> !host.texts().contains("08:00 AM"), 15000));
        assertTrue(host.texts(), host.texts().contains("Watch alarm 1\n12:00 AM"));
        // (the user looks at the list while the sync goes on to write the settings: the alarm reads are done)
        assertTrue(host.await(() -> paired.band.last(Band.USER_PREFERENCES) != null, 30000));
        host.run(1000);

        // add: the first time the tutorial comes first
        alarms.findViewById(R.id.btnAdd).performClick();
        host.run(300);
        assertTrue(host.top() instanceof ActivityAlarmTutorial1);
        host.top().findViewById(R.id.btnNext).performClick();
        host.run(300);
        host.top().findViewById(R.id.btnAddNewAlarm).performClick();
        host.run(300);
        Calendar now = ((ActivityAlarmDetails) host.top()).mCalendar; // the time the new alarm's screen took
        host.top().findViewById(R.id.tvSave).performClick();
        assertTrue(host.await(() -> paired.band.alarm(3) != null && paired.band.alarm(3)[1] == 1, 30000));
        assertEquals(alarms, host.top());
        assertEquals(4, list.getAdapter().getCount());
        assertArrayEquals(new byte[]{3, 1, (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE), 0x7F, 0, 0},
                paired.band.alarm(3));

        // edit its time
        list.performItemClick(null, 3, 0);
        host.run(300);
        ActivityAlarmDetails details = (ActivityAlarmDetails) host.top();
        details.findViewById(R.id.tvClock).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        details.findViewById(R.id.tvSave).performClick();
        assertTrue(host.await(() -> paired.band.alarm(3)[2] == 7 && paired.band.alarm(3)[3] == 30, 30000));
        assertEquals("07:30 AM", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvTime)).getText().toString());

        // switch it off from the long-press menu
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertTrue(host.await(() -> paired.band.alarm(3)[1] == 0, 30000));

        // delete it: the band's slot goes empty
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        host.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.await(() -> paired.band.alarm(3)[2] == 0, 30000));
        assertArrayEquals(new byte[]{3, 0, 0, 0, 0, 0, 0}, paired.band.alarm(3));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(host.await(() -> !host.texts().contains("Send the alarms to the band"), 30000));
    }
}
