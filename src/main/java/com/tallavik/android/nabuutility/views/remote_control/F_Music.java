/*
 * A fragment for choosing among three music actions, codes 1, 2 and 3, tied to rows rlAction1 to
 * rlAction3 with play, next-track and previous-track icons. updateUI checks whether the package in
 * GOOGLE_PLAY_MUSIC_PACKAGE_NAME is installed, reloads settings for the current device, picks the
 * matching instruction text and greens the selected row. Clicks store the chosen code and go
 * through F_Music_Listener, so the host saves it and writes it to the band before the fragment
 * redraws. Tapping the instruction launches a music player or opens the package's store page,
 * depending on the install check from the last updateUI.
 */
package com.tallavik.android.nabuutility.views.remote_control;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class F_Music extends Fragment {
    @BindView(R.id.imgAction1)
    ImageView imgAction1;
    @BindView(R.id.tvAction1)
    TextView tvAction1;
    @BindView(R.id.imgAction2)
    ImageView imgAction2;
    @BindView(R.id.tvAction2)
    TextView tvAction2;
    @BindView(R.id.imgAction3)
    ImageView imgAction3;
    @BindView(R.id.tvAction3)
    TextView tvAction3;
    @BindView(R.id.tvInstruction)
    TextView tvInstruction;
    NabuSettings mSettings;
    /**
     * Reflects the last updateUI call, not the moment of the click; onInstructionClicked branches
     * on it.
     */
    boolean isGooglePlayMusicInstalled = false;

    private static final String GOOGLE_PLAY_MUSIC_PACKAGE_NAME = "com.google.android.music";

    /**
     * Host callback, null before attach, after detach, or when the host does not implement
     * F_Music_Listener.
     */
    F_Music_Listener mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_music, container, false);
        ButterKnife.bind(this, view);

        String summary = getString(R.string.remember_start_music_app);
        // Initial text only; on resume, updateUI replaces it with the variant chosen by the
        // install check.
        tvInstruction.setText(Html.fromHtml(summary));
        return view;
    }

    @Override
    public void onResume() {
        updateUI();

        super.onResume();
    }

    public void updateUI() {
        // Checked before settings are loaded, so the flag is refreshed even when loadSettings
        // returns null.
        isGooglePlayMusicInstalled = getGooglePlayMusic();
        mSettings = BandSettingsFactory.getInstance().loadSettings(getActivity(), AppSingleton.getInstance().getCurrentDeviceId(getActivity()));
        if (mSettings != null) {
            // change google play music link by installed/uninstalled state of application
            String oInst = isGooglePlayMusicInstalled ? getString(R.string.remember_start_music_app) : getString(R.string.please_download_google_music_play);
            // The app name inside the chosen instruction is tinted with the accent color; if the
            // name does not appear, the text is shown uncolored.
            setColor(tvInstruction, oInst, getString(R.string.google_play_music), getResources().getColor(R.color.accent));

            // All three rows are first reset to the plain icon and gray text, so only the current
            // selection ends up green.
            imgAction1.setImageResource(R.drawable.phone_remote_ctrl_play);
            imgAction2.setImageResource(R.drawable.phone_remote_ctrl_nexttrack);
            imgAction3.setImageResource(R.drawable.phone_remote_ctrl_previoustrack);
            tvAction1.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            tvAction2.setTextColor(getResources().getColor(R.color.text_dark_gray2));
            tvAction3.setTextColor(getResources().getColor(R.color.text_dark_gray2));

            // Code 0 (camera) or any other unmatched code hits no case, leaving all three rows
            // unselected.
            switch (mSettings.RemoteControlAction) {
                case 1:
                    imgAction1.setImageResource(R.drawable.phone_remote_ctrl_play_green);
                    tvAction1.setTextColor(getResources().getColor(R.color.button_color));
                    break;
                case 2:
                    imgAction2.setImageResource(R.drawable.phone_remote_ctrl_nexttrack_green);
                    tvAction2.setTextColor(getResources().getColor(R.color.button_color));
                    break;
                case 3:
                    imgAction3.setImageResource(R.drawable.phone_remote_ctrl_previoustrack_green);
                    tvAction3.setTextColor(getResources().getColor(R.color.button_color));
                    break;
            }
        }
    }

    @OnClick({R.id.rlAction1, R.id.rlAction2, R.id.rlAction3})
    public void onClick(View v) {
        if (mSettings == null) {
            return;
        }
        // Each row sets its own code. Tapping the row that is already selected changes nothing
        // here, but the settings are still saved and sent below.
        switch (v.getId()) {
            case R.id.rlAction1:
                if (mSettings.RemoteControlAction != 1) {
                    mSettings.RemoteControlAction = 1;
                }
                break;
            case R.id.rlAction2:
                if (mSettings.RemoteControlAction != 2) {
                    mSettings.RemoteControlAction = 2;
                }
                break;
            case R.id.rlAction3:
                if (mSettings.RemoteControlAction != 3) {
                    mSettings.RemoteControlAction = 3;
                }
                break;
        }
        // Without a host, the new code stays only in mSettings and no redraw happens; the next
        // updateUI reloads from storage and drops it.
        if (mActivity != null) {
            mActivity.saveSettings(mSettings);
            mActivity.writeHIDToBand(AppSingleton.getInstance().getCurrentDeviceMacAddress(getActivity()), mSettings);
            updateUI();
        }
    }

    @OnClick(R.id.tvInstruction)
    public void onInstructionClicked() {
        if (isGooglePlayMusicInstalled) {
            try {
                // A generic music-player intent action, so any app that handles it can open;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent i = new Intent("android.intent.action.MUSIC_PLAYER");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                // Launch failures, such as no activity handling the action, are logged and
                // otherwise ignored.
                e.printStackTrace();
            }
        } else {
            try {
                // A market details URI for the package; if no app handles it, the exception is
                // logged.
                Uri uri = Uri.parse("market://details?id=" + GOOGLE_PLAY_MUSIC_PACKAGE_NAME);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast throws ClassCastException when the host lacks the interface; it is logged,
            // and mActivity stays null.
            mActivity = (F_Music_Listener) activity;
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

    /***
     * Check the presence of the google music play application
     *
     * @return true if google play music is installed, otherwise return false
     */
    private boolean getGooglePlayMusic() {
        // getActivity() is used here, so the fragment must be attached when this runs.
        PackageManager mPackageManager = getActivity().getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed;
            // the catch logs it and the method returns false.
            ApplicationInfo info = mPackageManager.getApplicationInfo(GOOGLE_PLAY_MUSIC_PACKAGE_NAME, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /***
     * Highlight the required text
     */
    private void setColor(TextView origin, String originValue, String requiredValue, int color) {
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
        // relies on.
        origin.setText(originValue, TextView.BufferType.SPANNABLE);
        Spannable mSpannable = (Spannable) origin.getText();
        if (originValue.contains(requiredValue)) {
            // Only the first occurrence is colored. For example, originValue "Open Music now" with
            // requiredValue "Music" gives i = 5 and a span from 5 to 10; EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at either edge uncolored.
            int i = originValue.indexOf(requiredValue);
            mSpannable.setSpan(new ForegroundColorSpan(color), i, i + requiredValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Declares the same two callbacks as F_Camera_Listener; ActivityRCDetail implements both
     * interfaces.
     */
    public interface F_Music_Listener {
        void saveSettings(NabuSettings settings);

        void writeHIDToBand(String address, NabuSettings settings);
    }
}
