/*
 * Reads, writes and deletes InvalidFitness rows through Cupboard, using one SQLiteDatabase handle
 * held by a lazily created singleton. Rows are looked up by device id, row id or record timestamp,
 * and every list result is sorted by recordTimeStamp ascending. Most methods catch exceptions,
 * print the stack trace and return null or 0 instead of throwing. deleteDataAfterTimeStamp has no
 * catch, so its SQL errors reach the caller. putData acts as an upsert keyed on device id plus
 * timestamp, so one row per pair is kept.
 */
package com.tallavik.android.nabu.base.db.localhelper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.InvalidFitness;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LocalInvalidFitnessTableHelper {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built object.
     */
    static volatile LocalInvalidFitnessTableHelper instance;
    /**
     * Taken from getReadableDatabase but also used for the delete and put calls below.
     */
    SQLiteDatabase db;
    Class<InvalidFitness> invalidFitnessClass;

    /**
     * Private so that only getInstance creates it; only the context from the first getInstance
     * call is ever used.
     */
    private LocalInvalidFitnessTableHelper(Context context) {
        CupboardLocalDataSQLiteOpenHelper dbHelper = CupboardLocalDataSQLiteOpenHelper.getHelper(context);
        db = dbHelper.getReadableDatabase();
        invalidFitnessClass = InvalidFitness.class;
    }

    /**
     * The first null check skips the lock once the instance exists, and the second check inside
     * the lock stops two racing threads from each building one.
     */
    public static LocalInvalidFitnessTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalInvalidFitnessTableHelper.class) {
                if (instance == null) {
                    instance = new LocalInvalidFitnessTableHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Selection arguments must be strings, so the timestamp is converted with String.valueOf.
     * Gives null both when no row matches and when the query throws.
     */
    public InvalidFitness getDataByRecordTime(String deviceId, long recordTimeStamp) {
        try {
            InvalidFitness invalidFitness = cupboard().withDatabase(db).query(invalidFitnessClass)
                    .withSelection("deviceId=? and recordTimeStamp=?", deviceId, String.valueOf(recordTimeStamp)).get();
            return invalidFitness;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Covers every device. Null means the query failed, which callers can tell apart from an empty
     * list.
     */
    public List<InvalidFitness> getAllData() {
        try {
            List<InvalidFitness> invalidFitnesses = cupboard().withDatabase(db).query(invalidFitnessClass).orderBy("recordTimeStamp").list();
            return invalidFitnesses;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<InvalidFitness> getAllData(String deviceId) {
        try {
            return cupboard().withDatabase(db).query(invalidFitnessClass).withSelection("deviceId=?", deviceId).orderBy("recordTimeStamp").list();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public InvalidFitness getDataById(long id) {
        try {
            InvalidFitness invalidFitness = cupboard().withDatabase(db).query(invalidFitnessClass).withSelection("_id=?", String.valueOf(id)).get();

            return invalidFitness;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ignores deviceId, so when two devices share a timestamp only one of their rows comes back.
     */
    public InvalidFitness getDataByRecordTime(long recordTimeStamp) {
        try {
            InvalidFitness invalidFitness = cupboard().withDatabase(db).query(invalidFitnessClass).withSelection("recordTimeStamp=?", String.valueOf(recordTimeStamp)).get();

            return invalidFitness;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The range is half-open: with start 100 and end 200, rows at 100 and 199 match but 200 does
     * not. Timestamps are compared exactly as stored, with no unit conversion.
     */
    public List<InvalidFitness> getDataBetweenTimeStamp(long startTime, long endTime, String deviceId) {
        try {
            List<InvalidFitness> invalidFitnesses = cupboard().withDatabase(db).query(invalidFitnessClass).
                    withSelection("deviceId=? and recordTimeStamp>=? and recordTimeStamp<?", deviceId, String.valueOf(startTime), String.valueOf(endTime)).orderBy("recordTimeStamp").list();

            return invalidFitnesses;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null where clause removes every row in the table. Only SQLException is caught here.
     */
    public void deleteAllData() {
        try {
            db.delete(cupboard().getTable(InvalidFitness.class), null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of deleted rows, so 0 means either no match or a caught failure.
     */
    public int deleteAllData(String deviceId) {
        try {
            return db.delete(cupboard().getTable(InvalidFitness.class), "deviceId=?", new String[]{deviceId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Inclusive of timeStamp itself, and it removes only that device's rows.
     */
    public int deleteDataAfterTimeStamp(String deviceId, long timeStamp) {
        return db.delete(cupboard().getTable(InvalidFitness.class), "deviceId=? and recordTimeStamp>=?", new String[]{deviceId, String.valueOf(timeStamp)});
    }

    /**
     * If a row already exists for the same deviceId and recordTimeStamp, its _id is copied onto
     * the argument so put updates that row instead of adding a duplicate. For example, an existing
     * row with _id 7 at timestamp 500 causes the new data for 500 to overwrite row 7. Returns
     * put's result, or 0 after a caught failure.
     */
    public long putData(InvalidFitness invalidFitness) {
        try {
            InvalidFitness temp = getDataByRecordTime(invalidFitness.deviceId, invalidFitness.recordTimeStamp);
            if (temp != null) {
                invalidFitness._id = temp._id;
            }
            return cupboard().withDatabase(db).put(invalidFitness);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
