/*
 * Shows the data migration screen, and its Next button asks the hosting activity to start the data
 * migration through F_Migrate_Data_Listener. The listener is taken from the activity on attach and
 * cleared on detach; if the cast fails, it stays null and taps do nothing.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class F_Migrate_Data extends Fragment {

    public F_Migrate_Data(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_migrate_data, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            mActivity =  (F_Migrate_Data_Listener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }
    //----- View Callbacks
    @OnClick(R.id.btnNext)
    public void onNextClicked(){
        // Null between detach and the next attach, or when the activity does not implement the
        // listener.
        if (mActivity != null)
        mActivity.onDataMigrationClicked();
    }
    //----- End of callbacks

    F_Migrate_Data_Listener mActivity;
    public interface F_Migrate_Data_Listener{
        void onDataMigrationClicked();
    }
}
