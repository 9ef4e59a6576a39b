/*
 * Keeps update settings in static fields that are read by the update tasks and UpdateListener. It
 * registers an instance as an activity delegate so that every resume posts a new check. start must
 * come first, since it fills the fields before posting the first check and, when enabled, the
 * update dialog.
 */
package com.solvelix.adventuresmash;

class UpdateChecker extends BaseAdsSdk {
    static boolean updateEnabled = false;
    static String appId = "";
    static String updateUrl = "";
    static String secret = "";
    static String userId = "";

    private static UpdateChecker instance = null;

    public static void start(String appId, boolean updateEnabled, String updateUrl, String secret, String userId) {
        UpdateChecker.appId = appId;
        UpdateChecker.updateUrl = updateUrl;
        UpdateChecker.secret = secret;
        UpdateChecker.userId = userId;
        UpdateChecker.updateEnabled = updateEnabled;

        // Each start call registers another delegate, so each resume then posts one check per
        // start call.
        UpdateChecker.instance = new UpdateChecker();
        BBAndroidGame.getGame().addActivityDelegate(UpdateChecker.instance);

        UpdateChecker.checkForUpdates();
        UpdateChecker.showUpdateDialogIfEnabled();
    }

    /**
     * UpdateListener reads this at call time, so the change applies to the next check.
     */
    public static void setUpdateUrl(String updateUrl) {
        UpdateChecker.updateUrl = updateUrl;
    }

    public static void setUserId(String userId) {
        UpdateChecker.userId = userId;
    }

    @Override
    public void onResume() {
        UpdateChecker.checkForUpdates();
        UpdateChecker.showUpdateDialogIfEnabled();
    }

    public static void checkForUpdates() {
        BBAndroidGame.getGame().getActivity().runOnUiThread(new UpdateCheckTask());
    }

    public static void showUpdateDialogIfEnabled() {
        if (updateEnabled) {
            BBAndroidGame.getGame().getActivity().runOnUiThread(new ShowUpdateDialogTask());
        }
    }
}
