/*
 * Opens a GetSocial activities view, picking the most specific variant that the non-empty
 * arguments allow, and applies a custom title only when one is given.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;

import java.util.ArrayList;
import java.util.Arrays;

final class ShowActivitiesViewTask implements Runnable {
	final String targetUserId;
	final String mentionedUserIds;
	final String title;
	
	ShowActivitiesViewTask(String targetUserId, String mentionedUserIds, String title) {
		this.targetUserId = targetUserId;
		this.mentionedUserIds = mentionedUserIds;
		this.title = title;
	}
	
	@Override
	public void run() {
		final ActivitiesViewBuilder builder;
		// Mentioned ids take priority and are split on commas with surrounding spaces dropped, so
		// "a, b ,c" gives a, b and c; targetUserId is passed as it stands, even if empty.
		if (mentionedUserIds.length() > 0) {
			builder = GetSocialBridge.getSocial.createActivitiesView(targetUserId, Arrays.asList(mentionedUserIds.split("\\s*,\\s*")));
		} else if (targetUserId.length() > 0) {
			builder = GetSocialBridge.getSocial.createActivitiesView(targetUserId, new ArrayList<String>());
		} else {
			builder = GetSocialBridge.getSocial.createActivitiesView();
		}
		if (title.length() > 0) {
			builder.setTitle(title);
		}
		builder.show();
	}
}
