/*
 * Runs work that needs a verified user. A callback runs at once when the session is verified;
 * otherwise it waits in a queue while a login is asked of the game's listener or, with no listener
 * set, of the SDK's login screen. The singleton observes the session and drains the queue once it
 * becomes verified.
 */
package im.getsocial.sdk.util;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.content.Authenticate;
import im.getsocial.sdk.UserSession;

import java.util.ArrayList;

/**
 * Runs a callback once a user is verified: at once when one is, else after the login that the
 * game's OnLoginRequestListener, or the SDK's own login screen, brings about.
 */
public class Authenticator implements UserSession.UserSessionObserver {
    private static Authenticator instance;

    private GetSocial.OnLoginRequestListener onLoginRequestListener;
    private final ArrayList<OnAuthenticatedUserCallback> pending = new ArrayList<OnAuthenticatedUserCallback>();

    public interface OnAuthenticatedUserCallback {
        void onAuthenticatedUser();
    }

    /**
     * Synchronized so only one instance is created and registered as a session observer; later
     * calls return it without registering again.
     */
    public static synchronized Authenticator getInstance() {
        if (instance == null) {
            instance = new Authenticator();
            UserSession.getInstance().addUserSessionObserver(instance);
        }
        return instance;
    }

    public void setOnLoginRequestListener(GetSocial.OnLoginRequestListener listener) {
        onLoginRequestListener = listener;
    }

    public GetSocial.OnLoginRequestListener getOnLoginRequestListener() {
        return onLoginRequestListener;
    }

    /**
     * With a verified session the callback runs on the caller's thread before this returns;
     * otherwise each call queues its callback and requests a login again.
     */
    public void ensureAuthenticatedUser(OnAuthenticatedUserCallback callback) {
        if (UserSession.getInstance().getState() == UserSession.State.verified) {
            callback.onAuthenticatedUser();
            return;
        }
        synchronized (pending) {
            pending.add(callback);
        }
        if (onLoginRequestListener != null) {
            onLoginRequestListener.onLoginRequest();
        } else {
            GetSocial.getController().showContentView(new Authenticate(GetSocial.getController().getActivity(), null));
        }
    }

    @Override
    public void onUserSessionUpdated(UserSession userSession) {
        if (userSession.getState() == UserSession.State.verified) {
            ArrayList<OnAuthenticatedUserCallback> callbacks;
            synchronized (pending) {
                // Copying and clearing under the lock, then calling outside it, lets a callback
                // queue new work that waits for the next verified update instead of running in
                // this pass.
                callbacks = new ArrayList<OnAuthenticatedUserCallback>(pending);
                pending.clear();
            }
            for (OnAuthenticatedUserCallback callback : callbacks) {
                callback.onAuthenticatedUser();
            }
        }
    }
}
