/*
 * Holds the SDK's single hub: a lazily created instance that keeps the app id, the application
 * context, the game's current activity, the one SDK view shown over it, registered plugins and the
 * game's listeners. init() reads the server address from manifest meta-data, restores a stored
 * user into Session and connects the WAMP client. Once connected, it creates the CurrentUser,
 * flushes queued operations, fetches the unread count and, when the app has chat, the chat rooms,
 * and only then tells the observer. The game must forward its activity's resume and pause here,
 * because views are shown only over the activity from the last onResume. Unread count changes flow
 * from the monitor to the game's listener.
 */
package im.getsocial.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.notification.UnreadNotificationsCountMonitor;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.UI.builder.NotificationsViewBuilder;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.Plugin;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.NotificationsSummary;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the SDK. init() signs the app and its user in over WAMP; after that the hub
 * hands out the current user, the unread notifications count and the SDK's views, which it shows
 * over the game's activity.
 */
public class GetSocial {

    private static final String TAG = "GetSocial";

    public static final String VERSION = "2.0.0";
    public static final String API_VERSION = GetSocialBuildConfig.API_VERSION;
    public static final String SHARED_SECRET = "getsocial-sdk";
    /**
     * The server address is the app's setting: the manifest meta-data of this name.
     */
    public static final String WAMP_BASE_URL_KEY = "im.getsocial.sdk.WampBaseUrl";
    /**
     * Set only by init() and only when the meta-data key is present; otherwise both keep their
     * earlier value, which is null on a first start. API is the same address with a leading "ws"
     * turned into "http".
     */
    public static String WAMP_BASE_URL;
    public static String API;

    public interface OperationObserver {
        void onSuccess(String data);

        void onFailure(String errorMessage);
    }

    public enum Action {
        OPEN_ACTIVITIES,
        OPEN_FRIENDS_LIST,
        OPEN_SMART_INVITES,
        LIKE_ACTIVITY,
        LIKE_COMMENT
    }

    public enum ContentSource {
        ACTIVITY,
        COMMENT,
        PRIVATE_CHAT_MESSAGE,
        PUBLIC_CHAT_MESSAGE
    }

    public interface OnActionCompleteListener {
        void onActionComplete(boolean allowed);
    }

    /**
     * Asked before the SDK performs a user action; the game answers whether to prevent it.
     */
    public static abstract class OnActionPerformListener {

        public interface OnPreventActionCallback {
            void onIsPrevented(boolean isPrevented);
        }

        public abstract void onActionPerform(Action action, OnPreventActionCallback callback);

        /**
         * Adapts the prevent callback to the completion listener by negation: isPrevented true
         * reports allowed false, and isPrevented false reports allowed true.
         */
        public void onActionPerform(Action action, final OnActionCompleteListener listener) {
            onActionPerform(action, new OnPreventActionCallback() {
                @Override
                public void onIsPrevented(boolean isPrevented) {
                    listener.onActionComplete(!isPrevented);
                }
            });
        }
    }

    /**
     * Sees text the user wrote before it is sent: returns the text to send, or null to drop it.
     */
    public interface OnUserGeneratedContentListener {
        String onUserGeneratedContent(ContentSource source, String content);
    }

    public interface OnReferralDataReceivedListener {
        void onReferralDataReceived(List<Map<String, String>> referralData);
    }

    /**
     * Hears of a tap on a user's avatar, with the source identifier of the screen it was on;
     * returns whether it handled the tap.
     */
    public interface OnUserAvatarClickHandler {
        boolean onUserAvatarClick(User user, int source);
    }

    public interface OnUnreadNotificationsCountChangedListener {
        void onUnreadNotificationsCountChanged(int unreadNotificationsCount);
    }

    /**
     * Lazily created by getInstance(); the constructor is private, so all instance state below is
     * shared by the whole process.
     */
    private static GetSocial instance;
    private static final Configuration configuration = new Configuration();

    static {
        // Runs once when the class loads, before any caller can read the configuration.
        configuration.clear();
    }

    private static Context applicationContext;
    private String appId;
    private boolean initialized;
    private Activity activity;
    private View currentView;
    private CurrentUser currentUser;
    /**
     * Keyed by provider name; registering the same name again replaces the earlier plugin.
     */
    private final Map<String, Plugin> plugins = new HashMap<>();
    private OnUnreadNotificationsCountChangedListener onUnreadNotificationsCountChangedListener;
    private OnActionPerformListener onActionPerformListener;
    private OnUserAvatarClickHandler onUserAvatarClickHandler;
    private OnUserGeneratedContentListener onUserGeneratedContentListener;
    private OnReferralDataReceivedListener onReferralDataReceivedListener;

    public static synchronized GetSocial getInstance() {
        if (instance == null) {
            instance = new GetSocial();
        }
        return instance;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    private GetSocial() {
        // Registered once, since only one instance is ever built. The listener field is read at
        // each change, so a listener set later still gets the counts that follow.
        UnreadNotificationsCountMonitor.getInstance().addListener(new UnreadNotificationsCountMonitor.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                if (onUnreadNotificationsCountChangedListener != null) {
                    onUnreadNotificationsCountChangedListener.onUnreadNotificationsCountChanged(count);
                }
            }
        });
    }

    /**
     * Reads the server address, restores a stored user and authenticates. The observer hears of
     * success once the user and its unread count are known.
     */
    public void init(Context context, String appId, final OperationObserver observer) {
        // The application context is kept rather than the one passed in, so the static field
        // outlives any activity given here.
        applicationContext = context.getApplicationContext();
        this.appId = appId;
        try {
            ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString(WAMP_BASE_URL_KEY) != null) {
                WAMP_BASE_URL = metaData.getString(WAMP_BASE_URL_KEY);
                // Only the start of the string changes: a value starting with "wss" becomes
                // "https", and one starting with "ws" becomes "http"; the rest is untouched.
                API = WAMP_BASE_URL.replaceFirst("^ws", "http");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e, "No application info");
        }
        Internet.init(applicationContext);
        // The stored user is put into Session before the WAMP client connects. Session ignores
        // every call after its first.
        Session.getInstance().restore(applicationContext);
        // Set before the connection result is known, so isInitialized() is true while connecting
        // and after a failure; getCurrentUser() stays null until success.
        initialized = true;
        GSWAMPClient.getInstance().connect(new WAMPConnectionListener(true) {
            @Override
            public void onSuccess() {
                // The user is created only here, so getCurrentUser() returns null until the first
                // successful connection, and each later success replaces it.
                currentUser = new CurrentUser();
                // Queued operations are released only once a connection and a user exist.
                QueueableOperation.flushQueue();
                final Runnable done = new Runnable() {
                    @Override
                    public void run() {
                        if (observer != null) {
                            observer.onSuccess(currentUser.getGuid());
                        }
                    }
                };
                // Success is reported last: first the count, then the chat rooms if the app's
                // resource enables chat, then the observer with the user's guid. The refresh runs
                // its continuation on failure too, so a failed count does not block init.
                refreshUnreadNotificationsCount(new Runnable() {
                    @Override
                    public void run() {
                        AuthGame game = (AuthGame) Session.getInstance().get(Session.Entity.Type.APP).getResource();
                        if (game != null && game.isChatEnabled()) {
                            GetSocialChat.getInstance().refreshRooms(done);
                        } else {
                            done.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                if (observer != null) {
                    observer.onFailure(errorMessage);
                }
            }
        });
    }

    /**
     * Reads the user's notifications summary; the count reaches the listener when it changed.
     */
    void refreshUnreadNotificationsCount(final Runnable then) {
        GetSocialCommunication communication = new GetSocialCommunication("notifications/summary");
        communication.setWAMPRequest(true);
        // The cache is bypassed, so each refresh asks the server for the current count.
        communication.setUseCacheRead(false);
        communication.setObserver(new CommunicationObserver(true) {
            @Override
            protected void onComplete(Communication comm) {
                try {
                    JsonObject body = comm.getResponseBodyAsJSONObject();
                    NotificationsSummary summary = new ResourceFactory<>(NotificationsSummary.class, body).get(0);
                    if (summary != null) {
                        // The monitor gets the count together with the summary's timestamp; its
                        // listener, added in the constructor, passes changes on to the game.
                        UnreadNotificationsCountMonitor.getInstance().setNumber(summary.getUnreadNotificationsCount(), summary.getTimestamp());
                    }
                } catch (ParsingException | RuntimeException e) {
                    Log.w(TAG, e, "Unread notifications count not read");
                }
                if (then != null) {
                    then.run();
                }
            }

            @Override
            protected void onFailure(Communication comm) {
                if (then != null) {
                    then.run();
                }
            }
        });
        // Run directly on the calling thread instead of posted, unlike the profile updates in
        // CurrentUser.
        communication.run();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void registerPlugin(String providerName, Plugin plugin) {
        plugins.put(providerName, plugin);
    }

    public Plugin getPlugin(String providerName) {
        return plugins.get(providerName);
    }

    public Map<String, InvitePlugin> getInvitePlugins() {
        Map<String, InvitePlugin> invitePlugins = new HashMap<>();
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            // Only enabled invite plugins are returned, in a new map each call, so the caller can
            // change that map without touching the registry.
            if (entry.getValue() instanceof InvitePlugin && entry.getValue().isEnabled()) {
                invitePlugins.put(entry.getKey(), (InvitePlugin) entry.getValue());
            }
        }
        return invitePlugins;
    }

    public ActivitiesViewBuilder createActivitiesView() {
        return ActivitiesViewBuilder.construct();
    }

    /**
     * A group's feed, showing the activities that carry any of the tags.
     */
    public ActivitiesViewBuilder createActivitiesView(String group, List<String> tags) {
        // tags must not be null; it is copied into an array for the builder.
        return ActivitiesViewBuilder.construct(group, tags.toArray(new String[0]));
    }

    public NotificationsViewBuilder createNotificationsView() {
        return NotificationsViewBuilder.construct();
    }

    public SmartInviteViewBuilder createSmartInviteView() {
        return SmartInviteViewBuilder.construct(PluginUtils.Source.Developer);
    }

    public void setOnUnreadNotificationsCountChangedListener(OnUnreadNotificationsCountChangedListener listener) {
        this.onUnreadNotificationsCountChangedListener = listener;
    }

    public void setOnActionPerformListener(OnActionPerformListener listener) {
        this.onActionPerformListener = listener;
    }

    public OnActionPerformListener getOnActionPerformListener() {
        return onActionPerformListener;
    }

    public void setOnUserGeneratedContentListener(OnUserGeneratedContentListener listener) {
        this.onUserGeneratedContentListener = listener;
    }

    public String onUserGeneratedContentIntent(ContentSource source, String content) {
        // With no listener the text passes through unchanged; a listener's null return is handed
        // back to the caller as is.
        return onUserGeneratedContentListener == null ? content : onUserGeneratedContentListener.onUserGeneratedContent(source, content);
    }

    public void setOnReferralDataReceivedListener(OnReferralDataReceivedListener listener) {
        this.onReferralDataReceivedListener = listener;
    }

    public void onReferralDataReceivedIntent(List<Map<String, String>> referralData) {
        if (onReferralDataReceivedListener != null) {
            onReferralDataReceivedListener.onReferralDataReceived(referralData);
        }
    }

    public void setOnUserAvatarClickHandler(OnUserAvatarClickHandler handler) {
        this.onUserAvatarClickHandler = handler;
    }

    public boolean onUserAvatarClickIntent(User user) {
        // The source comes from the shown view when it is a ContentView, else 0. With no handler
        // the tap is reported as not handled.
        int source = currentView instanceof ContentView ? ((ContentView) currentView).getSourceIdentifier() : 0;
        return onUserAvatarClickHandler != null && onUserAvatarClickHandler.onUserAvatarClick(user, source);
    }

    public int getUnreadNotificationsCount() {
        return UnreadNotificationsCountMonitor.getInstance().getNumber();
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME, activity);
        // The count is refreshed on each resume, but only after init has connected, since
        // currentUser is set only then.
        if (currentUser != null) {
            refreshUnreadNotificationsCount(null);
        }
        if (currentView instanceof ContentView) {
            ((ContentView) currentView).onResume();
        }
    }

    public void onPause() {
        // Uses the activity stored by the last onResume. It is not cleared here, so showView can
        // still use it while the game is paused.
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE, activity);
        if (currentView instanceof ContentView) {
            ((ContentView) currentView).onPause();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Puts a view of the SDK over the game's activity, replacing the one shown.
     */
    public void showView(View view) {
        // Closing first pauses and detaches any shown view, so at most one SDK view sits over the
        // activity. With no activity the new view is dropped and none is shown.
        closeView();
        if (activity != null) {
            // Added over the activity's whole content, filling it in both directions.
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            currentView = view;
            if (view instanceof ContentView) {
                ((ContentView) view).onResume();
            }
        }
    }

    public boolean isViewOpen() {
        return currentView != null;
    }

    public void closeView() {
        if (currentView instanceof ContentView) {
            ((ContentView) currentView).onPause();
        }
        // A view with no ViewGroup parent is not removed from anything; it is just forgotten
        // below.
        if (currentView != null && currentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) currentView.getParent()).removeView(currentView);
        }
        currentView = null;
    }

    /**
     * A back press closes the SDK's view when one is shown; otherwise it is the game's.
     */
    public boolean handleBackButtonPressed() {
        // Returns true when the press closed a view, telling the game not to handle it itself.
        if (currentView != null) {
            closeView();
            return true;
        }
        return false;
    }
}
