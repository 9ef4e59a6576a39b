/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.core;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The QuickBlox backend kept in this process: users, dialogs with their history, custom objects,
 * and the open chats that messages are delivered to.
 */
public class QBServer {
    /**
     * All users, dialogs, history and custom objects live in static maps in this process, so they
     * are lost on reset or when the process ends, whereas the QuickBlox service keeps them on its
     * own servers.
     */
    static final Map<Integer, QBUser> users = new LinkedHashMap<Integer, QBUser>();
    static final Map<String, QBDialog> dialogs = new LinkedHashMap<String, QBDialog>();
    static final Map<String, List<QBChatMessage>> history = new LinkedHashMap<String, List<QBChatMessage>>();
    static final Map<String, List<QBCustomObject>> objects = new LinkedHashMap<String, List<QBCustomObject>>();
    static final List<QBChat> chats = new ArrayList<QBChat>();
    static QBUser currentUser;
    static int nextId = 1;

    public static synchronized int newId() {
        return nextId++;
    }

    public static synchronized QBUser findUserByLogin(String login) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    public static synchronized QBUser findUser(int id) {
        return users.get(id);
    }

    public static synchronized void saveUser(QBUser user) {
        users.put(user.getId(), user);
    }

    public static synchronized QBUser getCurrentUser() {
        return currentUser;
    }

    public static synchronized void setCurrentUser(QBUser user) {
        currentUser = user;
    }

    public static synchronized QBDialog findDialog(String dialogId) {
        return dialogs.get(dialogId);
    }

    public static synchronized List<QBDialog> getDialogs() {
        return new ArrayList<QBDialog>(dialogs.values());
    }

    public static synchronized void saveDialog(QBDialog dialog) {
        dialogs.put(dialog.getDialogId(), dialog);
    }

    public static synchronized List<QBChatMessage> getHistory(String dialogId) {
        List<QBChatMessage> messages = history.get(dialogId);
        return messages == null ? new ArrayList<QBChatMessage>() : new ArrayList<QBChatMessage>(messages);
    }

    public static synchronized List<QBCustomObject> getObjects(String className) {
        List<QBCustomObject> list = objects.get(className);
        if (list == null) {
            list = new ArrayList<QBCustomObject>();
            objects.put(className, list);
        }
        return list;
    }

    public static synchronized void openChat(QBChat chat) {
        chats.add(chat);
    }

    /**
     * Stores a message sent on a chat and hands it to every open chat of the same dialog but the
     * sender's.
     */
    public static void deliver(QBChat from, QBChatMessage message) {
        List<QBChat> targets = new ArrayList<QBChat>();
        synchronized (QBServer.class) {
            if (message.isSaveToHistory() && message.getDialogId() != null) {
                List<QBChatMessage> messages = history.get(message.getDialogId());
                if (messages == null) {
                    messages = new ArrayList<QBChatMessage>();
                    history.put(message.getDialogId(), messages);
                }
                messages.add(message);
                QBDialog dialog = dialogs.get(message.getDialogId());
                if (dialog != null) {
                    dialog.setLastMessage(message.getBody());
                    dialog.setLastMessageDateSent(message.getDateSent());
                }
            }
            for (QBChat chat : chats) {
                if (chat != from && chat.getDialogId() != null && chat.getDialogId().equals(message.getDialogId())) {
                    targets.add(chat);
                }
            }
        }
        // Each target's receive runs on the sender's thread before deliver returns, while
        // QuickBlox chat delivers messages through its chat server.
        for (QBChat chat : targets) {
            chat.receive(message);
        }
    }

    public static synchronized void reset() {
        users.clear();
        dialogs.clear();
        history.clear();
        objects.clear();
        chats.clear();
        currentUser = null;
    }
}
