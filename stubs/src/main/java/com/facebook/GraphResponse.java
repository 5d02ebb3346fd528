/* Stand-in for Facebook Login and Graph (com.facebook.android:facebook-login): a sign-in service, not rebuilt; signs in as the account a test set. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final String error;

    GraphResponse(JSONObject jsonObject, JSONArray jsonArray, String error) {
        this.jsonObject = jsonObject;
        this.jsonArray = jsonArray;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }

    /** null when the request succeeded. */
    public String getError() {
        // A plain message here; the real getError returns a FacebookRequestError.
        return error;
    }

    @Override
    public String toString() {
        Object body = error != null ? "error: " + error : jsonObject != null ? jsonObject : jsonArray;
        return "{Response: " + body + "}";
    }
}
