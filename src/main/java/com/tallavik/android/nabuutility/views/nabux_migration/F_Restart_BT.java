/*
 * Cycles the phone's Bluetooth off and on while a progress area is shown, then reveals a Next
 * button that reports success to the hosting activity. onCreateView disables Bluetooth and posts
 * two chained callbacks on a main-looper Handler: after 5000 ms Bluetooth is enabled, and 1500 ms
 * later rlAction is hidden and btnNext shown, so Next appears about 6.5 s after the view is
 * created. onDestroyView drops any pending callbacks and enables Bluetooth itself. The host is
 * kept as listener between onAttach and onDetach.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;

public class F_Restart_BT extends Fragment {
    @BindView(R.id.btnNext)
    Button btnNext;
    @BindView(R.id.rlAction)
    View rlAction;

    F_Restart_BT_Listener mActivity;
    /**
     * Created per view in onCreateView; onDestroyView uses the same instance to cancel the pending
     * steps.
     */
    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_restart_bt, container, false);
        ButterKnife.bind(this, view);

        // The main looper lets the delayed steps change rlAction and btnNext directly.
        mHandler = new Handler(Looper.getMainLooper());
        Utility.disableBluetooth(getContext());
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utility.enableBluetooth(getContext());
                    if (mHandler != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelled in onDestroyView, so this never runs after the view is
                                // destroyed.
                                rlAction.setVisibility(View.GONE);
                                btnNext.setVisibility(View.VISIBLE);
                            }
                        }, 1500);
                    }
                }
            }, 5000);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, covering
            // both the 5000 ms and the 1500 ms step.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The dropped callbacks hold the only re-enable of the Bluetooth that onCreateView turned off.
        Utility.enableBluetooth(getContext());
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the listener makes this cast throw; it is only
            // printed, mActivity stays null and Next then does nothing.
            mActivity = (F_Restart_BT_Listener) activity;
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

    @OnClick(R.id.btnNext)
    public void onNextClicked() {
        if (mActivity != null) {
            mActivity.onRestartBTSuccess();
        }
    }

    public interface F_Restart_BT_Listener {
        void onRestartBTSuccess();
    }
}
