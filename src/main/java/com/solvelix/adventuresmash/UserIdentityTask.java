/*
 * Attaches an identity built from provider, user id and token to the current GetSocial user, then
 * reports the same identity to the im.getsocial.sdk GetSocial instance. That second call passes a
 * null callback, so its outcome is not observed here.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;

final class UserIdentityTask implements Runnable {
	
	final String identityProvider;
	final String identityUserId;
	final String identityToken;
	
	UserIdentityTask(String identityProvider, String identityUserId, String identityToken) {
		this.identityProvider = identityProvider;
		this.identityUserId = identityUserId;
		this.identityToken = identityToken;
	}
	
	@Override
	public void run() {
		UserIdentity userIdentity = UserIdentity.create(identityProvider, identityUserId, identityToken);
		GetSocialBridge.getSocial.getCurrentUser().addUserIdentity(userIdentity, new UserIdentityObserver(this));
		// The older SDK's hub knows the player by the same identity.
		im.getsocial.sdk.GetSocial.getInstance().verifyUserIdentity(identityProvider, AuthPluginUtils.createMap(identityUserId, identityToken, "", -1L), null);
	}
}
