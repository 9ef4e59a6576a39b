// Stand-in for the Facebook SDK's GameRequestDialog. No dialog opens: with a user logged in through
// the login stand-in the request is sent at once, under a new request id, to the recipients the
// content names (none when it only filters whom to offer: no one is picked), where the graph
// stand-in holds it for each of them; without one it is cancelled. The outcome reaches the callback
// last registered for game requests (also when shown by the static show), on the main looper.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    static int lastRequestId;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(CallbackManager.GAME_REQUEST, callback);
    }

    public static void show(Activity activity, GameRequestContent content) {
        if (AccessToken.getCurrentAccessToken() == null) {
            CallbackManager.deliver(CallbackManager.GAME_REQUEST, null);
            return;
        }
        int id;
        synchronized (GameRequestDialog.class) {
            id = ++lastRequestId;
        }
        for (String to : content.getRecipients()) {
            GraphRequest.holdAppRequest("request-" + id + "_" + to, AccessToken.getCurrentAccessToken().getUserId(), to, content.getMessage(), content.getData());
        }
        CallbackManager.deliver(CallbackManager.GAME_REQUEST, new Result("request-" + id, new ArrayList<String>(content.getRecipients())));
    }

    public static final class Result {
        final String requestId;
        final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
