/*
 * Screen-side calls the presenter makes: progress display, showing a loaded record or an error,
 * and reloading after a save.
 */
package com.tallavik.android.nabuutility.views.profile;

import com.tallavik.synapsesdk.UserDataV7;

public interface ProfileView {

    void showProgress();
    void hideProgress();
    void setUserData(UserDataV7 userData);
    void showError(String message);
    void reloadUser(boolean isUserNameOnly);
}
