/*
 * Holds the basic fields of one activity: its identifier, its creation time, and optional text,
 * image list, button text and action read from a properties object.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Resource {
	private String guid;
	private Long date;
	private String text;
	private JSONArray imageList;
	private String buttonText;
	private String action;

	public String getGuid() {
		return guid;
	}

	public Long getDate() {
		return date;
	}

	public boolean hasText() {
		return text != null && !text.isEmpty();
	}

	public String getText() {
		return text;
	}

	public boolean hasImageUrl() {
		// Only the first image counts, and it must not be JSON null.
		return imageList != null && imageList.length() > 0 && !imageList.isNull(0);
	}

	public String getImageUrl() {
		String imageUrl = null;

		if (hasImageUrl()) {
			try {
				imageUrl = imageList.getString(0);
			} catch (JSONException e) {
			}
		}

		return imageUrl;
	}

	public boolean hasButton() {
		// True only when the button text and the action are both non-empty.
		return buttonText != null && !buttonText.isEmpty() && hasAction();
	}

	public String getButtonText() {
		return buttonText;
	}

	public boolean hasAction() {
		return action != null && !action.isEmpty();
	}

	public String getAction() {
		return action;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		guid = json.getString("guid");
		date = json.getLong("created_date");

		// Without properties, the optional fields keep whatever they held before. optString
		// without a fallback yields an empty string for a missing button_text or action, while a
		// missing text becomes null.
		json = json.optJSONObject("properties");

		if (json != null) {
			text = json.optString("text", null);
			imageList = json.optJSONArray("image_list");
			buttonText = json.optString("button_text");
			action = json.optString("action");
		}

	}
}
