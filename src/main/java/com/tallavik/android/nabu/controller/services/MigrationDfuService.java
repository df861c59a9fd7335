/*
 * Extends the Nordic DFU service so that its notifications open a migration activity, and leaves
 * progress notification updates empty.
 */
package com.tallavik.android.nabu.controller.services;

import android.app.Activity;
import android.app.Notification;

import no.nordicsemi.android.dfu.DfuBaseService;

public class MigrationDfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        // The target is looked up by name at runtime, so a missing class is only logged and null
        // is returned.
        try {
            return (Class<? extends Activity>) Class.forName("com.tallavik.android.nabuutility.views.nabux_migration.ActivityNabuXMigration");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    Notification.Builder builder;

    boolean isNotifcationCreated = false;

    // Intentionally shows no notification progress.
    protected void updateNotificationBar(String message, int progress) {
    }
}
