/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat.model;

import java.util.ArrayList;

public class QBDialog {
    private String dialogId, name, roomJid, lastMessage;
    private QBDialogType type;
    private ArrayList<Integer> occupants = new ArrayList<Integer>();
    private long lastMessageDateSent;
    private Integer unreadMessageCount = 0;

    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getRoomJid() { return roomJid; }
    public void setRoomJid(String roomJid) { this.roomJid = roomJid; }
    public QBDialogType getType() { return type; }
    public void setType(QBDialogType type) { this.type = type; }
    public ArrayList<Integer> getOccupants() { return occupants; }
    public void setOccupantsIds(ArrayList<Integer> occupants) { this.occupants = occupants; }
    public String getLastMessage() { return lastMessage; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
    public long getLastMessageDateSent() { return lastMessageDateSent; }
    public void setLastMessageDateSent(long lastMessageDateSent) { this.lastMessageDateSent = lastMessageDateSent; }
    public Integer getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(Integer unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }
}
