/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Graph API requests of the signed-in user: /me answers from the account a test set on
 * LoginManager (plus gender and picture set here), /me/friends from the list set here (empty by
 * default; it needs the user_friends permission). The answer comes on the main looper.
 */
public class GraphRequest {

    private static String gender;
    private static String pictureUrl;
    private static JSONArray friends = new JSONArray();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    /** Stand-in only: gender and picture URL of the Facebook user (null: not in the profile). */
    public static synchronized void setProfileDetails(String gender, String pictureUrl) {
        GraphRequest.gender = gender;
        GraphRequest.pictureUrl = pictureUrl;
    }

    /** Stand-in only: the user's friends as /me/friends lists them (objects with id, name, ...). */
    public static synchronized void setFriends(JSONArray list) {
        friends = list == null ? new JSONArray() : list;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request and calls back on the main looper. */
    public void executeAsync() {
        // Returns nothing and answers locally on the main looper; the real executeAsync returns a
        // GraphRequestAsyncTask and queries the Graph API over the network.
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        GraphResponse response = answer();
        if (objectCallback != null) {
            objectCallback.onCompleted(response.getJSONObject(), response);
        } else if (arrayCallback != null) {
            arrayCallback.onCompleted(response.getJSONArray(), response);
        }
    }

    private GraphResponse answer() {
        Profile profile = Profile.getCurrentProfile();
        // A token whose user is not the current Profile fails here even when unexpired; the real
        // API answers /me for the token's own user.
        if (accessToken == null || accessToken.m() || profile == null || !profile.getId().equals(accessToken.getUserId())) {
            return new GraphResponse(null, null, "An active access token must be used to query the user");
        }
        try {
            synchronized (GraphRequest.class) {
                if (arrayCallback != null) {
                    if (!accessToken.getPermissions().contains("user_friends")) {
                        return new GraphResponse(null, null, "user_friends permission not granted");
                    }
                    return new GraphResponse(null, new JSONArray(friends.toString()), null);
                }
                JSONObject me = new JSONObject();
                me.put("id", profile.getId());
                me.put("name", profile.getName());
                me.put("first_name", profile.getFirstName());
                me.put("last_name", profile.getLastName());
                me.putOpt("gender", gender);
                if (pictureUrl != null) {
                    me.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
                }
                return new GraphResponse(fields(me), null, null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, null, e.getMessage());
        }
    }

    /** Only the fields asked for ("fields" parameter; id and name when absent). */
    private JSONObject fields(JSONObject all) throws JSONException {
        String asked = parameters.getString("fields", "id,name");
        JSONObject picked = new JSONObject();
        for (String field : asked.split(",")) {
            // Sub-field and modifier syntax is cut off, so "picture.type(large)" gives the whole
            // stored picture object; the real Graph API applies such modifiers.
            String name = field.trim().split("[.{(]")[0];
            if (all.has(name)) {
                picked.put(name, all.get(name));
            }
        }
        return picked;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
