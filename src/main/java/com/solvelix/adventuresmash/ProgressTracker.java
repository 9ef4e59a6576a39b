/*
 * Keeps static win and loss counts for the current level and switches between mode 1 and mode 2
 * based on the win rate, with a gap between the two thresholds. save and load persist only mode,
 * level, losses and wins under "udd". reset restores the thresholds and counters but not level.
 */
package com.solvelix.adventuresmash;

class ProgressTracker {
  static int mode;
  static int level;
  static int losses;
  static int wins;
  static int phase;
  static int maxLevel;
  static float winRateHigh;
  static float winRateLow;

  public static int save(JsonObject obj) {
    JsonObject jobj = new JsonObject().init();
    jobj.putInt("cm", mode);
    jobj.putInt("lvl", level);
    jobj.putInt("ls", losses);
    jobj.putInt("wn", wins);
    obj.putObject("udd", jobj);
    return 0;
  }

  public static int reset() {
    phase = 0;
    mode = 2;
    losses = 0;
    wins = 0;
    maxLevel = 21;
    winRateHigh = .8f;
    winRateLow = .7f;
    return 0;
  }

  public static int load(JsonObject obj) {
    JsonObject jobj = obj.getObject("udd");
    if (jobj != null) {
      mode = jobj.getInt("cm", 2);
      level = jobj.getInt("lvl", 0);
      losses = jobj.getInt("ls", 0);
      wins = jobj.getInt("wn", 0);
    }
    return 0;
  }

  public static boolean updateMode() {
    boolean result = true;
    int games = losses + wins;
    int oldMode = mode;
    // Mode 1 returns to 2 at a win rate of 0.8 or more, or with no games. Mode 2 drops to 1 at 0.7
    // or less, so rates between the two leave the mode unchanged. Returns true when the mode did
    // not change.
    if (mode == 0)
      mode = 2;
    else if (mode == 1) {
      if (games == 0)
        mode = 2;
      else if ((float) wins / games >= winRateHigh)
        mode = 2;
    } else if (mode == 2 && games > 0 && (float) wins / games <= winRateLow)
      mode = 1;
    if (oldMode != mode)
      result = false;
    return result;
  }

  public static boolean recordResult(int lvl, boolean winner) {
    boolean result = true;
    boolean stateChanged = false;
    // Skipped levels count as wins. For example, a stored level of 3 and lvl 5 adds 2 wins and
    // sets level to 5.
    if (level < lvl) {
      wins += lvl - level;
      level = lvl;
      stateChanged = true;
    }
    if (lvl == GameState.getLevelCapped(false)) {
      if (winner) {
        ++wins;
        level = lvl + 1;
      } else
        ++losses;
      stateChanged = true;
    }
    // When the mode changed, the result is whether the counters changed; otherwise it is true.
    if (!updateMode())
      return stateChanged;
    else
      return result;
  }

  public static int startPhaseOne() {
    phase = 1;
    return 0;
  }

  public static int startPhaseTwo() {
    phase = 2;
    return 0;
  }
}
