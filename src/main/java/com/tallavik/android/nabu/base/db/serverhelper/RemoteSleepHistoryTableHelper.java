/*
 * Keeps per-day sleep history rows (SleepHistory) in the remote-data database and sums their good,
 * bad and awake columns with raw SQL. One shared instance, created on first use, holds the
 * database handle. Each putData deletes the timestamp window its input spans and inserts the rows
 * inside one transaction. Query methods that return a Cursor leave it open, so callers must close
 * it.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.NabuSleepHistory;
import com.tallavik.android.nabu.base.db.models.SleepHistory;
import com.tallavik.android.nabu.base.utils.DateUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RemoteSleepHistoryTableHelper {
    static volatile RemoteSleepHistoryTableHelper instance;
    Class<SleepHistory> sleepHistory;
    SQLiteDatabase db;

    private RemoteSleepHistoryTableHelper(Context context) {
        db = CupboardRemoteDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        sleepHistory = SleepHistory.class;
    }

    public static RemoteSleepHistoryTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteSleepHistoryTableHelper.class) {
                if (instance == null) {
                    instance = new RemoteSleepHistoryTableHelper(context);
                }
            }
        }
        return instance;
    }


    /**
     * Null or empty input does nothing. The array is sorted in place by startDate, which changes
     * the caller's array; the delete window then runs from the converted first startDate to the
     * end of the day of the last one.
     */
    public void putData(NabuSleepHistory[] sleeps) {
        if (sleeps == null || sleeps.length == 0) {
            return;
        }
        Arrays.sort(sleeps, new SleepHistoryComparator());
        db.beginTransaction();
        String selection = "timestamp between ? and ?";
        String[] param = {String.valueOf(DateUtil.converttoLocalDate(sleeps[0].startDate)), String.valueOf(DateUtil.getEndOfDay(DateUtil.converttoLocalDate(sleeps[sleeps.length - 1].startDate)))};
        db.delete(CupboardFactory.cupboard().getTable(SleepHistory.class), selection, param);
        DatabaseCompartment com = CupboardFactory.cupboard().withDatabase(db);

        {
            for (NabuSleepHistory sleep : sleeps) {
                com.put(new SleepHistory(sleep));
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Nothing is sorted here: the last element gives the lower bound and the end of day of the
     * first element the upper bound, so the list must be in descending timestamp order. For
     * timestamps [T3, T2, T1] with T3 newest, rows from T1 to the end of T3's day are cleared.
     */
    public void putData(List<SleepHistory> sleeps) {
        if (sleeps == null || sleeps.size() == 0) {
            return;
        }
        db.beginTransaction();
        String selection = "timestamp between ? and ?";
        String[] param = {String.valueOf(sleeps.get(sleeps.size() - 1).timestamp), String.valueOf(DateUtil.getEndOfDay(sleeps.get(0).timestamp))};
        db.delete(CupboardFactory.cupboard().getTable(SleepHistory.class), selection, param);
        DatabaseCompartment com = CupboardFactory.cupboard().withDatabase(db);

        {
            for (SleepHistory sleep : sleeps) {
                com.put(sleep);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the smallest or largest timestamp, or -1 when the table is empty.
     */
    public long getSleepHistoryDate(boolean first) {
        String sql = "select timestamp from " + CupboardFactory.cupboard().getTable(SleepHistory.class) + " ORDER BY timestamp " + (first ? "ASC" : "DESC") + " LIMIT 1;";
        Cursor cursor = db.rawQuery(sql, null);
        long r = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return r;
    }

    /**
     * Both bounds are divided by 1000 with integer division before comparing with timestamp, so
     * 1,500,999 becomes 1500. SQLite total() yields 0.0 rather than NULL when nothing matches, so
     * the single result row always holds numbers.
     */
    public Cursor getSleepHistoryNumbers(long startDate, long endDate) {
        String sql = "select total(good),total(bad) from " + CupboardFactory.cupboard().getTable(SleepHistory.class) + " where timestamp between ? and ? ;";
        return db.rawQuery(sql, new String[]{startDate / 1000 + "", endDate / 1000 + ""});
    }

    /**
     * Orders by startDate ascending so putData(NabuSleepHistory[]) can take its delete bounds from
     * the first and last elements.
     */
    class SleepHistoryComparator implements Comparator<NabuSleepHistory> {
        @Override
        public int compare(NabuSleepHistory sleepHistory, NabuSleepHistory t1) {
            return Long.valueOf(sleepHistory.startDate).compareTo(Long.valueOf(t1.startDate));
        }
    }

    /**
     * Same sums and divide-by-1000 bounds as the two-argument form, limited to one bandId.
     */
    public Cursor getSleepHistoryNumbers(String bandId, long startDate, long endDate) {
        String sql = "select total(good),total(bad) from " + CupboardFactory.cupboard().getTable(SleepHistory.class) + " where bandId==? and timestamp between ? and ? ;";
        return db.rawQuery(sql, new String[]{bandId, startDate / 1000 + "", endDate / 1000 + ""});
    }

    /**
     * Unlike getSleepHistoryNumbers, the bounds are compared with timestamp unscaled. Yields one
     * row per distinct timestamp: timestamp, then the sums of good, bad and awakeCount.
     */
    public Cursor getSleepHistory(long startDate, long endDate) {
        String sql = "select timestamp, total(good), total(bad),total(awakeCount) FROM " + CupboardFactory.cupboard().getTable(SleepHistory.class) + " where timestamp between ? and ? group by timestamp order by timestamp";
        return db.rawQuery(sql, new String[]{startDate + "", endDate + ""});
    }

    /**
     * Timestamp of the highest _id row, or 0 when the table is empty; the finally block closes the
     * cursor on both returns.
     */
    public long getLastSleepHistoryRecord() {
        String sql = "select timestamp from " + CupboardFactory.cupboard().getTable(SleepHistory.class) + " ORDER BY _id DESC LIMIT 1;";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);
        try {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            } else {
                return 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Covers the whole table; callers read the columns by position in the order timestamp, good,
     * bad, awake, awakeCount.
     */
    public Cursor getSleepHistory() {
        String sql = "select timestamp, total(good), total(bad),total(awake),total(awakeCount) FROM "
                + CupboardFactory.cupboard().getTable(SleepHistory.class) + " group by timestamp order by timestamp";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, new String[0]);
        return cursor;
    }

    /**
     * Deletes only rows whose timestamp equals startDate exactly.
     */
    public void delete(long startDate){
        String selection = "timestamp = ?";
        String[] param = {String.valueOf(startDate)};
        db.delete(CupboardFactory.cupboard().getTable(SleepHistory.class), selection, param);
    }
}
