/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBServer;

import org.jivesoftware.smackx.muc.DiscussionHistory;

public class QBGroupChat extends QBChat {
    private final String jid;
    private boolean joined;

    QBGroupChat(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    public void join(DiscussionHistory history) {
        joined = true;
    }

    public boolean isJoined() {
        return joined;
    }

    @Override
    public String getDialogId() {
        for (QBDialog dialog : QBServer.getDialogs()) {
            if (jid.equals(dialog.getRoomJid())) {
                return dialog.getDialogId();
            }
        }
        return null;
    }
}
