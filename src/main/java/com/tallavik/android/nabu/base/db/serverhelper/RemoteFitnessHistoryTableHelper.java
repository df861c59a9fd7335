/*
 * Stores FitnessHistory rows in server.db and reads them back as sums, dates or grouped cursors,
 * through a process-wide singleton holding one database handle. Each putData overload deletes the
 * timestamp span its input covers and inserts the new rows in one transaction, so reloading a
 * range replaces it rather than duplicating it. The NabuFitnessHistory form builds that span from
 * startDate in seconds times 1000. Query methods either close their cursor and return a value, or
 * return an open Cursor for the caller to close.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.NabuFitnessHistory;
import com.tallavik.android.nabu.base.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Helper class for fitness history data managed by the server.
 */
public class RemoteFitnessHistoryTableHelper {
    SQLiteDatabase db;
    Class<FitnessHistory> fitnessHistory;
    /**
     * When set to true, each inserted start time and the grouped query SQL are written through
     * Logger.e.
     */
    boolean enableLog = false;

    static volatile RemoteFitnessHistoryTableHelper instance;

    public static RemoteFitnessHistoryTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteFitnessHistoryTableHelper.class) {
                if (instance == null) {
                    instance = new RemoteFitnessHistoryTableHelper(context);
                }
            }
        }

        return instance;
    }

    private RemoteFitnessHistoryTableHelper(Context context) {
        super();
        db = CupboardRemoteDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        fitnessHistory = FitnessHistory.class;
    }

    public void putData(NabuFitnessHistory[] list) {
        // Null or empty input returns before a transaction is opened.
        if (null == list || list.length == 0) {
            return;
        }


        db.beginTransaction();

        // Only the first and last elements define the span. The input may be ordered either way,
        // but entries in between are assumed to fall inside it.
        long d1 = list[0].startDate * 1000L;
        long d2 = list[list.length - 1].startDate * 1000L;

        long topDate = 0;
        long bottomDate = 0;
        // since query's might be descending or ascending
        // make sure we adjust dates for delete function to be as expected
        if (d1 <= d2) {
            // if ascending
            bottomDate = d1;
            topDate = d2;
        } else {
            // if descending
            bottomDate = d2;
            topDate = d1;
        }

        // The upper bound is topDate passed through DateUtil.getEndOfDay, and the lower bound is
        // used as is.
        db.delete(cupboard().getTable(FitnessHistory.class),
                "timestamp between ? and ?",
                new String[] {String.valueOf(bottomDate),
                        String.valueOf(DateUtil.getEndOfDay(topDate))});

        DatabaseCompartment d = cupboard().withDatabase(db);

        for (NabuFitnessHistory fitness: list) {
            if (enableLog) Logger.e("NabuFitnessHistory.starttime# " + new Date(fitness.startDate * 1000L).toString());
            d.put(new FitnessHistory(fitness));
        }


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Unlike the array form, timestamps here are already stored values, so no seconds conversion
     * is applied.
     */
    public void putData(List<FitnessHistory> list) {
        if (null == list || list.size() == 0) return;

        db.beginTransaction();

        long d1 = list.get(0).timestamp;
        long d2 = list.get(list.size()-1).timestamp;

        // if d2 = d1 add a bit to make sure date range between
        // by adding almost a full day should ensure that
        // are entries assigned to the same day than beginning date is kept
        // which should overwrite same date entries
        if (d1 == d2) {
            // 86399999 is 24×60×60×1000 − 1, one day minus a millisecond. A single-day input T
            // becomes the span T..T+86399999, so the ascending branch below always applies in this
            // case.
            d2 = d1 + 86399999;
        }

        long topDate = 0;
        long bottomDate = 0;
        // since query's might be descending or ascending
        // make sure we adjust dates for delete function to be as expected
        if (d1 <= d2) {
            // if ascending
            bottomDate = d1;
            topDate = d2;
        } else {
            // if descending
            bottomDate = d2;
            topDate = d1;
        }

        db.delete(cupboard().getTable(FitnessHistory.class),
                "timestamp between ? and ?",
                new String[] {String.valueOf(bottomDate),
                        String.valueOf(DateUtil.getEndOfDay(topDate))});

        DatabaseCompartment d = cupboard().withDatabase(db);

        for (FitnessHistory fitness: list) {

            d.put(fitness);
        }


        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Method to put a FitnessHistory Object into the database of historic data
     * prior deletion of all entities with same timestamp that might exists already to prevent
     * data duplication of entries with same timestamp
     * @param fitnessHistory
     */
    public void putData(FitnessHistory fitnessHistory) {
        // A null argument is ignored. Otherwise every row with exactly this timestamp is deleted,
        // then the object is inserted.
        if (null == fitnessHistory) return;

        db.beginTransaction();
        long ts = fitnessHistory.timestamp;

        db.delete(cupboard().getTable(FitnessHistory.class),
                "timestamp = ? ",
                new String[] {String.valueOf(ts)});

        DatabaseCompartment d = cupboard().withDatabase(db);
        d.put(fitnessHistory);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * first=true gives the smallest timestamp (ASC) and false gives the largest (DESC). Returns -1
     * when the table is empty, unlike the other getters, which return 0.
     */
    public long getFitnessHistoryDate(boolean first) {
        String ORDER = "ASC";
        if (!first) {
            ORDER = "DESC";
        }

        String queryString = "select timestamp from " + cupboard().getTable(FitnessHistory.class) + " ORDER BY timestamp " + ORDER + " LIMIT 1;";

        long retval = -1;
        Cursor cursor = db.rawQuery(queryString, null);
        if (cursor.moveToFirst()) {
            retval = cursor.getLong(0);
        }

        cursor.close();
        return retval;
    }

    /**
     * total() returns a float sum over all rows (0.0 for an empty table), which getLong truncates
     * to a whole number.
     */
    public long getLifeTimeDistance() {
        String queryString = "select total(distanceWalked) from " + cupboard().getTable(FitnessHistory.class);

        Cursor cursor = db.rawQuery(queryString, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                long value = cursor.getLong(0);
                cursor.close();
                return value;
            } else
                cursor.close();
        }

        return 0;
    }

    /**
     * Method returns the last timestamp a fitness date was recorded
     *
     * @return
     */
    public long getLastFitnessHistoryRecordTimestamp() {
        // Picks the row with the highest _id, i.e. the one inserted most recently, not the largest
        // timestamp. Returns 0 when the table is empty.
        String queryString = "select timestamp from " + cupboard().getTable(FitnessHistory.class) + " ORDER BY _id DESC LIMIT 1;";

        Cursor cursor = db.rawQuery(queryString, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                long value = cursor.getLong(0);
                cursor.close();
                return value;
            } else
                cursor.close();
        }

        return 0;
    }

    /**
     * Method returns the earliest timestamp a fitness date was recorded
     *
     * @return
     */
    public long getEarliestFitnessHistoryRecordTimestamp() {
        // Gives the same result as getFitnessHistoryDate(true), except that an empty table yields
        // 0 instead of -1.
        String queryString = "select timestamp from " + cupboard().getTable(FitnessHistory.class) + " ORDER BY timestamp ASC LIMIT 1;";

        Cursor cursor = db.rawQuery(queryString, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                long value = cursor.getLong(0);
                cursor.close();
                return value;
            } else
                cursor.close();
        }

        return 0;
    }

    /**
     * The range's sums from getFitnessHistoryNumbers as one history row.
     */
    public List<FitnessHistory> getFitnessHistoryTotals(long startTime, long endTime) {
        // Because the aggregate query always returns one row, the list normally holds exactly one
        // entry, with zero sums for an empty range. Its timestamp and other fields keep their
        // defaults, and getInt truncates the float totals.
        List<FitnessHistory> list = new ArrayList<>(1);
        Cursor cursor = getFitnessHistoryNumbers(startTime, endTime);
        try {
            if (cursor.moveToFirst()) {
                FitnessHistory history = new FitnessHistory();
                history.steps = cursor.getInt(0);
                history.distanceWalked = cursor.getInt(1);
                history.calories = cursor.getInt(2);
                history.activeMins = cursor.getInt(3);
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Sums four metrics over an inclusive timestamp range, always returning one row.
     */
    public Cursor getFitnessHistoryNumbers(long startTime, long endTime) {
        String queryString = "select  total(steps),total(distanceWalked),total(calories),total(activeMins) from "
                + cupboard().getTable(FitnessHistory.class)
                + " where timestamp between ? and ? ;";

        String[] selection = new String[] {
                "" + startTime,
                "" + endTime};
        return db.rawQuery(queryString, selection);
    }

    /**
     * The >= and <= pair is the same inclusive range as between, filtered by bandId.
     */
    public Cursor getFitnessHistoryNumbers(String bandId, long startTime, long endTime) {
        String queryString = "select total(steps),total(distanceWalked),total(calories),total(activeMins) from "
                + cupboard().getTable(FitnessHistory.class)
                + " where bandId==? and timestamp >= ? and timestamp <= ? ;";

        String[] selection = new String[] {
                bandId,
                "" + startTime,
                "" + endTime};
        return db.rawQuery(queryString, selection);
    }

    /**
     * Rows sharing a timestamp are summed into one. Results come newest first, unlike the detail
     * helper's ascending order.
     */
    public Cursor getFitnessHistory(long startTime, long endTime) {
        String queryString = "select timestamp, total(steps),total(distanceWalked),total(calories),total(activeMins) from "
                + cupboard().getTable(FitnessHistory.class) +
                " where timestamp between ? and ? group by timestamp order by timestamp DESC";

        if (enableLog) Logger.e(queryString);
        String[] selection = new String[] {
                "" + startTime,
                "" + endTime
        };
        return db.rawQuery(queryString, selection);
    }

    /**
     * Like the ranged version but over the whole table, oldest first. The empty selection array
     * matches a query with no placeholders.
     */
    public Cursor getFitnessHistory() {
        String queryString = "select timestamp, total(steps),total(distanceWalked),total(calories),total(activeMins) from "
                + cupboard().getTable(FitnessHistory.class) +
                " group by timestamp order by timestamp";

        if (enableLog) Logger.e(queryString);
        String[] selection = new String[] {};
        return db.rawQuery(queryString, selection);
    }

    /**
     * Uses the stored class field, which names the same FitnessHistory table as the literal used
     * elsewhere.
     */
    public void deleteAllData() {
        db.delete(cupboard().getTable(fitnessHistory),
                null,
                null);
    }
}
