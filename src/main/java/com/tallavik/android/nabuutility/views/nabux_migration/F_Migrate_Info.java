/*
 * Shows an information screen whose Next button starts an update flow in the hosting activity once
 * Bluetooth is on. onAttach keeps the activity as an F_Migrate_Info_Listener and onDetach clears
 * it, so each startUpdateClicked call is guarded by a null check. If Bluetooth is off, the user is
 * first asked through ViewsUtils.askUserToEnableBLE, and the listener is called only from that
 * dialog's positive choice.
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

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ViewsUtils;

public class F_Migrate_Info extends Fragment {
    F_Migrate_Info_Listener mActivity;

    /**
     * Factory that attaches an empty arguments Bundle, so getArguments() on the new instance
     * returns non-null.
     */
    public static F_Migrate_Info getInstance() {
        F_Migrate_Info f_migrate_info = new F_Migrate_Info();
        f_migrate_info.setArguments(new Bundle());

        return f_migrate_info;
    }

    public F_Migrate_Info() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_migrate_info, container, false);
        // Binding wires btnNext clicks to onNext; the returned Unbinder is not kept.
        ButterKnife.bind(this, view);

        return view;
    }

    @OnClick(R.id.btnNext)
    public void onNext() {
        if (Utility.isBluetoothEnable(getActivity())) {
            if (mActivity != null) {
                mActivity.startUpdateClicked();
            }
        } else {
            // Only the positive choice continues the flow; the negative callback is empty, so the
            // user stays on this screen.
            ViewsUtils.askUserToEnableBLE(getActivity(), new ViewsUtils.DialogActionListener() {
                @Override
                public void onPositiveButtonClicked() {
                    if (mActivity != null) {
                        mActivity.startUpdateClicked();
                    }
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the listener makes this cast throw
            // ClassCastException; it is only printed, mActivity stays null and the listener calls
            // are skipped.
            mActivity = (F_Migrate_Info_Listener) activity;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    public interface F_Migrate_Info_Listener {
        void startUpdateClicked();
    }
}
