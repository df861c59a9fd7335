/*
 * Stores and reads Fitness detail rows in server.db through a process-wide singleton that keeps
 * one database handle from CupboardRemoteDataSQLiteOpenHelper. Each putData overload wraps its
 * deletes and inserts in one transaction. The array form converts NabuFitness records and, per
 * timestamp, keeps whichever row has the larger metric sum. The list form replaces the whole
 * timestamp span it covers. The single form replaces one timestamp. The query methods either
 * return a single value or hand back an open Cursor that the caller must close.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.NabuFitness;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class RemoteFitnessDetailsTableHelper {
    /**
     * Obtained once in the constructor and shared by every read and write in this helper.
     */
    SQLiteDatabase db;
    Class<Fitness> fitness;

    static volatile RemoteFitnessDetailsTableHelper instance;

    public static RemoteFitnessDetailsTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteFitnessDetailsTableHelper.class) {
                if (instance == null) {
                    instance = new RemoteFitnessDetailsTableHelper(context);
                }
            }
        }

        return instance;
    }

    private RemoteFitnessDetailsTableHelper(Context context) {
        super();
        db = CupboardRemoteDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        fitness = Fitness.class;
    }

    /**
     * Puts the NabuFitness data into the database. Of entries with the same timestamp
     * only the copy with the highest values added is kept, to prevent duplicated entries
     * of trimmed down copies of data with the same timestamp
     * @param list
     */
    public void putData(NabuFitness[] list) {
        // An empty array returns before any transaction is opened. A null array throws
        // NullPointerException here.
        if (list.length < 1) return;

        // Sorts the caller's array in place by startTime, so rows are examined and inserted in
        // ascending time order.
        Arrays.sort(list, new Comparator<NabuFitness>() {
            @Override
            public int compare(NabuFitness o1, NabuFitness o2) {
                return (int)(o1.startTime - o2.startTime);
            }
        });

        db.beginTransaction();

        DatabaseCompartment d = cupboard().withDatabase(db);

        for (NabuFitness fitness: list) {
            // The sum of the four metrics serves as the size score for the record, e.g. steps 100,
            // distance 80, calories 5 and active minutes 2 give 187.
            int currentVal = fitness.fitness.steps +
                    fitness.fitness.distanceWalked +
                    fitness.fitness.calories +
                    fitness.fitness.activeMinutes;

            // startTime is in seconds, while recordTimeStamp is stored in milliseconds, so 1500
            // becomes 1500000. The lookup runs on the same connection inside the open transaction,
            // so it also sees rows inserted earlier in this loop, which resolves duplicates within
            // one array.
            Fitness existing = getFitnessDetailsByTimeStamp(fitness.startTime * 1000L);

            if (null != existing) {
                long existingVal = existing.steps + existing.distance + existing.calories + existing.activeMins;
                // The comparison is strict, so on a tie (187 vs 187) the existing row stays and
                // the new one is skipped.
                if (existingVal < currentVal) {
                    // Removes every row at that timestamp before the larger record is inserted
                    // below.
                    db.delete(cupboard().getTable(Fitness.class),
                            "recordTimeStamp = ?",
                            new String[] { String.valueOf(fitness.startTime * 1000L) });
                } else {
                    // keep the existing entry with higher values
                    continue;
                }
            }

            d.put(new Fitness(fitness));
        }

        // Marking the transaction successful before endTransaction commits all deletes and puts
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Replaces all entries within the time range covered by the given list with the list's entries
     * @param list
     */
    public void putData(List<Fitness> list) {
        // An empty list returns without touching the database. The sort below reorders the
        // caller's list in place.
        if (list.size() < 1) return;

        Collections.sort(list, new Comparator<Fitness>() {
            @Override
            public int compare(Fitness o1, Fitness o2) {
                return Long.compare(o1.recordTimeStamp, o2.recordTimeStamp);
            }
        });

        db.beginTransaction();

        // After sorting, the first and last elements give the inclusive bounds. Any stored row in
        // that span is deleted, including rows in gaps between input entries. For timestamps 1000,
        // 3000 and 2000, rows 1000..3000 are cleared and all three are inserted.
        db.delete(cupboard().getTable(Fitness.class),
                "recordTimeStamp between ? and ?",
                new String[] {
                        String.valueOf(list.get(0).recordTimeStamp),
                        String.valueOf(list.get(list.size() - 1).recordTimeStamp)
                });

        DatabaseCompartment d = cupboard().withDatabase(db);

        for (Fitness fitness: list) {
            d.put(fitness);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Replaces any rows sharing this recordTimeStamp with the given object. A null argument is
     * ignored.
     */
    public void putData(Fitness fitness) {
        if (null == fitness) return;


        db.beginTransaction();
        db.delete(cupboard().getTable(Fitness.class),
                "recordTimeStamp = ?",
                new String[] { String.valueOf(fitness.recordTimeStamp) });


        DatabaseCompartment d = cupboard().withDatabase(db);

        d.put(fitness);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Clears the whole Fitness table without a transaction.
     */
    public void deleteAllData() {
        db.delete(cupboard().getTable(Fitness.class),
                null,
                null);
    }

    /**
     * SQLite total() yields 0.0 rather than NULL when no rows match, so the cursor always has one
     * row of four sums. Both bounds are inclusive.
     */
    public Cursor getFitnessDetailsNumbers(long startTime, long endTime) {
        String queryString = "select total(steps),total(distance),total(calories), total(activeMins) from "
                + cupboard().getTable(Fitness.class)
                + " where recordTimeStamp between ? and ? ;";

        String[] selection = new String[] {
                "" + startTime,
                "" + endTime};
        return db.rawQuery(queryString, selection);
    }

    /**
     * Same sums as the overload above, restricted to rows whose bandId equals the given id.
     */
    public Cursor getFitnessDetailsNumbers(String bandId, long startTime, long endTime) {
        String queryString = "select total(steps),total(distance),total(calories), total(activeMins) from "
                + cupboard().getTable(Fitness.class)
                + " where bandId==? and recordTimeStamp between ? and ? ;";

        String[] selection = new String[] {
                bandId,
                "" + startTime,
                "" + endTime};
        return db.rawQuery(queryString, selection);
    }

    /**
     * GROUP BY collapses rows sharing a recordTimeStamp into one. The non-aggregated columns come
     * from one of those rows, and results are ordered ascending by time.
     */
    public Cursor getFitnessDetails(long startTime, long endTime) {
        String queryString = "select recordTimeStamp, steps, distance, calories, activeMins from "
                + cupboard().getTable(Fitness.class) +
                " where recordTimeStamp between ? and ? GROUP BY recordTimeStamp  ORDER BY  recordTimeStamp;";

        String[] selection = new String[] {
                "" + startTime,
                "" + endTime
        };
        return db.rawQuery(queryString, selection);
    }

    /**
     * Returns the first row with that recordTimeStamp. Returns null when there is none or when the
     * query throws, since the exception is only printed.
     */
    public Fitness getFitnessDetailsByTimeStamp(long timeStamp) {
        Fitness returnObject = null;
        try {
            returnObject = cupboard().withDatabase(db).query(fitness).withSelection("recordTimeStamp=?", String.valueOf(timeStamp)).get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnObject;
    }

    /**
     * "Last" means the most recently inserted row (highest _id), not the largest timestamp.
     * Returns 0 when the table is empty.
     */
    public long getLastFitnessDetailRecord() {
        String queryString = "select recordTimeStamp from " + cupboard().getTable(Fitness.class) + " ORDER BY _id DESC LIMIT 1;";

        Cursor cursor = db.rawQuery(queryString, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                long value = cursor.getLong(0);
                cursor.close();
                return value;
            } else
                try {
                    cursor.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }

        return 0;
    }
}
