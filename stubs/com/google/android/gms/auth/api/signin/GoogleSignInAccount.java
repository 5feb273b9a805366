/*
 * Stand-in for Google Play services' GoogleSignInAccount (a Google sign-in service that can't be
 * had here): the name and email that the host's answer carried (see GoogleSignInApi).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String displayName;
    private final String email;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
