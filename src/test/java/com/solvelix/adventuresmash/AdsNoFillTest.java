/*
 * Checks how the ad manager behaves when a fetch finds no ad. Each load call is accepted, its
 * status settles on 2, one event is queued for polling and the show call refuses. The engine must
 * exist before the manager starts, and each slot is then loaded, polled and shown in turn.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsNoFillTest {
    @Test
    public void withNoAdAFetchEndsFailedIsLoggedAndMayBeTriedAgainButNothingShows() {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        activity.engine = new GameEngine(activity, new AndroidGame.GameView(activity));

        HeyzapAdsManager.start("publisher", true, false, false);

        assertTrue(HeyzapAdsManager.loadInterstitial());
        assertEquals(2, HeyzapAdsManager.getInterstitialStatus());
        // The s field repeats the status just read; the a field is 0 for the interstitial slot and
        // 2 for the incentivized one below.
        assertEquals("{\"a\":0,\"o\":0,\"s\":2}", HeyzapAdsManager.pollEvent());
        assertFalse(HeyzapAdsManager.showInterstitial());

        assertTrue(HeyzapAdsManager.loadIncentivized());
        assertEquals(2, HeyzapAdsManager.getIncentivizedStatus());
        assertEquals("{\"a\":2,\"o\":0,\"s\":2}", HeyzapAdsManager.pollEvent());
        assertFalse(HeyzapAdsManager.showIncentivized());
        // Both events have been taken, so polling now returns an empty string.
        assertEquals("", HeyzapAdsManager.pollEvent());

        // A failed fetch leaves the slot open to a new load.
        assertTrue(HeyzapAdsManager.loadInterstitial());
    }
}
