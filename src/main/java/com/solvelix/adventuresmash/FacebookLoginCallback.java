package com.solvelix.adventuresmash;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Forwards Facebook login outcomes to FacebookSession. Only an error reports code 1 with the error text.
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
        FacebookSession.setErrorInfo(0, 0, 0, "", true);
        Constants.onFacebookLogin();
    }

    @Override
    public void onCancel() {
        FacebookSession.setErrorInfo(0, 0, 0, "", true);
        FacebookSession.setUserName("", true);
        FacebookSession.setAccessToken("", true);
    }

    @Override
    public void onError(FacebookException error) {
        FacebookSession.setErrorInfo(1, 0, 0, error.toString(), true);
        FacebookSession.setUserName("", true);
        FacebookSession.setAccessToken("", true);
    }
}
