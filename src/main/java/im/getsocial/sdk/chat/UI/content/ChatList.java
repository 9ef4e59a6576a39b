/*
 * Shows the current user's private chat rooms and keeps that list current. A connection-state
 * subscription drives loading: on CONNECTED it registers a PrivateRoomUpdater and requests the
 * rooms through RoomsLoadCallback, whose result reaches refreshData, while later private-room
 * messages reach updateRoom. Both paths hand the list to the adapter, redraw through updateView on
 * the main thread and request presence, which PresenceObserver writes back into the adapter.
 * onResume and onPause attach and detach the message listener and the connection subscription.
 * refreshButton adds a bottom divider and either a start-chat or an invite button when a bottom
 * tab layout is used.
 */
package im.getsocial.sdk.chat.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.getsocial.sdk.chat.ChatAdapter;
import im.getsocial.sdk.chat.ChatManager;
import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.UI.builder.ChatViewBuilder;
import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Lists the user's private chat rooms. A frame stacks a no-chats placeholder, a no-connection
 * placeholder and the list, and their visibility follows the connection state and room count.
 */
public class ChatList extends ContentView {
    static final String TAG = ChatList.class.getSimpleName();
    /**
     * Set on each button built by createButton, so removeButton can find the current button with
     * findViewWithTag.
     */
    private final String ASSET_BUTTON_TAG = "ASSET_BUTTON_TAG";
    ChatAdapter chatAdapter = new ChatAdapter();
    private LinearLayout linearLayout;
    EmptyView noConnectionView;
    EmptyView noChatsView;
    OverscrollingListView listView;
    private View dividerView;
    private AssetButton assetButton;
    /**
     * Bound to the main looper, so updateView can be called from any thread and still touch views
     * on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GetSocialChat.RoomMessageListener roomMessageListener;
    /**
     * True while a getPrivateRooms request is outstanding; cleared by RoomsLoadCallback and by any
     * non-connected state.
     */
    boolean loadingRooms;
    boolean active;
    private FrameLayout frameLayout;
    private Action1<GSWAMPClient.ConnectionState> connectionStateAction;
    /**
     * Null while paused; onResume subscribes again only when it is null, so the first resume does
     * not add a second subscription next to the constructor's.
     */
    private Subscription connectionSubscription;

    public ChatList(final Context context) {
        super(context);

        setTitle(Localisation.getLanguageStrings().ChatListTitle);
        buildView();
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Tapping a row opens the conversation for that room's topic.
                ChatRoom room = (ChatRoom) listView.getItemAtPosition(pos);

                ChatViewBuilder.constructWithChatRoomTopic(room.getTopic()).show();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                final ChatRoom room = (ChatRoom) listView.getItemAtPosition(pos);

                // A long press asks for confirmation, then mutes the room through ChatManager; the
                // room leaves the list only when the mute succeeds, in processMuteChatroomSuccess.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final AlertDialog roomDialog;

                builder.setTitle(Localisation.getLanguageStrings().ChatListDeleteConversationAlertTitle);
                builder.setMessage(Localisation.getLanguageStrings().ChatListDeleteConversationAlertMessageLine1 + "\n\n" + Localisation.getLanguageStrings().ChatListDeleteConversationAlertMessageLine2);
                builder.setNegativeButton(Localisation.getLanguageStrings().DialogAlertCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(Localisation.getLanguageStrings().ChatListDeleteConversationAlertDelete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        ChatManager.getInstance().muteRoom(room, new ChatGeneralObserver(true) {
                            @Override
                            public void onSuccess(Object... result) {
                                ChatList.this.processMuteChatroomSuccess(room);
                            }

                            @Override
                            public void onFailure(String error) {
                            }
                        });
                    }
                });
                roomDialog = builder.create();
                roomDialog.show();
                // These lookups run after show(), once the dialog's content views exist; the
                // message gets a minimum height of 125 and both buttons lose their background.
                roomDialog.findViewById(android.R.id.message).setMinimumHeight(125);
                roomDialog.findViewById(android.R.id.button1).setBackground(null);
                roomDialog.findViewById(android.R.id.button2).setBackground(null);
                roomDialog.findViewById(android.R.id.message).setVisibility(VISIBLE);

                // Returning true consumes the long press, so the item click listener does not also
                // open the room.
                return true;
            }
        });
        connectionStateAction = new Action1<GSWAMPClient.ConnectionState>() {
            @Override
            public void call(final GSWAMPClient.ConnectionState state) {
                if (state == GSWAMPClient.ConnectionState.CONNECTED) {
                    if (!loadingRooms) {
                        subscribeForChatNotifications();
                    }
                    // noChatsView sits beneath the list's layout in the frame, so it is only
                    // shown when there are no rooms.
                    noChatsView.setVisibility(chatAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    noConnectionView.setVisibility(View.GONE);
                } else {
                    // Clearing the flag lets the next CONNECTED event start a fresh room load.
                    loadingRooms = false;
                    noChatsView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    noConnectionView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Kept in a field so onPause can unsubscribe it.
        connectionSubscription = GSWAMPClient.getInstance().getConnectionState().subscribe(connectionStateAction);
        // The loading state stays on until refreshData or updateRoom turns it off.
        setLoading(true);
    }

    final void processMuteChatroomSuccess(ChatRoom room) {
        Log.i(TAG, room.getRoomId() + " muted");
        List chatRooms = chatAdapter.getChatRooms();

        // Iterates over a copy so removing from chatRooms inside the loop cannot throw
        // ConcurrentModificationException; every entry with the muted room's id is removed,
        // duplicates included.
        for (PrivateChatRoom existing : new ArrayList<PrivateChatRoom>(chatRooms)) {
            if (existing.getRoomId().equals(room.getRoomId())) {
                chatRooms.remove(existing);
            }
        }
        // updateView posts the adapter refresh to the main thread and shows the no-chats
        // placeholder if this removal emptied the list.
        chatAdapter.setChatRooms(chatRooms);
        updateView();
    }

    /**
     * loadingRooms is set before the request goes out, so connection events during the request do
     * not trigger another load. Any earlier listener is removed first, so only one is registered.
     */
    private void subscribeForChatNotifications() {
        if (roomMessageListener != null) {
            GetSocialChat.getInstance().removeRoomMessageListener(roomMessageListener);
        }
        roomMessageListener = new PrivateRoomUpdater(this);
        GetSocialChat.getInstance().addRoomMessageListener(roomMessageListener);
        loadingRooms = true;
        GetSocialChat.getInstance().getPrivateRooms(new RoomsLoadCallback(this));
    }

    /**
     * Replaces the whole room list with a loaded result, ends the loading state, then requests
     * presence for the other participant of every room.
     */
    final void refreshData(List<PrivateChatRoom> chatRooms) {
        chatAdapter.setChatRooms(chatRooms);
        chatAdapter.notifyDataSetChanged();
        updateView();
        setLoading(false);
        fetchAndSetPresence(chatRooms);
    }


    /**
     * Applies a room that received a private message: entries with the same room id are removed
     * and the new object is appended, so [A, B] updated with B becomes [A, B'] and [A, B] updated
     * with a new room C becomes [A, B, C].
     */
    final void updateRoom(PrivateChatRoom chatRoom) {
        List chatRooms = chatAdapter.getChatRooms();

        for (PrivateChatRoom room : new ArrayList<PrivateChatRoom>(chatRooms)) {
            if (room.getRoomId().equals(chatRoom.getRoomId())) {
                chatRooms.remove(room);
            }
        }
        chatRooms.add(chatRoom);
        chatAdapter.setChatRooms(chatRooms);
        chatAdapter.notifyDataSetChanged();
        updateView();
        setLoading(false);
        // Presence is fetched again for every room, not only for the updated one.
        fetchAndSetPresence(chatRooms);
    }

    private void fetchAndSetPresence(List<PrivateChatRoom> chatRooms) {
        // Collects one guid per room, so two rooms with the same other participant add that guid
        // twice; three rooms give three ids, and an empty list sends no request.
        List<String> userIds = new ArrayList<>();

        for (PrivateChatRoom chatRoom : chatRooms) {
            userIds.add(chatRoom.getOtherParticipant().getGuid());
        }

        if (userIds.size() != 0) {
            ChatManager.getInstance().fetchPresence(userIds, new PresenceObserver(ChatList.this, true));
        }
    }

    @Override
    public void onResume() {
        // Resume re-registers the message listener and requests the rooms every time, whatever the
        // connection state or loadingRooms.
        active = true;
        subscribeForChatNotifications();
        if (connectionSubscription == null) {
            connectionSubscription = GSWAMPClient.getInstance().getConnectionState().subscribe(connectionStateAction);
        }
    }

    @Override
    public int getSourceIdentifier() {
        return 2;
    }

    @Override
    public void onPause() {
        // Detaching the message listener and the connection subscription stops room updates and
        // placeholder switching while the view is paused.
        active = false;
        if (roomMessageListener != null) {
            GetSocialChat.getInstance().removeRoomMessageListener(roomMessageListener);
        }
        if (connectionSubscription != null) {
            connectionSubscription.unsubscribe();
            connectionSubscription = null;
        }
    }

    /**
     * The work is posted to the main-looper handler. The no-chats placeholder is adjusted only
     * while the list is visible, so it stays hidden while the connection is lost and the
     * no-connection placeholder is shown.
     */
    public void updateView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
                if (listView.getVisibility() == View.VISIBLE) {
                    noChatsView.setVisibility(chatAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    final void refreshButton(boolean isBottomTabLayout) {
        // The tagged button is removed on every call; a new divider and button are added only for
        // a bottom tab layout.
        removeButton();

        if (isBottomTabLayout) {
            final InternalUser currentUser = (InternalUser) Session.getInstance().get(Session.Entity.Type.USER).getResource();
            final LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GetSocial.getConfiguration().getDimension("divider.height"));

            if (dividerView != null) {
                // Removing the previous divider first keeps repeated calls from stacking dividers
                // under the list.
                linearLayout.removeView(dividerView);
            }
            dividerView = new View(getContext());
            dividerView.setLayoutParams(dividerParams);
            dividerView.setBackgroundColor(GetSocial.getConfiguration().getColor("divider.bg-color"));
            linearLayout.addView(dividerView);

            if (assetButton != null) {
                linearLayout.removeView(assetButton);
            }

            // A user who follows at least one person gets the start-chat button; a missing
            // relationships summary or zero followed falls back to the invite button.
            if (currentUser.getRelationshipsSummary() != null && currentUser.getRelationshipsSummary().getNumberOfFollowed() != 0) {
                assetButton = getStartChatButton();
            } else {
                assetButton = getSmartInviteButton();
            }

            linearLayout.addView(assetButton);
            // This bottom padding equals the scale(68) button height from createButton, so
            // placeholder content is not hidden behind the button.
            noChatsView.setPadding(0, 0, 0, scale(68));
            noConnectionView.setPadding(0, 0, 0, scale(68));
        }
    }

    private AssetButton getSmartInviteButton() {
        AssetButton smartInviteButton = createButton(Localisation.getLanguageStrings().InviteFriends, "invite-friends-button.bg-image-normal",
                "invite-friends-button.bg-image-normal-insets", "invite-friends-button.bg-image-pressed",
                "invite-friends-button.bg-image-pressed-insets", "invite-friends-button.text-style",
                "invite-friends-button.text-y-offset-normal", "invite-friends-button.text-y-offset-pressed",
                "invite-friends-button.bar-color");

        smartInviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new InviteFriends().show();
            }
        });

        return smartInviteButton;
    }

    private AssetButton getStartChatButton() {
        AssetButton startChatButton = createButton(Localisation.getLanguageStrings().ProfileSendChatMessageButton, "start-chat-button.bg-image-normal",
                "start-chat-button.bg-image-normal-insets", "start-chat-button.bg-image-pressed",
                "start-chat-button.bg-image-pressed-insets", "start-chat-button.text-style",
                "start-chat-button.text-y-offset-normal", "start-chat-button.text-y-offset-pressed",
                "start-chat-button.bar-color");

        startChatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new FriendsList(ChatScreenState.FOLLOWED_FRIENDS_TAB).show();
            }
        });

        return startChatButton;
    }

    private AssetButton createButton(String title, String backgroundImageKeyNormal, String backgroundInsetsKeyNormal,
                                     String backgroundImageKeyPressed, String backgroundInsetsKeyPressed,
                                     String textStyleKey, String textYOffsetNormalKey, String textYOffsetPressedKey,
                                     String barColorKey) {

        // Every style value is looked up by the given configuration keys, so the two button kinds
        // differ only in keys, title and click action.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scale(68));
        AssetButton assetButton = new AssetButton(getContext(), backgroundImageKeyNormal, backgroundInsetsKeyNormal, backgroundImageKeyPressed, backgroundInsetsKeyPressed);

        assetButton.setTextStyle(GetSocial.getConfiguration().getTextStyle(textStyleKey));
        assetButton.setTextYOffsets(GetSocial.getConfiguration().getDimension(textYOffsetNormalKey), GetSocial.getConfiguration().getDimension(textYOffsetPressedKey));
        assetButton.setBackgroundColor(GetSocial.getConfiguration().getColor(barColorKey));
        assetButton.setLayoutParams(buttonParams);
        assetButton.setPadding(scale(10), scale(10), scale(10), scale(10));
        assetButton.setText(title);
        assetButton.setTag(ASSET_BUTTON_TAG);

        return assetButton;
    }

    private void removeButton() {
        AssetButton existingButton = (AssetButton) linearLayout.findViewWithTag(ASSET_BUTTON_TAG);

        if (existingButton != null) {
            linearLayout.removeView(existingButton);
        }
    }

    private void buildView() {
        // Height 0 with weight 1 lets a parent LinearLayout give the frame all the height left
        // over.
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);

        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(frameParams);
        addStaticView(frameLayout);

        // The frame draws children in the order they are added, so both placeholders sit under
        // linearLayout, which is added last.
        noChatsView = new EmptyView(getContext());
        noChatsView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-chat-messages-placeholder.bg-image"));
        noChatsView.setEmptyTitle(Localisation.getLanguageStrings().ChatListPlaceholderTitle);
        noChatsView.setEmptyText(Localisation.getLanguageStrings().ChatListPlaceholderMessage);
        noChatsView.setVisibility(GONE);
        frameLayout.addView(noChatsView);

        noConnectionView = new EmptyView(getContext());
        noConnectionView.setEmptyImage(GetSocial.getConfiguration().getBitmap("no-network-placeholder.bg-image"));
        noConnectionView.setEmptyTitle(Localisation.getLanguageStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getLanguageStrings().ConnectionLostMessage);
        noConnectionView.setVisibility(GONE);
        frameLayout.addView(noConnectionView);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout);

        // Weight 1 gives the list the column's free height and leaves room for the divider and
        // button that refreshButton appends below it.
        listView = new OverscrollingListView(getContext(), null, null);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        // A cache color hint of 0 and a divider height of 0 give rows no solid scroll background
        // and no separator lines.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        linearLayout.addView(listView);
    }
}
