/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service that can't be had here). There
 * is no built-in account: logInWithReadPermissions starts, for result REQUEST_CODE, an intent with
 * action LOGIN_ACTION (extras "app_id" and "permissions") that the host answers as the login
 * screen would. Its answer, through CallbackManager.onActivityResult, gives the registered
 * callback:
 * - RESULT_OK with extra "error": onError with that message;
 * - RESULT_OK otherwise: onSuccess; the extras "id", "name" and "email" are the user's profile,
 *   which GraphRequest.newMeRequest answers from;
 * - anything else (cancelled, no intent): onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("app_id", FacebookSdk.getApplicationId());
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
