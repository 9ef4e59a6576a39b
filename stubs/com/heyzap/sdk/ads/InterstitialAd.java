// Stand-in for the Heyzap ads SDK's InterstitialAd: no ad is available, so a fetch fails and a
// display fails, each told to the status listener at once.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
    static HeyzapAds.OnStatusListener statusListener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }

    public static void fetch() {
        HeyzapAds.failToFetch(statusListener);
    }

    public static void display(Activity activity) {
        HeyzapAds.failToShow(statusListener);
    }
}
