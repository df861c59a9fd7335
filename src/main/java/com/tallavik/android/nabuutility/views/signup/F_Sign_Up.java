/*
 * Shows the sign-up form for email, password and terms acceptance, and hands valid input to the
 * host activity through F_Signup_listener. onCreateView inflates the layout, binds the views, and
 * turns the two policy titles inside the consent text into tappable links that open
 * ActivityWebView. The host is captured in onAttach and cleared in onDetach, so nextStep and
 * validateFields rely on the fragment being attached. The host must implement F_Signup_listener or
 * the cast in onAttach fails.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabuutility.R;
import com.tallavik.android.nabuutility.views.ActivityWebView;
import com.tallavik.android.nabuutility.views.custom_ui.CustomClickableSpan;

public class F_Sign_Up extends Fragment
{
	/**
	 * Bound fields stay non-private so ButterKnife's binding class can assign them.
	 */
	@BindView(R.id.etEmail)
	EditText email;

	@BindView(R.id.etPassword)
	EditText password;


	@BindView(R.id.chkTNC)
	CheckBox chkTNC;

	@BindView(R.id.tvTNC)
    TextView tvTNC;

	/**
	 * Set in onAttach and nulled in onDetach; every validation message and the final credentials
	 * go through it.
	 */
	F_Signup_listener mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View retVal = inflater.inflate(R.layout.f_sign_up, container, false);
		ButterKnife.bind(this, retVal);

		String get_tnc = getString(R.string.i_agree_to_tnc_);
		// LinkMovementMethod lets taps on the clickable spans reach their onClick; without it the
		// links render but do nothing.
		tvTNC.setMovementMethod(LinkMovementMethod.getInstance());

		String[] words = {getString(R.string.term_of_service_), getString(R.string.privacy_policy_)};
		// Both titles must appear verbatim inside the i_agree_to_tnc_ text; a title that is not
		// found gets no span and so no link.
		tvTNC.setText(addClickablePart(get_tnc, words));

		return retVal;
	}

	@OnClick(R.id.btnNext)
	public void nextStep()
	{
		if (validateFields())
		{
			// The values are trimmed, matching what validateFields checked.
			mActivity.onNextBtnClicked(email.getText().toString().trim(), password.getText().toString().trim());
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty email, malformed email, empty
	 * password, password under 8 characters after trimming, unchecked terms box. Each failure
	 * marks the field inline where there is one and shows a message through the activity. Example:
	 * a password of " abc12345 " trims to 8 characters and passes.
	 */
	private boolean validateFields()
	{
		if (TextUtils.isEmpty(email.getText().toString().trim()))
		{
			setEmailError(getString(R.string.email_is_empty_));
			mActivity.showErrorMessage(getString(R.string.please_fill_all_fields_correctly_));
			return false;
		}
		if (!Utility.isEmailValid(email.getText().toString().trim()))
		{
			setEmailError(getString(R.string.email_is_invalid_));
			mActivity.showErrorMessage(getString(R.string.email_is_invalid_));
			return false;
		}

		if (TextUtils.isEmpty(password.getText().toString().trim()))
		{
			setPasswordError(getString(R.string.password_is_empty_));
			mActivity.showErrorMessage(getString(R.string.please_fill_all_fields_correctly_));
			return false;
		}

		if (password.getText().toString().trim().length() < 8)
		{
			setPasswordError(getString(R.string.minimum_password_lenght_error));
			mActivity.showErrorMessage(getString(R.string.minimum_password_lenght_error));
			return false;
		}

		// The terms box has no inline error, so only the activity message is shown.
		if (!chkTNC.isChecked())
		{
			mActivity.showErrorMessage(getString(R.string.read_and_accept_tnc_));
			return false;
		}

		return true;
	}

	/**
	 * Opens the terms page in ActivityWebView, passing the title and address as the PAGE_TITLE and
	 * URL extras.
	 */
	public void onTermOfServiceClicked() {
        Intent intent = new Intent(getActivity(), ActivityWebView.class);
        intent.putExtra("PAGE_TITLE", getString(R.string.term_of_service_));
        intent.putExtra("URL", "https://www.vendor.example/legal/terms-of-service");
        startActivity(intent);
    }

    /**
     * Works like onTermOfServiceClicked, but for the privacy policy page.
     */
    public void onPrivacyPolicyClicked() {
        Intent intent = new Intent(getActivity(), ActivityWebView.class);
        intent.putExtra("PAGE_TITLE", getString(R.string.privacy_policy_));
        intent.putExtra("URL", "https://www.vendor.example/data-collection-policy");
        startActivity(intent);
    }

	private void setEmailError(String errorMsg)
	{
		// The null check skips the inline error when the view field is not set.
		if (email != null)
			email.setError(errorMsg);
	}

	private void setPasswordError(String errorMsg)
	{
		if (password != null)
			password.setError(errorMsg);
	}

	/**
	 * onNextBtnClicked receives the trimmed, validated email and password; showErrorMessage
	 * receives a message meant for the user.
	 */
	public interface F_Signup_listener
	{
		void onNextBtnClicked(String email, String password);

		void showErrorMessage(String error_msg);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (F_Signup_listener) activity;
	}

	@Override
	public void onDetach()
	{
		// Cleared before super so the fragment stops referencing the activity once detached.
		mActivity = null;
		super.onDetach();
	}

	private SpannableStringBuilder addClickablePart(String str, final String[] words) {

        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        for(final String word : words) {
            int idx1 = str.indexOf(word);

            while (idx1 != -1) {
                // idx2 is the exclusive end; searching again from it finds later occurrences that
                // do not overlap.
                int idx2 = idx1 + word.length();

                CustomClickableSpan clickableSpan = new CustomClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The action is chosen by matching words[0] and words[1], so terms must
                        // come first and privacy second; any other word gets a span that does
                        // nothing.
                        if (word.equals(words[0])) {
                            onTermOfServiceClicked();
                        } else if (word.equals(words[1])) {
                            onPrivacyPolicyClicked();
                        }
                    }
                };

                clickableSpan.setColor(getResources().getColor(R.color.white));
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                ssb.setSpan(clickableSpan, idx1, idx2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                idx1 = str.indexOf(word, idx2);
            }
        }

        return ssb;
    }

}
