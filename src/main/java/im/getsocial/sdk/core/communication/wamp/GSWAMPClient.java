/*
 * Keeps one process-wide WAMP connection, authenticates it, and routes RPC calls, publishes, topic
 * subscriptions and server-initiated requests to listener callbacks. A call to connect from
 * DISCONNECTED builds a fresh client, hooks status and lifecycle observers, opens the socket and
 * arms a 60-second timer. When the socket reports Connected, authenticateWamp calls "auth" and
 * stores the returned app and user in Session and Cache; the success handler then sets CONNECTED,
 * emits the state, registers the per-user procedure and drains the queued connection listeners.
 * callRPC, publish and subscribe all go through connect, so they wait for an authenticated session
 * before touching the client. State shared across these paths is currentState, wampClient and the
 * topic-keyed maps, while each listener's isListenOnMainThread flag decides whether its callback
 * is posted to the main looper.
 */
package im.getsocial.sdk.core.communication.wamp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.getsocial.airjawampa.ApplicationError;
import im.getsocial.airjawampa.CallFlags;
import im.getsocial.airjawampa.PublishFlags;
import im.getsocial.airjawampa.Reply;
import im.getsocial.airjawampa.Request;
import im.getsocial.airjawampa.WampClient;
import im.getsocial.airjawampa.WampClientBuilder;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;
import im.getsocial.rx.android.schedulers.AndroidSchedulers;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocialBuildConfig;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Cache;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide client for one WAMP session in the "getsocial" realm. The state becomes CONNECTED
 * only after the "auth" call succeeds, not when the socket opens. It returns to DISCONNECTED on
 * close, on open or auth failure, or when one of the 60-second timers fires.
 */
public class GSWAMPClient {

    /**
     * CONNECTING is set by connect just before open, CONNECTED only after the auth reply is
     * handled, and DISCONNECTED by disconnect, by the Disconnected status or by a failed client
     * setup.
     */
    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED,
        CONNECTING
    }

    private static final String TAG = "GSWAMPClient";

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static GSWAMPClient singleton;
    private static final String sharedSecret = GetSocial.SHARED_SECRET;
    private static final long TIMEOUT_SECONDS = 10;

    /**
     * One thread runs both 60-second disconnect timers, so their runnables run off the main thread
     * and one at a time.
     */
    final static ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

    /**
     * Replaced on every new connection attempt and set to null by disconnect; callbacks read the
     * field when they run, so they act on whichever client is current at that moment.
     */
    WampClient wampClient;
    ConnectionState currentState = ConnectionState.DISCONNECTED;
    /**
     * Stays null until the first subscription to getConnectionState creates it.
     */
    List<Subscriber<? super ConnectionState>> connectionStateSubscribers;

    /**
     * Topic to WAMP subscription handle, filled only once makeSubscription succeeds;
     * isSubscribedToTopic and unsubscribe read it.
     */
    Map<String, Subscription> subscriptions = new HashMap<>();
    /**
     * Topic to the Rx subscription of that topic's event stream; a newer one replaces the old
     * entry, and the old one is unsubscribed.
     */
    Map<String, Subscription> eventSubscriptions = new HashMap<>();
    /**
     * Topic to its listeners, held weakly; subscribe leaves exactly one entry per topic, and event
     * delivery looks the list up at event time.
     */
    Map<String, List<WeakReference<WAMPResultListener>>> subscribers = new HashMap<>();
    /**
     * Listeners waiting for the next connection outcome, guarded by the list's own monitor and
     * drained (copied, then cleared) on success or on failure.
     */
    private List<WAMPConnectionListener> connectionListeners = new ArrayList<>();
    /**
     * Weakly held receivers of server calls to the per-user procedure, used only while
     * chatMessageSubscriber is null.
     */
    List<WeakReference<WAMPResultListener>> rpcRequestListeners;
    /**
     * When non-null, receives every incoming request to the per-user procedure, ahead of
     * rpcRequestListeners.
     */
    private Subscriber<? super Request> chatMessageSubscriber;
    /**
     * Procedure name to its registration subscription.
     */
    Map<String, Subscription> procedures = new HashMap<>();
    /**
     * Built once, so repeated connect calls register with the Bus only a single time.
     */
    private EventObserver lifeCycleEventObserver;

    /**
     * Pending disconnect armed 60 seconds after ACTIVITY_ON_PAUSE; resume or another pause cancels
     * it.
     */
    ScheduledFuture disconnectApplicationBackgroundedFuture;
    /**
     * Pending disconnect armed by connect; only a successful auth cancels it, so a socket that
     * opens but does not authenticate within 60 seconds is closed.
     */
    private ScheduledFuture disconnectFuture;

    /**
     * When connectivity returns, connect(null) is attempted with no callback; it does nothing if
     * already CONNECTED, and while CONNECTING it only waits.
     */
    private final Internet.OnInternetIsConnectedChangedListener onInternetIsConnectedChangedListener = new Internet.OnInternetIsConnectedChangedListener() {
        @Override
        public void onInternetIsConnectedChanged(final boolean isConnected) {
            if (isConnected) {
                connect(null);
            }
        }
    };

    private GSWAMPClient() {
        // Registered at construction so that network recovery triggers a reconnection attempt for
        // the singleton.
        Internet.addOnIsConnectedChangedListener(onInternetIsConnectedChangedListener);
    }

    public static GSWAMPClient getInstance() {
        // Checked again inside the lock so two threads racing on the first call end up sharing one
        // instance.
        if (singleton == null) {
            synchronized (GSWAMPClient.class) {
                if (singleton == null) {
                    singleton = new GSWAMPClient();
                }
            }
        }
        return singleton;
    }

    private WampClient initWampClient() throws ApplicationError {
        AndroidAsyncWampConnector wampConnector = new AndroidAsyncWampConnector();
        WampClientBuilder builder = new WampClientBuilder();
        // Builds the client with the Android connector, the configured base URL and the realm
        // "getsocial"; it is not opened here, since connect calls open after attaching listeners.
        return builder.withConnectorProvider(wampConnector).withUri(GetSocial.WAMP_BASE_URL)
                .withRealm("getsocial").build();
    }

    private void listenStatusChanges(final WampClient wampClient) {
        // The status stream drives the state machine: Connected starts authentication and
        // Disconnected marks the client DISCONNECTED.
        wampClient.statusChanged()
                .subscribe(new Action1<WampClient.Status>() {
                    @Override
                    public void call(WampClient.Status status) {
                        if (status instanceof WampClient.Connected) {
                            try {
                                Log.d(TAG, "WAMP CLIENT CONNECTED");
                                // The true flag makes authenticateWamp post onSuccess and
                                // onFailure to the main thread, so the state change and listener
                                // draining happen there.
                                authenticateWamp(new WAMPResultListener(true) {
                                    @Override
                                    public void onSuccess(JsonObject jsonElements) {
                                        // The session is established, so the 60-second connect
                                        // timer must not close it.
                                        cancelDisconnectFuture();
                                        currentState = ConnectionState.CONNECTED;
                                        emitCurrentState(currentState);
                                        // Registration builds the procedure name from the USER
                                        // entity in Session, which the auth reply has just stored,
                                        // so it must follow auth success.
                                        registerRPCwithWampServer(wampClient);
                                        callConnectionListenersOnSuccess();
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        callConnectionListenersOnFailure(errorMessage);
                                        // A failed auth closes the client and sets DISCONNECTED,
                                        // so the next connect builds a new client.
                                        disconnect();
                                    }
                                });
                            } catch (Exception e) {
                                // Exceptions here are only logged; queued connection listeners are
                                // not called from this path.
                                Log.e(TAG, "Could not open wamp client" + e);
                            }
                        } else if (status instanceof WampClient.Disconnected) {
                            // This is the only shown place that emits DISCONNECTED to
                            // getConnectionState subscribers; disconnect sets the field without
                            // emitting.
                            currentState = ConnectionState.DISCONNECTED;
                            emitCurrentState(currentState);
                            Log.d(TAG, "WAMP CLIENT DISCONNECTED");
                        }
                    }
                });
    }

    private void listenLifeCycleChanges(final WampClient client) {
        if (lifeCycleEventObserver == null) {
            lifeCycleEventObserver = new EventObserver(false) {

                @Override
                protected void on(Event event) {
                    // Cancelling first keeps a single timer, counted from the latest pause.
                    if (event.type == Event.Type.ACTIVITY_ON_PAUSE) {
                        cancelDisconnectApplicationBackgroundedFuture();

                        disconnectApplicationBackgroundedFuture = scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // Checks the client current when the timer fires, not the one
                                // present when it was armed.
                                if (wampClient != null && wampClient.isOpened()) {
                                    disconnect();
                                }
                            }
                        }, 60, TimeUnit.SECONDS);
                    } else if (event.type == Event.Type.ACTIVITY_ON_RESUME) {
                        // Resuming cancels the pending backgrounded disconnect and reconnects; the
                        // empty listener is called at once if already connected, or queued
                        // otherwise.
                        cancelDisconnectApplicationBackgroundedFuture();
                        connect(new WAMPConnectionListener(false) {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(String errorMessage) {

                            }
                        });
                    }
                }
            };
            // One observer serves both pause and resume events.
            Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME}, lifeCycleEventObserver);
        }
    }

    /**
     * Only forgets the handles without unsubscribing them; afterwards isSubscribedToTopic returns
     * false for every topic, so a later subscribe call subscribes again.
     */
    private void clearSubscriptions() {
        subscriptions.clear();
        procedures.clear();
    }

    final void authenticateWamp(final WAMPResultListener listener) {
        final JsonObject params = new JsonObject();
        // The auth call's keyword arguments are _type, _guid when a user is in Session, _secret
        // and the _attribs object.
        params.addProperty("_type", "client");

        if (Session.getInstance().has(Session.Entity.Type.USER)) {
            params.addProperty("_guid", Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        }

        // The secret stays in params so the reply handler can derive the stored user secret from
        // the same string that was sent.
        params.addProperty("_secret", generateAuthSecret(GetSocial.getInstance().getAppId()));
        final JsonObject attributes = new JsonObject();
        params.add("_attribs", attributes);
        attributes.addProperty("CLIENT", "Android " + GetSocial.VERSION);
        // Sent as "<user language>|<device language>", for example "de|en".
        attributes.addProperty("LANGUAGES", Localisation.getUserLanguageCode() + "|" + Localisation.getDeviceLanguageCode());
        attributes.addProperty("API_VERSION", GetSocialBuildConfig.API_VERSION);
        attributes.addProperty("V-CHAT", GetSocialBuildConfig.CHAT_VERSION);
        try {
            // DiscloseMe asks the router to reveal the caller's identity to the callee.
            wampClient.call("auth", EnumSet.of(CallFlags.DiscloseMe), null, params).subscribe(new Action1<Reply>() {
                @Override
                public void call(Reply reply) {
                    try {
                        final JsonObject arguments = reply.keywordArguments();
                        // Expects the reply at response.data.game and response.data.user, with
                        // each guid nested again at data.game.data.guid and data.user.data.guid.
                        JsonObject game = arguments.getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("game");
                        JsonObject user = arguments.getAsJsonObject("response").getAsJsonObject("data").getAsJsonObject("user");
                        String gameGuid = game.getAsJsonObject("data").getAsJsonObject("game").getAsJsonObject("data").get("guid").getAsString();
                        String userGuid = user.getAsJsonObject("data").getAsJsonObject("user").getAsJsonObject("data").get("guid").getAsString();
                        // The added uri becomes the cache key: a game guid "abc" is cached under
                        // API base + "games/abc/for_session", so later reads of that resource find
                        // the auth data.
                        game.addProperty("uri", "games/" + gameGuid + "/for_session");
                        user.addProperty("uri", "users/" + userGuid + "/for_session");
                        Cache.getInstance().cache(GetSocial.API + game.get("uri").getAsString(), null, game.toString().getBytes());
                        final AuthGame appAuthGame = new ResourceFactory<>(AuthGame.class, game).get(0);
                        // The APP entity is stored with its guid as both identifier and secret.
                        Session.getInstance().put(Session.Entity.Type.APP, appAuthGame.getGuid(), appAuthGame.getGuid(), appAuthGame);
                        Cache.getInstance().cache(GetSocial.API + user.get("uri").getAsString(), null, user.toString().getBytes());
                        final InternalUser internalUser = new ResourceFactory<>(InternalUser.class, user).get(0);
                        // The USER entity's secret is derived from the auth secret sent in this
                        // call, not taken from the reply.
                        Session.getInstance().put(
                                Session.Entity.Type.USER,
                                internalUser.getGuid(),
                                getUserSecretFromAuthSecret(params.get("_secret").getAsString()),
                                internalUser);
                        Log.d(TAG, "GSWampClient Connected");
                        // The listener's flag decides whether onSuccess is posted to the main
                        // thread or called on the reply's thread.
                        if (listener.isListenOnMainThread()) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(arguments);
                                }
                            });
                        } else {
                            listener.onSuccess(arguments);
                        }
                    } catch (JsonParseException | ParsingException e) {
                        if (listener.isListenOnMainThread()) {
                            runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure(e.getMessage());
                                }
                            });
                        } else {
                            listener.onFailure(e.getMessage());
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (listener.isListenOnMainThread()) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure("Could not authenticateWamp:" + throwable.getMessage());
                            }
                        });
                    } else {
                        listener.onFailure("Could not authenticateWamp:" + throwable.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or issuing the call are reported on the calling
            // thread, regardless of isListenOnMainThread.
            listener.onFailure("Could not authenticateWamp: " + e);
        }
    }

    final void cancelDisconnectFuture() {
        if (disconnectFuture != null) {
            // cancel(true) may interrupt a running timer task; clearing the field makes a repeated
            // cancel a no-op.
            disconnectFuture.cancel(true);
            disconnectFuture = null;
        }
    }

    final void cancelDisconnectApplicationBackgroundedFuture() {
        if (disconnectApplicationBackgroundedFuture != null) {
            disconnectApplicationBackgroundedFuture.cancel(true);
            disconnectApplicationBackgroundedFuture = null;
        }
    }

    /**
     * The user secret comes from Session if present; otherwise it is "<epoch seconds>-<uuid>" with
     * the uuid's dashes changed to 'z', leaving one dash. The result is
     * "sha1(appId:userSecret:sharedSecret):appId:userSecret".
     */
    private String generateAuthSecret(String appId) {
        final String userSecret;
        if (Session.getInstance().get(Session.Entity.Type.USER) != null) {
            userSecret = Session.getInstance().get(Session.Entity.Type.USER).getSecret();
        } else {
            String generatedUguid = UUID.randomUUID().toString().replace('-', 'z');
            // Because the uuid's dashes become 'z', the generated secret has exactly one dash,
            // between the seconds and the uuid.
            userSecret = String.format("%s-%s", Long.toString(new Date().getTime() / 1000), generatedUguid);
        }
        String authentication_key = String.format("%s:%s:%s", appId, userSecret, sharedSecret);
        authentication_key = Utilities.sha1(authentication_key);
        authentication_key = String.format("%s:%s:%s", authentication_key, appId, userSecret);
        return authentication_key;
    }

    /**
     * Takes the third colon-separated field of the auth secret; any other field count returns
     * null, so an appId or user secret containing ':' yields null.
     */
    final String getUserSecretFromAuthSecret(String authSecret) {
        String userSecret = null;
        String[] split = authSecret.split(":");
        if (split.length == 3) {
            userSecret = split[2];
            // A secret with dashes is kept as the SHA-1 of its dash-free form
            if (userSecret.contains("-")) {
                // For example, "h:app:123-abz" gives "123-abz", which is stored as sha1("123abz").
                userSecret = Utilities.sha1(userSecret.replace("-", ""));
            }
        }
        return userSecret;
    }

    /**
     * If CONNECTED, the listener is called at once. Otherwise it is queued until the next auth
     * outcome or open failure, and each queued listener is called once. A null listener is allowed.
     */
    public void connect(final WAMPConnectionListener connectionListener) {
        // Already authenticated: the listener is called right away, on the main thread if it asks
        // for that.
        if (currentState == ConnectionState.CONNECTED) {
            if (connectionListener != null) {
                if (connectionListener.isListenOnMainThread()) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            connectionListener.onSuccess();
                        }
                    });
                } else {
                    connectionListener.onSuccess();
                }
            }
        } else if (currentState == ConnectionState.DISCONNECTED || currentState == ConnectionState.CONNECTING) {

            // Queued so that the auth outcome, or a setup failure below, can call it exactly once.
            if (connectionListener != null) {
                synchronized (connectionListeners) {
                    connectionListeners.add(connectionListener);
                }
            }

            // Only DISCONNECTED starts a new attempt; CONNECTING callers just wait in the queue.
            if (currentState == ConnectionState.DISCONNECTED) {
                try {
                    // Closes any leftover client and clears the subscription maps before the field
                    // is replaced.
                    disconnect();
                    this.wampClient = initWampClient();
                    // The status listener is attached before open so the Connected status is not
                    // missed.
                    listenStatusChanges(wampClient);
                    listenLifeCycleChanges(wampClient);
                    // Set before open so that re-entrant connect calls queue their listener
                    // instead of starting a second attempt.
                    currentState = ConnectionState.CONNECTING;
                    wampClient.open();

                    cancelDisconnectFuture();
                    // Unless auth success cancels it, this closes a still-open client after 60
                    // seconds without calling the queued listeners.
                    disconnectFuture = scheduledExecutorService.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (wampClient != null && wampClient.isOpened()) {
                                disconnect();
                            }
                        }
                    }, 60, TimeUnit.SECONDS);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Cannot create wamp client");
                    // A setup failure resets the state and fails every queued listener, including
                    // the one passed in.
                    currentState = ConnectionState.DISCONNECTED;
                    callConnectionListenersOnFailure("Cannot create wamp client");
                }
            }
        }
    }

    public void addWampRPCRequestListener(WAMPResultListener listener) {
        if (rpcRequestListeners == null) rpcRequestListeners = new ArrayList<>();
        // Only a weak reference is kept, so the caller must hold the listener strongly or it is
        // silently dropped.
        rpcRequestListeners.add(new WeakReference<>(listener));
    }

    public void removeWampRPCRequestListener(WAMPResultListener listener) {
        if (rpcRequestListeners == null) return;
        for (Iterator<WeakReference<WAMPResultListener>> iterator = rpcRequestListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<WAMPResultListener> wr = iterator.next();
            // Matches by identity and removes every entry holding that same instance.
            if (wr.get() != null && wr.get() == listener) {
                iterator.remove();
            }
        }
    }

    final void callWampResultListenersOnSuccess(final JsonObject arguments, List<WeakReference<WAMPResultListener>> listeners) {
        if (listeners != null) {
            // Iterates a copy so that removing cleared references from the original list does not
            // disturb the loop; arguments is null for publish and subscribe acknowledgements.
            List<WeakReference<WAMPResultListener>> duplicateListeners = new ArrayList<>(listeners);
            for (final WeakReference<WAMPResultListener> wr : duplicateListeners) {
                final WAMPResultListener listener = wr.get();
                if (listener != null) {
                    if (listener.isListenOnMainThread()) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(arguments);
                            }
                        });
                    } else {
                        listener.onSuccess(arguments);
                    }
                } else {
                    listeners.remove(wr);
                }
            }
        }
    }

    final void callWampResultListenersOnFailure(final String error, List<WeakReference<WAMPResultListener>> listeners) {
        if (listeners != null) {
            // Same copy-then-prune pattern as the success path, passing one error text to every
            // live listener.
            final List<WeakReference<WAMPResultListener>> duplicateListeners = new ArrayList<>(listeners);
            for (final WeakReference<WAMPResultListener> wr : duplicateListeners) {
                final WAMPResultListener listener = wr.get();
                if (listener != null) {
                    if (listener.isListenOnMainThread()) {
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure(error);
                            }
                        });
                    } else {
                        listener.onFailure(error);
                    }
                } else {
                    listeners.remove(wr);
                }
            }
        }
    }

    final void callConnectionListenersOnSuccess() {
        List<WAMPConnectionListener> tempConnectionListeners;
        synchronized (connectionListeners) {
            // Copying and clearing under the lock means a listener added during these callbacks
            // waits for the next outcome instead of being called now.
            tempConnectionListeners = new ArrayList<>(connectionListeners);
            connectionListeners.clear();
        }
        for (final WAMPConnectionListener wampConnectionListener : tempConnectionListeners) {
            if (wampConnectionListener.isListenOnMainThread()) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        wampConnectionListener.onSuccess();
                    }
                });
            } else {
                wampConnectionListener.onSuccess();
            }
        }
    }

    final void callConnectionListenersOnFailure(final String error) {
        List<WAMPConnectionListener> tempConnectionListeners;
        synchronized (connectionListeners) {
            // Drained in the same way as on success, so each queued listener gets exactly one
            // outcome.
            tempConnectionListeners = new ArrayList<>(connectionListeners);
            connectionListeners.clear();
        }
        for (final WAMPConnectionListener wampConnectionListener : tempConnectionListeners) {
            if (wampConnectionListener.isListenOnMainThread()) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        wampConnectionListener.onFailure(error);
                    }
                });
            } else {
                wampConnectionListener.onFailure(error);
            }
        }
    }

    final void runOnMain(Runnable runnable) {
        // Posting always defers the callback, even when already on the main thread, so it runs
        // after the current call returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }

    public boolean isConnected() {
        return currentState == ConnectionState.CONNECTED;
    }

    public void disconnect() {
        if (wampClient != null) {
            // Closing the client, clearing the maps, dropping the client and resetting the state
            // happen in that order; timers are not cancelled, nothing is emitted, and queued
            // listeners are not called.
            wampClient.close().subscribe();
        }
        clearSubscriptions();
        wampClient = null;
        currentState = ConnectionState.DISCONNECTED;
    }

    public boolean isSubscribedToTopic(String topic) {
        // A null or empty topic is never reported as subscribed.
        return !TextUtils.isEmpty(topic) && subscriptions.containsKey(topic);
    }

    public void callRPC(final String procedure, final JsonObject argumentsKw, final WAMPResultListener listener) {
        try {
            // The call is issued from the connection callback, so it waits for a current or
            // pending authentication.
            connect(
                    new WAMPConnectionListener(listener.isListenOnMainThread()) {
                        @Override
                        public void onSuccess() {
                            // A local copy keeps the null check and the call on the same client,
                            // even if disconnect clears the field meanwhile.
                            final WampClient wampClient1 = wampClient;
                            if (wampClient1 == null) {
                                if (listener != null) {
                                    listener.onFailure("Wamp Disconnnected while connecting");
                                }
                            } else {
                                // Each reply becomes onSuccess with its keyword arguments, and an
                                // error becomes onFailure with the throwable's message.
                                Observable<Reply> observable = wampClient1.call(procedure,
                                        EnumSet.of(CallFlags.DiscloseMe), null, argumentsKw);
                                if (listener.isListenOnMainThread()) {
                                    observable.observeOn(AndroidSchedulers.mainThread());
                                }
                                observable.subscribe(new Subscriber<Reply>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        callWampResultListenersOnFailure(throwable.getMessage(),
                                                Collections.singletonList(new WeakReference<>(
                                                        listener)));
                                    }

                                    @Override
                                    public void onNext(Reply reply) {
                                        callWampResultListenersOnSuccess(reply.keywordArguments(),
                                                Collections.singletonList(new WeakReference<>(
                                                        listener)));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            listener.onFailure(error);
                        }
                    }
            );
        } catch (Exception e) {
            listener.onFailure("Could not execute: " + e);
        }
    }

    public void publish(final String topic, final JsonObject argumentsKw, final boolean excludeMe, final WAMPResultListener listener) {
        // With excludeMe no flags are sent, so the WAMP default of not delivering to the publisher
        // applies; otherwise DontExcludeMe lets the publisher receive its own event.
        connect(new WAMPConnectionListener(listener.isListenOnMainThread()) {
            @Override
            public void onSuccess() {
                Observable<Long> observable;
                if (excludeMe) {
                    observable = wampClient.publish(topic, null, null, argumentsKw);
                } else {
                    observable = wampClient.publish(topic, EnumSet.of(PublishFlags.DontExcludeMe), null, argumentsKw);
                }
                if (listener.isListenOnMainThread()) {
                    observable.observeOn(AndroidSchedulers.mainThread());
                }

                observable.subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callWampResultListenersOnFailure(throwable.getMessage(), Collections.singletonList(new WeakReference<>(listener)));
                    }

                    @Override
                    public void onNext(Long publicationId) {
                        // The publication id is dropped, and the listener is told of success with
                        // null arguments.
                        callWampResultListenersOnSuccess(null, Collections.singletonList(new WeakReference<>(listener)));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }
        });
    }

    public void subscribe(final String topic, final WAMPResultListener listener) {
        // Re-subscribing replaces the topic's listener, so events go only to the latest caller.
        List<WeakReference<WAMPResultListener>> listeners = subscribers.get(topic);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Drop any existing subscription to the topic first
        unsubscribe(topic);

        // Only the given listener is kept for the topic
        listeners.clear();
        listeners.add(new WeakReference<>(listener));
        subscribers.put(topic, listeners);

        if (!isSubscribedToTopic(topic)) {
            connect(new WAMPConnectionListener(listener.isListenOnMainThread()) {
                        @Override
                        public void onSuccess() {
                            // Subscription errors are reported to the listener here, before they
                            // reach the subscribe call below.
                            Observable<Subscription> subscriptionObservable = wampClient.makeSubscription(topic, Void.class).doOnError(new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    callWampResultListenersOnFailure("Error while subscribing " + throwable.getMessage(), Collections.singletonList(new WeakReference<>(listener)));
                                }
                            });
                            if (listener.isListenOnMainThread()) {
                                subscriptionObservable.observeOn(AndroidSchedulers.mainThread());
                            }

                            subscriptionObservable.subscribe(new Action1<Subscription>() {
                                @Override
                                public void call(Subscription subscription) {
                                    // Storing the handle makes isSubscribedToTopic true and lets
                                    // unsubscribe cancel it; the listener is then acknowledged
                                    // with null arguments.
                                    subscriptions.put(topic, subscription);
                                    callWampResultListenersOnSuccess(null, Collections.singletonList(new WeakReference<>(listener)));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Already reported to the listener by doOnError.
                                }
                            });

                            // Events are a separate stream from the registration; each event goes
                            // to whatever listeners the subscribers map holds for the topic at
                            // that moment.
                            Observable<WampClient.Event> eventObservable = wampClient.makeEventObservable(topic);
                            if (listener.isListenOnMainThread()) {
                                subscriptionObservable.observeOn(AndroidSchedulers.mainThread());
                            }

                            Subscription eventSubscription = eventObservable.subscribe(new Action1<WampClient.Event>() {
                                @Override
                                public void call(WampClient.Event event) {
                                    callWampResultListenersOnSuccess(event.arguments(), subscribers.get(topic));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    callWampResultListenersOnFailure(throwable.getMessage(), subscribers.get(topic));
                                }
                            });
                            // Replacing the previous event subscription and unsubscribing it keeps
                            // one delivery per event for the topic.
                            Subscription previousEventSubscription = eventSubscriptions.put(topic, eventSubscription);
                            if (previousEventSubscription != null) {
                                previousEventSubscription.unsubscribe();
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            // The connection error text is replaced by the fixed message "Cannot
                            // subscribe".
                            listener.onFailure("Cannot subscribe");
                        }
                    }
            );
        }
    }

    /**
     * The event subscription is left in place, but since the topic's listener list is removed,
     * later events find a null list and reach no one.
     */
    public void unsubscribe(final String topic) {
        final Subscription subscription = subscriptions.get(topic);
        if (subscription != null)
        {
            subscription.unsubscribe();
            subscriptions.remove(topic);
        }
        subscribers.remove(topic);
    }

    final void registerRPCwithWampServer(final WampClient wampClient) {

        // The procedure name is "pri/subscriber/<user guid>", so a USER entity must already be in
        // Session.
        final String procedureName = String.format("pri/subscriber/%s", Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        Subscription subscription = wampClient.registerProcedure(procedureName).subscribe(new Action1<Request>() {
            @Override
            public void call(Request request) {
                final JsonObject args = request.keywordArguments();

                if (chatMessageSubscriber != null) {
                    chatMessageSubscriber.onNext(request);
                } else if (rpcRequestListeners != null) {
                    // Walks the live list so that references already cleared can be removed in
                    // place.
                    for (Iterator<WeakReference<WAMPResultListener>> listenerIterator = rpcRequestListeners.iterator(); listenerIterator.hasNext(); ) {
                        WeakReference<WAMPResultListener> wampRequestSubscriber = listenerIterator.next();
                        if (wampRequestSubscriber.get() != null) {
                            if (wampRequestSubscriber.get().isListenOnMainThread()) {
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The weak reference is read again on the main thread,
                                        // since it may have been cleared before the posted task
                                        // runs.
                                        final WAMPResultListener requestListener = wampRequestSubscriber.get();
                                        if (requestListener != null) {
                                            requestListener.onSuccess(args);
                                        }
                                    }
                                });
                            } else {
                                wampRequestSubscriber.get().onSuccess(args);
                            }
                        } else {
                            listenerIterator.remove();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Registration errors are only logged; no listener is told.
                Log.e(TAG, "Error caught while subscribing " + procedureName);
            }
        });
        // Recorded so that disconnect's clearSubscriptions forgets it along with the topic
        // handles.
        procedures.put(procedureName, subscription);
    }

    /**
     * Iterates over a copy and removes subscribers that have unsubscribed from the shared list.
     */
    final void emitCurrentState(ConnectionState state) {
        // Stays null until something subscribes to getConnectionState.
        if (this.connectionStateSubscribers != null) {
            for (Iterator<Subscriber<? super ConnectionState>> observer = new ArrayList<Subscriber<? super ConnectionState>>(connectionStateSubscribers).iterator(); observer.hasNext(); ) {
                Subscriber<? super ConnectionState> subscriber = observer.next();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(state);
                } else {
                    connectionStateSubscribers.remove(subscriber);
                }
            }
        }
    }

    public Observable<ConnectionState> getConnectionState() {
        // Emits no current value on subscribe; each subscriber sees only state changes emitted
        // after it joins.
        return Observable.create(new Observable.OnSubscribe<ConnectionState>() {
            @Override
            public void call(final Subscriber<? super ConnectionState> connectionStateSubscriber) {
                if (connectionStateSubscribers == null) {
                    // Created on first use and kept afterwards.
                    GSWAMPClient.this.connectionStateSubscribers = new ArrayList<>();
                }
                GSWAMPClient.this.connectionStateSubscribers.add(connectionStateSubscriber);
                // Unsubscribing removes the subscriber from the shared list, so emitCurrentState
                // stops reaching it.
                connectionStateSubscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        GSWAMPClient.this.connectionStateSubscribers.remove(connectionStateSubscriber);
                    }
                }));
            }
        });
    }
}
