/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QBChatMessage {
    private final String id = UUID.randomUUID().toString();
    private final Map<String, String> properties = new HashMap<String, String>();
    private String body, dialogId;
    private Integer senderId, recipientId;
    private long dateSent;
    private boolean saveToHistory;

    public String getId() { return id; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public Integer getSenderId() { return senderId; }
    public void setSenderId(Integer senderId) { this.senderId = senderId; }
    public Integer getRecipientId() { return recipientId; }
    public void setRecipientId(Integer recipientId) { this.recipientId = recipientId; }
    public long getDateSent() { return dateSent; }
    public void setDateSent(long dateSent) { this.dateSent = dateSent; }
    public boolean isSaveToHistory() { return saveToHistory; }
    public void setSaveToHistory(boolean saveToHistory) { this.saveToHistory = saveToHistory; }
    public String getProperty(String name) { return properties.get(name); }
    public void setProperty(String name, String value) { properties.put(name, value); }

    @Override
    public String toString() {
        return "QBChatMessage{" + id + ", dialog " + dialogId + ", from " + senderId + ": " + body + "}";
    }
}
