/*
 * Wraps the Adjust SDK. start builds a config from the game activity's application context, the
 * token and an environment, registers an AttributionListener, then creates and resumes the SDK.
 * pause and resume forward lifecycle changes, and the track methods send one event per call,
 * identified by its token.
 */
package com.solvelix.adventuresmash;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

class AdjustTracker {

    public static void start(String token, boolean debug) {
        // The debug flag picks both the environment and the log level: debug gives the sandbox
        // environment with INFO logging, and otherwise it is production with WARN.
        String env = AdjustConfig.ENVIRONMENT_PRODUCTION;
        if (debug) {
            env = AdjustConfig.ENVIRONMENT_SANDBOX;
        }
        AdjustConfig config = new AdjustConfig(BBAndroidGame.getGame().getActivity().getApplicationContext(), token, env);
        if (debug) {
            config.setLogLevel(LogLevel.INFO);
        } else {
            config.setLogLevel(LogLevel.WARN);
        }
        config.setOnAttributionChangedListener(new AttributionListener());
        Adjust.onCreate(config);
        Adjust.onResume();
    }

    public static void pause() {
        Adjust.onPause();
    }

    public static void resume() {
        Adjust.onResume();
    }

    public static void trackEvent(String token) {
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }

    public static void trackRevenue(String token, float amount, String currency) {
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(amount, "USD");
        Adjust.trackEvent(event);
    }
}
