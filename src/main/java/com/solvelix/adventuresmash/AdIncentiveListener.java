/*
 * Reports an incentive ad's outcome to HeyzapAdsManager.onRewardShowResult, true on completion and
 * false otherwise, ignoring the string argument.
 */
package com.solvelix.adventuresmash;

import com.heyzap.sdk.ads.HeyzapAds;

final class AdIncentiveListener implements HeyzapAds.OnIncentiveResultListener {
    AdIncentiveListener() {
    }

    @Override
    public void onComplete(String unused) {
        HeyzapAdsManager.onRewardShowResult(true);
    }

    @Override
    public void onIncomplete(String unused) {
        HeyzapAdsManager.onRewardShowResult(false);
    }
}
