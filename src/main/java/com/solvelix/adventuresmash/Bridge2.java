/*
 * Static bridge to an external attribution and event tracker. start stores the listener and starts
 * tracking. setAttribution stores the latest attribution fields and bumps a counter, and pump,
 * called repeatedly, notices the change and notifies the listener once. The remaining methods
 * forward pause, resume and events to the tracker.
 */
package com.solvelix.adventuresmash;

class Bridge2
{
    public static int setAttribution(String network, String campaign, String adgroup, String creative, String trackerName, String trackerToken, boolean online)
    {
        // Only online calls store anything. busy brackets the writes so pump never reports a
        // half-written attribution.
        if (online)
        {
            busy = true;
            Bridge2.network = network;
            Bridge2.campaign = campaign;
            Bridge2.adgroup = adgroup;
            Bridge2.creative = creative;
            Bridge2.trackerName = trackerName;
            Bridge2.trackerToken = trackerToken;
            pendingCount++;
            busy = false;
        }
        return 0;
    }
    public static int start(String appToken, boolean debugMode, Sizable listener)
    {
        // Set before tracking starts so pump can report attributions stored afterwards.
        Bridge2.listener = listener;
        AdjustTracker.start(appToken, debugMode);
        // With online false this stores nothing and leaves the counter unchanged.
        setAttribution("", "", "", "", "", "", false);
        return 0;
    }
    public static int pump()
    {
        // Compared by inequality, so several setAttribution calls between pumps produce one callback,
        // and counter wraparound still registers.
        if (!busy && pendingCount != lastCount)
        {
            lastCount = pendingCount;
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
    public static String getNetwork()
    {
        return network;
    }
    public static String getCampaign()
    {
        return campaign;
    }
    public static String getAdgroup()
    {
        return adgroup;
    }
    public static String getCreative()
    {
        return creative;
    }
    public static int send(String appEvent)
    {
        AdjustTracker.trackEvent(appEvent);
        return 0;
    }
    public static int sendWithValue(String appEvent, float value, String currency)
    {
        // value and currency pass through as a revenue event.
        AdjustTracker.trackRevenue(appEvent, value, currency);
        return 0;
    }
    static Sizable listener;
    static boolean busy;
    static String network = "";
    static String campaign = "";
    static String adgroup = "";
    static String creative = "";
    static String trackerName = "";
    static String trackerToken = "";
    /**
     * Incremented for each stored attribution; lastCount holds the value pump has already
     * reported.
     */
    static int pendingCount;
    static int lastCount;
}
