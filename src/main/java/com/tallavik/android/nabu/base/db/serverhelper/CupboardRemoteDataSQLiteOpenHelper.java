/*
 * Opens and owns the single "server.db" SQLite file shared by the remote table helpers. At class
 * load it registers five model classes with Cupboard, so onCreate and onUpgrade can build or
 * extend their tables from those classes. getHelper hands every caller the same lazily created
 * instance. Two bulk methods clear either all five tables or only the two summary tables, then
 * compact the file.
 */
package com.tallavik.android.nabu.base.db.serverhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.FitnessHistory;
import com.tallavik.android.nabu.base.db.models.OutstandingFitnessDetail;
import com.tallavik.android.nabu.base.db.models.SleepDetails;
import com.tallavik.android.nabu.base.db.models.SleepHistory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class CupboardRemoteDataSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "server.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, where Cupboard
     * adds missing tables and columns.
     */
    private static final int DATABASE_VERSION = 5;

    // Cupboard is a simple ORM for Android databases. We register our entity classes here so that
    // it can create the corresponding tables.
    static {
        // This runs once, before getHelper can construct any instance, so createTables,
        // upgradeTables and every getTable call in the helpers already know all five classes.
        cupboard().register(FitnessHistory.class);
        cupboard().register(Fitness.class);
        cupboard().register(SleepHistory.class);
        cupboard().register(SleepDetails.class);
        cupboard().register(OutstandingFitnessDetail.class);
    }

    /**
     * volatile so the double-checked locking in getHelper publishes a fully constructed helper to
     * other threads.
     */
    private static volatile CupboardRemoteDataSQLiteOpenHelper instance = null;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists. Only the Context from the first successful call is passed to the superclass; later
     * arguments are ignored.
     */
    public static CupboardRemoteDataSQLiteOpenHelper getHelper(Context context) {
        if (instance == null) {
            synchronized (CupboardRemoteDataSQLiteOpenHelper.class) {
                if (instance == null) {
                    instance = new CupboardRemoteDataSQLiteOpenHelper(context);
                }
            }
        }

        return instance;
    }

    private CupboardRemoteDataSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase getWriteDB() {
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadDB() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // this will ensure that all tables are created
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this will upgrade tables, adding columns and new tables.
        // Note that existing columns will not be converted
        cupboard().withDatabase(db).upgradeTables();
    }

    /**
     * Empties all five registered tables with separate statements outside any transaction, then
     * runs VACUUM to shrink the database file.
     */
    public void deleteAllData() {
        SQLiteDatabase database = getWritableDatabase();

        database.execSQL("delete from " + cupboard().getTable(FitnessHistory.class));
        database.execSQL("delete from " + cupboard().getTable(Fitness.class));
        database.execSQL("delete from " + cupboard().getTable(SleepHistory.class));
        database.execSQL("delete from " + cupboard().getTable(SleepDetails.class));
        database.execSQL("delete from " + cupboard().getTable(OutstandingFitnessDetail.class));
        database.execSQL("vacuum");
    }

    /**
     * Clears only FitnessHistory and SleepHistory. Fitness, SleepDetails and outstanding-detail
     * rows are kept.
     */
    public void deleteSummaryData() {
        SQLiteDatabase database = getWritableDatabase();

        database.execSQL("delete from " + cupboard().getTable(FitnessHistory.class));
        database.execSQL("delete from " + cupboard().getTable(SleepHistory.class));
        database.execSQL("vacuum");
    }
}
