/*
 * Lists the apps returned by the supported-app request and launches the one tapped. onCreate wires
 * AppAdapter to the shared apps list. Only when a network is up does it send the request. The
 * success callback refills apps and tells the adapter, and a tap reads apps at the same position
 * and passes it to openApp. Without a network the progress bar is hidden, the user is told, and
 * the list stays empty.
 */
package com.tallavik.android.nabuutility.views.marketplace;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.models.NabuApplication;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The apps that work with the band, as the supported-app list gives them. A tap opens an app that
 * is installed, or its download page.
 */
public class ActivityMarketPlace extends BaseActivity {

    ListView lvApps;
    ProgressBar pgBar;
    /**
     * AppAdapter holds this same list object, so it is refilled in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    List<NabuApplication> apps = new ArrayList<>();
    AppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_market_place);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lvApps = findViewById(R.id.lvApps);
        pgBar = findViewById(R.id.pgBar);
        adapter = new AppAdapter();
        lvApps.setAdapter(adapter);
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openApp(apps.get(position));
            }
        });

        if (!Utility.isNetworkConnected(this)) {
            pgBar.setVisibility(View.GONE);
            ViewsUtils.notifyUser(this, R.string.no_network_connection);
            return;
        }

        // The request carries the device's current locale.
        misoService.newSupportedAppListProcessor().request(this, Locale.getDefault(), new RequestCallback<List<NabuApplication>>() {
            @Override
            public void onRequestSuccess(List<NabuApplication> result) {
                pgBar.setVisibility(View.GONE);
                // Clear then addAll keeps the list object the adapter holds, and
                // notifyDataSetChanged then redraws from it.
                apps.clear();
                apps.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(String message) {
                Logger.e("Supported app list failed: " + message);
                pgBar.setVisibility(View.GONE);
                // The notice is skipped once the activity is finishing, as when the user left
                // before the reply came; the log line is written either way.
                if (!isFinishing()) {
                    ViewsUtils.notifyUser(ActivityMarketPlace.this, message);
                }
            }
        });
    }

    /**
     * Prefers launching the installed app. getLaunchIntentForPackage returns null when the package
     * is not installed or has no launcher activity, and only then is the download URL opened in a
     * viewer. With an empty package name but a URL, the URL is used; with neither, the tap does
     * nothing.
     */
    private void openApp(NabuApplication app) {
        Intent intent = null;
        if (!TextUtils.isEmpty(app.packageName)) {
            intent = getPackageManager().getLaunchIntentForPackage(app.packageName);
        }
        if (intent == null && !TextUtils.isEmpty(app.downloadUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.downloadUrl));
        }
        if (intent != null) {
            startActivity(intent);
        }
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

    private class AppAdapter extends ArrayAdapter<NabuApplication> {
        AppAdapter() {
            super(ActivityMarketPlace.this, android.R.layout.simple_list_item_2, android.R.id.text1, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reusing the base view keeps convertView recycling; the two lines of
            // simple_list_item_2 are then overwritten with name and description.
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText(apps.get(position).name);
            ((TextView) view.findViewById(android.R.id.text2)).setText(apps.get(position).description);
            return view;
        }
    }
}
