/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBGroupChat;

public interface QBGroupChatManagerListener {
    void chatCreated(QBGroupChat chat);
}
