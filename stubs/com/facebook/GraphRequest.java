/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service that can't be had here): the
 * "me" request is answered, on the main thread, from the profile fields that the login answer
 * carried (see LoginManager): the fields asked for in the "fields" parameter (id and name if none
 * is asked) that the answer had. Without a user id in the answer the request fails.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle profile = accessToken.profile;
                if (profile.getString("id") == null) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError("no user in the login answer")));
                    return;
                }
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (profile.getString(field.trim()) != null) {
                            me.put(field.trim(), profile.getString(field.trim()));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse(me, null));
            }
        });
    }
}
