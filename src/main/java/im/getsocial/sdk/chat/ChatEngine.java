/*
 * Runs the chat connection on its own thread, driven by events taken from ChatInterface. While
 * down, the loop reads only configuration events, collecting credentials, connectivity and the two
 * GetSocial users. Once all are present and chat is enabled, it configures QuickBlox and runs the
 * Procedures setup steps in order. While up, it passes request events to Procedures and posts any
 * results to listeners through the GetSocial controller. Any exception, or losing one of the
 * conditions, tears the connection down, and later loop passes try again.
 */
package im.getsocial.sdk.chat;

import android.annotation.SuppressLint;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChatManager;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LogLevel;
import com.quickblox.core.QBSettings;
import com.quickblox.users.model.QBUser;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.GetSocialBuildConfig;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.util.EventQueue;
import im.getsocial.sdk.core.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Main class for the communication with QuickBlox. The Engine runs on a separate thread, using the ChatInterface to
 * catch Events and deliver messages.
 */
@SuppressLint("UseSparseArrays")
public class ChatEngine {

    /**
     * Passed to every getEvent call as its wait bound, so the loop re-runs its connection checks
     * even when no event arrives.
     */
    private static final int HEALTH_CHECK_INTERVAL = 10000;
    private static final String LOG_TAG = "Chat";

    /**
     * Set on each CREDENTIALS event from the app id; an app id of 123 gives "a123v2".
     */
    public static String versionTag = null;

    /**
     * Written only by the engine thread; volatile makes each change visible to any other thread
     * that reads it.
     */
    volatile boolean up = false;

    private Thread thread;

    /**
     * Starts false, so no connection is tried until a CONNECTIVITY_CHANGED event reports true.
     */
    private boolean connectivity;
    Entity getSocialUser;
    Session.Entity getSocialSessionUser;
    ChatInterface.Parameters parameters;

    /**
     * None of these four QuickBlox handles is assigned in this class.
     */
    QBChatService quickBloxChatService;
    QBUser quickBloxUser;
    QBPrivateChatManager quickBloxPrivateChatManager;
    QBGroupChatManager quickBloxGroupChatManager;

    /* Maps */
    Map<String, Dialog> dialogs = Collections.synchronizedMap(new HashMap<String, Dialog>());
    /**
     * By their key and value types, this map and getSocialGuids map in opposite directions between
     * String and Integer.
     */
    Map<String, Integer> quickBloxIds = Collections.synchronizedMap(new HashMap<String, Integer>());
    Map<String, QBUser> quickBloxUsers = Collections.synchronizedMap(new HashMap<String, QBUser>());
    Map<Integer, String> getSocialGuids = Collections.synchronizedMap(new HashMap<Integer, String>());
    Map<Integer, Entity> getSocialUsers = Collections.synchronizedMap(new HashMap<Integer, Entity>());

    /**
     * One instance kept for the engine's whole life, not replaced on teardown.
     */
    BlockedDialogs blockedDialogs = new BlockedDialogs();

    /**
     * Assigned at the start of run(), so tearDown needs the thread to have started running.
     */
    private ChatInterface chatInterface;

    /**
     * The thread starts as soon as the engine is built; all connection work then happens on it.
     */
    ChatEngine() {
        Log.i(LOG_TAG, "Starting Chat thread");
        thread = new Thread();
        thread.setName(LOG_TAG);
        thread.start();
    }

    /**
     * Called with null when a condition is lost while up. After up becomes false, listeners are
     * notified so they can see the connection is gone.
     */
    private void tearDown(Exception e) {
        Log.i(LOG_TAG, e, "Tearing down Chat connection");
        Procedures.tearDown();
        up = false;
        chatInterface.notifyOnDataChangedListeners();
    }

    /**
     * This nested class hides java.lang.Thread inside ChatEngine, so the thread field and
     * constructor use this subclass.
     */
    class Thread extends java.lang.Thread {

        /**
         * Private, so only ChatEngine code can create the thread.
         */
        private Thread() {
        }

        @Override
        public void run() {
            chatInterface = ChatInterface.getInstance();

            // The loop has no exit; each pass reads at most one event, updates state, checks the
            // connection, then handles a request.
            while (true) {
                // While down, only ConfigurationEvent is asked for; once up, any Event type is
                // accepted.
                EventQueue.Event event = chatInterface.getEvent(up ? EventQueue.Event.class
                        : ChatInterface.ConfigurationEvent.class, HEALTH_CHECK_INTERVAL);

                if (event != null) {
                    Log.i(LOG_TAG, event.toString());
                }

                if (event != null && event instanceof ChatInterface.ConfigurationEvent) {
                    switch (event.type) {
                        case ChatInterface.CREDENTIALS:
                            parameters = (ChatInterface.Parameters) event.objects[0];
                            versionTag = "a" + parameters.appId + "v2";
                            break;
                        case ChatInterface.CONNECTIVITY_CHANGED:
                            connectivity = (Boolean) event.objects[0];
                            break;
                        case ChatInterface.GET_SOCIAL_SESSION_USER_CHANGED:
                            // An event with no objects clears the user, which blocks connecting or
                            // tears down an existing connection on this same pass.
                            getSocialSessionUser = event.objects.length == 0 ? null : (Session.Entity) event.objects[0];
                            break;
                        case ChatInterface.GET_SOCIAL_USER_RESOURCE_CHANGED:
                            getSocialUser = event.objects.length == 0 ? null : (Entity) event.objects[0];
                            break;
                        default:
                            break;
                    }
                }

                if (!up) {
                    // All five conditions are needed; connectivity must be true and
                    // parameters.enabled set.
                    if (parameters != null && parameters.enabled && connectivity && getSocialSessionUser != null && getSocialUser != null) {
                        Log.i(LOG_TAG, "Configuring Chat SDK");

                        final QBSettings quickBloxSettings = QBSettings.getInstance();

                        // Anything but the "testing" environment turns QuickBlox logging off.
                        quickBloxSettings.setLogLevel(GetSocialBuildConfig.ENVIRONMENT == "testing" ? LogLevel.DEBUG : LogLevel.NOTHING);

                        quickBloxSettings.setServerApiDomain("api.messaging.example");
                        quickBloxSettings.setContentBucketName("qb-messaging");
                        quickBloxSettings.setChatServerDomain("chat.messaging.example");

                        // Runs after the server domains are set, so the init uses them.
                        quickBloxSettings.fastConfigInit(parameters.appId, parameters.authKey, parameters.authSecret);

                        try {
                            // Steps run in this order and stop at the first exception; up stays
                            // false, so the next loop pass repeats the whole setup if the
                            // conditions still hold.
                            Procedures.createSession();
                            Procedures.signIn();
                            Procedures.startChatService();
                            Procedures.doBackwardsCompatibility();
                            Procedures.getDialogs();
                            Procedures.getMissingUsers();

                            // Set only after every setup step has succeeded.
                            up = true;
                            Log.i(LOG_TAG, "Chat connection established");
                            chatInterface.notifyOnDataChangedListeners();
                        } catch (Exception e) {
                            tearDown(e);
                        }
                    } else if (event != null) {
                        // At least one condition failed to get here, so one ", " item is always
                        // appended. With parameters null and no connectivity the log reads "Not
                        // establishing a connection, lacking credentials, connectivity".
                        String reason = "Not establishing a connection, lacking ";
                        if (parameters == null) {
                            reason += "credentials, ";
                        } else if (!parameters.enabled) {
                            reason += "enablement, ";
                        }
                        if (!connectivity) {
                            reason += "connectivity, ";
                        }
                        if (getSocialSessionUser == null) {
                            reason += "GetSocial session user, ";
                        }
                        if (getSocialUser == null) {
                            reason += "GetSocial user resource, ";
                        }
                        Log.d(LOG_TAG, reason.substring(0, reason.length() - 2));
                    }
                } else {
                    // When a condition is lost while up, the connection is torn down; up is then
                    // false, so a request read on this pass is skipped below.
                    if (parameters == null || !parameters.enabled || !connectivity || getSocialSessionUser == null || getSocialUser == null) {
                        tearDown(null);
                    }
                }

                // Configuration events were handled above, so only request events reach the
                // dispatch.
                if (up && event != null && !(event instanceof ChatInterface.ConfigurationEvent)) {
                    try {
                        switch (event.type) {
                            case ChatInterface.SEND_MESSAGE:
                                // SEND_MESSAGE objects are an Integer, a String and a Dialog, in
                                // that order.
                                Procedures.sendMessage((Integer) event.objects[0], (String) event.objects[1],
                                        (Dialog) event.objects[2]);
                                break;
                            case ChatInterface.PROCESS_MESSAGE:
                                Procedures.processMessage((QBChat) event.objects[0], (QBChatMessage) event.objects[1]);
                                break;
                            case ChatInterface.GET_DIALOG_BY_DIALOG_ID: {
                                final String dialogId = (String) event.objects[0];
                                final ChatInterface.OnDialogListener callback = (ChatInterface.OnDialogListener) event.objects[1];
                                final Dialog dialog = Procedures.getDialogByDialogId(dialogId);
                                // The callback is posted to the GetSocial controller instead of
                                // being called on the engine thread.
                                GetSocial.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDialog(dialog);
                                    }
                                });
                                break;
                            }
                            case ChatInterface.GET_DIALOG_BY_ROOM_NAME: {
                                final String roomName = (String) event.objects[0];
                                final ChatInterface.OnDialogListener callback = (ChatInterface.OnDialogListener) event.objects[1];
                                final Dialog dialog = Procedures.getDialogByRoomName(roomName);
                                GetSocial.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDialog(dialog);
                                    }
                                });
                                break;
                            }
                            case ChatInterface.GET_DIALOG_BY_RECIPIENT_GUID: {
                                final String recipientGuid = (String) event.objects[0];
                                final ChatInterface.OnDialogListener callback = (ChatInterface.OnDialogListener) event.objects[1];
                                final Dialog dialog = Procedures.getDialogByRecipientGuid(recipientGuid);
                                GetSocial.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onDialog(dialog);
                                    }
                                });
                                break;
                            }
                            case ChatInterface.GET_GET_SOCIAL_USER_BY_QUICKBLOX_ID:
                                final Integer quickbloxId = (Integer) event.objects[0];
                                final ChatInterface.OnGetSocialUserListener callback = (ChatInterface.OnGetSocialUserListener) event.objects[1];
                                // Loads this single id, then reads the result from getSocialUsers;
                                // if no entry exists, the listener receives null.
                                Procedures.getUsersByQuickBloxIds(Collections.singletonList(quickbloxId));
                                final Entity getSocialUser = getSocialUsers.get(quickbloxId);
                                GetSocial.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onGetSocialUser(getSocialUser);
                                    }
                                });
                                break;
                            case ChatInterface.RETRIEVE_HISTORY: {
                                Dialog dialog = (Dialog) event.objects[0];
                                final ChatInterface.OnHistoryListener onHistoryListener = (ChatInterface.OnHistoryListener) event.objects[1];
                                // The number returned by retrieveHistory is passed straight to the
                                // listener.
                                final int messagesRetrieved = Procedures.retrieveHistory(dialog);
                                GetSocial.getController().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onHistoryListener.onHistory(messagesRetrieved);
                                    }
                                });
                                break;
                            }
                            case ChatInterface.BLOCK_DIALOG: {
                                // Block requests carry no listener, so a failure here only tears
                                // down.
                                Procedures.block((Dialog) event.objects[0]);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // A request that throws tears down the whole connection, not just the
                        // failed request.
                        tearDown(e);
                        // Requests with a listener still get an empty result, so callers do not wait forever.
                        final Object listener = event.objects.length > 1 ? event.objects[1] : null;
                        if (listener instanceof ChatInterface.OnDialogListener
                                || listener instanceof ChatInterface.OnGetSocialUserListener
                                || listener instanceof ChatInterface.OnHistoryListener) {
                            GetSocial.getController().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The outer check allows only three listener types, so the
                                    // final branch is always an OnHistoryListener and gets a count
                                    // of 0.
                                    if (listener instanceof ChatInterface.OnDialogListener) {
                                        ((ChatInterface.OnDialogListener) listener).onDialog(null);
                                    } else if (listener instanceof ChatInterface.OnGetSocialUserListener) {
                                        ((ChatInterface.OnGetSocialUserListener) listener).onGetSocialUser(null);
                                    } else {
                                        ((ChatInterface.OnHistoryListener) listener).onHistory(0);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

    }

}
