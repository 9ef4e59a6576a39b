/*
 * Describes one loading tip from JSON: an optional level range and a set of keywords packed into a
 * bit mask. matches reports whether the tip applies to a given level and requested keyword mask.
 */
package com.solvelix.adventuresmash;

class TipEntry
  extends ComponentList
{
  int fromLevel = 0;
  int toLevel = 0;
  int keywordMask = 0;
  
  public final int parseKeyword(String s)
  {
    // Each known keyword ORs in its own bit, and unknown strings are ignored. For example,
    // "combat" and "knight" together give 0x81.
    if (s.compareTo("combat") == 0) {
      this.keywordMask |= 0x1;
    } else if (s.compareTo("vs") == 0) {
      this.keywordMask |= 0x2;
    } else if (s.compareTo("score") == 0) {
      this.keywordMask |= 0x4;
    } else if (s.compareTo("build") == 0) {
      this.keywordMask |= 0x8;
    } else if (s.compareTo("clear") == 0) {
      this.keywordMask |= 0x20;
    } else if (s.compareTo("collect") == 0) {
      this.keywordMask |= 0x10;
    } else if (s.compareTo("explorer") == 0) {
      this.keywordMask |= 0x40;
    } else if (s.compareTo("knight") == 0) {
      this.keywordMask |= 0x80;
    } else if (s.compareTo("space") == 0) {
      this.keywordMask |= 0x100;
    } else if (s.compareTo("wizard") == 0) {
      this.keywordMask |= 0x200;
    }
    return 0;
  }
  
  public final boolean matches(int level, int mask, boolean includeCustom)
  {
    // includeCustom skips only the level range check, and a bound below zero leaves that side
    // open. The keyword check passes when either mask is zero or when every bit of the tip's mask
    // is present in the request. For example, tip 0x81 matches request 0x83 but not 0x01.
    return ((includeCustom) || ((this.toLevel < 0) || (this.toLevel >= level)) && ((this.fromLevel < 0) || (this.fromLevel <= level))) && ((mask == 0) || (this.keywordMask == 0) || ((this.keywordMask & mask) == this.keywordMask));
  }
  
  public final TipEntry load2(JsonObject def)
  {
    super.load(def);
    // A missing "from" or "to" defaults to −1, which matches as unbounded.
    this.fromLevel = def.getInt("from", -1);
    this.toLevel = def.getInt("to", -1);
    JsonArray keywords = def.getArray("keywords");
    if (keywords != null)
    {
      int count = keywords.size();
      for (int i = 0; i < count; i++) {
        parseKeyword(keywords.getString(i, ""));
      }
    }
    return this;
  }
}
