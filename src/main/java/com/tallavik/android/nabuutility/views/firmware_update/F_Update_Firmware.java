/*
 * Shows firmware upload progress that an outside caller pushes in through updateProgress. Values 0
 * to 100 drive a progress bar, and negative values are status codes that parseUploadProgress turns
 * into text. Each numeric update restarts a five-second watchdog on a main-looper Handler, which
 * reports an error to the host if no newer update arrives. Code -6 cancels everything pending and,
 * after a delay that depends on the device model, tells the host activity the update finished.
 */
package com.tallavik.android.nabuutility.views.firmware_update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tallavik.android.nabu.controller.models.AppSingleton;
import com.tallavik.android.nabuutility.R;

public class F_Update_Firmware extends Fragment {
    Handler mHandler;

    @BindView(R.id.progressBar1)
    ProgressBar progressBar;

    @BindView(R.id.tvAction)
    TextView tvAction;

    /**
     * Always set together in updateProgress, with target one above current; progress 40 gives
     * current 40 and target 41.
     */
    int targetProgress = 1;
    int currentProgress = 0;

    /**
     * The host activity must implement this, because onAttach casts the activity to it.
     */
    public interface F_Update_Firmware_Listener {
        void onUpdateSoftwareFinished();

        void showErrorMessage(int resInt);
    }

    /**
     * Stays null if the host does not implement the listener, and is cleared on detach, so
     * callbacks check it before use.
     */
    F_Update_Firmware_Listener mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.f_update_firmware, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted runnables run on the UI thread and may touch views; until this runs,
        // updateProgress skips scheduling the watchdog.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A failed cast is caught and logged, leaving mActivity null.
            mActivity = (F_Update_Firmware_Listener) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    public void updateStatus(int resId) {
        // A null activity means the fragment is detached, so the bound views are not used.
        if (getActivity()==null) return;
        tvAction.setText(resId);
    }

    public void updateProgress(int progress) {
        if (getActivity()==null) return;
        if (progress > -1) {
            // uploading status
            if (progress >= 0 && progress <= 100) {
                tvAction.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);

                // Removing then reposting restarts the five-second window; updates at 40 and then
                // 41 within five seconds leave only the check posted for 41.
                if(mHandler != null) {
                    mHandler.removeCallbacks(mProgressCheckRunnable);
                }

                currentProgress = progress;
                targetProgress = progress + 1;

                if(mHandler != null) {
                    mHandler.postDelayed(mProgressCheckRunnable, 5000);
                }
            }
        } else {
            // Negative codes swap the bar for status text but leave any pending watchdog in place.
            progressBar.setVisibility(View.GONE);
            tvAction.setVisibility(View.VISIBLE);
            tvAction.setText(parseUploadProgress(progress));
        }

        // -6 has already passed through the text branch above, and its text is replaced here by
        // please_wait.
        if (progress == -6) {
            // flash done
            progressBar.setVisibility(View.GONE);
            // Drops the watchdog and any earlier finish callback, so only one finish is posted.
            mHandler.removeCallbacksAndMessages(null);
            updateStatus(R.string.please_wait);
            long timeToFinish = 8000;

            // Model "04" waits 18 seconds instead of 8 before finishing.
            if (AppSingleton.getInstance().getCurrentDeviceModel(getActivity()).equals("04")) {
                timeToFinish = 18000;

            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay.
                    if (mActivity!=null) {
                        try {
                            mActivity.onUpdateSoftwareFinished();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, timeToFinish);
        }
    }

    /**
     * Cancels the watchdog and any pending finish, so neither fires after an error.
     */
    public void onFWError() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    // Reports an error when the progress has not advanced within the check delay.
    Runnable mProgressCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // This holds whenever the runnable runs, since a newer update would have removed it
            // first.
            if (currentProgress < targetProgress) {
                if(mHandler != null) {
                    mHandler.removeCallbacks(this);
                }

                if (mActivity != null) {
                    mActivity.showErrorMessage(R.string.update_fw_general_error_msg_);
                }
            }
        }
    };

    /**
     * Codes without a case, such as -3, fall to default; -9 gives the upload_failed text followed
     * by "-9)".
     */
    private String parseUploadProgress(int uploadProgress) {
        switch (uploadProgress) {
            case -7:
                return getResources().getString(R.string.upload_aborted);
            case -6:
                return getResources().getString(R.string.upload_complete);
            case -5:
                return getResources().getString(R.string.disconnecting);
            case -4:
                return getResources().getString(R.string.upload_validating);
            case -2:
                return getResources().getString(R.string.upload_starting);
            case -1:
                return getResources().getString(R.string.connecting);
            default:
                return getResources().getString(R.string.upload_failed) + uploadProgress + ")";
        }

    }
}
