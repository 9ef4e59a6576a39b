package com.solvelix.adventuresmash;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Forwards Facebook login outcomes to Bridge. Only an error reports code 1 with the error text.
 * Cancel and error also clear the user id.
 */
class FacebookLoginCallback implements FacebookCallback {
    final LoginScreen owner;

    FacebookLoginCallback(LoginScreen screen) {
        owner = screen;
    }

    @Override
    public void onSuccess(Object result) {
        handleLoginResult((LoginResult)result);
    }

    public void handleLoginResult(LoginResult result) {
        Bridge.setLoginResult(0, 0, 0, "", true);
        Constants.onFacebookLogin();
    }

    @Override
    public void onCancel() {
        Bridge.setLoginResult(0, 0, 0, "", true);
        Bridge.setUserId("", true);
        Bridge.createLoginPathForExistingUser("", true);
    }

    @Override
    public void onError(FacebookException error) {
        Bridge.setLoginResult(1, 0, 0, error.toString(), true);
        Bridge.setUserId("", true);
        Bridge.createLoginPathForExistingUser("", true);
    }
}
