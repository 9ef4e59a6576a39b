/*
 * Wraps the ChatManager singleton for game code. A lazily created singleton registers one observer
 * with the manager on construction; that observer hands text messages to RoomMessageListeners by
 * room kind and turns every other notification into an unread-count check. Unread counts are read
 * live from the manager, and checkUnreadRoomsCount remembers the last pair told, so listeners hear
 * only of changes. Room lookups answer from what the manager already holds, or first discover
 * rooms, fetch a user or join a room, then pass the outcome to the given callback.
 */
package im.getsocial.sdk.chat;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.chat.UI.builder.ChatListViewBuilder;
import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.chat.observers.ChatManagerObserver;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetUsers;
import im.getsocial.sdk.core.resources.entities.InternalUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry point of the chat: the user's rooms and their unread counts, messages arriving in them, and
 * private rooms with other users.
 */
public class GetSocialChat {

    public interface RoomMessageListener {
        void onPublicRoomMessage(PublicChatRoom chatRoom, ChatMessage chatMessage);

        void onPrivateRoomMessage(PrivateChatRoom chatRoom, ChatMessage chatMessage);
    }

    public interface OnUnreadRoomsCountChangedListener {
        void onUnreadRoomsCountChanged(int unreadPrivateRoomsCount, int unreadPublicRoomsCount);
    }

    private static GetSocialChat instance;

    /**
     * These lists have no lock; notification loops iterate copies, so a listener may add or remove
     * itself during a callback without breaking the loop.
     */
    private final List<RoomMessageListener> roomMessageListeners = new ArrayList<>();
    private final List<OnUnreadRoomsCountChangedListener> unreadRoomsCountListeners = new ArrayList<>();
    /**
     * Both start at zero, so a first check that finds no unread rooms tells no listener.
     */
    private int lastUnreadPrivate;
    private int lastUnreadPublic;

    private final ChatManagerObserver chatManagerObserver = new ChatManagerObserver(true) {
        @Override
        protected void onNotification(String notificationName, Object... argument) {
            // The notification carries the message first and its room second.
            if (ChatManager.ChatDidReceiveTextMessageNotification.equals(notificationName)) {
                ChatMessage message = (ChatMessage) argument[0];
                ChatRoom room = (ChatRoom) argument[1];
                for (RoomMessageListener listener : new ArrayList<>(roomMessageListeners)) {
                    // A room of neither kind reaches no listener.
                    if (room instanceof PrivateChatRoom) {
                        listener.onPrivateRoomMessage((PrivateChatRoom) room, message);
                    } else if (room instanceof PublicChatRoom) {
                        listener.onPublicRoomMessage((PublicChatRoom) room, message);
                    }
                }
            } else {
                // Every other notification name leads to a recount, which tells listeners only if
                // a count moved.
                checkUnreadRoomsCount();
            }
        }
    };

    public static synchronized GetSocialChat getInstance() {
        if (instance == null) {
            instance = new GetSocialChat();
        }
        return instance;
    }

    private GetSocialChat() {
        // The observer is added once for the singleton's lifetime and is not removed here.
        ChatManager.getInstance().addObserver(chatManagerObserver);
    }

    public ChatListViewBuilder createChatListView() {
        return ChatListViewBuilder.construct();
    }

    public ChatViewBuilder createChatViewForUserId(String userId) {
        return ChatViewBuilder.constructWithUserId(userId);
    }

    public void addRoomMessageListener(RoomMessageListener listener) {
        roomMessageListeners.add(listener);
    }

    public void removeRoomMessageListener(RoomMessageListener listener) {
        roomMessageListeners.remove(listener);
    }

    public void addOnUnreadRoomsCountChangedListener(OnUnreadRoomsCountChangedListener listener) {
        unreadRoomsCountListeners.add(listener);
    }

    public int getUnreadPrivateRoomsCount() {
        return ChatManager.getInstance().getCountUnreadPrivateChatRooms();
    }

    public int getUnreadPublicRoomsCount() {
        return ChatManager.getInstance().getCountUnreadPublicChatRooms();
    }

    /**
     * The listeners hear of the counts whenever either differs from the last counts told.
     */
    void checkUnreadRoomsCount() {
        int unreadPrivate = getUnreadPrivateRoomsCount();
        int unreadPublic = getUnreadPublicRoomsCount();
        // With last counts 0 private and 2 public, a new pair of 1 and 2 tells each listener (1,
        // 2) once; the same pair again tells no one.
        if (unreadPrivate != lastUnreadPrivate || unreadPublic != lastUnreadPublic) {
            lastUnreadPrivate = unreadPrivate;
            lastUnreadPublic = unreadPublic;
            for (OnUnreadRoomsCountChangedListener listener : new ArrayList<>(unreadRoomsCountListeners)) {
                listener.onUnreadRoomsCountChanged(unreadPrivate, unreadPublic);
            }
        }
    }

    /**
     * Reads the user's rooms from the server and joins each, so their messages arrive. then runs
     * once the list is known, whether or not it could be read.
     */
    public void refreshRooms(final Runnable then) {
        ChatManager.getInstance().discoverRooms(new ChatGeneralObserver(true) {
            @Override
            protected void onSuccess(Object... result) {
                // Iterates a copy of the manager's rooms and starts each join with no observer, so
                // the count check and then follow right after the join calls, without waiting on
                // their results.
                for (ChatRoom room : new ArrayList<>(ChatManager.getInstance().chatRooms)) {
                    ChatManager.getInstance().joinRoom(room, null);
                }
                checkUnreadRoomsCount();
                if (then != null) {
                    then.run();
                }
            }

            @Override
            protected void onFailure(String error) {
                // On failure the unread counts are not rechecked, but then still runs, so callers
                // can rely on it firing either way.
                if (then != null) {
                    then.run();
                }
            }
        });
    }

    public void getPrivateRooms(final OperationCallback<List<PrivateChatRoom>> callback) {
        // Once rooms have been discovered the callback runs at once on the calling thread;
        // otherwise it waits for discovery, which reports failure as an Exception carrying the
        // error text.
        if (ChatManager.getInstance().chatRoomsDiscovered) {
            callback.onSuccess(ChatManager.getInstance().getPrivateChatRooms());
        } else {
            ChatManager.getInstance().discoverRooms(new ChatGeneralObserver(true) {
                @Override
                protected void onSuccess(Object... result) {
                    callback.onSuccess(ChatManager.getInstance().getPrivateChatRooms());
                }

                @Override
                protected void onFailure(String error) {
                    callback.onFailure(new Exception(error));
                }
            });
        }
    }

    /**
     * The room with this user: the known one, or a new one made once the user is found.
     */
    public void getPrivateRoomForUserId(final String userGuid, final OperationCallback<PrivateChatRoom> callback) {
        PrivateChatRoom room = ChatManager.getInstance().getChatRoomForUser(userGuid);
        if (room != null) {
            final PrivateChatRoom known = room;
            // The known room is delivered through a post to the main looper, so the callback runs
            // later on the main thread, never inside this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(known);
                }
            });
            return;
        }
        final GetUsers getUsers = new GetUsers();
        getUsers.guids = Collections.singleton(userGuid);
        getUsers.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(Operation operation) {
                // An empty result counts as failure with the same message as a failed request.
                InternalUser user = getUsers.users.size() > 0 ? getUsers.users.get(0) : null;
                if (user == null) {
                    callback.onFailure(new Exception("No user " + userGuid));
                } else {
                    // A new room has the server's topic, and with it its history, once joined.
                    final PrivateChatRoom room = ChatManager.getInstance().createPrivateChatRoomForUser(user);
                    // The room is handed to the callback only after the join succeeds; a failed
                    // join reports its error text instead.
                    ChatManager.getInstance().joinRoom(room, new ChatGeneralObserver(true) {
                        @Override
                        protected void onSuccess(Object... result) {
                            callback.onSuccess(room);
                        }

                        @Override
                        protected void onFailure(String error) {
                            callback.onFailure(new Exception(error));
                        }
                    });
                }
            }

            @Override
            protected void onFailure(Operation operation) {
                callback.onFailure(new Exception("No user " + userGuid));
            }
        });
        // The lookup result arrives through the observer set above, not from this call.
        OperationHandler.getInstance().execute(getUsers);
    }
}
