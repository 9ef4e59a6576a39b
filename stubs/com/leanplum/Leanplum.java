// Stand-in for the Leanplum SDK's Leanplum: records nothing and reaches no server. start still
// tells the start handlers (success) and the variables-changed handlers (the variables keep their
// defaults), and a handler added after the start is told at once, as the game's loading waits on
// them.
package com.leanplum;

import android.app.Activity;

import com.leanplum.callbacks.StartCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handlers stay in their lists for good, as this stub has no remove methods, unlike Leanplum's
 * removeStartResponseHandler and removeVariablesChangedHandler.
 */
public class Leanplum {
    static final List<StartCallback> startHandlers = new ArrayList<StartCallback>();
    static final List<VariablesChangedCallback> variablesChangedHandlers = new ArrayList<VariablesChangedCallback>();
    static boolean started;

    public static void addStartResponseHandler(StartCallback handler) {
        synchronized (startHandlers) {
            startHandlers.add(handler);
            if (!started) {
                return;
            }
        }
        handler.onResponse(true);
    }

    public static void addVariablesChangedHandler(VariablesChangedCallback handler) {
        synchronized (startHandlers) {
            variablesChangedHandlers.add(handler);
            if (!started) {
                return;
            }
        }
        handler.variablesChanged();
    }

    public static void setAppIdForDevelopmentMode(String appId, String accessKey) {
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
    }

    public static void start(Activity activity, String userId) {
        start(activity, userId, null);
    }

    public static void start(Activity activity, String userId, Map<String, Object> attributes) {
        List<StartCallback> starts;
        List<VariablesChangedCallback> changes;
        synchronized (startHandlers) {
            started = true;
            starts = new ArrayList<StartCallback>(startHandlers);
            changes = new ArrayList<VariablesChangedCallback>(variablesChangedHandlers);
        }
        for (VariablesChangedCallback handler : changes) {
            handler.variablesChanged();
        }
        for (StartCallback handler : starts) {
            // Each start handler gets true, whereas Leanplum passes false when a start fails.
            handler.onResponse(true);
        }
    }

    public static void setUserId(String userId) {
    }

    public static void setUserAttributes(String userId, Map<String, Object> attributes) {
    }

    public static void track(String event) {
    }

    public static void track(String event, double value) {
    }

    public static void track(String event, Map<String, Object> params) {
    }

    public static void track(String event, double value, Map<String, Object> params) {
    }
}
