/*
 * Keeps one process-wide record of the player's account state and user entity, and tells every
 * registered observer each time either is set. restore() drives the usual path: with a user held
 * in Session it moves to verifying, sends a GetUser operation and lands on verified or
 * unidentified by its outcome. Provider authentication info is written to private shared
 * preferences as JSON text, one key per provider, and later compared as text to tell a repeat
 * login from a new one.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.resources.Entity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * The state of the player's user account: unidentified until an authentication verifies a user,
 * then the verified user's entity. The provider info each authentication used is kept to tell a
 * repeat from a switch of user.
 */
public class UserSession {
    private static final String PREFERENCES = "UserSession";
    private static final String PROVIDER_PREFIX = "provider_";

    /**
     * canVerify allows a new verification only from unidentified or verified, so a session that is
     * verifying or cleaning refuses a second one.
     */
    public enum State {
        unidentified, verifying, verified, cleaning
    }

    public interface UserSessionObserver {
        void onUserSessionUpdated(UserSession userSession);
    }

    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from each making
     * their own.
     */
    private static UserSession instance;

    /**
     * Guarded by its own monitor; update copies it before calling out, so an observer that adds
     * another observer during a notification does not disturb the loop.
     */
    private final ArrayList<UserSessionObserver> observers = new ArrayList<UserSessionObserver>();
    private State state = State.unidentified;
    private Entity user;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void addUserSessionObserver(UserSessionObserver observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public State getState() {
        return state;
    }

    public Entity getUser() {
        return user;
    }

    public boolean canVerify() {
        return state == State.unidentified || state == State.verified;
    }

    /**
     * Dropping to unidentified clears the user; any other state keeps the current one, so
     * update(verifying) leaves a verified user in place while it is checked again.
     */
    public void update(State state) {
        update(state, state == State.unidentified ? null : user);
    }

    public void update(State state, Entity user) {
        // Both fields are set before any observer runs, so an observer reading getState or getUser
        // sees the new values; observers run on the calling thread, outside the lock.
        this.state = state;
        this.user = user;
        ArrayList<UserSessionObserver> copy;
        synchronized (observers) {
            copy = new ArrayList<UserSessionObserver>(observers);
        }
        for (UserSessionObserver observer : copy) {
            observer.onUserSessionUpdated(this);
        }
    }

    /**
     * With a user restored in the session, fetches that user and verifies it; else the player
     * stays unidentified.
     */
    public void restore() {
        Session session = Session.getInstance();
        if (!session.has(Session.Entity.Type.USER)) {
            // A verification already in flight is not cancelled just because the session holds no
            // user.
            if (state != State.verifying) {
                update(State.unidentified);
            }
            return;
        }
        // Observers see verifying before the request is sent, and the result later replaces it
        // with verified or unidentified.
        update(State.verifying);
        final GetUser getUser = new GetUser();
        getUser.guid = session.get(Session.Entity.Type.USER).getGuid();
        getUser.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                update(State.verified, getUser.user);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                update(State.unidentified);
            }
        });
        OperationHandler.getInstance().sendOperation(getUser);
    }

    private SharedPreferences getPreferences() {
        return GetSocial.getInstance().getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveAuthenticationInfoForProvider(String providerId, Map<String, String> info) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        getPreferences().edit().putString(PROVIDER_PREFIX + providerId, new JSONObject(info).toString()).apply();
    }

    public boolean hasAuthenticationInfoForProvider(String providerId, Map<String, String> info) {
        String saved = getPreferences().getString(PROVIDER_PREFIX + providerId, null);
        // A match needs exactly the same JSON text; a provider never saved reads as null and gives
        // false.
        return saved != null && saved.equals(new JSONObject(info).toString());
    }
}
