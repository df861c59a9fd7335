/*
 * String joining and a network check used across the SDK; neither method keeps any state.
 */
package com.tallavik.synapsesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utility
{
    public static String buildString(Object... fewToAdd)
    {
        StringBuilder builder = new StringBuilder();
        // A null array yields the empty string, while a null element inside the array is appended
        // as the text "null" by StringBuilder.
        if (fewToAdd != null) {
            for (Object s : fewToAdd)
                builder.append(s);
        }
        return builder.toString();
    }

    public static boolean isConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as not
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
