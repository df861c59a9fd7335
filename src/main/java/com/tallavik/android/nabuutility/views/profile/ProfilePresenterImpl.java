/*
 * Connects a ProfileView to a ProfileInteractorImpl it creates itself, passing itself as the
 * listener so interactor outcomes become view calls. Data saves and loads show progress first, and
 * every callback hides progress before updating the view, so the indicator clears whenever the
 * interactor reports back.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;
import com.tallavik.synapsesdk.UserDataV7;

import java.util.Date;

public class ProfilePresenterImpl implements ProfilePresenter, ProfileListener {

    ProfileView profileView;
    ProfileInteractor profileInfoInteractor;

    public ProfilePresenterImpl(ProfileView profileView) {
        this.profileView = profileView;
        profileInfoInteractor = new ProfileInteractorImpl();
    }

    @Override
    public void saveUserSettings(Context context, boolean isPushNotification, boolean isAutomaticTimeZone, String setTimeZone, boolean isAutomaticLocation, String setLocation, FitnessUnit lengthUnit, FitnessUnit weightUnit) {

        // No progress is shown for settings saves, yet onProfileSaveFinish still calls
        // hideProgress, so the view receives a hide without a matching show.
        profileInfoInteractor.saveUserSettings(context,isPushNotification, isAutomaticTimeZone, setTimeZone, isAutomaticLocation, setLocation, lengthUnit,weightUnit, this);
    }

    @Override
    public void saveUserData(Context context, Bitmap bitmap, String firstName, String lastName, Date birthdate, float height, FitnessUnit heightunit, float weight, FitnessUnit weightunit, Gender gender, boolean avatarOnly) {
        profileView.showProgress();
        profileInfoInteractor.saveUserData(context, bitmap, firstName,lastName, birthdate, height, heightunit, weight, weightunit, gender,avatarOnly, this);
    }

    @Override
    public void loadUserData(Context context){
        profileView.showProgress();
        profileInfoInteractor.loadUserData(context, this);
    }

    @Override
    public void onProfileLoadFinish(UserDataV7 userData) {
        profileView.hideProgress();
        profileView.setUserData(userData);
    }

    @Override
    public void onProfileSaveFinish(boolean isUserNameOnly) {
        profileView.hideProgress();
        profileView.reloadUser(isUserNameOnly);
    }

    @Override
    public void onFailure(String message) {
        profileView.hideProgress();
        profileView.showError(message);
    }
}
