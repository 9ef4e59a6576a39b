// Stand-in for the Heyzap ads SDK's HeyzapAds: no ad network, nothing is recorded; the test
// activity does not open and no ad is on screen to take the back key.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {
    public interface OnStatusListener {
        void onAvailable(String tag);

        void onFailedToFetch(String tag);

        void onShow(String tag);

        void onFailedToShow(String tag);

        void onHide(String tag);

        void onClick(String tag);

        void onAudioStarted();

        void onAudioFinished();
    }

    public interface OnIncentiveResultListener {
        void onComplete(String tag);

        void onIncomplete(String tag);
    }

    static final String DEFAULT_TAG = "default";

    static void failToFetch(OnStatusListener listener) {
        if (listener != null) {
            listener.onFailedToFetch(DEFAULT_TAG);
        }
    }

    static void failToShow(OnStatusListener listener) {
        if (listener != null) {
            listener.onFailedToShow(DEFAULT_TAG);
        }
    }

    public static void start(String publisherId, Activity activity, int flags) {
    }

    public static void startTestActivity(Activity activity) {
    }

    public static void onPurchaseComplete(String productId, String storeName, int priceInCents) {
    }

    public static boolean onBackPressed() {
        return false;
    }
}
