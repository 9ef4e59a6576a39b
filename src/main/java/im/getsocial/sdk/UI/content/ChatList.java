/*
 * Lists the user's chat dialogs from a DialogAdapter and, below the list, offers a call-to-action
 * button chosen by the result of a Facebook friends summary request. Both adapter data changes and
 * network changes go through onNetworkStateChanged. That method sets the loading indicator, picks
 * which placeholder shows over the list and reruns refreshButton, so every adapter change also
 * sends a new summary request. Taps open a Chat for the dialog and long presses offer to block it.
 * The buttons act only while the view is between onResume and onPause, and onDestroy detaches the
 * view from the adapter.
 */
package im.getsocial.sdk.UI.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.UI.components.EmptyView;
import im.getsocial.sdk.UI.components.OverscrollingListView;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.chat.DialogAdapter;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetFriendsOnProviderSummary;
import im.getsocial.sdk.operations.GetGuid;
import im.getsocial.sdk.plugins.utils.PluginUtils;
import im.getsocial.sdk.resources.Friend;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.SimpleStringAdapter;

public class ChatList extends ContentView {
    /**
     * Shared chat instance, used here to block dialogs.
     */
    ChatInterface chatInterface = ChatInterface.getInstance();
    /**
     * Supplies the list rows; its isUp and isEmpty results decide between the loading indicator
     * and the no-chats placeholder.
     */
    DialogAdapter chatAdapter = new DialogAdapter();
    private OverscrollingListView listView;
    private DataSetObserver dataSetObserver;

    /**
     * True between onResume and onPause; button taps do nothing while it is false.
     */
    boolean active;
    EmptyView noChatsView;
    EmptyView noConnectionView;

    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    Utilities.Scaler scaler = new Utilities.Scaler(getContext());

    private FrameLayout frameLayout;
    LinearLayout linearLayout;

    public ChatList(Context context) {
        super(context);

        setTitle(Localisation.getStrings().ChatListTitle);

        // Zero height with weight 1 makes the frame take all the height the content view leaves
        // over.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;
        frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(params);
        addStaticView(frameLayout);

        // Both placeholders and the list column share the frame and lie on top of one another;
        // their visibility decides which one shows.
        noChatsView = new EmptyView(getContext());
        noChatsView.setEmptyImage("placeholderChat");
        noChatsView.setEmptyTitle(Localisation.getStrings().ChatListPlaceholderTitle);
        noChatsView.setEmptyText(Localisation.getStrings().ChatListPlaceholderMessage);
        noChatsView.setVisibility(View.GONE);
        frameLayout.addView(noChatsView);

        noConnectionView = new EmptyView(getContext());
        noConnectionView.setEmptyImage("placeholderNetwork");
        noConnectionView.setEmptyTitle(Localisation.getStrings().ConnectionLostTitle);
        noConnectionView.setEmptyText(Localisation.getStrings().ConnectionLostMessage);
        noConnectionView.setVisibility(View.GONE);
        frameLayout.addView(noConnectionView);

        // Holds the list at index 0; refreshButton appends a divider at index 1 and a button at
        // index 2, and removeButton relies on that order.
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout);

        listView = new OverscrollingListView(getContext(), null, null);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // A transparent cache hint lets the background show through while the list scrolls.
        listView.setCacheColorHint(0x00000000);
        listView.setDividerHeight(0);
        listView.setAdapter(chatAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Opens a chat for the tapped dialog on top of this view.
                next(Chat.constructForDialog(getContext(), chatAdapter.getItem(position)));
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // One-item menu; the tapped item is matched by its localised text before the
                // dialog is blocked.
                final String[] items = new String[] { Localisation.getStrings().ChatListBlockUser };

                new AlertDialog.Builder(getContext())
                    .setAdapter(new SimpleStringAdapter(getContext(), items), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (items[which].equals(Localisation.getStrings().ChatListBlockUser)) {
                                chatInterface.blockDialog(chatAdapter.getItem(position));
                            }
                        }
                    })
                    .create().show();

                // Consuming the long press keeps the normal item click from firing as well.
                return true;
            }
        });

        linearLayout.addView(listView);

        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Posting to a view runs the update on the UI thread, and connectivity is read
                // afresh rather than reusing the last reported state.
                noChatsView.post(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkStateChanged(Internet.isConnected());
                    }
                });
            }
        };
        chatAdapter.registerDataSetObserver(dataSetObserver);

        // Sets the first placeholder, indicator and button state before any adapter change
        // arrives.
        onNetworkStateChanged(Internet.isConnected());
    }

    @Override
    public void onResume() {
        active = true;
    }

    @Override
    public void onPause() {
        active = false;
    }

    @Override
    public void onNetworkStateChanged(final boolean connected) {
        GetSocial.getController().post(new Runnable() {
            @Override
            public void run() {
                // Connected with the adapter not yet up shows loading and no placeholder.
                // Disconnected shows only the no-connection view. Connected, up and empty shows
                // the no-chats view.
                setLoading(connected && !chatAdapter.isUp());
                refreshButton(connected);
                noConnectionView.setVisibility(connected ? View.GONE : View.VISIBLE);
                noChatsView.setVisibility(connected && chatAdapter.isUp() && chatAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Sends a GetFriendsOnProviderSummary request for "facebook" and rebuilds the divider and
     * button from the answer; when disconnected, or when the request fails, the old pair is only
     * removed.
     */
    final void refreshButton(boolean connected) {
        if (connected) {
            GetFriendsOnProviderSummary operation = new GetFriendsOnProviderSummary();
            operation.provider = "facebook";
            operation.setObserver(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    // Clears any pair left by an earlier call first, so a repeated refresh
                    // replaces the divider and button instead of adding a second pair.
                    removeButton();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        GetSocial.getInstance().getConfiguration().getDimension("divider", scaler));
                    View divider = new View(ChatList.this.getContext());
                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("divider"));

                    linearLayout.addView(divider);

                    AssetButton button;
                    // A summary of 0 shows the invite button; any other value shows the start-chat
                    // button.
                    if (((GetFriendsOnProviderSummary) operation).summary == 0) {
                        button = createButton(Localisation.getStrings().InviteFriends, "inviteFriendsButtonNormal", "inviteFriendsButtonPressed");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (active) {
                                    GetSocial.getInstance().onInviteButtonClickListenerIntent(PluginUtils.Source.Menu);
                                }
                            }
                        });
                    } else {
                        button = createButton(Localisation.getStrings().ProfileSendChatMessageButton, "startChatButtonNormal", "startChatButtonPressed");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (active) {
                                    // Opens a Facebook friend picker; picking a friend looks up a
                                    // guid for that friend's provider and provider id with
                                    // GetGuid.
                                    FriendList next = new FriendList(getContext(), "facebook");
                                    next.setOnFriendSelectedListener(new FriendList.OnFriendSelectedListener() {
                                        @Override
                                        public void onFriendSelected(Friend friend) {
                                            GetGuid operation = new GetGuid();
                                            operation.provider = friend.getProvider();
                                            operation.id = friend.getUserProviderId();
                                            operation.setObserver(new OperationObserver(true) {
                                                @Override
                                                protected void onSuccess(OperationBase operation) {
                                                    String guid = ((GetGuid) operation).guid;
                                                    // With a guid the chat opens for that user; without
                                                    // one, a Chat is built for a null dialog.
                                                    if (guid != null) {
                                                        next(Chat.constructForGuid(getContext(), guid));
                                                    } else {
                                                        next(Chat.constructForDialog(getContext(), null));
                                                    }
                                                }

                                                @Override
                                                protected void onFailure(OperationBase operation) {

                                                }
                                            });
                                            OperationHandler.getInstance().sendOperation(operation);
                                        }
                                    });
                                    ChatList.this.next(next);
                                }
                            }
                        });
                    }
                    linearLayout.addView(button);
                    // Padding the placeholders by the button's scaled 68-unit height keeps their
                    // content above the button, which is drawn in the same frame.
                    noChatsView.setPadding(0, 0, 0, scaler.scale(68));
                    noConnectionView.setPadding(0, 0, 0, scaler.scale(68));
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    // A failed summary request leaves no button.
                    removeButton();
                }
            });
            OperationHandler.getInstance().sendOperation(operation);
        } else {
            removeButton();
        }
    }

    /**
     * Builds a full-width call-to-action button with normal and pressed assets, a scaled 68-unit
     * height, 10-unit padding, and colour, text style and text offsets read from the
     * configuration.
     */
    final AssetButton createButton(String text, String asset, String pressedAsset) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaler.scale(68));
        AssetButton createChatButton = new AssetButton(getContext(), asset, pressedAsset);
        createChatButton.setLayoutParams(params);
        createChatButton.setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));
        createChatButton.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor("float"));
        createChatButton.setTextStyle(GetSocial.getInstance().getConfiguration().getTextStyle("callToAction"));
        createChatButton.setTextYOffsets(GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetNormal", scaler),
            GetSocial.getInstance().getConfiguration().getDimension("callToActionTextYOffsetPressed", scaler));
        createChatButton.setText(text);
        return createChatButton;
    }

    final void removeButton() {
        // More than one child means the divider and button are present; index 1 is removed twice
        // because the button moves down to index 1 once the divider is gone.
        if (linearLayout.getChildCount() > 1) {
            linearLayout.removeViewAt(1);
            linearLayout.removeViewAt(1);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops later adapter changes from reaching this view, and releasing stops
        // the chat's data changes from refreshing the adapter.
        chatAdapter.unregisterDataSetObserver(dataSetObserver);
        chatAdapter.release();
    }
}
