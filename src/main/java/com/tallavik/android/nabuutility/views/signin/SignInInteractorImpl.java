/*
 * Checks sign-in input in a fixed order (empty email, malformed email, empty password, no
 * network), stops at the first problem and reports it through the listener. Each field error is
 * followed by an onFailure call with a general message, so the listener gets two callbacks in
 * those cases. Valid input starts one of two background tasks, chosen by a stored WeChat-login
 * flag, and each task's listener forwards success or failure unchanged.
 */
package com.tallavik.android.nabuutility.views.signin;

import android.content.Context;
import android.text.TextUtils;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSignIn;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabu.controller.asynctasks.AsyncVerifyRazerUser;
import com.tallavik.android.nabuutility.R;

import java.lang.ref.WeakReference;

public class SignInInteractorImpl implements SignInInteractor {

    AsyncSignIn asyncSingin = null;
    AsyncVerifyRazerUser asyncVerifyRazerUser = null;

    @Override
    public void signIn(final Context context, String email, String password, final OnSignInFinishedListener listener) {
        // Example: an empty email gives onEmailError with the empty-email text, then onFailure
        // with the fill-all-fields text, and the password is never examined.
        if (TextUtils.isEmpty(email)) {
            listener.onEmailError(context.getString(R.string.email_is_empty_));
            listener.onFailure(context.getString(R.string.please_fill_all_fields_correctly_));
        } else if (!Utility.isEmailValid(email)) {
            listener.onEmailError(context.getString(R.string.email_is_invalid_));
            listener.onFailure(context.getString(R.string.email_is_invalid_));
        } else if (TextUtils.isEmpty(password)) {
            listener.onPasswordError(context.getString(R.string.password_is_empty_));
            listener.onFailure(context.getString(R.string.please_fill_all_fields_correctly_));
        } else if (!Utility.isNetworkConnected(context)) {
            listener.onFailure(context.getString(R.string.no_internet_connection_));
        } else {
            // When the WECHAT_LOGIN preference is true, the credentials go to AsyncVerifyRazerUser
            // instead of AsyncSignIn. Both tasks get the same email, password and a weakly held
            // context.
            boolean isWeChatLogin = SharedPrefHelper.getBooleanData(context, "WECHAT_LOGIN");
            if (!isWeChatLogin) {
                asyncSingin = new AsyncSignIn(new WeakReference<>(context), email, password, new AsyncTaskListener() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (listener != null) {
                            listener.onFailure(message);
                        }
                    }
                });
                asyncSingin.execute();
            } else {
                asyncVerifyRazerUser = new AsyncVerifyRazerUser(new WeakReference<>(context), email, password, new AsyncTaskListener() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (listener != null) {
                            listener.onFailure(message);
                        }
                    }
                });
                asyncVerifyRazerUser.execute();
            }
        }
    }
}
