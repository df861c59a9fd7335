/*
 * Introduction screen that shows the name, cable and band images for one device mode and moves to
 * the next setup step when Next is tapped. The mode comes from the "MODE" argument set by
 * getInstance. Mode 1 uses the NabuX images and goes to F_NabuX_Charge_1. Mode 2 uses the watch
 * images and hands control to the host's startSetup. Any other value keeps the layout defaults and
 * goes to F_WearYourSmartBand.
 */
package com.tallavik.android.nabuutility.views.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabuutility.R;

public class F_MeetYourDevice extends Fragment {
    F_MeetYourDeviceListener mActivity;

    public interface F_MeetYourDeviceListener {
        void startSetup();
    }

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvDeviceName)
    TextView tvDeviceName;

    @BindView(R.id.imgCable)
    ImageView imgCable;

    @BindView(R.id.imgDevice)
    ImageView imgDevice;

    /**
     * Stays 0 when no arguments are set, which selects the default branch.
     */
    private int mMode = 0;

    @Override
    public void onAttach(Context context) {
        // A cast failure is printed and ignored, leaving mActivity null.
        try {
            mActivity = (F_MeetYourDeviceListener) context;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    /**
     * Stores the mode under "MODE", the key that onCreateView reads back.
     */
    public static F_MeetYourDevice getInstance(int mode) {
        F_MeetYourDevice device = new F_MeetYourDevice();
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        device.setArguments(args);
        return device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_meet_your_device, container, false);
        ButterKnife.bind(this, v);

        if (getArguments() != null) {
            mMode = getArguments().getInt("MODE");
        }

        // Other modes keep the text and images defined in the layout.
        if (mMode == 1) {
            tvDeviceName.setText(R.string.nabux_smart_band);
            imgCable.setImageResource(R.drawable.nabu_x_cable);
            imgDevice.setImageResource(R.drawable.nabu_x_band_img);
        }
        else if (mMode == 2) {
            tvDeviceName.setText(R.string.nabu_watch_smart_band);
            imgCable.setImageResource(R.drawable.nemo_cable);
            imgDevice.setImageResource(R.drawable.nemo_band);
        }

        return v;
    }

    @OnClick(R.id.btnNext)
    public void setup() {
        if (mMode == 1) {
            // Replaces the content of R.id.container and adds the change to the back stack, so
            // Back returns here; the same enter and exit animations also run when it is popped.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.f_enter_anim, R.anim.f_exit_anim,
                            R.anim.f_enter_anim, R.anim.f_exit_anim)
                    .replace(R.id.container,
                            new F_NabuX_Charge_1(),
                            F_NabuX_Charge_1.class.getSimpleName())
                    .addToBackStack(F_NabuX_Charge_1.class.getSimpleName())
                    .commit();
        }
        else if (mMode == 2) {
            // Watch mode needs a host that implements F_MeetYourDeviceListener, because mActivity
            // is used here directly.
            mActivity.startSetup();
        }
        else {
            // The default path swaps in the wear step without custom animations, but still on the
            // back stack.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            new F_WearYourSmartBand(),
                            F_WearYourSmartBand.class.getSimpleName())
                    .addToBackStack(F_WearYourSmartBand.class.getSimpleName())
                    .commit();
        }
    }

}
