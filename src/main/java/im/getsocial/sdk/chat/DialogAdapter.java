/*
 * Backs a list view of chat dialogs: on construction and on each data change reported by the
 * ChatInterface singleton it rebuilds a filtered, sorted snapshot from the ChatEngine and calls
 * notifyDataSetChanged. Rows are ChatListRow views, reused when the list hands one back. The
 * listener stays registered until release() is called, so the adapter stays reachable from
 * ChatInterface until then.
 */
package im.getsocial.sdk.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.components.ChatListRow;
import im.getsocial.sdk.resources.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The chat list's rows: the player's dialogs that are not blocked and whose other user is known,
 * latest message first. It follows the chat's data changes until it is released.
 */
public class DialogAdapter extends BaseAdapter {
    private final ChatInterface chatInterface = ChatInterface.getInstance();
    private List<Dialog> dialogs = new ArrayList<Dialog>();

    private final ChatInterface.OnDataChangedListener onDataChangedListener = new ChatInterface.OnDataChangedListener() {
        @Override
        public void onDataChanged() {
            refresh();
        }
    };

    public DialogAdapter() {
        chatInterface.addOnDataChangedListener(onDataChangedListener);
        refresh();
    }

    void refresh() {
        ChatEngine chatEngine = chatInterface.getChatEngine();
        List<Dialog> shown = new ArrayList<Dialog>();
        // Holds the lock on the engine's dialog map only while copying, and sorts the copy outside
        // it.
        synchronized (chatEngine.dialogs) {
            for (Dialog dialog : chatEngine.dialogs.values()) {
                if (!chatEngine.blockedDialogs.isBlocked(dialog) && dialog.getRecipientGetSocialUser() != null) {
                    shown.add(dialog);
                }
            }
        }
        Collections.sort(shown, new Comparator<Dialog>() {
            @Override
            public int compare(Dialog a, Dialog b) {
                // b before a gives newest first: last messages at 200 and 100 put the 200 dialog
                // on top.
                return Long.compare(b.getQuickBloxDialog().getLastMessageDateSent(), a.getQuickBloxDialog().getLastMessageDateSent());
            }
        });
        // The list is replaced whole rather than edited, so getCount and getView never read a
        // half-built list.
        dialogs = shown;
        notifyDataSetChanged();
    }

    /**
     * Stops following the chat's data, once the list that shows these rows is destroyed.
     */
    public void release() {
        chatInterface.removeOnDataChangedListener(onDataChangedListener);
    }

    /**
     * Whether the chat is connected, so the list is complete.
     */
    public boolean isUp() {
        return chatInterface.getChatEngine().up;
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public Dialog getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a dialog's id changes whenever a refresh reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatListRow row = convertView instanceof ChatListRow ? (ChatListRow) convertView : new ChatListRow(parent.getContext());
        Dialog dialog = getItem(position);
        // Never null here, since refresh drops dialogs without a known recipient.
        Entity user = dialog.getRecipientGetSocialUser();
        row.setUsername(user.getEntityBasic().getDisplayName());
        row.setAvatar(user.getEntityBasic().getAvatar());
        row.setLastMessage(dialog.getQuickBloxDialog().getLastMessage());
        long sent = dialog.getQuickBloxDialog().getLastMessageDateSent();
        // A zero time is passed as -1; any other is multiplied by 1000, so 1500 becomes 1500000.
        row.setDate(sent == 0 ? -1 : sent * 1000L);
        // Any unread message picks the unread colour key; a count of zero picks the read one.
        row.setBackgroundColor(GetSocial.getInstance().getConfiguration().getColor(dialog.getUnreadMessageCount() > 0 ? "listItemUnread" : "listItemRead"));
        return row;
    }
}
