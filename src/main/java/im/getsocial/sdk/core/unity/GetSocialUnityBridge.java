/*
 * Exposes the GetSocial SDK to a Unity game on Android through a single bridge object. A static
 * instance is built when the class loads, bound to the activity Unity reports as current, and
 * handed out by initBridge. Most calls that start work wrap the SDK call in a Runnable passed to
 * the inherited runOnUiThread, while plain getters read SDK state on the calling thread. Results
 * sent back to the game are flattened to strings, ints and JSON text: users are serialized,
 * referral maps become JSON arrays, and enums become their int values. Calls that need a current
 * user check isCurrentUserInitialized first, then fail or return empty values if the SDK has no
 * user yet.
 */
package im.getsocial.sdk.core.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.JsonArray;
import com.unity3d.player.UnityPlayer;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocialBuildConfig;
import im.getsocial.sdk.core.SubsystemHelper;
import im.getsocial.sdk.core.TargetPlatform;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.core.notification.UnreadNotificationsCountMonitor;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.rawdata.OnRawDataListener;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.unity.proxy.AddUserIdentityObserverProxy;
import im.getsocial.sdk.core.unity.proxy.OnActionPerformListenerProxy;
import im.getsocial.sdk.core.unity.proxy.OnReferralDataReceivedListener;
import im.getsocial.sdk.core.unity.proxy.OnUserAvatarClickListener;
import im.getsocial.sdk.core.unity.proxy.OnUserGeneratedContentListenerProxy;
import im.getsocial.sdk.core.unity.proxy.SubmitLeaderboardScoreListener;
import im.getsocial.sdk.core.unity.proxy.UnityInvitePlugin;
import im.getsocial.sdk.core.unity.proxy.callback.OperationStringCallbackProxy;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetSocialUnityBridge extends UnityBridgeBase {
    /**
     * Returned by the string getters when there is no current user or the requested field is null,
     * so those getters hand the game a non-null string.
     */
    private static final String EMPTY = "";
    /**
     * Created during class initialization, so the activity captured is whatever
     * UnityPlayer.currentActivity holds when this class is first loaded; nothing in this class
     * reassigns it afterwards.
     */
    private static GetSocialUnityBridge instance = new GetSocialUnityBridge(UnityPlayer.currentActivity);
    /**
     * Read only by init to skip queuing an SDK init; the isInitialized() method below asks the SDK
     * instead and does not read this field.
     */
    boolean isInitialized;
    Activity activity;
    GetSocial getSocial;

    /**
     * Tags analytics with the Unity platform and sets log verbosity before preInit and before the
     * GetSocial instance is fetched. It then turns off input text suggestions on the static
     * configuration that getConfiguration also returns.
     */
    private GetSocialUnityBridge(Activity activity) {
        this.activity = activity;

        Analytics.sdk = TargetPlatform.UNITY;

        if (!GetSocialBuildConfig.isMasterEnvironment()) {
            // Only non-master builds change verbosity; master builds keep the logger's default
            // level.
            Log.setVerbosityLevel(2);
        }
        SubsystemHelper.preInit(activity);
        getSocial = GetSocial.getInstance();
        GetSocial.getConfiguration().setInputTextSuggestionsEnabled(false);
    }

    /**
     * Creates nothing; each call returns the same instance built at class load.
     */
    public static GetSocialUnityBridge initBridge() {
        return instance;
    }

    /*
     * "Public" Bridge API
     */

    public void onPause() {
        // Lifecycle events are queued like every other SDK call, so they reach the SDK in the same
        // order as any other queued work.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSocial.onPause();
            }
        });
    }

    public void onResume() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSocial.onResume();
            }
        });
    }

    /**
     * Checks the field on the caller's thread and then queues the SDK init with the captured
     * activity. The caller's callback is passed straight through, so the SDK reports success or
     * failure directly.
     */
    public void init(final String appId, final OperationVoidCallback callback) {
        if (!isInitialized) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSocial.init(appId, activity, callback);
                }
            });
        }
    }

    /**
     * Evaluates getCurrentUser up to three times. With no user, or with a user whose guid is null,
     * the result is EMPTY rather than null.
     */
    public String getUserGuid() {
        return isCurrentUserInitialized() && getSocial.getCurrentUser().getGuid() != null ? getSocial.getCurrentUser().getGuid() : EMPTY;
    }

    public String getUserDisplayName() {
        return isCurrentUserInitialized() && getSocial.getCurrentUser().getDisplayName() != null ? getSocial.getCurrentUser().getDisplayName() : EMPTY;
    }

    public String getUserAvatarUrl() {
        return isCurrentUserInitialized() && getSocial.getCurrentUser().getAvatarUrl() != null ? getSocial.getCurrentUser().getAvatarUrl() : EMPTY;
    }

    /**
     * Returns false when there is no current user, so "no user" and "not anonymous" look the same
     * to the caller.
     */
    public boolean isUserAnonymous() {
        return isCurrentUserInitialized() && getSocial.getCurrentUser().isAnonymous();
    }

    /**
     * Returns the identity provider names, which are the keys of the user's identity map; their
     * order follows that map's key set.
     */
    public String[] getUserIdentities() {

        if (!isCurrentUserInitialized()) {
            // A zero-length array rather than null, so the game side can iterate without a null
            // check.
            return new String[0];
        }

        Set<String> identities = getSocial.getCurrentUser().getAllIdentities().keySet();

        // Sizing the target array from the key set lets toArray fill it in place instead of
        // allocating a second array.
        return identities.toArray(new String[identities.size()]);
    }

    public boolean userHasIdentityForProvider(String provider) {
        return isCurrentUserInitialized() && getSocial.getCurrentUser().hasIdentityForProvider(provider);
    }

    public String getUserIdForProvider(String provider) {
        // Returns EMPTY only when there is no user; otherwise the SDK's value is returned as is.
        return isCurrentUserInitialized() ? getSocial.getCurrentUser().getUserIdForProvider(provider) : EMPTY;
    }

    public void addUserIdentity(final String identityProviderId, final AddUserIdentityObserverProxy observerProxy) {
        if (!isCurrentUserInitialized()) {
            // This error is reported synchronously on the caller's thread before anything is
            // queued; only the queued path touches the user object.
            observerProxy.onError(new Exception("Current user is null, did you initialize the SDK?"));
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    getSocial.getCurrentUser().addIdentity(identityProviderId, observerProxy);
                }
            });
        }
    }

    public void removeUserIdentity(final String providerId, final OperationVoidCallback callback) {
        if (!isCurrentUserInitialized()) {
            // Same pattern as addUserIdentity: the failure goes out immediately, with no queued
            // work.
            callback.onFailure(new Exception("Current user is null, did you initialize the SDK?"));
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    getSocial.getCurrentUser().removeIdentity(providerId, callback);
                }
            });
        }
    }

    public void resetUser(final OperationVoidCallback callback) {
        if (!isCurrentUserInitialized()) {
            // Without a user there is nothing to reset, so the callback fails right away instead
            // of being queued.
            callback.onFailure(new Exception("Current user is null, did you initialize the SDK?"));
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    getSocial.getCurrentUser().reset(callback);
                }
            });
        }
    }

    /**
     * No current-user check here; the guid is passed to the SDK unchanged.
     */
    public void followUserByGuid(final String userGuid, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.followUser(userGuid, callback);
            }
        });
    }

    /**
     * Overload that picks the target by provider id and that provider's user id instead of by
     * guid.
     */
    public void followUserOnProvider(final String identityProviderId, final String userId, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.followUser(identityProviderId, userId, callback);
            }
        });
    }

    /**
     * Mirrors followUserByGuid, with the same absence of a current-user check.
     */
    public void unfollowUserByGuid(final String userGuid, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.unfollowUser(userGuid, callback);
            }
        });
    }

    /**
     * Provider-based counterpart of unfollowUserByGuid.
     */
    public void unfollowUserOnProvider(final String identityProviderId, final String userId, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.unfollowUser(identityProviderId, userId, callback);
            }
        });
    }

    /**
     * Fetches a page of followed users and sends it to the game as JSON array text. For example,
     * offset 0 and limit 20 yields up to 20 serialized users in one string. The current user is
     * read inside the Runnable with no null check.
     */
    public void getFollowing(final int offset, final int limit, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getCurrentUser().getFollowing(offset, limit, new OperationCallback<List<User>>() {
                    @Override
                    public void onSuccess(List<User> users) {
                        JsonArray userList = getJsonUserList(users, callback);
                        // A null list means getJsonUserList has already reported a failure, so
                        // skipping onSuccess keeps the callback to a single outcome.
                        if (userList != null) {
                            callback.onSuccess(userList.toString());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // Only the exception message crosses to the game side; the exception
                        // object itself is dropped.
                        callback.onFailure(e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Same flow as getFollowing, applied to the user's followers.
     */
    public void getFollowers(final int offset, final int limit, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getCurrentUser().getFollowers(offset, limit, new OperationCallback<List<User>>() {
                    @Override
                    public void onSuccess(List<User> users) {
                        JsonArray userList = getJsonUserList(users, callback);
                        if (userList != null) {
                            callback.onSuccess(userList.toString());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure(e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Each user is turned into a JSON object from its serialized form. If a user's text fails to
     * parse, callback.onFailure is called once and null is returned.
     */
    static JsonArray getJsonUserList(List<User> users, OperationStringCallbackProxy callback) {
        JsonArray userList = new JsonArray();
        // Users are added in list order. For example, two users that parse yield "[{...},{...}]",
        // and an empty list yields "[]".
        for (User user : users) {
            try {
                userList.add(GsonHelper.parseToJsonObject(user.serialize()));
            } catch (ParsingException e) {
                callback.onFailure("Failed to get following users");
                // Any objects already added are discarded, so the caller never receives a partial
                // array.
                return null;
            }
        }
        return userList;
    }

    /**
     * Adapts the SDK's string observer to the proxy callback, passing the saved content and error
     * text through unchanged.
     */
    public void getLastSave(final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getLastSave(new GetSocial.OperationObserver() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Fire-and-forget: there is no callback, so the game cannot learn whether the save succeeded.
     */
    public void save(final String content) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.save(content);
            }
        });
    }

    /**
     * Listener setters pass the game's listener through unchanged. Because the registration is
     * queued, it takes effect when the Runnable runs, not when this method returns.
     */
    public void setOnWindowStateChangeListener(final GetSocial.OnWindowStateChangeListener mOnWindowStateChangeListener) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnWindowStateChangeListener(mOnWindowStateChangeListener);
            }
        });
    }

    public void setOnInviteFriendsListener(final GetSocial.InviteFriendsListener mInviteFriendsListener) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnInviteFriendsListener(mInviteFriendsListener);
            }
        });
    }

    public void setOnUnreadNotificationsCountChangeListener(final GetSocial.OnUnreadNotificationsCountChangedListener mOnUnreadNotificationsCountChangedListener) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnUnreadNotificationsCountChangeListener(mOnUnreadNotificationsCountChangedListener);
            }
        });
    }

    /**
     * The JSON is turned into a view by UnityJsonBuilder inside the Runnable, so parsing happens
     * on the queued path rather than on the caller's thread.
     */
    public void showSerializedView(final String serializedView, final ViewBuilder.ViewBuilderActionObserver observer) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.showView(UnityJsonBuilder.getViewFromJsonString(serializedView), observer);
            }
        });
    }

    public void closeView(final boolean animated) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.closeView(animated);
            }
        });
    }

    public void restoreView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSocial.restoreView();
            }
        });
    }

    /**
     * Reports the SDK's own state, which can differ from the isInitialized field that init reads.
     */
    public boolean isInitialized() {
        return getSocial.isInitialized();
    }

    /**
     * Wraps the game's callback in a forwarding one. Unlike the identity methods, it does not
     * check for a current user first.
     */
    public void setUserDisplayName(final String displayName, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getCurrentUser().setDisplayName(displayName, new OperationVoidCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure(exception);
                    }
                });
            }
        });
    }

    /**
     * Same forwarding pattern as setUserDisplayName, applied to the avatar URL.
     */
    public void setUserAvatarUrl(final String avatarUrl, final OperationVoidCallback callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getCurrentUser().setAvatarUrl(avatarUrl, new OperationVoidCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure(exception);
                    }
                });
            }
        });
    }

    /**
     * The image is passed as raw bytes; unlike inviteFriendsUsingProvider, nothing is decoded
     * here.
     */
    public void postActivity(final String text, final byte[] imageBytes, final String link,
                             final String linkTitle, final String referralData, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.postActivity(text, imageBytes, link, linkTitle, referralData, new GetSocial.OperationObserver() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    public void setOnActionPerformListener(final OnActionPerformListenerProxy onActionPerformListenerProxy) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnActionPerformListener(new GetSocial.OnActionPerformListener() {
                    @Override
                    public void onActionPerform(GetSocial.Action action, ActionFinalizer finalizer) {
                        // The Action enum is reduced to its int value for the game. The finalizer
                        // is passed through so the game side can complete the action.
                        onActionPerformListenerProxy.onActionPerform(action.getIntValue(), finalizer);
                    }
                });
            }
        });
    }

    public void setOnActivityActionClickListener(final GetSocial.OnActivityActionClickListener activityActionClickCallback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnActivityActionClickListener(activityActionClickCallback);
            }
        });
    }

    public void setOnAppAvatarClickHandler(final GetSocial.OnAppAvatarClickHandler appAvatarClickCallback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnAppAvatarClickHandler(appAvatarClickCallback);
            }
        });
    }

    /**
     * Converts the clicked user to serialized text and the click target to an int before calling
     * the game's listener.
     */
    public void setOnUserAvatarClickHandler(final OnUserAvatarClickListener onUserAvatarClickHandler) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnUserAvatarClickHandler(new GetSocial.OnUserAvatarClickHandler() {
                    @Override
                    public boolean onUserAvatarClick(User user, int clickTargetIntValue) {
                        String serializedUser = user.serialize();
                        onUserAvatarClickHandler.onUserAvatarClick(serializedUser, clickTargetIntValue);
                        // Returns false to the SDK whatever the game's listener does; the
                        // listener's own result is not consulted.
                        return false;
                    }
                });
            }
        });
    }

    public void setOnInviteButtonClickListener(final GetSocial.OnInviteButtonClickListener onInviteButtonClickHandler) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnInviteButtonClickListener(onInviteButtonClickHandler);
            }
        });
    }

    public void setOnUserGeneratedContentListener(final OnUserGeneratedContentListenerProxy onUserGeneratedContentListenerProxy) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSocial.setOnUserGeneratedContentListener(new GetSocial.OnUserGeneratedContentListener() {
                    @Override
                    public String onUserGeneratedContent(GetSocial.ContentSource contentSource, String defaultContentValue) {
                        // The string the game returns becomes the content value handed back to the
                        // SDK. The content source enum crosses the bridge as its int value.
                        return onUserGeneratedContentListenerProxy.onUserGeneratedContent(contentSource.getIntValue(), defaultContentValue);
                    }
                });
            }
        });
    }

    public void setOnReferralDataReceivedListener(final OnReferralDataReceivedListener onReferralDataReceivedListener) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setOnReferralDataReceivedListener(new GetSocial.OnReferralDataReceivedListener() {
                    @Override
                    public void onReferralDataReceived(List<Map<String, String>> referralData) {
                        // Each referral map becomes one JSON object in list order. For example,
                        // two maps yield a two-element array, and an empty list yields "[]".
                        JsonArray referralDataList = new JsonArray();
                        for (Map<String, String> map : referralData) {
                            referralDataList.add(GsonHelper.createJsonObjectFromGenericMap(map));
                        }
                        onReferralDataReceivedListener.onReferralDataReceived(referralDataList.toString());
                    }
                });
            }
        });
    }

    public void registerInvitePlugin(final String pluginName, final UnityInvitePlugin unityInvitePlugin) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The game plugin is wrapped in InvitePluginAdapter so the SDK can treat it like
                // any native invite plugin.
                getSocial.registerInvitePlugin(pluginName, new InvitePluginAdapter(unityInvitePlugin));
            }
        });
    }

    public String getLanguage() {
        // Falls back to "en" when the SDK has no language set, calling getLanguage twice on the
        // non-null path.
        return getSocial.getLanguage() == null ? "en" : getSocial.getLanguage();
    }

    public void setLanguage(final String language) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.setLanguage(language);
            }
        });
    }

    public Configuration getConfiguration() {
        // Returns the same static configuration object the constructor adjusted, so changes made
        // through it are shared.
        return GetSocial.getConfiguration();
    }

    public int getNumberOfUnreadNotifications() {
        // The unread count comes from the monitor singleton, not from the GetSocial instance.
        return UnreadNotificationsCountMonitor.getInstance().getNumber();
    }

    public String[] getSupportedInviteProviders() {
        return getSocial.getSupportedInviteProviders();
    }

    /**
     * Converts game-side inputs into SDK types inside the Runnable before starting the invite.
     */
    public void inviteFriendsUsingProvider(final String provider, final String subject, final String text,
                                           final byte[] imageData, final String jsonReferralData) {
        runOnUiThread(new Runnable() {
            public void run() {
                Bitmap image = null;
                if (imageData != null) {
                    // BitmapFactory returns null for bytes it cannot decode, in which case the
                    // invite goes ahead without an image, just as when no bytes are given.
                    image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                }
                Map<String, String> referralData = null;
                try {
                    if (jsonReferralData != null) {
                        referralData = Utilities.jsonObjectToMap(GsonHelper.parse(jsonReferralData).getAsJsonObject());
                    }
                } catch (ParsingException e) {
                    // A parse failure is only logged; referralData stays null and the invite is
                    // still sent.
                    Log.w("Ignoring specified referral data, reason: internal error");
                }
                getSocial.inviteFriendsUsingProvider(provider, subject, text, image, referralData);
            }
        });
    }

    /**
     * Leaderboard calls return the SDK's raw data string unchanged; these methods do not parse it.
     */
    public void getLeaderboard(final String leaderboardId, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getLeaderboard(leaderboardId, new OnRawDataListener() {
                    @Override
                    public void onSuccess(String rawData) {
                        callback.onSuccess(rawData);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Overload that fetches several leaderboards by their ids in one request.
     */
    public void getLeaderboards(final List<String> leaderboardIds, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getLeaderboards(leaderboardIds, new OnRawDataListener() {
                    @Override
                    public void onSuccess(String rawData) {
                        callback.onSuccess(rawData);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Overload that pages through leaderboards by offset and limit instead of by id.
     */
    public void getLeaderboards(final int offset, final int limit, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                getSocial.getLeaderboards(offset, limit, new OnRawDataListener() {
                    @Override
                    public void onSuccess(String rawData) {
                        callback.onSuccess(rawData);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    public void getLeaderboardScores(final String leaderboardId, final int timeframe, final int offset, final int limit, final OperationStringCallbackProxy callback) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The timeframe int is mapped back to the SDK enum inside the Runnable, right
                // before the request is made.
                getSocial.getLeaderboardScores(leaderboardId, GetSocial.Timeframe.valueOfIntValue(timeframe), offset, limit, new OnRawDataListener() {
                    @Override
                    public void onSuccess(String rawData) {
                        callback.onSuccess(rawData);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        callback.onFailure(errorMessage);
                    }
                });
            }
        });
    }

    public void submitLeaderboardScore(final String leaderboardId, final int score, final SubmitLeaderboardScoreListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSocial.submitLeaderboardScore(leaderboardId, score, new GetSocial.OnOperationResultListener<Integer>() {
                    @Override
                    public void onSuccess(Integer scoreAfterSubmit) {
                        listener.onSuccess(scoreAfterSubmit);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // The failure is logged here before the same exception is forwarded to the
                        // game's listener.
                        Log.e(exception.getMessage());
                        listener.onFailure(exception);
                    }
                });
            }
        });
    }

    /**
     * Returns the SDK version constant; this and the next two getters read constants and queue
     * nothing.
     */
    public String getVersion() {
        return GetSocial.VERSION;
    }

    public String getEnvironment() {
        return GetSocialBuildConfig.ENVIRONMENT;
    }

    public String getApiVersion() {
        return GetSocial.API_VERSION;
    }

    /**
     * Shared gate for the user-dependent methods; it only checks whether the SDK currently holds a
     * user, on the calling thread.
     */
    final boolean isCurrentUserInitialized() {
        return getSocial.getCurrentUser() != null;
    }

    /**
     * A non-static inner class, so it can use the bridge's inherited runOnUiThread to dispatch
     * invites.
     */
    class InvitePluginAdapter extends InvitePlugin {

        UnityInvitePlugin unityInvitePlugin;

        public InvitePluginAdapter(UnityInvitePlugin unityInvitePlugin) {
            this.unityInvitePlugin = unityInvitePlugin;
        }

        @Override
        public boolean isAvailableForDevice(Context context) {
            // Because of short-circuit evaluation, the game plugin is only asked about the device
            // when the base plugin reports itself enabled.
            return isEnabled() && unityInvitePlugin.isAvailableForDevice(context);
        }

        @Override
        public void inviteFriends(final Context context, final String subject,
                                  final String text, final String imageUrl,
                                  final Bitmap imageBitmap, final InviteFriendsObserver inviteFriendsObserver) {

            // Queues the call and passes the SDK's observer through, so the game plugin reports
            // the invite result directly to the SDK.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unityInvitePlugin.inviteFriends(context, subject, text, imageUrl, imageBitmap, inviteFriendsObserver);
                }
            });
        }
    }
}
