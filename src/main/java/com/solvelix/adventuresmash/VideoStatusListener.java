/*
 * Routes Heyzap video callbacks into HeyzapAdsManager: availability and fetch failure become fetch
 * results, hiding counts as a successful display and a display failure as a failed one, and audio
 * start and finish are reported as audio state changes; show and click are ignored.
 */
package com.solvelix.adventuresmash;

import com.heyzap.sdk.ads.HeyzapAds;

final class VideoStatusListener implements HeyzapAds.OnStatusListener {
	@Override
	public void onAvailable (final String tag) 
	{
		HeyzapAdsManager.onVideoFetchResult(true);
	}
	
	@Override
	public void onFailedToFetch (final String tag) 
	{
		HeyzapAdsManager.onVideoFetchResult(false);
	}
	
	@Override
	public void onShow (final String tag) 
	{

	}
	
	@Override
	public void onFailedToShow (final String tag) 
	{
		HeyzapAdsManager.onVideoShowResult(false);
	}
	
	@Override
	public void onHide (final String tag) 
	{
		HeyzapAdsManager.onVideoShowResult(true);
	}
	
	@Override
	public void onClick (final String tag) 
	{

	}
	
	@Override
	public void onAudioStarted () 
	{
		HeyzapAdsManager.onAudioStateChanged(true);
	}
	
	@Override
	public void onAudioFinished () 
	{
		HeyzapAdsManager.onAudioStateChanged(false);
	}
}
