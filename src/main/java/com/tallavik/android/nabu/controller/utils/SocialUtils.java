/*
 * Groups pulse records (band ID plus RSSI) into five-minute buckets, appends them to a cache file,
 * and reads band IDs out of BLE scan records. processPulseData holds PULSE_LOCK while it reads the
 * pending list stored as JSON under PULSE_LIST. It moves every record from finished windows into
 * buckets keyed by window end in seconds, hands them to writePulseToFile, and stores back whatever
 * is left. getDeviceID and the two advertised checks search the scan record's hex form for fixed
 * markers. The remaining helpers build a handshake notification and map RSSI to a range level.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tallavik.android.nabu.api.utils.FileUtils;
import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.di.UtilityModule;
import com.tallavik.android.nabu.base.utils.HexUtils;
import com.tallavik.android.nabu.controller.R;
import com.tallavik.android.nabu.controller.models.NabuNotification;
import com.tallavik.android.nabu.controller.models.PulseListModel;
import com.tallavik.android.nabu.controller.models.PulseModel;
import com.tallavik.android.nabu.controller.tape.ble.BLETaskUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocialUtils {

    /**
     * Hex markers searched for in a scan record's hex text; the digits right after a match hold
     * the band ID.
     */
    private static final String BBAA = "BBAA";
    private static final String BBAA040A020D = BBAA + "040A020D";
    private static final String BBAA090A010E = BBAA + "090A010E";
    public static final boolean enableLog = false;
    /**
     * Held for the whole of processPulseData so two runs never interleave their read-modify-write
     * of PULSE_LIST; being public, other code can take it too.
     */
    public static final Lock PULSE_LOCK = new ReentrantLock();

    /**
     * Does nothing while the window of the first stored record is still open. Records are grouped
     * in list order, so the list must be in ascending time order for the buckets to follow time. A
     * record older than the current window end simply joins the current bucket.
     */
    public static void processPulseData(Context context){
        Lock lock = PULSE_LOCK;
        // Every return path below unlocks explicitly before leaving.
        lock.lock();

        String savedPulseModel = SharedPrefHelper.getStringData(context, "PULSE_LIST");

        if (TextUtils.isEmpty(savedPulseModel)){
            lock.unlock();
            return;
        }

        ObjectMapper objectMapper = UtilityModule.getInstance().provideObjectMapper();
        ArrayList<PulseModel> pulseModels = null;
        try {
            // On any parse failure pulseModels stays null, nothing is processed, and the stored
            // JSON is left as it is.
            pulseModels = objectMapper.readValue(savedPulseModel,
                                                objectMapper.getTypeFactory().constructCollectionType(ArrayList.class
                                                        , PulseModel.class));
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (pulseModels != null){
            try {
                if (pulseModels.size() > 0){
                    // Window of the first record in GMT: the minute is floored to a multiple of
                    // five, seconds are set to 1, and 299000 ms are added. A first record at
                    // 10:07:30 thus gives a window end of exactly 10:10:00.000.
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    calendar.setTimeInMillis(pulseModels.get(0).timeStamp);

                    int minute = calendar.get(Calendar.MINUTE);
                    int assignMinute = minute / 5 * 5;
                    calendar.set(Calendar.MINUTE, assignMinute);
                    calendar.set(Calendar.SECOND, 1);
                    calendar.set(Calendar.MILLISECOND, 0);

                    long endTimeStamp = calendar.getTimeInMillis() + 299000L;
                    long currentTimeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

                    if (currentTimeStamp <= endTimeStamp){
                        lock.unlock();
                        return;
                    }

                    HashMap<String, Set<PulseModel>> processedPulseModels = new HashMap<>();
                    Set<PulseModel> temp = new HashSet<>();

                    Iterator<PulseModel> iterator = pulseModels.iterator();
                    while (iterator.hasNext()){
                        PulseModel model = iterator.next();

                        //when pulse model timestamp is > than endTimeStamp
                        if (model.timeStamp > endTimeStamp){
                            //move to the next endTimeStamp
                            if (temp.size() > 0){
                                // Flushes the finished bucket under its window end in whole
                                // seconds before advancing.
                                processedPulseModels.put(String.valueOf(endTimeStamp / 1000), temp);
                                temp = new HashSet<>();
                            }

                            // Set when advancing reaches a window that has not ended yet. The main
                            // loop then stops, and this record and all after it stay in
                            // pulseModels for a later run; the current time is re-read on each
                            // five-minute step.
                            boolean isContinue = false;
                            //find the right endTimeStamp that pulseModel's timeStamp is smaller
                            while (model.timeStamp > endTimeStamp){
                                //do add 5 minutes to endTimeStamp
                                endTimeStamp += 5 * 60 * 1000;

                                currentTimeStamp = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();

                                //if the new endTimeStamp is greater than currentTimeStamp
                                //then skip processing the rest and return back to main loop again
                                if (currentTimeStamp <= endTimeStamp){
                                    isContinue = true;
                                    break;
                                }
                            }

                            if (isContinue)
                                break;



                            //add model to new hashset
                            temp.add(model);
                            //remove from the main list
                            iterator.remove();
                        } else {//when pulse model timestamp is <= endTimeStamp
                            //add model to hashset
                            temp.add(model);
                            //remove from the main list
                            iterator.remove();
                        }



                        //when it is the last
                        if (!iterator.hasNext()){
                            // The last record closes the final bucket. An early stop through
                            // isContinue skips this, but any earlier bucket was already flushed.
                            processedPulseModels.put(String.valueOf(endTimeStamp / 1000), temp);
                        }

                    }

                    // Buckets are written before the shortened list is saved.
                    if (processedPulseModels.size() > 0){
                        writePulseToFile(context, processedPulseModels);
                    }


                    // Only the records not yet bucketed are re-serialized. An empty remainder
                    // stores "", which the next run's isEmpty check treats as nothing to do.
                    if (pulseModels.size() > 0){
                        try {
                            savedPulseModel = objectMapper.writeValueAsString(pulseModels);
                        } catch (JsonGenerationException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        savedPulseModel = "";
                    }

                    SharedPrefHelper.saveData(context, "PULSE_LIST", savedPulseModel);
                }
            } catch (Exception e){
                // Any runtime failure while grouping is only printed, and the lock is still
                // released below.
                e.printStackTrace();
            }

        }

        lock.unlock();
    }

    /**
     * Appends one PulseListModel per bucket to the JSON list kept in nabu_data/file_pulse.bin
     * under the cache directory, then rewrites the whole file.
     */
    private static void writePulseToFile(Context context, HashMap<String, Set<PulseModel>> processedPulseModels){
        ArrayList<PulseListModel> pulseListModels = new ArrayList<>();

        File file = new File(context.getCacheDir().getAbsolutePath() + "/nabu_data");
        file.mkdirs();
        String fullPath = file.getAbsolutePath() + "/file_pulse.bin";
        File fileOut = new File(fullPath);

        String existing;
        ObjectMapper objectMapper = UtilityModule.getInstance().provideObjectMapper();
        // If the existing text fails to parse, the list stays the empty one created above, so the
        // rewrite holds only the new buckets.
        if (fileOut.exists() && fileOut.length() > 0){
            existing = FileUtils.readFile(fileOut);
            if (!TextUtils.isEmpty(existing)){
                try {
                    pulseListModels = objectMapper.readValue(existing,
                            objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, PulseListModel.class));
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            existing = "";
        }

        // readValue can yield null, for example on the JSON text null, so the list is recreated.
        if (pulseListModels == null)
            pulseListModels = new ArrayList<>();

        for (String key : processedPulseModels.keySet()){
            Set<PulseModel> configs = processedPulseModels.get(key);
            PulseListModel model = new PulseListModel();
            model.timestamp = key;
            model.gps_coordinates = new double[]{};

            ArrayList<String> bandIDs = new ArrayList<>();
            ArrayList<Integer> ranges = new ArrayList<>();

            // band_id_list and range are filled in the same pass, so index i of each refers to the
            // same record; their order follows HashSet iteration, not time.
            for (PulseModel pulseModel : configs){
               bandIDs.add(pulseModel.band_id);
               ranges.add(getRangeFromRSSI(pulseModel.rssi));
            }

            model.band_id_list = bandIDs.toArray(new String[bandIDs.size()]);
            model.range = ranges.toArray(new Integer[ranges.size()]);

            pulseListModels.add(model);
        }

        // If serialization fails, existing still holds the text read from the file, or "" when
        // there was none. The file is then rewritten unchanged or left untouched.
        if (pulseListModels.size() > 0){
            try {
                existing = objectMapper.writeValueAsString(pulseListModels);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(existing)){
                FileUtils.writeTextToFile(context, fileOut, existing);
            }
        } else {
            // Reached only when there were neither stored entries nor buckets; the file is then
            // removed.
            if (fileOut.exists()){
                fileOut.delete();
            }
        }
    }

    /**
     * Returns the band ID decoded from the 24 hex digits, 12 bytes, after the first marker. The
     * handshake marker is checked before the pulse marker. An empty string comes back when neither
     * matches or fewer than 24 digits follow.
     */
    public static String getDeviceID(byte scanRecord[]) {
        StringBuilder strBuilder = new StringBuilder();
        if (isHandshakeAdvertised(scanRecord)) {
            String hexStr = HexUtils.getString(scanRecord);
            String[] deviceArr = hexStr.split(BBAA040A020D);

            if (deviceArr.length > 1 && deviceArr[1].length() >= 24) {
                String hexBand = deviceArr[1].substring(0, 24);

                strBuilder.append(convertHexToString(hexBand));
            }
        } else if(isPulseAdvertised(scanRecord)) {
            String hexStr = HexUtils.getString(scanRecord);
            String[] deviceArr = hexStr.split(BBAA090A010E);

            if (deviceArr.length > 1 && deviceArr[1].length() >= 24) {
                String hexBand = deviceArr[1].substring(0, 24);
                strBuilder.append(convertHexToString(hexBand));
            }
        }

        return strBuilder.toString();
    }

    /**
     * A plain substring test on the hex text, so the marker may sit anywhere in the record.
     */
    public static boolean isHandshakeAdvertised(byte scanRecord[]) {
        String hexStr = HexUtils.getString(scanRecord);

        return hexStr.contains(BBAA040A020D);
    }

    public static boolean isPulseAdvertised(byte scanRecord[]) {
        String hexStr = HexUtils.getString(scanRecord);

        return hexStr.contains(BBAA090A010E);
    }

    /**
     * Turns each pair of hex digits into one char: "4142" gives "AB". A trailing odd digit is
     * skipped, and input shorter than two digits gives "". A non-hex pair makes parseInt throw
     * NumberFormatException.
     */
    public static String convertHexToString(String hex){

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        if (TextUtils.isEmpty(hex) || hex.length() < 2){
            return sb.toString();
        }

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for( int i=0; i<hex.length()-1; i+=2 ){

            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char)decimal);

            temp.append(decimal);
        }

        return sb.toString();
    }

    /**
     * Builds a notification with the HANDSHAKE icon, the handshake string and an empty string, and
     * passes it to BLETaskUtils for the given device.
     */
    public static void sendHiFiveReceivedNotification(final Context context, String deviceID) {
        NabuNotification callHiFiveNotification = BLENotificationUtils.getNabuNotification(context,
                context.getPackageName(),
                NabuNotification.IconSet.getIconMap().get("HANDSHAKE"),
                context.getString(R.string.handshake), "");
        BLETaskUtils.getInstance().setNotification(context, deviceID, callHiFiveNotification);
    }

    /**
     * Maps signal strength to three levels, strongest first: above -50 is 1, above -100 is 2,
     * anything lower is 3. For example, -60 gives 2, and -100 itself gives 3.
     */
    public static int getRangeFromRSSI(int rssi){
        int range = 0;

        if (rssi > -50){
            range = 1;
        } else if (rssi > -100) {
            range = 2;
        } else {
            range = 3;
        }

        return range;
    }
}
