/*
 * Profile model operations: writing settings, writing personal data or just the avatar, and
 * loading the user record. Each reports its outcome through the supplied ProfileListener rather
 * than through a return value.
 */
package com.tallavik.android.nabuutility.views.profile;

import android.content.Context;
import android.graphics.Bitmap;

import com.tallavik.synapsesdk.FitnessUnit;
import com.tallavik.synapsesdk.Gender;

import java.util.Date;

public interface ProfileInteractor {
    void saveUserSettings(Context context, boolean isPushNotification, boolean isAutomaticTimeZone, String setTimeZone, boolean isAutomaticLocation, String setLocation, FitnessUnit lengthUnit, FitnessUnit weightUnit, ProfileListener listener);
    void saveUserData(Context context, Bitmap bitmap, String firstName, String lastName, Date birthdate, float height, FitnessUnit heightunit, float weight, FitnessUnit weightunit, Gender gender, boolean saveAvatarOnly, ProfileListener listener);
    void loadUserData(Context context, ProfileListener listener);
}
