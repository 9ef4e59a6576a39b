/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.auth.model;

public class QBSession {
    private final String token;

    public QBSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
