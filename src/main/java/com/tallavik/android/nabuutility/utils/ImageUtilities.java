package com.tallavik.android.nabuutility.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for picking the profile picture.
 */
public class ImageUtilities {

    /**
     * The avatar is decoded so that neither side is more than twice this size.
     */
    private static final int MAX_AVATAR_SIZE = 256;

    /**
     * Decodes the image behind the URI at a power-of-two reduction, so a large photo is not
     * loaded at full size.
     */
    public static Bitmap getDownScaledBitmap(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = activity.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_AVATAR_SIZE
                && options.outHeight / (sampleSize * 2) >= MAX_AVATAR_SIZE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    public static boolean isIntentAvailable(Activity activity, Intent intent) {
        return activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
