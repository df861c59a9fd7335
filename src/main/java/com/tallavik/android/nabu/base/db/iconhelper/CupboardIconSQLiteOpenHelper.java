/*
 * Manages the icons.db SQLite file, which holds DynamicIcon rows mapped by Cupboard. The static
 * block registers the model before any helper exists, so the table is known to createTables and
 * upgradeTables in the lifecycle callbacks. When the database is first created, the table is built
 * and seeded from getNewIcons. On a version bump, the table is upgraded and each seed icon is
 * merged into it by iconIndex. One process-wide instance is handed out by getHelper and shared by
 * the icon table helpers.
 */
package com.tallavik.android.nabu.base.db.iconhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.db.models.DynamicIcon;

import java.util.ArrayList;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class CupboardIconSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "icons.db";
    /**
     * volatile lets the double-checked lock in getHelper publish a fully constructed helper to
     * other threads.
     */
    private static volatile CupboardIconSQLiteOpenHelper instance = null;

    static {
        // register our models
        cupboard().register(DynamicIcon.class);
    }

    private CupboardIconSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the context from the first call is used; later calls return the same instance and
     * ignore their argument.
     */
    public static CupboardIconSQLiteOpenHelper getHelper(Context context){
        if(instance == null) {
            synchronized (CupboardIconSQLiteOpenHelper.class) {
                if (instance == null) {
                    instance = new CupboardIconSQLiteOpenHelper(context);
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
        Logger.d("Local Sqlite OnCreate");

        // Seeds the new table with the built-in icons through the db passed to this callback,
        // because calling getWritableDatabase from inside onCreate would recurse into the helper.
        DynamicIcon[] iconsToUpdate = getNewIcons();
        if (iconsToUpdate != null) {
            for (DynamicIcon newData : iconsToUpdate) {
                cupboard().withDatabase(db).put(newData);
            }
            Logger.d("Local Sqlite Dynamic Icon Table Created");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this will upgrade tables, adding columns and new tables.
        // Note that existing columns will not be converted
        cupboard().withDatabase(db).upgradeTables();
        // do migration work

        Logger.d("Local Sqlite onUpgrade" +
                " oldversion = " + oldVersion +
                " newversion = " + newVersion);
        DynamicIcon[] iconsToUpdate = getNewIcons();
        if (iconsToUpdate != null) {
            for (DynamicIcon newData : iconsToUpdate) {
                ContentValues updateData = null;
                DynamicIcon existingData = null;
                // get() returns the first row with that iconIndex, or null when there is none,
                // which leads to the insert branch below.
                existingData = cupboard().withDatabase(db).query(DynamicIcon.class).withSelection("iconIndex=?",String.valueOf(newData.iconIndex)).get();
                if(existingData != null){
                    updateData = new ContentValues(1);
                    // A row whose stored data is null is left untouched, and a row with identical
                    // data is skipped. Only a changed payload is rewritten and marked pending
                    // again.
                    if (existingData.data != null) {
                        if (existingData.data.equals(newData.data))
                            continue;
                        updateData.put("data", newData.data);
                        // Stores the enum ordinal, so reordering the WRITE_STATUS constants would
                        // change what existing rows mean.
                        updateData.put("writeStatus", DynamicIcon.WRITE_STATUS.WRITE_STATUS_PENDING.ordinal());
                        // Try updating the Existing row
                        cupboard().withDatabase(db).update(DynamicIcon.class, updateData, "iconIndex=?", Long.toString(newData.iconIndex));
                    }
                }
                else {
                    cupboard().withDatabase(db).put(newData);
                }
            }
            Logger.d("Local Sqlite Dynamic Icon Table Updated");
        }
    }

    /**
     * Runs VACUUM, which rebuilds the file to reclaim free pages; on its own it removes no rows.
     */
    public void resetAllData(){
        SQLiteDatabase db= getWritableDatabase();
        db.execSQL("vacuum");
    }

    /**
     * Builds the fixed list of icons that onCreate inserts and onUpgrade merges; it holds one
     * entry here.
     */
    private DynamicIcon[] getNewIcons(){
        List<DynamicIcon> iconList = new ArrayList<DynamicIcon>();
        DynamicIcon newRow7 = new DynamicIcon(256, "appId1","pName1","AGA4DMRmMhISMmbEDDhgAAAAAAAMGDIhITIYDAAAAAA=",DynamicIcon.TYPE.TYPE_NOTIFICATION_ICON);
        iconList.add(newRow7);
        return iconList.toArray(new DynamicIcon[iconList.size()]);
    }
}
