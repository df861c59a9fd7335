/*
 * Owns the nabu_data.db SQLite file at schema version 2, holding the Fitness, InvalidFitness,
 * SleepDetails and MergeFitnessDetails tables mapped by Cupboard. The four models are registered
 * in a static block before any instance exists, so createTables and upgradeTables cover all of
 * them. An upgrade only adds missing tables and columns and runs no data migration. One shared
 * instance comes from getHelper, and LocalFitnessTableHelper takes its database handle from it.
 */
package com.tallavik.android.nabu.base.db.localhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallavik.android.nabu.base.db.models.Fitness;
import com.tallavik.android.nabu.base.db.models.InvalidFitness;
import com.tallavik.android.nabu.base.db.models.MergeFitnessDetails;
import com.tallavik.android.nabu.base.db.models.SleepDetails;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class CupboardLocalDataSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "nabu_data.db";
    private static volatile CupboardLocalDataSQLiteOpenHelper instance = null;

    static {
        // register our models
        cupboard().register(Fitness.class);
        // All four registrations must stay here so that deleteAllData's getTable calls and the
        // create and upgrade steps know each table.
        cupboard().register(InvalidFitness.class);
        cupboard().register(SleepDetails.class);
        cupboard().register(MergeFitnessDetails.class);
    }

    private CupboardLocalDataSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Uses double-checked locking on the volatile field. The context from the first call is kept
     * and later ones are ignored.
     */
    public static CupboardLocalDataSQLiteOpenHelper getHelper(Context context){
        if(instance == null) {
            synchronized (CupboardLocalDataSQLiteOpenHelper.class) {
                if (instance == null) {
                    instance = new CupboardLocalDataSQLiteOpenHelper(context);
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getWriteDB(){
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadDB(){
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
     * Empties each of the four tables and then runs VACUUM to shrink the file. The tables
     * themselves remain, so no onCreate is needed afterwards.
     */
    public void deleteAllData(){
        SQLiteDatabase db= getWritableDatabase();
        db.execSQL("delete from "+cupboard().getTable(Fitness.class));
        db.execSQL("delete from "+cupboard().getTable(InvalidFitness.class));
        db.execSQL("delete from "+cupboard().getTable(SleepDetails.class));
        db.execSQL("delete from "+cupboard().getTable(MergeFitnessDetails.class));
        db.execSQL("vacuum");
    }

}
