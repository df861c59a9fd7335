/*
 * Process-wide singleton that caches the notification whitelist and reads or writes it through the
 * database helper. getWhiteAppList returns the first stored row, or an unsaved default list when
 * the table is empty; save is the call that persists that default. The whiteList field is the
 * cache: loadWhiteList and getWhiteList refresh it, saveAppList replaces both it and the table,
 * and haveWhiteList reports false until one of these has run.
 */
package com.tallavik.android.nabu.controller.utils;

import android.content.Context;

import com.tallavik.android.nabu.base.db.DatabaseHelper;

import java.util.List;
import java.util.Set;

public class NotificationWhitelistFactory {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private static volatile NotificationWhitelistFactory instance;
    NotificationWhiteList whiteList = new NotificationWhiteList();
    private NotificationWhitelistFactory() {
    }

    public static NotificationWhitelistFactory getInstance() {
        if (instance == null) {
            synchronized (NotificationWhitelistFactory.class) {
                if (instance == null) {
                    instance = new NotificationWhitelistFactory();
                }
            }
        }
        return instance;
    }
    public boolean haveWhiteList(Context context)
    {
        return whiteList.toSet().size() != 0;
    }
    public Set<String> getWhiteList(Context context)
    {
        loadWhiteList(context);
        return whiteList.toSet();
    }
    public void loadWhiteList(Context context)
    {
        whiteList = getWhiteAppList(context);
    }
    public void saveAppList(Context context, Set<String> set) {
        whiteList.setList(set);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // Deleting every stored list first leaves a single row, which is the one getWhiteAppList
        // reads back as the first result.
        dbHelper.deleteAll(new NotificationWhiteList());
        dbHelper.save(whiteList);
    }
    /**
     * The local whiteList hides the field, so the cache is untouched. The return value is the row
     * count found before any insert, so 0 means the default was just written.
     */
    public int save(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        List<NotificationWhiteList> result = dbHelper.queryAll(new NotificationWhiteList());
        NotificationWhiteList whiteList;
        if (result == null || result.size() < 1) {
            whiteList = new NotificationWhiteList();
            whiteList.setDefaultWhiteList(context);
            dbHelper.save(whiteList);

        } else {
            whiteList = result.get(0);
        }
        return result == null ? 0 : result.size();
    }

    public NotificationWhiteList getWhiteAppList(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        List<NotificationWhiteList> result = dbHelper.queryAll(new NotificationWhiteList());
        NotificationWhiteList whiteList;
        if (result == null || result.size() < 1) {
            whiteList = new NotificationWhiteList();
            whiteList.setDefaultWhiteList(context);
        } else {
            whiteList = result.get(0);
        }
        return whiteList;
    }

    /**
     * Queries the database on every call instead of using the cache, so it gives a result even if
     * loadWhiteList never ran.
     */
    public boolean isPackageNameInWhiteList(Context context, String packageName)
    {
        NotificationWhiteList owanWhiteList = getWhiteAppList(context);
        return owanWhiteList.toSet().contains(packageName);
    }
}
