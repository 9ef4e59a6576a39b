/*
 * Turns a Graph API feed response into a compact JSON array string and passes it to
 * FacebookSession.loadFriends with the flag set to true.
 */
package com.solvelix.adventuresmash;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a JSON array with rid, uid, nm, ms and dt entries from the Graph response. It always
 * passes the array to FacebookSession, sending "[]" on error or missing data.
 */
final class FeedCallback implements GraphRequest.Callback {
   @Override
   public void onCompleted(GraphResponse response) {
      String json = "[";
      if (response != null && response.getError() == null) {
         JSONObject root;
         if ((root = response.getJSONObject()) != null) {
            JSONArray data;
            if ((data = root.optJSONArray("data")) != null) {
               int index = 0;
               json = "[";

               while (index < data.length()) {
                  JSONObject item;
                  if ((item = data.optJSONObject(index)) != null) {
                     JSONObject sender;
                     // An item without a from object is skipped, and no comma is added for it.
                     if ((sender = item.optJSONObject("from")) != null) {
                        // A length of 1 means only the opening bracket is present, so the first
                        // entry gets no leading comma.
                        if (json.length() != 1) {
                           json = json + ",";
                        }

                        // Name, message and data text go through urlEncodeUtf8, so quotes in them
                        // cannot break the hand-built JSON; both ids are inserted unchanged, and
                        // dt comes from the item's data field.
                        json = json + "{\"rid\":\"" + item.optString("id") + "\",\"uid\":\""
                              + sender.optString("id") + "\",\"nm\":\"" + MiscUtils.urlEncodeUtf8(sender.optString("name"))
                              + "\",\"ms\":\"" + MiscUtils.urlEncodeUtf8(item.optString("message")) + "\",\"dt\":\""
                              + MiscUtils.urlEncodeUtf8(item.optString("data")) + "\"}";
                     }
                  }

                  ++index;
               }
            }
         }
      }

      FacebookSession.loadFriends(json + "]", true);
   }
}
