// Stand-in for the Heyzap ads SDK's IncentivizedAd: no rewarded ad is available, so a fetch fails
// and a display fails, each told to the status listener at once; no reward is ever given.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class IncentivizedAd {
    static HeyzapAds.OnStatusListener statusListener;
    static HeyzapAds.OnIncentiveResultListener incentiveResultListener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnIncentiveResultListener(HeyzapAds.OnIncentiveResultListener listener) {
        incentiveResultListener = listener;
    }

    public static void fetch() {
        HeyzapAds.failToFetch(statusListener);
    }

    public static void display(Activity activity) {
        HeyzapAds.failToShow(statusListener);
    }
}
