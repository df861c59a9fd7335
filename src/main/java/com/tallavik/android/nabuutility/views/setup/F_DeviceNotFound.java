/*
 * Shown when the device search fails. A boolean argument set by getInstance decides whether the
 * not-working hint or the multiple-devices-found panel is displayed. The Try Again button calls
 * back to the host through F_DeviceNotFound_Listener, which onAttach picks up when the activity
 * implements it.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class F_DeviceNotFound extends Fragment {

    public static final String MULTI_DEVICE_FOUND = "MULTI_DEVICE_FOUND";

    F_DeviceNotFound_Listener mActivity;

    @BindView(R.id.llNotWorking)
    View llNotWorking;


    @BindView(R.id.llMultipleDeviceFound)
    View llMultipleDeviceFound;

    /**
     * Defaults to false, so without arguments the not-working panel is shown.
     */
    private boolean isMultiDeviceFound = false;

    public interface F_DeviceNotFound_Listener {
        void onTryAgain();
    }

    public F_DeviceNotFound() {
    }

    /**
     * Passes the flag through the arguments bundle, which the fragment manager keeps when the
     * fragment is recreated.
     */
    public static F_DeviceNotFound getInstance(Boolean isMultiDeviceFound) {
        F_DeviceNotFound deviceNotFound =  new F_DeviceNotFound();
        Bundle args = new Bundle();
        args.putBoolean(MULTI_DEVICE_FOUND, isMultiDeviceFound);
        deviceNotFound.setArguments(args);
        return deviceNotFound;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_device_not_found, container, false);
        ButterKnife.bind(this, v);
        if (getArguments() != null) {
            isMultiDeviceFound = getArguments().getBoolean(MULTI_DEVICE_FOUND, false);
        }

        // Exactly one of the two panels is visible at a time.
        if (isMultiDeviceFound) {
            llNotWorking.setVisibility(View.GONE);
            llMultipleDeviceFound.setVisibility(View.VISIBLE);

        }
        else {
            llNotWorking.setVisibility(View.VISIBLE);
            llMultipleDeviceFound.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @OnClick(R.id.btnTryAgain)
    public void tryAgain() {
        // mActivity is null when the host lacks the listener or the fragment is detached; the tap
        // then does nothing.
        if (mActivity != null) {
            mActivity.onTryAgain();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // A host without the listener is allowed: the cast failure is printed and mActivity stays
        // null.
        try {
            mActivity = (F_DeviceNotFound_Listener) activity;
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
}
