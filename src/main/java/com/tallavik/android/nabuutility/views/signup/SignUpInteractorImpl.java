/*
 * Runs sign-up by starting one of two async tasks and relays their result to an
 * OnSignUpFinishedListener. Without a network connection it fails at once. Otherwise the
 * WECHAT_LOGIN shared preference picks the task: AsyncSignUp when it is false, AsyncAddLoginID
 * when it is true.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.content.Context;

import com.tallavik.android.nabu.base.db.SharedPrefHelper;
import com.tallavik.android.nabu.base.utils.Utility;
import com.tallavik.android.nabu.controller.asynctasks.AsyncAddLoginID;
import com.tallavik.android.nabu.controller.asynctasks.AsyncSignUp;
import com.tallavik.android.nabu.controller.asynctasks.AsyncTaskListener;
import com.tallavik.android.nabuutility.R;
import com.tallavik.synapsesdk.UserDataV7;

import java.lang.ref.WeakReference;

public class SignUpInteractorImpl implements SignUpInteractor
{
    /**
     * Each field holds the task that was started last; a new signUp call replaces the reference,
     * and nothing here cancels the earlier task.
     */
    AsyncSignUp asyncSignUp    = null;
    AsyncAddLoginID asyncLoginId = null;

    @Override
    public void signUp(Context context, String email, String password, UserDataV7 user, final OnSignUpFinishedListener listener)
    {
        if (!Utility.isNetworkConnected(context))
        {
            // On this path the listener is called before signUp returns.
            listener.onFailure(context.getString(R.string.no_internet_connection_));
            return;
        }

        if (!SharedPrefHelper.getBooleanData(context, "WECHAT_LOGIN"))
        {
            // The context is wrapped in a WeakReference so the task does not keep it alive; the
            // callbacks forward to the listener only when it is not null.
            asyncSignUp = new AsyncSignUp(new WeakReference<>(context), email, password, user, new AsyncTaskListener()
            {
                @Override
                public void onSuccess()
                {
                    if (listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onFailure(String errorMessage)
                {
                    if (listener != null)
                        listener.onFailure(errorMessage);
                }

            });

            asyncSignUp.execute();
        } else
        {
            // Relays results the same way as above, but through AsyncAddLoginID with the same
            // arguments.
            asyncLoginId = new AsyncAddLoginID(new WeakReference<>(context), email, password, user, new AsyncTaskListener()
            {
                @Override
                public void onSuccess()
                {
                    if (listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onFailure(String errorMessage)
                {
                    if (listener != null)
                        listener.onFailure(errorMessage);
                }

            });
            asyncLoginId.execute();
        }
    }
}
