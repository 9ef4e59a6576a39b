/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBGroupChatManagerListener;
import com.quickblox.core.QBServer;

import java.util.ArrayList;
import java.util.List;

public class QBGroupChatManager {
    private final List<QBGroupChatManagerListener> listeners = new ArrayList<QBGroupChatManagerListener>();

    public void addGroupChatManagerListener(QBGroupChatManagerListener listener) {
        listeners.add(listener);
    }

    public QBGroupChat createGroupChat(String jid) {
        QBGroupChat chat = new QBGroupChat(jid);
        QBServer.openChat(chat);
        for (QBGroupChatManagerListener listener : new ArrayList<QBGroupChatManagerListener>(listeners)) {
            listener.chatCreated(chat);
        }
        return chat;
    }
}
