/*
 * An AssetButton labelled "Facebook" whose click starts a login. login tells the optional observer
 * it started, picks the AuthPlugin registered for provider "facebook" or a new FacebookAuthPlugin,
 * and calls verifyIdentity. The plugin's completion or error is then passed on as success or
 * failure.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.View;

import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.internal.FacebookAuthPlugin;

/**
 * Logs in with Facebook through the registered Facebook AuthPlugin (the SDK's own web login when
 * the game registered none) and reports the progress to its observer.
 */
public class FacebookButton extends AssetButton {
    /**
     * Optional; every callback checks it for null, so the button works without one.
     */
    private FacebookButtonObserver observer;

    public interface FacebookButtonObserver {
        void onFacebookLoginStarted();

        void onFacebookLoginSuccess();

        void onFacebookLoginFailure();
    }

    public FacebookButton(Context context) {
        // Images are taken by name through Utilities with no Configuration passed.
        super(context, "facebookButtonNormal", "facebookButtonPressed");
        setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void setFacebookButtonObserver(FacebookButtonObserver observer) {
        this.observer = observer;
    }

    void login() {
        if (observer != null) {
            observer.onFacebookLoginStarted();
        }
        // Looked up on every login, so a plugin registered later is picked up.
        AuthPlugin plugin = PluginManager.getInstance().findPluginForProvider("facebook", AuthPlugin.class);
        if (plugin == null) {
            // The fallback is a new instance on each login.
            plugin = new FacebookAuthPlugin();
        }
        plugin.verifyIdentity(getContext(), new AuthPlugin.VerifyIdentityObserver() {
            @Override
            public void onComplete() {
                if (observer != null) {
                    observer.onFacebookLoginSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                if (observer != null) {
                    observer.onFacebookLoginFailure();
                }
            }
        }, false);
    }
}
