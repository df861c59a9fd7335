/*
 * Reads and writes the DynamicIcon table of icons.db, taking its handle from
 * CupboardIconSQLiteOpenHelper in the iconhelper package, so it shares that database with the
 * same-named class there. One instance per process comes from getInstance. Rows are selected by
 * _id, by iconIndex, or by the iconType and writeStatus ordinals. updateIcon marks a row pending
 * and updateStatusCompleted marks it completed, moving it between the two states the getLatest
 * lookups filter on. Failures are printed and reported as null or 0.
 */
package com.tallavik.android.nabu.base.db.localhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tallavik.android.nabu.base.db.iconhelper.CupboardIconSQLiteOpenHelper;
import com.tallavik.android.nabu.base.db.models.DynamicIcon;

import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class LocalDynamicIconTableHelper {
    SQLiteDatabase db;
    Class<DynamicIcon> dynamicIconClass;

    /**
     * SQLiteOpenHelper normally returns a writable handle from getReadableDatabase, and the put,
     * update and delete methods rely on that.
     */
    private LocalDynamicIconTableHelper(Context context) {
        db = CupboardIconSQLiteOpenHelper.getHelper(context).getReadableDatabase();
        dynamicIconClass = DynamicIcon.class;
    }

    static LocalDynamicIconTableHelper instance;

    /**
     * Locks on the class and checks twice so only one instance is built; any context passed after
     * the first call is ignored.
     */
    public static LocalDynamicIconTableHelper getInstance(Context context) {
        if(instance == null) {
            synchronized(LocalDynamicIconTableHelper.class) {
                if(instance == null) {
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
     * orderBy is raw SQL appended to "_id ", so "DESC" lists the highest ids first. processType is
     * matched against iconType.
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
     * Compares the argument with the _id column, not iconIndex; the result is null when no row
     * matches.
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

    /**
     * Each of the three shortcuts asks for pending rows of a single type only.
     */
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
     * No ordering is applied, so when several pending rows share a type, the row returned is
     * whichever one get() reads first.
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
     * Returns the row id Cupboard inserted or replaced, or 0 if the put throws.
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
     * Writes six columns to every row sharing the argument's iconIndex and returns how many rows
     * changed.
     */
    public long updateData(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues();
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
     * Resets writeStatus to pending together with the new data, so the icon is returned again by
     * the getLatest lookups.
     */
    public long updateIcon(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues();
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
     * Reads only the argument's iconIndex. writeStatus is forced to completed, so a later
     * getLatest call for that type no longer returns this row.
     */
    public long updateStatusCompleted(DynamicIcon dynamicIconData) {
        try {
            ContentValues updateData = new ContentValues();
            updateData.put("writeStatus", DynamicIcon.WRITE_STATUS.WRITE_STATUS_COMPLETED.ordinal());
            // Try updating the Existing row
            return cupboard().withDatabase(db).update(DynamicIcon.class, updateData, "iconIndex=?", Long.toString(dynamicIconData.iconIndex));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
