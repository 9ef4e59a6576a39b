/*
 * Keeps the state of one conversation: the QuickBlox dialog, its chat, a recipient for the fake
 * case and a synchronized list of messages. A null quickBloxDialog is what makes a dialog fake,
 * and most accessors fall back to an empty or private default in that case. The recipient is
 * resolved through the shared ChatEngine's id maps and the signed-in QuickBlox user. addMessage
 * appends a message and, for a real dialog, updates its last message and its unread count.
 */
package im.getsocial.sdk.chat;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;

import im.getsocial.sdk.resources.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One conversation of the chat: the QuickBlox dialog with its open chat and the messages loaded so
 * far. A dialog with a user one has not talked to yet is "fake": it only knows its recipient until
 * the first message creates it on the server.
 */
public class Dialog {
    private QBDialog quickBloxDialog;
    private QBChat quickBloxChat;
    private Entity fakeRecipient;
    /**
     * Only single calls on this list are synchronized, so any loop over it must hold its lock, as
     * getHistoricalOccupants does.
     */
    private final List<QBChatMessage> messages = Collections.synchronizedList(new ArrayList<QBChatMessage>());

    public void setQuickBloxDialog(QBDialog quickBloxDialog) {
        this.quickBloxDialog = quickBloxDialog;
    }

    public QBDialog getQuickBloxDialog() {
        return quickBloxDialog;
    }

    public void setQuickBloxChat(QBChat quickBloxChat) {
        this.quickBloxChat = quickBloxChat;
    }

    public QBChat getQuickBloxChat() {
        return quickBloxChat;
    }

    public void setFakeRecipient(Entity recipient) {
        this.fakeRecipient = recipient;
    }

    public boolean isFake() {
        return quickBloxDialog == null;
    }

    public String getDialogId() {
        return quickBloxDialog == null ? null : quickBloxDialog.getDialogId();
    }

    public QBDialogType getDialogType() {
        // A fake dialog counts as private because it knows exactly one recipient.
        return quickBloxDialog == null ? QBDialogType.PRIVATE : quickBloxDialog.getType();
    }

    public String getJID() {
        return quickBloxDialog.getRoomJid();
    }

    public Collection<Integer> getOccupants() {
        return quickBloxDialog == null ? Collections.<Integer>emptyList() : quickBloxDialog.getOccupants();
    }

    /**
     * Senders of the loaded messages, who may have left the dialog since.
     */
    public Set<Integer> getHistoricalOccupants() {
        Set<Integer> senders = new HashSet<Integer>();
        // Holding the list's lock keeps a message added from another thread from changing the list
        // during this loop.
        synchronized (messages) {
            for (QBChatMessage message : messages) {
                if (message.getSenderId() != null) {
                    senders.add(message.getSenderId());
                }
            }
        }
        return senders;
    }

    /**
     * The other occupant of a private dialog, or -1.
     */
    public int getRecipientId() {
        ChatEngine chatEngine = ChatInterface.getInstance().getChatEngine();
        if (isFake()) {
            // A fake dialog maps the recipient's GetSocial guid to a QuickBlox id; -1 when there
            // is no recipient or the guid has no mapped id yet.
            Integer id = fakeRecipient == null ? null : chatEngine.quickBloxIds.get(fakeRecipient.getEntityBasic().getGuid());
            return id == null ? -1 : id;
        }
        // Returns the first occupant that is not the signed-in user, e.g. occupants [7, 12] with
        // user 7 give 12; with no signed-in user it gives -1.
        if (getDialogType() == QBDialogType.PRIVATE && chatEngine.quickBloxUser != null) {
            for (Integer occupant : getOccupants()) {
                if (!occupant.equals(chatEngine.quickBloxUser.getId())) {
                    return occupant;
                }
            }
        }
        return -1;
    }

    public Entity getRecipientGetSocialUser() {
        if (isFake()) {
            return fakeRecipient;
        }
        return ChatInterface.getInstance().getChatEngine().getSocialUsers.get(getRecipientId());
    }

    /**
     * Whether the player sent the message.
     */
    public boolean isMine(QBChatMessage message) {
        ChatEngine chatEngine = ChatInterface.getInstance().getChatEngine();
        // Integer equals compares values, and the result is false while no QuickBlox user is
        // signed in.
        return chatEngine.quickBloxUser != null && chatEngine.quickBloxUser.getId().equals(message.getSenderId());
    }

    public List<QBChatMessage> getMessages() {
        return messages;
    }

    public void addMessage(QBChatMessage message) {
        messages.add(message);
        if (quickBloxDialog != null) {
            quickBloxDialog.setLastMessage(message.getBody());
            quickBloxDialog.setLastMessageDateSent(message.getDateSent());
            // Only messages from others raise the unread count; a fake dialog just stores the
            // message.
            if (!isMine(message)) {
                quickBloxDialog.setUnreadMessageCount(quickBloxDialog.getUnreadMessageCount() + 1);
            }
        }
    }

    public void addMessages(int index, List<QBChatMessage> history) {
        // Inserts a batch at index, e.g. 0 for older history, and leaves the last message and
        // unread count untouched.
        messages.addAll(index, history);
    }

    public int getUnreadMessageCount() {
        // A missing count on the server dialog reads as 0.
        return quickBloxDialog == null || quickBloxDialog.getUnreadMessageCount() == null ? 0 : quickBloxDialog.getUnreadMessageCount();
    }

    public void markRead() {
        if (quickBloxDialog != null) {
            quickBloxDialog.setUnreadMessageCount(0);
        }
    }

    public void notifyOnDataChangedListeners() {
        ChatInterface.getInstance().notifyOnDataChangedListeners();
    }
}
