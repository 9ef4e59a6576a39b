/*
 * Links a Facebook access token to the current GetSocial user and then sets the given display name
 * and avatar URL. The three requests are issued back to back without waiting on each other, and
 * each callback object is handed this task.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.UserIdentity;

final class FacebookIdentityTask implements Runnable {
	
	final String facebookAccessToken;
	final String displayName;
	final String avatarUrl;
	
	FacebookIdentityTask(String facebookAccessToken, String displayName, String avatarUrl) {
		this.facebookAccessToken = facebookAccessToken;
		this.displayName = displayName;
		this.avatarUrl = avatarUrl;
	}
	
	@Override
	public void run() {
		UserIdentity facebookIdentity = UserIdentity.createFacebookIdentity(facebookAccessToken);
		GetSocialBridge.getSocial.getCurrentUser().addUserIdentity(facebookIdentity, new FacebookIdentityObserver(this));
		GetSocialBridge.getSocial.getCurrentUser().setDisplayName(displayName, new DisplayNameCallback(this));
		GetSocialBridge.getSocial.getCurrentUser().setAvatarUrl(avatarUrl, new AvatarUrlCallback(this));
	}
}
