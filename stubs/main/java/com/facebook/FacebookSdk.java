// Stand-in for the Facebook SDK (no registry serves the version the app is written for): nothing
// to set up for the stand-in login.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
