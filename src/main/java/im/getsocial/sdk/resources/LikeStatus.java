/*
 * Holds whether the viewer liked something and when.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatus extends Resource {
	private boolean isLiked;
	private long date;

	public boolean isLiked() {
		return isLiked;
	}

	public long getDate() {
		return date;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		isLiked = json.getBoolean("isLiked");
		date = json.getLong("date");
	}

	/**
	 * Notifies observers at once, without going through update, so Activity's local toggle reaches
	 * them.
	 */
	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
		callOnResourceChanged();
	}
}
