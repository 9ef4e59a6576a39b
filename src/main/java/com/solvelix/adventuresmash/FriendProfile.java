/*
 * Holds one friend's, or the local player's, identity and per-level stars and scores. It is filled
 * from server data through set or update, and saved to and restored from JSON with short keys.
 * parseStarHistory merges a comma-separated level, score, stars history into the lists and also
 * pushes every accepted entry into that level's ScoreBoard. The player's own values only ever
 * rise, while a friend's values are replaced. The timestamp fields drive the one-day recency
 * checks.
 */
package com.solvelix.adventuresmash;

class FriendProfile {
  String userSession;
  String facebookId;
  boolean isPlayer;
  String gameSave;
  int colorIndex;
  String name;
  int lastFriendRequest;
  int lastActive;
  int lastAskTime;
  IntList levelStars;
  IntList levelScores;

  FriendProfile() {
    userSession = "";
    facebookId = "";
    isPlayer = false;
    gameSave = "";
    colorIndex = 0;
    name = "";
    lastFriendRequest = 0;
    lastActive = 0;
    lastAskTime = 0;
    levelStars = new IntList().reset();
    levelScores = new IntList().reset();
  }

  public final FriendProfile set(String user, String fbId, String save, int color, String name2, String levels,
      boolean player) {
    userSession = user;
    facebookId = fbId;
    gameSave = save;
    colorIndex = color;
    name = name2;
    isPlayer = player;
    parseStarHistory(levels);
    return this;
  }

  /**
   * Merges fresh data and returns true if anything changed. The player flag can only turn on, the
   * player's colour can only increase, a friend's colour changes on any difference, and empty
   * strings never overwrite stored ones.
   */
  public final boolean update(int color, String id, String save, String name2, String levels, boolean player) {
    boolean result = false;
    if (player && !isPlayer) {
      isPlayer = player;
      result = true;
    }
    if (player && color <= colorIndex || !player && color == colorIndex)
      ;
    else {
      colorIndex = color;
      result = true;
    }
    if (name2.length() != 0 && name.compareTo(name2) != 0) {
      name = name2;
      result = true;
    }
    if (id.length() != 0 && facebookId.compareTo(id) != 0) {
      facebookId = id;
      result = true;
    }
    if (save.length() != 0 && gameSave.compareTo(save) != 0) {
      gameSave = save;
      result = true;
    }
    if (!parseStarHistory(levels))
      ;
    else
      result = true;
    return result;
  }

  public final int readFrom(JsonObject obj, int version) {
    userSession = obj.getString("us", "");
    facebookId = MiscUtils.urlDecodeUtf8(obj.getString("id", ""));
    gameSave = obj.getString("gs", "");
    colorIndex = obj.getInt("cl", 0);
    name = MiscUtils.urlDecodeUtf8(obj.getString("nm", ""));
    // Names from saves older than version 24 are also passed through plusToSpace.
    if (version < 24)
      name = MiscUtils.plusToSpace(name);
    lastFriendRequest = obj.getInt("lf", 0);
    lastActive = obj.getInt("la", 0);
    lastAskTime = obj.getInt("ka", 0);
    isPlayer = obj.getBool("pl", false);
    // A saved player flag is kept only when the id is empty or matches the logged-in id, so a
    // profile stored under another account is not treated as the player.
    if (isPlayer)
      if (facebookId.length() == 0 || facebookId.compareTo(GameState.getFbId()) == 0)
        ;
      else
        isPlayer = false;
    parseStarHistory(obj.getString("st", ""));
    return 0;
  }

  public final FriendProfile readFromIfPresent(JsonObject obj, int version) {
    if (obj != null)
      readFrom(obj, version);
    return this;
  }

  public final int writeTo(JsonObject obj) {
    obj.putString("us", userSession);
    obj.putString("id", MiscUtils.urlEncodeUtf8(facebookId));
    // Zero or empty optional fields are left out. readFrom's defaults restore them as 0, "" or
    // false.
    if (gameSave.length() != 0)
      obj.putString("gs", gameSave);
    obj.putInt("cl", colorIndex);
    obj.putString("nm", MiscUtils.urlEncodeUtf8(name));
    if (lastFriendRequest != 0)
      obj.putInt("lf", lastFriendRequest);
    if (lastActive != 0)
      obj.putInt("la", lastActive);
    if (lastAskTime != 0)
      obj.putInt("ka", lastAskTime);
    if (isPlayer)
      obj.putBoolean("pl", isPlayer);
    obj.putString("st", encodeStarHistory());
    return 0;
  }

  public final boolean isPlayerFlag() {
    return isPlayer;
  }

  public final String getFacebookId() {
    return facebookId;
  }

  public final String getName() {
    return name;
  }

  public final String getGameSave() {
    return gameSave;
  }

  public final String getPictureUrl() {
    return "https://graph.facebook.com/" + facebookId + "/picture?width=128&height=128";
  }

  public final int getColorIndex() {
    return colorIndex;
  }

  public final int setGameSave(String save) {
    gameSave = save;
    return 0;
  }

  public final int setColorIndex(int index) {
    colorIndex = index;
    return 0;
  }

  /**
   * Returns true if any star or score value changed. A trailing incomplete triple is ignored, and
   * a non-numeric entry makes Integer.parseInt throw NumberFormatException.
   */
  public final boolean parseStarHistory(String levels) {
    boolean result;
    if (levels.length() == 0) {
      result = false;
    } else {
      String[] arr = StringUtils.split(levels, ",");
      int len = StringUtils.arrayLength(arr);
      result = false;
      int n;
      // entries are triples of level number, score and stars
      for (n = 0; n < len; n += 3) {
        if (n + 2 < len) {
          // Levels in the text are one-based. For example, "2,1500,3" is index 1, and both lists
          // are padded with zeros to at least size 2 before the write.
          int levelIndex = Integer.parseInt(arr[n].trim()) - 1;
          int score = Integer.parseInt(arr[n + 1].trim());
          int stars = Integer.parseInt(arr[n + 2].trim());
          // Levels that GameState reports no slot for are skipped entirely and are not recorded in
          // any ScoreBoard.
          if (GameState.hasSlotStatic(levelIndex) == 0)
            continue;
          ScoreBoard board = GameState.getLevelRecord(levelIndex);
          int starCount = levelStars.size();
          // For a friend, lists longer than this level are cut back to end at it. Later levels
          // already present are dropped, so a friend's history is only fully kept when its levels
          // come in ascending order.
          if (!isPlayer && starCount > levelIndex)
            for (; starCount > levelIndex + 1; --starCount)
              levelStars.removeLast();
          else {
            for (; starCount <= levelIndex; ++starCount)
              levelStars.add(0);
          }
          int scoreCount = levelScores.size();
          if (!isPlayer && scoreCount > levelIndex)
            for (; scoreCount > levelIndex + 1; --scoreCount)
              levelScores.removeLast();
          else {
            for (; scoreCount <= levelIndex; ++scoreCount)
              levelScores.add(0);
          }
          // The player keeps the best value seen, while a friend's value is taken as sent.
          if (isPlayer && stars > levelStars.get(levelIndex) || !isPlayer && stars != levelStars
              .get(levelIndex)) {
            levelStars.set(levelIndex, stars);
            result = true;
          }
          if (isPlayer && score > levelScores.get(levelIndex) || !isPlayer && score != levelScores
              .get(levelIndex)) {
            levelScores.set(levelIndex, score);
            result = true;
          }
          // The ScoreBoard receives the incoming stars and score, not the merged best.
          board.recordEntry(userSession, facebookId, name, stars, score, isPlayer);
        }
      }
    }
    return result;
  }

  /**
   * Inverse of parseStarHistory, writing one triple per star entry, zeros included. For example,
   * stars [0,3] and scores [0,1500] give "1,0,0,2,1500,3".
   */
  public final String encodeStarHistory() {
    String result;
    result = "";
    int n = levelStars.size();
    int m = levelScores.size();
    for (int i = 0; i < n; ++i) {
      int stars = levelStars.get(i);
      int score = i < m ? levelScores.get(i) : 0;
      if (result.length() != 0)
        result = result + ",";
      result += String.valueOf(i + 1) + "," + String.valueOf(score) + "," + String.valueOf(stars);
    }
    return result;
  }

  /**
   * Stamps the field with MiscUtils.getFlags(), or clears it to 0. The was...Recently checks
   * compare the difference from that value against 86400 (one day in seconds).
   */
  public final int setLastFetch(boolean now) {
    if (now)
      lastFriendRequest = MiscUtils.getFlags();
    else
      lastFriendRequest = 0;
    return 0;
  }

  public final int setLastActive(boolean now) {
    if (now)
      lastActive = MiscUtils.getFlags();
    else
      lastActive = 0;
    return 0;
  }

  public final int setLastAsk(boolean now) {
    if (now)
      lastAskTime = MiscUtils.getFlags();
    else
      lastAskTime = 0;
    return 0;
  }

  public final int setUserId(String id) {
    userSession = id;
    return 0;
  }

  /**
   * Leaves identity and timestamps alone. Only the colour and the level history are cleared.
   */
  public final int resetLevels() {
    colorIndex = 0;
    levelStars.clear();
    levelScores.clear();
    return 0;
  }

  public final boolean wasActiveRecently() {
    boolean result;
    if ((MiscUtils.getFlags() - lastActive) < (1 * 24 * 60 * 60)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  public final boolean wasAskedRecently() {
    boolean result;
    if ((MiscUtils.getFlags() - lastAskTime) < (1 * 24 * 60 * 60)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  public final boolean wasFetchedRecently() {
    boolean result;
    if ((MiscUtils.getFlags() - lastFriendRequest) < (1 * 24 * 60 * 60)) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  /**
   * Only types 0 (active) and 1 (asked) are checked. Any other value returns false, and
   * wasFetchedRecently is not reachable through here.
   */
  public final boolean checkRecent(int type) {
    boolean result;
    if (type == 0) {
      result = wasActiveRecently();
    } else if (type == 1) {
      result = wasAskedRecently();
    } else {
      result = false;
    }
    return result;
  }
}
