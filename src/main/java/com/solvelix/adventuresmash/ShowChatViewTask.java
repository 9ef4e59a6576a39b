/*
 * Opens a chat view with the given user, or the list of chats when the user id is empty.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.chat.GetSocialChat;

final class ShowChatViewTask implements Runnable {
	final String userId;
	
	ShowChatViewTask(String userId) {
		this.userId = userId;
	}
	
	@Override
	public void run() {
		if (this.userId.length() > 0) {
			GetSocialChat.getInstance().createChatViewForUserId(this.userId).show();
		} else {
			GetSocialChat.getInstance().createChatListView().show();
		}
	}
}
