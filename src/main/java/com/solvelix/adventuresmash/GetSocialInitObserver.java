package com.solvelix.adventuresmash;

import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.core.CurrentUser;
import im.getsocial.sdk.core.GetSocial;

/**
 * Reacts to GetSocial start-up. On success it copies the unread counts and guid into
 * GetSocialBridge and passes on any non-empty stored profile or label.
 */
class GetSocialInitObserver implements GetSocial.OperationObserver {
	final GetSocialInitializer owner;

	GetSocialInitObserver(final GetSocialInitializer creator) {
		super();
		this.owner = creator;
	}

	@Override
	public final void onSuccess(final String message) {
		GetSocialBridge.getSocial.registerPlugin("facebook", new FacebookPlugin(this.owner.activity, Constants.h));
		CurrentUser currentUser = GetSocialBridge.getSocial.getCurrentUser();
		if(currentUser != null) {
			boolean profilePending;
			boolean labelPending;
			// Counts, guid and the two pending checks are read together under the lock. The queue
			// calls below run after the lock is released.
			synchronized(GetSocialBridge.lock) {
				GetSocialBridge.pendingCount = GetSocialBridge.getSocial.getUnreadNotificationsCount();
				GetSocialBridge.pendingFirst = GetSocialChat.getInstance().getUnreadPrivateRoomsCount();
				GetSocialBridge.pendingSecond = GetSocialChat.getInstance().getUnreadPublicRoomsCount();
				GetSocialBridge.userId = currentUser.getGuid();
				GetSocialBridge.resumeRequested = true;
				profilePending = GetSocialBridge.facebookArg1.length() > 0;
				labelPending = GetSocialBridge.userArg1.length() > 0;
			}
			// enabled becomes true before both queue calls, so the values kept until the SDK was
			// enabled go out now (queued while disabled, they were kept again and never sent), and
			// only when a current user exists.
			synchronized(GetSocialBridge.lock) {
				GetSocialBridge.enabled = true;
			}
			if(profilePending) {
				GetSocialBridge.queueProfile(GetSocialBridge.facebookArg1, GetSocialBridge.facebookArg2, GetSocialBridge.facebookArg3);
			}
			if(labelPending) {
				GetSocialBridge.queueLabel(GetSocialBridge.userArg1, GetSocialBridge.userArg2, GetSocialBridge.userArg3);
			}
		}
	}

	/**
	 * A failed start leaves every bridge field as it was.
	 */
	@Override
	public final void onFailure(final String message) {
	}
}
