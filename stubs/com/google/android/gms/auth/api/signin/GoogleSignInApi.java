/*
 * Stand-in for Google Play services' GoogleSignInApi (a Google sign-in service that can't be had
 * here). There is no built-in account: getSignInIntent gives an intent with action
 * SIGN_IN_ACTION that the host answers (as the sign-in screen would) with a result intent
 * carrying the chosen account in the extras EXTRA_DISPLAY_NAME ("display_name") and EXTRA_EMAIL
 * ("email"). getSignInResultFromIntent succeeds when the intent carries an email (the display
 * name may be missing) and fails otherwise.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_EMAIL = "email";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_DISPLAY_NAME), email));
    }
}
