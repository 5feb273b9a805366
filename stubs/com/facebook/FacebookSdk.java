/*
 * Stand-in for the Facebook SDK (a sign-in service that can't be had here): keeps the app id,
 * which LoginManager passes on in its login intent. See LoginManager for the login.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
    }
}
