package com.solvelix.adventuresmash;

class Bridge2
{
    public static int setSession(String appSessionId, String appUserId, String apiToken, String icuLanguage, String platform, String gameVersion, boolean online)
    {
        // Only online calls store anything. busy brackets the writes so pump never reports a
        // half-written session.
        if (online)
        {
            busy = true;
            sessionId = appSessionId;
            userId = appUserId;
            token = apiToken;
            locale = icuLanguage;
            Bridge2.platform = platform;
            version = gameVersion;
            pendingCount++;
            busy = false;
        }
        return 0;
    }
    public static int start(String appToken, boolean debugMode, Sizable listener)
    {
        // Set before tracking starts so pump can report sessions stored afterwards.
        Bridge2.listener = listener;
        AdjustTracker.start(appToken, debugMode);
        setSession("", "", "", "", "", "", false);
        return 0;
    }
    public static int pump()
    {
        // Compared by inequality, so several setSession calls between pumps produce one callback,
        // and counter wraparound still registers.
        if (!busy && pendingCount != lastCount)
        {
            lastCount = pendingCount;
            // With no listener, the change is still consumed and no callback happens later.
            if (listener != null)
                listener.getSize();
        }
        return 0;
    }
    public static int pause()
    {
        AdjustTracker.pause();
        return 0;
    }
    public static int resume()
    {
        AdjustTracker.resume();
        return 0;
    }
    public static String getSessionId()
    {
        return sessionId;
    }
    public static String getUserId()
    {
        return userId;
    }
    public static String getToken()
    {
        return token;
    }
    public static String getLocale()
    {
        return locale;
    }
    public static int send(String appEvent)
    {
        AdjustTracker.trackEvent(appEvent);
        return 0;
    }
    public static int sendWithValue(String appEvent, float value, String currency)
    {
        AdjustTracker.trackRevenue(appEvent, value, currency);
        return 0;
    }
    static Sizable listener;
    static boolean busy;
    static String sessionId = "";
    static String userId = "";
    static String token = "";
    static String locale = "";
    static String platform = "";
    static String version = "";
    static int pendingCount;
    static int lastCount;
}
