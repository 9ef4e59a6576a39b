/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.airjawampa.connection.IPendingWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnection;
import im.getsocial.airjawampa.connection.IWampConnectionListener;
import im.getsocial.airjawampa.connection.IWampConnectionPromise;
import im.getsocial.airjawampa.connection.IWampConnector;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.subjects.AsyncSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.Subscriptions;

/**
 * One WAMP session over one connection: HELLO/WELCOME, then calls, publications, subscriptions and
 * registered procedures, each answer routed by its request id.
 */
public class WampClient {

    /**
     * Imitates the WAMP session client. open() connects and sends HELLO, and WELCOME marks the
     * session opened. Each call, publish, subscribe or register takes an id from one counter and
     * is kept in a map until the router's reply with that id arrives. onMessage routes replies,
     * events and invocations by those ids. closed() fails each request still waiting in pending
     * with wamp.error.no_session, then reports Disconnected if there was a session.
     */
    public static abstract class Status {
    }

    public static class Connected extends Status {
    }

    public static class Disconnected extends Status {
    }

    public static class Event {
        private final JsonObject arguments;

        Event(JsonObject arguments) {
            this.arguments = arguments;
        }

        public JsonObject arguments() {
            return arguments;
        }
    }

    private final IWampConnector connector;
    private final String realm;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WampClient");
        thread.setDaemon(true);
        return thread;
    });
    private final PublishSubject<Status> status = PublishSubject.create();
    private final Map<Long, Subject> pending = new HashMap<>();
    private final Map<Long, String> pendingTopics = new HashMap<>();
    private final Map<Long, String> subscriptionTopics = new HashMap<>();
    private final Map<String, PublishSubject<Event>> events = new HashMap<>();
    private final Map<Long, PublishSubject<Request>> procedures = new HashMap<>();
    private final Map<Long, PublishSubject<Request>> pendingProcedures = new HashMap<>();
    private IWampConnection connection;
    private boolean opened;
    private long nextId = 1;

    WampClient(IWampConnector connector, String realm) {
        this.connector = connector;
        this.realm = realm;
    }

    public Observable<Status> statusChanged() {
        return status;
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    public void open() {
        connector.connect(executor, new IPendingWampConnectionListener() {
            @Override
            public void connectSucceeded(IWampConnection newConnection) {
                synchronized (WampClient.this) {
                    connection = newConnection;
                }
                JsonObject roles = new JsonObject();
                for (String role : new String[]{"caller", "callee", "publisher", "subscriber"}) {
                    roles.add(role, new JsonObject());
                }
                JsonObject details = new JsonObject();
                details.add("roles", roles);
                send(new WampMessages.WampMessage(WampMessages.HELLO, realm, details));
            }

            @Override
            public void connectFailed(Throwable cause) {
                closed();
                status.onNext(new Disconnected());
            }
        }, new IWampConnectionListener() {
            @Override
            public void messageReceived(WampMessages.WampMessage message) {
                onMessage(message);
            }

            @Override
            public void transportClosed() {
                closed();
            }

            @Override
            public void transportError(Throwable cause) {
            }
        });
    }

    /**
     * In this stub the returned observable is empty and completes at once, without waiting for the
     * router's GOODBYE reply, unlike jawampa, whose close observable completes only once the
     * client has shut down.
     */
    public Observable<Void> close() {
        IWampConnection current;
        synchronized (this) {
            current = connection;
        }
        if (current != null) {
            send(new WampMessages.WampMessage(WampMessages.GOODBYE, new JsonObject(), "wamp.close.normal"));
            current.close(false, promise());
        }
        closed();
        return Observable.empty();
    }

    public Observable<Reply> call(String procedure, EnumSet<CallFlags> flags, JsonArray arguments, JsonObject argumentsKw) {
        AsyncSubject<Reply> reply = AsyncSubject.create();
        JsonObject options = new JsonObject();
        if (flags != null && flags.contains(CallFlags.DiscloseMe)) {
            options.addProperty("disclose_me", true);
        }
        long id = request(reply);
        send(new WampMessages.WampMessage(WampMessages.CALL, id, options, procedure,
                arguments != null ? arguments : new JsonArray(), argumentsKw != null ? argumentsKw : new JsonObject()));
        return reply;
    }

    public Observable<Long> publish(String topic, EnumSet<PublishFlags> flags, JsonArray arguments, JsonObject argumentsKw) {
        AsyncSubject<Long> published = AsyncSubject.create();
        JsonObject options = new JsonObject();
        options.addProperty("acknowledge", true);
        if (flags != null && flags.contains(PublishFlags.DontExcludeMe)) {
            options.addProperty("exclude_me", false);
        }
        long id = request(published);
        send(new WampMessages.WampMessage(WampMessages.PUBLISH, id, options, topic,
                arguments != null ? arguments : new JsonArray(), argumentsKw != null ? argumentsKw : new JsonObject()));
        return published;
    }

    /**
     * eventClass is ignored in this stub; events arrive untyped, as keyword-argument objects,
     * through makeEventObservable for the same topic.
     */
    public <T> Observable<Subscription> makeSubscription(String topic, Class<T> eventClass) {
        AsyncSubject<Subscription> subscribed = AsyncSubject.create();
        long id;
        synchronized (this) {
            id = request(subscribed);
            pendingTopics.put(id, topic);
        }
        send(new WampMessages.WampMessage(WampMessages.SUBSCRIBE, id, new JsonObject(), topic));
        return subscribed;
    }

    public synchronized Observable<Event> makeEventObservable(String topic) {
        PublishSubject<Event> subject = events.get(topic);
        if (subject == null) {
            subject = PublishSubject.create();
            events.put(topic, subject);
        }
        return subject;
    }

    public Observable<Request> registerProcedure(String name) {
        PublishSubject<Request> requests = PublishSubject.create();
        long id;
        synchronized (this) {
            id = nextId++;
            pendingProcedures.put(id, requests);
        }
        send(new WampMessages.WampMessage(WampMessages.REGISTER, id, new JsonObject(), name));
        return requests;
    }

    private synchronized long request(Subject subject) {
        long id = nextId++;
        pending.put(id, subject);
        return id;
    }

    private synchronized Subject answered(long id) {
        return pending.remove(id);
    }

    @SuppressWarnings("unchecked")
    void onMessage(WampMessages.WampMessage message) {
        switch (message.type()) {
            case WampMessages.WELCOME:
                synchronized (this) {
                    opened = true;
                }
                status.onNext(new Connected());
                break;
            case WampMessages.ABORT:
            case WampMessages.GOODBYE:
                closed();
                break;
            case WampMessages.RESULT: {
                Subject subject = answered(message.id(1));
                if (subject != null) {
                    subject.onNext(new Reply(message.keywordArguments(4)));
                    subject.onCompleted();
                }
                break;
            }
            case WampMessages.ERROR: {
                Subject subject = answered(message.id(2));
                if (subject != null) {
                    subject.onError(new ApplicationError(message.field(4).getAsString()));
                }
                break;
            }
            case WampMessages.PUBLISHED: {
                Subject subject = answered(message.id(1));
                if (subject != null) {
                    subject.onNext(message.id(2));
                    subject.onCompleted();
                }
                break;
            }
            case WampMessages.SUBSCRIBED: {
                final long subscriptionId = message.id(2);
                Subject subject;
                synchronized (this) {
                    subject = pending.remove(message.id(1));
                    subscriptionTopics.put(subscriptionId, pendingTopics.remove(message.id(1)));
                }
                if (subject != null) {
                    subject.onNext(Subscriptions.create(new Action0() {
                        @Override
                        public void call() {
                            synchronized (WampClient.this) {
                                subscriptionTopics.remove(subscriptionId);
                            }
                            send(new WampMessages.WampMessage(WampMessages.UNSUBSCRIBE, request(AsyncSubject.create()), subscriptionId));
                        }
                    }));
                    subject.onCompleted();
                }
                break;
            }
            case WampMessages.EVENT: {
                PublishSubject<Event> subject;
                synchronized (this) {
                    String topic = subscriptionTopics.get(message.id(1));
                    subject = topic == null ? null : events.get(topic);
                }
                if (subject != null) {
                    subject.onNext(new Event(message.keywordArguments(5)));
                }
                break;
            }
            case WampMessages.REGISTERED:
                synchronized (this) {
                    PublishSubject<Request> requests = pendingProcedures.remove(message.id(1));
                    if (requests != null) {
                        procedures.put(message.id(2), requests);
                    }
                }
                break;
            case WampMessages.INVOCATION: {
                PublishSubject<Request> requests;
                synchronized (this) {
                    requests = procedures.get(message.id(2));
                }
                if (requests != null) {
                    requests.onNext(new Request(message.keywordArguments(5)));
                }
                // In this stub each invocation is answered at once with an empty YIELD, whatever
                // the subscribers do, and the stub Request has no way to reply, unlike jawampa,
                // where the callee answers through the Request.
                send(new WampMessages.WampMessage(WampMessages.YIELD, message.id(1), new JsonObject()));
                break;
            }
            default:
                break;
        }
    }

    private void send(WampMessages.WampMessage message) {
        IWampConnection current;
        synchronized (this) {
            current = connection;
        }
        if (current != null) {
            current.sendMessage(message, promise());
        }
    }

    private void closed() {
        boolean wasOpened;
        Map<Long, Subject> failed;
        synchronized (this) {
            wasOpened = opened || connection != null;
            opened = false;
            connection = null;
            failed = new HashMap<>(pending);
            pending.clear();
        }
        for (Subject subject : failed.values()) {
            subject.onError(new ApplicationError("wamp.error.no_session"));
        }
        if (wasOpened) {
            status.onNext(new Disconnected());
        }
    }

    private static IWampConnectionPromise<Void> promise() {
        return new IWampConnectionPromise<Void>() {
            @Override
            public void fulfill(Void value) {
            }

            @Override
            public void reject(Throwable error) {
            }
        };
    }
}
