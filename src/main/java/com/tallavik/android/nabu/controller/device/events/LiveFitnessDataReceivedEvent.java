/*
 * Parses one live fitness packet from a band into counts for steps, distance, calories, active
 * minutes and sleep minutes. The constructor computes everything once, and the getters only read
 * the results. When header byte 2 has bit 0x40 set, the payload from offset 4 is decrypted with
 * the id from SynapseService, and the fields are read from offset 0 of the result. Otherwise they
 * are read directly from offset 4 of the raw packet. Both paths use the same 13-byte layout: 3
 * bytes steps, 3 distance, 3 calories, 2 active minutes, 2 sleep minutes.
 */
package com.tallavik.android.nabu.controller.device.events;

import android.content.Context;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.models.NabuFitnessDetails;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;

public class LiveFitnessDataReceivedEvent {
    String address;
    byte[] data;
    /**
     * Filled in place by the constructor. A null packet, a null decryption result or a failed
     * parse leaves it as freshly constructed.
     */
    final NabuFitnessDetails nabuFitnessDetails = new NabuFitnessDetails();
    /**
     * Sleep minutes are kept here rather than in nabuFitnessDetails, and stay 0 when nothing was
     * parsed.
     */
    int sleep;

    public LiveFitnessDataReceivedEvent(Context context, String address, byte[] data) {
        this.address = address;
        this.data = data;
        if (data != null) {
            // Bit 0x40 of the header marks an encrypted payload starting at offset 4
            if ((data[2] & 64) != 0) {
                SynapseService synapseService = APIModule.getInstance().provideSynapseService();
                // decrypt receives the whole packet plus offset 4. A null return skips parsing
                // entirely.
                byte[] decrypted = BLEEncryptionUtils.getInstance().decrypt(context, synapseService.getId(context), data, 4);
                if (decrypted != null) {
                    // Every raw copy happens before any field is set. A decrypted array under 13
                    // bytes therefore throws here, leaves all counts unset and only has its stack
                    // trace printed.
                    try {
                        byte[] stepsRaw = new byte[3];
                        stepsRaw[0] = decrypted[0];
                        stepsRaw[1] = decrypted[1];
                        stepsRaw[2] = decrypted[2];

                        byte[] distanceRaw = new byte[3];
                        distanceRaw[0] = decrypted[3];
                        distanceRaw[1] = decrypted[4];
                        distanceRaw[2] = decrypted[5];

                        byte[] caloriesRaw = new byte[3];
                        caloriesRaw[0] = decrypted[6];
                        caloriesRaw[1] = decrypted[7];
                        caloriesRaw[2] = decrypted[8];

                        byte[] activeMinutesRaw = new byte[2];
                        activeMinutesRaw[0] = decrypted[9];
                        activeMinutesRaw[1] = decrypted[10];

                        byte[] sleepMinutesRaw = new byte[2];
                        sleepMinutesRaw[0] = decrypted[11];
                        sleepMinutesRaw[1] = decrypted[12];

                        // HexUtils.getInt turns each byte group into one int. Steps, distance and
                        // calories use 3 bytes each, the two minute counts 2 bytes each.
                        nabuFitnessDetails.steps = HexUtils.getInt(stepsRaw);
                        nabuFitnessDetails.distanceWalked = HexUtils.getInt(distanceRaw);
                        nabuFitnessDetails.calories = HexUtils.getInt(caloriesRaw);
                        nabuFitnessDetails.activeMinutes = HexUtils.getInt(activeMinutesRaw);
                        sleep = HexUtils.getInt(sleepMinutesRaw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // Plain packets carry the same layout shifted to offset 4, so data must hold at
                // least 17 bytes. This branch has no try, so a shorter array throws out of the
                // constructor.
                byte[] stepsRaw = new byte[3];
                stepsRaw[0] = data[4];
                stepsRaw[1] = data[5];
                stepsRaw[2] = data[6];

                byte[] distanceRaw = new byte[3];
                distanceRaw[0] = data[7];
                distanceRaw[1] = data[8];
                distanceRaw[2] = data[9];

                byte[] caloriesRaw = new byte[3];
                caloriesRaw[0] = data[10];
                caloriesRaw[1] = data[11];
                caloriesRaw[2] = data[12];

                byte[] activeMinutesRaw = new byte[2];
                activeMinutesRaw[0] = data[13];
                activeMinutesRaw[1] = data[14];

                byte[] sleepMinutesRaw = new byte[2];
                sleepMinutesRaw[0] = data[15];
                sleepMinutesRaw[1] = data[16];

                nabuFitnessDetails.steps = HexUtils.getInt(stepsRaw);
                nabuFitnessDetails.distanceWalked = HexUtils.getInt(distanceRaw);
                nabuFitnessDetails.calories = HexUtils.getInt(caloriesRaw);
                nabuFitnessDetails.activeMinutes = HexUtils.getInt(activeMinutesRaw);
                sleep = HexUtils.getInt(sleepMinutesRaw);

            }

        }
    }

    public String getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns the sleep minutes from the last two payload bytes, or 0 if nothing was parsed.
     */
    public int getSleepInMins() {
        return sleep;
    }

    public NabuFitnessDetails getNabuFitnessDetailsData() {
        return nabuFitnessDetails;
    }
}
