/*
 * Asks for a password reset email for a typed address. The address is checked first, then sent
 * through an AsyncSendResetPassword task while a progress dialog shows. On success the activity
 * shows a toast and finishes; on failure it reports the error text and stays open.
 * ButterKnife.bind in onCreate fills edEmail, so that call must come before any use of the field.
 * The one task field is cancelled when a new request starts, on back press and on destroy.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Constants;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSendResetPassword;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.android.nabuutility.views.ViewsUtils;

import java.lang.ref.WeakReference;

public class ActivityForgotPassword extends BaseActivity {

    /**
     * Only used to prefill the field from the launching intent; sendResetEmail reads the field
     * again, so any edits by the user win.
     */
    String email = "";
    ProgressDialog progressBar;
    @BindView(R.id.etEmail)
    EditText edEmail;
    AsyncSendResetPassword asyncSendResetPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_forgot_password);
        ButterKnife.bind(this);

        // Prefills only when the caller passed the email extra; otherwise the field starts empty.
        if (getIntent() != null && getIntent().hasExtra(Constants.EXTRA_EMAIL)) {
            email = getIntent().getStringExtra(Constants.EXTRA_EMAIL);
            edEmail.setText(email);
        }

    }

    /**
     * The dialog is indeterminate and its reference is kept so hideProgress can dismiss it from
     * the callbacks or onDestroy.
     */
    private void showProgress() {
        progressBar = ProgressDialog.show(this, null, getString(R.string.sending_reset_email_request_), true);
    }

    private void hideProgress() {
        // Null until the first request starts, for example when the activity is destroyed before
        // any send.
        if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    private void showEmailError(String message) {
        if (edEmail != null) {
            edEmail.setError(message);
        }
        showErrorMessage(message);
    }

    private void showErrorMessage(String message) {
        ViewsUtils.notifyUser(this, message);
    }

    @OnClick(R.id.btnSendResetEmail)
    public void sendResetEmail() {
        String email = edEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showEmailError(getString(R.string.email_is_empty_));

        } else if (!Utility.isEmailValid(email)) {
            showEmailError(getString(R.string.email_is_invalid_));

        } else {
            sendResetEmailRequest(email);
        }
    }

    private void sendResetEmailRequest(String email) {
        showProgress();

        // Cancels any earlier request so only the newest one drives the dialog and the result.
        if (asyncSendResetPassword != null) {
            asyncSendResetPassword.cancel(true);
            asyncSendResetPassword = null;
        }

        // The task gets the activity only through a WeakReference, so it does not hold the screen
        // strongly while the request runs.
        asyncSendResetPassword = new AsyncSendResetPassword(new WeakReference<>(this), email, new AsyncTaskListener() {
            @Override
            public void onSuccess() {
                hideProgress();
                Toast.makeText(ActivityForgotPassword.this, getString(R.string.send_reset_email_successful_), Toast.LENGTH_SHORT).show();
                // Closes this screen after a successful send, returning to the previous one.
                finish();
            }

            @Override
            public void onFailure(String errors) {
                hideProgress();
                ViewsUtils.notifyUser(ActivityForgotPassword.this, errors);
            }
        });

        asyncSendResetPassword.execute();
    }

    @Override
    public void onBackPressed() {
        // Cancels the running request so its callbacks are not awaited after the user leaves.
        if (asyncSendResetPassword != null) {
            asyncSendResetPassword.cancel(true);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (asyncSendResetPassword != null) {
            asyncSendResetPassword.cancel(true);
            asyncSendResetPassword = null;
        }
        // Dismisses a dialog that is still showing so it is not left attached to a window being
        // destroyed.
        hideProgress();
        super.onDestroy();
    }

}
