/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBServer;

import java.util.UUID;

public class QBAuth {
    private static QBSession session;

    public static synchronized QBSession createSession() {
        session = new QBSession(UUID.randomUUID().toString());
        return session;
    }

    public static synchronized void deleteSession() {
        session = null;
        QBServer.setCurrentUser(null);
    }
}
