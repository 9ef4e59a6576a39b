/*
 * Shows one chat room as a list of messages above a tooltip line and an input. handleChatRoom sets
 * the title, joins a public room, loads the latest PAGE messages and registers a listener that
 * passes on only this room's messages; each arriving message is added, scrolled to and marked
 * read. onResume and onPause add and remove that listener and a connection-state subscription, and
 * a reconnect joins a public room again. The list's header, OverscrollView, loads the page before
 * the first shown message when pulled past the top and keeps the scroll position.
 */
package im.getsocial.sdk.chat.UI.content;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.chat.ChatManager;
import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.ChatMessageContent;
import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.ChatRoomAdapter;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.PublicChatRoom;
import im.getsocial.sdk.chat.TypingStatus;
import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.Input;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.util.Log;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The conversation of one room: its messages, oldest first, older ones loaded by pulling past the
 * top, and an input to write. Messages of the room arrive while it is shown, and the room counts
 * as read when it is shown and as each message arrives. A long press on an avatar shows whose it
 * is in a tooltip above the input until the next message is sent.
 */
public class Chat extends ContentView implements ChatRoomAdapter.ChatRoomAdapterListener {
    /**
     * Size of the first page and of each older page.
     */
    private static final int PAGE = 20;

    ChatRoom chatRoom;
    final ChatRoomAdapter chatRoomAdapter = new ChatRoomAdapter();
    final OverscrollingListView overscrollingListView;
    final TextView tooltipView;
    final Input input;
    private GetSocialChat.RoomMessageListener roomMessageListener;
    private Subscription connectionSubscription;

    public Chat(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        overscrollingListView = new OverscrollingListView(context, new OverscrollView(context), null);
        overscrollingListView.setAdapter(chatRoomAdapter);
        overscrollingListView.setDividerHeight(0);
        // In normal transcript mode the list follows new rows only when it already shows the
        // bottom.
        overscrollingListView.setTranscriptMode(OverscrollingListView.TRANSCRIPT_MODE_NORMAL);
        chatRoomAdapter.setChatRoomAdapterListener(this);
        // Height 0 with weight 1 gives the list all the space left above the tooltip and the
        // input.
        layout.addView(overscrollingListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        tooltipView = new TextView(context);
        tooltipView.setGravity(Gravity.CENTER);
        tooltipView.setVisibility(GONE);
        layout.addView(tooltipView);
        input = new Input(context, null, new Input.OnSubmitListener() {
            @Override
            public void onSubmit(Input input, String text) {
                sendMessage(text);
            }

            @Override
            public void onTextChanged() {
                if (chatRoom != null) {
                    // Every text change sends TYPING, and the callback ignores both results.
                    chatRoom.setTypingStatus(TypingStatus.TYPING, new OperationVoidCallback() {
                        public void onSuccess() {
                        }

                        public void onFailure(Exception e) {
                        }
                    });
                }
            }
        });
        input.showTopDivider();
        layout.addView(input);
        setContent(layout);
    }

    /**
     * Shows the room: its title, its latest messages, and from then on its new ones.
     */
    public void handleChatRoom(ChatRoom room) {
        chatRoom = room;
        // A private room with no other participant gets no title.
        if (room instanceof PrivateChatRoom && ((PrivateChatRoom) room).getOtherParticipant() != null) {
            setTitle(((PrivateChatRoom) room).getOtherParticipant().getDisplayName());
        } else if (room instanceof PublicChatRoom) {
            setTitle(((PublicChatRoom) room).getName());
            // Joining is what delivers a public room's messages.
            subscribeForRoom((PublicChatRoom) room, null);
        }
        setLoading(true);
        // A null anchor asks for the latest page, which replaces the adapter's messages.
        room.getMessagesBeforeChatMessage(null, PAGE, new OperationCallback<List<ChatMessage>>() {
            @Override
            public void onSuccess(List<ChatMessage> messages) {
                chatRoomAdapter.setMessages(messages);
                setLoading(false);
                scrollToLast();
            }

            @Override
            public void onFailure(Exception e) {
                setLoading(false);
            }
        });
        listenToRoom(room);
        markAsRead(room);
    }

    private void listenToRoom(final ChatRoom chatRoomToListen) {
        // Removing the previous listener keeps a second handleChatRoom call from leaving two rooms
        // feeding this view.
        if (roomMessageListener != null) {
            GetSocialChat.getInstance().removeRoomMessageListener(roomMessageListener);
        }
        roomMessageListener = new GetSocialChat.RoomMessageListener() {
            public void onPublicRoomMessage(PublicChatRoom room, ChatMessage message) {
                // The captured room's id decides which incoming messages belong here.
                if(room.getRoomId().equals(chatRoomToListen.getRoomId())) {
                    Chat.this.processChatMessage(message);
                }
            }

            public void onPrivateRoomMessage(PrivateChatRoom room, ChatMessage message) {
                if(room.getRoomId().equals(chatRoomToListen.getRoomId())) {
                    Chat.this.processChatMessage(message);
                }
            }
        };
        GetSocialChat.getInstance().addRoomMessageListener(roomMessageListener);
    }

    void processChatMessage(ChatMessage message) {
        chatRoomAdapter.handleTextMessage(message);
        scrollToLast();
        // Marking read after each message keeps the room's unread count at zero while it is shown.
        markAsRead(chatRoom);
    }

    void subscribeForRoom(PublicChatRoom room, ChatGeneralObserver observer) {
        ChatManager.getInstance().joinRoom(room, observer);
    }

    private void markAsRead(final ChatRoom room) {
        ChatManager.getInstance().markChatRoomAsRead(room, new ChatGeneralObserver(true) {
            protected void onSuccess(Object... results) {
                Log.v(new StringBuilder().append("Room marked as read - ").append(room.getRoomId()).toString());
            }

            protected void onFailure(String message) {
                Log.e(message);
            }
        });
    }

    private void sendMessage(String text) {
        chatRoom.sendMessage(ChatMessageContent.createWithText(text), new OperationVoidCallback() {
            public void onSuccess() {
                // Visibility 0 is View.VISIBLE; a successful send hides the avatar tooltip.
                if(Chat.this.tooltipView.getVisibility() == 0) {
                    Chat.this.hideToolTip();
                }

                Chat.this.input.clear();
            }

            public void onFailure(Exception e) {
                // The input is cleared whether or not the send succeeded.
                Chat.this.input.clear();
            }
        });
    }

    @Override
    public void avatarLongClicked(User user) {
        tooltipView.setText(user.getDisplayName());
        tooltipView.setVisibility(VISIBLE);
    }

    void hideToolTip() {
        tooltipView.setVisibility(GONE);
    }

    void updateView() {
        chatRoomAdapter.notifyDataSetChanged();
    }

    private void scrollToLast() {
        overscrollingListView.setSelection(overscrollingListView.getCount() - 1);
    }

    @Override
    public void onResume() {
        // Restores the listener that onPause removed, only when a room is shown.
        if (chatRoom != null && roomMessageListener == null) {
            listenToRoom(chatRoom);
        }
        // Each resume makes a new subscription that onPause ends; any state refreshes the rows,
        // and CONNECTED also joins a public room again.
        connectionSubscription = GSWAMPClient.getInstance().getConnectionState().subscribe(new Action1<GSWAMPClient.ConnectionState>() {
            public void call(GSWAMPClient.ConnectionState state) {
                if(state == GSWAMPClient.ConnectionState.CONNECTED && Chat.this.chatRoom != null && Chat.this.chatRoom instanceof PublicChatRoom) {
                    Chat.this.subscribeForRoom((PublicChatRoom)Chat.this.chatRoom, null);
                }

                Chat.this.updateView();
            }
        });
    }

    @Override
    public void onPause() {
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
        }
        if (roomMessageListener != null) {
            GetSocialChat.getInstance().removeRoomMessageListener(roomMessageListener);
            roomMessageListener = null;
        }
    }

    /**
     * Heads the list: pulled open past the top, it loads the page of messages before the first shown.
     */
    class OverscrollView extends FrameLayout implements OverscrollingListView.OnOverscrollListener {
        final ProgressBar progressBar;
        /**
         * Pixels of the header last seen open, used to place the list after older messages are
         * added.
         */
        int point;

        OverscrollView(Context context) {
            super(context);
            progressBar = new ProgressBar(context);
            progressBar.setVisibility(GONE);
            addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        @Override
        public void onVisiblePixelsChanged(int pixels) {
            point = pixels;
        }

        @Override
        public int onReleasedAt(int pixels, final OverscrollingListView.OnOverscrollActionDoneListener listener) {
            // With no room or no message there is nothing to load before, and 0 is returned.
            if (chatRoom == null || chatRoomAdapter.getCount() == 0) {
                return 0;
            }
            point = pixels;
            progressBar.setVisibility(VISIBLE);
            // The first message shown is the anchor for the older page.
            chatRoom.getMessagesBeforeChatMessage(chatRoomAdapter.getItem(0), PAGE, new OperationCallback<List<ChatMessage>>() {
                public void onSuccess(List<ChatMessage> messages) {
                    int count = messages.size();
                    // The older page goes first, e.g. 20 older plus 35 shown make 55 messages,
                    // oldest first.
                    messages.addAll(Chat.this.chatRoomAdapter.getMessages());
                    Chat.this.chatRoomAdapter.setMessages(messages);
                    Chat.this.chatRoomAdapter.notifyDataSetChanged();
                    OverscrollView.this.progressBar.setVisibility(8);
                    // Selects row 2 + count, e.g. 22 after a page of 20, with its top at point
                    // plus 16 scaled pixels below the list's top.
                    Chat.this.overscrollingListView.setSelectionFromTop(2 + count, OverscrollView.this.point + Chat.this.scale(16.0F));
                    // Posting the done call lets the list handle the selection change before the
                    // header is told to close.
                    Chat.this.overscrollingListView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOverscrollActionDone();
                        }
                    });
                }

                public void onFailure(Exception e) {
                    OverscrollView.this.progressBar.setVisibility(8);
                    Chat.this.overscrollingListView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onOverscrollActionDone();
                        }
                    });
                }
            });
            // Height the header stays open while loading: the spinner's height, or 40 scaled
            // pixels while it has no height yet.
            return progressBar.getHeight() > 0 ? progressBar.getHeight() : scale(40.0F);
        }
    }

    /**
     * Shows the room once it is obtained; a failure is only logged.
     */
    static final class PublicRoomCallback implements OperationCallback<PublicChatRoom> {
        final Chat chat;

        PublicRoomCallback(Chat chat) {
            this.chat = chat;
        }

        public final void onSuccess(PublicChatRoom room) {
            this.chat.handleChatRoom(room);
        }

        public final void onFailure(Exception e) {
            Log.d("Could not create or get a room with that name");
        }
    }
}
