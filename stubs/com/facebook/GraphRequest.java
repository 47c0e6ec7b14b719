// Stand-in for the Facebook SDK's com.facebook.GraphRequest (members the app calls); answered by StandinGraph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback { void onCompleted(GraphResponse response); }

    public interface GraphJSONObjectCallback { void onCompleted(JSONObject object, GraphResponse response); }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, r -> {
            if (callback != null) callback.onCompleted(r.getJSONObject(), r);
        });
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /**
     * Returns void, unlike the Facebook SDK's GraphRequestAsyncTask, and builds the reply on the
     * calling thread; only the callback runs on the main thread.
     */
    public void executeAsync() {
        final GraphResponse response = StandinGraph.call(accessToken, graphPath, parameters, httpMethod);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(response);
        });
    }
}
