/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;

public class QBChatService {
    private static QBChatService instance;
    private static QBUser loggedIn;

    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();
    private int presenceInterval;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new QBChatService();
        }
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized QBChatService getInstance() {
        return instance;
    }

    static synchronized boolean isLoggedIn() {
        return loggedIn != null;
    }

    /**
     * Unlike the SDK, which connects to the chat server, this only checks the password against the
     * user QBServer stores; a user with no id is looked up as -1, and a failed check throws
     * SmackException.
     */
    public void login(QBUser user) throws SmackException {
        QBUser stored = QBServer.findUser(user.getId() == null ? -1 : user.getId());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            throw new SmackException("Chat login refused for " + user.getLogin());
        }
        synchronized (QBChatService.class) {
            loggedIn = stored;
        }
    }

    public void logout() {
        synchronized (QBChatService.class) {
            loggedIn = null;
        }
    }

    /**
     * Only the interval is kept and no presence is ever sent, unlike the SDK, which sends presence
     * on that schedule.
     */
    public void startAutoSendPresence(int seconds) {
        presenceInterval = seconds;
    }

    public void stopAutoSendPresence() {
        presenceInterval = 0;
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public static ArrayList<QBDialog> getChatDialogs(QBDialogType type, QBRequestGetBuilder builder, Bundle bundle) throws QBResponseException {
        if (QBServer.getCurrentUser() == null) {
            throw new QBResponseException("Unauthorized");
        }
        final int me = QBServer.getCurrentUser().getId();
        List<QBDialog> mine = new ArrayList<QBDialog>();
        for (QBDialog dialog : QBServer.getDialogs()) {
            if ((type == null || dialog.getType() == type) && (dialog.getType() == QBDialogType.PUBLIC_GROUP || dialog.getOccupants().contains(me))) {
                mine.add(dialog);
            }
        }
        return builder.apply(mine, new QBRequestGetBuilder.Fields<QBDialog>() {
            @Override
            public Map<String, Object> fields(QBDialog dialog) {
                Map<String, Object> fields = new HashMap<String, Object>();
                fields.put("_id", dialog.getDialogId());
                fields.put("type", dialog.getType().ordinal() + 1);
                fields.put("occupants_ids", dialog.getOccupants());
                return fields;
            }
        });
    }

    public static ArrayList<QBChatMessage> getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder, Bundle bundle) throws QBResponseException {
        if (QBServer.getCurrentUser() == null) {
            throw new QBResponseException("Unauthorized");
        }
        return builder.apply(QBServer.getHistory(dialog.getDialogId()), new QBRequestGetBuilder.Fields<QBChatMessage>() {
            @Override
            public Map<String, Object> fields(QBChatMessage message) {
                Map<String, Object> fields = new HashMap<String, Object>();
                fields.put("date_sent", message.getDateSent());
                return fields;
            }
        });
    }
}
