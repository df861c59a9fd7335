/*
 * Persists model objects in Avro container files, one file per class named after the class's
 * simple name, in the app's private "data" directory, with schemas derived by reflection. queryAll
 * reads every record. save rewrites the whole file when an equal object is already stored and
 * appends otherwise. delete reads everything, empties the file and writes the remaining records
 * back. Matching relies on the model's equals. NabuSettings files that fail to read against the
 * current class are read again field by field through a generic reader. Failures are printed and
 * turned into an empty or partial list or false, not thrown.
 */
package com.tallavik.android.nabu.base.db;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.NabuSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.avro.AvroTypeException;
import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.reflect.ReflectData;
import org.apache.avro.reflect.ReflectDatumReader;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.util.Utf8;

public class DatabaseHelper
{
    private static DatabaseHelper mDbHelper;
    private String path;

    private DatabaseHelper(String path)
    {
        this.path = path;
    }

    public static DatabaseHelper getInstance(Context context)
    {
        // mDbHelper is not assigned here, so each call builds a new helper. All of them hold the
        // same directory path (mode 0 is private to the app), so they act on the same files.
        return (mDbHelper == null
                ? new DatabaseHelper(context.getDir("data", 0) + File.separator)
                : mDbHelper);
    }

    /**
     * Query all data from a model
     *
     * @param t model to query
     * @param <T> type of model
     * @return ArrayList of specified model
     */
    public <T> ArrayList<T> queryAll(T t) {
        // Stays empty when the file is missing or reading fails before any record.
        ArrayList<T> arr = new ArrayList<T>(2);
        // Only the class of t matters, not its field values; for example, NabuSettings maps to
        // NabuSettings.avro in that directory.
        String path = this.path + t.getClass().getSimpleName() + ".avro";
        File avroFile = new File(path);
        try {
            if(avroFile.exists()) {

                // The class's reflected schema is the reader's expected schema; Avro resolves the
                // file's stored schema against it and throws AvroTypeException when they cannot be
                // reconciled.
                final Schema schema = ReflectData.get().getSchema(t.getClass());
                ReflectDatumReader<T> reader = new ReflectDatumReader<T>(schema);
                DataFileReader<T> dataFileReader = new DataFileReader<T>(new File(path), reader);
                try {
                    // The reader is closed in finally, even when a record fails midway.
                    while(dataFileReader.hasNext())
                        arr.add(dataFileReader.next());
                } finally {
                    dataFileReader.close();
                }
            }
        } catch (AvroTypeException e) {
            final Schema schema = ReflectData.get().getSchema(t.getClass());
            ReflectDatumReader<T> reader = new ReflectDatumReader<T>(schema);
            // Only NabuSettings has a fallback; for other classes the list keeps just the records
            // read before the exception.
            if(t instanceof NabuSettings) {
                try {
                    // Without an expected schema, the generic reader uses the schema stored in the
                    // file, so every stored field can be read by name.
                    GenericDatumReader<GenericRecord> genericDatumReader = new GenericDatumReader<>();
                    DataFileReader<GenericRecord> dataFileReader = new DataFileReader<GenericRecord>(new File(path), genericDatumReader);
                    try {
                    // One record object is reused for each next call.
                    GenericRecord record = new GenericData.Record(dataFileReader.getSchema());
                    while(dataFileReader.hasNext()) {
                        NabuSettings nabuSettings;
                        dataFileReader.next(record);
                        // Each required field is read by name and cast; a failed cast or lookup
                        // escapes the inner catch, which handles only IOException. The outer catch
                        // then returns whatever the list holds.
                        int wristPlacement = (int) record.get("WristPlacement");
                        int brightness = (int) record.get("Brightness");
                        int gesture = (int) record.get("Gesture");
                        int screenTimeOut = (int) record.get("ScreenTimeOut");
                        int vibration = (int) record.get("Vibration");
                        int handshake = (int) record.get("Handshake");
                        int fitnessDataTracking = (int) record.get("FitnessDataTracking");
                        int biodata = (int) record.get("Biodata");
                        int sleepMode = (int) record.get("SleepMode");
                        int shakeToDismiss = (int) record.get("ShakeToDismiss");
                        int pulse = (int) record.get("Pulse");
                        int clockFormat = (int) record.get("ClockFormat");
                        int scrollingSpeed = (int) record.get("ScrollingSpeed");
                        int displayUnit = (int) record.get("DisplayUnit");
                        int clockReturn = (int) record.get("ClockReturn");
                        int dnd = (int) record.get("DND");
                        // Avro returns strings as Utf8, so they are converted with toString.
                        String serialNumber = ((Utf8)record.get("SerialNumber")).toString();
                        int alarmLight = (int) record.get("AlarmLight");
                        int notificationLight = (int) record.get("NotificationLight");
                        int incomingCallLight = (int) record.get("IncomingCallLight");
                        String deviceID = ((Utf8)record.get("DeviceID")).toString();
                        String model = ((Utf8)record.get("Model")).toString();
                        int doubleTapAction = (int) record.get("DoubleTapAction");
                        int blockIncomingCall = (int) record.get("BlockIncomingCall");
                        int blockAlarm = (int) record.get("BlockAlarm");
                        int blockAppNotification = (int) record.get("BlockAppNotification");
                        int remoteControl = (int) record.get("RemoteControl");
                        int remoteControlApp = (int) record.get("RemoteControlApp");
                        int remoteControlAction = (int) record.get("RemoteControlAction");

                        // Defaults to 1 when the stored record has no such field or reading it
                        // fails; the exception is logged and ignored.
                        int automaticSleepTracking = 1;
                        try {
                            automaticSleepTracking = (int) record.get("AutomaticSleepTracking");
                        }catch (Exception ignored){
                            Logger.d("AutomaticSleepTracking is available only in Nemo onwards");
                        }
                        // The default-menu flag is true only when the model is exactly "04".
                        boolean isDefaultMenu = TextUtils.equals(model, "04");
                        nabuSettings = new NabuSettings();
                        nabuSettings.WristPlacement = wristPlacement;
                        nabuSettings.Brightness = brightness;
                        nabuSettings.Gesture = gesture;
                        nabuSettings.ScreenTimeOut = screenTimeOut;
                        nabuSettings.Vibration = vibration;
                        nabuSettings.SerialNumber = serialNumber;
                        nabuSettings.Handshake = handshake;
                        nabuSettings.FitnessDataTracking = fitnessDataTracking;
                        nabuSettings.Biodata = biodata;
                        nabuSettings.SleepMode = sleepMode;
                        nabuSettings.AutomaticSleepTracking = automaticSleepTracking;
                        nabuSettings.ShakeToDismiss = shakeToDismiss;
                        nabuSettings.Pulse = pulse;
                        nabuSettings.ClockFormat = clockFormat;
                        nabuSettings.ScrollingSpeed = scrollingSpeed;
                        nabuSettings.DeviceID = deviceID;
                        nabuSettings.Model = model;
                        nabuSettings.AlarmLight = alarmLight;
                        nabuSettings.NotificationLight = notificationLight;
                        nabuSettings.IncomingCallLight = incomingCallLight;
                        nabuSettings.DoubleTapAction = doubleTapAction;
                        nabuSettings.BlockIncomingCall = blockIncomingCall;
                        nabuSettings.BlockAlarm = blockAlarm;
                        nabuSettings.BlockAppNotification = blockAppNotification;
                        nabuSettings.DisplayUnit = displayUnit;
                        nabuSettings.ClockReturn = clockReturn;
                        nabuSettings.DND = dnd;

                        nabuSettings.RemoteControl = remoteControl;
                        nabuSettings.RemoteControlApp = remoteControlApp;
                        nabuSettings.RemoteControlAction = remoteControlAction;

                        nabuSettings.getMenu().setDefaultMenu(isDefaultMenu);

                        // This unchecked cast holds because the branch is entered only when t is a
                        // NabuSettings.
                        arr.add((T) nabuSettings);
                    }
                    } finally {
                        dataFileReader.close();
                    }
                } catch (IOException ex) {
                    Logger.e("Avro Casting Fail");
                    ex.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No exception leaves this method; callers get the records read, or an empty list.
        return arr;
    }

    /**
     * Count all entry for the specified model
     *
     * @param t model to count
     * @param <T> type of model
     * @return number of entries
     */
    public <T> int count(T t) {
        // Counting reads and deserializes the whole file.
        return queryAll(t).size();
    }

    /**
     * Save/Update an object into database
     *
     * @param t object to save
     * @param <T> type of object
     * @return true if success, false otherwise
     */
    public <T> boolean save(T t) {
        try {
            String path = this.path + t.getClass().getSimpleName() + ".avro";
            final Schema schema = ReflectData.get().getSchema(t.getClass());
            ReflectDatumWriter<T> writer = new ReflectDatumWriter<T>(schema);
            DataFileWriter<T> dataFileWriter = new DataFileWriter<T>(writer);
            try {
            File file = new File(path);
            // When there is no file yet, create writes the schema header and t becomes the first
            // record.
            if(!file.exists()) {
                dataFileWriter.create(schema, new File(path));
                dataFileWriter.append(t);
            } else {
                List<T> objects = queryAll(t);
                // contains and indexOf use equals. Example: the file holds [a, b] and save(b2) is
                // called with b2 equal to b; the list becomes [a, b2] and create truncates the
                // file before writing both.
                if(objects.contains(t)) {
                    objects.set(objects.indexOf(t), t);
                    dataFileWriter.create(schema, new File(path));
                    for(T object : objects) dataFileWriter.append(object);
                } else {
                    // With no equal object stored, appendTo reopens the existing file and t is
                    // added after its records.
                    dataFileWriter.appendTo(new File(path));
                    dataFileWriter.append(t);
                }
            }
            } finally {
                dataFileWriter.close();
            }
            // Reached only after close succeeds; an exception from close or any step above yields
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Save all objects in a list
     *
     * @param t list of objects to save
     * @param <T> type of object
     */
    public <T> void saveAll(List<T> t) {
        // Each save re-reads the file, so saving n objects of one class reads it n times;
        // individual results are ignored.
        for(T o : t) save(o);
    }

    /**
     * Delete an object in database
     *
     * @param t object to delete
     * @param <T> type of object
     * @return true if success, false otherwize
     */
    public <T> boolean delete(T t) {
        // remove drops only the first equal element, and returns false if there is none or if
        // queryAll came back empty after a failure.
        List<T> objects = queryAll(t);
        if(objects.remove(t)) {
            if(objects.size() == 0) {
                deleteAll(t);
            } else {
                // Both branches empty the file first; this one then writes the remaining objects
                // back.
                deleteAll(t);
                // The file now exists with no records, so each object is appended. A later object
                // equal to an earlier one replaces it, so equal duplicates collapse to one.
                saveAll(objects);
            }
            return true;
        }
        return false;
    }

    /**
     * Delete all records of specified model
     *
     * @param t model to delete
     * @param <T> type of model
     * @return true if success, false otherwise
     */
    public <T> boolean deleteAll(T t) {
        try {
            String path = this.path + t.getClass().getSimpleName() + ".avro";
            final Schema schema = ReflectData.get().getSchema(t.getClass());
            ReflectDatumWriter<T> writer = new ReflectDatumWriter<T>(schema);
            DataFileWriter<T> dataFileWriter = new DataFileWriter<T>(writer);
            // create over an existing path overwrites it with only a header, so the file remains
            // but holds no records; a missing file is created empty.
            dataFileWriter.create(schema, new File(path));
            dataFileWriter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
