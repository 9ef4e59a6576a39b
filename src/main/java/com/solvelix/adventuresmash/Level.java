/*
 * Holds one board-puzzle level (a row-major grid of cells, weighted token spawn slots, one or two
 * player teams, goal lists, tiered drop records and timed style actions) and a static registry of
 * level sets. Levels are read from "levels/<folder>/levelNNN.json" text. Each set caches them, and
 * getLevelCopy hands out copies so play never mutates the cached instance. resetState and
 * updateState walk the same members, calling paired begin/end-style hooks on them. Editing methods
 * change the grid, goals, tokens and drops. toJson writes the same keys loadFromJson reads, and
 * save uploads that JSON and refreshes the cache, with onLogin reporting upload failure.
 */
package com.solvelix.adventuresmash;

///////////////////////////////////////////////////////////////////////////////////////////////////
// Definition for a Level
///////////////////////////////////////////////////////////////////////////////////////////////////
class Level implements LoginCallback
{
	// ----data---------------------------------------------------
	int index = 0;
	/**
	 * File name without extension, such as "level007"; loadFromJson receives it from loadLevel and
	 * setLevelNumber derives it from levelNumber - 1.
	 */
	String levelName = "";
	/**
	 * Folder of the set the level came from; hardMode compares it with the hard set's folder.
	 */
	String setName = "";
	/**
	 * One-based number read from "lev"; save and setLevelNumber turn it back into a file name by
	 * subtracting one.
	 */
	int levelNumber = 0;
	/**
	 * Codes from the "goa" key: 0 combat, 1 score, 2 collect, 3 clear, 4 fill, 5 num, 6 empower.
	 * Types 2 and 6 both use collectGoals.
	 */
	int goalType = 0;
	/**
	 * Read from "sco" with -1 when absent; toJson omits it at -1, and setGoalType(1) replaces a
	 * negative value with 10000.
	 */
	int scoreGoal = 0;

	/**
	 * Dimensions of the grid; cells must always hold width * height entries. resize keeps them
	 * within 1..9 by 1..8, but loadFromJson takes "x" and "y" as given.
	 */
	int width = 0;
	int height = 0;
	/**
	 * Row-major grid: cell (x, y) lives at index y * width + x, as getTile, loadFromJson and
	 * resize all assume.
	 */
	SlotGroup[] cells = new SlotGroup[0];

	/**
	 * Spawn weights used by pickRandomToken; a slot's percent is its share of the summed weights,
	 * not an absolute percentage.
	 */
	TokenSlot[] tokens = new TokenSlot[0];

	/**
	 * One entry per team; addPlayer and removePlayer only switch between one and two entries.
	 */
	CharacterData2[] players = new CharacterData2[0];

	String title = "";
	String description = "";
	String endText = "";
	String storySound = "";
	/**
	 * Three star thresholds read from "sta" and written back as a three-element array; copyFrom
	 * copies the elements because each Level owns its array.
	 */
	int[] stars = new int[]{ 0, 0, 0 };
	/**
	 * Read from "tn"; -1 means absent and is not written by toJson.
	 */
	int turnLimit = 0;
	/**
	 * Read from "par"; -1 means absent and is not written by toJson.
	 */
	int parTurns = 0;

	boolean combatMode = false;

	// hit bonus flag
	boolean hitBonus = false;

	boolean bossLevel = false;
	/**
	 * Set when the level was loaded from the hard set.
	 */
	boolean hardMode = false;
	/**
	 * The one hero slot that may take a power slot against a target; -1 means none.
	 */
	int fixedHero = -1;
	// chests drop no pieces
	boolean noPieceDrops = false;

	/**
	 * Blocker id resolved from the "brd" name. toJson writes a name back only when this is not -1.
	 */
	int borderStyle = -1;
	String background = "";
	String cinematic = "";
	/**
	 * Read from "swp"; written only when true.
	 */
	boolean swappable = false;

	String topSound = "";
	String startSound = "";
	String endSound = "";

	/**
	 * Ordered dialog actions; buildAnimationList reads actions 10 and 11 for players 0 and 1, and
	 * getStyle, removeStyle and resetStyle index into this list.
	 */
	StyleList styles = new StyleList().init();
	/**
	 * Stays null when the JSON has no "rew" object, and toJson then writes no reward data.
	 */
	Reward reward = null;
	/**
	 * Goal entries for goal types 2 and 6; setGoalType, addGoal and removeGoal choose the array by
	 * goalType.
	 */
	ColorCost[] collectGoals = new ColorCost[0];
	BlockSpec[] clearGoals = new BlockSpec[0];
	BlockSpec[] fillGoals = new BlockSpec[0];
	BlockSpec[] numGoals = new BlockSpec[0];
	/**
	 * Drop records keyed by tier; null until "drp" is loaded or addDrop runs, so setDropCount,
	 * setDropOther and removeDrop need it non-null.
	 */
	ChainedSubtractorE drops = null;
	/**
	 * Written to "pt" only when zero or more; -1 means unset.
	 */
	int pointTarget = -1;

	// ----static data---------------------------------------------------
	static GrowableArray levelSets = new GrowableArray();
	/**
	 * Checked before the base set by getLevel, so a level cached here overrides the base level
	 * with the same index.
	 */
	static LevelSet customSet;
	/**
	 * Set used by editing and saving paths (getLevelCopy, hasLevel, save, setLevelNumber);
	 * selectSet changes it only for valid indices.
	 */
	static int selectedSetIndex;
	/**
	 * These three indices are fixed by the order of the first three adds in registerSets.
	 */
	static int easySetIndex;
	static int baseSetIndex;
	static int hardSetIndex;

	// ----methods---------------------------------------------------
	public static Level loadFromSet(LevelSet set, int levelIndex)
	{
		// A composite set has no folder of its own: the login flow string is split on commas and
		// each named folder except "base" is tried in order, the first that loads winning. For
		// "base,hm_base" only hm_base is tried. An empty flow leaves the result null.
		Level level = null;

		if (set.composite)
		{
			String[] parts;
			if (GameState.getLoginFlow().length() != 0)
			{
				parts = StringUtils.split(GameState.getLoginFlow(), ",");

				for (String p : parts)
				{
					// compareTo returns 0 only for equal strings, so this skips exactly the entry
					// "base".
					if (p.compareTo("base") != 0)
					{
						level = loadLevel(p, levelIndex);
						if (level != null)
							break;
					}
				}
			}
		}
		else
		{
			level = loadLevel(set.folder, levelIndex);
		}

		return level;
	}

	/**
	 * Returns null when the resolved text is empty or does not parse. Index 6 in set "base" reads
	 * "levels/base/level007.json".
	 */
	public static Level loadLevel(String setName, int levelIndex)
	{
		Level level = null;

		String fileName = levelFileName(levelIndex);
		String data = MainGame.resolveText("levels/"+setName+"/"+fileName+".json");

		if (data.length() != 0)
		{
			JsonObject levelJson = new JsonObject().parse(data);
			if (levelJson != null)
				level = new Level().loadFromJson(levelIndex, setName, fileName, levelJson);
		}

		return level;
	}

	/**
	 * Turns a zero-based index into a one-based, zero-padded name: 0 gives level001, 8 gives
	 * level009, 9 gives level010, 98 gives level099, 99 gives level100; past 999 the name simply
	 * grows longer.
	 */
	static public String levelFileName(int levelIndex)
	{
		String levelName;

		if (levelIndex < 9)
			levelName = "level00" + (levelIndex + 1);
		else if (levelIndex < 99)
			levelName = "level0" + (levelIndex + 1);
		else
			levelName = "level" + (levelIndex + 1);

		return levelName;
	}

	/**
	 * Always the base set, whatever selectSet chose; getLevel relies on this for its fallback.
	 */
	static public LevelSet currentSet()
	{
		return levelSets.get(baseSetIndex);
	}

	/**
	 * The custom set wins when it yields a non-null level, otherwise the base set is tried; both
	 * lookups cache what they load.
	 */
	static public Level getLevel(int levelIndex)
	{
		Level level;

		level = getCachedLevel(customSet, levelIndex);
		if (level == null)
			level = getCachedLevel(currentSet(), levelIndex);

		return level;
	}

	/**
	 * Cache-through lookup: a miss loads the level and stores the result under its index, even
	 * when loading produced null.
	 */
	static public Level getCachedLevel(LevelSet set, int levelIndex)
	{
		Level level;

		if (set.hasLevel(levelIndex))
		{
			level = set.getLevel(levelIndex);
		}
		else
		{
			level = loadFromSet(set, levelIndex);
			set.putLevel(levelIndex, level);
		}

		return level;
	}

	/**
	 * Appends every set in a fixed order and returns 0. The three index assignments below assume
	 * base, hm_base and ez_base occupy slots 0 to 2, so any reordering of the first adds must
	 * update them. A second call would append duplicates and replace customSet.
	 */
	static public int registerSets()
	{
		// add levelsets
		levelSets.add(new LevelSet().init("base", "Production levels", true, false, false));
		levelSets.add(new LevelSet().init("hm_base", "Hard Mode levels", true, false, false));
		levelSets.add(new LevelSet().init("ez_base", "Easy Mode levels", true, false, false));
		levelSets.add(new LevelSet().init("test", "Test levels", true, true, false));
		levelSets.add(new LevelSet().init("zm", "Archive", true, true, false));

		baseSetIndex = 0;	//regular
		hardSetIndex = 1;	//hard
		easySetIndex = 2; 	//easy

		levelSets.add(new LevelSet().init("pow", "Power Tutorials", true, false, false));
		levelSets.add(new LevelSet().init("ab5", "AB5 (Hard 1-15)", true, false, false));

		levelSets.add(new LevelSet().init("tae", "Tour Adv Easy", true, false, false));
		levelSets.add(new LevelSet().init("tam", "Tour Adv Med", true, false, false));
		levelSets.add(new LevelSet().init("tah", "Tour Adv Hard", true, false, false));

		levelSets.add(new LevelSet().init("tke", "Tour Kngt Easy", true, false, false));
		levelSets.add(new LevelSet().init("tkm", "Tour Kngt Med", true, false, false));
		levelSets.add(new LevelSet().init("tkh", "Tour Kngt Hard", true, false, false));

		levelSets.add(new LevelSet().init("tse", "Tour Spac Easy", true, false, false));
		levelSets.add(new LevelSet().init("tsm", "Tour Spac Med", true, false, false));
		levelSets.add(new LevelSet().init("tsh", "Tour Spac Hard", true, false, false));

		// Kept outside levelSets, so it never gets a selectable index and setCount does not
		// include it.
		customSet = new LevelSet().init("", "", true, false, true);

		return 0;
	}

	/**
	 * Out-of-range indices are ignored and the previous selection stays; the return value is
	 * always 0.
	 */
	static public int selectSet(int levelSetIndex)
	{
		if ((levelSetIndex >= 0) && (levelSetIndex < levelSets.size()))
			selectedSetIndex = levelSetIndex;

		return 0;
	}

	/**
	 * Returns a fresh copy built by copyFrom, so a game session can change players, cells, tokens
	 * and goals without altering the cached level; returns null when the level does not load.
	 */
	static public Level getLevelCopy(int levelIndex)
	{
		Level level;

		level = getCachedLevel(selectedSet(), levelIndex);
		if (level != null)
			level = new Level().copyFrom(level);

		return level;
	}

	static public LevelSet selectedSet()
	{
		return levelSets.get(selectedSetIndex);
	}

	static public boolean isSelectedSetHidden()
	{
		return selectedSet().hidden;
	}

	static public String selectedSetName()
	{
		return selectedSet().displayName;
	}

	static public boolean isSelectedSetArchive()
	{
		return selectedSet().archive;
	}

	static public int setCount()
	{
		return levelSets.size();
	}

	/**
	 * Loading happens as a side effect, so a true answer also leaves the level cached in the
	 * selected set.
	 */
	static public boolean hasLevel(int levelNumber)
	{
		return getCachedLevel(selectedSet(), levelNumber) != null;
	}

	/**
	 * Returns an empty string for an index outside the registry.
	 */
	static public String getSetName(int index)
	{
		String name = "";

		if ((index >= 0) && (index < levelSets.size()))
			name = levelSets.get(index).displayName;

		return name;
	}

	static public boolean isSetArchive(int index)
	{
		boolean archive = false;

		if ((index >= 0) && (index < levelSets.size()))
			archive = levelSets.get(index).archive;

		return archive;
	}

	static public boolean isSetHidden(int index)
	{
		boolean hidden = false;

		if ((index >= 0) && (index < levelSets.size()))
			hidden = levelSets.get(index).hidden;

		return hidden;
	}

	static public int getSelectedSetIndex()
	{
		return selectedSetIndex;
	}

	// Helpers
	public final int saveRowNames(int y, JsonArray rows)
	{
		// Builds row y by concatenating each cell's flagsString; toJson writes one such string per
		// row under "slt", which loadFromJson reads back a character at a time.
		String line;
		SlotGroup tt;
		int x;

		line = "";

		// write row
		for (x = 0; x < width; x++)
		{
			// get cell
			tt = getTile(x, y);

			// write cell
			line = line + tt.flagsString();
		}

		rows.addString(line);

		return 0;
	}


	/**
	 * Writes row y as '1' for cells containing the given blocker id and '.' otherwise;
	 * loadFromJson adds the id only for '1' characters. A width-4 row with the blocker at x = 1
	 * gives ".1..".
	 */
	public final int saveRowFlags(int y, JsonArray rows, int bit)
	{
		String line;
		SlotGroup tt;
		String nameChar;
		int x;

		line = "";

		// write row
		for (x = 0; x < width; x++)
		{
			// get cell
			tt = getTile(x, y);

			// write cell
			if (tt.contains(bit))
				nameChar = "1";
			else
				nameChar = ".";

			line = line + nameChar;
		}

		rows.addString(line);

		return 0;
	}

	/**
	 * Returns 1 when the first slot holding this exact token object has percent 0, and 0 when that
	 * slot has weight or no slot holds the token. Slots after the first match are not looked at.
	 */
	public final int isTokenDepleted(TokenData token)
	{
		boolean depleted = false;
		for (TokenSlot t : tokens)
		{
			if (t.token == token)
			{
				if (t.percent == 0)
					depleted = true;

				break;
			}
		}

		return depleted ? 1 : 0;
	}

	/**
	 * Adds one object per blocker type: its name under "blk" and height rows of saveRowFlags
	 * output under "slt", using gridX as the id tested in each cell.
	 */
	public final int saveBlock(LevelBlock blockType, JsonArray parent)
	{
		JsonArray seq;
		JsonObject json;
		int y;

		json = new JsonObject().init();
		seq = new JsonArray().init();
		json.putString("blk", blockType.blockName);

		for (y = 0; y < height; y++)
			saveRowFlags(y, seq, blockType.gridX);

		json.putArray("slt", seq);
		parent.addObject(json);

		return 0;
	}

	/**
	 * save passes this level as the callback for its upload. On failure a dialog shows the
	 * upper-cased result text; success does nothing.
	 */
	@Override
	public final int onLogin(PendingRequest request, boolean resultOK, String result, String flags)
	{
		if (!resultOK)
			new YesNoScene().setup("FAILED TO SAVE " + MiscUtils.toUpper(result), "OK", -1, "", -1);

		return 0;
	}

	// ----methods---------------------------------------------------
	public final SlotGroup getTile(int x, int y)
	{
		// No bounds check: x must be below width, or the index runs into the next row. With width
		// 9, (9, 0) reads cell (0, 1).
		return cells[(y * width) + x];
	}

	/**
	 * Collects the animation names the character in playerSlot may play: idle, damage and attack
	 * variants, run animations for an animated background, every ability's animations, boosters
	 * for slot 0, win and defeat sets, matching style actions and optionally fidgets. An
	 * out-of-range slot or a slot with no character gives an empty map.
	 */
	public final SortedStringMapB buildAnimationList(int playerSlot, boolean fidgetRefresh, boolean includeStyles)
	{
		SortedStringMapB animations;

		int styleIndex;
		int fidgetIndex;
		int fidgetCount;
		DialogAction act;

		boolean background_animation;
		CharacterData2 cd;
		CharacterData ct;
		Gear ab;
		int i;
		Animator anim;

		animations = new SortedStringMapB().reset();

		if ((playerSlot >= 0) && (playerSlot < StringUtils.arrayLength(players)))
		{
			cd = players[playerSlot];
			ct = cd.character;

			if (ct != null)
			{
				if (ct.idleAnim.length() != 0)
					animations.add(ct.idleAnim, true);
				else
					animations.add("idle", true);

				// adVariant N adds damage1 through damageN; the fixed loop below also adds damage0
				// to damage3, so names can be added twice.
				for (i = 0; i < ct.adVariant; i++)
					animations.add("damage" + (i + 1), true);

				animations.add("damage", true);
				animations.add("attack", true);
				for (i = 0; i <= 3; i++)
				{
					animations.add("damage" + i, true);
					animations.add("idle" + i, true);
				}

				// Run animations are only wanted when the background resolves to an animated
				// animator, and only for player 0.
				if (background.length() != 0)
				{
					background_animation = false;
					anim = BoardRules.getBackground(background);
					if ((anim != null) && anim.animated)
						background_animation = true;

					if (background_animation)
					{
						if (playerSlot == 0)
						{
							animations.add("run_start", true);
							animations.add("run_end", true);
							animations.add("run_idle", true);
						}
					}
				}

				String abName;
				for (i = 0; i < StringUtils.arrayLength(cd.abilities); i++)
				{
					ab = cd.abilities[i];

					if (ab.animationStyle.length() != 0)
						animations.add(ab.animationStyle, true);

					if (ab.animationId.length() != 0)
						animations.add(ab.animationId, true);

					if (ab.animationExtra.length() != 0)
					{
						animations.add(ab.animationExtra, true);
						// String concatenation: an extra name "slash" also adds "slash2".
						animations.add(ab.animationExtra+2, true);
					}

					// The lower-cased display name is used as is, spaces included, so "Fire Ball"
					// yields "ability_fire ball".
					abName = ab.displayName.toLowerCase();
					animations.add("ability_"+abName, true);
					animations.add("ability_"+abName+"2", true);
					animations.add("ability_"+abName+"_start", true);
					animations.add("ability_"+abName+"_end", true);
					animations.add("ability_"+abName+"_middle", true);

					// The bound is inclusive: animSequenceCount 2 adds middle0, middle1 and
					// middle2.
					for (int j = 0; j <= ab.animSequenceCount; j++)
						animations.add("ability_"+abName+"_middle"+j, true);
				}

				// store off booster anims for player 0
				if (playerSlot == 0)
				{
					// Boosters are added only for player 0; unlike abilities, no "2" variant of
					// the extra animation is added here.
					for (i = 0; i < GameState.getBoosterCount(); i++)
					{
						ab = GameState.getBoosterSlot(i).getInfo();
						if (ab.animationId.length() != 0)
							animations.add(ab.animationId, true);

						if (ab.animationStyle.length() != 0)
							animations.add(ab.animationStyle, true);

						if (ab.animationExtra.length() != 0)
							animations.add(ab.animationExtra, true);
					}
				}

				animations.add("win", true);
				animations.add("win_idle", true);
				animations.add("defeated", true);
				animations.add("defeated_idle", true);
				animations.add("defeated_combat", true);
				animations.add("defeated_combat_idle", true);
				animations.add("defeated_noncombat", true);
				animations.add("defeated_noncombat_idle", true);

				// Style action 10 supplies animation names for player 0 and action 11 for player
				// 1; both text fields are used when non-empty.
				if (includeStyles)
				{
					for (styleIndex = 0; styleIndex < styles.size(); styleIndex++)
					{
						// get style
						act = styles.get(styleIndex);

						// if action matches position then load (10 for player 0, 11 for player 1)
						if ((playerSlot == 0) && (act.action == 10))
						{
							if (act.text.length() != 0)
								animations.add(act.text, true);

							if (act.text2.length() != 0)
								animations.add(act.text2, true);
						}
						else if ((playerSlot == 1) && (act.action == 11))
						{
							if (act.text.length() != 0)
								animations.add(act.text, true);

							if (act.text2.length() != 0)
								animations.add(act.text2, true);
						}
					}
				}

				// if asked to refresh the fidgets then do so
				if (fidgetRefresh)
				{
					// Fidget names are included only when the caller asks for a refresh and the
					// character has a fidget list.
					if (ct.fidgets != null)
					{
						fidgetIndex = 0;
						fidgetCount = ct.fidgets.size();
						for (; fidgetIndex < fidgetCount; fidgetIndex++)
						{
							// load animation
							if (ct.fidgets.get(fidgetIndex).animName.length() != 0)
								animations.add(ct.fidgets.get(fidgetIndex).animName, true);
						}
					}
				}
			}
		}

		return animations;
	}

	/**
	 * Weighted pick over tokens. The board's scaleValue of the weight sum is truncated to int,
	 * then weights are accumulated until the running total passes it. With weights 20, 0, 30 and a
	 * value of 25, the first slot stops at 20 and the third at 50, so the third token is chosen.
	 */
	public final TokenData pickRandomToken(Board brd)
	{
		TokenData token;

		int i;
		int val;
		int sum;

		// get total percent sum
		sum = 0;
		for (TokenSlot t : tokens)
			sum += t.percent;

		// A zero sum means no slot has weight, so no token is drawn.
		if (sum != 0)
		{
			val = (int) brd.scaleValue((float) sum);

			token = null;
			i = 0;
			for (TokenSlot t : tokens)
			{
				// Slots with zero weight are skipped. If the scaled value is not below the final
				// total, no slot matches and the result stays null.
				if (t.percent > 0)
				{
					// increment percent
					i += t.percent;

					// stop on first percent
					if (val < i)
					{
						// set token
						token = t.token;

						// break out
						break;
					}
				}
			}
		}
		else
		{
			token = null;
		}

		return token;
	}

	/**
	 * Fills a blank level for editing: index and number -1, score goal 40000, an 8 by 8 grid, six
	 * named tokens at weight 20 each (sum 120) and one player team.
	 */
	public final Level initDefaults()
	{
		// set level number
		index = -1;
		// Empty names keep isPlayable false until setLevelNumber assigns them.
		levelName = "";
		setName = "";
		levelNumber = -1;
		goalType = 1;
		scoreGoal = 40000;

		// size
		resize(8, 8);

		// token liquid
		tokens = (TokenSlot[])StringUtils.resizeArray(tokens, 6, TokenSlot.class);
		for (int i = 0; i < 6; i++)
		{
			tokens[i] = new TokenSlot().self();
			tokens[i].percent = 20;
		}
		// Each slot's token comes from the BoardRules lookup by name; the order fixes which slot
		// index holds which token for setTokenCount and removeToken.
		tokens[0].token = BoardRules.getToken("brain");

		tokens[1].token = BoardRules.getToken("speed");

		tokens[2].token = BoardRules.getToken("defense");

		tokens[3].token = BoardRules.getToken("luck");

		tokens[4].token = BoardRules.getToken("melee");

		tokens[5].token = BoardRules.getToken("star");

		// init team array
		players = (CharacterData2[])StringUtils.resizeArray(players, 1, CharacterData2.class);
		players[0] = new CharacterData2().initAsTeam(0);

		return this;
	}

	/**
	 * Fills this level from parsed JSON and returns it. The grid is rebuilt from "x" and "y"
	 * before the "slt", "blk" and "fil" row arrays are applied, because each of those indexes
	 * cells. Arrays present in the JSON replace the current ones; absent keys leave field
	 * defaults.
	 */
	public final Level loadFromJson(int levelIndex, String setName, String levelName, JsonObject json)
	{
		JsonArray table;
		JsonArray row;
		int stringLen;
		TokenData token;
		NodeStackTokenData nodes;

		int i;
		int j;
		int id;
		int x;

		char ch;
		String cell;
		SlotGroup tile;
		String key;

		this.index = levelIndex;
		this.levelName = levelName;
		this.setName = setName;

		// read level
		this.levelNumber = json.getInt("lev", 0);
		this.title = json.getString("nm", "");
		this.description = json.getString("des", "");
		this.endText = json.getString("end", "Bonus");
		this.background = json.getString("bkg", "background02");
		this.cinematic = json.getString("cin", "");

		// The border name goes through the same blocker lookup as "blk" entries, so borderStyle
		// holds a blocker id.
		key = json.getString("brd", "");

		this.borderStyle = BoardRules.getBlockerId(key);

		this.topSound = json.getString("tsi", "");
		this.startSound = json.getString("ssi", "");
		this.endSound = json.getString("esi", "");
		this.storySound = json.getString("ssn", "");

		table = json.getArray("sty");
		if (table != null)
		{
			// Entries with a "pla" value become simple actions: 1 maps to action 2 and anything
			// else to action 1. Each such action starts at the previous one's "tim", so for A (tim
			// 2) then B, A starts at 0 and B at 2. Other entries load themselves.
			float time = 0.0f;

			for (i = 0; i < table.size(); i++)
			{
				// get actions
				JsonObject tabu = table.getObject(i);
				if (tabu.getInt("pla", -1) != -1)
				{
					// load style action
					DialogAction act = new DialogAction().reset();
					act.time = time;
					act.text = tabu.getString("tex", "");
					if (tabu.getInt("pla", 0) == 1)
						act.action = 2;
					else
						act.action = 1;

					// add to list
					styles.add(act);

					// set the next start time
					time = tabu.getFloat("tim", 0.0f);
				}
				else
				{
					// load from json
					styles.add(new DialogAction().loadFrom(tabu));
				}
			}
		}

		// load rewards
		JsonObject rewardJson = json.getObject("rew");
		if (rewardJson != null)
			reward = new Reward().load(rewardJson);

		// Entry i goes into stars[i]; the loop is meant for the three thresholds toJson writes.
		table = json.getArray("sta");
		if (table != null)
		{
			for (i = 0; i < table.size(); i++)
			{
				stars[i] = table.getInt(i, 0);
				if (i == 3)
					break;
			}
		}

		// An unknown or missing key leaves goalType unchanged, which on a fresh Level is 0, the
		// combat code; toJson likewise writes no "goa" for 0.
		key = json.getString("goa", "");
		if (key.compareTo("combat") == 0)
			this.goalType = 0;
		else if (key.compareTo("collect") == 0)
			this.goalType = 2;
		else if (key.compareTo("score") == 0)
			this.goalType = 1;
		else if (key.compareTo("clear") == 0)
			this.goalType = 3;
		else if (key.compareTo("fill") == 0)
			this.goalType = 4;
		else if (key.compareTo("num") == 0)
			this.goalType = 5;
		else if (key.compareTo("empower") == 0)
			this.goalType = 6;

		this.combatMode = json.getBoolean("combat", false);

		this.hitBonus = json.getBoolean("fhb", false);

		this.bossLevel = json.getBoolean("bos", false);
		// True only when the set folder equals the hard set's folder; the size check keeps this
		// valid before registerSets has run.
		this.hardMode = hardSetIndex < levelSets.size() && setName.compareTo(levelSets.get(hardSetIndex).folder) == 0;
		this.fixedHero = json.getInt("hro", -1);
		this.noPieceDrops = json.getBoolean("npd", false);

		// get number of points
		this.scoreGoal = json.getInt("sco", -1);

		// get turn limit
		this.turnLimit = json.getInt("tn", -1);

		// get par turn limit
		this.parTurns = json.getInt("par", -1);

		// get swap ability
		this.swappable = json.getBoolean("swp", false);

		table = json.getArray("pla");
		if (table != null)
		{
			// The player array is replaced with one entry per JSON element.
			this.players = new CharacterData2[table.size()];
			for (i = 0; i < table.size(); i++)
			{
				CharacterData2 character = new CharacterData2().loadFrom(i, table.getObject(i));
				players[i] = character;
			}
		}

		// size of board
		this.width = json.getInt("x", 9);
		this.height = json.getInt("y", 8);
		// Every cell is created first, so rows missing from "slt" still have cells at their
		// positions.
		this.cells = new SlotGroup[this.width * this.height];
		for (i = 0; i < this.height; i++)
			for (int j1 = 0; j1 < this.width; j1++)
				cells[i * this.width + j1] = new SlotGroup().setPosition(j1, i);

		// i counts rows. Each string fills row i from the left, so "slt" must not hold more rows
		// than height or the index passes the end of cells.
		i = 0;
		table = json.getArray("slt");
		if (table != null)
		{
			// process all rows for level
			for (int k = 0; k < table.size(); k++)
			{
				cell = table.getString(k, "");
				stringLen = cell.length();
				// Longer strings are cut to width; shorter strings leave the rest of the row as
				// created.
				if (stringLen > this.width)
				{
					StringUtils.logMessage("too many slots for row " + i + " (count = " + stringLen + ", max = " + this.height);
					stringLen = this.width;
				}
				for (x = 0; x < stringLen; x++)
				{
					tile = cells[i * this.width + x];
					ch = cell.charAt(x);
					// Tests bits of the character code: an even code hides the cell and its other
					// bits are ignored. '7' (0x37) gives active and locked, '3' (0x33) gives
					// active only, '.' (0x2E) hides the cell.
					if ((ch & 1) == 0)
					{
						tile.visible = false;
					}
					else
					{
						if ((ch & 2) == 2)
							tile.active = true;

						if ((ch & 4) == 4)
							tile.locked = true;
					}
				}
				i++;
			}
		}

		table = json.getArray("blk");
		if (table != null)
		{
			for (i = 0; i < table.size(); i++)
			{
				JsonObject entry = table.getObject(i);

				key = entry.getString("blk", "");
				id = BoardRules.getBlockerId(key);
				// Names that resolve to a negative id are skipped, along with their rows.
				if (id >= 0)
				{
					row = entry.getArray("slt");
					if (row != null)
					{
						// process all rows for blockType
						j = 0;
						for (int k = 0; k < row.size(); k++)
						{
							cell = row.getString(k, "");
							stringLen = cell.length();
							if (stringLen > this.width)
							{
								StringUtils.logMessage("too many " + key + "'s For row " + j + " (count = " + stringLen + ", max = "
										+ this.height);
								stringLen = this.width;
							}
							for (x = 0; x < stringLen; x++)
							{
								tile = cells[j * this.width + x];
								ch = cell.charAt(x);
								// Only '1' places the blocker; any other character leaves the cell
								// unchanged.
								if (ch == '1')
									tile.add(id);
							}
							j++;
						}
					}
				}
			}
		}

		// Fill rows hold one letter per cell naming a token by index: 'A' is index 0, 'B' index 1.
		// The lookup table is built from each token's own index, so every index must lie below the
		// token count.
		table = json.getArray("fil");
		if (table != null)
		{
			token = null;
			nodes = BoardRules.tokens.values().iterator();

			TokenData[] tokenArray;
			int blocker_count;

			blocker_count = BoardRules.tokens.count();
			tokenArray = new TokenData[blocker_count];
			while (nodes.hasNext())
			{
				token = nodes.next();

				// store off token
				tokenArray[token.index] = token;
			}

			// process all rows for level fill
			int k = 0;
			for (int l = 0; l < table.size(); l++)
			{
				// Rows are URL-decoded, matching the encoding in saveRowLetters.
				cell = MiscUtils.urlDecode(table.getString(l, ""));

				stringLen = cell.length();
				if (stringLen > this.width)
				{
					StringUtils.logMessage(" " + setName + " " + levelName + " too many fills For row " + k + " (count = "
							+ stringLen + ", max = " + this.height);
					stringLen = this.width;
				}
				for (x = 0; x < stringLen; x++)
				{
					tile = cells[k * this.width + x];
					ch = cell.charAt(x);
					// Characters below 'A' give a negative id and those past the token count are
					// out of range; both leave the cell's owner unchanged.
					id = ch - 'A';

					if ((id >= 0) && (id < blocker_count))
						tile.owner = tokenArray[id];
				}
				k++;
			}
		}

		// Drop records are keyed by their own tier field.
		table = json.getArray("drp");
		if (table != null)
		{
			this.drops = new ChainedSubtractorE().reset();
			for (i = 0; i < table.size(); i++)
			{
				// add generator
				LevelRecord r = new LevelRecord().load(table.getObject(i));
				this.drops.put(r.tier, r);
			}
		}

		// A "tok" array replaces the token slots entirely, including any set by initDefaults.
		table = json.getArray("tok");
		if (table != null)
		{
			tokens = new TokenSlot[table.size()];
			for (i = 0; i < table.size(); i++)
			{
				// add generator
				TokenSlot slt = new TokenSlot().load(table.getObject(i));
				tokens[i] = slt;
			}
		}

		table = json.getArray("col");
		if (table != null)
		{
			this.collectGoals = new ColorCost[table.size()];
			for (i = 0; i < this.collectGoals.length; i++)
			{
				ColorCost match = new ColorCost().readFrom(table.getObject(i));
				this.collectGoals[i] = match;
			}
		}

		table = json.getArray("clr");
		if (table != null)
		{
			this.clearGoals = new BlockSpec[table.size()];
			for (i = 0; i < this.clearGoals.length; i++)
			{
				BlockSpec spec = new BlockSpec().readFrom(table.getObject(i));
				this.clearGoals[i] = spec;
			}
		}

		table = json.getArray("fill");
		if (table != null)
		{
			this.fillGoals = new BlockSpec[table.size()];
			for (i = 0; i < this.fillGoals.length; i++)
			{
				BlockSpec spec = new BlockSpec().readFrom(table.getObject(i));
				this.fillGoals[i] = spec;
			}
		}

		table = json.getArray("num");
		if (table != null)
		{
			this.numGoals = new BlockSpec[table.size()];
			for (i = 0; i < this.numGoals.length; i++)
			{
				BlockSpec spec = new BlockSpec().readFrom(table.getObject(i));
				this.numGoals[i] = spec;
			}
		}

		this.pointTarget = json.getInt("pt", -1);

		return this;
	}

	// copy a level into ourself
	public final Level copyFrom(Level src)
	{
		// Copies scalars and strings directly and rebuilds styles, players, cells, tokens, goal
		// arrays, reward and drops from new objects via their own copyFrom, so changes to either
		// level do not reach the other's nested objects. When src has no reward or drops, this
		// level keeps its own values, which on a fresh Level are null.
		int i;
		DialogAction action;

		this.index = src.index;
		this.levelNumber = src.levelNumber;
		this.levelName = src.levelName;
		this.setName = src.setName;
		this.title = src.title;
		this.description = src.description;
		this.endText = src.endText;
		this.storySound = src.storySound;
		this.stars[0] = src.stars[0];
		this.stars[1] = src.stars[1];
		this.stars[2] = src.stars[2];

		this.goalType = src.goalType;
		this.scoreGoal = src.scoreGoal;
		this.turnLimit = src.turnLimit;
		this.parTurns = src.parTurns;
		this.width = src.width;
		this.height = src.height;
		this.combatMode = src.combatMode;
		this.hitBonus = src.hitBonus;
		this.bossLevel = src.bossLevel;
		this.hardMode = src.hardMode;
		this.fixedHero = src.fixedHero;
		this.noPieceDrops = src.noPieceDrops;
		this.borderStyle = src.borderStyle;
		this.background = src.background;
		this.cinematic = src.cinematic;
		this.swappable = src.swappable;
		this.topSound = src.topSound;
		this.startSound = src.startSound;
		this.endSound = src.endSound;

		// copy over styles
		// ---------------------------------
		this.styles.clear();

		StyleIterator it = src.styles.iterator();
		while (it.hasNext())
		{
			action = it.next();
			this.styles.add(new DialogAction().copyFrom(action));
		}

		// if we have a level reward then copy it
		if (src.reward != null)
			this.reward = new Reward().copyFrom(src.reward);

		// copy players
		players = (CharacterData2[])StringUtils.resizeArray(players, StringUtils.arrayLength(src.players), CharacterData2.class);
		// Arrays are resized to the source length first; null source entries are skipped rather
		// than copied.
		for (i = 0; i < StringUtils.arrayLength(src.players); i++)
		{
			if (src.players[i] != null)
				players[i] = new CharacterData2().copyFrom(src.players[i]);
		}

		// copy board
		cells = (SlotGroup[])StringUtils.resizeArray(cells, StringUtils.arrayLength(src.cells), SlotGroup.class);
		for (i = 0; i < StringUtils.arrayLength(src.cells); i++)
		{
			if (src.cells[i] != null)
				cells[i] = new SlotGroup().copyFrom(src.cells[i]);
		}

		// copy token liquid
		tokens = (TokenSlot[])StringUtils.resizeArray(tokens, StringUtils.arrayLength(src.tokens), TokenSlot.class);
		for (i = 0; i < StringUtils.arrayLength(src.tokens); i++)
		{
			if (src.tokens[i] != null)
				tokens[i] = new TokenSlot().copyFrom(src.tokens[i]);
		}

		// copy collect goals
		this.collectGoals = (ColorCost[])StringUtils.resizeArray(this.collectGoals,
		StringUtils.arrayLength(src.collectGoals), ColorCost.class);

		for (i = 0; i < StringUtils.arrayLength(src.collectGoals); i++)
		{
			if (src.collectGoals[i] != null)
				this.collectGoals[i] = new ColorCost().copyFrom(src.collectGoals[i]);
		}

		// copy clear goals
		this.clearGoals = (BlockSpec[])StringUtils.resizeArray(this.clearGoals,
		StringUtils.arrayLength(src.clearGoals), BlockSpec.class);

		for (i = 0; i < StringUtils.arrayLength(src.clearGoals); i++)
		{
			if (src.clearGoals[i] != null)
				this.clearGoals[i] = new BlockSpec().copyFrom(src.clearGoals[i]);
		}

		// copy fill goals
		this.fillGoals = (BlockSpec[])StringUtils.resizeArray(this.fillGoals,
		StringUtils.arrayLength(src.fillGoals), BlockSpec.class);

		for (i = 0; i < StringUtils.arrayLength(src.fillGoals); i++)
		{
			if (src.fillGoals[i] != null)
				this.fillGoals[i] = new BlockSpec().copyFrom(src.fillGoals[i]);
		}

		// copy num goals
		this.numGoals = (BlockSpec[])StringUtils.resizeArray(this.numGoals,
		StringUtils.arrayLength(src.numGoals), BlockSpec.class);

		for (i = 0; i < StringUtils.arrayLength(src.numGoals); i++)
		{
			if (src.numGoals[i] != null)
				this.numGoals[i] = new BlockSpec().copyFrom(src.numGoals[i]);
		}

		// copy drops
		if (src.drops != null)
		{
			// A new map is built so removing or editing drops on the copy leaves the source's map
			// intact.
			this.drops = new ChainedSubtractorE().reset();
			NodeStackLevelRecord dropNodes = src.drops.values().iterator();
			while (dropNodes.hasNext())
			{
				LevelRecord ppt = dropNodes.next();
				if (ppt != null)
					this.drops.add(ppt.tier, new LevelRecord().copyFrom(ppt));
			}
		}

		this.pointTarget = src.pointTarget;

		return this;
	}

	/**
	 * Clamps to 1..9 columns and 1..8 rows, then rebuilds the grid only if a dimension changed.
	 * Cells inside both old and new bounds are kept as the same objects, new positions get fresh
	 * cells, cells outside the new bounds are dropped. From 8 by 8 to 9 by 6, rows 0 to 5 keep
	 * columns 0 to 7, column 8 is new and rows 6 and 7 are gone. Returns 0.
	 */
	public final int resize(int widthNew, int heightNew)
	{
		SlotGroup[] cells;
		int x;
		int y;

		// must have one col
		if (widthNew < 1)
			widthNew = 1;

		// max of 9
		if (widthNew > 9)
			widthNew = 9;

		// must have one row
		if (heightNew < 1)
			heightNew = 1;

		// max of 8
		if (heightNew > 8)
			heightNew = 8;

		// if dim changed
		if ((widthNew != width) || (heightNew != height))
		{
			// alloc new grid
			cells = new SlotGroup[widthNew * heightNew];

			// copy cells
			for (y = 0; y < heightNew; y++)
			{
				// getTile still reads the old array and old width here, so the field and
				// dimensions must only change after this loop.
				for (x = 0; x < widthNew; x++)
				{
					// if old cell exists
					if ((x < width) && (y < height))
						cells[y * widthNew + x] = getTile(x, y);
					else
						cells[y * widthNew + x] = new SlotGroup().setPosition(x, y);
				}
			}

			// set new grid
			this.cells = cells;

			// set new dim
			width = widthNew;
			height = heightNew;
		}

		return 0;
	}

	/**
	 * Writes row y from each cell's label, URL-encoded as one string; loadFromJson decodes "fil"
	 * rows the same way before reading letters.
	 */
	public final int saveRowLetters(int y, JsonArray rows)
	{
		String line;
		SlotGroup tt;
		int x;

		line = "";

		// write row
		for (x = 0; x < width; x++)
		{
			//get cell
			tt = getTile(x, y);

			// write cell
			line = line + tt.getLabel();
		}

		rows.addString(MiscUtils.urlEncode(line, false));

		return 0;
	}

	/**
	 * Sets the seed of the drop record for tier, doing nothing when no record has that tier; drops
	 * must already exist.
	 */
	public final int setDropCount(int tier, int count)
	{
		if (drops.contains(tier))
			drops.get(tier).seed = count;

		return 0;
	}

	// reset runtime state
	public final int resetState()
	{
		// Starts per-run state on each member: styles begin, players release, token slots advance,
		// collect goals consume and cells enter. Players and cells are not checked for null here,
		// unlike tokens and goals.
		for (int i = 0; i < this.styles.size(); i++)
			this.styles.get(i).begin();

		// reset units
		for (int i = 0; i < StringUtils.arrayLength(players); i++)
			players[i].releaseAll();

		// reset token liquid
		for (int i = 0; i < StringUtils.arrayLength(tokens); i++)
			if (tokens[i] != null)
				tokens[i].advance();

		// reset collect goals
		for (int i = 0; i < StringUtils.arrayLength(collectGoals); i++)
			if (collectGoals[i] != null)
				collectGoals[i].consume();

		// transition objects
		for (int i = 0; i < StringUtils.arrayLength(cells); i++)
			cells[i].enterAll();

		return 0;
	}

	/**
	 * Sets the count of the drop record for tier when one exists; drops must not be null.
	 */
	public final int setDropOther(int tier, int count)
	{
		if (drops.contains(tier))
			drops.get(tier).count = count;

		return 0;
	}

	// update state
	public final int updateState()
	{
		// Mirror of resetState with the paired calls (end, prepareAll, discard, restore, exitAll),
		// then plays the background's sounds and stops the story sound when one is named.
		for (int i = 0; i < this.styles.size(); i++)
			this.styles.get(i).end();

		// update units
		for (int i = 0; i < StringUtils.arrayLength(players); i++)
			players[i].prepareAll();

		// update token liquid
		for (int i = 0; i < StringUtils.arrayLength(tokens); i++)
			if (tokens[i] != null)
				tokens[i].discard();

		// update collect goals
		for (int i = 0; i < StringUtils.arrayLength(collectGoals); i++)
			if (collectGoals[i] != null)
				collectGoals[i].restore();

		// transition objects
		for (int i = 0; i < StringUtils.arrayLength(cells); i++)
			cells[i].exitAll();

		// background animator
		if (background.length() != 0)
		{
			Animator animator = BoardRules.getBackground(background);

			if (animator != null)
				animator.playSounds();
		}

		if (storySound.length() != 0)
			SoundSettings.stopSound(storySound, 0);

		return 0;
	}

	// set liquid on slot
	public final int setTokenCount(int index, int percent)
	{
		// Indices outside the token array are ignored and negative weights are stored as 0; the
		// slot at index must not be null.
		if ((index >= 0) && (index < StringUtils.arrayLength(tokens)))
		{
			if (percent < 0)
				percent = 0;

			tokens[index].percent = percent;
		}

		return 0;
	}

	// get dialog action by index
	public final DialogAction getStyle(int id)
	{
		// Returns null for an index outside the style list.
		if ((id >= 0) && (id < this.styles.size()))
			return this.styles.get(id);

		return null;
	}

	/**
	 * Stores the point target as given; toJson writes it only when zero or more.
	 */
	public final int setPoints(int score)
	{
		pointTarget = score;
		return 0;
	}

	// set the goal type as needed
	public final int setGoalType(int type)
	{
		// Changing type empties the old type's goal array and seeds the new type's array with one
		// default entry. Type 1 only replaces a negative scoreGoal with 10000, and type 0 seeds
		// nothing. Switching 2 to 6 empties collectGoals and reseeds it with one entry, since both
		// types share it.
		if (this.goalType != type)
		{
			// release old
			if (goalType == 2)
				collectGoals = (ColorCost[])StringUtils.resizeArray(collectGoals, 0, ColorCost.class);

			else if (goalType == 3)
				clearGoals = (BlockSpec[])StringUtils.resizeArray(clearGoals, 0, BlockSpec.class);

			else if (goalType == 4)
				fillGoals = (BlockSpec[])StringUtils.resizeArray(fillGoals, 0, BlockSpec.class);

			else if (goalType == 5)
				numGoals = (BlockSpec[])StringUtils.resizeArray(numGoals, 0, BlockSpec.class);

			else if (goalType == 6)
				collectGoals = (ColorCost[])StringUtils.resizeArray(collectGoals, 0, ColorCost.class);

			// assign new
			if (type == 1)
			{
				if (scoreGoal < 0)
					scoreGoal = 10000;
			}
			else if (type == 2)
			{
				collectGoals = (ColorCost[])StringUtils.resizeArray(collectGoals, 1, ColorCost.class);
				collectGoals[0] = new ColorCost().getSelf();
			}
			else if (type == 3)
			{
				this.clearGoals = (BlockSpec[])StringUtils.resizeArray(this.clearGoals, 1, BlockSpec.class);
				this.clearGoals[0] = new BlockSpec().getSelf();
			}
			else if (type == 4)
			{
				this.fillGoals = (BlockSpec[])StringUtils.resizeArray(this.fillGoals, 1, BlockSpec.class);
				this.fillGoals[0] = new BlockSpec().getSelf();
			}
			else if (type == 5)
			{
				this.numGoals = (BlockSpec[])StringUtils.resizeArray(this.numGoals, 1, BlockSpec.class);
				this.numGoals[0] = new BlockSpec().getSelf();
			}
			else if (type == 6)
			{
				collectGoals = (ColorCost[])StringUtils.resizeArray(collectGoals, 1, ColorCost.class);
				collectGoals[0] = new ColorCost().getSelf();
			}

			this.goalType = type;
		}

		return 0;
	}

	/**
	 * Removes the entry at index from the current type's goal array by shifting later entries down
	 * and shrinking by one. An array with one entry is left as is, and an index at or past the end
	 * is ignored. Removing 1 from [a, b, c] shifts to [a, c, c] and trims to [a, c]. Index must
	 * not be negative.
	 */
	public final int removeGoal(int index)
	{
		int length;
		int i;

		if (this.goalType == 2)
		{
			if (StringUtils.arrayLength(this.collectGoals) > 1)
			{
				if (index < StringUtils.arrayLength(this.collectGoals))
				{
					length = StringUtils.arrayLength(this.collectGoals) - 1;

					for (i = index; i <= length - 1; i++)
						this.collectGoals[i] = this.collectGoals[i + 1];

					this.collectGoals = (ColorCost[])StringUtils.resizeArray(this.collectGoals, length, ColorCost.class);
				}
			}
		}
		else if (this.goalType == 3)
		{
			if (StringUtils.arrayLength(this.clearGoals) > 1)
			{
				if (index < StringUtils.arrayLength(this.clearGoals))
				{
					length = StringUtils.arrayLength(this.clearGoals) - 1;

					for (i = index; i <= length - 1; i++)
						this.clearGoals[i] = this.clearGoals[i + 1];

					this.clearGoals = (BlockSpec[])StringUtils.resizeArray(this.clearGoals, length, BlockSpec.class);
				}
			}
		}
		else if (this.goalType == 4)
		{
			if (StringUtils.arrayLength(this.fillGoals) > 1)
			{
				if (index < StringUtils.arrayLength(this.fillGoals))
				{
					length = StringUtils.arrayLength(this.fillGoals) - 1;

					for (i = index; i <= length - 1; i++)
						this.fillGoals[i] = this.fillGoals[i + 1];

					this.fillGoals = (BlockSpec[])StringUtils.resizeArray(this.fillGoals, length, BlockSpec.class);
				}
			}
		}
		else if (this.goalType == 5)
		{
			if (StringUtils.arrayLength(this.numGoals) > 1)
			{
				if (index < StringUtils.arrayLength(this.numGoals))
				{
					length = StringUtils.arrayLength(this.numGoals) - 1;

					for (i = index; i <= length - 1; i++)
						this.numGoals[i] = this.numGoals[i + 1];

					this.numGoals = (BlockSpec[])StringUtils.resizeArray(this.numGoals, length, BlockSpec.class);
				}
			}
		}
		else if (this.goalType == 6)
		{
			if (StringUtils.arrayLength(this.collectGoals) > 1)
			{
				if (index < StringUtils.arrayLength(this.collectGoals))
				{
					length = StringUtils.arrayLength(this.collectGoals) - 1;

					for (i = index; i <= length - 1; i++)
						this.collectGoals[i] = this.collectGoals[i + 1];

					this.collectGoals = (ColorCost[])StringUtils.resizeArray(this.collectGoals, length, ColorCost.class);
				}
			}
		}

		return 0;
	}

	/**
	 * Gate for save: the selected set's hidden flag must be set, levelNumber must be zero or more,
	 * and both names must be non-empty.
	 */
	public final boolean isPlayable()
	{
		return (isSelectedSetHidden() && (levelNumber >= 0) && (levelName.compareTo("") != 0)
				&& (setName.compareTo("") != 0));
	}

	/**
	 * Highest drop tier present, or -1 when drops is null or empty, so addDrop(-1) on an empty
	 * level creates tier 0.
	 */
	public final int maxDropId()
	{
		int i = -1;
		int idx;

		if (drops != null)
		{
			NodeStackLevelRecord storeNodes = drops.values().iterator();
			while (storeNodes.hasNext())
			{
				LevelRecord lvlRec = storeNodes.next();
				idx = lvlRec.tier;

				if (idx > i)
					i = idx;
			}
		}

		return i;
	}

	/**
	 * Creates the drop map on first use. An id of -1 means one past the highest tier; with tiers 0
	 * and 3 the new tier is 4. An existing tier is left unchanged.
	 */
	public final int addDrop(int registerId)
	{
		if (drops == null)
			drops = new ChainedSubtractorE().reset();

		if (registerId == -1)
			registerId = maxDropId() + 1;

		if (!drops.contains(registerId))
			drops.add(registerId, new LevelRecord().reset(registerId));

		return 0;
	}

	/**
	 * drops must already exist.
	 */
	public final int removeDrop(int registerId)
	{
		drops.remove(registerId);

		return 0;
	}

	/**
	 * Shifts later slots down and shrinks by one; an out-of-range index is ignored. Unlike
	 * removeGoal, this can empty the array.
	 */
	public final int removeToken(int index)
	{
		int length;
		int i;

		if ((index >= 0) && (index < StringUtils.arrayLength(this.tokens)))
		{
			length = StringUtils.arrayLength(this.tokens) - 1;

			for (i = index; i <= length - 1; i++)
				this.tokens[i] = this.tokens[i + 1];

			this.tokens = (TokenSlot[])StringUtils.resizeArray(this.tokens, length, TokenSlot.class);
		}

		return 0;
	}

	// remove style by index
	public final int removeStyle(int styleIndex)
	{
		// Out-of-range indices are ignored; later styles move up one index.
		if ((styleIndex >= 0) && (styleIndex < this.styles.size()))
			this.styles.remove(styleIndex);

		return 0;
	}

	/**
	 * -1 means no target was set or loaded.
	 */
	public final int getPoints()
	{
		// get number of points
		return pointTarget;
	}

	// clear dialog action entities
	public final int resetStyle(int styleIndex)
	{
		// Replaces the action with a blank one instead of removing it, so later style indices stay
		// the same; out-of-range indices are ignored.
		if ((styleIndex >= 0) && (styleIndex < this.styles.size()))
			this.styles.set(styleIndex, new DialogAction().reset());

		return 0;
	}

	// add a goal
	public final int addGoal()
	{
		// Appends one default entry to the current type's goal array; goal types 0 and 1 have
		// none, so nothing happens for them.
		if (this.goalType == 2)
		{
			this.collectGoals = (ColorCost[])StringUtils.resizeArray(this.collectGoals,
			StringUtils.arrayLength(this.collectGoals) + 1,
			ColorCost.class);
			this.collectGoals[StringUtils.arrayLength(this.collectGoals) - 1] = new ColorCost().getSelf();
		}
		else if (this.goalType == 3)
		{
			this.clearGoals = (BlockSpec[])StringUtils.resizeArray(this.clearGoals,
			StringUtils.arrayLength(this.clearGoals) + 1,
			BlockSpec.class);
			this.clearGoals[StringUtils.arrayLength(this.clearGoals) - 1] = new BlockSpec().getSelf();
		}
		else if (this.goalType == 4)
		{
			this.fillGoals = (BlockSpec[])StringUtils.resizeArray(this.fillGoals,
			StringUtils.arrayLength(this.fillGoals) + 1,
			BlockSpec.class);
			this.fillGoals[StringUtils.arrayLength(this.fillGoals) - 1] = new BlockSpec().getSelf();
		}
		else if (this.goalType == 5)
		{
			this.numGoals = (BlockSpec[])StringUtils.resizeArray(this.numGoals,
			StringUtils.arrayLength(this.numGoals) + 1,
			BlockSpec.class);
			this.numGoals[StringUtils.arrayLength(this.numGoals) - 1] = new BlockSpec().getSelf();
		}
		else if (this.goalType == 6)
		{
			this.collectGoals = (ColorCost[])StringUtils.resizeArray(this.collectGoals,
			StringUtils.arrayLength(this.collectGoals) + 1,
			ColorCost.class);
			this.collectGoals[StringUtils.arrayLength(this.collectGoals) - 1] = new ColorCost().getSelf();
		}

		return 0;
	}

	/**
	 * Returns 1 as soon as any cell contains the id and 0 otherwise; toJson uses it to skip
	 * blocker types absent from the board.
	 */
	public final int hasBlockType(int param)
	{
		int retval;
		SlotGroup sg;
		int y;
		int x;

		retval = 0;

		for (x = 0; x < width; x++)
		{
			for (y = 0; y < height; y++)
			{
				sg = getTile(x, y);
				if (sg.contains(param))
				{
					retval = 1;
					break;
				}
			}

			if (retval != 0)
				break;
		}

		return retval;
	}

	// add token to end
	public final int addToken()
	{
		// The new last slot holds TokenSlot's own defaults until setTokenCount or further editing
		// sets it.
		tokens = (TokenSlot[])StringUtils.resizeArray(tokens, StringUtils.arrayLength(tokens) + 1, TokenSlot.class);
		tokens[StringUtils.arrayLength(tokens) - 1] = new TokenSlot().self();

		return 0;
	}

	// setup players list for level
	public final int addPlayer()
	{
		// Adds the second team only when exactly one exists; with any other count nothing changes.
		if (StringUtils.arrayLength(players) == 1)
		{
			players = (CharacterData2[])StringUtils.resizeArray(players, 2, CharacterData2.class);
			players[1] = new CharacterData2().initAsTeam(1);
		}

		return 0;
	}

	// remove player from team
	public final int removePlayer()
	{
		// Only shrinks from two teams to one.
		if (StringUtils.arrayLength(players) == 2)
			players = (CharacterData2[])StringUtils.resizeArray(players, 1, CharacterData2.class);

		return 0;
	}

	// add style entity to list
	public final int addStyle()
	{
		styles.add(new DialogAction().reset());

		return 0;
	}

	// set level number
	public final int setLevelNumber(int levelNumber)
	{
		// Takes a one-based number: 7 yields levelName "level007". setName comes from the selected
		// set, so save writes to the folder the editor is pointed at; index is not changed.
		this.levelNumber = levelNumber;
		this.levelName = levelFileName(levelNumber - 1);
		this.setName = selectedSet().folder;

		return 0;
	}

	/**
	 * Returns 1 if any cell has an owner token; toJson writes "fil" rows only then.
	 */
	public final int hasFill()
	{
		int retval;
		SlotGroup sg;
		int y;
		int x;

		retval = 0;

		for (x = 0; x < width; x++)
		{
			for (y = 0; y < height; y++)
			{
				sg = getTile(x, y);
				if (sg.owner != null)
				{
					retval = 1;
					break;
				}
			}

			if (retval != 0)
				break;
		}

		return retval;
	}

	/**
	 * Returns 1 if any cell reports itself occupied; toJson writes "blk" only then.
	 */
	public final int hasBlocks()
	{
		int retval;
		SlotGroup sg;
		int y;
		int x;

		retval = 0;

		for (x = 0; x < width; x++)
		{
			for (y = 0; y < height; y++)
			{
				sg = getTile(x, y);
				if (sg.isOccupied())
				{
					retval = 1;
					break;
				}
			}

			if (retval != 0)
				break;
		}

		return retval;
	}

	/**
	 * Builds the JSON that loadFromJson reads. Optional values equal to their load defaults (-1 or
	 * false) are left out, so reloading gives the same fields. "sty" and "sta" are written even
	 * when empty, and the grid sections only when cells exist.
	 */
	public final JsonObject toJson()
	{
		JsonObject levrec;
		JsonArray sequence;
		DialogAction da;

		CharacterData2[] playerList;
		BlockSpec[] blkspecAry;

		LevelBlock gt;
		NodeStackLevelBlockKey blockTypes;
		LevelRecord lvlRec;
		NodeStackLevelRecord storeNodes;
		ColorCost[] matchAry;

		int i;
		JsonArray seq;

		// create record for the level
		levrec = new JsonObject().init();

		levrec.putInt("lev", levelNumber);
		levrec.putString("nm", title);
		levrec.putString("des", description);
		levrec.putString("end", endText);
		levrec.putString("bkg", background);
		levrec.putString("cin", cinematic);
		levrec.putString("tsi", topSound);
		levrec.putString("ssi", startSound);
		levrec.putString("esi", endSound);
		levrec.putString("ssn", storySound);
		levrec.putInt("x", width);
		levrec.putInt("y", height);

		// only write border style if in range
		if (this.borderStyle != -1)
		{
			// Scans every blocker and writes the name of any whose id equals borderStyle.
			blockTypes = BoardRules.blockersById.values().iterator();
			while (blockTypes.hasNext())
			{
				gt = blockTypes.next();
				if (gt.gridX == this.borderStyle)
					levrec.putString("brd", gt.blockName);
			}
		}

		// Group RULES
		// ---------------------------------
		if (this.combatMode)
			levrec.putBoolean("combat", this.combatMode);

		// hit bonus
		if (this.hitBonus)
			levrec.putBoolean("fhb", this.hitBonus);

		if (this.bossLevel)
			levrec.putBoolean("bos", this.bossLevel);

		if (this.fixedHero != -1)
			levrec.putInt("hro", this.fixedHero);

		if (this.noPieceDrops)
			levrec.putBoolean("npd", this.noPieceDrops);

		// save the score goal
		if (this.scoreGoal != -1)
			levrec.putInt("sco", this.scoreGoal);

		// save the turn limit
		if (this.turnLimit != -1)
			levrec.putInt("tn", this.turnLimit);

		if (this.parTurns != -1)
			levrec.putInt("par", this.parTurns);

		if (this.swappable)
			levrec.putBoolean("swp", this.swappable);

		// save level rewards if necessary
		if (reward != null)
		{
			// write level rewards to the records.
			reward.save(levrec);
		}

		// write style actions if there are any
		sequence = new JsonArray().init();
		// Null actions in the list are skipped rather than saved.
		StyleIterator it = styles.iterator();
		while (it.hasNext())
		{
			da = it.next();
			if (da != null)
				da.saveTo(sequence);
		}

		// save style sequences
		levrec.putArray("sty", sequence);

		// Group DATA
		// ---------------------------------
		sequence = new JsonArray().init();

		for (int v : this.stars)
			sequence.addInt(v);

		levrec.putArray("sta", sequence);

		// Goal type 0 writes no "goa", which loads back as the field default 0.
		if (goalType == 2)
			levrec.putString("goa", "collect");
		else if (goalType == 1)
			levrec.putString("goa", "score");
		else if (goalType == 3)
			levrec.putString("goa", "clear");
		else if (goalType == 4)
			levrec.putString("goa", "fill");
		else if (goalType == 5)
			levrec.putString("goa", "num");
		else if (goalType == 6)
			levrec.putString("goa", "empower");

		if (StringUtils.arrayLength(players) > 0)
		{
			// Create sequence
			seq = new JsonArray().init();

			// Add all players to JSON
			playerList = players;
			// Every player entry must be non-null here, as save is called on each one.
			for (CharacterData2 pl : playerList)
				pl.save(seq);

			levrec.putArray("pla", seq);
		}

		// Group Cells
		// ---------------------------------
		if (StringUtils.arrayLength(cells) > 0)
		{
			// One flags string per row, height rows in all, read back by loadFromJson's "slt"
			// loop.
			seq = new JsonArray().init();

			// process all rows for level
			for (i = 0; i < height; i++)
				saveRowNames(i, seq);
			levrec.putArray("slt", seq);

			// fill?
			if (hasFill() != 0)
			{
				seq = new JsonArray().init();

				// process all rows for level fill
				for (i = 0; i < height; i++)
					saveRowLetters(i, seq);
				levrec.putArray("fil", seq);
			}

			// save filled cells
			// ---------------------------------
			if (hasBlocks() != 0)
			{
				// One "blk" entry per blocker type present on the board, each holding a full grid
				// of '1' and '.' rows.
				seq = new JsonArray().init();
				blockTypes = BoardRules.blockersById.values().iterator();

				// save block types
				while (blockTypes.hasNext())
				{
					gt = blockTypes.next();
					if (hasBlockType(gt.gridX) != 0)
						saveBlock(gt, seq);
				}
				levrec.putArray("blk", seq);
			}
		}

		if (drops != null)
		{
			// Records are written in the order the map's iterator returns them; loading keys them
			// by tier again.
			seq = new JsonArray().init();

			storeNodes = drops.values().iterator();
			while (storeNodes.hasNext())
			{
				lvlRec = storeNodes.next();
				lvlRec.save(seq);
			}

			levrec.putArray("drp", seq);
		}

		// Group Material
		// ---------------------------------

		// Save materials
		if (StringUtils.arrayLength(tokens) > 0)
		{
			// Each slot saves itself; slots must be non-null, as loadFromJson and addToken always
			// fill them.
			seq = new JsonArray().init();

			for (TokenSlot slot : tokens)
				slot.save(seq);

			levrec.putArray("tok", seq);
		}

		// Save Collect Goals
		// ---------------------------------
		if (StringUtils.arrayLength(collectGoals) > 0)
		{
			// Goal arrays are written only when non-empty, and every entry must be non-null.
			seq = new JsonArray().init();

			matchAry = collectGoals;
			for (ColorCost cg : matchAry)
				cg.writeTo(seq);

			levrec.putArray("col", seq);
		}

		// clear
		if (StringUtils.arrayLength(this.clearGoals) > 0)
		{
			seq = new JsonArray().init();

			blkspecAry = this.clearGoals;
			for (BlockSpec blk : blkspecAry)
				blk.writeTo(seq);

			levrec.putArray("clr", seq);
		}

		// fill
		if (StringUtils.arrayLength(this.fillGoals) > 0)
		{
			seq = new JsonArray().init();

			blkspecAry = this.fillGoals;
			for (BlockSpec blk : blkspecAry)
				blk.writeTo(seq);

			levrec.putArray("fill", seq);
		}

		// num specs
		if (StringUtils.arrayLength(this.numGoals) > 0)
		{
			seq = new JsonArray().init();

			blkspecAry = this.numGoals;
			for (BlockSpec blk : blkspecAry)
				blk.writeTo(seq);

			levrec.putArray("num", seq);
		}

		// save the points
		if (this.pointTarget >= 0)
		{
			// Negative targets are not written, and loadFromJson restores -1 when "pt" is missing.
			levrec.putInt("pt", this.pointTarget);
		}

		return levrec;
	}

	// save level data
	public final int save()
	{
		// Only runs when isPlayable holds. The file name comes from levelNumber - 1, so level 7
		// writes "level007.json" into the selected set's folder. The returned value is always 0.
		JsonObject tab = null;
		String data;
		String levelName;

		if (isPlayable())
		{
			// generate record
			tab = toJson();

			// get name
			levelName = levelFileName(levelNumber - 1);

			// write level file
			data = tab.toJsonString();
			// This level is the callback, so a failed upload reaches onLogin and shows the error
			// dialog.
			AppEngineClient.putData("levels/"+selectedSet().folder, levelName+".json", data, this);

			// update the cached copy
			selectedSet().putLevel(levelNumber - 1, new Level().copyFrom(this));
		}

		return 0;
	}
}
