/*
 * Collects a feedback category and a comment from the user, sends them in the background, and
 * closes the screen once the send succeeds. Checking a radio option sets the shared category and
 * title fields. onSendButtonClicked checks the comment, then the title, then the network; it then
 * shows a progress dialog and starts AsyncSubmitFeedback. That task reads category, title and
 * comment, adds a small JSON string with the app and device name, and calls the feedback service.
 * onPostExecute dismisses the dialog and either shows an error or toasts thanks and finishes.
 */
package com.tallavik.android.nabuutility.views.feedback;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.api.di.APIModule;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.BaseActivity;
import com.tallavik.synapsesdk.Feedback.Category;

public class ActivityFeedback extends BaseActivity {


    @BindView(R.id.etComment)
    EditText etComment;

    @BindView(R.id.btnSubmit)
    Button btnSend;
    @BindView(R.id.tvMessage)
    TextView tvMessage;

    @BindView(R.id.radioGroup1)
    RadioGroup rdGroup;

    /**
     * category stays null and title stays empty until a radio option is checked; the empty title
     * is what blocks sending.
     */
    Category category;
    String title = "";
    String comment = "";

    ProgressDialog pgBar;

    AsyncSubmitFeedback asyncFeedback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Binding has to come after setContentView so the views exist; otherwise rdGroup would
        // still be null on the next line.
        ButterKnife.bind(this);

        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Each case pairs a Category with its matching title string; an unknown id falls
                // back to the bug-report pair.
                switch (checkedId) {
                    case R.id.radio0:
                        category = Category.FEATURE_REQUEST;
                        title = getString(R.string.i_have_suggestion);
                        break;

                    case R.id.radio1:
                        category = Category.BUG_REPORT;
                        title = getString(R.string.i_have_problem);
                        break;

                    case R.id.radio2:
                        category = Category.GENERAL;
                        title = getString(R.string.other);
                        break;

                    default:
                        category = Category.BUG_REPORT;
                        title = getString(R.string.i_have_problem);
                        break;
                }
                // Clears any earlier validation message once the user has made a choice.
                tvMessage.setText("");
            }
        });


    }


    @OnClick(R.id.btnSubmit)
    public void onSendButtonClicked() {

        // Trimmed so a comment of only spaces counts as empty and is rejected.
        comment = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {

            tvMessage.setText(getString(R.string.description_should_not_be_empty));
            return;

        }

        // title is set only by the radio listener, so an empty title means no option has been
        // chosen yet.
        if (TextUtils.isEmpty(title)) {

            tvMessage.setText(R.string.select_option_before_sending);
            return;

        }

        tvMessage.setText("");

        // When offline, no dialog is shown and nothing is sent; only the message is updated.
        if (Utility.isNetworkConnected(this)) {
            // An indeterminate dialog that stays up until onPostExecute dismisses it.
            pgBar = ProgressDialog.show(this, null, getString(R.string.send_feedback), true);

            asyncFeedback = new AsyncSubmitFeedback();
            asyncFeedback.execute();

        } else {
            tvMessage.setText(R.string.no_network_connection);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home/up item is handled here; returning true reports it as consumed.
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @SuppressLint("StaticFieldLeak")
    private class AsyncSubmitFeedback extends AsyncTask<Void, Long, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            try {
                String deviceName = getDeviceName();
                // For manufacturer "maker" and model "M1" this gives {"app_name":"<app
                // name>","phone_model":"Maker M1"}; an empty device name is sent as "Unknown".
                String messageJson = "{\"app_name\":\"" + getString(R.string.app_name) + "\"," + "\"phone_model\":\"" + (TextUtils.isEmpty(deviceName) ? "Unknown" : deviceName) + "\"}";
                // Reads category, title and comment as they were set on the UI thread before
                // execute was called.
                return APIModule.getInstance().provideSynapseService().submitFeedback(ActivityFeedback.this, category, title, comment, false, messageJson, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            pgBar.dismiss();
            // Any nonzero result counts as success.
            if (result == 0) {
                tvMessage.setText("Feedback could not be sent. Please try again.");
                return;
            }
            Toast.makeText(ActivityFeedback.this, R.string.thank_you_your_feedback_has_been_submitted, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The brand is left out when the model already starts with it (a case-sensitive check). For
     * example, manufacturer "maker" with model "M1" gives "Maker M1", and model "maker M1" gives
     * "Maker M1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is uppercased: "abc" becomes "Abc", "Abc" is returned unchanged,
     * and null or "" gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
