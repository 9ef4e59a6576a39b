/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBServer;
import com.quickblox.core.exception.QBResponseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class QBPrivateChatManager {
    private final List<QBPrivateChatManagerListener> listeners = new ArrayList<QBPrivateChatManagerListener>();

    public void addPrivateChatManagerListener(QBPrivateChatManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the private dialog of the current user with the recipient, creating it on the server
     * the first time.
     */
    public QBDialog createDialog(int recipientId) throws QBResponseException {
        if (QBServer.getCurrentUser() == null) {
            throw new QBResponseException("Unauthorized");
        }
        if (QBServer.findUser(recipientId) == null) {
            throw new QBResponseException("Recipient not found");
        }
        int me = QBServer.getCurrentUser().getId();
        for (QBDialog dialog : QBServer.getDialogs()) {
            if (dialog.getType() == QBDialogType.PRIVATE && dialog.getOccupants().contains(me) && dialog.getOccupants().contains(recipientId)) {
                return dialog;
            }
        }
        QBDialog dialog = new QBDialog();
        dialog.setDialogId(UUID.randomUUID().toString());
        dialog.setType(QBDialogType.PRIVATE);
        dialog.setOccupantsIds(new ArrayList<Integer>(Arrays.asList(me, recipientId)));
        QBServer.saveDialog(dialog);
        return dialog;
    }

    /**
     * Unlike the SDK, whose createChat only opens a chat with the user, this also finds or makes
     * the private dialog on QBServer; if that fails, for example with no current user, the chat
     * still opens with a null dialog id.
     */
    public QBPrivateChat createChat(int recipientId, QBMessageListener listener) {
        String dialogId = null;
        try {
            dialogId = createDialog(recipientId).getDialogId();
        } catch (QBResponseException e) {
            dialogId = null;
        }
        QBPrivateChat chat = new QBPrivateChat(recipientId, dialogId);
        if (listener != null) {
            chat.addMessageListener(listener);
        }
        QBServer.openChat(chat);
        for (QBPrivateChatManagerListener managerListener : new ArrayList<QBPrivateChatManagerListener>(listeners)) {
            managerListener.chatCreated(chat, true);
        }
        return chat;
    }
}
