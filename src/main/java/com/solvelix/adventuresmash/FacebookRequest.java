/*
 * Holds one request entry parsed from a JSON object with short keys; FacebookSession keeps these
 * in friendList and finds or removes them by getRequestId.
 */
package com.solvelix.adventuresmash;

class FacebookRequest {

	String requestId;
	String senderId;
	String senderName;
	String message;
	String date;
	String action;
	String object;

	public FacebookRequest() {
		requestId = "";
		senderId = "";
		senderName = "";
		message = "";
		date = "";
		action = "";
		object = "";
	}

	/**
	 * A null source leaves every field "". Missing keys default to "". Only name, message and date
	 * pass through urlDecodeUtf8.
	 */
	public final FacebookRequest parse(JsonObject source) {
		if (source != null) {
			// The request id is the key findFriend and removeFriend compare on.
			requestId = source.getString("rid", "");
			senderId = source.getString("uid", "");
			senderName = MiscUtils.urlDecodeUtf8(source.getString("nm", ""));
			message = MiscUtils.urlDecodeUtf8(source.getString("ms", ""));
			date = MiscUtils.urlDecodeUtf8(source.getString("dt", ""));
			action = source.getString("ac", "");
			object = source.getString("ob", "");
		}
		return this;
	}

	public final String getRequestId() {
		return requestId;
	}

	public final String getDate() {
		return date;
	}

	public final String getSenderId() {
		return senderId;
	}

	public final String getSenderName() {
		return senderName;
	}
}
