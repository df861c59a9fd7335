/*
 * Connects a SignUpView to a SignUpInteractorImpl. createAccount shows progress and starts sign-up
 * with this object as the listener. Each outcome hides progress before passing either success or
 * the failure message to the view.
 */
package com.tallavik.android.nabuutility.views.signup;

import android.content.Context;

import com.tallavik.synapsesdk.UserDataV7;

public class SignUpPresenterImpl implements SignUpPresenter, OnSignUpFinishedListener
{

    private SignUpView      signUpView;
    private SignUpInteractor signUpInteractor;


    public SignUpPresenterImpl(SignUpView signUpView)
    {
        this.signUpView = signUpView;
        this.signUpInteractor = new SignUpInteractorImpl();
    }

    @Override
    public void createAccount(Context context, String email, String password, UserDataV7 user)
    {
        this.signUpView.showProgress();
        signUpInteractor.signUp(context, email, password, user, this);
    }

    @Override
    public void onFailure(String msgFailure)
    {
        signUpView.hideProgress();
        this.signUpView.showErrorMessage(msgFailure);
    }

    @Override
    public void onSuccess()
    {
        signUpView.hideProgress();
        this.signUpView.onSignUpSuccessful();
    }
}
