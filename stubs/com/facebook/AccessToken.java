/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service that can't be had here): holds
 * the profile fields that the host's login answer carried (see LoginManager), which stand in for
 * what the Graph server would know of the user.
 */
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    final Bundle profile;

    public AccessToken(Bundle profile) {
        this.profile = profile == null ? new Bundle() : new Bundle(profile);
    }
}
