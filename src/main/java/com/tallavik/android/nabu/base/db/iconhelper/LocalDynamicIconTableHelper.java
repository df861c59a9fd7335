/*
 * Gives read and write access to the DynamicIcon table in icons.db through one shared instance.
 * Every method runs a Cupboard query, put or update on the handle the constructor takes from
 * CupboardIconSQLiteOpenHelper. Rows are matched either by _id or by iconIndex, and iconType and
 * writeStatus are compared as enum ordinals. The query and write methods catch their own failures,
 * print the trace and return null or 0 rather than throwing. Callers therefore see the same value
 * for a failure as for "not found" or "nothing changed".
 */
package com.tallavik.android.nabu.base.db.iconhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.models.DynamicIcon;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LocalDynamicIconTableHelper {
    SQLiteDatabase db;
    Class<DynamicIcon> dynamicIconClass;

    private LocalDynamicIconTableHelper(Context context) {
        // SQLiteOpenHelper normally opens getReadableDatabase read-write, and the put, update and
        // delete methods below all use this one handle.
        db = CupboardIconSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        dynamicIconClass = DynamicIcon.class;
    }

    /**
     * Set once by getInstance; the context passed on any later call is ignored.
     */
    static volatile LocalDynamicIconTableHelper instance;

    public static LocalDynamicIconTableHelper getInstance(Context context) {
        if(instance == null) {
            synchronized (LocalDynamicIconTableHelper.class) {
                if (instance == null) {
                    instance = new LocalDynamicIconTableHelper(context);
                }
            }
        }
        return instance;
    }

    public List<DynamicIcon> getAll() {
        try
        {
            return  cupboard().withDatabase(db).query(dynamicIconClass).
                    orderBy("_id").list();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * orderBy is appended as raw SQL after "_id ", so "DESC" gives ORDER BY _id DESC. processType
     * is compared with the iconType column, so passing 2 selects rows whose iconType is 2.
     */
    public List<DynamicIcon> getAll(int processType, String orderBy) {
        try
        {
            return  cupboard().withDatabase(db).query(dynamicIconClass).
                    withSelection("iconType" + "=?", Integer.toString(processType)).
                    orderBy("_id"+" "+orderBy).list();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The argument is compared with the _id primary key column; get() returns null when no row has
     * that id.
     */
    public DynamicIcon getById(long iconIndex) {
        try
        {
            return  cupboard().withDatabase(db).query(dynamicIconClass).withSelection("_id"+"=?", String.valueOf(iconIndex)).get();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public DynamicIcon getLatestNotificationIcon(){
        return getLatestIconOrAnim(DynamicIcon.TYPE.TYPE_NOTIFICATION_ICON,DynamicIcon.WRITE_STATUS.WRITE_STATUS_PENDING);
    }

    public DynamicIcon getLatestHomeScreenAnim(){
        return getLatestIconOrAnim(DynamicIcon.TYPE.TYPE_HOME_SCREEN_ANIM,DynamicIcon.WRITE_STATUS.WRITE_STATUS_PENDING);
    }

    public DynamicIcon getLatestGoalAnim(){
        return getLatestIconOrAnim(DynamicIcon.TYPE.TYPE_GOAL_ANIM,DynamicIcon.WRITE_STATUS.WRITE_STATUS_PENDING);
    }

    /**
     * Filters on both ordinals without an ORDER BY, so get() returns whichever matching row SQLite
     * reads first, or null when none match.
     */
    public DynamicIcon getLatestIconOrAnim(DynamicIcon.TYPE iconOrAnim, DynamicIcon.WRITE_STATUS status) {
        try
        {
            return  cupboard().withDatabase(db).query(dynamicIconClass).withSelection("iconType=? and writeStatus=?", String.valueOf(iconOrAnim.ordinal()),String.valueOf(status.ordinal())).get();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes every row but keeps the table. Only SQLException is caught here, so other runtime
     * exceptions reach the caller.
     */
    public void deleteAll() {
        try
        {
            // delete all DynamicIcon Entities
            db.delete(cupboard().getTable(dynamicIconClass), null, null);
        } catch (SQLException e) {
            // if you come here then there was an error
            e.printStackTrace();
        }
    }

    /**
     * Cupboard's put inserts when _id is null and replaces the row with that _id otherwise. It
     * returns the row id, or 0 here if the call throws.
     */
    public long putData(DynamicIcon dynamicIcon) {
        try {
            return cupboard().withDatabase(db).put(dynamicIcon);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Overwrites six columns of every row with the given iconIndex. It returns the number of rows
     * changed, or 0 when none matched or the update threw.
     */
    public long updateData(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues(1);
            updateData.put("data", dynamicIconData.data);
            updateData.put("writeStatus", dynamicIconData.writeStatus);
            updateData.put("appId", dynamicIconData.appId);
            updateData.put("iconId", dynamicIconData.iconId);
            updateData.put("iconType", dynamicIconData.iconType);
            updateData.put("packageName", dynamicIconData.packageName);
            // Try updating the Existing row
            return cupboard().withDatabase(db).update(DynamicIcon.class, updateData, "iconIndex=?", Long.toString(dynamicIconData.iconIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Replaces only the payload and forces writeStatus back to pending, so the row again matches
     * the getLatest lookups.
     */
    public long updateIcon(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues(1);
            updateData.put("data", dynamicIconData.data);
            updateData.put("writeStatus", DynamicIcon.WRITE_STATUS.WRITE_STATUS_PENDING.ordinal());
            // Try updating the Existing row
            return cupboard().withDatabase(db).update(DynamicIcon.class, updateData, "iconIndex=?", Long.toString(dynamicIconData.iconIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Copies writeStatus from the argument unchanged, so the caller must set the wanted status
     * before calling.
     */
    public long updateStatus(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues(1);
            updateData.put("writeStatus", dynamicIconData.writeStatus);
            // Try updating the Existing row
            return cupboard().withDatabase(db).update(DynamicIcon.class, updateData, "iconIndex=?", Long.toString(dynamicIconData.iconIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
