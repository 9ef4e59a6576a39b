// Stand-in for the Heyzap ads SDK's VideoAd: the game only sets its status listener; no video ad
// is ever fetched or shown.
package com.heyzap.sdk.ads;

public class VideoAd {
    static HeyzapAds.OnStatusListener statusListener;

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        statusListener = listener;
    }
}
