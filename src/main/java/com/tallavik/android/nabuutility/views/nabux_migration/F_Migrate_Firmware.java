/*
 * Displays firmware upload progress for the hosting activity, which pushes string ids through
 * updateStatus and either percents or negative DFU state codes through updateProgress. A percent
 * shows the progress bar, and a state code hides it and shows a text built by parseUploadProgress.
 * The completion code -6 is the only case that calls back into the activity, through
 * F_Migrate_Firmware_Listener.onUpdateSoftwareFinished, which moves the migration to its next
 * screen.
 */
package com.tallavik.android.nabuutility.views.nabux_migration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabuutility.R;

public class F_Migrate_Firmware extends Fragment {

    public F_Migrate_Firmware() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_migrate_firmware, container, false);
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    F_Migrate_Firmware_Listener mActivity;

    @Override
    public void onAttach(Activity activity) {
        try {
            mActivity = (F_Migrate_Firmware_Listener) activity;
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

    @BindView(R.id.progressBar1)
    ProgressBar progressBar;
    @BindView(R.id.tvAction)
    TextView tvAction;

    public void updateStatus(int status){
        // The activity can call this after the fragment is detached; the guard skips the update so
        // the views are not touched.
        if (getActivity() == null) return;

        tvAction.setText(status);
    }

    /**
     * set text for Upload status when upload running. if progress >100 , it will dont care.
     *
     * @param progress upload percent, or a negative DFU state code
     */
    public void updateProgress(int progress) {
        if (getActivity() == null) {
            return;
        }
        // Values above 100 match neither branch and are ignored.
        if (progress <= -1) {
            progressBar.setVisibility(View.GONE);
            tvAction.setVisibility(View.VISIBLE);
            //some upload status from DFU Callback
            tvAction.setText(parseUploadProgress(progress));
        } else if (progress >= 0 && progress <= 100) {
            tvAction.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }

        // Checked after the text is set, so the complete message is shown before the activity
        // replaces this fragment.
        if (progress == -6) {
            progressBar.setVisibility(View.GONE);
            mActivity.onUpdateSoftwareFinished();
        }
    }

    /**
     * Translate the number if it is an status from DFU Service.
     *
     * @param resId: state code from the DFU callback.
     * @return String description of State
     */
    private String parseUploadProgress(int resId) {
        // Unlisted codes, including -3, fall to the default, which appends the code and a closing
        // bracket, giving the upload_failed text followed by "-3)".
        String resString = "";
        switch (resId) {
            case -1:
                resString = getResources().getString(R.string.connecting);
                break;
            case -2:
                resString = getResources().getString(R.string.upload_starting);
                break;
            case -4:
                resString = getResources().getString(R.string.upload_validating);
                break;
            case -5:
                resString = getResources().getString(R.string.disconnecting);
                break;
            case -6:
                resString = getResources().getString(R.string.upload_complete);
                break;
            case -7:
                resString = getResources().getString(R.string.upload_aborted);
                break;
            default:
                resString = getResources().getString(R.string.upload_failed) + resId + ")";
                break;
        }
        return resString;
    }

    /**
     * Implemented by the hosting activity and cast in onAttach; its single method is called when
     * the upload reports code -6.
     */
    public interface F_Migrate_Firmware_Listener {
        void onUpdateSoftwareFinished();
    }
}
