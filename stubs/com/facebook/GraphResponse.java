// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() { return json; }

    /**
     * A String here, not a FacebookRequestError.
     */
    public String getError() { return error; }
}
