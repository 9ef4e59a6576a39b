/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.core;

public class QBSettings {
    private static final QBSettings instance = new QBSettings();

    private LogLevel logLevel = LogLevel.NOTHING;
    private String serverApiDomain, contentBucketName, chatServerDomain;
    private String applicationId, authorizationKey, authorizationSecret;

    public static QBSettings getInstance() {
        return instance;
    }

    /**
     * These values are only stored, and just two can be read back, unlike the QuickBlox SDK, where
     * these settings drive its logging and requests.
     */
    public void setLogLevel(LogLevel logLevel) { this.logLevel = logLevel; }
    public void setServerApiDomain(String domain) { this.serverApiDomain = domain; }
    public void setContentBucketName(String name) { this.contentBucketName = name; }
    public void setChatServerDomain(String domain) { this.chatServerDomain = domain; }
    public String getChatServerDomain() { return chatServerDomain; }

    public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
        this.applicationId = applicationId;
        this.authorizationKey = authorizationKey;
        this.authorizationSecret = authorizationSecret;
    }

    public String getApplicationId() { return applicationId; }
}
