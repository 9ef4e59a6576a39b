package im.getsocial.sdk.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBGroupChatManagerListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetUser;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.UI.notification.NotificationCenter;
import im.getsocial.sdk.util.EventQueue;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Front end of the chat. Public calls and QuickBlox listener callbacks only enqueue events; the
 * ChatEngine thread processes them.
 */
public class ChatInterface implements QBGroupChatManagerListener, QBMessageListener<QBChat>, QBPrivateChatManagerListener,
        Internet.OnInternetIsConnectedChangedListener {

    /**
     * Event type codes the engine switches on, so each must be unique. Codes 1-4 are sent as
     * ConfigurationEvent, the rest as plain events.
     */
    static final int BLOCK_DIALOG = 12;
    static final int CONNECTIVITY_CHANGED = 2;
    static final int CREDENTIALS = 1;
    static final int GET_DIALOG_BY_DIALOG_ID = 7;
    static final int GET_DIALOG_BY_RECIPIENT_GUID = 9;
    static final int GET_DIALOG_BY_ROOM_NAME = 8;
    static final int GET_GET_SOCIAL_USER_BY_QUICKBLOX_ID = 10;
    static final int GET_SOCIAL_SESSION_USER_CHANGED = 3;
    static final int GET_SOCIAL_USER_RESOURCE_CHANGED = 4;
    static final int PROCESS_MESSAGE = 6;
    static final int RETRIEVE_HISTORY = 11;
    static final int SEND_MESSAGE = 5;

    private static final String LOG_TAG = "Chat Interface";

    private static ChatInterface singleton;

    ArrayList<WeakReference<OnDataChangedListener>> onDataChangedListeners = new ArrayList<WeakReference<OnDataChangedListener>>();
    EventQueue eventQueue = new EventQueue();
    /**
     * Constructing the engine starts its thread.
     */
    ChatEngine chatEngine = new ChatEngine();

    private OnDataChangedListener onDataChangedListener;

    /**
     * Lazily created singleton using double-checked locking on GetSocial.class.
     */
    public static ChatInterface getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new ChatInterface();
                }
            }
        }

        return singleton;
    }

    /*
     * Construction
     */

    private ChatInterface() {
        Internet.addOnIsConnectedChangedListener(this);
        Session.addEntityChangedObserver(new EntityChangedObserver(false) {

            @Override
            protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity previousEntity,
                                           final Session.Entity currentEntity) {
                // The resource is cleared first, so the engine cannot stay up with the previous
                // user's resource. The new one is fetched and enqueued when the request succeeds.
                if (entityType == Session.Entity.Type.USER) {
                    eventQueue.addEvent(new ConfigurationEvent(GET_SOCIAL_USER_RESOURCE_CHANGED));
                    eventQueue.addEvent(new ConfigurationEvent(GET_SOCIAL_SESSION_USER_CHANGED, currentEntity));

                    // A null entity means no user; nothing is fetched and the resource stays
                    // cleared.
                    if (currentEntity != null) {
                        GetUser getUser = new GetUser();

                        getUser.guid = currentEntity.getGuid();
                        getUser.setObserver(new OperationObserver(false) {

                            @Override
                            protected void onSuccess(OperationBase operation) {
                                eventQueue.addEvent(new ConfigurationEvent(GET_SOCIAL_USER_RESOURCE_CHANGED,
                                        ((GetUser) operation).user));
                            }

                            @Override
                            protected void onFailure(OperationBase operation) {
                                Log.e(LOG_TAG, "Could not retrieve GetSocial user resource");
                            }
                        });

                        OperationHandler.getInstance().sendOperation(getUser);
                    }
                }
            }

        });

        // Counts dialogs that are not blocked, have a known recipient user and have unread
        // messages. Kept in a field because listeners are held only weakly, so without it this one
        // could be collected.
        onDataChangedListener = new OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                int count = 0;
                for (Dialog dialog : chatEngine.dialogs.values()) {
                    if (!chatEngine.blockedDialogs.isBlocked(dialog)) {
                        if (dialog.getRecipientGetSocialUser() != null) {
                            if (dialog.getUnreadMessageCount() > 0) {
                                count++;
                            }
                        }
                    }
                }

                NotificationCenter.getInstance().setNumberOfUnreadConversations(count);
            }
        };

        addOnDataChangedListener(onDataChangedListener);
    }

    /*
     * API
     */

    public boolean isChatEnabled() {
        // Reads the engine's state from the caller's thread; false until credentials have been
        // processed.
        return chatEngine.parameters != null && chatEngine.parameters.enabled;
    }

    public void setCredentials(boolean enabled, String appId, String authKey, String secret) {
        eventQueue.addEvent(new ConfigurationEvent(CREDENTIALS, new Parameters(enabled, appId, authKey, secret)));
    }

    @Override
    public void onInternetIsConnectedChanged(boolean isConnected) {
        eventQueue.addEvent(new ConfigurationEvent(CONNECTIVITY_CHANGED, isConnected));
    }

    public void getDialogByDialogId(String dialogId, OnDialogListener callback) {
        eventQueue.addEvent(new EventQueue.Event(GET_DIALOG_BY_DIALOG_ID, dialogId, callback));
    }

    public void getDialogByRoomName(String roomName, OnDialogListener callback) {
        eventQueue.addEvent(new EventQueue.Event(GET_DIALOG_BY_ROOM_NAME, roomName, callback));
    }

    public void getDialogByGuid(String guid, OnDialogListener callback) {
        eventQueue.addEvent(new EventQueue.Event(GET_DIALOG_BY_RECIPIENT_GUID, guid, callback));
    }

    /**
     * A cached user is delivered synchronously on the caller's thread. Otherwise the callback
     * comes later on the controller thread, or never if the engine is not up.
     */
    public void getGetSocialUserByQuickBloxId(int quickBloxId, OnGetSocialUserListener callback) {
        if (chatEngine.getSocialUsers.get(quickBloxId) != null) {
            callback.onGetSocialUser(chatEngine.getSocialUsers.get(quickBloxId));
        } else {
            eventQueue.addEvent(new EventQueue.Event(GET_GET_SOCIAL_USER_BY_QUICKBLOX_ID, quickBloxId, callback));
        }
    }

    /**
     * Use this method when sending a message.
     *
     * @param recipientQuickBloxId the recipient ID of the message
     * @param message the message to send
     * @param dialog dialog where the message is sent
     */
    public void sendMessage(int recipientQuickBloxId, String message, Dialog dialog) {
        eventQueue.addEvent(new EventQueue.Event(SEND_MESSAGE, recipientQuickBloxId, message, dialog));
    }

    /**
     * Use this method when receiving a message.
     *
     * @param chat dialog of the received message
     * @param message received message
     */
    @Override
    public void processMessage(QBChat chat, QBChatMessage message) {
        eventQueue.addEvent(new EventQueue.Event(PROCESS_MESSAGE, chat, message));
    }

    @Override
    public void processError(QBChat chat, QBChatException exception, QBChatMessage message) {
    }

    @Override
    public void chatCreated(QBPrivateChat chat, boolean created) {
    }

    @Override
    public void chatCreated(QBGroupChat chat) {
    }

    @Override
    public void processMessageDelivered(QBChat chat, String messageId) {
    }

    @Override
    public void processMessageRead(QBChat chat, String messageId) {
    }

    public void retrieveHistory(Dialog dialog, OnHistoryListener callback) {
        eventQueue.addEvent(new EventQueue.Event(RETRIEVE_HISTORY, dialog, callback));
    }

    public void blockDialog(Dialog dialog) {
        eventQueue.addEvent(new EventQueue.Event(BLOCK_DIALOG, dialog));
    }

    ChatEngine getChatEngine() {
        return chatEngine;
    }

    EventQueue.Event getEvent(Class<? extends EventQueue.Event> eventClass, int timeout) {
        return eventQueue.getEvent(eventClass, timeout);
    }

    /*
     * On data changed listeners
     */

    public void addOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        // Only a weak reference is kept, so callers must hold the listener strongly for it to keep
        // firing.
        onDataChangedListeners.add(new WeakReference<OnDataChangedListener>(onDataChangedListener));
    }

    public void removeOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        // Iterates a copy so entries can be removed; cleared references are pruned along the way.
        for (WeakReference<OnDataChangedListener> callback : new ArrayList<WeakReference<OnDataChangedListener>>(
                onDataChangedListeners)) {
            OnDataChangedListener object = callback.get();

            if (object == null || object == onDataChangedListener) {
                onDataChangedListeners.remove(callback);
            }
        }
    }

    public void notifyOnDataChangedListeners() {
        // Listeners always run on the controller thread, whichever thread notifies. Dead
        // references are dropped while iterating a copy.
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<OnDataChangedListener> callback : new ArrayList<WeakReference<OnDataChangedListener>>(
                        onDataChangedListeners)) {
                    OnDataChangedListener object = callback.get();

                    if (object != null) {
                        object.onDataChanged();
                    } else {
                        onDataChangedListeners.remove(callback);
                    }
                }
            }
        });
    }

    /*
     * Event Classes
     */

    static class ConfigurationEvent extends EventQueue.Event {

        /**
         * Marker subclass the engine filters on to take only configuration events while
         * disconnected.
         */
        public ConfigurationEvent(int type, Object... objects) {
            super(type, objects);
        }

    }

    static class Parameters {

        boolean enabled;
        String appId;
        String authKey;
        String authSecret;

        private Parameters(boolean enabled, String appId, String authKey, String secret) {
            this.enabled = enabled;
            this.appId = appId;
            this.authKey = authKey;
            this.authSecret = secret;
        }

        @Override
        public String toString() {
            // authSecret is left out of the text.
            return String.format("appId: %s, authKey: %s", appId, authKey);
        }

    }

    public interface OnHistoryListener {
        void onHistory(int messagesRetrieved);
    }

    public interface OnDialogListener {
        void onDialog(Dialog dialog);
    }

    public interface OnGetSocialUserListener {
        void onGetSocialUser(Entity user);
    }

    public interface OnDataChangedListener {

        /**
         * Called when the chat data has changed.
         */
        void onDataChanged();
    }

}
