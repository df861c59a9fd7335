/*
 * Keeps sleep detail rows in the remote-data SQLite database, mapping SleepDetails objects to the
 * table through Cupboard. One shared instance, created on first use, holds the database handle
 * that every method uses. Each write first deletes the stored rows whose times fall in the
 * incoming range and then inserts the new rows, so syncing the same span twice replaces rows
 * instead of duplicating them. Reads select by inclusive BETWEEN windows on endTime or startTime
 * and order by timestamp.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.NabuSleep;
import com.tallavik.android.nabu.base.db.models.NabuSleepHistory;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.utils.DateUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RemoteSleepDetailsTableHelper {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    static volatile RemoteSleepDetailsTableHelper instance;
    Class<SleepDetails> sleep;
    SQLiteDatabase db;


    private RemoteSleepDetailsTableHelper(Context context) {
        db = CupboardRemoteDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        sleep = SleepDetails.class;
    }

    /**
     * Only the first call uses its context; later calls return the existing instance whatever
     * context they pass.
     */
    public static RemoteSleepDetailsTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteSleepDetailsTableHelper.class) {
                if (instance == null) {
                    instance = new RemoteSleepDetailsTableHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads sleeps[0], so an empty array throws. The delete window runs from the start of the day
     * of the first element's endTime to the end of the day of the last element's endTime, so it
     * covers all input only when the array is ordered by endTime; entries ending on days D and D+2
     * clear every row ending from the start of D to the end of D+2.
     */
    public void putData(NabuSleep[] sleeps) {
        Logger.e("" + DateUtil.getStartOfDay(DateUtil.converttoLocalDate(sleeps[0].endTime)), "" + DateUtil.getEndOfDay(DateUtil.converttoLocalDate(sleeps[0].endTime)));

        String selection = "endTime between ? and ?";
        String[] param = {"" + DateUtil.getStartOfDay(DateUtil.converttoLocalDate(sleeps[0].endTime)), "" + DateUtil.getEndOfDay(DateUtil.converttoLocalDate(sleeps[sleeps.length - 1].endTime))};

        db.delete(CupboardFactory.cupboard().getTable(SleepDetails.class), selection, param);
        DatabaseCompartment com = CupboardFactory.cupboard().withDatabase(db);
        db.beginTransaction();

        {
            for (NabuSleep s : sleeps) {
                Logger.e("sleep:" + s.bandId + " ----- " + s.endTime);
                com.put(new SleepDetails(s));
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A null argument is ignored. Rows are removed when their start or end lies inside the new
     * record's start..end span, so for a new record 100–200 a row 50–150 is deleted, while a row
     * 50–300 is kept because neither end falls inside.
     */
    public void putData(SleepDetails sleepDetails) {
        if (sleepDetails == null) {
            return;
        }

        Logger.e("Put sleep detail: " + sleepDetails.toString());

        String selection = "startTime between ? and ? OR endTime between ? and ?";
        String[] param = {"" + sleepDetails.startTime, "" + sleepDetails.endTime, "" + sleepDetails.startTime, "" + sleepDetails.endTime};

        db.delete(CupboardFactory.cupboard().getTable(SleepDetails.class), selection, param);
        DatabaseCompartment com = CupboardFactory.cupboard().withDatabase(db);
        db.beginTransaction();


        {
            com.put(sleepDetails);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes rows whose endTime lies in startTime..endTime, both ends included; the stored
     * startTime is not checked.
     */
    public void deleteData(long startTime, long endTime){
        String selection = "endTime between ? and ?";
        String[] args = {"" + startTime, "" + endTime};
        db.delete(CupboardFactory.cupboard().getTable(SleepDetails.class), selection, args);
    }

    /**
     * Removes only rows whose startTime and endTime both equal the given record's.
     */
    public void deleteData(SleepDetails sleep) {
        String selection = "startTime = ? and endTime = ?";
        String[] args = {"" + sleep.startTime, "" + sleep.endTime};
        db.delete(CupboardFactory.cupboard().getTable(SleepDetails.class), selection, args);
    }

    /**
     * Returns the smallest timestamp when first is true and the largest otherwise, or -1 when the
     * table is empty.
     */
    public long getSleepDetailsDate(boolean first) {
        String sql = "select timestamp from " + CupboardFactory.cupboard().getTable(SleepDetails.class) + " ORDER BY timestamp " + (first ? "ASC" : "DESC") + " LIMIT 1;";
        Cursor cursor = db.rawQuery(sql, null);
        long r = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return r;
    }

    /**
     * Scales history.startDate by 1000 and selects the band's rows ending from there to one day
     * less 5000 ms later; for startDate 1000 the window is 1,000,000 to 87,395,000.
     */
    public List<SleepDetails> getSleepDetails(NabuSleepHistory history) {
        return CupboardFactory.cupboard().withDatabase(db).query(sleep)
                .orderBy("timestamp").withSelection(" bandId == ? and endTime between ? and ? ", "" + history.bandId, "" + history.startDate * 1000L,
                        "" + (history.startDate * 1000L + TimeUnit.DAYS.toMillis(1) - 5000)).list();
    }

    public List<SleepDetails> getSleepDetails(long startTime, long endTime) {
        return CupboardFactory.cupboard().withDatabase(db).query(sleep)
                .orderBy("timestamp").withSelection("endTime between ? and ? ", "" + startTime,
                        "" + endTime).list();
    }

    /**
     * Returns the row with the largest timestamp, taken as the first result of a descending query.
     */
    public SleepDetails getLatestSleepDetails() {
        return CupboardFactory.cupboard().withDatabase(db).query(sleep)
                .orderBy("timestamp desc").get();
    }

    /**
     * Uses the same start-or-end-inside test as putData(SleepDetails).
     */
    public List<SleepDetails> getSleepDetailsInRange(long startDate, long endDate) {
        return CupboardFactory.cupboard().withDatabase(db).query(sleep)
                .orderBy("timestamp").withSelection("startTime between ? and ? OR endTime between ? and ?",
                        "" + startDate, "" + endDate, "" + startDate, "" + endDate).list();
    }

    /**
     * Returns the timestamp of the row with the highest _id, or 0 when the table is empty, unlike
     * the -1 from getSleepDetailsDate.
     */
    public long getLastSleepDetailRecord() {
        String sql = "select timestamp from " + CupboardFactory.cupboard().getTable(SleepDetails.class) + " ORDER BY _id DESC LIMIT 1;";
        Cursor cursor = null;
        cursor = db.rawQuery(sql, null);
        long r = 0;
        if (cursor != null && cursor.moveToNext()) {
            r = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return r;
    }
}
