/*
 * Holds the SDK's authentication entities as a process-wide singleton, one per Entity.Type. It
 * keeps each type's guid, secret and optional extra string both in memory and in a
 * SharedPreferences file, so they survive restarts. ensureSession and ensureGame fill in missing
 * entities on a worker thread, put and clear change them, and each change is reported to the
 * static observer list. signCommunication uses the held entities and a persisted counter to add
 * CAP and CAP_SIG headers to requests. Access to entities and counter goes through
 * transferableLock, while observers is guarded by synchronizing on the list itself.
 */
package im.getsocial.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateGame;
import im.getsocial.sdk.operations.CreateSession;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.util.TransferableLock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class Session {
    /**
     * Static and shared by all sessions; every add, remove and notification loop synchronizes on
     * this list, so observer callbacks run while it is held.
     */
    static ArrayList<EntityChangedObserver> observers = new ArrayList<EntityChangedObserver>();
    private static Session singleton;
    private static final String LOG_TAG = "Session";
    /**
     * Preference keys are the entity type name plus one of these suffixes, for example USER_guid,
     * USER_secret and USER_terribleHackForQuickBlox.
     */
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";
    private static final String COUNTER = "counter";
    SharedPreferences sharedPreferences;
    TransferableLock transferableLock = new TransferableLock();
    /**
     * Request counter placed in each CAP header; it is incremented before each signing and
     * persisted under COUNTER, so a restored session continues the sequence.
     */
    int counter = 0;
    /**
     * Keyed by Entity.Type ordinal. An entry can hold null after a restore or after a put with a
     * null guid, which is why holdsEntity checks values rather than size.
     */
    SparseArray<Entity> entities = new SparseArray<Entity>();

    public static synchronized Session getInstance() {
        return getInstance(null);
    }

    /**
     * The first call must supply a Context, so calling the no-argument form before that throws
     * NullPointerException. Later calls ignore the context and return the existing instance.
     */
    public static synchronized Session getInstance(Context context) {
        if (singleton == null) {
            if (context == null) {
                throw new NullPointerException();
            }
            singleton = new Session(context);
        }
        return singleton;
    }

    public static void addEntityChangedObserver(EntityChangedObserver entityChangedObserver) {
        synchronized (observers) {
            observers.add(entityChangedObserver);
        }
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver entityChangedObserver) {
        synchronized (observers) {
            observers.remove(entityChangedObserver);
        }
    }

    private Session(Context context) {
        // Preferences file named after LOG_TAG, opened with mode 0, the private mode.
        sharedPreferences = context.getSharedPreferences(LOG_TAG, 0);
    }

    public void lock(String reason) {
        transferableLock.lock(reason);
    }

    public void unlock(String reason) {
        transferableLock.unlock(reason);
    }

    public TransferableLock getLock() {
        return transferableLock;
    }

    /**
     * Does nothing when a SESSION entity is already in memory. Otherwise the lock is taken on the
     * caller and transferred to a new worker before it starts. The worker transfers it back to the
     * caller before unlocking, so the lock and unlock for ensureSession pair up across both
     * threads.
     */
    public void ensureSession() {
        if (!has(Entity.Type.SESSION)) {
            transferableLock.lock("ensureSession");
            final Thread callerThread = Thread.currentThread();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // With a stored session, the counter and every other stored type are restored
                    // too, and observers hear of each restored non-session entity with a null old
                    // value. Without one, CreateSession is executed instead and nothing else is
                    // restored.
                    Session.Entity entity = getEntityFromSharedPreferences(Session.Entity.Type.SESSION);
                    if (entity != null) {
                        entities.put(Session.Entity.Type.SESSION.ordinal(), entity);
                        Log.d(Session.LOG_TAG, "Restored session from persistent storage: " + entities.get(Session.Entity.Type.SESSION.ordinal()), new Object[0]);
                        counter = sharedPreferences.getInt(COUNTER, 0);
                        Log.d(Session.LOG_TAG, "Restored session counter from persistent storage: " + counter, new Object[0]);

                        for (Session.Entity.Type type : Session.Entity.Type.values()) {
                            if (type != Session.Entity.Type.SESSION) {
                                // Types with nothing stored are put as null entries; entity is
                                // reused for each type's lookup.
                                entities.put(type.ordinal(), (entity = getEntityFromSharedPreferences(type)));
                                if (entity != null) {
                                    Log.d(Session.LOG_TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()), new Object[0]);
                                    synchronized (Session.observers) {
                                        Iterator iterator = Session.observers.iterator();
                                        while (iterator.hasNext()) {
                                            EntityChangedObserver entityChangedObserver = (EntityChangedObserver) iterator.next();
                                            entityChangedObserver.callOnEntityChanged(type, null, entity);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        OperationHandler.getInstance().execute(new CreateSession());
                    }

                    transferableLock.transfer(callerThread);
                    transferableLock.unlock("ensureSession");
                }
            };
            transferableLock.transfer(thread);
            thread.start();
        }
    }

    /**
     * Runs AuthenticateGame on a worker thread with the same lock handoff as ensureSession, but
     * only when a session is held and no game is; otherwise it returns at once.
     */
    public void ensureGame(final String gameId, final String gameKey) {
        if (has(Entity.Type.SESSION) && !has(Entity.Type.GAME)) {
            transferableLock.lock("ensureGame");
            final Thread callerThread = Thread.currentThread();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    OperationHandler.getInstance().execute(new AuthenticateGame(gameId, gameKey));
                    transferableLock.transfer(callerThread);
                    transferableLock.unlock("ensureGame");
                }
            };
            transferableLock.transfer(thread);
            thread.start();
        }
    }

    /**
     * Returns null unless both the guid and secret keys are present; the extra string is optional
     * and may be null.
     */
    final Entity getEntityFromSharedPreferences(Entity.Type type) {
        String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
        String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
        String terribleHackForQuickBlox = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);
        return guid != null && secret != null ? new Entity(type, guid, secret, terribleHackForQuickBlox) : null;
    }

    /**
     * Takes the lock only for the lookup and logs the result; a type stored as a null entry counts
     * as absent.
     */
    public boolean has(Entity.Type type) {
        transferableLock.lock("has");
        boolean isExists = entities.get(type.ordinal()) != null;
        Log.d(LOG_TAG, "Checking entity presence with type " + type.name() + ": " + isExists, new Object[0]);
        transferableLock.unlock("has");
        return isExists;
    }

    public Entity get(Entity.Type type) {
        transferableLock.lock("get");
        Entity entity = entities.get(type.ordinal());
        Log.d(LOG_TAG, "Getting entity with type " + type.name() + ": " + entity, new Object[0]);
        transferableLock.unlock("get");
        return entity;
    }

    public void put(Entity.Type type, String guid, String secret) {
        put(type, guid, secret, (Runnable) null);
    }

    public void put(Entity.Type type, String guid, String secret, Runnable runnable) {
        put(type, guid, secret, null, runnable);
    }

    /**
     * A non-null guid stores a new entity and writes its keys. A null guid removes the type's keys
     * and stores null, which observers receive as a removal. The extra key is removed when that
     * string is null, so a stale value is not restored later. Preferences are committed before
     * memory changes, then runnable runs, then observers get the old and new entities, all under
     * the lock.
     */
    public void put(Entity.Type type, String guid, String secret, String terribleHackForQuickBlox, Runnable runnable) {
        transferableLock.lock("put");
        Log.d(LOG_TAG, "Putting entity with type " + type.name() + ": " + guid, new Object[0]);
        Entity oldEntity = entities.get(type.ordinal());
        Entity newEntity = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (guid != null) {
            newEntity = new Entity(type, guid, secret, terribleHackForQuickBlox);
            editor.putString(type.name() + GUID_SUFFIX, guid);
            editor.putString(type.name() + SECRET_SUFFIX, secret);
            if (terribleHackForQuickBlox != null) {
                editor.putString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickBlox);
            } else {
                editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
            }
        } else {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }
        editor.commit();
        entities.put(type.ordinal(), newEntity);
        if (runnable != null) {
            runnable.run();
        }
        synchronized (observers) {
            Iterator iterator = observers.iterator();
            while (iterator.hasNext()) {
                EntityChangedObserver entityChangedObserver = (EntityChangedObserver) iterator.next();
                entityChangedObserver.callOnEntityChanged(type, oldEntity, newEntity);
            }
        }
        transferableLock.unlock("put");
    }

    /**
     * Observers are told of each held entity except SESSION, with a null new value. After that,
     * memory, counter and every stored key are wiped, SESSION's included, so the session entity
     * goes without a notification.
     */
    public void clear() {
        Session.Entity oldEntity;
        transferableLock.lock("clear");
        for (Entity.Type type : Entity.Type.values()) {
            if (type != Entity.Type.SESSION && (oldEntity = get(type)) != null) {
                synchronized (observers) {
                    for (EntityChangedObserver entityChangedObserver : observers) {
                        entityChangedObserver.callOnEntityChanged(type, oldEntity, null);
                    }
                }
            }
        }

        entities = new SparseArray<Entity>();
        counter = 0;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(COUNTER);
        for (Entity.Type type : Entity.Type.values()) {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }
        editor.commit();
        transferableLock.unlock("clear");
    }

    /**
     * Hashes the session secret followed by the string with Utilities.sha1; a SESSION entity must
     * be held, or the lookup yields null and getSecret throws.
     */
    public String signString(String string) {
        transferableLock.lock("signString");
        String secret = entities.get(Entity.Type.SESSION.ordinal()).getSecret();
        String signature = Utilities.sha1(secret + string);
        transferableLock.unlock("signString");
        return signature;
    }

    /**
     * When at least one entity is held, the counter is incremented and a CAP header lists each
     * held entity in enum order as lowercase type:guid, with their secrets concatenated in the
     * same order. The signature hashes the operation, the URL after GetSocial.API, CAP, the body
     * (empty if null) and the secrets, joined by spaces. For example, counter 4 with SESSION s1
     * and USER u1 gives CAP 5 session:s1 user:u1. With no entities the request is returned
     * unsigned and the counter is left unchanged.
     */
    public GetSocialCommunication signCommunication(GetSocialCommunication request) {
        transferableLock.lock("signCommunication");
        if (holdsEntity()) {
            String CAP = "CAP " + ++counter;
            String s = "";

            for (Entity.Type type : Entity.Type.values()) {
                Entity entity = entities.get(type.ordinal());
                if (entity != null) {
                    CAP = CAP + " " + entity.type.name().toLowerCase(Locale.ENGLISH) + ":" + entity.guid;
                    s = s + entity.secret;
                }
            }

            String CAP_SIG = Utilities.sha1(String.format("%s %s %s %s %s", request.getOperation(), request.getUrl().substring(GetSocial.API.length()), CAP, request.getRequestBody() == null ? "" : request.getRequestBody(), s));
            request.setHeader("CAP", CAP);
            request.setHeader("CAP_SIG", CAP_SIG);
            // The new counter is committed after each signing so a restored session resumes from
            // it.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(COUNTER, counter);
            editor.commit();
        }

        transferableLock.unlock("signCommunication");
        return request;
    }

    private boolean holdsEntity() {
        for (int i = 0; i < entities.size(); i++) {
            if (entities.valueAt(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holder for one type's guid, secret and extra string; its constructors are private, so only
     * Session creates instances. toString returns the guid, which is what the log lines print.
     */
    public static class Entity {
        private Type type;
        private String guid;
        private String secret;
        private String terribleHackForQuickBlox;

        private Entity(Type type, String guid, String secret) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
        }

        private Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.terribleHackForQuickBlox = terribleHackForQuickBlox;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        public String getTerribleHackForQuickBlox() {
            return terribleHackForQuickBlox;
        }

        public String toString() {
            return this.guid;
        }

        public Type getType() {
            return type;
        }

        /**
         * Ordinals key the in-memory array and set the CAP order, and names prefix the preference
         * keys. Renaming a constant therefore loses its stored data, and reordering changes CAP
         * headers.
         */
        public enum Type {
            SESSION, GAME, USER, CAUSE, CHARITY, DEVELOPER
        }
    }
}
