/*
 * Shows the connected apps for the configured OAuth client id, and revokes one after the user
 * confirms. apps holds the fetched ConnectedApp objects and appNames their names, which is what
 * the adapter shows. updateList rebuilds appNames from apps, so every change to apps must be
 * followed by it. A tap goes to askToRevoke, then to revoke on OK, which on success removes the
 * app and rebuilds the list.
 */
package com.tallavik.android.nabuutility.views.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.api.concrete.URLConfig;
import com.tallavik.android.nabu.api.concrete.callback.RequestCallback;
import com.tallavik.android.nabu.api.models.ConnectedApp;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The apps the user has given access to the account's data. A tap asks whether to take the
 * access back and, if so, revokes it.
 */
public class ActivityConnectedApps extends BaseActivity {

    ListView lvApps;
    TextView tvEmpty;
    ProgressBar pgBar;
    /**
     * Kept in the same order as apps, so one row position indexes both lists.
     */
    List<String> appNames = new ArrayList<>();
    List<ConnectedApp> apps = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_connected_apps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lvApps = findViewById(R.id.lvApps);
        tvEmpty = findViewById(R.id.tvEmpty);
        pgBar = findViewById(R.id.pgBar);
        // The adapter holds appNames itself, so updateList refills that list in place instead of
        // assigning a new one.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, appNames);
        lvApps.setAdapter(adapter);
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askToRevoke(apps.get(position));
            }
        });

        // Offline, the fetch is never made and updateList is not called, so tvEmpty keeps the
        // visibility the layout gives it.
        if (!Utility.isNetworkConnected(this)) {
            pgBar.setVisibility(View.GONE);
            ViewsUtils.notifyUser(this, R.string.no_network_connection);
            return;
        }

        misoService.newConnectedAppsListProcessor().getConnectedApps(this, URLConfig.OAUTH_APP_ID, new RequestCallback<ConnectedApp[]>() {
            @Override
            public void onRequestSuccess(ConnectedApp[] result) {
                pgBar.setVisibility(View.GONE);
                apps.clear();
                // addAll copies the wrapped array into the resizable apps list, which the remove
                // in revoke needs; the fixed-size list from Arrays.asList could not shrink.
                apps.addAll(Arrays.asList(result));
                updateList();
            }

            @Override
            public void onRequestFailed(String message) {
                Logger.e("Connected apps failed: " + message);
                pgBar.setVisibility(View.GONE);
                // The service's failure text is shown as it is, unless the activity is finishing.
                if (!isFinishing()) {
                    ViewsUtils.notifyUser(ActivityConnectedApps.this, message);
                }
            }
        });
    }

    /**
     * Shows the empty text only when no app is left, for example after the last one is revoked.
     */
    private void updateList() {
        appNames.clear();
        for (ConnectedApp app : apps) {
            appNames.add(app.name);
        }
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the positive button acts; Cancel closes the dialog with no change.
     */
    private void askToRevoke(final ConnectedApp app) {
        ViewsUtils.notifyUser(this, app.name, getString(R.string.revoke_app_message), getString(R.string.ok),
                getString(R.string.cancel_), new ViewsUtils.DialogActionListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        revoke(app);
                    }

                    @Override
                    public void onNegativeButtonClicked() {
                    }
                });
    }

    private void revoke(final ConnectedApp app) {
        // The bar is shown again for the revoke call, and both callbacks hide it.
        pgBar.setVisibility(View.VISIBLE);
        misoService.newConnectedAppRevokeProcessor().revokeToken(this, app.id, new RequestCallback<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                pgBar.setVisibility(View.GONE);
                // The object removed is the very one read from apps at tap time, so it is found in
                // the list.
                apps.remove(app);
                updateList();
            }

            @Override
            public void onRequestFailed(String message) {
                Logger.e("Revoke failed: " + message);
                pgBar.setVisibility(View.GONE);
                if (!isFinishing()) {
                    ViewsUtils.notifyUser(ActivityConnectedApps.this, message);
                }
            }
        });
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
}
