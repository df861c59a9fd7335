/*
 * Callbacks through which the interactor reports a finished save, a loaded user record, or a
 * failure message.
 */
package com.tallavik.android.nabuutility.views.profile;

import com.tallavik.synapsesdk.UserDataV7;

public interface ProfileListener {
    void onProfileSaveFinish(boolean userNameOrSettingsOnly);
    void onProfileLoadFinish(UserDataV7 userData);
    void onFailure(String message);
}
