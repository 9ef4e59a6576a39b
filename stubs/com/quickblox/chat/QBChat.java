/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBServer;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

/**
 * One open conversation: messages sent go to the server, messages the server delivers go to the
 * listeners.
 */
public abstract class QBChat {
    private final List<QBMessageListener> listeners = new ArrayList<QBMessageListener>();

    public abstract String getDialogId();

    public void addMessageListener(QBMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        if (!QBChatService.isLoggedIn()) {
            throw new SmackException.NotConnectedException();
        }
        if (message.getDialogId() == null) {
            message.setDialogId(getDialogId());
        }
        message.setSenderId(QBServer.getCurrentUser().getId());
        QBServer.deliver(this, message);
    }

    @SuppressWarnings("unchecked")
    public void receive(QBChatMessage message) {
        List<QBMessageListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<QBMessageListener>(listeners);
        }
        for (QBMessageListener listener : copy) {
            listener.processMessage(this, message);
        }
    }
}
