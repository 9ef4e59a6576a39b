/*
 * Works out which room to show, then passes a Chat view for it to the listener. A topic is looked
 * up directly in the chat manager, and the room is cached in the builder. A user id instead goes
 * through an asynchronous private-room lookup, so the listener is called later from the callback,
 * or never if the lookup fails. When neither path finds a room, only a warning is logged.
 */
package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;

import im.getsocial.sdk.chat.ChatManager;
import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.UI.content.Chat;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.util.Log;

/**
 * Builds the conversation screen of one room: given by its topic, or the private room with a user.
 */
public class ChatViewBuilder extends ViewBuilder {

    private String topic;
    private String userId;
    /**
     * Filled by the first topic lookup that returns a room, so later getContentView calls reuse
     * it. A lookup that returns null leaves it null, and the lookup is tried again next time.
     */
    private ChatRoom room;

    protected ChatViewBuilder() {
    }

    public static ChatViewBuilder constructWithChatRoomTopic(String topic) {
        ChatViewBuilder builder = new ChatViewBuilder();
        builder.topic = topic;
        return builder;
    }

    public static ChatViewBuilder constructWithUserId(String userId) {
        ChatViewBuilder builder = new ChatViewBuilder();
        builder.userId = userId;
        return builder;
    }

    @Override
    public ChatViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    protected void getContentView(final Context context, final OnContentViewListener onContentViewListener) {
        if (room == null && topic != null) {
            room = ChatManager.getInstance().getChatRoomForTopic(topic);
        }
        if (room != null) {
            onContentViewListener.onContentView(chat(context, room));
        } else if (userId != null) {
            // The private room is not stored in room, so every getContentView with a user id
            // fetches it again.
            GetSocialChat.getInstance().getPrivateRoomForUserId(userId, new OperationCallback<PrivateChatRoom>() {
                @Override
                public void onSuccess(PrivateChatRoom privateRoom) {
                    onContentViewListener.onContentView(chat(context, privateRoom));
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.w("ChatViewBuilder", exception, "No room with %s", userId);
                }
            });
        } else {
            // Reached when the topic lookup found nothing, or when neither a topic nor a user id
            // was set. In that second case the logged topic is null.
            Log.w("ChatViewBuilder", "No room with topic %s", topic);
        }
    }

    /**
     * handleChatRoom runs before the title is applied. A title set on the builder therefore
     * replaces the one Chat takes from the room's name or the other participant.
     */
    private Chat chat(Context context, ChatRoom room) {
        Chat chat = new Chat(context);
        chat.handleChatRoom(room);
        if (getTitle() != null) {
            chat.setTitle(getTitle());
        }
        return chat;
    }
}
