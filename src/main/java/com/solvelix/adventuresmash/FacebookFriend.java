/*
 * Holds one friend or challenge entry parsed from a JSON object with short keys; FacebookSession
 * builds these lists and indexes them by getUserId. The selected flag is never touched by parse
 * and changes only through setSelected.
 */
package com.solvelix.adventuresmash;

class FacebookFriend {

	String userId;
	String displayName;
	String firstName;
	String lastName;
	String photoUrl;
	/**
	 * UI selection state, false after construction and kept across parse calls.
	 */
	boolean selected;

	public FacebookFriend() {
		userId = "";
		displayName = "";
		firstName = "";
		lastName = "";
		photoUrl = "";
		selected = false;
	}

	/**
	 * A null source leaves the constructor defaults. Missing keys become "". Only the name fields
	 * pass through urlDecodeUtf8.
	 */
	public final FacebookFriend parse(JsonObject source) {
		if (source != null) {
			// Id and photo URL are stored as received, while the three name fields are
			// URL-decoded.
			userId = source.getString("uid", "");
			displayName = MiscUtils.urlDecodeUtf8(source.getString("nm", ""));
			firstName = MiscUtils.urlDecodeUtf8(source.getString("fn", ""));
			lastName = MiscUtils.urlDecodeUtf8(source.getString("ln", ""));
			photoUrl = source.getString("pu", "");
		}
		return this;
	}

	public final String getUserId() {
		return userId;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final int setSelected(boolean value) {
		selected = value;
		return 0;
	}

	public final String getPhotoUrl() {
		return photoUrl;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}
}
