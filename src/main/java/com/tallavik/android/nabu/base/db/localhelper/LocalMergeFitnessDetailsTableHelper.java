/*
 * Stores MergeFitnessDetails rows whose recordTimeStamp is kept in seconds, while most methods
 * here take milliseconds and divide by 1000 before querying. For example, 1,500,000,000,999 ms
 * becomes 1,500,000,000 s, so any millisecond inside that second matches the same row. putData
 * merges a record with the existing row at the same second by keeping the larger value of each
 * metric. Raw SQL queries return the most recently inserted row and the sums over a time range. As
 * in the other helpers, a lazily created singleton owns the database handle and most errors are
 * printed and turned into null, 0 or -1.
 */
package com.tallavik.android.nabu.base.db.localhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.MergeFitnessDetails;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LocalMergeFitnessDetailsTableHelper {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object.
     */
    static volatile LocalMergeFitnessDetailsTableHelper instance;
    SQLiteDatabase db;
    Class<MergeFitnessDetails> mergeFitnessDetailsClass;

    private LocalMergeFitnessDetailsTableHelper(Context context) {
        CupboardLocalDataSQLiteOpenHelper dbHelper = CupboardLocalDataSQLiteOpenHelper.getHelper(context);
        db = dbHelper.getReadableDatabase();
        mergeFitnessDetailsClass = MergeFitnessDetails.class;
    }

    /**
     * Double-checked locking; only the first caller's context is used.
     */
    public static LocalMergeFitnessDetailsTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalMergeFitnessDetailsTableHelper.class) {
                if (instance == null) {
                    instance = new LocalMergeFitnessDetailsTableHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Defaults to ascending time order.
     */
    public List<? extends Fitness> getAllData() {
        return getAllData("ASC");
    }

    /**
     * sortOrder is pasted straight after the column name in ORDER BY, so it is expected to be
     * "ASC" or "DESC".
     */
    public List<? extends Fitness> getAllData(String sortOrder) {
        try {
            List<MergeFitnessDetails> fitnessDetailses = cupboard().withDatabase(db).query(mergeFitnessDetailsClass).orderBy("recordTimeStamp " + sortOrder).list();
            return fitnessDetailses;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Fitness getDataById(long id) {
        try {
            MergeFitnessDetails fitnessDetails = cupboard().withDatabase(db).query(mergeFitnessDetailsClass).withSelection("_id=?", String.valueOf(id)).get();
            return fitnessDetails;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Takes milliseconds, while stored values are seconds. 1,000,500 ms becomes 1000, which
     * matches the row stored at second 1000.
     */
    public Fitness getDataByRecordTime(long recordTimeStamp) {
        try {
            return cupboard().withDatabase(db).query(mergeFitnessDetailsClass).withSelection("recordTimeStamp=?", String.valueOf(recordTimeStamp / 1000)).get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both bounds are divided by 1000 and the range is half-open: start 5,000 ms and end 8,000 ms
     * give seconds 5 to 7.
     */
    public List<? extends Fitness> getDataBetweenTimeStamp(long startTime, long endTime) {
        try {
            List<MergeFitnessDetails> fitnessDetailses = cupboard().withDatabase(db).query(mergeFitnessDetailsClass).
                    withSelection("recordTimeStamp>=? and recordTimeStamp<?", String.valueOf(startTime / 1000), String.valueOf(endTime / 1000)).orderBy("recordTimeStamp").list();

            return fitnessDetailses;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void deleteAllData() {
        try {
            db.delete(cupboard().getTable(MergeFitnessDetails.class), null, null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Strictly before the given time, after conversion to seconds.
     */
    public void deleteDataBeforeTimeStamp(long timeStamp) {
        try {
            db.delete(cupboard().getTable(MergeFitnessDetails.class), "recordTimeStamp<?", new String[]{String.valueOf(timeStamp / 1000)});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<? extends Fitness> getDataBeforeTimeStamp(long timeStamp) {
        try {
            List<MergeFitnessDetails> fitnessDetails = cupboard().withDatabase(db).query(mergeFitnessDetailsClass).
                    withSelection("recordTimeStamp<?", String.valueOf(timeStamp / 1000)).orderBy("recordTimeStamp").list();

            return fitnessDetails;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The incoming recordTimeStamp is already in seconds; it is multiplied by 1000 only because
     * getDataByRecordTime divides by 1000 again. Returns the put result, or -1 when nothing was
     * written or the write failed.
     */
    public long putData(MergeFitnessDetails mergeFitnessDetails) {
        try {
            MergeFitnessDetails temp = (MergeFitnessDetails) getDataByRecordTime(mergeFitnessDetails.recordTimeStamp * 1000);
            boolean doInsert = true;
            if (temp != null) {
                // If the existing row is at least as large in all four metrics, the new record
                // adds nothing, so no write is made.
                if (mergeFitnessDetails.steps <= temp.steps && mergeFitnessDetails.calories <= temp.calories && mergeFitnessDetails.distance <= temp.distance && mergeFitnessDetails.activeMins <= temp.activeMins) {
                    doInsert = false;
                } else {
                    // Reusing the old _id turns the put into an update of the same row.
                    mergeFitnessDetails._id = temp._id;
                    // Each metric keeps the larger of the two values. Existing steps 100 and
                    // calories 10 merged with new steps 80 and calories 15 store steps 100 and
                    // calories 15.
                    if(mergeFitnessDetails.steps < temp.steps) {
                        mergeFitnessDetails.steps = temp.steps;
                    }
                    if(mergeFitnessDetails.calories < temp.calories) {
                        mergeFitnessDetails.calories = temp.calories;
                    }
                    if(mergeFitnessDetails.distance < temp.distance) {
                        mergeFitnessDetails.distance = temp.distance;
                    }
                    if(mergeFitnessDetails.activeMins < temp.activeMins) {
                        mergeFitnessDetails.activeMins = temp.activeMins;
                    }
                }
            }
            if (doInsert) {
                return cupboard().withDatabase(db).put(mergeFitnessDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Ordered by _id, so this gives the most recently inserted row, not the latest timestamp. Rows
     * updated by putData keep their older _id. The returned recordTimeStamp stays in seconds, as
     * stored.
     */
    public Fitness getLastMergeFitnessDetailsDetailsRecord() {
        String query = "select recordTimeStamp, steps, distance, calories, activeMins from " + cupboard().getTable(MergeFitnessDetails.class) + " ORDER BY _id DESC LIMIT 1;";

        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                MergeFitnessDetails fitnessDetails = new MergeFitnessDetails();
                fitnessDetails.recordTimeStamp = cursor.getLong(0);
                fitnessDetails.steps = cursor.getInt(1);
                fitnessDetails.distance = cursor.getInt(2);
                fitnessDetails.calories = cursor.getInt(3);
                fitnessDetails.activeMins = cursor.getInt(4);
                // The cursor is closed on both the found and the empty path before returning.
                cursor.close();

                return fitnessDetails;
            }
            else {
                try {
                    cursor.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Sums the four metrics over a half-open range given in milliseconds and converted to seconds.
     * An aggregate query with no GROUP BY yields one row, so an empty range still builds a result
     * object.
     */
    public Fitness getSummaryDataBetweenTimeStamp(long startTime, long endTime) {
        String query = "select sum(steps), sum(distance), sum(calories), sum(activeMins) from MergeFitnessDetails where recordTimeStamp >= ? and recordTimeStamp < ?";
        Cursor cursor  = db.rawQuery(query, new String[]{Long.toString(startTime/1000L), Long.toString(endTime/1000L)});
        if(cursor!=null) {
            if (cursor.moveToNext()) {
                MergeFitnessDetails fitnessDetails = new MergeFitnessDetails();
                // Set to the millisecond start time passed in, not to seconds like the stored
                // rows.
                fitnessDetails.recordTimeStamp = startTime;
                fitnessDetails.steps = cursor.getInt(0);
                fitnessDetails.distance = cursor.getInt(1);
                fitnessDetails.calories = cursor.getInt(2);
                fitnessDetails.activeMins = cursor.getInt(3);
                cursor.close();
                return fitnessDetails;
            }
            else{
                try{
                    cursor.close();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * BETWEEN includes both ends, unlike the half-open range in getDataBetweenTimeStamp. Full rows
     * are loaded only to count them, and 0 is returned both for no rows and after an SQLException.
     */
    public int getMergeFitnessDetailsRecordCount(long startTime, long endTime) {
        try {
            List<MergeFitnessDetails> fitnessDetailses = cupboard().withDatabase(db).query(mergeFitnessDetailsClass).
                    withSelection("recordTimeStamp between ? and ?", String.valueOf(startTime / 1000), String.valueOf(endTime / 1000)).orderBy("recordTimeStamp").list();

            if(fitnessDetailses != null) {
                return fitnessDetailses.size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
