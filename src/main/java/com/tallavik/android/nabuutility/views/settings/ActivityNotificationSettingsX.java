/*
 * Shows the saved per-app notification entries and starts the details screen to edit one or to
 * create one. The list is reloaded from the database on every onResume, so edits made in the
 * details screen show on return. Adding picks a launcher app with no entry, remembers its package
 * in newPackageName and starts the details screen for a result. A RESULT_OK for that request adds
 * the package to the whitelist. newPackageName survives recreation through the saved instance
 * state.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tallavik.android.nabu.base.db.DatabaseHelper;
import com.tallavik.android.nabu.controller.models.NotificationItemConfig;
import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseSettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Notification settings of model 02: one entry per app with its own light colours and vibration.
 * A tap opens the entry; Add sets up an app that has none yet.
 */
public class ActivityNotificationSettingsX extends BaseSettingActivity {

    /**
     * Tags the add flow so onActivityResult can tell its result apart from any other.
     */
    private static final int NEW_CONFIG_REQUEST_CODE = 401;
    private static final String STATE_NEW_PACKAGE_NAME = "newPackageName";

    ListView lvNotifications;
    List<NotificationItemConfig> configs = new ArrayList<>();
    ConfigAdapter adapter;
    /**
     * The app of the entry being added, until the details screen reports it saved.
     */
    String newPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notification_settings_x);
        // Restored because the activity can be recreated while the details screen is open; without
        // it newPackageName would be null when the result arrives.
        if (savedInstanceState != null) {
            newPackageName = savedInstanceState.getString(STATE_NEW_PACKAGE_NAME);
        }

        lvNotifications = findViewById(R.id.lvNotifications);
        adapter = new ConfigAdapter();
        lvNotifications.setAdapter(adapter);
        lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActivityNotificationSettingsX.this, ActivityNotificationDetailsX.class);
                // An edit asks for no result; its changes show through the reload in onResume.
                intent.putExtra(ActivityNotificationDetailsX.NOTIFICATION_ITEM, configs.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.btnAddApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseNewApp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Entries change or go away in the details screen, so the list is read again.
        configs.clear();
        // queryAll is given a blank NotificationItemConfig, and Collections.sort then orders the
        // rows by that class's own compareTo.
        configs.addAll(DatabaseHelper.getInstance(this).queryAll(new NotificationItemConfig()));
        Collections.sort(configs);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null, as it is before any app has been added.
        outState.putString(STATE_NEW_PACKAGE_NAME, newPackageName);
    }

    /**
     * Lists the installed apps that have no entry yet; the chosen one opens as a new entry.
     */
    private void chooseNewApp() {
        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<NotificationItemConfig> candidates = new ArrayList<>();
        // Both contains checks rely on NotificationItemConfig.equals to decide whether an app
        // already has an entry or is already offered.
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            NotificationItemConfig config = new NotificationItemConfig(info.activityInfo.packageName,
                    info.activityInfo.applicationInfo.loadLabel(packageManager).toString());
            if (!configs.contains(config) && !candidates.contains(config)) {
                candidates.add(config);
            }
        }
        // names follows candidates' order, so the dialog's which index picks the matching config;
        // with no candidates the dialog shows no items.
        String[] names = new String[candidates.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = candidates.get(i).appName;
        }
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationItemConfig config = candidates.get(which);
                        // Set before the details screen starts, since only the request code comes
                        // back with the result, not the package.
                        newPackageName = config.packageName;
                        Intent intent = new Intent(ActivityNotificationSettingsX.this, ActivityNotificationDetailsX.class);
                        intent.putExtra(ActivityNotificationDetailsX.NOTIFICATION_ITEM, config);
                        intent.putExtra(ActivityNotificationDetailsX.IS_NEW_CONFIG, true);
                        startActivityForResult(intent, NEW_CONFIG_REQUEST_CODE);
                    }
                })
                .show();
    }

    /**
     * A saved new entry also puts its app on the notification whitelist, so its notifications
     * reach the band.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add, or any other request code, changes nothing; adding a package already on
        // the whitelist leaves the set as it was.
        if (requestCode == NEW_CONFIG_REQUEST_CODE && resultCode == RESULT_OK) {
            Set<String> apps = NotificationWhitelistFactory.getInstance().getWhiteList(this);
            apps.add(newPackageName);
            NotificationWhitelistFactory.getInstance().saveAppList(this, apps);
        }
    }

    private class ConfigAdapter extends ArrayAdapter<NotificationItemConfig> {
        ConfigAdapter() {
            // configs is passed by reference, so the clear and addAll in onResume change what the
            // adapter shows.
            super(ActivityNotificationSettingsX.this, android.R.layout.simple_list_item_2, android.R.id.text1, configs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            NotificationItemConfig config = configs.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(config.appName);
            ((TextView) view.findViewById(android.R.id.text2)).setText(config.isEnable ? R.string.notification_on : R.string.notification_off);
            return view;
        }
    }
}
