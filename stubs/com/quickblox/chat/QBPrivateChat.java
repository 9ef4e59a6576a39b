/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat;

public class QBPrivateChat extends QBChat {
    private final int participant;
    private final String dialogId;

    QBPrivateChat(int participant, String dialogId) {
        this.participant = participant;
        this.dialogId = dialogId;
    }

    public int getParticipant() {
        return participant;
    }

    @Override
    public String getDialogId() {
        return dialogId;
    }
}
