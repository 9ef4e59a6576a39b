/*
 * A Graph API callback that turns a friends array into a JSON array string and passes it, with
 * true, to FacebookSession.loadFriendEntries. Each object in that array gets uid, nm, fn and ln
 * fields, plus pu when a picture URL is present. The whole string is built by hand in one
 * StringBuilder.
 */
package com.solvelix.adventuresmash;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

// Builds a compact JSON list of the friends and hands it to the bridge
final class FriendsListCallback
        implements GraphRequest.GraphJSONArrayCallback {
    @Override
    public void onCompleted(JSONArray jsonarray, GraphResponse graphresponse) {
        StringBuilder stringbuilder;
        int i;

        stringbuilder = new StringBuilder(10000);
        stringbuilder.append("[");

        // A null array still produces "[]" and still calls loadFriendEntries.
        if (jsonarray != null) {
            for (i = 0; i < jsonarray.length(); i++) {
                JSONObject friend = jsonarray.optJSONObject(i);

                // Entries that are not JSON objects are skipped, and no separator is written for
                // them.
                if (friend != null) {
                    // Anything beyond the opening bracket means an earlier friend was written, so
                    // a comma goes first; the first friend gets none.
                    if (stringbuilder.length() > 1)
                        stringbuilder.append(',');

                    stringbuilder
                            .append("{\"uid\":\"")
                            .append(friend.optString("id"))
                            .append("\"");

                    // Names pass through MiscUtils.urlEncodeUtf8. The uid and pu values are appended
                    // unchanged, and missing keys give "".
                    stringbuilder
                            .append(",\"nm\":\"")
                            .append(MiscUtils.urlEncodeUtf8(friend.optString("name")))
                            .append("\"");

                    stringbuilder
                            .append(",\"fn\":\"")
                            .append(MiscUtils.urlEncodeUtf8(friend.optString("first_name")))
                            .append("\"");

                    stringbuilder
                            .append(",\"ln\":\"")
                            .append(MiscUtils.urlEncodeUtf8(friend.optString("last_name")))
                            .append("\"");

                    JSONObject picture = friend.optJSONObject("picture");

                    // pu appears only when both picture and picture.data are objects; otherwise
                    // the entry closes right after ln.
                    if (picture != null) {
                        JSONObject pictureData = picture.optJSONObject("data");

                        if (pictureData != null)
                            stringbuilder
                                    .append(",\"pu\":\"")
                                    .append(pictureData.optString("url"))
                                    .append("\"");
                    }

                    stringbuilder.append("}");
                }
            }
        }

        stringbuilder.append("]");
        FacebookSession.loadFriendEntries(stringbuilder.toString(), true);
    }
}
