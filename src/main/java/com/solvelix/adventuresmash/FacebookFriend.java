package com.solvelix.adventuresmash;

class FacebookFriend {

	String userId;
	String displayName;
	String firstName;
	String lastName;
	String photoUrl;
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
	 * pass through getSettingRaw.
	 */
	public final FacebookFriend parse(JsonObject source) {
		if (source != null) {
			userId = source.getString("uid", "");
			displayName = MiscUtils.getSettingRaw(source.getString("nm", ""));
			firstName = MiscUtils.getSettingRaw(source.getString("fn", ""));
			lastName = MiscUtils.getSettingRaw(source.getString("ln", ""));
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
