// Stand-in for the Facebook SDK's GraphRequest. No network: it answers from the stand-in's settings
// (system properties facebook.user.id, facebook.user.name and facebook.friends, a list of
// "id:First Last" separated by commas). "me" gives the user, a path ending in "friends" gives the
// friends under "data", other reads an empty "data" list, writes and deletes {"success":true}. A
// request without an access token answers with an error. The callback runs on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    final AccessToken accessToken;
    final String graphPath;
    final HttpMethod httpMethod;
    final Callback callback;
    Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> {
            JSONObject root = response.getJSONObject();
            callback.onCompleted(root != null ? root.optJSONArray("data") : null, response);
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("No access token"));
        }
        try {
            JSONObject root = new JSONObject();
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            if (httpMethod != HttpMethod.GET) {
                root.put("success", true);
            } else if (path.equals("me")) {
                root = person(accessToken.getUserId(), System.getProperty("facebook.user.name", accessToken.getUserId()));
            } else if (path.endsWith("friends")) {
                JSONArray data = new JSONArray();
                for (String entry : System.getProperty("facebook.friends", "").split(",")) {
                    int colon = entry.indexOf(':');
                    if (colon > 0) {
                        data.put(person(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()));
                    }
                }
                root.put("data", data);
            } else {
                root.put("data", new JSONArray());
            }
            return new GraphResponse(root, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }

    static JSONObject person(String id, String name) throws JSONException {
        int space = name.indexOf(' ');
        return new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("first_name", space > 0 ? name.substring(0, space) : name)
                .put("last_name", space > 0 ? name.substring(space + 1) : "");
    }
}
