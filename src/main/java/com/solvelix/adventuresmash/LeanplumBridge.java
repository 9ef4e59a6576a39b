/*
 * Static entry points for Leanplum. Setup, start, user, tracking and device-event calls each wrap
 * their arguments in a task and post it to the game activity's UI thread, so they return before
 * the work is done. The variables map is filled by LeanplumSetupTask and read directly by the
 * getters, which return the default until setup has run and defined that name.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import com.leanplum.Var;

import java.util.HashMap;
import java.util.Map;

class LeanplumBridge {
    static Map<String, Object> variables = new HashMap();

    public static void setupLeanplum(boolean developmentMode, String appId, String accessKey, String senderId, String defaultVariables) {
        BBAndroidGame.getGame().getActivity().runOnUiThread(new LeanplumSetupTask(defaultVariables, developmentMode, appId, accessKey, senderId));
    }

    public static void startLeanplum(String defaultTracking, String startParameters) {
        Activity activity = BBAndroidGame.getGame().getActivity();
        activity.runOnUiThread(new LeanplumStartTask(startParameters, activity, defaultTracking));
    }

    public static void setUserAttributes(String userId, String userAttributes) {
        BBAndroidGame.getGame().getActivity().runOnUiThread(new LeanplumUserTask(userAttributes, userId));
    }

    public static int getVariableInt(String name, int defaultValue) {
        Var var = (Var) variables.get(name);
        if (var != null) {
            // The number is truncated toward zero, so a variable holding 2.9 returns 2.
            return var.numberValue().intValue();
        }
        return defaultValue;
    }

    public static String getVariableString(String name, String defaultValue) {
        Var var = (Var) variables.get(name);
        if (var != null) {
            return var.stringValue();
        }
        return defaultValue;
    }

    public static void trackEvent(String event, boolean hasValue, float value, TrackParam[] params) {
        BBAndroidGame.getGame().getActivity().runOnUiThread(new LeanplumTrackTask(params, hasValue, event, value));
    }

    public static void recordDeviceEvent(String category, String action, String label, String value) {
        BBAndroidGame.getGame().getActivity().runOnUiThread(new DeviceEventTask(category, action, label, value));
    }
}
