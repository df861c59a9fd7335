/*
 * Parses today's fitness summary packet into steps, distance, calories, active minutes and sleep
 * minutes. It uses the same encryption header bit and 13-byte layout as the live fitness packet.
 * The constructor picks the source array and start offset. getData then reads the fields in
 * sequence from there into nabuFitnessDetails and sleep.
 */
package com.tallavik.android.nabu.controller.device.events;

import android.content.Context;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;

public class TodaySummaryReceivedEvent {
    String address;
    byte[] data;
    final NabuFitnessDetails nabuFitnessDetails= new NabuFitnessDetails();
    int sleep;

    public TodaySummaryReceivedEvent(Context context, String address, byte[] data) {
        this.address = address;
        this.data = data;

        if (data != null) {
            // Bit 0x40 of the header marks an encrypted payload starting at offset 4
            if ((data[2] & 64) != 0) {
                // Encrypted payloads are decrypted from offset 4 and read from offset 0 of the
                // result. Plain packets are read in place from offset 4.
                SynapseService synapseService = APIModule.getInstance().provideSynapseService();
                getData(BLEEncryptionUtils.getInstance().decrypt(context, synapseService.getId(context), data, 4), 0);
            } else {
                getData(data, 4);
            }

        }
    }
    /**
     * Reads 13 bytes starting at index: 3 each for steps, distance and calories, and 2 each for
     * active and sleep minutes. Starting from offset 4, that spans bytes 4 to 16.
     */
    private void getData(byte[] data, int index) {
        if (data != null) {
            // All copies come before the assignments, so a short array throws before any count is
            // set, and the exception is only printed. Null input, such as a failed decryption, is
            // skipped.
            try {
                byte[] stepsRaw = new byte[3];
                stepsRaw[0] = data[index++];
                stepsRaw[1] = data[index++];
                stepsRaw[2] = data[index++];

                byte[] distanceRaw = new byte[3];
                distanceRaw[0] = data[index++];
                distanceRaw[1] = data[index++];
                distanceRaw[2] = data[index++];

                byte[] caloriesRaw = new byte[3];
                caloriesRaw[0] = data[index++];
                caloriesRaw[1] = data[index++];
                caloriesRaw[2] = data[index++];

                byte[] activeMinutesRaw = new byte[2];
                activeMinutesRaw[0] = data[index++];
                activeMinutesRaw[1] = data[index++];

                byte[] sleepMinutesRaw = new byte[2];
                sleepMinutesRaw[0] = data[index++];
                sleepMinutesRaw[1] = data[index++];

                nabuFitnessDetails.steps = HexUtils.getInt(stepsRaw);
                nabuFitnessDetails.distanceWalked = HexUtils.getInt(distanceRaw);
                nabuFitnessDetails.calories = HexUtils.getInt(caloriesRaw);
                nabuFitnessDetails.activeMinutes = HexUtils.getInt(activeMinutesRaw);
                sleep = HexUtils.getInt(sleepMinutesRaw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getAddress() {
        return address;
    }

    /**
     * Sleep minutes, or 0 when nothing was parsed.
     */
    public int getSleepInMins() {
        return sleep;
    }
    public NabuFitnessDetails getNabuFitnessDetailsData() {
        return nabuFitnessDetails;
    }

}
