/*
 * Holds the game's board and content definitions in static lookup tables. loadData fills these
 * tables once from five JSON files, and the getters read them afterwards. loadData first creates
 * each entry with its position in its JSON array as an index and registers it by name. It then
 * makes a second pass over the same arrays, finds each entry again by name and loads its remaining
 * settings. Most getters are plain name lookups; a few scan a table's values to match by slot, by
 * type and color, or by points and stickiness, and chapters are an ordered list of level ranges
 * queried by level or by position.
 */
package com.solvelix.adventuresmash;

class BoardRules {
  /**
   * Chapter ranges in game.json order; every lookup by level takes the first range that contains
   * it.
   */
  static IndexRangeList chapters;
  static SortedStringBagB characters;
  static SortedStringIndexC mapCharacters;
  static SortedStringTableC backgrounds;
  static SortedStringRegistryC colors;
  static SortedStringListC types;
  static SortedStringStackC tokens;
  /**
   * Tokens in JSON array order, so when loadData starts from an empty list a token's position here
   * equals the index it was created with, which is what getTokenById relies on.
   */
  static LevelData tokenList;
  static int tokenCount;
  static int blockerCount;
  /**
   * Blockers by creation index, resized to blockerCount when board.json has a blockers array.
   */
  static LevelBlock[] blockers;
  static SortedStringBagC blockersByName;
  /**
   * The same blockers keyed by their creation index, read by getBlockerById.
   */
  static ChainedSubtractorB blockersById;
  static SortedStringSetC kinds;
  /**
   * Count of kind names; loadData sets it only when board.json has a kinds array, otherwise it
   * keeps its previous value.
   */
  static int kindCount;
  static SortedStringCacheC operations;
  /**
   * One gear table per gear.json array, keyed by name; loadData passes each category its own code
   * as Gear.init's first argument: weapons 0, equipment 1, abilities 2, automatics 3, powers 4.
   */
  static SortedStringPoolC automatics;
  static SortedStringPoolC weapons;
  static SortedStringPoolC equipment;
  static SortedStringPoolC abilities;
  static SortedStringPoolC powers;

  /**
   * Scans chapters in order and stops at the first range containing level; if none contains it the
   * loop ends on the last chapter, whose index is returned, and with no chapters the null range
   * throws NullPointerException.
   */
  public static int getChapterIndex(int level) {
    int size = chapters.size();
    IndexRange chapter_config = null;
    for (int i = 0; i < size; i++) {
      chapter_config = chapters.get(i);

      if (chapter_config.contains(level)) {
        break;
      }
    }

    return chapter_config.index;
  }

  /**
   * Same scan as getChapterIndex but returns the range itself: a level outside every range yields
   * the last chapter, and only an empty list yields null.
   */
  public static IndexRange findChapter(int level) {
    int size = chapters.size();
    IndexRange chapter_config = null;
    for (int i = 0; i < size; i++) {
      chapter_config = chapters.get(i);

      if (chapter_config.contains(level)) {
        break;
      }
    }

    return chapter_config;
  }

  /**
   * Clamps the position into the list: with three chapters, -1 gives chapters.get(0), 5 gives
   * chapters.get(2) and 1 gives chapters.get(1).
   */
  public static IndexRange getChapterClamped(int index) {
    return index < 0 ?
       chapters.get(0) :
       index >= chapters.size() ?
        chapters.get(chapters.size() - 1) :
        chapters.get(index);
  }

  public static TypedEntry getType(String type_name) {
    return types.get(type_name);
  }

  public static AttackConfig getColor(String color_name) {
    return colors.get(color_name);
  }

  /**
   * Linear scan of the color table for an entry whose slot equals color; the first one in the
   * table's iteration order wins, and null means no slot matched.
   */
  public static AttackConfig getColorById(int color) {
    NodeStackAttackConfig it = colors.values().iterator();
    AttackConfig res = null;
    while (it.hasNext()) {
      res = it.next();
      if (res.slot == color) {
        return res;
      }
    }
    return null;
  }

  public static IndexedString getKind(String name) {
    return kinds.get(name);
  }

  public static TokenData getToken(String token_name) {
    return tokens.get(token_name);
  }

  public static TokenData getTokenById(int index) {
    return tokenList.get(index);
  }

  /**
   * Matches by reference, not by name: the first token whose typeDef and color are the very
   * objects passed in, otherwise null.
   */
  public static TokenData getTokenByTypeAndColor(TypedEntry type, AttackConfig color) {
    NodeStackTokenData it = tokens.values().iterator();
    TokenData res = null;
    while (it.hasNext()) {
      res = it.next();
      if (res.typeDef == type && res.color == color) {
        return res;
      }
    }
    return null;
  }

  public static LevelBlock getBlocker(String blocker_name) {
    return blockersByName.get(blocker_name);
  }

  /**
   * Returns the named blocker's gridX, or -1 when no blocker has that name; loadData builds each
   * blocker with setPosition(index, index, ...), passing its creation index for both position
   * arguments.
   */
  public static int getBlockerId(String blocker_name) {
    LevelBlock b = getBlocker(blocker_name);
    return b != null ? b.gridX : -1;
  }

  public static LevelBlock getBlockerById(int index) {
    return blockersById.get(index);
  }

  public static Gear getAbility(String name) {
    return abilities.get(name);
  }

  // Maps a match shape code to its flag, -1 if unknown
  public static int parseDirectionFlag(String direction_str) {
    int flag = -1;
    // compareTo is 0 only for equal strings, so each branch is an exact, case-sensitive match, and
    // a null argument throws NullPointerException. The flags are distinct single bits (1, 2, 4, 8,
    // 16); "5" takes 16 and "lt" takes 8.
    if (direction_str.compareTo("3") == 0) {
      flag = 1;
    } else if (direction_str.compareTo("4h") == 0) {
      flag = 2;
    } else if (direction_str.compareTo("4v") == 0) {
      flag = 4;
    } else if (direction_str.compareTo("5") == 0) {
      flag = 16;
    } else if (direction_str.compareTo("lt") == 0) {
      flag = 8;
    }
    return flag;
  }

  public static Action getOperation(String operation_name) {
    return operations.get(operation_name);
  }

  // get the internal int id for a given kind string
  public static int getKindId(String kind) {
    IndexedString kind_entry = kinds.get(kind);
    // The id is the kind's position in board.json's kinds array, as numbered by loadData.
    return kind_entry != null ? kind_entry.index : -1;
  }

  /**
   * Reads game.json, board.json, character.json, gear.json and gearop.json through
   * MainGame.resolveText. Only put and add are called on the static containers, so they must exist
   * before this runs. Every array is optional and a missing one leaves its table unchanged. Each
   * first-pass loop numbers its entries 0, 1, 2 in array order, restarting at 0 for every section,
   * and the method returns 0 on every path.
   */
  public static int loadData() {
    JsonObject game_config = new JsonObject().parse(MainGame.resolveText("data/game.json"));
    JsonObject board_config = new JsonObject().parse(MainGame.resolveText("data/board.json"));
    JsonObject character_config = new JsonObject().parse(MainGame.resolveText("data/character.json"));
    JsonObject weapond_config = new JsonObject().parse(MainGame.resolveText("data/gear.json"));
    JsonObject weaponop_config = new JsonObject().parse(MainGame.resolveText("data/gearop.json"));

    JsonArray characters_array = character_config.getArray("characters");
    int index = 0;
    if (characters_array != null) {
      int size = characters_array.size();
      for (int i = 0; i < size; i++) {
        CharacterData new_character = new CharacterData().loadFromConfig(index, characters_array.getObject(i));
        characters.put(new_character.character, new_character);
        index++;
      }
    }

    JsonArray map_characters_array = game_config.getArray("map_characters");
    index = 0;
    if (map_characters_array != null) {
      int size = map_characters_array.size();
      for (int i = 0; i < size; i++) {
        MapObjectDef new_character = new MapObjectDef().load(index, map_characters_array.getObject(i));
        mapCharacters.put(new_character.name, new_character);
        index++;
      }
    }

    JsonArray backgrounds_array = game_config.getArray("backgrounds");
    if (backgrounds_array != null) {
      int size = backgrounds_array.size();
      for (int i = 0; i < size; i++) {
        Animator new_background = new Animator().readConfig(backgrounds_array.getObject(i));
        backgrounds.put(new_background.name, new_background);
      }
    }

    JsonArray chapters_array = game_config.getArray("chapters");
    index = 0;
    if (chapters_array != null) {
      int size = chapters_array.size();
      for (int i = 0; i < size; i++) {
        IndexRange new_chapter = new IndexRange().load(index, chapters_array.getObject(i));
        BoardRules.chapters.add(new_chapter);
        index++;
      }
    }

    JsonArray board_colors_array = board_config.getArray("colors");
    index = 0;
    if (board_colors_array != null) {
      int size = board_colors_array.size();
      for (int i = 0; i < size; i++) {
        AttackConfig new_color = new AttackConfig().initWithIndex(index, board_colors_array.getObject(i));
        colors.put(new_color.color, new_color);
        index++;
      }
    }

    JsonArray board_types_array = board_config.getArray("types");
    index = 0;
    if (board_types_array != null) {
      int size = board_types_array.size();
      for (int i = 0; i < size; i++) {
        TypedEntry new_type = new TypedEntry().load(index, board_types_array.getObject(i));
        types.put(new_type.typeName, new_type);
        index++;
      }
    }

    JsonArray symbols_array = board_config.getArray("tokens");
    index = 0;
    if (symbols_array != null) {
      int size = symbols_array.size();
      for (int i = 0; i < size; i++) {
        TokenData new_token = new TokenData().init(index, symbols_array.getObject(i));
        tokens.put(new_token.tokenName, new_token);
        tokenList.add(new_token);
        index++;
      }
    }
    // Taken from the list's size, so tokens already in tokenList before this call are counted too.
    tokenCount = tokenList.size();

    JsonArray blockers_array = board_config.getArray("blockers");
    index = 0;
    if (blockers_array != null) {
      blockerCount = blockers_array.size();
      // Resizes blockers to blockerCount slots, so the writes to blockers[0] through
      // blockers[blockerCount - 1] below stay in range.
      blockers = (LevelBlock[]) StringUtils.resizeArray(blockers, blockerCount, LevelBlock.class);

      int size = blockers_array.size();
      for (int i = 0; i < size; i++) {
        // Each blocker is registered three ways, by name, by id and in the array, all under the
        // same creation index.
        LevelBlock new_blocker = new LevelBlock().setPosition(index, index, blockers_array.getObject(i));
        blockersByName.put(new_blocker.blockName, new_blocker);
        blockersById.put(index, new_blocker);
        blockers[index] = new_blocker;
        index++;
      }
    }

    JsonArray kinds_array = board_config.getArray("kinds");
    index = 0;
    if (kinds_array != null) {
      int size = kinds_array.size();
      for (int i = 0; i < size; i++) {
        // Kinds are plain strings, and each is given its array position as its id.
        IndexedString new_kind = new IndexedString().set(index, kinds_array.getString(i, ""));
        kinds.put(new_kind.name, new_kind);
        index++;
      }
      kindCount = index;
    }

    JsonArray gearop_operations_array = weaponop_config.getArray("operations");
    index = 0;
    if (gearop_operations_array != null) {
      int size = gearop_operations_array.size();
      for (int i = 0; i < size; i++) {
        Action new_operation = new Action().init(index, gearop_operations_array.getObject(i));
        operations.put(new_operation.op, new_operation);
        index++;
      }
    }

    JsonArray gear_automatics_array = weapond_config.getArray("automatics");
    index = 0;
    if (gear_automatics_array != null) {
      int size = gear_automatics_array.size();
      for (int i = 0; i < size; i++) {
        Gear new_ability = new Gear().init(3, index, gear_automatics_array.getObject(i));
        automatics.put(new_ability.name, new_ability);
        index++;
      }
    }

    JsonArray gear_weapons_array = weapond_config.getArray("weapons");
    index = 0;
    if (gear_weapons_array != null) {
      int size = gear_weapons_array.size();
      for (int i = 0; i < size; i++) {
        Gear new_ability = new Gear().init(0, index, gear_weapons_array.getObject(i));
        weapons.put(new_ability.name, new_ability);
        index++;
      }
    }

    JsonArray gear_equipment_array = weapond_config.getArray("equipment");
    index = 0;
    if (gear_equipment_array != null) {
      int size = gear_equipment_array.size();
      for (int i = 0; i < size; i++) {
        Gear new_ability = new Gear().init(1, index, gear_equipment_array.getObject(i));
        equipment.put(new_ability.name, new_ability);
        index++;
      }
    }

    JsonArray gear_abilities_array = weapond_config.getArray("abilities");
    index = 0;
    if (gear_abilities_array != null) {
      int size = gear_abilities_array.size();
      for (int i = 0; i < size; i++) {
        Gear new_ability = new Gear().init(2, index, gear_abilities_array.getObject(i));
        abilities.put(new_ability.name, new_ability);
        index++;
      }
    }

    JsonArray gear_powers_array = weapond_config.getArray("powers");
    index = 0;
    if (gear_powers_array != null) {
      int size = gear_powers_array.size();
      for (int i = 0; i < size; i++) {
        Gear new_ability = new Gear().init(4, index, gear_powers_array.getObject(i));
        powers.put(new_ability.name, new_ability);
        index++;
      }
    }

    // Second pass, run only after every table from all five files has its entries. It re-reads the
    // same arrays and finds each entry by its name key: "col" for colors, "tok" for tokens, "blk"
    // for blockers, "op" for operations and "nm" for gear. It then calls the entry's load method
    // on the full object. Except for blockers the lookup result is used directly, so each key must
    // match a name registered in the first pass.
    JsonArray board_colors_array2 = board_config.getArray("colors");
    if (board_colors_array2 != null) {
      int size = board_colors_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_color = board_colors_array2.getObject(i);
        AttackConfig color_entry = colors.get(new_color.getString("col", ""));
        color_entry.readConfig(new_color);
      }
    }

    JsonArray symbols_array2 = board_config.getArray("tokens");
    if (symbols_array2 != null) {
      int size = symbols_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_token = symbols_array2.getObject(i);
        TokenData token_entry = tokens.get(new_token.getString("tok", ""));
        token_entry.load(new_token);
      }
    }

    JsonArray blockers_array2 = board_config.getArray("blockers");
    if (blockers_array2 != null) {
      int size = blockers_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_color = blockers_array2.getObject(i);
        // Blockers alone are looked up with a null check, so an object whose name was not
        // registered is skipped.
        LevelBlock blocker_entry = blockersByName.get(new_color.getString("blk", ""));
        if (blocker_entry != null) {
          blocker_entry.load(new_color);
        }
      }
    }

    JsonArray gearop_operations_array2 = weaponop_config.getArray("operations");
    if (gearop_operations_array2 != null) {
      int size = gearop_operations_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_operation = gearop_operations_array2.getObject(i);
        Action operation_entry = operations.get(new_operation.getString("op", ""));
        operation_entry.loadFrom(new_operation);
      }
    }

    JsonArray gear_automatics_array2 = weapond_config.getArray("automatics");
    if (gear_automatics_array2 != null) {
      int size = gear_automatics_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_ability = gear_automatics_array2.getObject(i);
        Gear ability_entry = automatics.get(new_ability.getString("nm", ""));
        ability_entry.load(new_ability);
      }
    }

    JsonArray gear_weapons_array2 = weapond_config.getArray("weapons");
    if (gear_weapons_array2 != null) {
      int size = gear_weapons_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_ability = gear_weapons_array2.getObject(i);
        Gear ability_entry = weapons.get(new_ability.getString("nm", ""));
        ability_entry.load(new_ability);
      }
    }

    JsonArray gear_equipment_array2 = weapond_config.getArray("equipment");
    if (gear_equipment_array2 != null) {
      int size = gear_equipment_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_ability = gear_equipment_array2.getObject(i);
        Gear ability_entry = equipment.get(new_ability.getString("nm", ""));
        ability_entry.load(new_ability);
      }
    }

    JsonArray gear_abilities_array2 = weapond_config.getArray("abilities");
    if (gear_abilities_array2 != null) {
      int size = gear_abilities_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_ability = gear_abilities_array2.getObject(i);
        Gear ability_entry = abilities.get(new_ability.getString("nm", ""));
        ability_entry.load(new_ability);
      }
    }

    JsonArray gear_powers_array2 = weapond_config.getArray("powers");
    if (gear_powers_array2 != null) {
      int size = gear_powers_array2.size();
      for (int i = 0; i < size; i++) {
        JsonObject new_ability = gear_powers_array2.getObject(i);
        Gear ability_entry = powers.get(new_ability.getString("nm", ""));
        ability_entry.load(new_ability);
      }
    }

    return 0;
  }


  public static int getChapterCount() {
    return chapters.size();
  }

  public static CharacterData getCharacter(String id) {
    return characters.get(id);
  }

  public static Gear getWeapon(String portrait_sprite) {
    return weapons.get(portrait_sprite);
  }

  public static Gear getEquipment(String equipment_name) {
    return equipment.get(equipment_name);
  }

  public static Gear getPower(String power_name) {
    return powers.get(power_name);
  }

  /**
   * Walks the token table in its value order, comparing color by reference. It stops at the first
   * token of that color with the same points and sticky values as token, and returns null when no
   * token has the color at all.
   */
  public static TokenData findMatchingToken(TokenData token, AttackConfig new_color) {
    NodeStackTokenData it = tokens.values().iterator();
    TokenData res = null;
    TokenData match = null;
    while (it.hasNext()) {
      match = it.next();
      if (match.color == new_color) {
        // without an exact match, the last token of that color is returned
        res = match;
        if (match.points == token.points && match.sticky == token.sticky) {
          break;
        }
      }
    }

    return res;
  }

  public static Animator getBackground(String screen_name) {
    return backgrounds.get(screen_name);
  }

  public static MapObjectDef getMapCharacter(String name) {
    return mapCharacters.get(name);
  }

  /**
   * When level (counted from 1) opens a chapter, returns that chapter's last level, so that one more
   * is the unlock limit setMaxUnlockedLevel sets; otherwise -1.
   */
  public static int getUnlockForLevel(int level) {
    // findChapter and isFirst are given level - 1. For example, a chapter whose range starts at 10
    // and whose last is 19 makes level 11 return 19, while level 12 returns -1. A level past every
    // range is checked against the last chapter.
    IndexRange chapter = findChapter(level - 1);
    return chapter.isFirst(level - 1) ? chapter.last : -1;
  }
}
