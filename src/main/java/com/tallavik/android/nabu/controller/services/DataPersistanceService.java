/*
 * Persists packets read from a BLE device, handed over as intent extras, into the local database,
 * per-device files and shared preferences. onHandleWork builds the database helpers and runs
 * AsyncSaveFile's body synchronously on the work thread. That body checks the source UUID and
 * passes the bytes to saveData, which decrypts flagged packets and routes them by their first byte
 * to fitness, sleep-header or sleep-record handling. Fitness records go to the fitness tables and
 * to a fitness file, or to a temp file while an upload is in progress. Sleep chunks build up per
 * device in shared preferences behind the last header until the header's bit count is covered,
 * then go to the sleep file and are merged.
 */
package com.tallavik.android.nabu.controller.services;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.api.interfaces.SynapseService;
import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalInvalidFitnessTableHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalMergeFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.InvalidFitness;
import com.tallavik.android.nabu.base.db.models.MergeFitnessDetails;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteOutstandngFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.utils.FileHelper;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.base.utils.SharedPrefUtility;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.ble.BleEventBus;
import com.tallavik.android.nabu.ble.utility.UUIDUtils;
import com.tallavik.android.nabu.controller.asynctasks.AsyncCalculateFitnessDetail;
import com.tallavik.android.nabu.controller.asynctasks.AsyncMergeSleep;
import com.tallavik.android.nabu.controller.device.di.DbModule;
import com.tallavik.android.nabu.controller.device.di.HelperModule;
import com.tallavik.android.nabu.controller.device.events.AllFitnessDataReceivedEvent;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;
import com.tallavik.android.nabu.controller.tape.server.events.DownloadFitnessHistorySuccessEvent;
import com.tallavik.android.nabu.controller.utils.BLEEncryptionUtils;
import com.tallavik.android.nabu.controller.utils.SleepSharedPrefHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class DataPersistanceService extends JobIntentService {

    /**
     * Intent extra keys read by AsyncSaveFile: the raw packet bytes, the source UUID (as a
     * Serializable), the device address and the device id. All four must be present and non-empty
     * for anything to be saved.
     */
    public static final String EXTRA_DATA="EXTRA_DATA";
    public static final String EXTRA_UUID="EXTRA_UUID";
    public static final String EXTRA_ADDRESS="EXTRA_ADDRESS";
    public static final String EXTRA_DEVICE_ID="EXTRA_DEVICE_ID";

    /**
     * Gates every log call in this class; while it is false, failures leave no trace beyond
     * printed stack traces.
     */
    boolean enableLog = false;
    SynapseService synapseService;
    ObjectMapper mapper;
    FileHelper fileHelper;
    BLEEncryptionUtils bleEncryptionUtils;
    LocalFitnessTableHelper localFitnessTableHelper;
    LocalInvalidFitnessTableHelper localInvalidFitnessTableHelper;
    LocalMergeFitnessDetailsTableHelper localMergeFitnessDetailsTableHelper;
    RemoteOutstandngFitnessDetailsTableHelper remoteOutstandngFitnessDetailsTableHelper;

    /**
     * Dependencies that need no Context come from singleton modules here; the database helpers are
     * created in onHandleWork instead, where the service itself is passed as their Context.
     */
    public DataPersistanceService() {
        synapseService = APIModule.getInstance().provideSynapseService();
        mapper = UtilityModule.getInstance().provideObjectMapper();
        fileHelper = HelperModule.getInstance().provideFileHelper();
        bleEncryptionUtils = HelperModule.getInstance().provideBLEEncryptionUtils();
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The helpers are fetched again for each work item before any save path runs; the save
        // methods use these fields without null checks.
        localFitnessTableHelper = DbModule.getInstance().provideFitnessTableHelper(this);
        localInvalidFitnessTableHelper = DbModule.getInstance().provideInvalidFitnessTableHelper(this);
        localMergeFitnessDetailsTableHelper = DbModule.getInstance().provideMergeFitnessDetailsTableHelper(this);
        remoteOutstandngFitnessDetailsTableHelper = DbModule.getInstance().provideRemoteOutstandngFitnessDetailsTableHelper(this);
        if (intent != null) {
            // doInBackground is called directly rather than through execute, so the save runs
            // synchronously on the JobIntentService worker thread and finishes before onHandleWork
            // returns.
            new AsyncSaveFile().doInBackground(intent.getExtras());
        }
    }

    /**
     * Byte 0 is the packet type and byte 1 is a length that includes the 4-byte header; bit 0x40
     * of byte 2 must be set for the packet to be handled. A null context, empty data, or empty
     * address or deviceId drops the packet. Every exception is caught here, so one bad packet does
     * not stop later work items.
     */
    private void saveData(Context context, UUID uuid, byte[] readData, String address, String deviceId)
    {
        if (context == null) {
            if (enableLog)
                Logger.e("Saving Data Failed - Context is null");
            return;
        }
        if (readData == null || readData.length <= 0) {
            if (enableLog)
                Logger.e("Saving Data Failed - Data is null or 0 size");
            return;
        }

        if (TextUtils.isEmpty(address)) {
            if (enableLog)
                Logger.e("address is empty or null");
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (enableLog)
                Logger.e("Device Id is empty or null");
            return;
        }

        try {
            if (enableLog)
                Logger.d("Data Packet " + HexUtils.getString(readData));
            int dataLengthInfo = 2;
            // When bit 0x40 of byte 2 is clear, the packet is only logged and nothing is stored;
            // for example 0x41 passes and 0x01 does not.
            if ((readData[dataLengthInfo] & 0x40L) != 0) {
                int headerSize = 4;

                byte[] decrypted = null;
                // The header size is passed along with the full packet; a null result sends the
                // packet to the else branch below, which uses the bytes after the header as plain
                // payload.
                decrypted = bleEncryptionUtils.decrypt(context, synapseService.getId(context), readData, headerSize);

                if (enableLog)
                    Logger.d("Decrypted " + HexUtils.getString(decrypted));

                if (decrypted != null) {
                    try {
                        // sort the decrypted data by packet type
                        switch (readData[0])
                        {
                            case 0x10: // fitness data
                                // Type 0x10 payloads are stored as decrypted, without trimming to
                                // the length byte.
                                byte[] copy = decrypted;

                                saveFitnessDataToFile(context,copy, address, deviceId);
                                break;

                            case 0x58:
                                // drop the first byte and pad the fitness data to 16 bytes
                                byte[] fitColData =
                                        Arrays.copyOfRange(decrypted, 1, decrypted.length);

                                // Create new array, and copy the fitness Data
                                byte[] newFData = new byte [16];
                                // The trimmed payload fills the front of the 16-byte buffer and
                                // the rest stays zero; for example 12 decrypted bytes give 11
                                // copied bytes plus 5 zero bytes. A payload over 16 bytes makes
                                // arraycopy throw, and the inner catch logs it.
                                System.arraycopy(fitColData, 0, newFData, 0, fitColData.length);

                                saveFitnessDataToFile(context,newFData, address, deviceId);
                                break;

                            // sleep header
                            case 0x12:
                                // length in the 2nd byte includes the header
                                decrypted =
                                        Arrays.copyOfRange(decrypted, 0, readData[1] - headerSize);

                                // The length byte minus the 4 header bytes sets the header size;
                                // for example readData[1] = 20 keeps 16 bytes. copyOfRange
                                // zero-pads when that exceeds the decrypted length and throws when
                                // it is negative. Storing a header discards any sleep record still
                                // pending for this device.
                                saveSleepHeaderData(context,decrypted, deviceId);
                                break;

                            // sleep range
                            case 0x13:
                                // Same length rule as the header; the resulting chunk of sleep
                                // bits is appended to the pending record for this device.
                                byte[] sleepData =
                                        Arrays.copyOfRange(decrypted, 0, readData[1] - headerSize);

                                saveSleepRecordDataToFile(context,sleepData, address, deviceId);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (enableLog)
                            Logger.e("Saving Data Failed - " + e.getMessage());
                    }
                } else {
                    // decryption failed, use the payload after the header as is
                    byte[] raw = Arrays.copyOfRange(readData, headerSize, readData.length);
                    // Runs when decryption returns null: the same packet types are dispatched on
                    // the plain bytes after the header. Type 0x58 still loses its first byte, but
                    // there is no 16-byte padding and no trimming to the length byte.
                    byte [] tempData = raw ;
                    if (enableLog)
                        Logger.d("unencrypted data" + HexUtils.getString(raw));
                    if (raw != null) {
                        try {
                            switch (readData[0]) {
                                case 0x58:
                                    tempData = Arrays.copyOfRange(raw, 1, raw.length);
                                    saveFitnessDataToFile(context, tempData, address, deviceId);
                                    break;
                                case 0x10:
                                    saveFitnessDataToFile(context, raw, address, deviceId);
                                    break;
                                case 0x13:
                                    saveSleepRecordDataToFile(context, raw, address, deviceId);
                                    break;
                                case 0x12:
                                    saveSleepHeaderData(context,raw, deviceId);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (enableLog)
                                Logger.e("Saving Data Failed - " + e.getMessage());
                        }
                    }
                }
            } else {
                if (enableLog)
                    Logger.e("Saving Data Failed - Decrypted Data is null");
            }
        }catch (Exception e) {
            e.printStackTrace();
            if (enableLog)
                Logger.e("Saving Data Failed - " + e.getMessage());
        }
    }

    /**
     * Pending sleep record, kept per device id as JSON in shared preferences, with Jackson writing
     * both arrays as Base64. startTime holds the whole sleep header, and data holds the sleep
     * chunks received so far, null until the first one arrives.
     */
    private static class SleepData {
        @JsonProperty("startTime")
        byte[] startTime;
        @JsonProperty("data")
        byte[] data;
    }

    /**
     * A new header always resets accumulation, because the device's old record is deleted first.
     * If serialization fails, the device has no pending record, and later sleep chunks are dropped
     * until the next header arrives.
     */
    private void saveSleepHeaderData(Context context, byte[] data, String deviceId) {
        if (enableLog)Logger.i("Deleting previous sleep record");
        SleepSharedPrefHelper.deleteData(context, deviceId);

        SleepData sleepData = new SleepData();
        sleepData.startTime = data;
        try {
            if (enableLog)Logger.i("Saving new sleep record");
            String json = mapper.writeValueAsString(sleepData);
            if (enableLog)Logger.i("Sleep StartTime= " + json);
            SleepSharedPrefHelper.saveData(context,deviceId,json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            if (enableLog)Logger.e("Saving Sleep Header Data Failed");
        }
    }

    /**
     * Two independent steps, each with its own catch: a database write chosen by isValidTimeStamp,
     * then a file write. A database failure therefore still lets the bytes reach the file.
     */
    private void saveFitnessDataToFile(Context context, byte[] data,String address, String deviceId) {
        try{
            if(isValidTimeStamp(data)) {
                saveFitnessDataToDB(data,address, deviceId);

            } else {
                saveInvalidFitnessDataToDB(data,address, deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (enableLog)Logger.e("Fitness Data " + HexUtils.getString(data));

            // While an upload is in progress, the main fitness file is left untouched and packets
            // go to the temp file. Once no upload runs, the temp file is first appended to the
            // main file and deleted, and only then is the new packet written, which keeps packets
            // in arrival order.
            if (!SharedPrefUtility.isFileUploadingInProgress(context)) {
                try {
                    if (enableLog)Logger.d("Verifying Temp Fitness File");
                    String tempFitnessPath = fileHelper.getFileAbsolutePath(context, "file_fitness_temp", deviceId);
                    File fTemp = new File(tempFitnessPath);
                    if (fTemp.exists() && fTemp.length() > 0) {
                        if (enableLog)Logger.d("Temp Fitness File is available size = " + fTemp.length());
                        String fitnessPath = fileHelper.getFileAbsolutePath(context, "file_fitness", deviceId);
                        File fData = new File(fitnessPath);
                        if (fData.exists() == false) {
                            if (enableLog)Logger.d("Original Fitness file doesnt exist. Creating original Fitness file");
                            fData.createNewFile();
                        }
                        if (enableLog)Logger.d("Appending All the Temp Fitness Data to Original Fitness File");
                        fileHelper.appendToFile(context, fTemp, fData);
                        if (enableLog)Logger.d("Deleting Temp Fitness file");
                        fileHelper.deleteFile(context, fTemp);
                        if (enableLog)Logger.d("Delete Completed Temp Fitness file");
                    }
                } catch (IOException e) {
                    // A failed merge is only printed; the new packet is still written to the main
                    // file below.
                    e.printStackTrace();
                }
                if (enableLog)Logger.d("Writing to Original Fitness File");
                fileHelper.saveToFile(context, "file_fitness", deviceId, data);
            } else {
                if (enableLog)Logger.d("Writing to Temp Fitness File");
                fileHelper.saveToFile(context, "file_fitness_temp", deviceId, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a sleep chunk to the pending record and, once enough bytes have arrived, writes the
     * header plus all data to the sleep file. Without a pending header the chunk is dropped, and a
     * totalBits of zero or less also drops it without saving.
     */
    private void saveSleepRecordDataToFile(Context context, byte[] data, String address, String deviceId) {

        String dataSleep = SleepSharedPrefHelper.getStringData(context, deviceId);
        if (!TextUtils.isEmpty(dataSleep)) {
            try {
                SleepData sleepData = mapper.readValue(dataSleep, SleepData.class);

                byte[] startTime = sleepData.startTime;

                // Header bytes 5 and 6 give the number of sleep bits, and the bytes needed are
                // that count rounded up to whole bytes. Example: 100 bits round up to 104, so 13
                // bytes are needed, and 13 bytes round up to one 16-byte packet. The packet count
                // is only logged.
                int totalBits = HexUtils.getIntFrom2Bytes(startTime[5],startTime[6]);

                int totalBytesRequired = roundUp(totalBits, 8) / 8;

                int totalPacketsRequired = roundUp(totalBytesRequired, 16) / 16;

                if (totalBits > 0) {
                    //Save data first
                    if(sleepData.data != null) {
                        // Old data comes first and the new chunk follows, so the stored order
                        // matches arrival order.
                        byte[] d = new byte[sleepData.data.length + data.length];
                        System.arraycopy(sleepData.data, 0, d, 0, sleepData.data.length);
                        System.arraycopy(data, 0, d, sleepData.data.length, data.length);
                        sleepData.data = d;
                    }
                    else {
                        sleepData.data = data;
                    }

                    if (enableLog)Logger.i("Saving sleep data");
                    String json = mapper.writeValueAsString(sleepData);
                    if (enableLog)Logger.d("Sleep data= " + json);
                    // The grown record is saved before the completeness check, so the chunks
                    // received so far stay stored even if the steps below fail.
                    SleepSharedPrefHelper.saveData(context,deviceId,json);

                    //Get total size of data recieved so far
                    int totalBytesRecieved = sleepData.data.length;

                    if (enableLog)Logger.d("totalPacketsRequired= " + totalPacketsRequired);
                    if (enableLog)Logger.d("totalBytesRequired= " + totalBytesRequired);
                    if (enableLog)Logger.d("totalBytesReceived= " + totalBytesRecieved);

                    // Whole chunks are appended, so the received length can exceed the required
                    // length. The first chunk that reaches the count completes the record; for
                    // example, with 13 bytes required, two 8-byte chunks complete it at 16.
                    if (totalBytesRecieved >= totalBytesRequired) {
                        // last packet
                        byte[] finalData = new byte[sleepData.startTime.length + sleepData.data.length];
                        System.arraycopy(sleepData.startTime, 0, finalData, 0, sleepData.startTime.length);
                        System.arraycopy(sleepData.data, 0, finalData, sleepData.startTime.length, sleepData.data.length);

                        if (enableLog)Logger.e("Sleep Data " + HexUtils.getString(sleepData.data));

                        // The sleep file gets the header followed by all accumulated data. The
                        // pending record is then deleted so that the next header starts fresh.
                        fileHelper.saveToFile(context, "file_sleep", deviceId, finalData);
                        SleepSharedPrefHelper.deleteData(context, deviceId);

                        // Call the Async Merge Sleep Task
                        new AsyncMergeSleep(new WeakReference<Context>(context), deviceId, finalData, new AsyncMergeSleep.MergeSleepListener() {
                            @Override
                            public void onMergeSleepFinished(boolean isDataAvailable) {
                                if (isDataAvailable) {
                                    BleEventBus.getInstance().post(new DownloadFitnessHistorySuccessEvent(null));
                                }
                            }
                        }).execute();

                        // Let the BLE SendAck Task know that we have successfully received the sleep data
                        try {
                            // Failures here are only printed; the sleep file and the merge above
                            // have already been handled.
                            BLETaskUtils.getInstance().receivedSleepData(this,address, Utility.getDateInSeconds(sleepData.startTime));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (enableLog)Logger.e("Received Sleep data but Sleep header is missing");
        }
    }

    /**
     * Stores a parsed record in the fitness and merge-fitness tables. The record carries seconds,
     * so its time is converted to milliseconds before being marked as outstanding. A null parse
     * stores nothing.
     */
    private void saveFitnessDataToDB(byte[] data, String address, String deviceId) {
        Fitness fitness=Fitness.getFitness(data,address, deviceId);
        if (fitness != null) {
            localFitnessTableHelper.putData(fitness);

            // Save data in the MergeFitness Table
            localMergeFitnessDetailsTableHelper.putData(MergeFitnessDetails.getFitness(fitness));

            long recordTimeInSec = fitness.recordTimeStamp;
            long recordTimeInMillis = recordTimeInSec * 1000;

            remoteOutstandngFitnessDetailsTableHelper.setOutStandingFitnessDetail(recordTimeInMillis);

            // starting aggregating data at every 15 min
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(recordTimeInMillis);

            // The minute is read in GMT, so a record at 10:45:30 starts aggregation and one at
            // 10:46:00 does not.
            if (calendar.get(Calendar.MINUTE) % 15 == 0)
                new AsyncCalculateFitnessDetail(new WeakReference<Context>(this), recordTimeInMillis).execute();

            Calendar currentTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            long curTime = TimeUnit.MILLISECONDS.toSeconds(currentTimeCalendar.getTimeInMillis());
            long diff = curTime - recordTimeInSec;
            // A record at most 90 seconds older than the current time posts
            // AllFitnessDataReceivedEvent; a record stamped ahead of the current time gives a
            // negative difference and also posts.
            if (diff <= 90) {
                BleEventBus.getInstance().post(new AllFitnessDataReceivedEvent(address, deviceId, recordTimeInSec));
            }
        } else {
            if (enableLog)Logger.e("Fitness data is null. Not writing to db");
        }
    }

    /**
     * Newer rows for the device are deleted through deleteDataAfterTimeStamp before this record is
     * inserted, so the stored invalid records end at this timestamp. A null parse stores nothing.
     */
    private void saveInvalidFitnessDataToDB(byte[] data, String address, String deviceId){
        InvalidFitness invalidFitness = InvalidFitness.getInvalidFitness(data,address,deviceId);

        if (invalidFitness != null) {
            // delete all the data from DB after the given record timestamp before storing this record
            localInvalidFitnessTableHelper.deleteDataAfterTimeStamp(invalidFitness.deviceId, invalidFitness.recordTimeStamp);
            localInvalidFitnessTableHelper.putData(invalidFitness);
            if (enableLog)Logger.e("Save Invalid fitness " + invalidFitness.recordTimeStamp);
        }
    }

    /**
     * Byte 0 is signed, so 0x01 to 0x7F pass while 0x00 and 0x80 to 0xFF fail. An empty array
     * throws here, and saveFitnessDataToFile catches it.
     */
    private boolean isValidTimeStamp(byte[] data){
        return (data[0]>0);
    }

    /**
     * Positive values move up to the next multiple, e.g. roundUp(13, 16) = 16; negative values
     * move toward zero, e.g. roundUp(-13, 8) = -8. Exact multiples and base 0 return num
     * unchanged.
     */
    private static int roundUp(int num, int base){
        if(base==0)return num;
        int r = Math.abs(num) % base;
        if(r == 0) { return num; }
        if(num < 0) {
            return -(Math.abs(num) - r);
        } else {
            return num + base - r;
        }
    }

    /**
     * Used only through the direct doInBackground call in onHandleWork. It unpacks the extras and
     * forwards the packet only when the UUID equals UUIDUtils.DATA_UUID or PIN_UUID; any other or
     * absent UUID saves nothing.
     */
    private class AsyncSaveFile extends AsyncTask<Bundle, Void, Void> {
        @Override
        protected Void doInBackground(Bundle... intent) {
            Bundle intentBundle = intent[0];
            String address = intentBundle.getString(EXTRA_ADDRESS);
            byte[] data = intentBundle.getByteArray(EXTRA_DATA);
            UUID uuid = (UUID)intentBundle.getSerializable(EXTRA_UUID);
            String deviceId = intentBundle.getString(EXTRA_DEVICE_ID);
            if(uuid!=null)
            {
                if (uuid.equals(UUIDUtils.DATA_UUID) || uuid.equals(UUIDUtils.PIN_UUID)) {
                    saveData(DataPersistanceService.this, uuid, data, address, deviceId);
                } else {
                    if (enableLog)Logger.e("Invalid UUID. Can't save data");

                }
            }else {
                if (enableLog) Logger.e("Data received from Invalid UUID " + uuid.toString());
            }
            return null;
        }
    }
}
