/*
 * Shows the sign-in choices (phone number, Facebook, Google) and sends the user on to
 * RegisterPhoneNumberActivity. onCreate wires the three buttons to one shared listener and
 * registers the Facebook callback up front. Google sign-in is launched with
 * startActivityForResult. Its result comes back through onActivityResult, which routes the
 * GOOGLE_SIGN_IN request code to handleSignInGoogleResult and hands every other code to the
 * Facebook CallbackManager. A successful Google login forwards the display name and email as
 * extras, and so does a Facebook success once its Graph "me" request answers.
 */
package com.dorletro.standard.dorletro.passenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorletro.standard.dorletro.passenger.R;
import com.dorletro.standard.dorletro.passenger.utils.DebugLog;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private CallbackManager mCallbackManager;
    /**
     * Request code matched in onActivityResult to tell the Google sign-in result apart from the
     * results that must go to mCallbackManager.
     */
    private final int GOOGLE_SIGN_IN = 101;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // All three rows share one listener that dispatches on the clicked view's id.
        findViewById(R.id.phone_ll).setOnClickListener(onClick);
        findViewById(R.id.facebook_ll).setOnClickListener(onClick);
        findViewById(R.id.google_ll).setOnClickListener(onClick);
        // Runs during onCreate so mCallbackManager exists before any login result can reach
        // onActivityResult.
        signInFacebook();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.phone_ll) {
                // The phone path opens registration with no name or email extras and keeps this
                // screen on the back stack, unlike the Google success path.
                Intent intent = new Intent(LoginActivity.this, RegisterPhoneNumberActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.facebook_ll) {
                // The outcome is not returned here: it arrives in onActivityResult, is forwarded
                // to mCallbackManager, and ends in the callback registered in signInFacebook.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
            } else if (view.getId() == R.id.google_ll) {
                signInGoogle();
            }
        }
    };

    private void signInGoogle() {
        // Options ask for the email scope so getEmail() on the returned account can be filled in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // A new client is built on each tap and is used only to produce the sign-in intent.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_SIGN_IN) {
            // A cancelled flow or a missing intent gives the same message as a failed sign-in.
            if (resultCode == RESULT_OK && data != null) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInGoogleResult(result);
            } else {
                showSnackbar(getString(R.string.can_not_login_with_google), 2);
            }
        } else if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInGoogleResult(@Nullable GoogleSignInResult signInResult) {
        // All three checks must pass. A null result, an unsuccessful one, or one without an
        // account each fall through to the error snackbar.
        if (signInResult != null && signInResult.isSuccess() && signInResult.getSignInAccount() != null) {
            DebugLog.e("Google Name: " + signInResult.getSignInAccount().getDisplayName());
            DebugLog.e("Google Email: " + signInResult.getSignInAccount().getEmail());
            Intent intent = new Intent(this, RegisterPhoneNumberActivity.class);
            intent.putExtra("user_name", signInResult.getSignInAccount().getDisplayName());
            intent.putExtra("email", signInResult.getSignInAccount().getEmail());
            // finish() removes the login screen, so pressing back from registration does not
            // return here.
            startActivity(intent);
            finish();
        } else {
            showSnackbar(getString(R.string.can_not_login_with_google), 2);
        }
    }

    private void signInFacebook() {
        // The app id is set before sdkInitialize so the SDK starts with this resource's id.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // Callback invoked by the LoginManager once mCallbackManager receives the login activity
        // result.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                DebugLog.e("Login Facebook Successful");
                Bundle params = new Bundle();
                // Restricts the Graph "me" request to these three fields.
                params.putString("fields", "email,id,name");
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        // On a Graph error the error is printed and nothing else happens.
                        if (response.getError() != null) {
                            System.out.println("ERROR " + response.getError().toString());
                        } else {
                            try {
                                DebugLog.e("json: " + json);
                                DebugLog.e("resp; " + response.getJSONObject());
                                // getString throws if "name" is absent. The catch below absorbs
                                // that, and a null json would also land there.
                                DebugLog.e("LastName: " + json.getString("name"));
                                // As after Google: phone registration with the name and email.
                                Intent intent = new Intent(LoginActivity.this, RegisterPhoneNumberActivity.class);
                                intent.putExtra("user_name", json.getString("name"));
                                intent.putExtra("email", json.optString("email"));
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error show the same message.
                showSnackbar(getString(R.string.can_not_login_with_facebook), 2);
            }

            @Override
            public void onError(FacebookException error) {
                showSnackbar(getString(R.string.can_not_login_with_facebook), 2);
            }
        });
    }

    @Override
    protected void handleDisconnectNetwork() {
        showDisconnectDialog();
    }
}
