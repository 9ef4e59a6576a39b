/*
 * Holds the loaded tips and help entries in static collections and answers filtered or random
 * queries against them. loadTips must run after the four collections exist. filterTips and
 * filterHelp rebuild shared result lists, and findTipForSign turns a level's goal, swap setting
 * and hero into a keyword mask for a random pick.
 */
package com.solvelix.adventuresmash;

class TipManager
{
  static IndexedClearableArray tips;
  static ClearableCollection helpEntries;
  static IndexedClearableArray filteredTips;
  static ClearableCollection filteredHelp;
  
  public static int loadTips()
  {
    // Entries are appended without clearing, so each call adds the whole file again.
    JsonObject root = new JsonObject().parse(MainGame.resolveText("data/tips_and_help.json"));
    if (root != null)
    {
      JsonArray tipArray = root.getArray("tips");
      if (tipArray != null)
      {
        int count = tipArray.size();
        for (int i = 0; i < count; i++) {
          tips.add(new TipEntry().load2(tipArray.getObject(i)));
        }
      }
      JsonArray helpArray = root.getArray("help");
      if (helpArray != null)
      {
        int count = helpArray.size();
        for (int i = 0; i < count; i++) {
          helpEntries.add(new HelpTabItem().parse(helpArray.getObject(i)));
        }
      }
    }
    return 0;
  }
  
  public static IndexedClearableArray filterTips(int level, int requiredMask, boolean includeCustom)
  {
    // The same shared list is returned on every call, so any earlier result is overwritten.
    filteredTips.clear();
    int count = tips.size();
    for (int i = 0; i < count; i++)
    {
      TipEntry tip = tips.get(i);
      if (tip.matches(level, requiredMask, includeCustom)) {
        filteredTips.add(tip);
      }
    }
    return filteredTips;
  }
  
  public static ClearableCollection filterHelp(int level, int languageMask)
  {
    filteredHelp.clear();
    int count = helpEntries.size();
    for (int i = 0; i < count; i++)
    {
      HelpTabItem helpItem = helpEntries.get(i);
      if (helpItem.matchesFilter(level, languageMask)) {
        filteredHelp.add(helpItem);
      }
    }
    return filteredHelp;
  }
  
  public static TipEntry findTipForSign(Level board, boolean includeCustom)
  {
    int mask = 0;
    int level = 0;
    // A null board leaves level 0 and mask 0, so any keywords are accepted and only the level
    // range filters.
    if (board != null)
    {
      level = board.levelNumber;
      // Goal type selects the keyword bit the tip must match
      switch (board.goalType)
      {
      default: 
        mask = 0;
        break;
      case 3: 
        mask = 32;
        break;
      case 5: 
        mask = 8;
        break;
      case 2: 
        mask = 16;
        break;
      case 1: 
        mask = 4;
        break;
      case 0: 
        mask = 1;
      }
      if (board.swappable) {
        mask |= 0x2;
      }
      String heroCode = board.players[0].character.character;
      if (heroCode.compareTo("k") == 0) {
        mask |= 0x80;
      } else if (heroCode.compareTo("e") == 0) {
        mask |= 0x40;
      } else if (heroCode.compareTo("s") == 0) {
        mask |= 0x100;
      } else if (heroCode.compareTo("w") == 0) {
        mask |= 0x200;
      }
    }
    return pickRandomTip(level, mask, includeCustom);
  }
  
  public static TipEntry pickRandomTip(int level, int requiredMask, boolean includeCustom)
  {
    TipEntry selected = null;
    IndexedClearableArray matching = filterTips(level, requiredMask, includeCustom);
    int count = matching.size();
    // Returns null when no tip matches.
    if (count > 0) {
      selected = matching.get((int)RandomUtil.nextInt(count));
    }
    return selected;
  }
}
