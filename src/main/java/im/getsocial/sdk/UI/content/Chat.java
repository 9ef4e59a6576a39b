/*
 * A chat screen: a list of messages above an input that is enabled only once a dialog is set. The
 * factories either set a given dialog or mark loading and ask ChatInterface for one, which arrives
 * in setDialog; setDialog titles the view, marks messages read and fetches history when the dialog
 * is real and empty. A data-changed listener registered in the constructor keeps marking read and
 * refreshing the list until onDestroy removes it.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quickblox.chat.model.QBChatMessage;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.ChatRow;
import im.getsocial.sdk.UI.components.Input;
import im.getsocial.sdk.chat.ChatInterface;
import im.getsocial.sdk.chat.Dialog;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.strings.Localisation;

/**
 * One conversation: its messages, oldest first, and a field to write the next one. The dialog is
 * given, or looked up by the other user's guid or by a room name; the history loads once it is
 * known, and new messages appear as the chat reports them.
 */
public class Chat extends ContentView {
    /**
     * Shared chat singleton used for lookups, sending, history and change notices.
     */
    private final ChatInterface chatInterface = ChatInterface.getInstance();
    private final ListView listView;
    private final Input input;
    private Dialog dialog;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports no rows until a dialog is set, so the list does not ask for items before
            // then.
            return dialog == null ? 0 : dialog.getMessages().size();
        }

        @Override
        public QBChatMessage getItem(int position) {
            return dialog.getMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ChatRow row = convertView instanceof ChatRow ? (ChatRow) convertView : new ChatRow(getContext());
            final QBChatMessage message = getItem(position);
            row.isMine(dialog.isMine(message));
            row.setMessage(message);
            // The row is tagged with its message so the asynchronous sender lookup below only
            // fills a row that still shows that message after recycling.
            row.setTag(message);
            if (message.getSenderId() != null) {
                chatInterface.getGetSocialUserByQuickBloxId(message.getSenderId(), new ChatInterface.OnGetSocialUserListener() {
                    @Override
                    public void onGetSocialUser(Entity user) {
                        if (user != null && row.getTag() == message) {
                            row.setAvatar(user.getEntityBasic().getAvatar());
                            // The sent time is multiplied by 1000 before it is passed on, e.g.
                            // 1700 becomes 1700000.
                            row.setDate(user.getEntityBasic().getDisplayName(), message.getDateSent() * 1000L);
                        }
                    }
                });
            }
            return row;
        }
    };

    private final ChatInterface.OnDataChangedListener onDataChangedListener = new ChatInterface.OnDataChangedListener() {
        @Override
        public void onDataChanged() {
            if (dialog != null) {
                // Marks the open dialog read on each change before redrawing.
                dialog.markRead();
            }
            adapter.notifyDataSetChanged();
        }
    };

    private final ChatInterface.OnDialogListener onDialogListener = new ChatInterface.OnDialogListener() {
        @Override
        public void onDialog(Dialog dialog) {
            setDialog(dialog);
        }
    };

    /**
     * Private: views are made through the factories below, which decide how the dialog is found.
     */
    private Chat(Context context) {
        super(context);
        setTitle(Localisation.getStrings().ChatListTitle);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addStaticView(layout);

        listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        // Always-scroll transcript mode moves the list to its end whenever data changes, keeping
        // the newest message in view.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        layout.addView(listView);

        input = new Input(context, "", new Input.OnSubmitListener() {
            @Override
            public void onSubmit(Input input, String text) {
                if (dialog != null) {
                    // Text is trimmed and sent to the dialog's recipient; submits before a dialog
                    // is set are ignored.
                    chatInterface.sendMessage(dialog.getRecipientId(), text.trim(), dialog);
                    input.clear();
                }
            }
        });
        // Disabled until setDialog gets a non-null dialog.
        input.setEnabled(false);
        input.showTopDivider();
        layout.addView(input);

        // Must be balanced by onDestroy, which removes this listener.
        chatInterface.addOnDataChangedListener(onDataChangedListener);
    }

    public static Chat constructForDialog(Context context, Dialog dialog) {
        Chat chat = new Chat(context);
        chat.setDialog(dialog);
        return chat;
    }

    public static Chat constructForGuid(Context context, String guid) {
        Chat chat = new Chat(context);
        chat.setLoading(true);
        chat.chatInterface.getDialogByGuid(guid, chat.onDialogListener);
        return chat;
    }

    public static Chat constructForEntity(Context context, Entity entity) {
        Chat chat = constructForGuid(context, entity.getEntityBasic().getGuid());
        // Set after the lookup starts; setDialog may later replace it with the recipient's display
        // name.
        chat.setTitle(entity.getEntityBasic().getDisplayName());
        return chat;
    }

    public static Chat constructForRoomName(Context context, String roomName) {
        Chat chat = new Chat(context);
        chat.setTitle(roomName);
        chat.setLoading(true);
        chat.chatInterface.getDialogByRoomName(roomName, chat.onDialogListener);
        return chat;
    }

    final void setDialog(Dialog dialog) {
        this.dialog = dialog;
        setLoading(false);
        // A null dialog, e.g. from a lookup that found none, leaves the input disabled and the
        // list empty.
        input.setEnabled(dialog != null);
        if (dialog == null) {
            return;
        }
        Entity recipient = dialog.getRecipientGetSocialUser();
        if (recipient != null) {
            setTitle(recipient.getEntityBasic().getDisplayName());
        }
        dialog.markRead();
        adapter.notifyDataSetChanged();
        // History is requested only for a non-fake dialog with no messages yet; loading stays on
        // until it arrives.
        if (!dialog.isFake() && dialog.getMessages().isEmpty()) {
            setLoading(true);
            chatInterface.retrieveHistory(dialog, new ChatInterface.OnHistoryListener() {
                @Override
                public void onHistory(int messagesRetrieved) {
                    setLoading(false);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        chatInterface.removeOnDataChangedListener(onDataChangedListener);
    }

    @Override
    protected String getNameForAnalytics() {
        return "chat";
    }
}
