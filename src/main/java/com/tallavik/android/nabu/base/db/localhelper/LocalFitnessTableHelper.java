/*
 * Queries and writes the Fitness table of nabu_data.db through one shared instance whose handle
 * comes from CupboardLocalDataSQLiteOpenHelper. In practice rows are keyed by deviceId plus
 * recordTimeStamp. putData looks up that pair first, so a record sent again replaces the stored
 * one instead of adding a duplicate. Some methods compare timestamps unchanged, while the
 * delete-before, get-before, summary and count methods divide millisecond arguments by 1000, so
 * callers must match each method's unit. Cupboard-based methods return null or 0 on failure, and
 * the raw-cursor methods return null when no row is read.
 */
package com.tallavik.android.nabu.base.db.localhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.Fitness;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LocalFitnessTableHelper
{
    SQLiteDatabase db;
    Class<Fitness> fitness;

    private LocalFitnessTableHelper(Context context)
    {
        db = CupboardLocalDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        fitness = Fitness.class;
    }

    /**
     * volatile plus the double check in getInstance publishes a single instance; only the first
     * context is used.
     */
    static volatile LocalFitnessTableHelper instance;
    public static LocalFitnessTableHelper getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (LocalFitnessTableHelper.class)
            {
                if (instance == null)
                {
                    instance = new LocalFitnessTableHelper(context);
                }
            }
        }
        return instance;
    }

    public List<Fitness> getAllData()
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).orderBy("recordTimeStamp").list();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * sortOrder is appended raw after "recordTimeStamp ", so "DESC" lists the device's newest
     * records first.
     */
    public List<Fitness> getAllData(String deviceId, String sortOrder) {
        try
        {
            return  cupboard().withDatabase(db).query(fitness).
                    withSelection("deviceId" + "=?", deviceId).
                    orderBy("recordTimeStamp"+" "+sortOrder).list();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public Fitness getDataById(long id)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).withSelection("_id" + "=?", String.valueOf(id)).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches records from any device; get() returns the first row with that timestamp, or null.
     */
    public Fitness getDataByRecordTime(long recordTimeStamp)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).withSelection("recordTimeStamp" + "=?", String.valueOf(recordTimeStamp)).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public Fitness getDataByRecordTime(String deviceId, long recordTimeStamp)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).withSelection("deviceId=? and recordTimeStamp=?", deviceId,String.valueOf(recordTimeStamp)).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Half-open range compared without any unit conversion. With start 100 and end 200, records at
     * 100 through 199 are returned and one at 200 is not.
     */
    public List<Fitness> getDataBetweenTimeStamp(long startTimeStamp, long endTimeStamp, String deviceId)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).
                    withSelection("deviceId=? and recordTimeStamp>=? and recordTimeStamp<?",
                            deviceId,String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)).orderBy("recordTimeStamp").list();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public List<Fitness> getDataBetweenTimeStamp(long startTimeStamp, long endTimeStamp)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).
                    withSelection("recordTimeStamp>=? and recordTimeStamp<?",
                            String.valueOf(startTimeStamp), String.valueOf(endTimeStamp)).orderBy("recordTimeStamp").list();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public void deleteAllData()
    {
        try
        {
            // delete all Fitness Entities
            db.delete(cupboard().getTable(Fitness.class), null, null);
        }
        catch (SQLException e)
        {
            // if you come here then there was an error
            e.printStackTrace();
        }
    }

    public void deleteDataBeforeTimeStamp(long deleteTime)
    {
        try
        {
            // delete Fitness Entities before a time stamp, converting milliseconds to seconds
            db.delete(cupboard().getTable(Fitness.class), "recordTimeStamp"+"<?", new String[]{String.valueOf(deleteTime/1000L)});
        }
        catch (SQLException e)
        {
            // if you come here then there was an error
            e.printStackTrace();
        }
    }

    /**
     * Divides the argument by 1000 before comparing, so 1500999 returns records below 1500. Only
     * SQLException is caught.
     */
    public List<Fitness> getDataBeforeTimeStamp(long timeStamp)
    {
        try
        {
            return cupboard().withDatabase(db).query(fitness).withSelection("recordTimeStamp" + "<?", String.valueOf(timeStamp/1000L)).orderBy("recordTimeStamp").list();
        }
                catch (SQLException e)
        {
            // if you come here then there was an error
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Taking the stored row's _id makes Cupboard's put replace that row. With no match, the
     * caller's own _id decides between insert and replace. Returns the row id, or 0 on error.
     */
    public long putData(Fitness data)
    {
        try
        {
            Fitness tmpData = getDataByRecordTime(data.deviceId,data.recordTimeStamp);
            if (tmpData != null)
            {
                data._id = tmpData._id;
            }
            long status = cupboard().withDatabase(db).put(data);
            return status;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Picks the row with the highest _id, not the highest recordTimeStamp. Only five columns are
     * read, so the other fields of the returned Fitness keep their defaults.
     */
    public Fitness getLastFitnessDetailsRecord()
    {
        String sql = "select " +
                "recordTimeStamp" + ", " +
                "steps" + ", " +
                "distance" + ", " +
                "calories" + ", " +
                "activeMins" +
                " from " + cupboard().getTable(Fitness.class) +
                " ORDER BY " + "_id" + " DESC LIMIT 1;";

        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null) {
            if(cursor.moveToNext()) {
                Fitness mLastRecorded = new Fitness();
                // Cursor indexes 0 to 4 follow the column order of the select above.
                mLastRecorded.recordTimeStamp = cursor.getLong(0);
                mLastRecorded.steps = cursor.getInt(1);
                mLastRecorded.distance = cursor.getInt(2);
                mLastRecorded.calories = cursor.getInt(3);
                mLastRecorded.activeMins = cursor.getInt(4);
                cursor.close();
                return mLastRecorded;

            } else{
                try {
                    cursor.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * A SUM query always yields one row, even when nothing matches, so moveToNext succeeds. Bounds
     * are divided by 1000, so 86400000 ms becomes 86400, and the result's recordTimeStamp is set
     * to the millisecond begin argument rather than a stored value.
     */
    public Fitness getSummaryDataBetweenTimeStamp(long beginTimeInMillis, long endTimeInMillis)
    {
        String selectQuery = "select sum(steps), sum(distance), sum(calories), sum(activeMins) from Fitness"
                + " where recordTimeStamp >= ? and recordTimeStamp < ?";

        Cursor cursor
                = db.rawQuery(selectQuery,
                new String[]{Long.toString(beginTimeInMillis / 1000L),
                        Long.toString(endTimeInMillis / 1000L)});
        if(cursor != null) {
            if(cursor.moveToNext()) {
                Fitness mLastRecorded = new Fitness();
                mLastRecorded.recordTimeStamp = beginTimeInMillis;
                mLastRecorded.steps = cursor.getInt(0);
                mLastRecorded.distance = cursor.getInt(1);
                mLastRecorded.calories = cursor.getInt(2);
                mLastRecorded.activeMins = cursor.getInt(3);
                cursor.close();
                return mLastRecorded;

            } else{
                try {
                    cursor.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * BETWEEN includes both ends. Arguments of 1000000 and 2000000 ms become 1000 and 2000, and a
     * record at 2000 is counted. The count is the size of the loaded list, and it is 0 when the
     * list is empty or a SQLException is caught.
     */
    public int getFitnessRecordCount(long startTimeStamp, long endTimeStamp)
    {
        try
        {
            List<Fitness> data = cupboard().withDatabase(db).query(fitness).withSelection("recordTimeStamp" + " between ? and ?",
                    String.valueOf(startTimeStamp/ 1000L), String.valueOf(endTimeStamp/ 1000L)).orderBy("recordTimeStamp").list();
            if (data != null)
            {
                return data.size();
            }
        }
        catch (SQLException e)
        {
            // if you come here then there was an error
            e.printStackTrace();
        }
        return 0;
    }
}
