// Stand-in for the Adjust SDK's Adjust: no attribution service and nothing is recorded. The first
// session (the first onResume after onCreate) still tells the attribution listener, with an
// organic install, as the real service answers an install that no campaign brought.
package com.adjust.sdk;

public class Adjust {
    static AdjustConfig config;
    static boolean attributed;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attributed = false;
    }

    public static void onResume() {
        if (config == null || attributed) {
            return;
        }
        attributed = true;
        if (config.onAttributionChangedListener != null) {
            AdjustAttribution attribution = new AdjustAttribution();
            attribution.network = "Organic";
            attribution.trackerName = "Organic";
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
