/*
 * Shows the launcher apps with one tick each and keeps the notification whitelist in step with the
 * ticks. onCreate reads the whitelist and builds the sorted appItems. Only then does it bind the
 * list and set the ticks by position, so position i in the ListView and in appItems names the same
 * app.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallavik.android.nabu.controller.utils.NotificationWhitelistFactory;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The installed apps, each ticked when its notifications are passed on to the band. Every tick
 * or untick saves the notification whitelist at once.
 */
public class ActivityFilterNotification extends BaseActivity {

    ListView lvApps;
    List<AppItem> appItems = new ArrayList<>();
    Set<String> whiteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_filter_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Read before the adapter is set, because the tick loop below needs it.
        whiteList = NotificationWhitelistFactory.getInstance().getWhiteList(this);
        loadInstalledApps();

        lvApps = findViewById(R.id.lvApps);
        lvApps.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lvApps.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, appItems));
        // Ticks are set after the adapter so the ListView has rows to mark; a whitelisted package
        // that is not installed simply gets no row.
        for (int i = 0; i < appItems.size(); i++) {
            lvApps.setItemChecked(i, whiteList.contains(appItems.get(i).packageName));
        }
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String packageName = appItems.get(position).packageName;
                // In multiple-choice mode the ListView flips the row's checked state before it
                // calls this listener, so isItemChecked already gives the new state: a tap on an
                // unticked row adds the package.
                if (lvApps.isItemChecked(position))
                    whiteList.add(packageName);
                else
                    whiteList.remove(packageName);
                // The whole set is written on every tap, not just the changed entry.
                NotificationWhitelistFactory.getInstance().saveAppList(ActivityFilterNotification.this, whiteList);
            }
        });
    }

    /**
     * Apps with a launcher entry, once each, sorted by name.
     */
    private void loadInstalledApps() {
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        // A package can have several launcher activities; the packages list keeps only the first,
        // and the row shows the application's label, not the activity's.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!packages.contains(packageName)) {
                packages.add(packageName);
                appItems.add(new AppItem(packageName, info.activityInfo.applicationInfo.loadLabel(packageManager).toString()));
            }
        }
        // Sorting must come before binding, because ticks and taps are matched to appItems by
        // index.
        Collections.sort(appItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An installed app; the list shows its name.
     */
    static class AppItem implements Comparable<AppItem> {
        final String packageName;
        final String appName;

        AppItem(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        @Override
        public int compareTo(AppItem another) {
            // Case is ignored, so "apple" sorts before "Banana".
            return appName.compareToIgnoreCase(another.appName);
        }

        @Override
        public String toString() {
            return appName;
        }
    }
}
