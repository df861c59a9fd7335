/*
 * Lazily creates one DbModule and hands out the local and remote table helpers, each obtained from
 * that helper's own getInstance(context). The module keeps no state besides its instance, so every
 * provide method only delegates and returns whatever the helper's factory returns for the given
 * context.
 */
package com.tallavik.android.nabu.controller.device.di;

import android.content.Context;

import com.tallavik.android.nabu.base.db.localhelper.LocalFitnessTableHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalInvalidFitnessTableHelper;
import com.tallavik.android.nabu.base.db.localhelper.LocalMergeFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteFitnessHistoryTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteOutstandngFitnessDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepDetailsTableHelper;
import com.tallavik.android.nabu.base.db.serverhelper.RemoteSleepHistoryTableHelper;

public class DbModule {

    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * built object.
     */
    private static volatile DbModule instance;

    private DbModule() {}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from creating two
     * modules.
     */
    public static DbModule getInstance() {
        if (instance == null) {
            synchronized (DbModule.class) {
                if (instance == null) {
                    instance = new DbModule();
                }
            }
        }
        return instance;
    }

    public LocalFitnessTableHelper provideFitnessTableHelper(Context context) {
        return LocalFitnessTableHelper.getInstance(context);
    }

    public LocalInvalidFitnessTableHelper provideInvalidFitnessTableHelper(Context context) {
        return LocalInvalidFitnessTableHelper.getInstance(context);
    }

    public LocalMergeFitnessDetailsTableHelper provideMergeFitnessDetailsTableHelper(Context context) {
        return LocalMergeFitnessDetailsTableHelper.getInstance(context);
    }

    public RemoteFitnessDetailsTableHelper provideFitnessDetailsTableHelper(Context context) {
        return RemoteFitnessDetailsTableHelper.getInstance(context);
    }

    public RemoteFitnessHistoryTableHelper provideFitnessHistoryTableHelper(Context context) {
        return RemoteFitnessHistoryTableHelper.getInstance(context);
    }

    public RemoteSleepDetailsTableHelper provideSleepDetailsTableHelper(Context context) {
        return RemoteSleepDetailsTableHelper.getInstance(context);
    }

    public RemoteSleepHistoryTableHelper provideSleepHistoryTableHelper(Context context) {
        return RemoteSleepHistoryTableHelper.getInstance(context);
    }

    public RemoteOutstandngFitnessDetailsTableHelper provideRemoteOutstandngFitnessDetailsTableHelper(
            Context context) {
        return RemoteOutstandngFitnessDetailsTableHelper.getInstance(context);
    }
}
