/*
 * Static helpers that pass crash-reporting settings to UpdateChecker. startCrashReporting reads a
 * stored user id, email and description through MiscUtils, and setUserId stores the id under the
 * same hockeyAppUserId key that startCrashReporting reads.
 */
package com.solvelix.adventuresmash;

class HockeyAppBridge {

    public static int startCrashReporting(String appId, boolean enableLogging) {
        UpdateChecker.start(appId, enableLogging, MiscUtils.getStored("hockeyAppUserId"), MiscUtils.getStored("hockeyAppUserEmail"), MiscUtils.getStored("hockeyAppDescription"));
        return 0;
    }

    public static int sendFeedback(String feedback) {
        UpdateChecker.setUserId(feedback);
        return 0;
    }

    public static int setUserId(String userId) {
        MiscUtils.store("hockeyAppUserId", userId);
        UpdateChecker.setUpdateUrl(userId);
        return 0;
    }
}
