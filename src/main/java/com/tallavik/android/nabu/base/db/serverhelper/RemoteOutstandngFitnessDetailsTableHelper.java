/*
 * Tracks OutstandingFitnessDetail rows keyed by timeStamp in server.db through a process-wide
 * singleton. setOutStandingFitnessDetail rounds a time up to the next quarter-hour boundary in GMT
 * and inserts a row only if none has that time, so repeated calls within one quarter add a single
 * row. Callers list the rows in timeStamp order and remove them one at a time with
 * resetOutStandingFitnessDetail, or in bulk with a cutoff.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.OutstandingFitnessDetail;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import nl.qbusict.cupboard.DatabaseCompartment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class RemoteOutstandngFitnessDetailsTableHelper {
    SQLiteDatabase db;
    Class<OutstandingFitnessDetail> outStandingFitnessDetail;

    static volatile RemoteOutstandngFitnessDetailsTableHelper instance;

    public static RemoteOutstandngFitnessDetailsTableHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteOutstandngFitnessDetailsTableHelper.class) {
                if (instance == null) {
                    instance = new RemoteOutstandngFitnessDetailsTableHelper(context);
                }
            }
        }

        return instance;
    }

    private RemoteOutstandngFitnessDetailsTableHelper(Context context) {
        super();
        db = CupboardRemoteDataSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        outStandingFitnessDetail = OutstandingFitnessDetail.class;
    }

    /**
     * Replaces any row with the same timeStamp by the given object inside one transaction. A null
     * argument is ignored.
     */
    public void putData(OutstandingFitnessDetail data) {
        if (null == data) return;


        db.beginTransaction();
        db.delete(cupboard().getTable(OutstandingFitnessDetail.class),
                "timeStamp = ?",
                new String[] { String.valueOf(data.timeStamp) });


        DatabaseCompartment d = cupboard().withDatabase(db);

        d.put(data);

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void setOutStandingFitnessDetail(long timeStamp) {
        // Seconds and milliseconds are zeroed so the result lands exactly on a minute boundary
        // before rounding.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(timeStamp);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        int min = calendar.get(Calendar.MINUTE);

        // round up to the next quarter hour
        int div = min / 15 + 1;

        calendar.set(Calendar.MINUTE, div * 15);

        // an entity with the desired timestamp is only put once into the database
        if (hasOutstandingFitnessDetail(calendar.getTimeInMillis()) == false) {
            OutstandingFitnessDetail data = new OutstandingFitnessDetail();

            data.timeStamp = calendar.getTimeInMillis();
            // Records the wall-clock time the row was created, separate from the rounded target
            // timeStamp.
            data.timeCreated = System.currentTimeMillis();

            db.beginTransaction();

            DatabaseCompartment d = cupboard().withDatabase(db);

            d.put(data);

            db.setTransactionSuccessful();
            db.endTransaction();

        }
    }

    /**
     * Helper method to delete all data in helper table
     */
    public void deleteAllData() {
        db.delete(cupboard().getTable(OutstandingFitnessDetail.class),
                null,
                null);
    }

    /**
     * Helper method to check if current database has an entry for the desired timeStamp of an OutstandingFitnessDetail object
     * @param timeStamp
     * @return
     */
    public boolean hasOutstandingFitnessDetail(long timeStamp) {
        // Returns true only when a row with that timeStamp exists and the value read back equals
        // it. Returns false when no row matches.
        String queryString = "select timeStamp from " + cupboard().getTable(OutstandingFitnessDetail.class) + " where timeStamp = ?;";

        String[] selection = new String[] {
                String.valueOf(timeStamp)
        };
        Cursor cursor = db.rawQuery(queryString, selection);

        if (null != cursor && cursor.moveToFirst()) {
            float retval = cursor.getFloat(0);
            if (retval == timeStamp) {
                cursor.close();
                return true;
            }
        }

        cursor.close();
        return false;
    }

    /**
     * Method for the controlled that fetches all OutstandingFitnessDetail database objects and returns them as a list
     * @return
     */
    public List<OutstandingFitnessDetail> getAllOutstandingFitnessDetail() {
        // Returns all rows in ascending timeStamp order, or null if the query throws, since the
        // exception is only printed.
        List<OutstandingFitnessDetail> returnObject = null;
        try {
            returnObject = cupboard().withDatabase(db).query(outStandingFitnessDetail).orderBy("timeStamp").list();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return returnObject;
    }

    /**
     * Method deletes the OutstandingFitnessDetail entry with the given timeStamp
     *
     * @param timeStamp
     */
    public void resetOutStandingFitnessDetail(long timeStamp) {
        // Deletes the row with that exact timeStamp. Any exception is printed and swallowed.
        try {
            db.delete(cupboard().getTable(OutstandingFitnessDetail.class),
                    "timeStamp = ?",
                    new String[] { String.valueOf(timeStamp) });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The comparison is strict, so a row at exactly the cutoff is kept: with cutoff T, a row at
     * T−1 is removed and a row at T stays.
     */
    public void deleteDataBeforeTimeStamp(long timeStamp) {
        try {
            db.delete(cupboard().getTable(OutstandingFitnessDetail.class),
                    "timeStamp < ?",
                    new String[] { String.valueOf(timeStamp) });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
