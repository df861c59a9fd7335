/*
 * Turns a device's daily fitness summary payload into a date plus step, distance, calorie,
 * active-minute and sleep totals. The constructor starts from a calendar set to the start of
 * today, checks bit 6 of byte 2 to see whether the payload is encrypted, and then lets getData
 * walk the fields from a start index. Steps, distance, calories and active minutes go into the
 * NabuFitnessDetails object, the date becomes time, and the sleep total is kept apart in sleep.
 */
package com.tallavik.android.nabu.controller.device.events;

import android.content.Context;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FitnessSummaryReceivedEvent {
    String address;
    byte[] data;
    long time;
    int sleep;

    final NabuFitnessDetails nabuFitnessDetails = new NabuFitnessDetails();

    public FitnessSummaryReceivedEvent(Context context, String address, byte[] data){
        this.address = address;
        this.data = data;

        if(data != null) {

            Calendar calendar = TimeUtils.getCalendar(context);
            calendar.setTimeInMillis(TimeUtils.getStartOfToday(context));
            Date date = null;
            SimpleDateFormat fy = new SimpleDateFormat("yy", Locale.UK);
            // Mask 0x40. For example, a byte 2 of 0x45 has this bit set and takes the decrypting
            // path, while 0x05 does not.
            int epMask = 1 << 6;
            boolean isEp = (data[2] & epMask) != 0;

            if (isEp) {

                SynapseService service = APIModule.getInstance().provideSynapseService();
                String id = service.getId(context);
                BLEEncryptionUtils utils = BLEEncryptionUtils.getInstance();

                // Decryption uses the ID the Synapse service returns for this context. Fields in
                // the decrypted array start at index 1, whereas in the plain payload they start at
                // index 5.
                byte[] decrypted = utils.decrypt(context, id, data, 4);
                getData(decrypted, calendar, fy, date, 1);


            } else {

                getData(data, calendar, fy, date, 5);


            }


        }
    }

    /**
     * Reads from index onward: a two-digit year, a 1-based month and a day, then 3-byte steps,
     * 3-byte distance, 2-byte calories, 2-byte active minutes and 2-byte sleep. That is fifteen
     * bytes in all, so plain data needs at least 20 bytes.
     */
    private void getData(byte[] data, Calendar calendar, SimpleDateFormat fy, Date date, int index) {

        if (data != null) {
            try {
                byte fitnessDay = data[index++];
                try {
                    // The year byte is written as two digits and parsed with the yy pattern, so 24
                    // becomes "24" and then a four-digit year, which is formatted with yyyy and
                    // read back as an int for the calendar.
                    date = fy.parse(String.format(Locale.UK, "%02d", fitnessDay));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                calendar.set(Calendar.YEAR, Integer.parseInt(new SimpleDateFormat("yyyy", Locale.UK).format(date)));
                // Calendar months are 0-based, so a month byte of 3 becomes 2, which is March.
                calendar.set(Calendar.MONTH, data[index++] - 1);
                calendar.set(Calendar.DAY_OF_MONTH, data[index++]);

                // Only year, month and day are replaced, so time keeps the time of day set from
                // getStartOfToday.
                time = calendar.getTimeInMillis();

                byte[] steps = new byte[3];
                steps[0] = data[index++];
                steps[1] = data[index++];
                steps[2] = data[index++];

                byte[] distance = new byte[3];
                distance[0] = data[index++];
                distance[1] = data[index++];
                distance[2] = data[index++];

                byte[] calories = new byte[2];
                calories[0] = data[index++];
                calories[1] = data[index++];

                byte[] activeMinutes = new byte[2];
                activeMinutes[0] = data[index++];
                activeMinutes[1] = data[index++];

                byte[] sleep = new byte[2];
                sleep[0] = data[index++];
                sleep[1] = data[index++];

                nabuFitnessDetails.steps = HexUtils.getInt(steps);
                nabuFitnessDetails.distanceWalked = HexUtils.getInt(distance);
                nabuFitnessDetails.calories = HexUtils.getInt(calories);
                nabuFitnessDetails.activeMinutes = HexUtils.getInt(activeMinutes);
                this.sleep = HexUtils.getInt(sleep);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }

    public int getSleepInMins() {
        return sleep;
    }
    public NabuFitnessDetails getNabuFitnessDetailsData() {
        return nabuFitnessDetails;
    }
}
