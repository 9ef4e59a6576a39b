package im.getsocial.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.Session.Entity;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.Controller;
import im.getsocial.sdk.UI.components.NotificationList;
import im.getsocial.sdk.UI.content.Activities;
import im.getsocial.sdk.UI.content.Chat;
import im.getsocial.sdk.UI.content.ChatList;
import im.getsocial.sdk.UI.content.Notifications;
import im.getsocial.sdk.UI.content.PostView;
import im.getsocial.sdk.UI.content.SmartInvite;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.gcm.GcmRegistrar;
import im.getsocial.sdk.gcm.GetSocialGcmBroadcastObserver;
import im.getsocial.sdk.core.gms.AdvertisingIdClient;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateUserWithProvider;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.DeleteSession;
import im.getsocial.sdk.operations.Discuss;
import im.getsocial.sdk.operations.GetGuid;
import im.getsocial.sdk.operations.GetLeaderboard;
import im.getsocial.sdk.operations.GetLeaderboardScores;
import im.getsocial.sdk.operations.GetLeaderboardsByIds;
import im.getsocial.sdk.operations.GetLeaderboardsByPage;
import im.getsocial.sdk.operations.GetSave;
import im.getsocial.sdk.operations.ManageGameCache;
import im.getsocial.sdk.operations.ManageUserCache;
import im.getsocial.sdk.operations.ReferralDataUrlUpdate;
import im.getsocial.sdk.operations.Save;
import im.getsocial.sdk.operations.SubmitLeaderboardScore;
import im.getsocial.sdk.operations.TrackInvitesReceived;
import im.getsocial.sdk.operations.UpdateAuthenticationInfo;
import im.getsocial.sdk.operations.UploadActivityWithImage;
import im.getsocial.sdk.plugins.AuthPlugin;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.Plugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.plugins.utils.InviteBuilder;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Leaderboard;
import im.getsocial.sdk.resources.LeaderboardScore;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.util.ConfigurationHelper;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides control over GetSocial's SDK. The SDK is most commonly used by using the default UI and
 * plugins.
 *
 * <h5>onNewIntent interceptor</h5>
 *
 * Invites are detected from the data URL of the intent that opened your activity. The SDK looks
 * for the <pre>request_ids</pre> (Facebook invites) and <pre>get_social_id</pre> (GetSocial
 * invites) query parameters. To let the SDK see intents delivered to an already running activity,
 * pass them on via <pre>onNewIntent()</pre>.
 *
 * <br><br>
 * Eg:
 *
 * <blockquote>
 * <pre>
 * public void onNewIntent(Intent intent) {
 *     GetSocial.getInstance().onNewIntent(intent);
 * }
 * </pre>
 * </blockquote>
 *
 */
public class GetSocial implements Internet.OnInternetIsConnectedChangedListener {

    public final static int VIEW_CURRENT = 1;
    public final static int VIEW_ACTIVITIES = 2;
    public final static int VIEW_CHAT = 3;
    public final static int VIEW_NOTIFICATIONS = 6;
    public final static int VIEW_INVITE = 8;

    public final static int LAYER_TYPE_VIEW = 1;
    public final static int LAYER_TYPE_DIALOG = 2;
    public final static int LAYER_TYPE_POP_UP_WINDOW = 3;

    public final static int ANIMATION_SCALE = 1;
    public final static int ANIMATION_FADE = 2;
    public final static int ANIMATION_FADE_AND_SCALE = 3;

    public final static int SCALE_MODE_PIXEL_PERFECT = 1;
    public final static int SCALE_MODE_FIXED_RATIO = 2;

    public final static int CONTENT_TYPE_ACTIVITY = 1;
    public final static int CONTENT_TYPE_COMMENT = 2;
    public final static int CONTENT_TYPE_PRIVATE_CHAT_MESSAGE = 3;
    public final static int CONTENT_TYPE_GROUP_CHAT_MESSAGE = 4;
    public final static int CONTENT_TYPE_PUBLIC_CHAT_MESSAGE = 5;

    /**
     * Passed as scoreType to GetLeaderboardScores.
     */
    public final static int SCORE_TYPE_WORLD = 1;
    public final static int SCORE_TYPE_FOLLOWING = 2;
    public final static int SCORE_TYPE_OTHERS = 3;

    public final static int LEADERBOARD_DIRECTION_ASC = 1;
    public final static int LEADERBOARD_DIRECTION_DESC = 2;

    /**
     * Keys read from the properties map in open() and postScreenshot().
     */
    public final static String PROPERTY_GROUP = "group";
    public final static String PROPERTY_TAGS = "tags";
    public final static String PROPERTY_TITLE = "title";
    public final static String PROPERTY_USER_ID = "userId";
    public final static String PROPERTY_PROVIDER_ID = "providerId";
    public final static String PROPERTY_ROOM_NAME = "roomName";
    public final static String PROPERTY_CONVERSATION_ID = "conversationId";
    public final static String PROPERTY_LEADERBOARD_ID = "leaderboardId";
    public final static String PROPERTY_INVITE_SUBJECT = "inviteSubject";
    public final static String PROPERTY_INVITE_TEXT = "inviteText";
    public final static String PROPERTY_INVITE_IMAGE = "inviteImage";
    public final static String PROPERTY_INVITE_REFERRAL_DATA = "inviteReferralData";
    public final static String PROPERTY_INVITE_SOURCE = "inviteSource";

    public final static String VERSION = GetSocialBuildConfig.VERSION_NAME;
    /**
     * In the master environment the host has no environment segment. Other environments insert the
     * environment name and a dot before the shared host suffix.
     * The app's setting, the manifest meta-data API_URL_KEY, replaces the whole address when it
     * is set (read as the hub is made).
     */
    public static String API = "https://api2." + (GetSocialBuildConfig.isMasterEnvironment() ? "" : GetSocialBuildConfig.ENVIRONMENT + ".") + "sdk-backend.example/api/" + GetSocialBuildConfig.API_PREFIX + "/";
    public final static String API_URL_KEY = "im.getsocial.sdk.ApiUrl";
    private static final String GET_SOCIAL_MAIN_THREAD = "GetSocial Main";

    private static GetSocial singleton;

    /**
     * Set to true only after a successful CheckGameInfo for an app that is not disabled.
     */
    boolean isGameAuthenticated = false;
    String key;


    Context applicationContext;
    Controller controller;
    /**
     * Compared by identity in onNewIntent to skip an intent that has already been handled.
     */
    Intent lastIntent;

    private Configuration configuration;
    protected OnLayerStateChangeListener onLayerStateChangeListener;
    private OnTakeScreenshotListener onTakeScreenShotListener;
    private OnUserAvatarClickHandler onUserAvatarClickHandler;
    private OnGameAvatarClickHandler onGameAvatarClickHandler;
    private InviteFriendsListener inviteFriendsListener;
    protected UserIdentityObserver userIdentityObserver;
    protected UserIdentityObserver.UserIdentity userIdentity = null;
    /**
     * Holds the last screenshot taken or set. postScreenshot() without a bitmap argument posts
     * this value.
     */
    Bitmap screenshotBitmap;

    OperationObserver gameAuthenticationObserver;
    OnNotificationsChangeListener onNotificationsChangeListener;
    private OnReferralDataReceivedListener onReferralDataReceivedListener;
    private OnInviteButtonClickListener onInviteButtonClickListener;
    private OnUserGeneratedContentListener onUserGeneratedContentListener;
    private OnActivityActionClickListener onActivityActionClickListener;

    /**
     * Only the first call uses the context. Later calls return the existing instance and ignore
     * the argument.
     */
    public static GetSocial getInstance(Context context) {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new GetSocial(context);
                }
            }
        }
        return singleton;
    }


    /**
     * This overload never creates the instance. It throws NullPointerException until
     * getInstance(Context) has been called once.
     */
    public static GetSocial getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    throw new NullPointerException();
                }
            }
        }
        return singleton;
    }

    public static Controller getController() {
        return getInstance().controller;
    }

    private GetSocial(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getString(API_URL_KEY) != null) {
                API = metaData.getString(API_URL_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e, "No application info");
        }

        Log.i("GetSocial SDK version " + VERSION + " initialized");
        Log.i("GetSocial API endpoint: " + API);

        // The singleton is published before the subsystems below are created. Any getInstance()
        // call made while the rest of this constructor runs therefore returns this object instead
        // of throwing.
        singleton = this;

        applicationContext = context.getApplicationContext();

        controller = new Controller();

        configuration = new Configuration();
        configuration.clear();

        Session.getInstance(applicationContext);

        // Advertising-id lookup starts here, because authenticateGame waits for it before touching
        // the session.
        AdvertisingIdClient.getReady(applicationContext);
        Internet.addOnIsConnectedChangedListener(this);

        NotificationCenter.getInstance();
        ChatInterface.getInstance();
        Analytics.getInstance(applicationContext);

        // The operation handler gets its context before the observers below are registered, since
        // those observers send operations.
        OperationHandler.getInstance().setContext(applicationContext);

        UserSession.getInstance().addUserSessionObserver(new UserSession.UserSessionObserver() {
            @Override
            public void onUserSessionUpdated(UserSession userSession) {
                UserSession.State state = userSession.getState();
                // Only the verified state builds a new identity, and only unidentified clears it.
                // Any other state leaves the last identity in place.
                if (state == UserSession.State.verified) {
                    GcmRegistrar.registerAsync(applicationContext);
                    userIdentity = new UserIdentityObserver.UserIdentity();
                    userIdentity.guid = userSession.getUser().getEntityBasic().getGuid();
                    userIdentity.displayName = userSession.getUser().getEntityBasic().getDisplayName();
                    userIdentity.avatarUrl = userSession.getUser().getEntityBasic().getAvatar();
                } else if (state == UserSession.State.unidentified) {
                    userIdentity = null;
                }
                // Observers are not notified while the session is verifying or cleaning. Every
                // other state reports the current identity, which is null after unidentified.
                if (state != UserSession.State.verifying && state != UserSession.State.cleaning) {
                    if (userIdentityObserver != null) {
                        userIdentityObserver.onUserIdentityUpdated(userIdentity);
                    }
                }
            }
        });

        // This observer is registered for the singleton's lifetime and is never removed in this
        // class.
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {

            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity newEntity) {
                switch (type) {
                    case GAME:
                        // Game checks run only once a key has been supplied. Each GAME entity
                        // change sends a new CheckGameInfo, including the re-put done in
                        // onInternetIsConnectedChanged.
                        if (key != null) {
                            CheckGameInfo operation = new CheckGameInfo(isGameAuthenticated);
                            operation.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operation) {
                                    CheckGameInfo checkGameInfoOperation = (CheckGameInfo) operation;
                                    // A disabled app fails the pending authentication observer and
                                    // clears it, so that observer fires at most once.
                                    // isGameAuthenticated stays unchanged and no plugins are
                                    // registered.
                                    if (checkGameInfoOperation.game.isSdkDisabled()) {
                                        Log.e("This app was disabled.");
                                        if (gameAuthenticationObserver != null) {
                                            gameAuthenticationObserver.onFailure();
                                            gameAuthenticationObserver = null;
                                        }
                                    } else {
                                        // Only the first successful check flips the flag and
                                        // reports success to the observer. The observer is then
                                        // dropped, so later checks do not notify it again.
                                        if (!isGameAuthenticated) {
                                            isGameAuthenticated = true;
                                            if (gameAuthenticationObserver != null) {
                                                gameAuthenticationObserver.onSuccess("");
                                                gameAuthenticationObserver = null;
                                            }
                                        }
                                        // Invite plugins and the game cache are refreshed on every
                                        // successful check, not only on the first one.
                                        PluginManager.getInstance().registerInvitePlugins(checkGameInfoOperation);
                                        OperationHandler.getInstance().sendOperation(new ManageGameCache());
                                    }
                                }

                                @Override
                                protected void onFailure(OperationBase operation) {
                                }
                            });
                            OperationHandler.getInstance().sendOperation(operation);
                        }
                        break;
                    case USER:
                        OperationHandler.getInstance().sendOperation(new ManageUserCache());
                        break;
                    default:
                        break;
                }
            }
        });

        NotificationCenter.getInstance().addOnNumbersChangedListener(new NotificationCenter.OnNumbersChangedListener() {
            @Override
            public void onNumbersChanged(int totalNumberOfNotifications, int totalNumberOfUnreadChatMessages) {
                if (onNotificationsChangeListener != null)
                    onNotificationsChangeListener.onNotificationsChange(totalNumberOfNotifications, totalNumberOfUnreadChatMessages);
            }
        });

        ConfigurationHelper.checkPushConfiguration(applicationContext);
        ConfigurationHelper.checkProxyActivityConfiguration(applicationContext);
    }

    public void onInternetIsConnectedChanged(boolean isConnected) {
        // On reconnect, an existing game entity is put again with its own guid and secret. This
        // triggers the GAME entity observer in the constructor, which repeats CheckGameInfo. With
        // no game entity yet, the stored key starts a full authentication instead.
        if (isConnected && !isGameAuthenticated) {
            Session session = Session.getInstance();
            if (session.has(Entity.Type.GAME)) {
                session.put(Entity.Type.GAME, session.get(Entity.Type.GAME).getGuid(), session.get(Entity.Type.GAME).getSecret());
            } else if (key != null) {
                authenticateGame();
            }
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Call this method in your activity's onResume event to prepare the SDK.
     *
     * @param activity The Activity's instance.
     */
    public void onResume(Activity activity) {
        // The controller is attached to the activity before the resume event fires and before the
        // intent is inspected, so UI work posted from either step has an activity.
        Internet.onResume(activity);
        controller.addToActivity(activity);
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);
        onNewIntent(activity.getIntent());
    }

    /**
     * @param intent The intent the activity was opened with; its data URL is checked for invites.
     */
    public void onNewIntent(Intent intent) {
        // onResume passes activity.getIntent() on every resume. The identity comparison with
        // lastIntent stops the same Intent object from being tracked twice. A different Intent
        // object with the same data is still processed.
        if (intent != null && lastIntent != intent) {
            lastIntent = intent;

            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                String requests = data.getQueryParameter("request_ids");
                if (requests != null) {
                    // The comma list becomes one id per element. For example, "11,22" gives
                    // ["11","22"], and String.split drops trailing empty entries, so "11,22,"
                    // gives the same two ids.
                    String[] ids = requests.split(",");
                    if (ids != null && ids.length > 0) {
                        Log.d("Facebook invite detected %s", requests);
                        TrackInvitesReceived operation = new TrackInvitesReceived();
                        operation.provider = "facebook";
                        operation.inviteIds = new JSONArray(Arrays.asList(ids));
                        OperationHandler.getInstance().sendOperation(operation);
                    }
                    // Once request_ids is present, the method returns even if no ids were tracked.
                    // get_social_id and push-intent handling are then skipped for this intent.
                    return;
                }
            }

            Uri data2 = intent.getData();
            if (data2 != null && data2.isHierarchical()) {
                String token = data2.getQueryParameter("get_social_id");
                if (token != null) {
                    Log.d("GetSocial invite detected %s", token);
                    ReferralDataUrlUpdate update = new ReferralDataUrlUpdate();
                    update.token = token;
                    OperationHandler.getInstance().sendOperation(update);
                    // A get_social_id token also ends processing, so push handling below runs only
                    // for intents that carry neither invite parameter.
                    return;
                }
            }

            // Push intents are handled at once only when a game entity exists and the game check
            // has succeeded. Otherwise handling waits for the first non-null GAME entity change.
            if (Session.getInstance().has(Entity.Type.GAME) && isGameAuthenticated) {
                GetSocialGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
            } else {
                Session.addEntityChangedObserver(new EntityChangedObserver(true) {
                    @Override
                    protected void onEntityChanged(Entity.Type entityType, Entity oldEntity, Entity newEntity) {
                        if (entityType == Entity.Type.GAME && newEntity != null) {
                            // The observer removes itself on its first match, so it handles at
                            // most one intent. It reads lastIntent when it fires, so it handles
                            // whichever intent was delivered most recently by then.
                            Session.removeOnEntityChangedObserver(this);
                            GetSocialGcmBroadcastObserver.processReceivedIntent(applicationContext, lastIntent);
                        }
                    }
                });
            }
        }
    }

    public void onInvalidSession() {
        Session session = Session.getInstance();
        // The session lock is held while the session is cleared, recreated and re-authenticated,
        // and it is released last.
        session.getLock().lock("onInvalidSession");
        try {
            session.clear();
            session.ensureSession();

            if (key != null) {
                authenticateGame();
            }
        } finally {
            session.getLock().unlock("onInvalidSession");
        }
    }

    /**
     * Call this method in your activity's onPause event to let the SDK know that you are done.
     */
    public void onPause() {
        Internet.onPause();
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);
    }

    /**
     * Call this method in your activity's onBackPressed event to allow a back button press to also
     * close the SDK View.
     *
     * @return Whether the SDK consumed the event (true), or the user can freely handle the event
     *         (false).
     */
    public boolean handleBackButtonPressed() {
        return getController().removeContentView();
    }

    /**
     * This method authenticates the game with the GetSocial platform. All data stored with the
     * GetSocial Platform is associated with an app, so this method must be called before the SDK
     * is used.
     *
     * @param key Your 40 character GetSocial key.
     */
    public void authenticateGame(String key) {
        authenticateGame(key, null);
    }

    /**
     * This method authenticates the game with the GetSocial platform. All data stored with the
     * GetSocial Platform is associated with an app, so this method must be called before the SDK
     * is used.
     *
     * @param key                        Your 40 character GetSocial key.
     * @param gameAuthenticationObserver Notified once the game is authenticated, or fails if the
     *                                   app was disabled.
     */
    public void authenticateGame(String key, OperationObserver gameAuthenticationObserver) {
        // The key and the observer are stored before the key is validated. A new call replaces any
        // previous observer, and that previous observer is then never notified.
        this.key = key;
        this.gameAuthenticationObserver = gameAuthenticationObserver;
        authenticateGame();
    }

    private void authenticateGame() {
        // Both public overloads and the reconnect and invalid-session paths come through here, so
        // a null key or one of any length other than 40 throws IllegalArgumentException on each of
        // them. The check runs before the advertising-id wait, so a bad key fails at once on the
        // caller's thread.
        if (key == null || key.length() != 40) {
            throw new IllegalArgumentException("Your GetSocial key must be 40 characters long.");
        }

        AdvertisingIdClient.callWhenReady(new AdvertisingIdClient.OnReadyListener() {
            @Override
            public void onReady(AdvertisingIdClient.Info info) {
                // The 40-character key holds two 20-character halves: characters 0 to 19 become
                // the game secret and characters 20 to 39 the game guid. For a key made of 20 'A's
                // followed by 20 'B's, the secret is the 'A' half and the guid is the 'B' half.
                // Swapping these two substring calls would send the halves the wrong way round.
                String gameGuid = key.substring(20, 40);
                String gameSecret = key.substring(0, 20);
                Session session = Session.getInstance();
                session.ensureSession();
                session.ensureGame(gameGuid, gameSecret);
                UserSession.getInstance().restore();
            }
        });
    }

    /**
     * Query this method to find out whether the app is authenticated yet.
     *
     * @return <b>TRUE</b> if the app has been authenticated yet, <b>FALSE</b> otherwise.
     */
    public boolean isGameAuthenticated() {
        return isGameAuthenticated;
    }

    /**
     * Tells you whether the chat module is enabled.
     *
     * @return <b>TRUE</b> if chat is enabled, <b>FALSE</b> otherwise.
     */
    public boolean isChatEnabled() {
        // Chat is reported as disabled until the game check has succeeded, regardless of the chat
        // module's own state.
        if (!isGameAuthenticated) {
            Log.w("isChatEnabled", "isChatEnabled() called before isGameAuthenticated() returns true");
            return false;
        }
        return ChatInterface.getInstance().isChatEnabled();
    }


    /**
     * Set a forced language code to the one specified. The param is an ISO 639-1 2 letter code that
     * represents one of the SDKs available languages.
     *
     * @param languageCode This parameter must be an ISO 639-1 code from <a
     *                     href="http://www.loc.gov/standards/iso639-2/php/code_list.php">this</a>
     *                     list.
     */
    public void setLanguage(String languageCode) {
        Localisation.setUserLanguageCode(languageCode);
    }

    /**
     * Fetches the language code in use by the app.
     *
     * @return The language code in use by the app as an ISO 639-1 2 letter code.
     */
    public String getLanguage() {
        return Localisation.getUserLanguageCode();
    }

    /**
     * Tells you whether the current user has been associated with an external network or not.
     *
     * @return TRUE if the user is authenticated and associated with an external network, FALSE
     *         otherwise.
     */
    public boolean isUserAuthenticated() {
        return UserSession.getInstance().getState() == UserSession.State.verified;
    }

    /**
     * Fetches a leaderboard object from your server, via a network request.
     *
     * @param leaderboardId The String Id for the leaderboard in question.
     * @param listener      A listener which gets called once the call has either succeeded or
     *                      failed.
     */
    public void getLeaderboard(final String leaderboardId, final OnOperationResultListener<Leaderboard> listener) {
        final GetLeaderboard getLeaderboardOperation = new GetLeaderboard();
        getLeaderboardOperation.leaderboardId = leaderboardId;
        getLeaderboardOperation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operationBase) {
                listener.onSuccess(getLeaderboardOperation.leaderboard);
            }

            @Override
            protected void onFailure(OperationBase operationBase) {
                Exception exception = new Exception("Could not get leaderboard");
                listener.onFailure(exception);
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardOperation);
    }

    /**
     * Fetches multiple leaderboard objects from your server, via a network request.
     *
     * @param leaderboardIds A List of all leaderboard Id for the leaderboards in question.
     * @param listener       A listener which gets called once the call has either succeeded or
     *                       failed.
     */
    public void getLeaderboards(List<String> leaderboardIds, final OnOperationResultListener<List<Leaderboard>> listener) {
        final GetLeaderboardsByIds getLeaderboardsByIdsOperation = new GetLeaderboardsByIds();
        // Copying into a HashSet removes duplicate ids and drops their order. For example,
        // ["a","b","a"] is requested as {a,b}.
        getLeaderboardsByIdsOperation.leaderboardIds = new HashSet<String>(leaderboardIds);
        getLeaderboardsByIdsOperation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operationBase) {
                listener.onSuccess(getLeaderboardsByIdsOperation.leaderboards.copy());
            }

            @Override
            protected void onFailure(OperationBase operationBase) {
                Exception exception = new Exception("Could not get leaderboard");
                listener.onFailure(exception);
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardsByIdsOperation);
    }

    /**
     * Fetches multiple leaderboard objects from your server via a network request.
     *
     * @param offset   Offset from which to start collecting leaderboards
     * @param count    Max count of the returned leaderboards
     * @param listener A listener which gets called once the call has either succeeded or failed.
     */
    public void getLeaderboards(int offset, int count, final OnOperationResultListener<List<Leaderboard>> listener) {
        final GetLeaderboardsByPage getLeaderboardsByPageOperation = new GetLeaderboardsByPage();
        getLeaderboardsByPageOperation.offset = offset;
        getLeaderboardsByPageOperation.count = count;
        getLeaderboardsByPageOperation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operationBase) {
                listener.onSuccess(getLeaderboardsByPageOperation.leaderboards.copy());
            }

            @Override
            protected void onFailure(OperationBase operationBase) {
                Exception exception = new Exception("Could not get leaderboard");
                listener.onFailure(exception);
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardsByPageOperation);
    }

    /**
     * Fetches a set of scores for a specific leaderboard.
     *
     * @param leaderboardId The String Id of the leaderboard for which the scores should be
     *                      returned.
     * @param skip          The amount of returned scores to skip, in order to go to a
     *                      specific page of results.
     * @param limit         The max amount of scores to return.
     * @param type          One of GetSocial.SCORE_TYPE_WORLD,
     *                      GetSocial.SCORE_TYPE_FOLLOWING or GetSocial.SCORE_TYPE_OTHERS as
     *                      defined above
     * @param listener      A listener which gets called once the call has either succeeded or
     *                      failed.
     */

    public void getLeaderboardScores(String leaderboardId,
                                     int skip,
                                     int limit,
                                     int type,
                                     final OnOperationResultListener<List<LeaderboardScore>> listener) {

        final GetLeaderboardScores getLeaderboardScoresOperation = new GetLeaderboardScores();
        getLeaderboardScoresOperation.leaderboardId = leaderboardId;
        getLeaderboardScoresOperation.offset = skip;
        getLeaderboardScoresOperation.count = limit;
        getLeaderboardScoresOperation.scoreType = type;
        getLeaderboardScoresOperation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operationBase) {
                listener.onSuccess(getLeaderboardScoresOperation.leaderboardScores.copy());
            }

            @Override
            protected void onFailure(OperationBase operationBase) {
                Exception exception = new Exception("Could not get leaderboard");
                listener.onFailure(exception);
            }
        });
        OperationHandler.getInstance().sendOperation(getLeaderboardScoresOperation);
    }

    /**
     * Submit a score to your leaderboard under the current user's GetSocial Id.
     *
     * @param leaderboardId The String Id of your leaderboard.
     * @param score         The amount of points you want to submit for the current user on the
     *                      specified leaderboard.
     * @param listener      A listener which receives the user's rank once the score has been
     *                      submitted, or an exception if the operation failed or was queued.
     */
    public void submitLeaderboardScore(final String leaderboardId, int score, final OnOperationResultListener<Integer> listener) {
        final SubmitLeaderboardScore submitLeaderboardScore = new SubmitLeaderboardScore();
        submitLeaderboardScore.leaderboardId = leaderboardId;
        submitLeaderboardScore.score = score;
        submitLeaderboardScore.setObserver(new QueueableOperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operationBase) {
                // The rank is taken from the operation after it completes and is passed boxed as
                // an Integer.
                listener.onSuccess(submitLeaderboardScore.rank);
            }

            @Override
            protected void onFailure(OperationBase operationBase) {
                Exception exception = new Exception("Operation failed");
                listener.onFailure(exception);
            }

            // A queued score is reported through onFailure with the message "Operation queued".
            // The listener therefore cannot use the exception alone to tell whether the score was
            // lost, and it receives no rank in that case.
            @Override
            protected void onQueue(OperationBase operationBase) {
                Exception exception = new Exception("Operation queued");
                listener.onFailure(exception);
            }
        });
        OperationHandler.getInstance().sendOperation(submitLeaderboardScore);
    }


    /**
     * This saves any string data you wish to the cloud for the current user, so that it can be
     * retrieved later.
     *
     * @param save Any string you wish to save for this user.
     */
    public void save(String save) {
        Save operation = new Save();
        // save() and getLastSave() use the same id, so getLastSave reads back what save wrote.
        operation.id = "";
        operation.data = save;
        OperationHandler.getInstance().sendOperation(operation);
    }

    /**
     * This loads saved data for the current user. Calling this method will perform a network
     * request, so an observer must be provided to know when this data is available to use.
     *
     * @param observer An observer which returns your saved string once it has been fetched.
     */
    public void getLastSave(OperationObserver observer) {
        getSave("", observer);
    }

    /**
     * Loads a saved data by its name for the current user.
     *
     * @param id       The save entry name
     * @param observer An observer which returns your saved string once it has been fetched.
     */

    void getSave(String id, OperationObserver observer) {
        GetSave getSaveOperation = new GetSave();
        getSaveOperation.id = id;
        getSaveOperation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // The request is sent even with a null observer. In that case the result is simply
                // not delivered.
                if (observer != null) {
                    try {
                        GetSave operation1 = (GetSave) operation;
                        JSONObject json = operation1.communication.getResponseBodyAsJSONObject();
                        // The saved string is the "data" field of the response body.
                        observer.onSuccess(json.getString("data"));
                    } catch (JSONException e) {
                        Log.e("GetSocial Exception", e, "");
                        observer.onFailure();
                    }
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (observer != null) {
                    observer.onFailure();
                }
            }
        });
        OperationHandler.getInstance().sendOperation(getSaveOperation);
    }

    /**
     * Allows you to set an OnLayerStateChangeListener.
     *
     * @param listener OnLayerStateChangeListener implementer.
     */
    public void setOnLayerStateChangeListener(OnLayerStateChangeListener listener) {
        // The previous listener is removed from the controller first, so only one SDK-set listener
        // stays registered.
        if (onLayerStateChangeListener != null) {
            controller.removeOnLayerStateChangeListener(onLayerStateChangeListener);
        }
        controller.addOnLayerStateChangeListener(listener);
        onLayerStateChangeListener = listener;
    }

    /**
     * Allows you to set an OnTakeScreenshotListener for taking screenshots.
     *
     * @param listener Implementer of an OnTakeScreenshotListener.
     */
    public void setOnTakeScreenshotListener(OnTakeScreenshotListener listener) {
        onTakeScreenShotListener = listener;
    }

    /**
     * @return The OnTakeScreenshotListener passed to setOnTakeScreenshotListener.
     */
    public OnTakeScreenshotListener getOnTakeScreenShotListener() {
        return onTakeScreenShotListener;
    }

    /**
     * Saves a screenshot of whatever is currently onscreen for the user.
     */
    public void takeScreenshot() {
        takeScreenshot(new OnScreenshotTakenListener() {
            @Override
            public void onScreenshotTaken(Bitmap screenshot) {
                Log.d("Screenshot taken");
            }
        });
    }


    /**
     * Saves a screenshot of whatever is currently onscreen for the user.
     *
     * @param listener An OnScreenshotTakenListener which gets called once a screenshot is saved in
     *                 memory.
     */
    public void takeScreenshot(final OnScreenshotTakenListener listener) {
        // Without a custom listener, the current activity's decor view is drawn child by child.
        // The decor view must already be laid out, because Bitmap.createBitmap throws on a zero
        // width or height. The callback then runs synchronously on the caller's thread.
        if (onTakeScreenShotListener == null) {
            //Default case - screenshot the activity the user has presumably been playing while this screenshot was called.
            ViewGroup v = (ViewGroup) controller.getActivity().getWindow().getDecorView();

            screenshotBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshotBitmap);

            for (int i = 0, n = v.getChildCount(); i < n; i++) {
                View child = v.getChildAt(i);
                // The SDK's own layer views are skipped, so an open GetSocial view does not appear
                // in the screenshot.
                if (!controller.isOurLayerView(child)) {
                    child.draw(canvas);
                }
            }
            listener.onScreenshotTaken(screenshotBitmap);
        } else {
            onTakeScreenShotListener.onTakescreenshot(new OnScreenshotTakenListener() {
                @Override
                public void onScreenshotTaken(Bitmap screenshot) {
                    // The listener's bitmap is drawn into a new bitmap owned by the SDK, so later
                    // changes to the listener's bitmap do not alter screenshotBitmap. Delivery to
                    // the caller is posted through the controller rather than made on the
                    // listener's thread.
                    screenshotBitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), screenshot.getConfig());
                    Canvas canvas = new Canvas(screenshotBitmap);
                    canvas.drawBitmap(screenshot, 0, 0, null);
                    controller.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onScreenshotTaken(screenshotBitmap);
                        }
                    });
                }
            });
        }
    }

    /**
     * Post an activity without user interaction
     *
     * @param text        The body text of the activity
     * @param image       The image attached to the activity
     * @param buttonTitle The text displayed by the button in the activity
     * @param action      The action of the activity (on click)
     * @param tags        The tags of the activity. Important to separate same tuype activities in the same group
     */
    public void postActivity(String text, byte[] image, String buttonTitle, String action, String tags, final OperationObserver observer) {
        // Without a user entity, the observer fails at once and nothing is sent.
        if (!Session.getInstance().has(Entity.Type.USER)) {
            //We don't have a user yet, exit early.
            if (observer != null) {
                observer.onFailure();
            }
            return;
        }
        Operation operation;
        if (image != null) {
            UploadActivityWithImage operationImage = new UploadActivityWithImage();
            operation = operationImage;
            operationImage.text = text;
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and the
            // upload then carries a null bitmap.
            operationImage.bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            operationImage.buttonText = buttonTitle;
            operationImage.action = action;
            operationImage.tags = tags;
        } else {
            Discuss operationDicuss = new Discuss();
            operation = operationDicuss;
            // Posts without an image are attached to the game's guid, so they need a game entity
            // in the session.
            operationDicuss.target = Session.getInstance().get(Entity.Type.GAME).getGuid();
            operationDicuss.comment = text;
            operationDicuss.buttonText = buttonTitle;
            operationDicuss.action = action;
            operationDicuss.tags = tags;
        }
        // Without an observer, no operation observer is attached and the result is not reported.
        if (observer != null) {
            operation.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    observer.onSuccess(null);
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    observer.onFailure();
                }
            });
        }
        OperationHandler.getInstance().sendOperation(operation);
    }


    /**
     * Call this method to open a dialog which allows your user to share a screenshot with
     * their friends.
     */
    public void postScreenshot() {
        postScreenshot(screenshotBitmap, null);
    }

    /**
     * Call this method to open a dialog which allows your user to share a screenshot with
     * their friends.
     *
     * @param properties A map of values you wish to pass to GetSocial.
     */
    public void postScreenshot(Map<String, String> properties) {

        postScreenshot(screenshotBitmap, properties);
    }

    private void postScreenshot(final Bitmap screenshotBitmap, final Map<String, String> properties) {
        // The bitmap parameter shadows the field. The Runnable therefore posts the screenshot
        // captured at call time, even if takeScreenshot replaces the field before the Runnable
        // runs.
        if (screenshotBitmap == null) {
            Log.e("GetSocial Exception", "Failed to post Screenshot because Screenshot was null");
        } else {
            // open() posts its own Runnable, so the restore of the current screen is queued before
            // the views built below.
            open(VIEW_CURRENT);
            controller.post(new Runnable() {
                @Override
                public void run() {
                    String group = null;
                    String title = null;
                    String tags = null;
                    if (properties != null && !properties.isEmpty()) {
                        title = properties.get(PROPERTY_TITLE);
                        group = properties.get(PROPERTY_GROUP);
                        tags = properties.get(PROPERTY_TAGS);
                    }

                    Activities activities = new Activities(controller.getActivity(), group, tags);
                    if (title != null) {
                        activities.setTitle(title);
                    }

                    // The activity feed is shown first and the post editor after it, so the editor
                    // sits above the feed.
                    controller.showContentView(activities);
                    PostView postView = new PostView(controller.getActivity(), tags);
                    postView.setImageBitmap(screenshotBitmap);
                    controller.showContentView(postView);
                }
            });
        }
    }

    /**
     * Set the screenshot image.
     *
     * @param bitmap Bitmap to set.
     */
    public void setScreenshotImage(Bitmap bitmap) {
        // Bitmap.createBitmap(Bitmap) returns an immutable bitmap, which may be the same object as
        // the argument.
        screenshotBitmap = Bitmap.createBitmap(bitmap);
    }

    /**
     * @param providerId unique identifier
     * @param plugin     plugin instance
     */
    public void registerPlugin(String providerId, Plugin plugin) {
        PluginManager.getInstance().registerPlugin(providerId, plugin);
    }

    /**
     * Returns all the registered invite providers that can be used for invitation using <code>inviteFriendsUsingProvider</code>.
     *
     * @return an array with the names of the supported invite providers.
     */
    public String[] getSupportedInviteProviders() {
        return PluginManager.getInstance().getPluginProvidersForType(applicationContext, InvitePlugin.class);
    }

    /**
     * Initiates an invitation flow for the selected _provider_ with the given pre-filled data.
     * @param provider    The name of the provider.
     * @param subject     An optional invite message suggestion.
     * @param text        An optional invite message suggestion.
     * @param image       An optional image to be used in the invitation.
     * @param referralData An optional referral data, map of key values providing additional referral data.
     *                    Here you can place your internal IDs which later can be used to identify the users
     *                    that invite happened to.
     */
    public void inviteFriendsUsingProvider(String provider,
                                           String subject,
                                           String text,
                                           Bitmap image,
                                           Map<String, String> referralData
    )
    {
        InviteBuilder.construct(applicationContext, provider)
                .setSubject(subject)
                .setText(text)
                .setImage(image)
                .setReferralData(referralData)
                .setSource(PluginUtils.Source.Developer)
                .send();
    }

    /**
     * Initiates user authentication with a chosen provider
     *
     * @param providerId     provider name.
     * @param authIdentities an authentication identities to use
     * @param observer       observer to track onComplete, onError, etc. events
     */
    public void verifyUserIdentity(final String providerId,
                                   final Map<String, String> authIdentities,
                                   final AuthPlugin.VerifyIdentityObserver observer
    ) {
        final AuthenticateUserWithProvider authenticateUser = new AuthenticateUserWithProvider(providerId, authIdentities);
        authenticateUser.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Provider authentication info is saved only after the server accepts it. On
                // failure the previously saved info stays.
                UserSession.getInstance().saveAuthenticationInfoForProvider(providerId, authIdentities);
                if (observer != null) {
                    observer.onComplete();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (observer != null) {
                    AuthenticateUserWithProvider op = (AuthenticateUserWithProvider) operation;
                    observer.onError(new GetSocialApiException(op.getErrorMessage(), op.getErrorCode()));
                }
            }
        });

        UserSession userSession = UserSession.getInstance();
        UserSession.State state = userSession.getState();

        // The outcome depends on the user session state. Verifying and cleaning are rejected
        // through observer.onError. Verified either updates the stored info or switches user.
        // Unidentified authenticates directly. Any other state sends nothing and calls no
        // observer.
        if (state == UserSession.State.verifying || state == UserSession.State.cleaning) {
            if (observer != null) {
                observer.onError(new Exception("Illegal state exception"));
            }
        } else if (state == UserSession.State.verified) {
            // When the same provider info is already stored, the update is only queued. The
            // observer reports completion at once, without waiting for the server.
            if (userSession.hasAuthenticationInfoForProvider(providerId, authIdentities)) {
                UpdateAuthenticationInfo updateAuthenticationInfo = new UpdateAuthenticationInfo(providerId, authIdentities);
                OperationHandler.getInstance().sendOperation(updateAuthenticationInfo);
                UserSession.getInstance().saveAuthenticationInfoForProvider(providerId, authIdentities);
                if (observer != null) {
                    observer.onComplete();
                }
            } else {
                // A verified user who verifies with different provider info first gets the session
                // deleted. Authentication is sent whether that delete succeeds or fails.
                DeleteSession operation = new DeleteSession();
                operation.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUser);
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        OperationHandler.getInstance().sendOperation(authenticateUser);
                    }
                });
                OperationHandler.getInstance().sendOperation(operation);
            }
        } else if (state == UserSession.State.unidentified) {
            OperationHandler.getInstance().sendOperation(authenticateUser);
        }
    }

    public void clearUserIdentity(String providerId, Map<String, String> authIdentities, final AuthPlugin.ClearIdentityObserver observer) {
        DeleteSession operation = new DeleteSession();
        operation.setObserver(new im.getsocial.sdk.observers.OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // Identity clearing in the plugin manager runs after the delete request, whatever
                // its outcome.
                PluginManager.getInstance().clearIdentity(applicationContext, observer);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                PluginManager.getInstance().clearIdentity(applicationContext, observer);
            }
        });
        OperationHandler.getInstance().sendOperation(operation);
    }

    /**
     * Sets the UserIdentityObserver used by GetSocial to observe user identity changes
     *
     * @param userIdentityObserver an observer to observe user identity changes
     */
    public void setUserIdentityObserver(UserIdentityObserver userIdentityObserver) {
        this.userIdentityObserver = userIdentityObserver;
    }

    /**
     * Returns UserIdentity instance representing currently verified user identity.
     *
     * @return null if user identity is unverified. Instance of UserIdentity otherwise
     */
    public UserIdentityObserver.UserIdentity getUserIdentity() {
        return userIdentity;
    }


    /**
     * Opens a chosen GetSocial view.
     *
     * @param view      One of <code>VIEW_CURRENT</code>, <code>VIEW_ACTIVITIES</code>,
     *                  <code>VIEW_CHAT</code>, <code>VIEW_NOTIFICATIONS</code>
     */
    public void open(int view) {
        open(view, null);
    }

    /**
     * Opens a chosen GetSocial view.
     *
     * @param view  One of <code>VIEW_CURRENT</code>, <code>VIEW_ACTIVITIES</code>,
     *              <code>VIEW_CHAT</code>, <code>VIEW_NOTIFICATIONS</code>
     * @param properties A map of values you wish to pass to GetSocial.
     *                   Use <code>PROPERTY_GROUP</code>, <code>PROPERTY_TAGS</code>
     *                   and <code>PROPERTY_TITLE</code> if you are opening up
     *                   the <code>VIEW_ACTIVITIES</code> view.
     *
     *                   <p>
     *                   Available properties:
     *                   <ul>
     *                   <li>PROPERTY_TITLE - Title displayed on the view</li>
     *                   <li>PROPERTY_USER_ID - Id of the user with which you want to establish One-to One conversation</li>
     *                   <li>PROPERTY_PROVIDER_ID - ProviderId of the user with which you want to establish One-to One conversation</li>
     *                   <li>PROPERTY_ROOM_NAME - Name of chat room which you want to join</li>
     *                   <li>PROPERTY_CONVERSATION_ID - Id of chat conversation which you want to establish/continue</li>
     *                   <li>PROPERTY_GROUP - group for view</li>
     *                   <li>PROPERTY_TAGS - tags for view</li>
     *                   <li>PROPERTY_INVITE_SUBJECT - invite subject</li>
     *                   <li>PROPERTY_INVITE_TEXT - invite message text</li>
     *                   <li>PROPERTY_INVITE_IMAGE - invite image url</li>
     *                   <li>PROPERTY_INVITE_REFERRAL_DATA - referral data</li>
     *                   <li>PROPERTY_INVITE_SOURCE - invite source</li>
     *                   </ul>
     *
     *                   Here is an example
     *                   <blockquote>
     *                   <pre>
     *                   Map<String, String> properties = new HashMap<>();
     *                   properties.put(GetSocial.PROPERTY_TITLE, "My new title");
     *                   // Params for activities [BEGIN]
     *                   properties.put(GetSocial.PROPERTY_GROUP, "new_group");
     *                   properties.put(GetSocial.PROPERTY_TAGS, "firstId,secondally");
     *                   // Params for activities [END]
     *                   </pre>
     *                   </blockquote>
     */
    public void open(final int view, final Map<String, String> properties) {
        // The view is built later on the controller's thread. properties is read at that time, so
        // changes the caller makes to the map before then are visible.
        controller.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = controller.getActivity();
                // Only the five VIEW_ constants are handled. Any other value is ignored.
                switch (view) {
                    case VIEW_CURRENT:
                        // VIEW_CURRENT does nothing when there is no screen to restore.
                        if (controller.canRestore()) {
                            controller.restoreScreen();
                        }
                        break;
                    case VIEW_ACTIVITIES:
                        Activities activities;
                        // An empty or null map uses the default feed. A non-empty map without
                        // group or tags passes null for the missing ones.
                        if (properties != null && !properties.isEmpty()) {
                            activities = new Activities(activity, properties.get(PROPERTY_GROUP), properties.get(PROPERTY_TAGS));
                        } else {
                            activities = new Activities(activity);
                        }
                        if(properties != null && properties.containsKey(PROPERTY_TITLE)){
                            activities.setTitle(properties.get(PROPERTY_TITLE));
                        }
                        controller.showContentView(activities);
                        break;
                    case VIEW_CHAT:
                        // When chat is disabled, or the game is not yet authenticated, VIEW_CHAT
                        // shows nothing.
                        if (isChatEnabled()) {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {

                                    // The keys are checked in a fixed order: user id first, then
                                    // conversation id, then room name. A non-empty map with none
                                    // of them shows nothing. Only an empty or null map opens the
                                    // chat list.
                                    if (properties != null && !properties.isEmpty()) {
                                        if (properties.containsKey(PROPERTY_USER_ID)) {
                                            if(properties.containsKey(PROPERTY_PROVIDER_ID)) {
                                                /**
                                                 * Get user's Guid by provider and its Id.
                                                 */
                                                GetGuid op = new GetGuid();
                                                op.provider = properties.get(PROPERTY_PROVIDER_ID);
                                                op.id = properties.get(PROPERTY_USER_ID);
                                                op.setObserver(new im.getsocial.sdk.observers.OperationObserver(true) {
                                                    @Override
                                                    protected void onSuccess(OperationBase operationBase) {
                                                        GetGuid op = (GetGuid) operationBase;
                                                        Session session = Session.getInstance();
                                                        String guid = op.guid;
                                                        // A chat is not opened with the current user. The
                                                        // guids are compared case-insensitively. A null guid
                                                        // from the lookup opens a chat built with a null
                                                        // dialog.
                                                        if (!session.has(Entity.Type.USER) || !(session.get(Entity.Type.USER).getGuid().equalsIgnoreCase(guid))) {
                                                            Chat chat;
                                                            if (guid == null) {
                                                                chat = Chat.constructForDialog(activity, null);
                                                            } else {
                                                                chat = Chat.constructForGuid(activity, guid);
                                                            }
                                                            if (properties.containsKey(PROPERTY_TITLE)) {
                                                                chat.setTitle(properties.get(PROPERTY_TITLE));
                                                            }
                                                            controller.showContentView(chat);
                                                        }
                                                    }

                                                    // A failed guid lookup opens nothing.
                                                    @Override
                                                    protected void onFailure(OperationBase operationBase) {
                                                    }
                                                });
                                                OperationHandler.getInstance().sendOperation(op);
                                            } else {
                                                Session session = Session.getInstance();
                                                // Without a provider id, PROPERTY_USER_ID is taken
                                                // directly as a GetSocial guid.
                                                String guid = properties.get(PROPERTY_USER_ID);
                                                if (!session.has(Entity.Type.USER) || !guid.equalsIgnoreCase(session.get(Entity.Type.USER).getGuid())) {
                                                    controller.showContentView(Chat.constructForGuid(activity, guid));
                                                }
                                            }
                                        } else if (properties.containsKey(PROPERTY_CONVERSATION_ID)) {
                                            ChatInterface.getInstance().getDialogByDialogId(properties.get(PROPERTY_CONVERSATION_ID), new ChatInterface.OnDialogListener() {
                                                @Override
                                                public void onDialog(Dialog dialog) {
                                                    if (dialog != null) {
                                                        controller.showContentView(Chat.constructForDialog(activity, dialog));
                                                    }
                                                }
                                            });
                                        } else if (properties.containsKey(PROPERTY_ROOM_NAME)) {
                                            Chat chat = Chat.constructForRoomName(activity, properties.get(PROPERTY_ROOM_NAME));
                                            controller.showContentView(chat);
                                            // The room title is set after the chat has been shown.
                                            if (properties.containsKey(PROPERTY_TITLE)) {
                                                chat.setTitle(properties.get(PROPERTY_TITLE));
                                            }
                                        }
                                    } else {
                                        controller.showContentView(new ChatList(activity));
                                    }
                                }
                            });
                        }
                        break;
                    case VIEW_NOTIFICATIONS:
                        // Both branches need an authenticated user. The chat-enabled state chooses
                        // between the two notification views.
                        if (isChatEnabled()) {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {
                                    controller.showContentView(new Notifications(activity));
                                }
                            });
                        } else {
                            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                                @Override
                                public void onAuthenticatedUser() {
                                    controller.showContentView(new NotificationList(activity));
                                }
                            });
                        }
                        break;
                    case VIEW_INVITE:
                        String subject = null, text = null, image = null;
                        PluginUtils.Source source = PluginUtils.Source.Developer;
                        Map<String, String> referralData = null;
                        if (properties != null && !properties.isEmpty()) {
                            subject = properties.get(PROPERTY_INVITE_SUBJECT);
                            text = properties.get(PROPERTY_INVITE_TEXT);
                            image = properties.get(PROPERTY_INVITE_IMAGE);
                            if (properties.containsKey(PROPERTY_INVITE_SOURCE)) {
                                // Enum.valueOf requires the exact constant name and throws
                                // IllegalArgumentException inside this Runnable for anything else.
                                // The names written by onInviteButtonClickListenerIntent always
                                // match.
                                source = PluginUtils.Source.valueOf(properties.get(PROPERTY_INVITE_SOURCE));
                            } else {
                                source = PluginUtils.Source.Developer;
                            }
                            if (properties.containsKey(PROPERTY_INVITE_REFERRAL_DATA)) {
                                try {
                                    // Referral data must be a JSON object string. If it cannot be
                                    // parsed, referralData stays null and the invite screen still
                                    // opens.
                                    referralData = Utilities.jsonObjectToMap(new JSONObject(properties.get(PROPERTY_INVITE_REFERRAL_DATA)));
                                } catch (JSONException e) {
                                }
                            }
                        }
                        controller.showContentView(new SmartInvite(activity, subject, text, image, referralData, source));
                        break;
                }
            }
        });
    }


    /**
     * Closes the GetSocial view if it was opened.
     */
    public void close() {
        controller.close(false);
    }

    /**
     * Sets the <code>InviteFriendsListener</code> to know when the invite button is pressed and when contacts are invited.
     */
    public void setInviteFriendsListener(InviteFriendsListener inviteFriendsListener) {
        this.inviteFriendsListener = inviteFriendsListener;
    }

    /**
     * Returns the <code>InviteFriendsListener</code>, if one has been set.
     *
     * @return <code>InviteFriendsListener</code>
     */
    public InviteFriendsListener getInviteFriendsListener() {
        return inviteFriendsListener;
    }


    /**
     * Sets the <code>OnUserAvatarClickHandler</code> that gets called when a user's avatar is clicked.
     */
    public void setOnUserAvatarClickHandler(OnUserAvatarClickHandler onUserAvatarClickHandler) {
        this.onUserAvatarClickHandler = onUserAvatarClickHandler;
    }

    /**
     * Called internally when a user's avatar is clicked
     */
    public void onUserAvatarClickIntent(final String guid) {
        boolean ret = false;
        if (onUserAvatarClickHandler != null)
            ret = onUserAvatarClickHandler.onUserAvatarClick(guid);

        // A handler returning true consumes the click. Otherwise a chat opens, with the guid
        // passed as PROPERTY_USER_ID and no provider id.
        if (!ret) { // Nobody is listening for the Intent, so let's do our default behaviour and open a chat with the user
            Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                @Override
                public void onAuthenticatedUser() {
                    final Map<String, String> props = new HashMap<>();
                    props.put(PROPERTY_USER_ID, guid);
                    GetSocial.getInstance().open(VIEW_CHAT, props);
                }
            });
        }
    }

    /**
     * Sets the <code>OnGameAvatarClickHandler</code> that gets called when the game's avatar is clicked.
     */
    public void setOnGameAvatarClickHandler(OnGameAvatarClickHandler onGameAvatarClickHandler) {
        this.onGameAvatarClickHandler = onGameAvatarClickHandler;
    }

    /**
     * Called internally when the game's avatar is clicked
     */
    public void onGameAvatarClickIntent() {
        boolean ret = false;
        if (onGameAvatarClickHandler != null)
            ret = onGameAvatarClickHandler.onGameAvatarClick();

        if (!ret) {
        }
    }

    /**
     * Allows you to set an <code>OnLoginRequestListener</code>.
     *
     * @param listener OnLoginRequestListener implementer.
     */
    public void setOnLoginRequestListener(OnLoginRequestListener listener) {
        Authenticator.getInstance().setOnLoginRequestListener(listener);
    }

    /**
     * Returns the <code>OnLoginRequestListener</code> set through setOnLoginRequestListener.
     *
     * @return OnLoginRequestListener object.
     */
    public OnLoginRequestListener getOnLoginRequestListener() {
        return Authenticator.getInstance().getOnLoginRequestListener();
    }

    /**
     * Sets an <code>OnNotificationsChangeListener</code> that gets called when the number of
     * unread Notifications and ChatMessages changes.
     */
    public void setOnNotificationsChangeListener(OnNotificationsChangeListener listener) {
        onNotificationsChangeListener = listener;
    }


    /**
     * Sets an <code>OnActivityActionClickListener</code> that gets called when action button is
     * clicked on activity.
     *
     * @param listener An OnActivityActionClickListener. The String passed to it will be the action
     *                 which you set when you uploaded the activity via <code>postActivity()</code>.
     */
    public void setOnActivityActionClickListener(OnActivityActionClickListener listener) {
        onActivityActionClickListener = listener;
    }


    public OnActivityActionClickListener getOnActivityActionClickListener() {
        return onActivityActionClickListener;
    }

    /**
     * Sets an <code>OnReferralDataReceivedListener</code> that gets called when referral data is received.
     *
     * @param listener An OnReferralDataReceivedListener.
     */
    public void setOnReferralDataReceivedListener(OnReferralDataReceivedListener listener) {
        onReferralDataReceivedListener = listener;
    }

    /**
     * Called internally when referral data has been received.
     */
    public void onReferralDataReceivedIntent(List<Map<String, String>> referralData) {
        if (onReferralDataReceivedListener != null)
            onReferralDataReceivedListener.onReferralDataReceived(referralData);
    }

    /**
     * Sets the <code>OnInviteButtonClickListener</code>  that gets called when an invite button is pressed.
     *
     * @param listener An OnInviteButtonClickListener.
     */
    public void setOnInviteButtonClickListener(OnInviteButtonClickListener listener) {
        onInviteButtonClickListener = listener;
    }

    /**
     * Called internally when the invite button is pressed.
     */
    public void onInviteButtonClickListenerIntent(PluginUtils.Source source) {
        boolean ret = false;
        if (onInviteButtonClickListener != null)
            ret = onInviteButtonClickListener.onInviteButtonClick();

        // The source travels to open() as its enum name, which the VIEW_INVITE branch turns back
        // into the enum with valueOf.
        if (!ret) {  // Nobody is listening for the Intent, so let's do our default behaviour
            Map<String, String> arg = new HashMap<>();
            arg.put(PROPERTY_INVITE_SOURCE, source.name());
            open(VIEW_INVITE, arg);
        }
    }


    /**
     * Sets the <code>OnUserGeneratedContentListener</code> that gets called when user generates content
     * via GetSocial UI and gives the developer a chance to transform the content before it's sent to the server.
     *
     * The original content is replaced with the value returned by the listener's
     * <code>onUserGeneratedContent</code> method.
     *
     * @param listener An OnUserGeneratedContentListener.
     */
    public void setOnUserGeneratedContentListener(OnUserGeneratedContentListener listener) {
        onUserGeneratedContentListener = listener;
    }


    /**
     * Called internally when the user generated content happens from GetSocial UI.
     */
    public String onUserGeneratedContentIntent(int type, String text) {
        // Without a listener, the text is returned unchanged. With one, its return value replaces
        // the content.
        String result = text;
        if(onUserGeneratedContentListener != null) {
            result = onUserGeneratedContentListener.onUserGeneratedContent(type, text);
        }
        return result;
    }


    static public interface OnTakeScreenshotListener {
        void onTakescreenshot(OnScreenshotTakenListener listener);
    }

    static public interface OnScreenshotTakenListener {
        void onScreenshotTaken(Bitmap screenshot);
    }

    /**
     * onSuccess receives an empty string after game authentication, the saved data from getSave,
     * and null after postActivity.
     */
    static public interface OperationObserver {
        void onSuccess(String save);

        void onFailure();
    }

    static public interface OnOperationResultListener<OperationResult> {
        void onSuccess(OperationResult operationResult);

        void onFailure(Exception exception);
    }

    static public interface OnLayerStateChangeListener {
        void onOpen();

        void onClose();
    }

    /**
     * An interface to observe the user identity changes and perform necessary actions in your
     * application. It is notified when a user identity is verified or cleared, so that you may know
     * which user you are playing as and adapt to the changes in your game.
     */
    static public interface UserIdentityObserver {
        /**
         * The type of the object passed in via the onUserIdentityUpdated event.
         */
        public static class UserIdentity {
            /**
             * These fields are filled by the SDK when a user is verified; callers only read them.
             */
            String guid;
            String displayName;
            String avatarUrl;

            public String getGuid() {
                return guid;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }
        }


        /**
         * The method invoked whenever a valid user identity is obtained, or when the user is logged
         * out.
         *
         * @param userIdentity An object which encloses the new user's GUID and display name, or null
         *                     if the user is unidentified.
         */
        public void onUserIdentityUpdated(UserIdentity userIdentity);
    }

    /**
     * An interface to be informed when someone is inviting their friends.
     */
    static public interface InviteFriendsListener {
        /**
         * This method is called when user press the invite button.
         */
        void onInviteFriendsIntent();

        /**
         * This method is called for every friends that the current user has invited to his app.
         *
         * @param count The ammount of contacts invited.
         */
        void onInvitedFriends(int count);
    }

    /**
     * An interface to handle clicks on avatars of different users around the SDK
     * For example, when a comment is posted in a activity, this interface will fire if the commentor's avatar
     * is clicked for that comment.
     */
    static public interface OnUserAvatarClickHandler {
        /**
         * This method will be called when a user avatar is clicked, and pass in the guid of that user
         *
         * @param guid A unique Global Id that is associated with the clicked user.
         */
        boolean onUserAvatarClick(String guid);
    }

    /**
     * An interface to handle clicks on the current game's avatar that is displayed within the SDK
     * For example, when a comment is posted in an activity, this interface will fire if the
     * avatar for that comment (containing the current game's icon) is clicked.
     */
    static public interface OnGameAvatarClickHandler {
        /**
         * This method will be called when the current game's avatar is clicked.
         */
        boolean onGameAvatarClick();
    }

    /**
     * An interface for to work with a login flow that may already exist in your game.
     * You should implement this interface, and set it as the current OnLoginRequestListener using the
     * GetSocial.setOnLoginRequestListener(OnLoginRequestListener listener) method.
     */
    static public interface OnLoginRequestListener {
        /**
         * Event will be called when a UI wants to login user.
         */
        void onLoginRequest();
    }

    /**
     * An interface for querying about the number of unread Notifications and ChatMessages.
     * You should implement this interface, and set it as the current OnNotificationsChangeListener using the
     * GetSocial.setOnNotificationsChangeListener(OnNotificationsChangeListener listener) method.
     * The method gets called everytime the number of unread Notifications and ChatMessages changes,
     * and the newest values are provided via this observer.
     */
    static public interface OnNotificationsChangeListener {
        /**
         * Event will be called when the number of unread Notifications and ChatMessages changes.
         *
         * @param unreadNotifications   number of unread Notifications.
         * @param unreadChatMessages    number of unread chat messages.
         */
        void onNotificationsChange(int unreadNotifications, int unreadChatMessages);
    }

    /**
     * This is the listener for ReferralDataUrl invites. Implement this in your game to get received referral data.
     */
    static public interface OnReferralDataReceivedListener {

        /**
         * @param referralData An map containing all keys and referral values added to referral data before sending a link.
         *
         */
        void onReferralDataReceived(List<Map<String, String>> referralData);
    }

    public interface OnInviteButtonClickListener {

        /**
         * Gets called when invite button is clicked. This gives the chance to the developer to perform the action after the invite button is clicked.
         * For example, take the user to the invite friends screen.
         *
         * Returning <code>TRUE</code> means you have consumed the intent (you will handle displaying the invite friends screen).
         * Returning <code>FALSE</code> will invoke the invite friends screen.
         * @return true if developer consumed the event and false otherwise
         */
        boolean onInviteButtonClick();
    }

    /**
     * This listener enables you to handle activity action clicks in your game.
     */
    public interface OnActivityActionClickListener {
        /**
         * The method called when an activity's CTA button is clicked.
         */
        void onActivityActionClick(String navigateTo);
    }

    /**
     * This listener enables you to receive/modify user generated content.
     */
    public interface OnUserGeneratedContentListener {
        /**
         * The method called when an user generates content in GetSocial UI Activities/Chats, etc..
         */
        String onUserGeneratedContent(int contentType, String content);
    }
}
