/*
 * Holds one timestamped message from a user, filled by set or from JSON with URL-decoded name and
 * message.
 */
package com.solvelix.adventuresmash;

class ScoreEntry {
  int timestamp;
  String userId;
  String name;
  String message;

  ScoreEntry() {
    timestamp = 0;
    userId = "";
    name = "";
    message = "";
  }

  public final ScoreEntry set(int time, String id, String user, String msg) {
    timestamp = time;
    userId = id;
    name = user;
    message = msg;
    return this;
  }

  public final ScoreEntry readFrom(JsonObject obj) {
    // A null object leaves the fields unchanged. The timestamp arrives as a string, so a
    // non-numeric value makes Integer.parseInt throw.
    if (obj != null) {
      timestamp = Integer.parseInt(obj.getString("tm", "0").trim());
      userId = obj.getString("us", "");
      name = MiscUtils.urlDecodeUtf8(obj.getString("nm", ""));
      message = MiscUtils.urlDecodeUtf8(obj.getString("ms", ""));
    }
    return this;
  }

  public final String getName() {
    return name;
  }

  public final String getMessage() {
    return message;
  }

  public final int getTimestamp() {
    return timestamp;
  }
}
