// Stand-in for the Facebook SDK's LoginManager. No Facebook: a login completes at once for the user
// set in the system property facebook.user.id (see GraphRequest for the name and friends), and is
// cancelled when none is set. The outcome reaches the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(CallbackManager.LOGIN, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = System.getProperty("facebook.user.id", "");
        if (userId.isEmpty()) {
            CallbackManager.deliver(CallbackManager.LOGIN, null);
            return;
        }
        AccessToken token = new AccessToken("token-" + userId, userId);
        AccessToken.setCurrentAccessToken(token);
        CallbackManager.deliver(CallbackManager.LOGIN, new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
