/*
 * Turns Heyzap status callbacks into static HeyzapAdsManager calls, ignoring the string arguments.
 * A successful fetch reports the ad as available and a failed one as not, hiding the ad reports a
 * successful show, and audio start and finish report the audio state. A failed show reports false
 * both as the show result and as the reward result, while onShow and onClick do nothing.
 */
package com.solvelix.adventuresmash;

import com.heyzap.sdk.ads.HeyzapAds;

final class AdStatusListener implements HeyzapAds.OnStatusListener {
    AdStatusListener() {
    }

    @Override
    public void onAvailable(String unused) {
        HeyzapAdsManager.onIncentivizedFetchResult(true);
    }

    @Override
    public void onFailedToFetch(String unused) {
        HeyzapAdsManager.onIncentivizedFetchResult(false);
    }

    @Override
    public void onShow(String unused) {
    }

    @Override
    public void onFailedToShow(String unused) {
        HeyzapAdsManager.onIncentivizedShowResult(false);
        HeyzapAdsManager.onRewardShowResult(false);
    }

    @Override
    public void onHide(String unused) {
        HeyzapAdsManager.onIncentivizedShowResult(true);
    }

    @Override
    public void onClick(String unused) {
    }

    @Override
    public void onAudioStarted() {
        HeyzapAdsManager.onAudioStateChanged(true);
    }

    @Override
    public void onAudioFinished() {
        HeyzapAdsManager.onAudioStateChanged(false);
    }
}
