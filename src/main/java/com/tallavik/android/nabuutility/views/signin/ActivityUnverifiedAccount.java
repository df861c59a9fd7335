/*
 * Screen for an account whose email is not yet verified. onCreate reads the email and registration
 * key from the launching intent. Resending the mail builds an AsyncSendVerificationEmail with
 * those two values, shows a blocking progress dialog and runs the task; the listener closes the
 * dialog and reports success or the failure message. Continue returns RESULT_OK, while back
 * cancels any task and returns RESULT_CANCELED.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSendVerificationEmail;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.lang.ref.WeakReference;

public class ActivityUnverifiedAccount extends BaseActivity {
    /**
     * Filled in by ButterKnife.bind in onCreate and null before that, so it must not be used until
     * after setContentView and bind.
     */
    @BindView(R.id.tvResend)
    TextView tvResendEmail;

    String email = "";
    String registrationKey = "";
    ProgressDialog progressBar = null;

    AsyncSendVerificationEmail asyncSendVerificationEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_unverified_acount);
        ButterKnife.bind(this);

        // The underline flag is OR-ed into the existing paint flags, so the resend text reads as a
        // link and keeps its other flags.
        tvResendEmail.setPaintFlags(tvResendEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Both values are read only when the email extra is present; otherwise they keep their
        // empty-string defaults, and a resend passes empty values to the task.
        if (getIntent() != null && getIntent().hasExtra(Constants.EXTRA_EMAIL)) {
            email = getIntent().getStringExtra(Constants.EXTRA_EMAIL);
            registrationKey = getIntent().getStringExtra(Constants.SP_REGISTRATION_KEY);
        } else {
            Logger.d("Intent is null or bundle is null");
        }
    }

    @OnClick(R.id.btnContinue)
    public void onContinue() {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.tvResend)
    public void resendEmail() {
        asyncSendVerificationEmail = new AsyncSendVerificationEmail(new WeakReference<>(this), email, registrationKey, new AsyncTaskListener() {
            @Override
            public void onSuccess() {
                if (progressBar != null)
                    progressBar.dismiss();

                Toast.makeText(ActivityUnverifiedAccount.this, getString(R.string.email_sent), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                if (progressBar != null)
                    progressBar.dismiss();

                ViewsUtils.notifyUser(ActivityUnverifiedAccount.this, message);
            }
        });

        // Assigned before execute so the listener callbacks have a dialog to dismiss when the task
        // reports back.
        progressBar = ProgressDialog.show(this, null, getString(R.string.sending_email), true);
        asyncSendVerificationEmail.execute();
    }

    @Override
    public void onBackPressed() {
        // The task field stays set after the first resend, so a later back press dismisses the
        // dialog and calls cancel even when that task has already ended.
        if (asyncSendVerificationEmail != null) {
            if (progressBar != null)
                progressBar.dismiss();

            asyncSendVerificationEmail.cancel(true);
        }

        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
