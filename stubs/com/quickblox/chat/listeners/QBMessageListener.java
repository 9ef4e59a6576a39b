/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBChat;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T extends QBChat> {
    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException exception, QBChatMessage message);

    void processMessageDelivered(T chat, String messageId);

    void processMessageRead(T chat, String messageId);
}
