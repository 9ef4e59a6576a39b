/*
 * Keeps at most one entity per type, app or user, in an EnumMap guarded by the object's monitor;
 * callers read entities with get or has and replace or remove them with put. Only the user entity
 * is persisted: put writes or deletes its guid and secret in the "Session" preferences, and
 * restore reads them back once per process. A restored user has no resource, so the parsed user
 * appears only after a later put. A separate reentrant lock is offered to callers through lock and
 * unlock.
 */
package im.getsocial.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.Log;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide holder of the authenticated app and user: one entity per type, each with its guid,
 * secret and parsed resource. The user's guid and secret are kept in the "Session" preferences, so
 * a later start signs in as the same user.
 */
public class Session {

    private static final String LOG_TAG = "Session";
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static Session singleton;

    private final Map<Entity.Type, Entity> entities = new EnumMap<>(Entity.Type.class);
    /**
     * Independent of the synchronized methods; each lock() must be paired with an unlock() on the
     * same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private SharedPreferences sharedPreferences;
    private String pushNotificationsToken;

    public static synchronized Session getInstance() {
        if (singleton == null) {
            singleton = new Session();
        }
        return singleton;
    }

    /**
     * Binds the session to the app's preferences and restores a stored user, if any.
     */
    public synchronized void restore(Context context) {
        // Only the first call binds the preferences and restores; later calls, even with another
        // context, return at once.
        if (sharedPreferences != null) {
            return;
        }
        sharedPreferences = context.getSharedPreferences(LOG_TAG, 0);
        // Keys are the type name plus a suffix, "USER_guid" and "USER_secret"; both must be
        // present for a restore.
        String guid = sharedPreferences.getString(Entity.Type.USER.name() + GUID_SUFFIX, null);
        String secret = sharedPreferences.getString(Entity.Type.USER.name() + SECRET_SUFFIX, null);
        // A user already put in this process wins over the stored one.
        if (guid != null && secret != null && !has(Entity.Type.USER)) {
            entities.put(Entity.Type.USER, new Entity(Entity.Type.USER, guid, secret, null));
            Log.d(LOG_TAG, "Restored user %s", guid);
        }
    }

    public void lock(String reason) {
        lock.lock();
    }

    public void unlock(String reason) {
        lock.unlock();
    }

    public synchronized boolean has(Entity.Type type) {
        return entities.get(type) != null;
    }

    public synchronized Entity get(Entity.Type type) {
        return entities.get(type);
    }

    public synchronized void put(Entity.Type type, String guid, String secret, Resource resource) {
        Log.d(LOG_TAG, "Putting entity with type %s: %s", type.name(), guid);
        // A null guid means removal, and for the user it also erases the stored keys. For example,
        // put(USER, null, null, null) leaves no user for the next start either.
        if (guid != null) {
            entities.put(type, new Entity(type, guid, secret, resource));
        } else {
            entities.remove(type);
        }
        // Before restore has bound the preferences, a user is kept in memory only and is not
        // stored.
        if (type == Entity.Type.USER && sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (guid != null) {
                editor.putString(type.name() + GUID_SUFFIX, guid).putString(type.name() + SECRET_SUFFIX, secret);
            } else {
                editor.remove(type.name() + GUID_SUFFIX).remove(type.name() + SECRET_SUFFIX);
            }
            // apply() writes in the background, so the map changes at once and the preferences
            // file follows.
            editor.apply();
        }
    }

    public boolean isUserInSession() {
        return has(Entity.Type.USER);
    }

    public boolean isAppInSession() {
        return has(Entity.Type.APP);
    }

    public String getPushNotificationsToken() {
        return pushNotificationsToken;
    }

    public void setPushNotificationsToken(String pushNotificationsToken) {
        this.pushNotificationsToken = pushNotificationsToken;
    }

    /**
     * Immutable once built; printing an entity shows only its guid, not its secret.
     */
    public static class Entity {

        public enum Type {
            APP,
            USER
        }

        private final Type type;
        private final String guid;
        private final String secret;
        private final Resource resource;

        public Entity(Type type, String guid, String secret, Resource resource) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.resource = resource;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        public Resource getResource() {
            return resource;
        }

        @Override
        public String toString() {
            return guid;
        }
    }
}
