package im.getsocial.sdk.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import rx.Subscription;
import rx.functions.Action1;
import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.chat.observers.ChatManagerObserver;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPResultListener;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ChatManager {
    static final String TAG = ChatManager.class.getSimpleName();
    private static final String DEFAULT_GLOBAL_TOPIC = "global";
    private static final String DEFAULT_TOPIC = "DEFAULT_TOPIC";
    public static final String ChatRoomUnreadStatusDidChangeNotification = "ChatChatRoomUnreadStatusDidChangeNotification";
    public static final String ChatRoomListChangedNotification = "ChatChatRoomListChangedNotification";

    public static final String ChatDidReceiveTypingStatusMessageNotification = "ChatDidReceiveTypingStatusMessageNotification";
    public static final String ChatDidReceiveTextMessageNotification = "ChatDidReceiveTextMessageNotification";
    public static final String ChatDidReceivePresenceMessageNotification = "ChatDidReceivePresenceMessageNotification";
    public static final String ChatNewChatRoomAddedNotification = "ChatNewChatRoomAddedNotification";
    /**
     * Sent as the "timeout" field of every typing-status message.
     */
    public static final int TYPING_STATUS_TIMEOUT = 2;

    private static ChatManager singleton;

    /**
     * Newest activity goes first. addChatRoom and moveChatRoomToTop insert at index 0, and
     * discovery re-sorts the list. addOrUpdate appends at the end instead.
     */
    List<ChatRoom> chatRooms = new ArrayList<>();
    /**
     * Topics this manager subscribed to on the current connection. Any state other than CONNECTED
     * empties the list, so after a reconnect joinRoom sends the subscribe request again.
     */
    List<String> subscribedRoomTopics = new ArrayList<>();
    /**
     * Set on the first successful discovery reply and never reset in this class.
     */
    boolean chatRoomsDiscovered = false;
    /**
     * Held weakly so a registered observer can still be collected. Cleared references are dropped
     * the next time a notification fires.
     */
    private List<WeakReference<ChatManagerObserver>> observers = new ArrayList<>();
    private Subscription connectionListeningSubscription;
    private WAMPResultListener wampRpcRequestListener;

    /**
     * Both listeners are registered once per manager. One clears subscriptions when the connection
     * drops. The other handles room invitations that the server pushes.
     */
    private ChatManager() {
        registerForConnectionChanges();
        registerForReceivingMessages();
    }

    /**
     * Built on first use. The inner null check runs under the class lock, so a second thread that
     * also saw null does not build another manager and register its listeners a second time.
     */
    public static ChatManager getInstance() {
        if (singleton == null) {
            synchronized (ChatManager.class) {
                if (singleton == null) {
                    singleton = new ChatManager();
                }
            }
        }
        return singleton;
    }

    /**
     * No duplicate check: adding the same observer twice delivers each notification to it twice.
     */
    public void addObserver(ChatManagerObserver observer) {
        observers.add(new WeakReference<>(observer));
    }

    /**
     * Matches by identity and removes every reference to the observer. Cleared references are
     * skipped here and pruned in triggerNotification.
     */
    public void removeObserver(ChatManagerObserver observer) {
        Iterator<WeakReference<ChatManagerObserver>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            WeakReference<ChatManagerObserver> ref = iterator.next();
            if (ref.get() != null) {
                if (ref.get() == observer) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Replaces the whole cached room list with the server's list. A room that fails to parse
     * triggers a failure callback, but success still fires afterwards with the rooms that did
     * parse. The observer can therefore get both.
     */
    public void discoverRooms(final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();

        Log.d(TAG, RPC.RPC_DISCOVER + " -" + body);
        GSWAMPClient.getInstance().callRPC(RPC.RPC_DISCOVER, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                chatRoomsDiscovered = true;
                List<ChatRoom> receivedChatRooms = new ArrayList<>();
                JsonArray rooms = json.get("data").getAsJsonArray();
                for (JsonElement jsonValue : rooms) {
                    ChatRoom room = ChatRoom.fromJson(jsonValue.getAsJsonObject());
                    if (room != null) {
                        receivedChatRooms.add(room);
                    } else {
                        observer.callOnFailure("Failed to get room");
                    }
                }
                // The old list is cleared only after the full reply has been parsed.
                chatRooms.clear();
                chatRooms.addAll(receivedChatRooms);
                sortChatRooms(chatRooms);
                observer.callOnSuccess(chatRooms);
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    /**
     * Even a transport success may carry "error_code" in the reply, and that is reported as a
     * failure.
     */
    public void getMessagesForRoom(ChatRoom room, String offsetTimestamp, int limit, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", room.getTopic());
        body.addProperty("_offset", offsetTimestamp);
        body.addProperty("_limit", limit);

        Log.d(TAG, RPC.RPC_HISTORY + " -" + body);

        GSWAMPClient.getInstance().callRPC(RPC.RPC_HISTORY, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                List<ChatMessage> messages = new ArrayList<>();
                if (json.has("error_code")) {
                    String message = json.get("error_msg").getAsString();
                    observer.callOnFailure(message);
                } else {
                    JsonArray rooms = json.get("data").getAsJsonArray();
                    for (JsonElement jsonValue : rooms) {
                        ChatMessage roomMessage = ChatMessage.fromJson(jsonValue.getAsJsonObject());
                        messages.add(roomMessage);
                    }
                    // Messages reach the observer in the reverse of the order the server sent
                    // them.
                    Collections.reverse(messages);
                    observer.callOnSuccess(messages);
                }
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    /**
     * The local unread flag is cleared only after the server confirms. Manager observers are
     * notified before this call's observer.
     */
    public void markChatRoomAsRead(final ChatRoom room, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", room.getTopic());

        Log.d(TAG, RPC.RPC_MARK_ROOM_AS_READ + " -" + body);

        GSWAMPClient.getInstance().callRPC(RPC.RPC_MARK_ROOM_AS_READ, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                room.setUnread(false);
                triggerNotification(ChatRoomUnreadStatusDidChangeNotification, room);
                observer.callOnSuccess();
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    /**
     * Matches on topic string equality. A null room counts as not subscribed.
     */
    public boolean hasSubscribedChatRoom(ChatRoom room) {
        if (subscribedRoomTopics == null || room == null) {
            return false;
        }
        for (String topic : subscribedRoomTopics) {
            if (topic.equals(room.getTopic())) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the topic is already subscribed, no request is made, and the observer gets the cached
     * room for that topic. That room may be a different instance from the argument, or null if the
     * topic is not in the list. The observer may be null, as it is for server-pushed joins.
     */
    public void joinRoom(final ChatRoom room, final ChatGeneralObserver observer) {
        if (!hasSubscribedChatRoom(room)) {
            final JsonObject body = new JsonObject();

            JsonArray uIds = new JsonArray();
            body.add("_uids", uIds);

            for (int i = 0; i < room.getOtherParticipants().size(); i++) {
                uIds.add(room.getOtherParticipants().get(i).getGuid());
            }
            // The current user is always added last, after the other participants.
            uIds.add(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
            body.addProperty("_topic", room.getTopic());
            if (room instanceof PublicChatRoom) {
                body.addProperty("_name", ((PublicChatRoom) room).getName());
            }

            Log.d(TAG, RPC.RPC_JOIN_ROOM + " - " + body);

            GSWAMPClient.getInstance().callRPC(RPC.RPC_JOIN_ROOM, body, new WAMPResultListener(true) {
                @Override
                public void onSuccess(JsonObject json) {
                    // The server's topic overwrites the local one before subscribing. Callers must
                    // therefore read the room's topic after success, not before.
                    String topic = json.get("topic").getAsString();
                    room.setTopic(topic);

                    subscribeForRoom(room);
                    if (observer != null) {
                        observer.callOnSuccess(room);
                    }
                }

                @Override
                public void onFailure(String error) {
                    if (observer != null) {
                        observer.callOnFailure(error);
                    }
                }
            });
        } else {
            if (observer != null) {
                observer.callOnSuccess(getChatRoomForTopic(room.getTopic()));
            }
        }
    }

    /**
     * Drops every local entry for the topic. The client unsubscribe is sent even when the topic
     * was not in the local list.
     */
    public void unsubscribeChatRoom(ChatRoom room) {
        if (room == null) {
            return;
        }
        Iterator<String> iterator = subscribedRoomTopics.iterator();
        while (iterator.hasNext()) {
            String topic = iterator.next();
            if (topic.equals(room.getTopic())) {
                iterator.remove();
            }
        }
        final String topic = room.getTopic();
        GSWAMPClient.getInstance().unsubscribe(topic);
    }

    /**
     * When the room is not subscribed, success is reported at once with no request, and the
     * observer must be non-null on that path. Other paths tolerate a null observer.
     */
    public void leaveRoom(final ChatRoom room, final ChatGeneralObserver observer) {
        if (!hasSubscribedChatRoom(room)) {
            observer.callOnSuccess();
            return;
        }
        final JsonObject body = new JsonObject();

        JsonArray uIds = new JsonArray();
        body.add("_uids", uIds);

        uIds.add(Session.getInstance().get(Session.Entity.Type.USER).getGuid());
        body.addProperty("_topic", room.getTopic());

        GSWAMPClient.getInstance().callRPC(RPC.RPC_UNSUBSCRIBE, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                // Every cached room with this topic is removed, and no list-change notification is
                // sent.
                Iterator<ChatRoom> iterator = chatRooms.iterator();
                while (iterator.hasNext()) {
                    ChatRoom chatRoom = iterator.next();
                    String topic = chatRoom.getTopic();
                    if (topic.equals(room.getTopic())) {
                        iterator.remove();
                    }
                }
                unsubscribeChatRoom(room);
                if (observer != null) {
                    observer.callOnSuccess();
                }
            }

            @Override
            public void onFailure(String error) {
                if (observer != null) {
                    observer.callOnFailure(error);
                }
            }
        });
    }

    /**
     * Only a reply whose "status" equals StatusCode.SUCCESS counts. Any other status fails with a
     * fixed message even though the call itself returned.
     */
    public void removeUserFromChatRoom(final ChatRoom room, final User user, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", room.getTopic());

        JsonArray uIds = new JsonArray();
        body.add("_uids", uIds);
        uIds.add(user.getGuid());

        Log.d(TAG, RPC.RPC_UNSUBSCRIBE + " - " + body);

        GSWAMPClient.getInstance().callRPC(RPC.RPC_UNSUBSCRIBE, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                if (json.get("status").getAsInt() == StatusCode.SUCCESS) {
                    room.removeParticipant(user);
                    observer.callOnSuccess(room);
                } else {
                    observer.callOnFailure("User was not removed");
                }
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    public void muteRoom(final ChatRoom room, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", room.getTopic());

        Log.d(TAG, RPC.RPC_MUTE + " -" + body);


        GSWAMPClient.getInstance().callRPC(RPC.RPC_MUTE, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                observer.callOnSuccess();
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    public void unmuteRoom(final ChatRoom room, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", room.getTopic());

        Log.d(TAG, RPC.RPC_UNMUTE + " -" + body);

        GSWAMPClient.getInstance().callRPC(RPC.RPC_UNMUTE, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                observer.callOnSuccess();
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    /**
     * Published with excludeMe set, so the sender's own subscription does not receive its typing
     * status.
     */
    public void sendTypingStatus(TypingStatus typingStatus, final ChatRoom room, final ChatGeneralObserver observer) {
        ChatMessage message = new ChatMessage();
        message.setContent(ChatMessageContent.createWithTypingStatus(typingStatus, TYPING_STATUS_TIMEOUT));
        sendMessage(message, room, true, observer);
    }

    /**
     * Text goes through local moderation first, which may rewrite or cancel it. This message is
     * published without excludeMe, so the sender's subscription receives it back and updates the
     * room's last message.
     */
    public void sendChatMessage(ChatMessageContent content, final ChatRoom room, final ChatGeneralObserver observer) {
        final ChatMessage message = new ChatMessage();
        message.setContent(content);
        boolean canSend = true;
        if (content.hasText()) {
            canSend = textMessagePassLocalModeration(message, room);
        }
        if (!canSend) {
            observer.callOnFailure("Message sent was cancelled after moderation");
            return;
        }
        sendMessage(message, room, false, observer);
    }

    /**
     * The content is encoded by precedence: text, then typing status, then presence. Content with
     * none of these fails before any network call.
     */
    public void sendMessage(final ChatMessage message, final ChatRoom room, final boolean excludeMe, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_type", message.getContent().getContentTypeAsString());
        JsonObject content = new JsonObject();
        body.add("_content", content);

        ChatMessageContent contentTypeObj = message.getContent();
        if (contentTypeObj.hasText()) {
            content.addProperty("text", contentTypeObj.getText());
        } else if (contentTypeObj.hasTypingStatus()) {
            content.addProperty("status", contentTypeObj.getTypingStatus().getIntValue());
            content.addProperty("timeout", new Integer(contentTypeObj.getTypingStatusTimeout()));
        } else if (contentTypeObj.hasPresenceStatus()) {
            content.addProperty("status", contentTypeObj.getPresenceStatus().getIntValue());
        } else {
            observer.callOnFailure("Message could not be sent. Unknown content");
            return;
        }

        Log.d(TAG, "publish -" + body);

        // This checks the client's subscription, not subscribedRoomTopics. The two can differ, and
        // then joinRoom may report success without a request, after which the publish goes ahead
        // anyway.
        if (GSWAMPClient.getInstance().isSubscribedToTopic(room.getTopic())) {
            GSWAMPClient.getInstance().publish(room.getTopic(), body, excludeMe,
                    new WAMPResultListener(true) {
                        @Override
                        public void onSuccess(JsonObject json) {
                            observer.callOnSuccess(message);
                        }

                        @Override
                        public void onFailure(String error) {
                            observer.callOnFailure(error);
                        }
                    });
        } else {
            joinRoom(room, new ChatGeneralObserver(true) {
                @Override
                protected void onSuccess(Object... result) {
                    // The topic is read again here because joinRoom may have replaced it with the
                    // server's topic. The prepared body carries no topic, so it stays valid.
                    GSWAMPClient.getInstance().publish(room.getTopic(), body, excludeMe,
                            new WAMPResultListener(true) {
                                @Override
                                public void onSuccess(JsonObject json) {
                                    observer.callOnSuccess(message);
                                }

                                @Override
                                public void onFailure(String error) {
                                    observer.callOnFailure(error);
                                }
                            });
                }

                @Override
                protected void onFailure(String error) {
                    observer.callOnFailure(error);
                }
            });
        }
    }

    /**
     * A PrivateChatRoom is moderated as a private message; any other room type as a public one. A
     * null result from the hook cancels the send. Otherwise the returned text replaces the message
     * text in place.
     */
    private boolean textMessagePassLocalModeration(ChatMessage message, final ChatRoom room) {
        boolean canSend = true;
        if (message.getContent().hasText()) {
            GetSocial.ContentSource contentSource = (room instanceof PrivateChatRoom) ? GetSocial.ContentSource.PRIVATE_CHAT_MESSAGE : GetSocial.ContentSource.PUBLIC_CHAT_MESSAGE;
            String result = GetSocial.getInstance().onUserGeneratedContentIntent(contentSource, message.getContent().getText());
            if (result == null) {
                canSend = false;
            } else {
                message.getContent().setText(result);
            }
        }
        return canSend;
    }

    /**
     * The raw reply is passed through unparsed. userGuids must not be null.
     */
    public void fetchPresence(final List<String> userGuids, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        JsonArray uids = new JsonArray();
        for (String userGuid : userGuids) {
            uids.add(userGuid);
        }
        body.add("_uids", uids);

        GSWAMPClient.getInstance().callRPC(RPC.RPC_CHARON_PRESENCE, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                if (observer != null) {
                    observer.callOnSuccess(json);
                }
            }

            @Override
            public void onFailure(String error) {
                if (observer != null) {
                    observer.callOnFailure(error);
                }
            }
        });
    }

    /**
     * New rooms go to the front and are announced as added, not as a list change.
     */
    private void addChatRoom(ChatRoom chatRoom) {
        chatRooms.add(0, chatRoom);
        triggerNotification(ChatNewChatRoomAddedNotification, chatRoom);
    }

    /**
     * Returns the first public room with an equal name, or null.
     */
    public PublicChatRoom getPublicChatRoom(String name) {
        PublicChatRoom publicChatRoom = null;
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom instanceof PublicChatRoom) {
                if (((PublicChatRoom) chatRoom).getName().equals(name)) {
                    publicChatRoom = (PublicChatRoom) chatRoom;
                    break;
                }
            }
        }
        return publicChatRoom;
    }

    /**
     * The current user is first and the other user second. Every room made here starts with the
     * topic "p:DEFAULT_TOPIC" until joinRoom stores the server's topic.
     */
    public PrivateChatRoom createPrivateChatRoomForUser(InternalUser otherUser) {
        List<InternalUser> participants = new ArrayList<>();
        participants.add((InternalUser) Session.getInstance().get(Session.Entity.Type.USER).getResource());
        participants.add(otherUser);
        PrivateChatRoom chatRoom = new PrivateChatRoom(participants, "p:" + DEFAULT_TOPIC);
        addChatRoom(chatRoom);
        return chatRoom;
    }

    /**
     * The topic is "g:" plus the name, e.g. "lobby" gives "g:lobby". With no session user it
     * returns null and adds nothing.
     */
    public PublicChatRoom createPublicChatRoomWithName(String name) {
        String topic = "g:" + name;
        List<InternalUser> users = new ArrayList<>();
        Session.Entity entity = Session.getInstance().get(Session.Entity.Type.USER);
        if (entity == null) {
            Log.e(TAG, "Internal user is null");
            return null;
        }
        users.add((InternalUser) entity.getResource());
        PublicChatRoom chatRoom = new PublicChatRoom(users, name, topic);
        addChatRoom(chatRoom);
        return chatRoom;
    }

    /**
     * Returns the first private room whose other participant has this guid, or null.
     */
    public PrivateChatRoom getChatRoomForUser(String userGuid) {
        PrivateChatRoom privateChatRoom;
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom instanceof PrivateChatRoom) {
                privateChatRoom = (PrivateChatRoom) chatRoom;
                if (privateChatRoom.getOtherParticipant().getGuid().equals(userGuid)) {
                    return privateChatRoom;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached room with an equal topic, or null.
     */
    public ChatRoom getChatRoomForTopic(String topic) {
        ChatRoom privateChatRoom;
        for (ChatRoom chatRoom : chatRooms) {
            privateChatRoom = chatRoom;
            if (privateChatRoom.getTopic().equals(topic)) {
                return privateChatRoom;
            }
        }
        return null;
    }

    public int getCountUnreadPrivateChatRooms() {
        int count = 0;
        for (ChatRoom chatRoom : chatRooms) {
            ChatRoom room = chatRoom;
            if (room.isUnread() && room instanceof PrivateChatRoom) {
                count++;
            }
        }
        return count;
    }

    public int getCountUnreadPublicChatRooms() {
        int count = 0;
        for (ChatRoom chatRoom : chatRooms) {
            ChatRoom room = chatRoom;
            if (room.isUnread() && room instanceof PublicChatRoom) {
                count++;
            }
        }
        return count;
    }

    /**
     * A copy, so callers cannot change the cache through it.
     */
    public List<ChatRoom> getAllChatRooms() {
        return new ArrayList<>(chatRooms);
    }

    /**
     * Private rooms with no last message are left out. getPublicChatRooms includes every public
     * room.
     */
    public List<PrivateChatRoom> getPrivateChatRooms() {
        List<PrivateChatRoom> privateChatRooms = new ArrayList<>();
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom instanceof PrivateChatRoom) {
                ChatRoom room = chatRoom;
                if (room.getLastMessage() != null) {
                    privateChatRooms.add((PrivateChatRoom) chatRoom);
                }
            }
        }
        return privateChatRooms;
    }

    public List<PublicChatRoom> getPublicChatRooms() {
        List<PublicChatRoom> publicChatRooms = new ArrayList<>();
        for (ChatRoom chatRoom : chatRooms) {
            if (chatRoom instanceof PublicChatRoom) {
                publicChatRooms.add((PublicChatRoom) chatRoom);
            }
        }
        return publicChatRooms;
    }

    /**
     * Sorts in place. When both rooms have a last message, the newer one comes first, e.g.
     * timestamps 200 and 100 give 200 then 100. Otherwise the room with the higher priority comes
     * first.
     */
    public void sortChatRooms(List<ChatRoom> rooms) {
        Collections.sort(rooms, new Comparator<ChatRoom>() {
            @Override
            public int compare(ChatRoom firstRoom, ChatRoom secondRoom) {
                if (firstRoom.getLastMessage() != null && secondRoom.getLastMessage() != null) {
                    long firstTimeStamp = firstRoom.getLastMessage().getTimestamp().getTime();
                    long secondTimeStamp = secondRoom.getLastMessage().getTimestamp().getTime();
                    if (firstTimeStamp > secondTimeStamp) {
                        return -1;
                    }
                    if (firstTimeStamp < secondTimeStamp) {
                        return 1;
                    }
                    return 0;
                }
                return firstRoom.getPriority() > secondRoom.getPriority() ? -1 : 1;
            }
        });
    }

    /**
     * Acts only if a room with this topic is cached. The cached entry is removed and the given
     * instance is put at index 0 in its place.
     */
    public void moveChatRoomToTop(ChatRoom chatRoom) {
        if (getChatRoomForTopic(chatRoom.getTopic()) != null) {
            chatRooms.remove(getChatRoomForTopic(chatRoom.getTopic()));
            chatRooms.add(0, chatRoom);
            triggerNotification(ChatRoomListChangedNotification);
        }
    }

    /**
     * Observers are called in registration order. A cleared reference is removed as it is met.
     */
    protected void triggerNotification(String notificationName, Object... argument) {
        Iterator<WeakReference<ChatManagerObserver>> iterator = observers.iterator();
        while (iterator.hasNext()) {
            WeakReference<ChatManagerObserver> ref = iterator.next();
            ChatManagerObserver observer = ref.get();
            if (observer != null) {
                observer.callOnNotification(notificationName, argument);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Clears subscribedRoomTopics on every non-CONNECTED state, including transient ones.
     */
    private void registerForConnectionChanges() {
        connectionListeningSubscription = GSWAMPClient.getInstance().getConnectionState().subscribe(new Action1<GSWAMPClient.ConnectionState>() {
            @Override
            public void call(GSWAMPClient.ConnectionState connectionState) {
                if (connectionState != GSWAMPClient.ConnectionState.CONNECTED) {
                    if (subscribedRoomTopics != null) {
                        subscribedRoomTopics.clear();
                    }
                }
            }
        });
    }

    /**
     * The reply's "data" is parsed as a single room. If parsing gives null, a failure is reported.
     */
    public void getRoomInfo(final String topic, final ChatGeneralObserver observer) {
        final JsonObject body = new JsonObject();
        body.addProperty("_topic", topic);

        Log.d(TAG, RPC.RPC_ROOM_INFO + " -" + body);
        GSWAMPClient.getInstance().callRPC(RPC.RPC_ROOM_INFO, body, new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                ChatRoom room = ChatRoom.fromJson(json.get("data").getAsJsonObject());
                if (room != null) {
                    observer.callOnSuccess(room);
                } else {
                    observer.callOnFailure("Failed to get room");
                }
            }

            @Override
            public void onFailure(String error) {
                observer.callOnFailure(error);
            }
        });
    }

    /**
     * Handles server-pushed requests that name a topic. The room's info is fetched, cached, and
     * then joined with no observer.
     */
    private void registerForReceivingMessages() {
        wampRpcRequestListener = new WAMPResultListener(true) {
            @Override
            public void onSuccess(JsonObject json) {
                final String topic = json.get("topic").getAsString();

                getRoomInfo(topic, new ChatGeneralObserver(true) {
                    @Override
                    protected void onSuccess(Object... result) {
                        ChatRoom room = (ChatRoom) result[0];
                        addOrUpdate(room);
                        joinRoom(room, null);
                    }

                    @Override
                    protected void onFailure(String error) {
                        Log.e(TAG, error);
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                Log.e(TAG, error);
            }
        };
        GSWAMPClient.getInstance().addWampRPCRequestListener(wampRpcRequestListener);
    }

    /**
     * Replaces the first cached room with the same topic; the new instance is appended at the end,
     * not the front. Observers get an unread-status notification even if the flag is unchanged.
     */
    final void addOrUpdate(ChatRoom chatRoom) {
        Iterator<ChatRoom> iterator = chatRooms.iterator();
        while (iterator.hasNext()) {
            ChatRoom room = iterator.next();
            if (room.getTopic().equals(chatRoom.getTopic())) {
                iterator.remove();
                break;
            }
        }
        chatRooms.add(chatRoom);

        triggerNotification(ChatRoomUnreadStatusDidChangeNotification, chatRoom);
    }

    /**
     * Private rooms always subscribe. Public rooms subscribe only when isCanSubscribe is true.
     */
    public void subscribeForRoom(final ChatRoom room) {
        if (subscribedRoomTopics == null) {
            subscribedRoomTopics = new ArrayList<>();
        }
        if (!(room instanceof PublicChatRoom) || ((PublicChatRoom) room).isCanSubscribe()) {
            // Unsubscribing first keeps the topic listed once and leaves a single handler on the
            // client for it.
            unsubscribeChatRoom(room);

            subscribedRoomTopics.add(room.getTopic());

            Log.d(TAG, room.getTopic());
            GSWAMPClient.getInstance().subscribe(room.getTopic(), new WAMPResultListener(true) {
                @Override
                public void onSuccess(JsonObject result) {
                    // A reply that does not parse, or parses with no content, is logged and
                    // ignored.
                    ChatMessage message = ChatMessage.fromJson(result);
                    if (message == null || message.getContent() == null) {
                        Log.e("ChatMessage parsing error");
                        return;
                    }
                    ChatMessageContent content = message.getContent();
                    // Text updates the last message and moves the room to the top. It marks the
                    // room unread only when someone else sent it, so the sender's own echo does
                    // not.
                    if (content.hasText()) {
                        room.setLastMessage(message);
                        triggerNotification(ChatDidReceiveTextMessageNotification, message, room);
                        moveChatRoomToTop(room);
                        if (!message.getSender().getGuid().equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid())) {
                            room.setUnread(true);
                            triggerNotification(ChatRoomUnreadStatusDidChangeNotification, room);
                        }
                    } else if (content.hasTypingStatus()) {
                        // Typing status is stored on the room as a message but does not change its
                        // last message or order.
                        room.addMessage(message);
                        triggerNotification(ChatDidReceiveTypingStatusMessageNotification, message, room);
                    } else if (content.hasPresenceStatus()) {
                        // Presence is delivered as its integer value together with the room.
                        triggerNotification(ChatDidReceivePresenceMessageNotification, new Integer(content.getPresenceStatus().getIntValue()), room);
                    } else {
                        Log.d("Received chat message with Unknown type");
                    }
                }

                @Override
                public void onFailure(String error) {
                    Log.e(error);
                }
            });
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect notification
     * delivery.
     */
    public List<WeakReference<ChatManagerObserver>> getObservers() {
        return observers;
    }

    /**
     * Compared against the integer "status" field of a reply.
     */
    public static final class StatusCode {
        public static final int SUCCESS = 200;
    }

    public static final class RPC {
        public static final String RPC_DISCOVER = "/chat/discovery";
        public static final String RPC_HISTORY = "/chat/get_history";
        public static final String RPC_CHANGE_PRESENCE = "/chat/change_presence";
        public static final String RPC_UNMUTE = "/chat/unmute";
        public static final String RPC_MUTE = "/chat/mute";
        public static final String RPC_UNSUBSCRIBE = "/chat/leave_room";
        public static final String RPC_MARK_ROOM_AS_READ = "/chat/update_ts";
        public static final String RPC_JOIN_ROOM = "/chat/subscribe";
        public static final String RPC_ROOM_INFO = "/chat/room_info";
        public static final String RPC_CHARON_PRESENCE = "charon.presence";
    }
}
