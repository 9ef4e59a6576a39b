package im.getsocial.sdk.chat.UI.builder;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.chat.ChatManager;
import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.ChatMessageContent;
import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.PublicChatRoom;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.OnContentViewListener;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the conversation screen of one room: given by its topic, or the private room with a user.
 */
public class ChatViewBuilder extends ViewBuilder {

    private String topic;
    private String userId;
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

    static ChatViewBuilder constructWithChatRoom(ChatRoom room) {
        ChatViewBuilder builder = new ChatViewBuilder();
        builder.room = room;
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
            onContentViewListener.onContentView(new RoomView(context, room, getTitle()));
        } else if (userId != null) {
            GetSocialChat.getInstance().getPrivateRoomForUserId(userId, new OperationCallback<PrivateChatRoom>() {
                @Override
                public void onSuccess(PrivateChatRoom privateRoom) {
                    onContentViewListener.onContentView(new RoomView(context, privateRoom, getTitle()));
                }

                @Override
                public void onFailure(Exception exception) {
                    Log.w("ChatViewBuilder", exception, "No room with %s", userId);
                }
            });
        } else {
            Log.w("ChatViewBuilder", "No room with topic %s", topic);
        }
    }

    /**
     * The room's messages, oldest first, with a field to write a message and a send button. The
     * room counts as read once it is shown.
     */
    static class RoomView extends ContentView implements GetSocialChat.RoomMessageListener {

        private final ChatRoom room;
        private final List<String> lines = new ArrayList<>();
        private final ArrayAdapter<String> adapter;

        RoomView(Context context, final ChatRoom room, String title) {
            super(context);
            this.room = room;
            if (title != null) {
                setTitle(title);
            } else if (room instanceof PrivateChatRoom && ((PrivateChatRoom) room).getOtherParticipant() != null) {
                setTitle(((PrivateChatRoom) room).getOtherParticipant().getDisplayName());
            } else if (room instanceof PublicChatRoom) {
                setTitle(((PublicChatRoom) room).getName());
            }
            ListView listView = new ListView(context);
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines);
            listView.setAdapter(adapter);
            setContent(listView);
            LinearLayout inputRow = new LinearLayout(context);
            final EditText input = new EditText(context);
            inputRow.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("Send");
            inputRow.addView(send);
            addView(inputRow);
            send.setOnClickListener(v -> {
                String text = input.getText().toString().trim();
                if (!text.isEmpty()) {
                    room.sendMessage(ChatMessageContent.createWithText(text), null);
                    input.setText("");
                }
            });
            setLoading(true);
            room.getMessagesBeforeChatMessage(null, 20, new OperationCallback<List<ChatMessage>>() {
                @Override
                public void onSuccess(List<ChatMessage> messages) {
                    setLoading(false);
                    List<String> history = new ArrayList<>();
                    for (ChatMessage message : messages) {
                        if (message.getContent() != null && message.getContent().getText() != null) {
                            history.add(line(message));
                        }
                    }
                    lines.addAll(0, history);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Exception exception) {
                    setLoading(false);
                }
            });
            room.markAsRead(null);
        }

        static String line(ChatMessage message) {
            return message.getSender().getDisplayName() + ": " + message.getContent().getText();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            GetSocialChat.getInstance().addRoomMessageListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            GetSocialChat.getInstance().removeRoomMessageListener(this);
            super.onDetachedFromWindow();
        }

        @Override
        public void onPublicRoomMessage(PublicChatRoom chatRoom, ChatMessage chatMessage) {
            onPrivateRoomMessage(null, chatMessage);
        }

        @Override
        public void onPrivateRoomMessage(PrivateChatRoom chatRoom, ChatMessage chatMessage) {
            if (chatRoom != null && chatRoom.getRoomId().equals(room.getRoomId()) || chatRoom == null && room instanceof PublicChatRoom) {
                lines.add(line(chatMessage));
                adapter.notifyDataSetChanged();
                room.markAsRead(null);
            }
        }
    }
}
