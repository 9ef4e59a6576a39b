// Stand-in for the Facebook SDK's ShareDialog. No dialog opens: with a user logged in through the
// login stand-in the link is posted at once under a new post id, and the graph stand-in holds the
// post on the user's feed; without one it is cancelled. The
// outcome reaches the callback last registered for sharing, on the main looper.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    static int lastPostId;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(CallbackManager.SHARE, callback);
    }

    public void show(ShareLinkContent content) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            CallbackManager.deliver(CallbackManager.SHARE, null);
            return;
        }
        String postId;
        synchronized (ShareDialog.class) {
            postId = token.getUserId() + "_" + ++lastPostId;
        }
        GraphRequest.holdPost(postId, token.getUserId(), content.getContentTitle(), content.getContentDescription(), content.getContentUrl(), content.getImageUrl());
        CallbackManager.deliver(CallbackManager.SHARE, new Result(postId));
    }

    public static final class Result {
        final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
