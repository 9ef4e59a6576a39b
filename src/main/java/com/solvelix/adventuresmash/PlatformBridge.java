/*
 * Static bridge between the game and HeyzapAdsManager. Each load or show request stores its
 * callback in one static slot and starts the native call, and clears the slot again if that call
 * returns false. start registers one instance with PluginRegistry so that process can drain queued
 * JSON event strings and pass each result to the slot it belongs to, emptying that slot first.
 * Status queries read HeyzapAdsManager state directly. Events only reach boolCallback after start
 * has stored it.
 */
package com.solvelix.adventuresmash;

class PlatformBridge implements Processable {

    /**
     * Slots A and B take events with adType 0 (op 0 and op 1), C and D take adType 1, and E and
     * the close callback take adType 2.
     */
    static SoundFinishedCallback pendingCallbackA;
    static MusicFinishedCallback pendingCallbackB;
    static SoundFinishedCallback pendingCallbackC;
    static MusicFinishedCallback pendingCallbackD;
    static SoundFinishedCallback pendingCallbackE;
    static CloseCallback pendingCloseCallback;

    static PlatformBridge instance;

    /**
     * Receives op 3 events whatever their adType, including a missing one.
     */
    static BoolCallback boolCallback;

    public static int start(String appId, boolean testMode, boolean enabled, boolean sandbox, BoolCallback callback) {
        boolCallback = callback;
        instance = new PlatformBridge().self();
        PluginRegistry.register(instance);
        HeyzapAdsManager.start(appId, testMode, enabled, sandbox);
        return 0;
    }

    public static boolean isReady() {
        return HeyzapAdsManager.isInterstitialFetching();
    }

    public static boolean isSignedOut() {
        return HeyzapAdsManager.getInterstitialStatus() == 0;
    }

    public static boolean isPaused() {
        return HeyzapAdsManager.getInterstitialShowState() == 0;
    }

    /**
     * A non-null callback is accepted only while slot A is empty. Passing null clears the slot and
     * still starts the load. The method returns loadInterstitial's result, and on false the slot
     * is left empty.
     */
    public static boolean registerCallbackA(SoundFinishedCallback cb) {
        boolean started = false;
        if (cb == null || pendingCallbackA == null) {
            pendingCallbackA = cb;
            if (HeyzapAdsManager.loadInterstitial()) {
                started = true;
            } else {
                pendingCallbackA = null;
            }
        }
        return started;
    }

    @Override
    public final void process() {
        while (true) {
            // An empty string means the queue is drained and ends the loop.
            String event = HeyzapAdsManager.pollEvent();
            if (event.length() != 0) {

                JsonObject json = new JsonObject().parse(event);
                // Keys a, o and s give the ad type, op and state, with -1 when a key is missing.
                int adType = json.getInt("a", -1);
                int op = json.getInt("o", -1);
                int state = json.getInt("s", -1);

                // Events without an op or state are dropped; a missing adType is only acceptable
                // for op 3.
                if (op == -1 || state == -1) {
                    continue;
                }

                if (op == 3) {
                    if (boolCallback != null) {
                        // The flag passed is true when state is 0.
                        boolCallback.onStatus(state == 0);
                    }
                } else if (adType != -1) {

                    // Only state 1 counts as success. For example, {"a":0,"o":1,"s":1} calls slot
                    // B with true, while the same event with s 2 calls it with false.
                    boolean success = state == 1;

                    if (adType == 0) {
                        if (op == 0) {
                            SoundFinishedCallback cb = pendingCallbackA;
                            if (cb != null) {
                                // The slot is emptied before the callback runs, so the callback
                                // can register a new one.
                                pendingCallbackA = null;
                                cb.onComplete(success);
                            }
                        } else if (op == 1) {
                            MusicFinishedCallback cb2 = pendingCallbackB;
                            if (cb2 != null) {
                                pendingCallbackB = null;
                                cb2.onComplete(success);
                            }
                        }
                    } else if (adType == 1) {
                        if (op == 0) {
                            SoundFinishedCallback cb = pendingCallbackC;
                            if (cb != null) {
                                pendingCallbackC = null;
                                cb.onComplete(success);
                            }
                        } else if (op == 1) {
                            MusicFinishedCallback cb2 = pendingCallbackD;
                            if (cb2 != null) {
                                pendingCallbackD = null;
                                cb2.onComplete(success);
                            }
                        }
                    } else if (adType == 2) {
                        if (op == 0) {
                            SoundFinishedCallback cb = pendingCallbackE;
                            if (cb != null) {
                                pendingCallbackE = null;
                                cb.onComplete(success);
                            }
                        } else if (op == 1) {
                            // For adType 2, op 1 reaches the close callback only on failure; a
                            // successful result waits for op 2.
                            if (!success) {
                                CloseCallback cb3 = pendingCloseCallback;
                                if (cb3 != null) {
                                    pendingCloseCallback = null;
                                    cb3.onComplete(success);
                                }
                            }
                        } else if (op == 2) {
                            CloseCallback cb3 = pendingCloseCallback;
                            if (cb3 != null) {
                                pendingCloseCallback = null;
                                cb3.onComplete(success);
                            }
                        }
                    }
                }
            } else {
                break;
            }
        }
    }

    public static boolean isRunning() {
        return HeyzapAdsManager.isIncentivizedFetching();
    }

    /**
     * Same rule as registerCallbackA, but for slot B and showInterstitial.
     */
    public static boolean registerCallbackB(MusicFinishedCallback cb) {
        boolean started = false;
        if (cb == null || pendingCallbackB == null) {
            pendingCallbackB = cb;
            if (HeyzapAdsManager.showInterstitial()) {
                started = true;
            } else {
                pendingCallbackB = null;
            }
        }
        return started;
    }

    public static boolean isDisabled() {
        return HeyzapAdsManager.getIncentivizedStatus() == 0;
    }

    /**
     * Same rule as registerCallbackA, but for slot E and loadIncentivized.
     */
    public static boolean registerCallbackE(SoundFinishedCallback cb) {
        boolean started = false;
        if (cb == null || pendingCallbackE == null) {
            pendingCallbackE = cb;
            if (HeyzapAdsManager.loadIncentivized()) {
                started = true;
            } else {
                pendingCallbackE = null;
            }
        }
        return started;
    }

    public static boolean isSoundOff() {
        return HeyzapAdsManager.getIncentivizedShowState() == 0;
    }

    /**
     * Same rule as registerCallbackA, but for the close slot and showIncentivized.
     */
    public static boolean registerCloseCallback(CloseCallback cb) {
        boolean started = false;
        if (cb == null || pendingCloseCallback == null) {
            pendingCloseCallback = cb;
            if (HeyzapAdsManager.showIncentivized()) {
                started = true;
            } else {
                pendingCloseCallback = null;
            }
        }
        return started;
    }

    /**
     * Reward show state 1 here and 2 in isVisible are checked separately; any other value makes
     * both false.
     */
    public static boolean isEnabled() {
        return HeyzapAdsManager.getRewardShowState() == 1;
    }

    public static boolean isVisible() {
        return HeyzapAdsManager.getRewardShowState() == 2;
    }

    public static int flush() {
        HeyzapAdsManager.showTestActivity();
        return 0;
    }

    /**
     * Forwards the category, action and value to HeyzapAdsManager.reportPurchase.
     */
    public static void logEvent(String category, String action, float value) {
        HeyzapAdsManager.reportPurchase(category, action, value);
    }

    /**
     * Returns this so that start can create and store the instance in one expression.
     */
    public final PlatformBridge self() {
        return this;
    }
}
