/*
 * A fragment that lets the user choose the camera snapshot, action code 0, as the remote control
 * action, and highlights that entry when it is selected. It reloads settings for the current
 * device on each resume and after each change. Changes are reported to the host through
 * F_Camera_Listener, which the host activity must implement to receive them. A click sets the code
 * to 0, has the host save it and write it to the band, then redraws.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.db.models.NabuSettings;
import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabu.controller.models.BandSettingsFactory;
import com.tallavik.android.nabuutility.R;

public class F_Camera extends Fragment {
    @BindView(R.id.imgAction)
    ImageView imgSnapPhoto;
    @BindView(R.id.tvAction)
    TextView tvSnapPhoto;
    @BindView(R.id.tvInstruction)
    TextView tvInstruction;
    NabuSettings mSettings;

    /**
     * Null when the host does not implement the listener, and after detach; clicks then change
     * only the in-memory settings.
     */
    F_Camera_Listener mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_camera, container, false);
        ButterKnife.bind(this, view);

        String summary = getString(R.string.remember_start_camera_app);
        // The instruction string is parsed as HTML, so markup in the resource shows as styled
        // text.
        tvInstruction.setText(Html.fromHtml(summary), TextView.BufferType.SPANNABLE);
        return view;
    }

    @Override
    public void onResume() {
        // updateUI runs before super.onResume, by which point the views bound in onCreateView
        // exist.
        updateUI();

        super.onResume();
    }

    public void updateUI() {
        // Settings are loaded by the device id from AppSingleton instead of being taken from the
        // host.
        mSettings = BandSettingsFactory.getInstance().loadSettings(getActivity(), AppSingleton.getInstance().getCurrentDeviceId(getActivity()));
        if (mSettings != null) {
            if (mSettings.RemoteControlAction == 0) {
                imgSnapPhoto.setImageResource(R.drawable.phone_remote_ctrl_camera_green);
                tvSnapPhoto.setTextColor(getResources().getColor(R.color.primary));
            } else {
                imgSnapPhoto.setImageResource(R.drawable.phone_remote_ctrl_camera_gray);
                tvSnapPhoto.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            }
        }
    }

    @OnClick(R.id.rlAction)
    public void onClick() {
        // With no settings loaded, or with the camera already selected, there is nothing to save
        // or send.
        if (mSettings == null || mSettings.RemoteControlAction == 0) {
            return;
        }

        mSettings.RemoteControlAction = 0;
        if (mActivity != null) {
            // Saving comes before the band write and the redraw, since updateUI reloads from
            // storage.
            mActivity.saveSettings(mSettings);
            mActivity.writeHIDToBand(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity()), mSettings);
            updateUI();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast throws ClassCastException when the host lacks the interface; it is logged,
            // and mActivity stays null.
            mActivity = (F_Camera_Listener) activity;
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

    public interface F_Camera_Listener {
        void saveSettings(NabuSettings settings);

        void writeHIDToBand(String address, NabuSettings settings);
    }
}
