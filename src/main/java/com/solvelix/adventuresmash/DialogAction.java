/*
 * Holds one timed step of a dialog script: an action code (0 to 16), a placement offset (0 to 5),
 * two strings, a flag, an int and a time. It converts the codes to and from the names used in its
 * JSON form. setAction switches the kind of step and resets the fields that depend on it. saveTo
 * and loadFrom write and read one JSON object. begin and end acquire and release what a step needs
 * at run time, with end undoing what begin started for the same action and text.
 */
package com.solvelix.adventuresmash;

class DialogAction {
  /**
   * Starts at -1, which no name maps to, so any setAction with a code from 0 to 16 counts as a
   * change on a new object.
   */
  int action = -1;
  int offset;
  String text;
  String text2;
  boolean flag;
  int value;
  float time;

  DialogAction() {
    this.offset = 0;
    this.text = "";
    this.text2 = "";
    this.flag = false;
    this.value = 0;
    this.time = 0.0f;
  }

  /**
   * Maps codes 0 to 16 to the names loadFrom accepts; any other code, including the initial -1,
   * gives an empty string.
   */
  public static String actionName(int action) {
    return action == 0 ? "none" : action == 1 ? "bubble_player" : action == 2 ? "bubble_enemy" : action == 3 ? "bubble_narrator" : action == 4 ? "show_player" : action == 5 ? "show_enemy" : action == 6 ? "show_character" : action == 7 ? "hide_player" : action == 8 ? "hide_enemy" : action == 9 ? "hide_character" : action == 10 ? "anim_player" : action == 11 ? "anim_enemy" : action == 12 ? "anim_character" : action == 13 ? "sound" : action == 14 ? "background" : action == 15 ? "shake_screen" : action == 16 ? "flash_screen" : "";
  }

  /**
   * Maps placements 0 to 5 the same way; other values give an empty string.
   */
  public static String offsetName(int offset) {
    return offset == 0 ? "none" : offset == 1 ? "fade" : offset == 2 ? "left" : offset == 3 ? "right" : offset == 4 ? "top" : offset == 5 ? "bottom" : "";
  }

  /**
   * Does nothing when the code is unchanged; time is never touched and the result is always 0.
   */
  public final int setAction(int action) {
    boolean add = true;
    if (action != this.action) {
      int prev = this.action;
      this.action = action;
      // Default placement is 1 (fade); showing or hiding the player picks 2 (left), the enemy 3
      // (right). For example, switching from 1 to 4 clears both strings and the flag and sets
      // offset 2, while switching from 1 to 2 keeps them.
      this.offset = 1;
      if (action == 4 || action == 7) {
        this.offset = 2;
      } else if (action == 5 || action == 8) {
        this.offset = 3;
      }
      // Widget and flag are kept only when switching within the same action group
      add = ((action == 1 || action == 2 || action == 3) && (prev == 1 || prev == 2 || prev == 3)) || ((action == 10 || action == 11 || action == 12) && (prev == 10 || prev == 11 || prev == 12));
      if (!add) {
        this.text = "";
        this.text2 = "";
        this.flag = false;
      }
      // Action 16 gets 16777215 as its int, every other action 0.
      if (action == 16) {
        this.value = 16777215;
      } else {
        this.value = 0;
      }
    }
    return 0;
  }

  /**
   * Appends one object with keys tim, act, off, str, str2, int and boo; codes are written as
   * names, so a code outside the tables is saved as an empty string.
   */
  public final int saveTo(JsonArray array) {
    JsonObject item = new JsonObject().init();
    item.putFloat("tim", this.time);
    item.putString("act", actionName(this.action));
    item.putString("off", offsetName(this.offset));
    item.putString("str", this.text);
    item.putString("str2", this.text2);
    item.putInt("int", this.value);
    item.putBoolean("boo", this.flag);
    array.add(item);
    return 0;
  }

  /**
   * Changes fields only when the current action is not 0; it then clears the strings, flag and int
   * and sets offset 1, leaving time as it was.
   */
  public final DialogAction reset() {
    setAction(0);
    return this;
  }

  /**
   * Copies every field; string references are shared, and Java strings cannot change.
   */
  public final DialogAction copyFrom(DialogAction src) {
    this.time = src.time;
    this.action = src.action;
    this.offset = src.offset;
    this.text = src.text;
    this.text2 = src.text2;
    this.value = src.value;
    this.flag = src.flag;
    return this;
  }

  public final DialogAction loadFrom(JsonObject obj) {
    // A missing time reads as 1.0, not the constructor's 0.
    this.time = obj.getFloat("tim", 1.0f);
    // A name not in the table leaves the current action unchanged rather than resetting it; the
    // offset below works the same way.
    String action = obj.getString("act", "");
    if (action.compareTo("none") == 0) {
      this.action = 0;
    } else if (action.compareTo("bubble_player") == 0) {
      this.action = 1;
    } else if (action.compareTo("bubble_enemy") == 0) {
      this.action = 2;
    } else if (action.compareTo("bubble_narrator") == 0) {
      this.action = 3;
    } else if (action.compareTo("show_player") == 0) {
      this.action = 4;
    } else if (action.compareTo("show_enemy") == 0) {
      this.action = 5;
    } else if (action.compareTo("show_character") == 0) {
      this.action = 6;
    } else if (action.compareTo("hide_player") == 0) {
      this.action = 7;
    } else if (action.compareTo("hide_enemy") == 0) {
      this.action = 8;
    } else if (action.compareTo("hide_character") == 0) {
      this.action = 9;
    } else if (action.compareTo("anim_player") == 0) {
      this.action = 10;
    } else if (action.compareTo("anim_enemy") == 0) {
      this.action = 11;
    } else if (action.compareTo("anim_character") == 0) {
      this.action = 12;
    } else if (action.compareTo("sound") == 0) {
      this.action = 13;
    } else if (action.compareTo("background") == 0) {
      this.action = 14;
    } else if (action.compareTo("shake_screen") == 0) {
      this.action = 15;
    } else if (action.compareTo("flash_screen") == 0) {
      this.action = 16;
    }
    String offset = obj.getString("off", "");
    if (offset.compareTo("none") == 0) {
      this.offset = 0;
    } else if (offset.compareTo("fade") == 0) {
      this.offset = 1;
    } else if (offset.compareTo("left") == 0) {
      this.offset = 2;
    } else if (offset.compareTo("right") == 0) {
      this.offset = 3;
    } else if (offset.compareTo("top") == 0) {
      this.offset = 4;
    } else if (offset.compareTo("bottom") == 0) {
      this.offset = 5;
    }
    // Unlike setAction, loading does not clear fields by group; each missing key falls back to its
    // own default.
    this.text = obj.getString("str", "");
    this.text2 = obj.getString("str2", "");
    this.value = obj.getInt("int", 0);
    this.flag = obj.getBoolean("boo", false);
    return this;
  }

  /**
   * For action 6 the text names a character that is preloaded; for 13 and 14 a non-empty text is
   * played once as a sound; other actions do nothing.
   */
  public final int begin() {
    CharacterData object;
    if (this.action != 6) {
      if ((this.action == 13 || this.action == 14) && this.text.length() != 0) {
        SoundSettings.playOneShot(this.text, 0, false);
      }
    } else {
      object = BoardRules.getCharacter(this.text);
      if (object != null) {
        object.preload();
      }
    }
    return 0;
  }

  /**
   * Mirrors begin for the same action and text by stopping the sound or releasing the character,
   * so the text must not change between the two calls.
   */
  public final int end() {
    CharacterData object;
    if (this.action != 6) {
      if ((this.action == 13 || this.action == 14) && this.text.length() != 0) {
        SoundSettings.stopSound(this.text, 0);
      }
    } else {
      object = BoardRules.getCharacter(this.text);
      if (object != null) {
        object.release();
      }
    }
    return 0;
  }
}
