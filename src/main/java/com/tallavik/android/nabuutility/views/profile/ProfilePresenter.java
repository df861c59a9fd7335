/*
 * Operations the profile screen calls to save settings, save personal data or the avatar, and load
 * the user. Results reach the screen through ProfileView calls rather than return values.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;

import java.util.Date;

public interface ProfilePresenter {
    void saveUserSettings(Context context, boolean isPushNotification, boolean isAutomaticTimeZone, String setTimeZone, boolean isAutomaticLocation, String setLocation, FitnessUnit lengthUnit, FitnessUnit weightUnit);
    void saveUserData(Context context, Bitmap bitmap, String firstName, String lastName, Date birthdate, float height, FitnessUnit heightunit, float weight, FitnessUnit weightunit, Gender gender, boolean saveAvatarOnly);
    void loadUserData(Context context);
}
