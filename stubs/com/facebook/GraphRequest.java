// Stand-in for the Facebook SDK's GraphRequest. No network: it answers from the stand-in's settings
// (system properties facebook.user.id, facebook.user.name and facebook.friends, a list of
// "id:First Last" separated by commas). "me" gives the user, a path ending in "friends" gives the
// friends under "data", "me/apprequests" the app requests held for the user (those the game request
// dialog stand-in sent), "me/feed" the user's posts (those the share dialog stand-in posted), other
// reads an empty "data" list; a delete drops the held request of that id; writes and deletes answer
// {"success":true}. A request without an access token answers with an
// error. The callback runs on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    // Held app requests: id, sender, recipient, message, data.
    static final List<String[]> appRequests = new ArrayList<String[]>();

    // Held posts: id, poster, name, description, link, picture.
    static final List<Object[]> posts = new ArrayList<Object[]>();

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

    public static void holdAppRequest(String id, String from, String to, String message, String data) {
        appRequests.add(new String[] {id, from, to, message, data});
    }

    public static void holdPost(String id, String from, String name, String description, Object link, Object picture) {
        posts.add(new Object[] {id, from, name, description, link, picture});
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
                appRequests.removeIf(held -> httpMethod == HttpMethod.DELETE && held[0].equals(path));
                root.put("success", true);
            } else if (path.equals("me")) {
                root = person(accessToken.getUserId(), System.getProperty("facebook.user.name", accessToken.getUserId()));
            } else if (path.equals("me/apprequests")) {
                JSONArray data = new JSONArray();
                for (String[] held : appRequests) {
                    if (held[2].equals(accessToken.getUserId())) {
                        data.put(new JSONObject().put("id", held[0]).put("from", person(held[1], name(held[1]))).put("message", held[3]).put("data", held[4]));
                    }
                }
                root.put("data", data);
            } else if (path.equals("me/feed")) {
                JSONArray data = new JSONArray();
                for (Object[] post : posts) {
                    if (post[1].equals(accessToken.getUserId())) {
                        data.put(new JSONObject().put("id", post[0]).put("name", post[2]).put("description", post[3]).put("link", post[4]).put("picture", post[5]));
                    }
                }
                root.put("data", data);
            } else if (path.endsWith("friends")) {
                JSONArray data = new JSONArray();
                for (String[] friend : friends()) {
                    data.put(person(friend[0], friend[1]));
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

    // The friends the settings name: id and name of each, in order.
    static List<String[]> friends() {
        List<String[]> friends = new ArrayList<String[]>();
        for (String entry : System.getProperty("facebook.friends", "").split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                friends.add(new String[] {entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()});
            }
        }
        return friends;
    }

    static String name(String id) {
        for (String[] friend : friends()) {
            if (friend[0].equals(id)) {
                return friend[1];
            }
        }
        return id.equals(System.getProperty("facebook.user.id")) ? System.getProperty("facebook.user.name", id) : id;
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
