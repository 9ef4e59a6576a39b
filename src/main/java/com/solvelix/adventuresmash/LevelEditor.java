/*
 * Runs an in-game level editor screen whose controls all read and write one static Level.
 * buildLayout creates a left menu list, a tool list, a property panel, a full-screen cancel
 * overlay and a board area, and create hands the board area to a GameBoard kept in palette. Taps
 * and text edits reach onClick by widget id. They change the level and refresh or rebuild the
 * property list, or open a picker through selectTool, whose chosen row comes back through onPick.
 * updateWidget fills each row from the level, setMode picks which lists show, and setState
 * animates them. create must run before the rest.
 */
package com.solvelix.adventuresmash;

class LevelEditor extends BaseScreen
{
	/**
	 * Static, so the level being edited outlives this screen object: when create runs again and
	 * finds it still set, it skips loading one. Most branches of onClick and updateWidget read it
	 * without a null check, so it must be set before the lists are built.
	 */
	static Level level;
	/**
	 * Mode to restore when create runs again. -1 means none is saved, and create then falls back
	 * to MODE_LEVEL. It is static so it survives the screen being rebuilt; BUTTON_TEST and
	 * leaveEditor write it.
	 */
	static int savedMode = -1;

	/**
	 * Handed back by getType.
	 */
	static ChainedSubtractorF sceneRoot;

	/**
	 * Board that draws and edits the level's grid and holds the token and obstacle selection. It
	 * is null until create builds it, so setLevel, setMode and the rebuild methods must not run
	 * before create.
	 */
	GameBoard palette = null;

	/**
	 * Editor modes. MODE_LEVEL, MODE_TOKEN and MODE_OBSTACLE show the tool list and put the
	 * palette into a matching mode. The other four show the property panel, and MODE_PLAYER and
	 * MODE_ENEMY choose which entry of level.players the character rows edit.
	 */
	static final int MODE_GENERAL = 2;
	static final int MODE_PLAYER = 3;
	static final int MODE_ENEMY = 4;
	static final int MODE_LEVEL = 5;
	static final int MODE_TOKEN = 6;
	static final int MODE_OBSTACLE = 7;
	static final int MODE_STORY = 8;

	//menu 100
	//level 200
	//properties 300
	static final int WIDGET_MENU = 101;
	/**
	 * Ids in the 100s belong to the menu list. Each row built in buildLayout takes the same id as
	 * the control inside it, so insertItems picks a row by the same id that onClick later
	 * receives.
	 */
	static final int BUTTON_SAVE = 110;
	static final int BUTTON_SAVEAS = 111;
	static final int BUTTON_TEST = 112;
	static final int BUTTON_LOAD = 113;
	static final int BUTTON_NEW = 114;
	static final int PROPERTY_MISSION_ID = 120;

	static final int BUTTON_MODE_GENERAL = 130;
	static final int BUTTON_MODE_PLAYER = 131;
	static final int BUTTON_MODE_ENEMY = 132;
	static final int BUTTON_MODE_LEVEL = 133;
	static final int BUTTON_MODE_TOKEN = 134;
	static final int BUTTON_MODE_OBSTACLE = 135;
	static final int BUTTON_MODE_STORY = 136;

	/**
	 * Scrolling list inside TOOL_LIST_BOX. rebuildTools fills it, and setMode saves and restores
	 * its scroll offset.
	 */
	static final int TOOL_LIST = 202;

	/**
	 * Board-shape tools. BUTTON_TOKEN_IN, BUTTON_TOKEN_OUT and BUTTON_EDIT set the palette
	 * selection to 1, 2 and 3, the values styleLevelButton compares to pick the highlighted
	 * button. The token and obstacle rows instead set the selection to their own row index.
	 */
	static final int BUTTON_TOKEN_IN = 226;
	static final int BUTTON_TOKEN_OUT = 227;
	static final int BUTTON_EDIT = 228;
	static final int BUTTON_TOKEN_LEVEL = 229;
	static final int BUTTON_TOKEN_SELECT = 230;

	/**
	 * Picker rows for the tool list. Each row is tagged with its index in the array it lists, and
	 * onClick sends that index to onPick, which writes the matching entry into the field
	 * selectTool recorded.
	 */
	static final int DRAG_ATTACK = 240;
	static final int DRAG_OBSTACLE = 241;
	static final int SELECT_GEAR = 242;
	static final int SELECT_ABILITY = 243;
	static final int SELECT_GOALITEM = 245;
	static final int SELECT_POWER = 244;
	static final int SELECT_CHARACTER = 246;
	static final int SELECT_ACTION = 247;
	static final int SELECT_DIALOGACTION = 248;
	static final int SELECT_OFFSET = 249;
	static final int SELECT_BACKGROUND = 250;

	/**
	 * Box holding the property panel, which setState slides in and out. PROPERTY_LEVEL is the
	 * scrolling list inside it that rebuildProperties fills.
	 */
	static final int WIDGET_PROPERTY = 300;
	static final int PROPERTY_LEVEL = 301;

	static final int PROPERTY_TITLE = 309;
	static final int PROPERTY_OBJECTIVE = 310;
	static final int PROPERTY_BACKGROUND = 311;
	static final int PROPERTY_CINEMATIC = 312;
	static final int PROPERTY_STAR1 = 313;
	static final int PROPERTY_STAR2 = 314;
	static final int PROPERTY_STAR3 = 315;

	static final int PROPERTY_REWARD = 316;
	static final int PROPERTY_REWARD_GEAR = 317;
	static final int PROPERTY_REWARD_CURRENCY = 318;
	/**
	 * Toggle and picker buttons take ids apart from their row's id. onClick therefore sees the
	 * button tap, while updateWidget fills the row under the row id and sets the button's label
	 * through it.
	 */
	static final int PROPERTY_REWARD_TOGGLE = 401;

	static final int PROPERTY_GOAL = 319;
	static final int PROPERTY_ADDGOAL = 320;
	static final int PROPERTY_GOAL_TOGGLE = 402;

	static final int PROPERTY_GOAL_SCORE = 325;
	static final int PROPERTY_GOAL_SCORE_IMAGE = 326;
	static final int PROPERTY_GOAL_SCORE_START = 327;
	static final int PROPERTY_GOAL_SCORE_END = 328;

	static final int PROPERTY_COLLECT = 321;
	static final int PROPERTY_COLLECT_TYPE = 322;
	static final int PROPERTY_COLLECT_COUNT = 323;
	static final int PROPERTY_COLLECT_REMOVE = 324;

	static final int PROPERTY_CLEAR = 329;
	static final int PROPERTY_CLEAR_TYPE = 330;
	static final int PROPERTY_CLEAR_COUNT = 331;
	static final int PROPERTY_CLEAR_REMOVE = 332;

	static final int PROPERTY_FILL = 333;
	static final int PROPERTY_FILL_TYPE = 334;
	static final int PROPERTY_FILL_COUNT = 335;
	static final int PROPERTY_FILL_REMOVE = 336;

	static final int PROPERTY_FINDING = 337;
	static final int PROPERTY_FINDING_ID = 338;
	static final int PROPERTY_FINDING_MIN = 339;
	static final int PROPERTY_FINDING_MAX = 340;
	static final int PROPERTY_FINDING_REMOVE = 341;

	static final int PROPERTY_EMPOWER = 342;
	static final int PROPERTY_EMPOWER_TYPE = 343;
	static final int PROPERTY_EMPOWER_COUNT = 344;
	static final int PROPERTY_EMPOWER_REMOVE = 345;

	/**
	 * Drop seed rows. PROPERTY_DROP_TURN is the row repeated once per turn and PROPERTY_DROP its
	 * remove button. PROPERTY_ADDSEED is the button shown on a turn with no record, and the two
	 * seed ids name its inputs.
	 */
	static final int PROPERTY_DROPS = 349;
	static final int PROPERTY_DROPS_ADD = 350;
	static final int PROPERTY_DROP = 351;
	static final int PROPERTY_DROP_TURN = 352;
	static final int PROPERTY_SEED_seed = 353;
	static final int PROPERTY_SEED_drop = 354;
	static final int PROPERTY_ADDSEED = 355;

	/**
	 * PROPERTY_TOKENS is the header whose button, PROPERTY_TOKEN, adds an entry to level.tokens.
	 * PROPERTY_TOKENWEIGHT is the row repeated per entry, holding the type picker, the weight
	 * input and the PROPERTY_REMOVE button.
	 */
	static final int PROPERTY_TOKENS = 356;
	static final int PROPERTY_TOKEN = 357;
	static final int PROPERTY_REMOVE = 358;
	static final int PROPERTY_TOKENWEIGHT = 359;
	static final int PROPERTY_TOKENTYPE = 360;
	static final int PROPERTY_SOUNDSTART = 361;

	static final int PROPERTY_AREA_LEVEL = 363;

	static final int PROPERTY_STORY_LEVEL = 364;

	/**
	 * PROPERTY_TURN, PROPERTY_SWAP, PROPERTY_COMBAT and PROPERTY_FORCEHP are row ids. The _TOGGLE
	 * ids are the buttons inside those rows that flip the level's flags.
	 */
	static final int PROPERTY_TURN = 347;
	static final int PROPERTY_SWAP = 348;
	static final int PROPERTY_COMBAT = 346;
	static final int PROPERTY_ENDING = 390;
	static final int PROPERTY_FORCEHP = 391;
	static final int PROPERTY_COMBAT_TOGGLE = 400;
	static final int PROPERTY_SWAP_TOGGLE = 403;
	static final int PROPERTY_FORCEHP_TOGGLE = 404;

	/**
	 * Story rows. PROPERTY_STORY_TURNS is repeated once per entry in level.styles, and the ids
	 * after it name the controls inside that row. Each control is tagged with the row index so
	 * onClick can find the entry.
	 */
	static final int PROPERTY_STORY_TURNS = 365;
	static final int PROPERTY_STORY_LINE = 366;
	static final int PROPERTY_STORY_SPEAKER = 367;
	static final int PROPERTY_STORY_CHARACTER = 368;
	static final int PROPERTY_STORY_OFFSET = 369;
	static final int PROPERTY_STORY_TEXT = 370;
	static final int PROPERTY_STORY_COLOR = 371;
	static final int PROPERTY_STORY_FLIP = 372;
	static final int PROPERTY_STORY_EXPR = 373;
	static final int PROPERTY_STORY_EYES = 374;
	static final int PROPERTY_REMOVE_TURNS = 375;
	static final int PROPERTY_ADD_TURNS = 376;
	static final int PROPERTY_ADDSTORY = 377;
	static final int PROPERTY_STORY_ADD = 378; 
	static final int PROPERTY_POWERTUT = 379; 
	static final int PROPERTY_POWERTUT_TYPE = 380; 

	/**
	 * Character rows edit level.players[selectedPlayer]. CHARACTER_ABILITY repeats once per
	 * ability slot of that player.
	 */
	static final int CHARACTER_NAME = 480;
	static final int CHARACTER_TYPE = 481;
	static final int CHARACTER_LOCATION = 482;
	static final int CHARACTER_MAXHP = 483;
	static final int CHARACTER_WEAPON = 484;
	static final int CHARACTER_ABILITIES = 485;
	static final int CHARACTER_ADD_ABILITY = 486;
	static final int CHARACTER_ABILITY = 487;
	static final int CHARACTER_ABILITY_REMOVE = 488;
	static final int CHARACTER_ACTION = 489;
	static final int CHARACTER_HPBAR = 490;

	static final int CHARACTER_ADD = 491;


	/**
	 * TOOL_LIST_BOX is the box setState slides in and out. BUTTON_CANCEL_TOOL is the full-screen
	 * overlay whose tap closes an open picker.
	 */
	static final int TOOL_LIST_BOX = 201;
	static final int BUTTON_CANCEL_TOOL = 200;

	/**
	 * Which picker rebuildTools lists outside the three board modes. TOOL_NONE lists nothing.
	 * selectTool sets the others, and onPick and resetTool put it back to TOOL_NONE.
	 */
	static final int TOOL_NONE = 0;
	static final int TOOL_REWARD = 1;
	static final int TOOL_TOKEN = 2;
	static final int TOOL_OBSTACLE = 3;
	static final int TOOL_WEAPON = 4;
	static final int TOOL_ABILITY = 5;
	static final int TOOL_POWER = 6;
	static final int TOOL_ACTION = 7;
	static final int TOOL_CHARACTER = 8;
	static final int TOOL_DIALOGACTION = 9;
	static final int TOOL_OFFSET = 10;
	static final int TOOL_BACKGROUND = 11;

	/**
	 * Event ids this screen listens for. TEXT_REQUEST carries the level loader's answer and
	 * TEXT_SAVE the Yes of the save prompt; onEvent acts on both.
	 */
	static final int TEXT_REQUEST = 1200;
	static final int TEXT_SAVE = 1201;

	/**
	 * Which panel is on screen. rebuildMenu uses TOOLSTATE_EVENT for the board modes and
	 * TOOLSTATE_DRAG for the property modes, and selectTool moves to TOOLSTATE_DOWN while a picker
	 * is open.
	 */
	static final int TOOLSTATE_UP = 0;
	static final int TOOLSTATE_EVENT = 1;
	static final int TOOLSTATE_DRAG = 2;
	static final int TOOLSTATE_DOWN = 3;

	/**
	 * No MODE_ constant is 0, so the first setMode with any of them passes its mode != newMode
	 * check and builds the lists.
	 */
	int mode = 0;
	/**
	 * scoreGoal and savedIndex keep the tool list's scroll offset and palette selection from
	 * obstacle mode. savedZoom and savedPage keep the same two values for token mode. setMode
	 * writes them on leaving those modes and reads them back on return.
	 */
	float scoreGoal = 0;
	int savedIndex = 0;
	float savedZoom = 0;
	int savedPage = 0;
	/**
	 * Index into level.players for the character rows. setMode sets 0 for MODE_PLAYER and 1 for
	 * MODE_ENEMY, and other modes leave it as it was.
	 */
	int selectedPlayer = 0;

	/**
	 * Picker state. selectTool sets selectedWidget to the property that asked, selectedIndex to
	 * its row and selectedTool to the list to show. onPick reads the first two to know which level
	 * field the picked entry fills.
	 */
	int selectedTool = TOOL_NONE;
	int toolState = TOOLSTATE_UP;
	int selectedWidget = 0;
	int selectedIndex = 0;

	/**
	 * Background choices. create fills them from slot 1 on and leaves slot 0 unfilled. The
	 * background picker shows that slot as None, and onPick turns it into an empty background
	 * name.
	 */
	Animator[] pieces = new Animator[0];

	/**
	 * Pick lists filled once in create from BoardRules, with most of them cut down to the entries
	 * kept. rebuildTools sizes each picker by its array's length, so a picker row's index is a
	 * valid index into the array it lists.
	 */
	AttackConfig[] rewards = new AttackConfig[0];
	Gear[] weapons = new Gear[0];
	Gear[] abilities = new Gear[0];
	Gear[] powers = new Gear[0];
	AiBehavior[] actions = new AiBehavior[0];
	CharacterData[] characters = new CharacterData[0];
	/**
	 * Built in create as player, enemy, then each character's name, so its length is two more than
	 * that of characters.
	 */
	String[] names = StringUtils.emptyStrings;

	/**
	 * No per-frame work; everything on this screen changes in response to taps and events.
	 */
	@Override
	public int update(float byTime)
	{
		return 0;
	}

	/**
	 * Moves between tool states, and each state owns what is on screen. TOOLSTATE_EVENT shows the
	 * TOOL_LIST_BOX box holding the tool list. TOOLSTATE_DRAG shows the property panel.
	 * TOOLSTATE_DOWN shows the tool list over the property panel, with the cancel overlay partly
	 * faded in. The old state's widgets animate out before the new state's animate in. Calling it
	 * with the current state does nothing, so repeated calls don't restart any animation.
	 */
	public int setState(int newState)
	{
		if(toolState != newState)
		{
			if(toolState == TOOLSTATE_EVENT)
			{
				MoveTowardsAction.create(findWidget(TOOL_LIST_BOX,false), 0.2f, 262144);
			}
			else if(toolState == TOOLSTATE_DRAG)
			{
				if(newState != TOOLSTATE_DOWN)//if we are down - don't hide it yet.
				{
					MoveTowardsAction.create(findWidget(WIDGET_PROPERTY,false), 0.2f, 262144);
				}
			}
			else if(toolState == TOOLSTATE_DOWN)
			{
				MoveTowardsAction.create(findWidget(TOOL_LIST_BOX,false), 0.2f, 262144);
				// Leaving TOOLSTATE_DOWN fades the full-screen cancel overlay back to alpha 0.0, and
				// hides it then, so it takes no more taps.
				AnimUtil.fadeTo(findWidget(BUTTON_CANCEL_TOOL,false), 0.0f, 0.2f, 131074).hideAtEnd = true;
			}
			// The new state is stored between the hiding and the showing, so the second chain
			// reads the state being entered while the first read the one being left.
			toolState = newState;
			if(toolState == TOOLSTATE_EVENT)
			{
				Animations.show(findWidget(TOOL_LIST_BOX,false), 0.2f, 262144);
			}
			else if(toolState == TOOLSTATE_DRAG)
			{
				Animations.show(findWidget(WIDGET_PROPERTY,false), 0.2f, 262144);
			}
			else if(toolState == TOOLSTATE_DOWN)
			{
				Animations.show(findWidget(TOOL_LIST_BOX,false), 0.2f, 262144);
				// A tap on the overlay outside the list reaches onClick as BUTTON_CANCEL_TOOL and
				// closes the picker through resetTool, which returns to TOOLSTATE_DRAG.
				AnimUtil.fadeTo(findWidget(BUTTON_CANCEL_TOOL,false), 0.33f, 0.2f, 65538);
			}
		}
		return 0;
	}

	/**
	 * Opens a picker for one property row. The list is rebuilt from selectedTool before setState
	 * shows it, so it slides in already holding the right rows; the chosen row then arrives in
	 * onPick.
	 */
	public int selectTool(int target,int index,int newTool)
	{
		selectedWidget = target;
		selectedIndex = index;
		selectedTool = newTool;
		rebuildTools();
		setState(TOOLSTATE_DOWN);
		return 0;
	}

	/**
	 * Routes taps and text edits by widget id. For rows built with a count, updateWidget tags each
	 * control with its row index. Buttons report that index through e.getIndex() and text inputs
	 * report it through aux.getIndex(). Widget handlers write only when the event carries text, then
	 * refresh so the row shows the stored value again.
	 */
	@Override
	public int onClick(int targetId, TouchEvent e,TouchEvent aux)
	{
		// Replaces the level with fresh defaults through setLevel, which also hands it to the
		// palette. The menu is then rebuilt, because its Save row depends on level.isPlayable.
		if(targetId == BUTTON_NEW)
		{
			setLevel(new Level().initDefaults());
			rebuildMenu();
		}
		else if(targetId == BUTTON_TEST)
		{
			// Stored so that a later create restores this mode.
			savedMode = mode;

			BattleScreen b = new BattleScreen();
			b.startLevel(level, false, true, null, null, null, 0);
		}
		else if(targetId == BUTTON_LOAD)
		{
			// The loader gets the current level number, or -1 when no level is set. Its answer
			// comes back to onEvent under TEXT_REQUEST.
			if(level != null)
			{
				new LevelLoadScene().loadLevel(TEXT_REQUEST, level.levelNumber);
			}
			else
			{
				new LevelLoadScene().loadLevel(TEXT_REQUEST, -1);
			}
		}
		else if(targetId == BUTTON_SAVE)
		{
			// Asks before saving. The Yes button carries TEXT_SAVE, which onEvent answers by
			// saving. Cancel carries -1, which onEvent does not handle.
			new YesNoScene().setup("Save level?", "Cancel", -1, "Yes", TEXT_SAVE);
		}
		else if(targetId == BUTTON_SAVEAS)
		{
			// Save as goes through LevelSelectScreen with the current level.
			new LevelSelectScreen().setup(level);
		}
		else if(targetId == BUTTON_LEVEL_SIZE_H_MINUS)
		{
			// Each size button changes one dimension by one and has the palette rebuild its board
			// display. This method sets no bound, so any limit on width and height is up to
			// Level.resize.
			level.resize(level.width - 1, level.height);
			palette.rebuildHud();
		}
		else if(targetId == BUTTON_LEVEL_SIZE_H_PLUS)
		{
			level.resize(level.width + 1, level.height);
			palette.rebuildHud();
		}
		else if(targetId == BUTTON_LEVEL_SIZE_V_MINUS)
		{
			level.resize(level.width, level.height - 1);
			palette.rebuildHud();
		}
		else if(targetId == BUTTON_LEVEL_SIZE_V_PLUS)
		{
			level.resize(level.width, level.height + 1);
			palette.rebuildHud();
		}
		else if(targetId == BUTTON_MODE_GENERAL)
		{
			// setMode does nothing when the mode is already current, so tapping the highlighted
			// mode button rebuilds nothing.
			setMode(MODE_GENERAL);
		}
		else if(targetId == BUTTON_MODE_STORY)
		{
			setMode(MODE_STORY);
		}
		else if(targetId == BUTTON_MODE_PLAYER)
		{
			setMode(MODE_PLAYER);
		}
		else if(targetId == BUTTON_MODE_ENEMY)
		{
			setMode(MODE_ENEMY);
		}
		else if(targetId == BUTTON_MODE_LEVEL)
		{
			setMode(MODE_LEVEL);
		}
		else if(targetId == BUTTON_MODE_TOKEN)
		{
			setMode(MODE_TOKEN);
		}
		else if(targetId == BUTTON_MODE_OBSTACLE)
		{
			setMode(MODE_OBSTACLE);
		}
		else if(targetId == BUTTON_TOKEN_IN)
		{
			// Fixed selections 1, 2 and 3 for the three board tools. refreshTools reruns
			// updateWidget, so styleLevelButton moves the highlight to the new button.
			palette.setSelected(1);
			refreshTools();
		}
		else if(targetId == BUTTON_TOKEN_OUT)
		{
			palette.setSelected(2);
			refreshTools();
		}
		else if(targetId == BUTTON_EDIT)
		{
			palette.setSelected(3);
			refreshTools();
		}
		else if(targetId == BUTTON_TOKEN_LEVEL)
		{
			// The row index, which updateWidget also set as this button's tag, becomes the palette
			// selection. The selection is therefore an index into palette.getTokens() here, and
			// into palette.getObstacles() in the next branch.
			palette.setSelected(e.getIndex());
			refreshTools();
		}
		else if(targetId == BUTTON_TOKEN_SELECT)
		{
			palette.setSelected(e.getIndex());
			refreshTools();
		}
		else if(targetId == BUTTON_CANCEL_TOOL)
		{
			resetTool();
		}
		else if(targetId == DRAG_ATTACK)
		{
			// Every picker row forwards its row index. onPick decides what the pick sets from
			// selectedWidget, not from this id.
			onPick(e.getIndex());
		}
		else if(targetId == DRAG_OBSTACLE)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_GEAR)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_ABILITY)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_POWER)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_GOALITEM)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_ACTION)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_CHARACTER)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_DIALOGACTION)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_OFFSET)
		{
			onPick(e.getIndex());
		}
		else if(targetId == SELECT_BACKGROUND)
		{
			onPick(e.getIndex());
		}
		else if(targetId == PROPERTY_TITLE)
		{
			if(e.hasText() == true)
			{
				level.title = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_OBJECTIVE)
		{
			if(e.hasText() == true)
			{
				level.description = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_ENDING)
		{
			if(e.hasText() == true)
			{
				level.endText = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_BACKGROUND)
		{
			// The background row shows a label rather than a text input, so a tap opens the
			// background picker; onPick then stores the piece name.
			selectTool(targetId,0,TOOL_BACKGROUND);
		}
		else if(targetId == PROPERTY_CINEMATIC)
		{
			if(e.hasText() == true)
			{
				level.cinematic = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_SOUNDSTART)
		{
			if(e.hasText() == true)
			{
				level.storySound = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STAR1)
		{
			if(e.hasText() == true)
			{
				// Integer.parseInt throws NumberFormatException for text that is not a whole
				// number after trimming, such as 3.5, and the star value is then not written.
				level.stars[0] = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STAR2)
		{
			if(e.hasText() == true)
			{
				level.stars[1] = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STAR3)
		{
			if(e.hasText() == true)
			{
				level.stars[2] = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_TURN)
		{
			if(e.hasText() == true)
			{
				level.turnLimit = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_FORCEHP_TOGGLE)
		{
			// Boolean flags flip on each tap; yesNo in updateWidget turns them into the button's
			// label.
			level.hitBonus = !level.hitBonus;
			refreshProperties();
		}
		else if(targetId == PROPERTY_COMBAT_TOGGLE)
		{
			level.combatMode = !level.combatMode;
			refreshProperties();
		}
		else if(targetId == PROPERTY_POWERTUT_TYPE)
		{
			// Steps the tutorial setting through 0, 1, 2, 3, -1 and back to 0, shown as SWAP,
			// SHUFFLE, STUN, UNDO and NONE. Any other stored value stays unchanged. Starting from
			// 3, one tap stores -1 and the button reads NONE.
			int points = level.getPoints();
			if(points == 0)
			{
				level.setPoints(1);
			}
			else if(points == 1)
			{
				level.setPoints(2);
			}
			else if(points == 2)
			{
				level.setPoints(3);
			}
			else if(points == 3)
			{
				level.setPoints(-1);
			}
			else if(points == -1)
			{
				level.setPoints(0);
			}
			rebuildProperties();
		}
		else if(targetId == PROPERTY_SWAP_TOGGLE)
		{
			level.swappable = !level.swappable;
			refreshProperties();
		}
		else if(targetId == PROPERTY_REWARD_GEAR)
		{
			// The gear picker follows the reward type: 0 lists weapons, 2 abilities and 4 powers.
			// Other types open nothing. For type 3, updateWidget hides this button and shows the
			// health input instead.
			int type = level.reward.type;
			if(type == 0)
			{
				selectTool(targetId,e.getIndex(),TOOL_WEAPON);
			}
			else if(type == 2)
			{
				selectTool(targetId,e.getIndex(),TOOL_ABILITY);
			}
			else if(type == 4)
			{
				selectTool(targetId,e.getIndex(),TOOL_POWER);
			}
		}
		else if(targetId == PROPERTY_REWARD_CURRENCY)
		{
			if(e.hasText() == true)
			{
				level.reward.amount = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_GOAL_TOGGLE)
		{
			// Cycles goal types in the order 0, 1, 2, 3, 4, 6, 5 and back to 0, labelled Combat,
			// Score, Collect, Clear, Fill, Empower and Block num. The list is rebuilt, not
			// refreshed, because each type inserts its own rows.
			int type = level.goalType;
			if(type == 0)
			{
				level.setGoalType(1);
			}
			else if(type == 1)
			{
				level.setGoalType(2);
			}
			else if(type == 2)
			{
				level.setGoalType(3);
			}
			else if(type == 3)
			{
				level.setGoalType(4);
			}
			else if(type == 4)
			{
				level.setGoalType(6);
			}
			else if(type == 6)
			{
				level.setGoalType(5);
			}
			else if(type == 5)
			{
				level.setGoalType(0);
			}
			rebuildProperties();
		}
		else if(targetId == PROPERTY_ADDGOAL)
		{
			// Reached from the Add goal button, which updateWidget shows only for goal types 2
			// through 6; the new goal row appears after the rebuild.
			level.addGoal();
			rebuildProperties();
		}

		// A fresh if chain rather than else-if. Every id constant has a distinct value, so at most
		// one branch across the two chains matches.
		if(targetId == PROPERTY_GOAL_SCORE)
		{
			if(e.hasText() == true)
			{
				// The score goal is parsed as a whole number and stored on the level, not in this
				// screen's scoreGoal field.
				level.scoreGoal = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_GOAL_SCORE_IMAGE)
		{
			if(e.hasText() == true)
			{
				// The rows labelled Score Image, Score start Image and Score end image store their
				// text in level.topSound, startSound and endSound.
				level.topSound = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_GOAL_SCORE_START)
		{
			if(e.hasText() == true)
			{
				level.startSound = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_GOAL_SCORE_END)
		{
			if(e.hasText() == true)
			{
				level.endSound = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_COLLECT_TYPE)
		{
			// Collect and empower goals pick from rewards, the color list. onPick skips null
			// entries.
			selectTool(targetId,e.getIndex(),TOOL_REWARD);
		}
		else if(targetId == PROPERTY_COLLECT_COUNT)
		{
			if(e.hasText() == true)
			{
				// aux carries the row index tagged on the input, so an edit in the second collect
				// row writes collectGoals[1].count.
				level.collectGoals[aux.getIndex()].count = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_COLLECT_REMOVE)
		{
			// updateWidget shows the remove buttons only when more than one goal of the type
			// exists, so this screen offers no way to remove the last one.
			level.removeGoal(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_CLEAR_TYPE)
		{
			// Clear, fill and number goals pick from the palette's obstacles. onPick stores the
			// chosen obstacle's gridX as the goal's blockId.
			selectTool(targetId,e.getIndex(),TOOL_OBSTACLE);
		}
		else if(targetId == PROPERTY_CLEAR_COUNT)
		{
			if(e.hasText() == true)
			{
				level.clearGoals[aux.getIndex()].count = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_CLEAR_REMOVE)
		{
			level.removeGoal(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_FILL_TYPE)
		{
			selectTool(targetId,e.getIndex(),TOOL_OBSTACLE);
		}
		else if(targetId == PROPERTY_FILL_COUNT)
		{
			if(e.hasText() == true)
			{
				level.fillGoals[aux.getIndex()].count = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_FILL_REMOVE)
		{
			level.removeGoal(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_FINDING_ID)
		{
			selectTool(targetId,e.getIndex(),TOOL_OBSTACLE);
		}
		else if(targetId == PROPERTY_FINDING_MIN)
		{
			if(e.hasText() == true)
			{
				// Min and max each come from their own input; both inputs carry the same row tag,
				// so they address the same numGoals entry.
				level.numGoals[aux.getIndex()].minCount = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_FINDING_MAX)
		{
			if(e.hasText() == true)
			{
				level.numGoals[aux.getIndex()].maxCount = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_FINDING_REMOVE)
		{
			level.removeGoal(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_EMPOWER_TYPE)
		{
			// Empower rows read and write level.collectGoals, the same array the collect rows use.
			selectTool(targetId,e.getIndex(),TOOL_REWARD);
		}
		else if(targetId == PROPERTY_EMPOWER_COUNT)
		{
			if(e.hasText() == true)
			{
				level.collectGoals[aux.getIndex()].count = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_EMPOWER_REMOVE)
		{
			level.removeGoal(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_DROPS_ADD)
		{
			// The header Add passes -1. A turn row's Add passes that row's turn, taken from the
			// tag updateWidget put on it.
			level.addDrop(-1);
			rebuildProperties();
		}
		else if(targetId == PROPERTY_DROP)
		{
			// PROPERTY_DROP is the red-x button shown on a turn that has a record; its tag is the
			// turn.
			level.removeDrop(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_SEED_seed)
		{
			if(e.hasText() == true)
			{
				// Both seed inputs pass the turn tagged on them, read through aux, along with the
				// parsed number.
				level.setDropCount(aux.getIndex(),Integer.parseInt(e.getText().trim()));
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_SEED_drop)
		{
			if(e.hasText() == true)
			{
				level.setDropOther(aux.getIndex(),Integer.parseInt(e.getText().trim()));
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_ADDSEED)
		{
			level.addDrop(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_TOKEN)
		{
			// Adding or removing a token entry changes how many PROPERTY_TOKENWEIGHT rows exist,
			// so these branches rebuild rather than refresh.
			level.addToken();
			rebuildProperties();
		}
		else if(targetId == PROPERTY_REMOVE)
		{
			level.removeToken(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == PROPERTY_TOKENWEIGHT)
		{
			if(e.hasText() == true)
			{
				// The weight is parsed as a whole number and stored for the entry tagged on the
				// input.
				level.setTokenCount(aux.getIndex(),Integer.parseInt(e.getText().trim()));
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_TOKENTYPE)
		{
			// Token type picks from the palette's tokens. The null slot in that list reads Cancel,
			// and onPick ignores it.
			selectTool(targetId,e.getIndex(),TOOL_TOKEN);
		}
		else if(targetId == CHARACTER_NAME)
		{
			if(e.hasText() == true)
			{
				// Character rows act on level.players[selectedPlayer], which setMode set to 0 in
				// player mode and 1 in enemy mode.
				level.players[selectedPlayer].characterName = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == CHARACTER_TYPE)
		{
			selectTool(targetId,e.getIndex(),TOOL_CHARACTER);
		}
		else if(targetId == CHARACTER_LOCATION)
		{
			// cycleEntrance picks the next entrance. updateWidget shows 65536 as Up, 131072 as
			// Down and anything else as Side.
			level.players[selectedPlayer].cycleEntrance();
			refreshProperties();
		}
		else if(targetId == CHARACTER_MAXHP)
		{
			if(e.hasText() == true)
			{
				level.players[selectedPlayer].health = Integer.parseInt(e.getText().trim());
			}
			refreshProperties();
		}
		else if(targetId == CHARACTER_WEAPON)
		{
			selectTool(targetId,e.getIndex(),TOOL_WEAPON);
		}
		else if(targetId == CHARACTER_ADD_ABILITY)
		{
			// The count of ability rows comes from the player's abilities array, so adding or
			// removing a slot needs a rebuild.
			level.players[selectedPlayer].addAbilitySlot();
			rebuildProperties();
		}
		else if(targetId == CHARACTER_ABILITY)
		{
			selectTool(targetId,e.getIndex(),TOOL_ABILITY);
		}
		else if(targetId == CHARACTER_ABILITY_REMOVE)
		{
			level.players[selectedPlayer].removeAbility(e.getIndex());
			rebuildProperties();
		}
		else if(targetId == CHARACTER_ACTION)
		{
			selectTool(targetId,e.getIndex(),TOOL_ACTION);
		}
		else if(targetId == CHARACTER_HPBAR)
		{
			// Cycles 0, 1, 2 and back to 0, labelled None, On and Off. Any value other than 0 or 1
			// goes to 0.
			int forcedTo = level.players[selectedPlayer].hitBonus;
			if(forcedTo == 0)
			{
				level.players[selectedPlayer].hitBonus = 1;
			}
			else if(forcedTo == 1)
			{
				level.players[selectedPlayer].hitBonus = 2;
			}
			else
			{
				level.players[selectedPlayer].hitBonus = 0;
			}
			refreshProperties();
		}
		else if(targetId == CHARACTER_ADD)
		{
			// Switches between one and two players: with exactly one it adds, otherwise it
			// removes. Enemy mode shows the other character rows only while more than one player
			// exists.
			if(StringUtils.arrayLength(level.players) == 1)
			{
				level.addPlayer();
			}
			else
			{
				level.removePlayer();
			}
			rebuildProperties();
		}
		else if(targetId == PROPERTY_STORY_LINE)
		{
			// The time is parsed with Float.parseFloat, so 1.5 is accepted. In this branch the
			// refresh runs only when text came in.
			if(e.hasText() == true)
			{
				level.getStyle(aux.getIndex()).time = Float.parseFloat(e.getText().trim());
				refreshProperties();
			}
		}
		else if(targetId == PROPERTY_REMOVE_TURNS)
		{
			// Removing or resetting a story line acts only when the event reports it confirmed;
			// the row index comes from aux.
			if(e.isConfirmed() == true)
			{
				level.removeStyle(aux.getIndex());
				rebuildProperties();
			}
		}
		else if(targetId == PROPERTY_ADD_TURNS)
		{
			if(e.isConfirmed() == true)
			{
				level.resetStyle(aux.getIndex());
				rebuildProperties();
			}
		}
		else if(targetId == PROPERTY_STORY_ADD)
		{
			// Adds a story line. The rebuild then gives one row per entry of level.styles.
			level.addStyle();
			rebuildProperties();
		}
		else if(targetId == PROPERTY_STORY_SPEAKER)
		{
			// Picks the line's action from the 17 dialog action names. onPick passes the chosen
			// index to setAction, and the row's visible option controls change with it.
			selectTool(targetId,e.getIndex(),TOOL_DIALOGACTION);
		}
		else if(targetId == PROPERTY_STORY_CHARACTER)
		{
			// Shares the character list with CHARACTER_TYPE, but onPick branches on
			// selectedWidget, so here the pick fills the line's text with the character name.
			selectTool(targetId,e.getIndex(),TOOL_CHARACTER);
		}
		else if(targetId == PROPERTY_STORY_OFFSET)
		{
			selectTool(targetId,e.getIndex(),TOOL_OFFSET);
		}
		else if(targetId == PROPERTY_STORY_TEXT)
		{
			if(e.hasText() == true)
			{
				level.getStyle(aux.getIndex()).text = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STORY_COLOR)
		{
			if(e.hasText() == true)
			{
				// The color is typed as hex and parsed by MiscUtils.parseHex. updateWidget writes
				// it back with MiscUtils.toHex.
				level.getStyle(aux.getIndex()).value = MiscUtils.parseHex(e.getText());
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STORY_FLIP)
		{
			// The flip button's own tag gives the row, so this branch reads e rather than aux.
			level.getStyle(e.getIndex()).flag = !level.getStyle(e.getIndex()).flag;
			refreshProperties();
		}
		else if(targetId == PROPERTY_STORY_EXPR)
		{
			if(e.hasText() == true)
			{
				// Expression shares the line's text field with PROPERTY_STORY_TEXT; eyes go to
				// text2.
				level.getStyle(aux.getIndex()).text = e.getText();
			}
			refreshProperties();
		}
		else if(targetId == PROPERTY_STORY_EYES)
		{
			if(e.hasText() == true)
			{
				level.getStyle(aux.getIndex()).text2 = e.getText();
			}
			refreshProperties();
		}
		return 0;
	}

	/**
	 * Gives the current mode's button the button_med image and a highlight, and every other mode
	 * button button_dark. updateWidget calls it for each mode row, so the menu rebuild after
	 * setMode moves the highlight.
	 */
	public int styleModeButton(PooledSlotWidget menu,int widgetIndex,int forMode)
	{
		if(mode == forMode)
		{
			menu.getButton(widgetIndex, false).setImage("art/developer/button_med");
			menu.getButton(widgetIndex, false).setHighlighted(true);
		}
		else
		{
			menu.getButton(widgetIndex, false).setImage("art/developer/button_dark");
			menu.getButton(widgetIndex, false).setHighlighted(false);
		}
		return 0;
	}

	/**
	 * Fills one row of a list each time the list is rebuilt or refreshed. widgetIndex is the row
	 * id given to insertItems. parentIndex is the row's place among the rows inserted together,
	 * which is also the index into the array the row shows. Each repeated row tags its controls
	 * with it so onClick can find the entry. Apart from the mission id row, these branches read
	 * level without a null check.
	 */
	@Override
	public int updateWidget(PooledSlotWidget w, int parentIndex, int widgetIndex, boolean isWidget)
	{
		// The main chain runs only for rows, with isWidget false; the width and height labels at
		// the end update either way.
		if(!isWidget)
		{
			// Shows ? when there is no level or its number is negative.
			if(widgetIndex == PROPERTY_MISSION_ID)
			{
				if(level != null && level.levelNumber >= 0)
				{
					w.getLabel(widgetIndex,true).setText(String.valueOf(level.levelNumber));
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("?");
				}
			}
			else if(widgetIndex == BUTTON_MODE_GENERAL)
			{
				styleModeButton(w, widgetIndex, MODE_GENERAL);
			}
			else if(widgetIndex == BUTTON_MODE_STORY)
			{
				styleModeButton(w, widgetIndex, MODE_STORY);
			}
			else if(widgetIndex == BUTTON_MODE_PLAYER)
			{
				styleModeButton(w, widgetIndex, MODE_PLAYER);
			}
			else if(widgetIndex == BUTTON_MODE_ENEMY)
			{
				styleModeButton(w, widgetIndex, MODE_ENEMY);
			}
			else if(widgetIndex == BUTTON_MODE_LEVEL)
			{
				styleModeButton(w, widgetIndex, MODE_LEVEL);
			}
			else if(widgetIndex == BUTTON_MODE_TOKEN)
			{
				styleModeButton(w, widgetIndex, MODE_TOKEN);
			}
			else if(widgetIndex == BUTTON_MODE_OBSTACLE)
			{
				styleModeButton(w, widgetIndex, MODE_OBSTACLE);
			}
			else if(widgetIndex == BUTTON_TOKEN_IN)
			{
				styleLevelButton(w, widgetIndex, 1);
			}
			else if(widgetIndex == BUTTON_TOKEN_OUT)
			{
				styleLevelButton(w, widgetIndex, 2);
			}
			else if(widgetIndex == BUTTON_EDIT)
			{
				styleLevelButton(w, widgetIndex, 3);
			}
			else if(widgetIndex == BUTTON_TOKEN_LEVEL)
			{
				// Token rows show the palette token's color name and image. A null slot reads
				// Erase, and tapping it still sets the palette selection to that index.
				styleLevelButton(w, widgetIndex, parentIndex);
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(palette.getTokens()[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(palette.getTokens()[parentIndex].color.color + ": ");
					w.getImage(widgetIndex,true).setImage("art/" + palette.getTokens()[parentIndex].imageName);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Erase");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == BUTTON_TOKEN_SELECT)
			{
				styleLevelButton(w, widgetIndex, parentIndex);
				w.getButton(widgetIndex,true).setTag(parentIndex);
				// Obstacle rows also set the image frame from the obstacle.
				if(palette.getObstacles()[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(palette.getObstacles()[parentIndex].blockName + ": ");
					w.getImage(widgetIndex,true).setImage("art/" + palette.getObstacles()[parentIndex].imageName);
					w.getImage(widgetIndex,true).setFrame(palette.getObstacles()[parentIndex].frame);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Erase");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == DRAG_ATTACK)
			{
				// In a picker a null palette entry reads Cancel. onPick skips null entries, so
				// choosing it only closes the picker.
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(palette.getTokens()[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(palette.getTokens()[parentIndex].color.color + ": ");
					w.getImage(widgetIndex,true).setImage("art/" + palette.getTokens()[parentIndex].imageName);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == DRAG_OBSTACLE)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(palette.getObstacles()[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(palette.getObstacles()[parentIndex].blockName + ": ");
					w.getImage(widgetIndex,true).setImage("art/" + palette.getObstacles()[parentIndex].imageName);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == SELECT_ABILITY)
			{
				// Picker labels come from the arrays create filled; a null entry reads Cancel.
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(abilities[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(abilities[parentIndex].name);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
				}
			}
			else if(widgetIndex == SELECT_GEAR)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(weapons[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(weapons[parentIndex].displayName);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
				}
			}
			else if(widgetIndex == SELECT_POWER)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(powers[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(powers[parentIndex].displayName);
					// A power's image path is art/power_ followed by the power's name.
					w.getImage(widgetIndex,true).setImage("art/power_" + powers[parentIndex].name);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == SELECT_GOALITEM)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				if(rewards[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(rewards[parentIndex].color);
					w.getImage(widgetIndex,true).setImage("art/" + rewards[parentIndex].image);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Cancel");
					w.getImage(widgetIndex,true).setImage("");
				}
			}
			else if(widgetIndex == SELECT_ACTION)
			{
				// Action and character rows have no null branch and read the entry directly.
				w.getButton(widgetIndex,true).setTag(parentIndex);
				w.getLabel(widgetIndex,true).setText(actions[parentIndex].getName());
			}
			else if(widgetIndex == SELECT_CHARACTER)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				w.getLabel(widgetIndex,true).setText(characters[parentIndex].character);
			}
			else if(widgetIndex == SELECT_DIALOGACTION)
			{
				// Dialog action and offset names are looked up by row index. rebuildTools inserts
				// 17 and 6 rows, so the indices run 0 to 16 and 0 to 5.
				w.getButton(widgetIndex,true).setTag(parentIndex);
				w.getLabel(widgetIndex,true).setText(DialogAction.actionName(parentIndex));
			}
			else if(widgetIndex == SELECT_OFFSET)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				w.getLabel(widgetIndex,true).setText(DialogAction.offsetName(parentIndex));
			}
			else if(widgetIndex == SELECT_BACKGROUND)
			{
				w.getButton(widgetIndex,true).setTag(parentIndex);
				// Slot 0 of pieces is unfilled and reads None.
				if(pieces[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(pieces[parentIndex].name);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
			}
			else if(widgetIndex == PROPERTY_TITLE)
			{
				w.getTextInput(widgetIndex,true).setText(level.title);
			}
			else if(widgetIndex == PROPERTY_OBJECTIVE)
			{
				w.getTextInput(widgetIndex,true).setText(level.description);
			}
			else if(widgetIndex == PROPERTY_ENDING)
			{
				w.getTextInput(widgetIndex,true).setText(level.endText);
			}
			else if(widgetIndex == PROPERTY_BACKGROUND)
			{
				w.getLabel(widgetIndex,true).setText(level.background);
			}
			else if(widgetIndex == PROPERTY_CINEMATIC)
			{
				w.getTextInput(widgetIndex,true).setText(level.cinematic);
			}
			else if(widgetIndex == PROPERTY_SOUNDSTART)
			{
				w.getTextInput(widgetIndex,true).setText(level.storySound);
			}
			else if(widgetIndex == PROPERTY_STAR1)
			{
				w.getTextInput(widgetIndex,true).setText(String.valueOf(level.stars[0]));
			}
			else if(widgetIndex == PROPERTY_STAR2)
			{
				w.getTextInput(widgetIndex,true).setText(String.valueOf(level.stars[1]));
			}
			else if(widgetIndex == PROPERTY_STAR3)
			{
				w.getTextInput(widgetIndex,true).setText(String.valueOf(level.stars[2]));
			}
			else if(widgetIndex == PROPERTY_COMBAT)
			{
				// The row id selects the case, but the text goes to the label of the toggle inside
				// the row.
				w.getLabel(PROPERTY_COMBAT_TOGGLE,true).setText(yesNo(level.combatMode));
			}
			else if(widgetIndex == PROPERTY_FORCEHP)
			{
				w.getLabel(PROPERTY_FORCEHP_TOGGLE,true).setText(yesNo(level.hitBonus));
			}
			else if(widgetIndex == PROPERTY_POWERTUT)
			{
				int unlocks = level.getPoints();
				if(unlocks == 0)
				{
					w.getLabel(PROPERTY_POWERTUT_TYPE,true).setText("SWAP");
				}
				else if(unlocks == 1)
				{
					w.getLabel(PROPERTY_POWERTUT_TYPE,true).setText("SHUFFLE");
				}
				else if(unlocks == 2)
				{
					w.getLabel(PROPERTY_POWERTUT_TYPE,true).setText("STUN");
				}
				else if(unlocks == 3)
				{
					w.getLabel(PROPERTY_POWERTUT_TYPE,true).setText("UNDO");
				}
				else if(unlocks == -1)
				{
					w.getLabel(PROPERTY_POWERTUT_TYPE,true).setText("NONE");
				}
			}
			else if(widgetIndex == PROPERTY_SWAP)
			{
				w.getLabel(PROPERTY_SWAP_TOGGLE,true).setText(yesNo(level.swappable));
			}
			else if(widgetIndex == PROPERTY_TURN)
			{
				w.getTextInput(widgetIndex,true).setText(String.valueOf(level.turnLimit));
			}
			else if(widgetIndex == PROPERTY_GOAL)
			{
				// Add goal is shown for goal types 2 through 6 and hidden for Score, Combat and
				// unknown types.
				int type = level.goalType;
				if(type == 1)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Score");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(false);
				}
				else if(type == 2)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Collect");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(true);
				}
				else if(type == 3)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Clear");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(true);
				}
				else if(type == 4)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Fill");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(true);
				}
				else if(type == 5)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Block num");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(true);
				}
				else if(type == 0)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Combat");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(false);
				}
				else if(type == 6)
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("Empower");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(true);
				}
				else
				{
					w.getLabel(PROPERTY_GOAL_TOGGLE,true).setText("None");
					w.getButton(PROPERTY_ADDGOAL,false).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_GOAL_SCORE)
			{
				w.getTextInput(widgetIndex,true).setText(String.valueOf(level.scoreGoal));
			}
			else if(widgetIndex == PROPERTY_GOAL_SCORE_IMAGE)
			{
				w.getTextInput(widgetIndex,true).setText(level.topSound);
			}
			else if(widgetIndex == PROPERTY_GOAL_SCORE_START)
			{
				w.getTextInput(widgetIndex,true).setText(level.startSound);
			}
			else if(widgetIndex == PROPERTY_GOAL_SCORE_END)
			{
				w.getTextInput(widgetIndex,true).setText(level.endSound);
			}
			else if(widgetIndex == PROPERTY_COLLECT)
			{
				// The AttackConfig chosen for the goal gives the label and image, or None when
				// unset. The type button and the count input are tagged with the row, so onClick
				// and onPick reach collectGoals[parentIndex].
				AttackConfig ac = level.collectGoals[parentIndex].color;
				if(ac != null)
				{
					w.getLabel(PROPERTY_COLLECT_TYPE,true).setText(ac.color);
					w.getImage(PROPERTY_COLLECT_TYPE,true).setImage("art/" + ac.image);
				}
				else
				{
					w.getLabel(PROPERTY_COLLECT_TYPE,true).setText("None");
					w.getImage(PROPERTY_COLLECT_TYPE,true).setImage("");
				}
				w.getButton(PROPERTY_COLLECT_TYPE,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_COLLECT_COUNT,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_COLLECT_COUNT,true).setText(String.valueOf(level.collectGoals[parentIndex].count));
				if(StringUtils.arrayLength(level.collectGoals) > 1)
				{
					w.getButton(PROPERTY_COLLECT_REMOVE,true).setTag(parentIndex);
					w.getButton(PROPERTY_COLLECT_REMOVE,true).setVisible(true);
				}
				else
				{
					w.getButton(PROPERTY_COLLECT_REMOVE,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_CLEAR)
			{
				// The goal stores a block id, turned back into a LevelBlock through
				// BoardRules.getBlockerById for its name and image. An id with no block shows
				// None.
				LevelBlock ac = BoardRules.getBlockerById(level.clearGoals[parentIndex].blockId);
				if(ac != null)
				{
					w.getLabel(PROPERTY_CLEAR_TYPE,true).setText(ac.blockName);
					w.getImage(PROPERTY_CLEAR_TYPE,true).setImage("art/" + ac.imageName);
				}
				else
				{
					w.getLabel(PROPERTY_CLEAR_TYPE,true).setText("None");
					w.getImage(PROPERTY_CLEAR_TYPE,true).setImage("");
				}
				w.getButton(PROPERTY_CLEAR_TYPE,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_CLEAR_COUNT,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_CLEAR_COUNT,true).setText(String.valueOf(level.clearGoals[parentIndex].count));
				if(StringUtils.arrayLength(level.clearGoals) > 1)
				{
					w.getButton(PROPERTY_CLEAR_REMOVE,true).setTag(parentIndex);
					w.getButton(PROPERTY_CLEAR_REMOVE,true).setVisible(true);
				}
				else
				{
					w.getButton(PROPERTY_CLEAR_REMOVE,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_FILL)
			{
				LevelBlock ac = BoardRules.getBlockerById(level.fillGoals[parentIndex].blockId);
				if(ac != null)
				{
					w.getLabel(PROPERTY_FILL_TYPE,true).setText(ac.blockName);
					w.getImage(PROPERTY_FILL_TYPE,true).setImage("art/" + ac.imageName);
				}
				else
				{
					w.getLabel(PROPERTY_FILL_TYPE,true).setText("None");
					w.getImage(PROPERTY_FILL_TYPE,true).setImage("");
				}
				w.getButton(PROPERTY_FILL_TYPE,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_FILL_COUNT,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_FILL_COUNT,true).setText(String.valueOf(level.fillGoals[parentIndex].count));
				if(StringUtils.arrayLength(level.fillGoals) > 1)
				{
					w.getButton(PROPERTY_FILL_REMOVE,true).setTag(parentIndex);
					w.getButton(PROPERTY_FILL_REMOVE,true).setVisible(true);
				}
				else
				{
					w.getButton(PROPERTY_FILL_REMOVE,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_FINDING)
			{
				LevelBlock ac = BoardRules.getBlockerById(level.numGoals[parentIndex].blockId);
				if(ac != null)
				{
					w.getLabel(PROPERTY_FINDING_ID,true).setText(ac.blockName);
					w.getImage(PROPERTY_FINDING_ID,true).setImage("art/" + ac.imageName);
				}
				else
				{
					w.getLabel(PROPERTY_FINDING_ID,true).setText("None");
					w.getImage(PROPERTY_FINDING_ID,true).setImage("");
				}
				w.getButton(PROPERTY_FINDING_ID,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_FINDING_MIN,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_FINDING_MAX,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_FINDING_MIN,true).setText(String.valueOf(level.numGoals[parentIndex].minCount));
				w.getTextInput(PROPERTY_FINDING_MAX,true).setText(String.valueOf(level.numGoals[parentIndex].maxCount));
				if(StringUtils.arrayLength(level.numGoals) > 1)
				{
					w.getButton(PROPERTY_FINDING_REMOVE,true).setTag(parentIndex);
					w.getButton(PROPERTY_FINDING_REMOVE,true).setVisible(true);
				}
				else
				{
					w.getButton(PROPERTY_FINDING_REMOVE,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_EMPOWER)
			{
				// Reads collectGoals, as the empower branches in onClick and onPick do.
				AttackConfig ac = level.collectGoals[parentIndex].color;
				if(ac != null)
				{
					w.getLabel(PROPERTY_EMPOWER_TYPE,true).setText(ac.color);
					w.getImage(PROPERTY_EMPOWER_TYPE,true).setImage("art/" + ac.image);
				}
				else
				{
					w.getLabel(PROPERTY_EMPOWER_TYPE,true).setText("None");
					w.getImage(PROPERTY_EMPOWER_TYPE,true).setImage("");
				}
				w.getButton(PROPERTY_EMPOWER_TYPE,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_EMPOWER_COUNT,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_EMPOWER_COUNT,true).setText(String.valueOf(level.collectGoals[parentIndex].count));
				if(StringUtils.arrayLength(level.collectGoals) > 1)
				{
					w.getButton(PROPERTY_EMPOWER_REMOVE,true).setTag(parentIndex);
					w.getButton(PROPERTY_EMPOWER_REMOVE,true).setVisible(true);
				}
				else
				{
					w.getButton(PROPERTY_EMPOWER_REMOVE,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_REWARD)
			{
				// Reward types map to the labels Weapon for 0, Error for 1, Ability for 2, Health
				// for 3 and Power for 4, with None for any other value.
				if(level.reward != null)
				{
					int type = level.reward.type;
					if(type == 0)
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("Weapon");
					}
					else if(type == 1)
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("Error");
					}
					else if(type == 2)
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("Ability");
					}
					else if(type == 3)
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("Health");
					}
					else if(type == 4)
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("Power");
					}
					else
					{
						w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("None");
					}

					// Type 3 replaces the gear button with the health caption and input, which sit
					// in the same part of the row. Every other type shows the gear button with the
					// gear name, or None.
					if(level.reward.type == 3)
					{
						w.getButton(PROPERTY_REWARD_GEAR,true).setVisible(false);
						w.getInputBox(PROPERTY_REWARD_CURRENCY,true).setVisible(true);
						w.getLabel(PROPERTY_REWARD_CURRENCY,true).setVisible(true);
						w.getTextInput(PROPERTY_REWARD_CURRENCY,true).setText(String.valueOf(level.reward.amount));
					}
					else
					{
						w.getInputBox(PROPERTY_REWARD_CURRENCY,true).setVisible(false);
						w.getLabel(PROPERTY_REWARD_CURRENCY,true).setVisible(false);
						w.getButton(PROPERTY_REWARD_GEAR,true).setVisible(true);
						if(level.reward.gear != null)
						{
							w.getLabel(PROPERTY_REWARD_GEAR,true).setText(level.reward.gear.name);
						}
						else
						{
							w.getLabel(PROPERTY_REWARD_GEAR,true).setText("None");
						}
					}
				}
				else
				{
					// Without a reward, every control after the toggle is hidden.
					w.getLabel(PROPERTY_REWARD_TOGGLE,true).setText("None");
					w.getButton(PROPERTY_REWARD_GEAR,true).setVisible(false);
					w.getInputBox(PROPERTY_REWARD_CURRENCY,true).setVisible(false);
					w.getLabel(PROPERTY_REWARD_CURRENCY,true).setVisible(false);
				}
			}
			else if(widgetIndex == PROPERTY_DROP_TURN)
			{
				// parentIndex is the turn. A turn with a record shows its seed, count and remove
				// controls. A turn without one shows only an Add turn button. If maxDropId gives 2
				// and only turns 0 and 2 hold records, rows 0 to 2 are built and turn 1 reads Add
				// turn: 1.
				LevelRecord record = level.drops.get(parentIndex);
				if(record != null)
				{
					w.getLabel(PROPERTY_DROP_TURN,false).setText("turn: " + String.valueOf(parentIndex));
					w.getButton(PROPERTY_ADDSEED,false).setVisible(false);

					w.getInputBox(PROPERTY_SEED_seed,false).setVisible(true);
					w.getInputBox(PROPERTY_SEED_drop,false).setVisible(true);
					w.getButton(PROPERTY_DROP,false).setVisible(true);
					w.getTextInput(PROPERTY_SEED_seed, true).setText(String.valueOf(record.seed));
					w.getTextInput(PROPERTY_SEED_drop, true).setText(String.valueOf(record.count));
					w.getTextInput(PROPERTY_SEED_seed, true).setTag(parentIndex);
					w.getTextInput(PROPERTY_SEED_drop, true).setTag(parentIndex);
					w.getButton(PROPERTY_DROP, false).setTag(parentIndex);
				}
				else
				{
					w.getButton(PROPERTY_ADDSEED,false).setVisible(true);

					w.getInputBox(PROPERTY_SEED_seed,false).setVisible(false);
					w.getInputBox(PROPERTY_SEED_drop,false).setVisible(false);
					w.getButton(PROPERTY_DROP,false).setVisible(false);

					w.getButton(PROPERTY_ADDSEED, false).setTag(parentIndex);
					w.getLabel(PROPERTY_ADDSEED, true).setText("Add turn: " +String.valueOf(parentIndex));
				}
			}
			else if(widgetIndex == PROPERTY_TOKENWEIGHT)
			{
				// Token entries show the token's name and image, or None, with the weight as text.
				// All three of the row's controls carry the row tag.
				if(level.tokens[parentIndex].token != null)
				{
					w.getLabel(PROPERTY_TOKENTYPE,true).setText(level.tokens[parentIndex].token.tokenName);
					w.getImage(PROPERTY_TOKENTYPE,true).setImage("art/" + level.tokens[parentIndex].token.imageName);
				}
				else
				{
					w.getLabel(PROPERTY_TOKENTYPE,true).setText("None");
					w.getImage(PROPERTY_TOKENTYPE,true).setImage("");
				}
				w.getTextInput(PROPERTY_TOKENWEIGHT,true).setText(String.valueOf(level.tokens[parentIndex].percent));
				w.getButton(PROPERTY_TOKENTYPE,false).setTag(parentIndex);
				w.getButton(PROPERTY_REMOVE, false).setTag(parentIndex);
				w.getTextInput(PROPERTY_TOKENWEIGHT, true).setTag(parentIndex);
			}
			else if(widgetIndex == CHARACTER_NAME)
			{
				w.getTextInput(widgetIndex,true).setText(level.players[selectedPlayer].characterName);
			}
			else if(widgetIndex == CHARACTER_TYPE)
			{
				if(level.players[selectedPlayer].character != null)
				{
					w.getLabel(widgetIndex,true).setText(level.players[selectedPlayer].character.character);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
			}
			else if(widgetIndex == CHARACTER_LOCATION)
			{
				int to = level.players[selectedPlayer].entrance;
				if(to == 65536)
				{
					w.getLabel(widgetIndex,true).setText("Up");
				}
				else if(to == 131072)
				{
					w.getLabel(widgetIndex,true).setText("Down");
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Side");
				}
			}
			else if(widgetIndex == CHARACTER_MAXHP)
			{
				w.getTextInput(widgetIndex, true).setText(String.valueOf(level.players[selectedPlayer].health));
			}
			else if(widgetIndex == CHARACTER_WEAPON)
			{
				if(level.players[selectedPlayer].weapon != null)
				{
					w.getLabel(widgetIndex,true).setText(level.players[selectedPlayer].weapon.name);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
			}
			else if(widgetIndex == CHARACTER_ABILITY)
			{
				// An ability slot may be empty and then reads None. The slot button and its remove
				// button share the row tag.
				if(level.players[selectedPlayer].abilities[parentIndex] != null)
				{
					w.getLabel(widgetIndex,true).setText(level.players[selectedPlayer].abilities[parentIndex].name);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
				w.getButton(widgetIndex, false).setTag(parentIndex);
				w.getButton(CHARACTER_ABILITY_REMOVE, false).setTag(parentIndex);
			}
			else if(widgetIndex == CHARACTER_HPBAR)
			{
				int forcedTo = level.players[selectedPlayer].hitBonus;
				if(forcedTo == 0)
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
				else if(forcedTo == 1)
				{
					w.getLabel(widgetIndex,true).setText("On");
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Off");
				}
			}
			else if(widgetIndex == CHARACTER_ACTION)
			{
				if(level.players[selectedPlayer].ai.compareTo("") != 0)
				{
					w.getLabel(widgetIndex,true).setText(level.players[selectedPlayer].ai);
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("None");
				}
			}
			else if(widgetIndex == CHARACTER_ADD)
			{
				// The label matches what CHARACTER_ADD does next: Add: with one player, Remove:
				// otherwise.
				if(StringUtils.arrayLength(level.players) == 1)
				{
					w.getLabel(widgetIndex,true).setText("Add:");
				}
				else
				{
					w.getLabel(widgetIndex,true).setText("Remove:");
				}
			}
			else if(widgetIndex == PROPERTY_STORY_TURNS)
			{
				// Every control is tagged and every option control hidden first, so nothing shown
				// for an earlier action stays visible.
				w.getTextInput(PROPERTY_STORY_LINE,true).setTag(parentIndex);
				w.getButton(PROPERTY_STORY_SPEAKER,true).setTag(parentIndex);
				w.getButton(PROPERTY_STORY_CHARACTER,true).setTag(parentIndex);
				w.getButton(PROPERTY_STORY_OFFSET,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_STORY_TEXT,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_STORY_COLOR,true).setTag(parentIndex);
				w.getButton(PROPERTY_STORY_FLIP,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_STORY_EXPR,true).setTag(parentIndex);
				w.getTextInput(PROPERTY_STORY_EYES,true).setTag(parentIndex);
				w.getButton(PROPERTY_REMOVE_TURNS,true).setTag(parentIndex);
				w.getButton(PROPERTY_ADD_TURNS,true).setTag(parentIndex);
				// formatFloat with one place shows a time of 2.5 as 2.5 and 12 as 12.0.
				w.getTextInput(PROPERTY_STORY_LINE,true).setText(formatFloat(level.getStyle(parentIndex).time, 1));
				DialogAction line = level.getStyle(parentIndex);
				w.getLabel(PROPERTY_STORY_SPEAKER,true).setText(DialogAction.actionName(line.action));
				w.getButton(PROPERTY_STORY_CHARACTER,true).setVisible(false);
				w.getButton(PROPERTY_STORY_OFFSET,true).setVisible(false);
				w.getInputBox(PROPERTY_STORY_TEXT,true).setVisible(false);
				w.getInputBox(PROPERTY_STORY_COLOR,true).setVisible(false);
				w.getButton(PROPERTY_STORY_FLIP,true).setVisible(false);
				w.getInputBox(PROPERTY_STORY_EXPR,true).setVisible(false);
				w.getInputBox(PROPERTY_STORY_EYES,true).setVisible(false);
				// which option controls are shown depends on the line's action type
				if(line.action == 4 || line.action == 5 || line.action == 7 || line.action == 8 || line.action == 9)
				{
					// Actions 4, 5, 7, 8 and 9 show only the offset picker, labelled with the
					// line's offset name.
					w.getButton(PROPERTY_STORY_OFFSET,true).setVisible(true);
					w.getLabel(PROPERTY_STORY_OFFSET,true).setText(DialogAction.offsetName(line.offset));
				}
				else if(line.action == 6)
				{
					// Action 6 shows both the character picker, whose label is the line's text,
					// and the offset picker.
					w.getButton(PROPERTY_STORY_CHARACTER,true).setVisible(true);
					w.getButton(PROPERTY_STORY_OFFSET,true).setVisible(true);
					w.getLabel(PROPERTY_STORY_CHARACTER,true).setText(line.text);
					w.getLabel(PROPERTY_STORY_OFFSET,true).setText(DialogAction.offsetName(line.offset));
				}
				else if(line.action == 1 || line.action == 2 || line.action == 3)
				{
					// Actions 1, 2, 3, 13 and 14 edit the line's text directly. 10 to 12 edit text
					// and text2 through the expression and eyes inputs, and 16 edits value as hex.
					// Any other action leaves only the time and action controls visible.
					w.getInputBox(PROPERTY_STORY_TEXT,true).setVisible(true);
					w.getTextInput(PROPERTY_STORY_TEXT,true).setText(line.text);
				}
				else if(line.action == 10 || line.action == 11 || line.action == 12)
				{
					w.getInputBox(PROPERTY_STORY_EXPR,true).setVisible(true);
					w.getInputBox(PROPERTY_STORY_EYES,true).setVisible(true);
					w.getTextInput(PROPERTY_STORY_EXPR,true).setText(line.text);
					w.getTextInput(PROPERTY_STORY_EYES,true).setText(line.text2);
				}
				else if(line.action == 14 || line.action == 13)
				{
					w.getInputBox(PROPERTY_STORY_TEXT,true).setVisible(true);
					w.getTextInput(PROPERTY_STORY_TEXT,true).setText(line.text);
				}
				else if(line.action == 16)
				{
					w.getInputBox(PROPERTY_STORY_COLOR,true).setVisible(true);
					w.getTextInput(PROPERTY_STORY_COLOR,true).setText(MiscUtils.toHex(line.value));
				}
			}
		}

		// The width and height rows show the level's current dimensions as plain numbers.
		if(widgetIndex == BUTTON_LEVEL_SIZE_H)
		{
			w.getLabel(widgetIndex,false).setText(String.valueOf(level.width));
		}
		else if(widgetIndex == BUTTON_LEVEL_SIZE_V)
		{
			w.getLabel(widgetIndex,false).setText(String.valueOf(level.height));
		}
		return 0;
	}

	/**
	 * Swaps in a new level only when it differs, and hands it to the palette too, so the board and
	 * the lists edit the same object. This changes no list, so callers rebuild the menu
	 * afterwards.
	 */
	public int setLevel(Level _level)
	{
		if(level != _level)
		{
			level = _level;
			palette.setLevel(_level);
		}
		return 0;
	}

	/**
	 * Formats a number digit by digit: thousands, hundreds, tens and units, then up to three
	 * decimals, each decimal cut off rather than rounded. Leading zero digits are dropped until
	 * one is nonzero, but the units digit is always written, and places above 3 give three
	 * decimals. For -123.45 with places 1, the sign is written and f becomes 123.45; then th=0,
	 * h=1, t=2, i=3 and e=4, giving -123.4.
	 */
	public String formatFloat(float f,int places)
	{
		String str = "";
		if(f < 0)
		{
			f *= -1;
			str += "" + "-";
		}
		int th = (int)(f/1000);
		f = f - th*1000;
		int h = (int)(f/100);
		f = f - h *100;
		int t = (int)(f/10);
		f = f - t*10;
		int i = (int)(f);
		f = f - i;
		int e = (int)(f/0.1f);
		f = f - e*0.1f;
		int s = (int)(f/0.01f);
		f = f - s*0.01f;
		int th2 = (int)(f/0.001f);

		boolean done = false;

		if(th > 0)
		{
			str += String.valueOf(th);
			done = true;
		}
		if(h > 0 || done)
		{
			str += String.valueOf(h);
			done = true;
		}
		if(t > 0 || done)
		{
			str += String.valueOf(t);
			done = true;
		}
		str += String.valueOf(i);

		if(places > 0)
		{
			str += "." + String.valueOf(e);
		}
		if(places > 1)
		{
			str += String.valueOf(s);
		}
		if(places > 2)
		{
			str += String.valueOf(th2);
		}
		return str;
	}

	/**
	 * Turns a level flag into the YES or NO label the toggle rows show.
	 */
	public String yesNo(boolean _bool)
	{
		String str= "NO";
		if(_bool)
		{
			str = "YES";
		}
		return str;
	}

	/**
	 * Handles the events create listens for: 1001 leaves the editor, TEXT_REQUEST takes a
	 * confirmed load and TEXT_SAVE saves.
	 */
	@Override
	public int onEvent(int eventType, TouchEvent e, TouchEvent auxEvent, TouchEvent auxEvent2)
	{
		if(eventType == 1001)
		{
			leaveEditor();
		}
		else if(eventType == TEXT_REQUEST)// load
		{
			if(e != null && e.isConfirmed())
			{
				// Makes the level for the index the loader's event carries the current level.
				setLevel(Level.getLevelCopy(e.getIndex()));
				if(level.levelNumber >= 0)
				{
					// For a level with a nonnegative number, the number and the selected set are
					// recorded with AdventureSmash. create later asks AdventureSmash for the last
					// set and level number when it has no level.
					AdventureSmash.setLastRequest(level.levelNumber,Level.getSelectedSetIndex());
				}
				rebuildMenu();
			}
		}
		else if(eventType == TEXT_SAVE)
		{
			// The menu is rebuilt after saving, since its Save row depends on level.isPlayable.
			level.save();
			if(level.levelNumber >= 0)
			{
				AdventureSmash.setLastRequest(level.levelNumber,Level.getSelectedSetIndex());
			}
			rebuildMenu();
		}
		return 0;
	}

	/**
	 * Creates every widget once. Each addRow under a list makes a row keyed by its id, and the
	 * rebuild methods later choose which rows appear and how many times. Depths order the layers:
	 * the board area at -1, the property panel at 2, the cancel overlay at 3 and the tool list at
	 * 4.
	 */
	@Override
	public int buildLayout()
	{
		Widget2 root = landscapeLayout();
		// The menu list fills the left 160 pixels. Its rows are 47 high, except the 52-high
		// mission id row.
		Widget2 menuList = Widget2.addList(Widget2.addBox(root, 0.0f, 0.0f, 160.0f, 640.0f, 16, 100, 6710886), 0.0f, 0.0f, 160.0f, 640.0f, 24, WIDGET_MENU,
				false);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVE), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVE,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVE, "Save", "txt",
				20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVEAS), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVEAS,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_SAVEAS, "Save as",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_LOAD), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_LOAD,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_LOAD, "Load", "txt",
				20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TEST), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TEST,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TEST, "Test", "txt",
				20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_NEW), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_NEW,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_NEW, "New", "txt",
				20.0f, 16777215, 0, 0, true);
		// Mission row: a fixed caption over a second label, id PROPERTY_MISSION_ID, which
		// updateWidget sets to the level number or ?.
		Widget2 missionRow = Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 52.0f, 0, PROPERTY_MISSION_ID);
		Widget2.addBox(missionRow, 0.0f, 1.0f, 160.0f, 50.0f, 0, 0, 16777215);
		Widget2.addLabel(missionRow, 0.0f, 1.0f, 160.0f, 25.0f, 0, 1, "Mission Id", "txt", 20.0f, 0, 0, 0, true);
		Widget2.addLabel(Widget2.addBox(missionRow, 0.0f, 26.0f, 160.0f, 25.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 25.0f, 0, PROPERTY_MISSION_ID, "?", "txt", 20.0f,
				16777215, -1, 0, false);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_GENERAL), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_GENERAL,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_GENERAL, "Settings",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_PLAYER), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_PLAYER,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_PLAYER, "Player",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_ENEMY), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_ENEMY,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_ENEMY, "Enemy", "txt",
				20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_LEVEL), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_LEVEL,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_LEVEL, "Board Shape",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_TOKEN), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_TOKEN,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_TOKEN, "Tokens",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_OBSTACLE), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_OBSTACLE,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_OBSTACLE, "Blockers",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(menuList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_STORY), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_STORY,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_MODE_STORY, "Story", "txt",
				20.0f, 16777215, 0, 0, true);
		// The property panel box comes first, so the overlay and the tool list stand over it.
		Widget2 propertyBox = Widget2.addBox(root, 0.0f, 0.0f, 642.0f, 640.0f, 8, WIDGET_PROPERTY, 6710886).setVisible(false).setDepth(2);
		// The overlay covers the whole 960 by 640 screen and starts hidden at alpha 0. Its button
		// carries BUTTON_CANCEL_TOOL to onClick.
		Widget2.addButton(Widget2.addBox(root, 0.0f, 0.0f, 960.0f, 640.0f, 0, BUTTON_CANCEL_TOOL, 0).setVisible(false).setAlpha(0.0f).setDepth(3), 0.0f, 0.0f, 960.0f, 640.0f, 0, BUTTON_CANCEL_TOOL,
				"", "", false, 0.0f, false);
		// The tool list box is 162 wide and starts hidden. setState shows it for the board modes
		// and for pickers.
		Widget2 toolList = Widget2.addList(Widget2.addBox(root, 0.0f, 0.0f, 162.0f, 640.0f, 8, TOOL_LIST_BOX, 6710886).setVisible(false).setDepth(4), 0.0f, 0.0f, 160.0f, 640.0f,
				8, TOOL_LIST, false);
		// Width and height rows: the minus and plus buttons use the same back-arrow image, the
		// plus one flipped horizontally, around a label that updateWidget sets to the size.
		Widget2 widthRow = Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 77.0f, 0, BUTTON_LEVEL_SIZE_H);
		Widget2.addBox(widthRow, 0.0f, 1.0f, 160.0f, 75.0f, 0, 0, 16777215);
		Widget2.addLabel(widthRow, 0.0f, 1.0f, 160.0f, 25.0f, 0, 1, "Width", "txt", 20.0f, 0, 0, 0, true);
		Widget2.addButton(widthRow, 0.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_H_MINUS, "art/developer/button_back", "", false, 0.0f, false);
		Widget2.addLabel(widthRow, 55.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_H, "?", "txt", 20.0f, 0, -1, 0, false);
		Widget2.addButton(widthRow, 110.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_H_PLUS, "art/developer/button_back", "", false, 0.0f, false)
				.setFlip(true, false);
		Widget2 heightRow = Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 77.0f, 0, BUTTON_LEVEL_SIZE_V);
		Widget2.addBox(heightRow, 0.0f, 1.0f, 160.0f, 75.0f, 0, 0, 16777215);
		Widget2.addLabel(heightRow, 0.0f, 1.0f, 160.0f, 25.0f, 0, 1, "Height", "txt", 20.0f, 0, 0, 0, true);
		Widget2.addButton(heightRow, 0.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_V_MINUS, "art/developer/button_back", "", false, 0.0f, false);
		Widget2.addLabel(heightRow, 55.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_V, "?", "txt", 20.0f, 0, -1, 0, false);
		Widget2.addButton(heightRow, 110.0f, 26.0f, 50.0f, 50.0f, 0, BUTTON_LEVEL_SIZE_V_PLUS, "art/developer/button_back", "", false, 0.0f, false)
				.setFlip(true, false);
		// The board-shape tool buttons pair a label with a small icon.
		Widget2 tokenInButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_IN), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_IN,
				"art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(tokenInButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, BUTTON_TOKEN_IN, "Token in", "txt", 18.0f, 16777215, 0, 2, true);
		Widget2.addImage(tokenInButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, 0, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2 tokenStopButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_OUT), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_OUT,
				"art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(tokenStopButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, BUTTON_TOKEN_OUT, "Token stop", "txt", 18.0f, 16777215, 0, 2, true);
		Widget2.addImage(tokenStopButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, 0, "art/redx", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_EDIT), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_EDIT,
				"art/developer/button_dark", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_EDIT, "Edit board",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2 levelTokenButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_LEVEL), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_LEVEL,
				"art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(levelTokenButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, BUTTON_TOKEN_LEVEL, "Token: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(levelTokenButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, BUTTON_TOKEN_LEVEL, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2 levelObstacleButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_SELECT), 0.0f, 0.0f, 160.0f, 47.0f, 0, BUTTON_TOKEN_SELECT,
				"art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(levelObstacleButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, BUTTON_TOKEN_SELECT, "Token: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(levelObstacleButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, BUTTON_TOKEN_SELECT, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		// Picker rows share one layout: a button with a label and, for entries that have art, an
		// image that updateWidget sets.
		Widget2 colorButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_GOALITEM), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_GOALITEM,
				"art/developer/button_menu_small", "", false, 0.0f, false);
		Widget2.addLabel(colorButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, SELECT_GOALITEM, "Color: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(colorButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, SELECT_GOALITEM, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2 dragTokenButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, DRAG_ATTACK), 0.0f, 0.0f, 160.0f, 47.0f, 0, DRAG_ATTACK,
				"art/developer/button_menu_small", "", false, 0.0f, false);
		Widget2.addLabel(dragTokenButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, DRAG_ATTACK, "Token: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(dragTokenButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, DRAG_ATTACK, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2 dragBlockerButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, DRAG_OBSTACLE), 0.0f, 0.0f, 160.0f, 47.0f, 0, DRAG_OBSTACLE,
				"art/developer/button_menu_small", "", false, 0.0f, false);
		Widget2.addLabel(dragBlockerButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, DRAG_OBSTACLE, "Blocker: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(dragBlockerButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, DRAG_OBSTACLE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_GEAR), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_GEAR,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_GEAR,
				"Weapon: ", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ABILITY), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ABILITY,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ABILITY,
				"Ability: ", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 powerButton = Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_POWER), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_POWER,
				"art/developer/button_menu_small", "", false, 0.0f, false);
		Widget2.addLabel(powerButton, 0.0f, 0.0f, 110.0f, 47.0f, 0, SELECT_POWER, "Power: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(powerButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, SELECT_POWER, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ACTION), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ACTION,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_ACTION, "Ai: ",
				"txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_CHARACTER), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_CHARACTER,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_CHARACTER,
				"Character: ", "txt", 20.0f, 16777215, 0, 0, true);
		// The dialog action row is 200 wide, wider than the 160 of the other picker rows.
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 200.0f, 47.0f, 0, SELECT_DIALOGACTION), 0.0f, 0.0f, 200.0f, 47.0f, 0, SELECT_DIALOGACTION,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 200.0f, 47.0f, 0, SELECT_DIALOGACTION,
				"Action: ", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_OFFSET), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_OFFSET,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_OFFSET,
				"Offscreen: ", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(Widget2.addRow(toolList, 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_BACKGROUND), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_BACKGROUND,
				"art/developer/button_menu_small", "", false, 0.0f, false), 0.0f, 0.0f, 160.0f, 47.0f, 0, SELECT_BACKGROUND,
				"Offscreen: ", "txt", 20.0f, 16777215, 0, 0, true);
		// The property list fills the 640-wide panel. Most of its rows have a caption in the left
		// 160 pixels and controls to the right.
		Widget2 propertyList = Widget2.addList(propertyBox, 0.0f, 0.0f, 640.0f, 640.0f, 8, PROPERTY_LEVEL, false);
		Widget2 nameRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_TITLE);
		Widget2.addBox(nameRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(nameRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Name:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(nameRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_TITLE, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 objectiveRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_OBJECTIVE);
		Widget2.addBox(objectiveRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(objectiveRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Objective:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(objectiveRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_OBJECTIVE, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 endTextRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_ENDING);
		Widget2.addBox(endTextRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(endTextRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "End text:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(endTextRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_ENDING, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 backgroundRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_BACKGROUND);
		Widget2.addBox(backgroundRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(backgroundRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Background:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addBox(backgroundRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_BACKGROUND, "?", "txt", 20.0f,
				16777215, 0, 1, false);
		Widget2 cinematicRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_CINEMATIC);
		Widget2.addBox(cinematicRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(cinematicRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Cinematic:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(cinematicRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_CINEMATIC, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 soundRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_SOUNDSTART);
		Widget2.addBox(soundRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(soundRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Start Sound:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(soundRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, PROPERTY_SOUNDSTART, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 star1Row = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_STAR1);
		Widget2.addBox(star1Row, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(star1Row, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "1st Star:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(star1Row, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STAR1, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 star2Row = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_STAR2);
		Widget2.addBox(star2Row, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(star2Row, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "2nd Star:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(star2Row, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STAR2, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 star3Row = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_STAR3);
		Widget2.addBox(star3Row, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(star3Row, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "3rd Star:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(star3Row, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STAR3, "?", "txt", 20.0f,
				16777215, -1, 1);
		// The gear button and the health caption both sit at x 320, with the health input at 480.
		// updateWidget shows either the gear button or the health pair, by reward type.
		Widget2 rewardRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_REWARD);
		Widget2.addBox(rewardRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(rewardRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Reward:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(rewardRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_TOGGLE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_TOGGLE, "YES", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(rewardRow, 320.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_GEAR, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_GEAR, "Gear", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(rewardRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_CURRENCY, "Health reward:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(rewardRow, 480.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_CURRENCY, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_REWARD_CURRENCY, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 goalRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_GOAL);
		Widget2.addBox(goalRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(goalRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Goal:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(goalRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_GOAL_TOGGLE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_GOAL_TOGGLE, "None", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(goalRow, 320.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_ADDGOAL, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_ADDGOAL, "Add goal", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 scoreGoalRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_GOAL_SCORE);
		Widget2.addBox(scoreGoalRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(scoreGoalRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Score Goal:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(scoreGoalRow, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_GOAL_SCORE, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 scoreImageRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_GOAL_SCORE_IMAGE);
		Widget2.addBox(scoreImageRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(scoreImageRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Score Image:", "txt", 18.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(scoreImageRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 480.0f, 45.0f, 0, PROPERTY_GOAL_SCORE_IMAGE, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 scoreStartRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_GOAL_SCORE_START);
		Widget2.addBox(scoreStartRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(scoreStartRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Score start Image:", "txt", 18.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(scoreStartRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 480.0f, 45.0f, 0, PROPERTY_GOAL_SCORE_START, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 scoreEndRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_GOAL_SCORE_END);
		Widget2.addBox(scoreEndRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(scoreEndRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Score end image:", "txt", 18.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(scoreEndRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 480.0f, 45.0f, 0, PROPERTY_GOAL_SCORE_END, "?", "txt", 20.0f,
				16777215, -1, 1);
		// Goal rows keep the left 160 pixels for the caption, with the remove button at x 5 over
		// it. The type button, with label and image, starts at 160.
		Widget2 collectRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_COLLECT);
		Widget2.addBox(collectRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(collectRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Collect:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 collectButton = Widget2.addButton(collectRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_COLLECT_TYPE, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(collectButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_COLLECT_TYPE, "token: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(collectButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_COLLECT_TYPE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(collectRow, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, "Amount:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(collectRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, 3, 0), 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_COLLECT_COUNT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(collectRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_COLLECT_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2 clearRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_CLEAR);
		Widget2.addBox(clearRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(clearRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Clear:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 clearButton = Widget2.addButton(clearRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_CLEAR_TYPE, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(clearButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_CLEAR_TYPE, "*: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(clearButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_CLEAR_TYPE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(clearRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, 2, "Amount:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(clearRow, 480.0f, 1.0f, 160.0f, 45.0f, 0, 3, 0), 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_CLEAR_COUNT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(clearRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_CLEAR_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2 fillRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_FILL);
		Widget2.addBox(fillRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(fillRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Fill:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 fillButton = Widget2.addButton(fillRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_FILL_TYPE, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(fillButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_FILL_TYPE, "*: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(fillButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_FILL_TYPE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(fillRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, 2, "Amount:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(fillRow, 480.0f, 1.0f, 160.0f, 45.0f, 0, 3, 0), 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_FILL_COUNT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(fillRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_FILL_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2 numberRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_FINDING);
		Widget2.addBox(numberRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(numberRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Number:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 numberButton = Widget2.addButton(numberRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_FINDING_ID, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(numberButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_FINDING_ID, "*: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(numberButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_FINDING_ID, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(numberRow, 320.0f, 1.0f, 80.0f, 45.0f, 0, 2, "Min:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(numberRow, 400.0f, 1.0f, 80.0f, 44.0f, 0, 3, 0), 0.0f, 1.0f, 80.0f, 45.0f, 0, PROPERTY_FINDING_MIN, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addLabel(numberRow, 480.0f, 1.0f, 80.0f, 45.0f, 0, 4, "Max:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(numberRow, 560.0f, 1.0f, 80.0f, 45.0f, 0, 5, 0), 0.0f, 1.0f, 80.0f, 45.0f, 0, PROPERTY_FINDING_MAX, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(numberRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_FINDING_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2 empowerRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_EMPOWER);
		Widget2.addBox(empowerRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(empowerRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Empower:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 empowerButton = Widget2.addButton(empowerRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_EMPOWER_TYPE, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(empowerButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_EMPOWER_TYPE, "token: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(empowerButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_EMPOWER_TYPE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(empowerRow, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, "Amount:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(empowerRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, 3, 0), 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_EMPOWER_COUNT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(empowerRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_EMPOWER_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2 forceHpRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_FORCEHP);
		Widget2.addBox(forceHpRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(forceHpRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Force HP bar:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(forceHpRow, 160.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_FORCEHP_TOGGLE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_FORCEHP_TOGGLE, "*", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 combatRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_COMBAT);
		Widget2.addBox(combatRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(combatRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Combat:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(combatRow, 160.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_COMBAT_TOGGLE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_COMBAT_TOGGLE, "NO", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 powerTutRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_POWERTUT);
		Widget2.addBox(powerTutRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(powerTutRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Power Tut: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(powerTutRow, 160.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_POWERTUT_TYPE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_POWERTUT_TYPE, "NONE", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 swapRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_SWAP);
		Widget2.addBox(swapRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(swapRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Swap turns:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(swapRow, 160.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_SWAP_TOGGLE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 47.0f, 0, PROPERTY_SWAP_TOGGLE, "Yes", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 turnsRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_TURN);
		Widget2.addBox(turnsRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(turnsRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Turns:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(turnsRow, 160.0f, 1.0f, 160.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_TURN, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 seedsRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_DROPS);
		Widget2.addBox(seedsRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(seedsRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_DROPS, "Drop seeds:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(seedsRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_DROPS_ADD, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_DROPS_ADD, "Add", "txt", 20.0f, 16777215, 0, 0, true);
		// Turn rows hold seed and count inputs, each in a box whose caption sits 80 pixels to its
		// left, a remove button at x 5, and an Add button over the caption area. updateWidget
		// shows either the inputs and the remove button or the Add button.
		Widget2 turnRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_DROP_TURN);
		Widget2.addBox(turnRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(turnRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_DROP_TURN, "Turn:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2 seedBox = Widget2.addBox(turnRow, 240.0f, 1.0f, 160.0f, 44.0f, 0, PROPERTY_SEED_seed, 0);
		Widget2.addLabel(seedBox, -80.0f, 1.0f, 80.0f, 45.0f, 0, 2, "seed:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(seedBox, 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_SEED_seed, "?", "txt", 20.0f, 16777215, -1, 1);
		Widget2 countBox = Widget2.addBox(turnRow, 480.0f, 1.0f, 80.0f, 45.0f, 0, PROPERTY_SEED_drop, 0);
		Widget2.addLabel(countBox, -80.0f, 1.0f, 80.0f, 45.0f, 0, 4, "count:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(countBox, 0.0f, 1.0f, 80.0f, 45.0f, 0, PROPERTY_SEED_drop, "?", "txt", 20.0f, 16777215, -1, 1);
		Widget2.addButton(turnRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_DROP, "art/redx", "", false, 0.0f, false);
		Widget2.addLabel(Widget2.addButton(turnRow, 0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_ADDSEED, "art/developer/button_dark", "", false, 0.0f, false), 0.0f,
				0.0f, 160.0f, 45.0f, 0, PROPERTY_ADDSEED, "Add", "txt", 20.0f, 16777215, 0, 1, true);
		Widget2 tokensRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_TOKENS);
		Widget2.addBox(tokensRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(tokensRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, PROPERTY_TOKENS, "Token:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(tokensRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_TOKEN, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_TOKEN, "Add", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 tokenRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, PROPERTY_TOKENWEIGHT);
		Widget2.addBox(tokenRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(tokenRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Token:", "txt", 20.0f, 16777215, 0, 2, false);
		Widget2 tokenTypeButton = Widget2.addButton(tokenRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_TOKENTYPE, "art/developer/button_dark", "", false, 0.0f, false);
		Widget2.addLabel(tokenTypeButton, 0.0f, 0.0f, 110.0f, 45.0f, 0, PROPERTY_TOKENTYPE, "*: ", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addImage(tokenTypeButton, 15.0f, 0.0f, 30.0f, 30.0f, 22, PROPERTY_TOKENTYPE, "art/star", -1, 0.0f, 0.0f, 1.0f, 1.0f);
		Widget2.addLabel(tokenRow, 320.0f, 1.0f, 160.0f, 45.0f, 0, 2, "Weight:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(tokenRow, 480.0f, 1.0f, 80.0f, 45.0f, 0, 3, 0), 0.0f, 1.0f, 80.0f, 45.0f, 0, PROPERTY_TOKENWEIGHT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addButton(tokenRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_REMOVE, "art/redx", "", false, 0.0f, false);
		// Character rows, shared by player and enemy mode; which ones appear is decided by
		// rebuildProperties.
		Widget2 characterNameRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_NAME);
		Widget2.addBox(characterNameRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(characterNameRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Name:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(characterNameRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, CHARACTER_NAME, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 characterRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_TYPE);
		Widget2.addBox(characterRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(characterRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Character:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(characterRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_TYPE, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_TYPE, "", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 entranceRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_LOCATION);
		Widget2.addBox(entranceRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(entranceRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Entrance:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(entranceRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_LOCATION, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_LOCATION, "None", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 healthRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_MAXHP);
		Widget2.addBox(healthRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(healthRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Health:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addTextInput(Widget2.addBox(healthRow, 160.0f, 1.0f, 479.0f, 45.0f, 0, 2, 0), 0.0f, 0.0f, 479.0f, 45.0f, 0, CHARACTER_MAXHP, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2 weaponRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_WEAPON);
		Widget2.addBox(weaponRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(weaponRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Weapon:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(weaponRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_WEAPON, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_WEAPON, "None", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 abilitiesRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_ABILITIES);
		Widget2.addBox(abilitiesRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(abilitiesRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Abilities:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(abilitiesRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ADD_ABILITY, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ADD_ABILITY, "Add", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 abilityRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_ABILITY);
		Widget2.addBox(abilityRow, 160.0f, 1.0f, 480.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(abilityRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Ability:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addButton(abilityRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, CHARACTER_ABILITY_REMOVE, "art/redx", "", false, 0.0f, false);
		Widget2.addLabel(Widget2.addButton(abilityRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ABILITY, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ABILITY, "", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 aiRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_ACTION);
		Widget2.addBox(aiRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(aiRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Ai:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(aiRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ACTION, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ACTION, "None", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 hpBarRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_HPBAR);
		Widget2.addBox(hpBarRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(hpBarRow, 0.0f, 1.0f, 160.0f, 45.0f, 0, 1, "Force HP Bar:", "txt", 20.0f, 16777215, 0, 2, true);
		Widget2.addLabel(Widget2.addButton(hpBarRow, 160.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_HPBAR, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_HPBAR, "None", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2 addCharacterRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 47.0f, 0, CHARACTER_ADD);
		Widget2.addBox(addCharacterRow, 0.0f, 1.0f, 640.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(Widget2.addButton(addCharacterRow, 0.0f, 0.0f, 160.0f, 45.0f, 0, CHARACTER_ADD, "art/developer/button_dark", "", false, 0.0f, false), 0.0f,
				0.0f, 160.0f, 45.0f, 0, CHARACTER_ADD, "Add", "txt", 20.0f, 16777215, 0, 0, true);
		// The story header's captions sit at x 105, 170 and 345, above the time input, the action
		// button and the option controls of each story row.
		Widget2 storyHeaderRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 690.0f, 47.0f, 0, PROPERTY_STORY_LEVEL);
		Widget2.addBox(storyHeaderRow, 0.0f, 1.0f, 690.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(storyHeaderRow, 105.0f, 0.0f, 60.0f, 45.0f, 0, 1, "time", "txt", 20.0f, 16777215, 0, 1, true);
		Widget2.addLabel(storyHeaderRow, 170.0f, 0.0f, 170.0f, 45.0f, 0, 2, "action", "txt", 20.0f, 16777215, 0, 1, true);
		Widget2.addLabel(storyHeaderRow, 345.0f, 0.0f, 170.0f, 45.0f, 0, 3, "options", "txt", 20.0f, 16777215, 0, 1, true);
		Widget2 addStoryRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 690.0f, 47.0f, 0, PROPERTY_ADDSTORY);
		Widget2.addBox(addStoryRow, 0.0f, 1.0f, 690.0f, 45.0f, 0, 0, 17612);
		Widget2.addLabel(Widget2.addButton(addStoryRow, 5.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_ADD, "art/developer/button_dark", "", false, 0.0f, false), 0.0f,
				0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_ADD, "Add", "txt", 20.0f, 16777215, 0, 0, true);
		// Story rows lay the option controls over one another from x 345. The character button and
		// a 345-wide text input are there, along with a 100-wide color input and a 150-wide
		// expression input, with the eyes input and flip button at 500 and the offset button at
		// 510. updateWidget shows only the set the line's action needs.
		Widget2 storyRow = Widget2.addRow(propertyList, 0.0f, 0.0f, 690.0f, 47.0f, 0, PROPERTY_STORY_TURNS);
		Widget2.addBox(storyRow, 0.0f, 1.0f, 690.0f, 45.0f, 0, 0, 17612);
		Widget2.addTextInput(Widget2.addBox(storyRow, 105.0f, 1.0f, 60.0f, 45.0f, 0, 2, 0), 0.0f, 1.0f, 60.0f, 45.0f, 0, PROPERTY_STORY_LINE, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addLabel(Widget2.addButton(storyRow, 170.0f, 0.0f, 170.0f, 45.0f, 0, PROPERTY_STORY_SPEAKER, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 170.0f, 45.0f, 0, PROPERTY_STORY_SPEAKER, "", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(storyRow, 345.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_CHARACTER, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_CHARACTER, "", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addLabel(Widget2.addButton(storyRow, 510.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_OFFSET, "art/developer/button_dark", "", false, 0.0f, false),
				0.0f, 0.0f, 160.0f, 45.0f, 0, PROPERTY_STORY_OFFSET, "", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addTextInput(Widget2.addBox(storyRow, 345.0f, 1.0f, 345.0f, 45.0f, 0, PROPERTY_STORY_TEXT, 0), 0.0f, 0.0f, 345.0f, 45.0f, 0, PROPERTY_STORY_TEXT, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addTextInput(Widget2.addBox(storyRow, 345.0f, 1.0f, 100.0f, 45.0f, 0, PROPERTY_STORY_COLOR, 0), 0.0f, 0.0f, 100.0f, 45.0f, 0, PROPERTY_STORY_COLOR, "000000", "txt",
				20.0f, 16777215, -1, 1);
		Widget2.addTextInput(Widget2.addBox(storyRow, 345.0f, 1.0f, 150.0f, 45.0f, 0, PROPERTY_STORY_EXPR, 0), 0.0f, 0.0f, 150.0f, 45.0f, 0, PROPERTY_STORY_EXPR, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addTextInput(Widget2.addBox(storyRow, 500.0f, 1.0f, 150.0f, 45.0f, 0, PROPERTY_STORY_EYES, 0), 0.0f, 0.0f, 150.0f, 45.0f, 0, PROPERTY_STORY_EYES, "?", "txt", 20.0f,
				16777215, -1, 1);
		Widget2.addLabel(Widget2.addButton(storyRow, 500.0f, 0.0f, 80.0f, 47.0f, 0, PROPERTY_STORY_FLIP, "art/developer/button_dark", "", false, 0.0f, false), 0.0f,
				0.0f, 80.0f, 47.0f, 0, PROPERTY_STORY_FLIP, "loop", "txt", 20.0f, 16777215, 0, 0, true);
		Widget2.addButton(storyRow, 5.0f, 0.0f, 45.0f, 45.0f, 104, PROPERTY_REMOVE_TURNS, "art/redx", "", false, 0.0f, false);
		Widget2.addButton(storyRow, 55.0f, 0.0f, 46.0f, 46.0f, 104, PROPERTY_ADD_TURNS, "art/developer/plus", "", false, 0.0f, false);
		// Empty 320-high row that rebuildProperties inserts last in general and story mode,
		// leaving space after the final row.
		Widget2.addRow(propertyList, 0.0f, 0.0f, 640.0f, 320.0f, 0, PROPERTY_AREA_LEVEL);
		// Two larger tile sizes: 67 × 1.062 ≈ 71.15 and 67 × 1.18 ≈ 79.06 pixels.
		float bigTile = 67.0f * 1.062f;
		float hugeTile = 67.0f * 1.18f;
		// Node 11 is the board area that create hands to GameBoard.setup. Its 9×8 size in 67-pixel
		// tiles matches the block grid below. Below zero in depth, as the GameBoard that takes its
		// place, it is drawn under the property panel, which stands over its left part.
		Widget2 board = Widget2.addBox(root, 160.0f, 0.0f, 640.0f, 640.0f, 0, 10, 1157683).setDepth(-1)
				.addChild(0.0f, 0.0f, 9.0f * 67.0f, 8.0f * 67.0f, 131198, 11, null);
		// Node 1001 is sized to the board and holds node 1002, one 67-pixel tile; nodes 1003 and
		// 1004 take the two larger tile sizes.
		board.addChild(0.0f, 0.0f, 9.0f * 67.0f, 8.0f * 67.0f, 0, 1001, null).addChild(0.0f, 0.0f, 67.0f, 67.0f, 0, 1002, null);
		board.addChild(0.0f, 0.0f, bigTile, bigTile, 0, 1003, null);
		board.addChild(0.0f, 0.0f, hugeTile, hugeTile, 0, 1004, null);
		Widget2 blocks = Widget2.addGroup(board, 0.0f, 0.0f, 9.0f * 67.0f, 8.0f * 67.0f, 0, 1000);
		// Fills group 1000 with a grid of 9 columns and 8 rows of block images at 67-pixel steps.
		// Ids are 1100 + 9x + y, so x 2, y 3 gives 1121. With only 8 rows, each column's ninth id
		// goes unused, and the ids run from 1100 to 1179.
		for(int x = 0; x < 9; x++)
		{
			for(int y = 0; y < 8; y++)
			{
				Widget2.addImage(blocks, x * 67.0f, y * 67.0f, 67.0f, 67.0f, 0, y + 1100 + x * 9, "art/block", -1, 0.0f, 0.0f,
						1.0f, 1.0f);
			}
		}
		// Lays the whole tree out once, at time 0, after all widgets exist.
		updateLayout(0.0f);
		return 0;
	}

	/**
	 * Switches editor mode. The old mode's scroll offset and palette selection are saved before
	 * palette.setMode runs. The palette gets its matching mode: 4 for level, 2 for token, 3 for
	 * obstacle, 1 otherwise. Then the saved values for the new mode are restored, and player and
	 * enemy mode set selectedPlayer and scroll the property list to the top. rebuildMenu runs
	 * last. Leaving token mode scrolled to 200 and coming back sets the offset to 200 again.
	 */
	public int setMode(int newMode)
	{
		if(mode != newMode)
		{
			int oldMode = mode;
			mode = newMode;

			SnapScrollList scroll = findList(TOOL_LIST,true);

			if(oldMode == MODE_OBSTACLE)
			{
				scoreGoal = scroll.getScrollOffset();
				savedIndex = palette.selectedIndex;
			}
			else if(oldMode == MODE_TOKEN)
			{
				savedZoom = scroll.getScrollOffset();
				savedPage = palette.selectedIndex;
			}

			if(mode == MODE_LEVEL)
			{
				palette.setMode(4);
			}
			else if(mode == MODE_TOKEN)
			{
				palette.setMode(2);
			}
			else if(mode == MODE_OBSTACLE)
			{
				palette.setMode(3);
			}
			else
			{
				palette.setMode(1);
			}

			if(mode == MODE_PLAYER)
			{
				selectedPlayer = 0;
			}
			else if(mode == MODE_ENEMY)
			{
				selectedPlayer = 1;
			}

			if(newMode == MODE_OBSTACLE)
			{
				scroll.setScrollOffset(scoreGoal);
				palette.setSelected(savedIndex);
			}
			else if(newMode == MODE_TOKEN)
			{
				scroll.setScrollOffset(savedZoom);
				palette.setSelected(savedPage);
			}
			else if(newMode == MODE_PLAYER || newMode == MODE_ENEMY)
			{
				this.<SnapScrollList>findList(PROPERTY_LEVEL,true).setScrollOffset(0.0f);
			}
			rebuildMenu();
		}
		return 0;
	}

	/**
	 * Highlights a board tool row when the palette's selected index equals toBitmask, which is 1,
	 * 2 or 3 for the fixed tools and the row index for token and obstacle rows.
	 */
	public int styleLevelButton(PooledSlotWidget menu,int index,int toBitmask)
	{
		if(palette.selectedIndex == toBitmask)
		{
			menu.getButton(index, false).setImage("art/developer/button_med");
			menu.getButton(index, false).setHighlighted(true);
		}
		else
		{
			menu.getButton(index, false).setImage("art/developer/button_dark");
			menu.getButton(index, false).setHighlighted(false);
		}
		return 0;
	}

	/**
	 * Writes the picked entry into the field recorded by selectTool: selectedWidget names the
	 * property and selectedIndex the row. Branches that check for null leave the level unchanged
	 * on a Cancel or Erase row, yet the picker closes in every case. Reward gear follows the
	 * reward type, as in onClick.
	 */
	public int onPick(int index)
	{
		if(selectedWidget == PROPERTY_REWARD_GEAR)
		{
			int type = level.reward.type;
			if(type == 0)
			{
				level.reward.setGear(weapons[index]);
			}
			else if(type == 2)
			{
				level.reward.setGear(abilities[index]);
			}
			else if(type == 4)
			{
				level.reward.setGear(powers[index]);
			}
			refreshProperties();
		}
		else if(selectedWidget == PROPERTY_COLLECT_TYPE)
		{
			if(rewards[index] != null)
			{
				level.collectGoals[selectedIndex].color = rewards[index];
				refreshProperties();
			}
		}
		else if(selectedWidget == PROPERTY_CLEAR_TYPE)
		{
			if(palette.obstacles[index] != null)
			{
				// The obstacle's gridX is stored as the goal's blockId, the id updateWidget later
				// passes to BoardRules.getBlockerById.
				level.clearGoals[selectedIndex].blockId = palette.obstacles[index].gridX;
				refreshProperties();
			}
		}
		else if(selectedWidget == PROPERTY_FILL_TYPE)
		{
			if(palette.obstacles[index] != null)
			{
				level.fillGoals[selectedIndex].blockId = palette.obstacles[index].gridX;
				refreshProperties();
			}
		}
		else if(selectedWidget ==  PROPERTY_FINDING_ID)
		{
			if(palette.obstacles[index] != null)
			{
				level.numGoals[selectedIndex].blockId = palette.obstacles[index].gridX;
				refreshProperties();
			}
		}
		else if(selectedWidget == PROPERTY_EMPOWER_TYPE)
		{
			if(rewards[index] != null)
			{
				level.collectGoals[selectedIndex].color = rewards[index];
				refreshProperties();
			}
		}
		else if(selectedWidget == PROPERTY_TOKENTYPE)
		{
			if(palette.tokens[index] != null)
			{
				level.tokens[selectedIndex].token = palette.tokens[index];
				refreshProperties();
			}
		}
		else if(selectedWidget == CHARACTER_TYPE)
		{
			// Character, ability, ai and weapon picks go to level.players[selectedPlayer]; the ai
			// is stored by its name.
			level.players[selectedPlayer].character = characters[index];
			refreshProperties();
		}
		else if(selectedWidget == CHARACTER_ABILITY)
		{
			level.players[selectedPlayer].abilities[selectedIndex] = abilities[index];
			refreshProperties();
		}
		else if(selectedWidget == CHARACTER_ACTION)
		{
			level.players[selectedPlayer].ai = actions[index].getName();
			refreshProperties();
		}
		else if(selectedWidget == CHARACTER_WEAPON)
		{
			level.players[selectedPlayer].weapon = weapons[index];
			refreshProperties();
		}
		else if(selectedWidget == PROPERTY_STORY_SPEAKER)
		{
			// setAction takes the picked index among the 17 dialog actions, and the refresh then
			// shows the option controls for the new action.
			level.getStyle(selectedIndex).setAction(index);
			refreshProperties();
		}
		else if(selectedWidget == PROPERTY_STORY_CHARACTER)
		{
			level.getStyle(selectedIndex).text = characters[index].character;
			refreshProperties();
		}
		else if(selectedWidget == PROPERTY_STORY_OFFSET)
		{
			level.getStyle(selectedIndex).offset = index;
			refreshProperties();
		}
		else if(selectedWidget == PROPERTY_BACKGROUND)
		{
			// Slot 0 of pieces is unfilled, so picking it clears the background to an empty name.
			if(pieces[index] != null)
			{
				level.background = pieces[index].name;
			}
			else
			{
				level.background = "";
			}
			refreshProperties();
		}

		// Same as resetTool: the picker closes and the property panel comes back.
		selectedTool = TOOL_NONE;
		setState(TOOLSTATE_DRAG);
		return 0;
	}

	@Override
	public ChainedSubtractorF getType()
	{
		return sceneRoot;
	}

	/**
	 * Rebuilds the tool list. In the three board modes it lists the board tools, or one row per
	 * palette token or obstacle. Otherwise it lists the picker for selectedTool, or nothing for
	 * TOOL_NONE. With no level the list stays empty. palette.refresh runs after each rebuild.
	 */
	public int rebuildTools()
	{
		SnapScrollList scroll = findList(TOOL_LIST,true);
		scroll.clearLayoutInfo();
		if(level != null)
		{
			if(mode == MODE_LEVEL)
			{
				scroll.insertItems(BUTTON_LEVEL_SIZE_H, 1, -1);
				scroll.insertItems(BUTTON_LEVEL_SIZE_V, 1, -1);
				scroll.insertItems(BUTTON_TOKEN_IN, 1, -1);
				scroll.insertItems(BUTTON_TOKEN_OUT, 1, -1);
				scroll.insertItems(BUTTON_EDIT, 1, -1);
			}
			else if(mode == MODE_TOKEN)
			{
				scroll.insertItems(BUTTON_TOKEN_LEVEL, StringUtils.arrayLength(palette.getTokens()), -1);
			}
			else if(mode == MODE_OBSTACLE)
			{
				scroll.insertItems(BUTTON_TOKEN_SELECT, StringUtils.arrayLength(palette.getObstacles()), -1);
			}
			else
			{
				if(selectedTool == TOOL_REWARD)
				{
					scroll.insertItems(SELECT_GOALITEM, StringUtils.arrayLength(rewards), -1);
				}
				else if(selectedTool == TOOL_TOKEN)
				{
					scroll.insertItems(DRAG_ATTACK, StringUtils.arrayLength(palette.getTokens()), -1);
				}
				else if(selectedTool == TOOL_OBSTACLE)
				{
					scroll.insertItems(DRAG_OBSTACLE, StringUtils.arrayLength(palette.getObstacles()), -1);
				}
				else if(selectedTool == TOOL_WEAPON)
				{
					scroll.insertItems(SELECT_GEAR, StringUtils.arrayLength(weapons), -1);
				}
				else if(selectedTool == TOOL_POWER)
				{
					scroll.insertItems(SELECT_POWER, StringUtils.arrayLength(powers), -1);
				}
				else if(selectedTool == TOOL_ABILITY)
				{
					scroll.insertItems(SELECT_ABILITY, StringUtils.arrayLength(abilities), -1);
				}
				else if(selectedTool == TOOL_CHARACTER)
				{
					scroll.insertItems(SELECT_CHARACTER, StringUtils.arrayLength(characters), -1);
				}
				else if(selectedTool == TOOL_ACTION)
				{
					scroll.insertItems(SELECT_ACTION, StringUtils.arrayLength(actions), -1);
				}
				else if(selectedTool == TOOL_DIALOGACTION)
				{
					// The counts 17 and 6 set how many action and offset indices DialogAction is
					// asked to name.
					scroll.insertItems(SELECT_DIALOGACTION, 17, -1);
				}
				else if(selectedTool == TOOL_OFFSET)
				{
					scroll.insertItems(SELECT_OFFSET, 6, -1);
				}
				else if(selectedTool == TOOL_BACKGROUND)
				{
					scroll.insertItems(SELECT_BACKGROUND, StringUtils.arrayLength(pieces), -1);
				}
				// Only picker lists go back to the top; the board-mode lists keep the offset
				// setMode restored.
				scroll.setScrollOffset(0.0f);
			}
		}
		scroll.reset(false);
		palette.refresh();
		return 0;
	}

	/**
	 * Leaves for ChapterScene, storing the mode in savedMode first so the next create returns to
	 * it. Actions that setState may have queued on its three animated widgets are cleared first.
	 */
	public int leaveEditor()
	{
		savedMode = mode;

		findWidget(TOOL_LIST_BOX,true).clearActions(0);
		findWidget(WIDGET_PROPERTY,true).clearActions(0);
		findWidget(BUTTON_CANCEL_TOOL,true).clearActions(0);

		ChapterScene s = new ChapterScene();
		s.enter(false,false,false);
		return 0;
	}

	/**
	 * Rebuilds the property list for the current mode, and leaves it empty with no level or in a
	 * board mode. General mode adds the fixed rows, one turn row per drop turn, one row per token
	 * entry, the rows of the current goal type, then stars, flags, turns and the spacer. For goal
	 * type 3 with two clear goals, two PROPERTY_CLEAR rows appear, with parentIndex 0 and 1.
	 */
	public int rebuildProperties()
	{
		SnapScrollList scroll = findList(PROPERTY_LEVEL,true);
		scroll.clearLayoutInfo();

		if(level != null)
		{
			if(mode == MODE_GENERAL)
			{
				scroll.insertItems(PROPERTY_TITLE, 1, -1);
				scroll.insertItems(PROPERTY_OBJECTIVE, 1, -1);
				scroll.insertItems(PROPERTY_ENDING, 1, -1);
				scroll.insertItems(PROPERTY_BACKGROUND, 1, -1);
				scroll.insertItems(PROPERTY_CINEMATIC, 1, -1);
				scroll.insertItems(PROPERTY_SOUNDSTART, 1, -1);
				scroll.insertItems(PROPERTY_DROPS, 1, -1);

				if(level.drops != null)
				{
					scroll.insertItems(PROPERTY_DROP_TURN, level.maxDropId() + 1, -1);//one extra for plus row
				}

				scroll.insertItems(PROPERTY_TOKENS, 1, -1);
				if(level.tokens.length != 0)
				{
					scroll.insertItems(PROPERTY_TOKENWEIGHT, StringUtils.arrayLength(level.tokens), -1);
				}

				scroll.insertItems(PROPERTY_GOAL, 1, -1);

				int goalType = level.goalType;
				if(goalType == 1)
				{
					scroll.insertItems(PROPERTY_GOAL_SCORE, 1, -1);
					scroll.insertItems(PROPERTY_GOAL_SCORE_IMAGE, 1, -1);
					scroll.insertItems(PROPERTY_GOAL_SCORE_START, 1, -1);
					scroll.insertItems(PROPERTY_GOAL_SCORE_END, 1, -1);
				}
				else if(goalType == 2)
				{
					scroll.insertItems(PROPERTY_COLLECT, StringUtils.arrayLength(level.collectGoals), -1);
				}
				else if(goalType == 3)
				{
					scroll.insertItems(PROPERTY_CLEAR, StringUtils.arrayLength(level.clearGoals), -1);
				}
				else if(goalType == 4)
				{
					scroll.insertItems(PROPERTY_FILL, StringUtils.arrayLength(level.fillGoals), -1);
				}
				else if(goalType == 5)
				{
					scroll.insertItems(PROPERTY_FINDING, StringUtils.arrayLength(level.numGoals), -1);
				}
				else if(goalType == 6)
				{
					scroll.insertItems(PROPERTY_EMPOWER, StringUtils.arrayLength(level.collectGoals), -1);
				}
				
				scroll.insertItems(PROPERTY_STAR1, 1, -1);
				scroll.insertItems(PROPERTY_STAR2, 1, -1);
				scroll.insertItems(PROPERTY_STAR3, 1, -1);

				scroll.insertItems(PROPERTY_COMBAT,1,-1);
				scroll.insertItems(PROPERTY_POWERTUT,1,-1);
				scroll.insertItems(PROPERTY_SWAP,1,-1);
				scroll.insertItems(PROPERTY_FORCEHP,1,-1);
				scroll.insertItems(PROPERTY_TURN,1,-1);

				scroll.insertItems(PROPERTY_AREA_LEVEL, 1, -1);
			}
			else if(mode == MODE_STORY)
			{
				scroll.insertItems(PROPERTY_STORY_LEVEL,1,-1);
				scroll.insertItems(PROPERTY_STORY_TURNS, level.styles.size(), -1);
				scroll.insertItems(PROPERTY_ADDSTORY,1,-1);
				scroll.insertItems(PROPERTY_AREA_LEVEL, 1, -1);
			}
			else if(mode == MODE_PLAYER)
			{
				// Player mode shows the first player's type, health, weapon and abilities, with
				// the ability count from players[0]. The name, entrance, ai and HP bar rows appear
				// only in enemy mode.
				scroll.insertItems(CHARACTER_TYPE, 1, -1);
				scroll.insertItems(CHARACTER_MAXHP, 1, -1);
				scroll.insertItems(CHARACTER_WEAPON, 1, -1);
				scroll.insertItems(CHARACTER_ABILITIES, 1, -1);

				scroll.insertItems(CHARACTER_ABILITY, StringUtils.arrayLength(level.players[0].abilities), -1);
			}
			else if(mode == MODE_ENEMY)
			{
				// Enemy mode always shows the add or remove row, and shows the enemy's rows only
				// while a second player exists.
				scroll.insertItems(CHARACTER_ADD,1,-1);
				if(StringUtils.arrayLength(level.players) > 1)
				{
					scroll.insertItems(CHARACTER_NAME, 1, -1);
					scroll.insertItems(CHARACTER_TYPE, 1, -1);
					scroll.insertItems(CHARACTER_LOCATION, 1, -1);
					scroll.insertItems(CHARACTER_MAXHP, 1, -1);
					scroll.insertItems(CHARACTER_WEAPON, 1, -1);
					scroll.insertItems(CHARACTER_ABILITIES, 1, -1);
					scroll.insertItems(CHARACTER_ABILITY, StringUtils.arrayLength(level.players[selectedPlayer].abilities), -1);
					scroll.insertItems(CHARACTER_ACTION, 1, -1);
					scroll.insertItems(CHARACTER_HPBAR, 1, -1);
				}
			}
		}
		scroll.reset(false);
		palette.refresh();
		return 0;
	}

	/**
	 * Rebuilds the menu, adding Save only while level.isPlayable returns true. It then rebuilds
	 * and shows the list for the current mode: the property panel for property modes, the tool
	 * list for board modes. It needs a level, since isPlayable is called without a null check.
	 */
	public int rebuildMenu()
	{
		SnapScrollList scroll = findList(WIDGET_MENU,true);
		scroll.clearLayoutInfo();
		scroll.insertItems(BUTTON_NEW, 1, -1);
		scroll.insertItems(BUTTON_LOAD, 1, -1);
		if(level.isPlayable() == true)
		{
			scroll.insertItems(BUTTON_SAVE, 1, -1);
		}
		scroll.insertItems(BUTTON_SAVEAS, 1, -1);
		scroll.insertItems(BUTTON_TEST, 1, -1);
		scroll.insertItems(PROPERTY_MISSION_ID,1,-1);

		scroll.insertItems(BUTTON_MODE_LEVEL,1,-1);
		scroll.insertItems(BUTTON_MODE_TOKEN,1,-1);
		scroll.insertItems(BUTTON_MODE_OBSTACLE,1,-1);
		scroll.insertItems(BUTTON_MODE_GENERAL,1,-1);
		scroll.insertItems(BUTTON_MODE_PLAYER,1,-1);
		scroll.insertItems(BUTTON_MODE_ENEMY,1,-1);
		scroll.insertItems(BUTTON_MODE_STORY,1,-1);
		
		scroll.reset(false);

		if(mode != MODE_LEVEL && mode != MODE_TOKEN && mode != MODE_OBSTACLE)
		{
			rebuildProperties();
			setState(TOOLSTATE_DRAG);
		}
		else
		{
			rebuildTools();
			setState(TOOLSTATE_EVENT);
		}
		return 0;
	}

	/**
	 * Sets the screen up and returns it. Chapter sprite sheets load first, then a level is chosen
	 * and the scene and widgets are attached. Next come the board and the pick lists, then the
	 * event listeners, and a mode is set last, since setMode needs the palette and the lists. The
	 * level must exist before GameBoard.setup receives it.
	 */
	public LevelEditor create()
	{
		super.setTitle("Level Editor");

		int assetCount = BoardRules.getChapterCount();
		// Loads sprite sheets ch1 through chN, N being BoardRules.getChapterCount(), and unlocks
		// each one that loads; a null texture is skipped.
		for(int i=1; i <=assetCount; i++)
		{
			Texture texture = TextureLoader.load("spritesheet/", "ch"+String.valueOf(i)+".json", "art/", false);
			if(texture != null)
			{
				texture.setLocked(false);
			}
		}


		// A level still held in the static field is kept. Otherwise the last set is selected and
		// the last level is fetched by its number minus one, so number 5 fetches index 4. If none
		// is found, defaults are used.
		if(level == null)
		{
			int setIndex = AdventureSmash.getLastSetIndex();
			int levelNumber = AdventureSmash.getLastLevelNumber();

			if(setIndex >= 0)
			{
				Level.selectSet(setIndex);
			}

			if(levelNumber >= 0)
			{
				level = Level.getLevelCopy(levelNumber-1);
			}
			if(level == null)
			{
				level = new Level().initDefaults();
			}
		}

		initScene();
		attachWidgets();

		IconBarScene.relayoutBar();
		IconBarScene.showButton(393216, false);

		ScreenManager.register(this);
		
		setInputEnabled(true);

		this.<SnapScrollList>findList(WIDGET_MENU,true).setBounce(true, 0.3f);
		this.<SnapScrollList>findList(TOOL_LIST,true).setBounce(true, 0.3f);
		this.<SnapScrollList>findList(PROPERTY_LEVEL,true).setBounce(true, 0.3f);

		// The board draws into node 11, the area buildLayout made at x 160.
		palette = new GameBoard().setup(getRootNode(), 0, getRootNode().findNode(11, true), this, level);

		// One slot more than there are backgrounds, filled from slot 1 on. Null values are
		// skipped, so trailing slots may stay unfilled.
		pieces = StringUtils.resizeArray(pieces, BoardRules.backgrounds.size() + 1, Animator.class);
		BackgroundQueue pieceQueue = BoardRules.backgrounds.iterator();
		int a = 1;
		while(pieceQueue.hasHead())
		{
			AnimatorNode node = pieceQueue.pop();
			if(node.getValue() != null)
			{
				pieces[a] = node.getValue();
				a ++;
			}
		}

		// Colors are copied in order, skipping nulls, and the array is cut to the count kept: with
		// 6 colors of which one is null, rewards ends with 5 entries.
		rewards = StringUtils.resizeArray(rewards, BoardRules.colors.size(), AttackConfig.class);
		ColorQueue tileQueue = BoardRules.colors.iterator();
		int i = 0;
		while(tileQueue.hasHead())
		{
			TileTypeNode node = tileQueue.pop();
			if(node.getValue() != null)
			{
				rewards[i] = node.getValue();
				i ++;
			}
		}
		rewards = StringUtils.resizeArray(rewards, i, AttackConfig.class);

		// Weapons, abilities and powers each keep only entries marked editable, and each array is
		// cut to the count kept.
		weapons = StringUtils.resizeArray(weapons, BoardRules.weapons.size(), Gear.class);
		GearQueue itemQueue2 = BoardRules.weapons.iterator();
		int n = 0;
		while(itemQueue2.hasHead())
		{
			AbilityNode opi = itemQueue2.pop();
			if(opi.getValue() != null && opi.getValue().editable)
			{
				weapons[n] = opi.getValue();
				n ++;
			}
		}
		weapons = StringUtils.resizeArray(weapons,n, Gear.class);

		abilities = StringUtils.resizeArray(abilities, BoardRules.abilities.size(), Gear.class);
		GearQueue itemQueue = BoardRules.abilities.iterator();
		n = 0;
		while(itemQueue.hasHead())
		{
			AbilityNode node = itemQueue.pop();

			if(node.getValue() != null && node.getValue().editable)
			{
				abilities[n] = node.getValue();
				n ++;
			}
		}
		abilities = StringUtils.resizeArray(abilities,n, Gear.class);

		powers = StringUtils.resizeArray(powers, BoardRules.powers.size(), Gear.class);
		GearQueue itemQueue3 = BoardRules.powers.iterator();
		n = 0;
		while(itemQueue3.hasHead())
		{
			AbilityNode opi = itemQueue3.pop();
			if(opi.getValue() != null && opi.getValue().editable)
			{
				powers[n] = opi.getValue();
				n ++;
			}
		}
		powers = StringUtils.resizeArray(powers,n, Gear.class);

		// Ai plans come straight from the loader, without filtering.
		actions = AiBehaviorLoader.getAllPlans();

		// Characters skip null entries and those whose character name is empty, and the array is
		// cut to the count kept.
		characters = StringUtils.resizeArray(characters, BoardRules.characters.size(), CharacterData.class);
		NodeStackCharacterData characterStack = BoardRules.characters.values().iterator();
		i = 0;
		while(characterStack.hasNext())
		{
			CharacterData c = characterStack.next();
			if(c != null && c.character.compareTo("") != 0)
			{
				characters[i] = c;
				i ++;
			}
		}
		characters = StringUtils.resizeArray(characters, i, CharacterData.class);
		// Slots 0 and 1 hold player and enemy and the rest hold the character names in order, so
		// three characters give five names.
		names = StringUtils.resizeStrings(names, StringUtils.arrayLength(characters)+2);
		names[0] = "player";
		names[1] = "enemy";
		i = 0;
		for(CharacterData cd : characters)
		{
			names[i+2] = characters[i].character;
			i ++;
		}
		
		// 1001 comes back through onEvent as leaveEditor. The other two carry the load and save
		// answers.
		getEventRouter().listen(1001);
		getEventRouter().listen(TEXT_REQUEST);
		getEventRouter().listen(TEXT_SAVE);

		// savedMode is static and is set before a test run and on leaving, so the editor comes back
		// in the mode it left.
		if(savedMode > -1)
		{
			setMode(savedMode);
		}
		else
		{
			setMode(MODE_LEVEL);
		}
		return this;
	}

	/**
	 * Reruns updateWidget on the tool list's current rows without changing which rows exist.
	 */
	public int refreshTools()
	{
		SnapScrollList scroll = findList(TOOL_LIST,true);
		scroll.refresh();
		return 0;
	}

	/**
	 * Closes an open picker without picking: clears selectedTool and returns to the property
	 * panel.
	 */
	public int resetTool()
	{
		selectedTool = TOOL_NONE;
		setState(TOOLSTATE_DRAG);
		return 0;
	}

	/**
	 * Reruns updateWidget on the property rows. Value edits use this; edits that add or remove
	 * entries call rebuildProperties instead, since the row counts change.
	 */
	public int refreshProperties()
	{
		SnapScrollList scroll = findList(PROPERTY_LEVEL,true);
		scroll.refresh();
		return 0;
	}

	/**
	 * Board size rows and their buttons, which rebuildTools lists in MODE_LEVEL.
	 */
	static final int BUTTON_LEVEL_SIZE_H = 210;
	static final int BUTTON_LEVEL_SIZE_H_MINUS = 211;
	static final int BUTTON_LEVEL_SIZE_H_PLUS = 212;
	static final int BUTTON_LEVEL_SIZE_V = 213;
	static final int BUTTON_LEVEL_SIZE_V_MINUS = 214;
	static final int BUTTON_LEVEL_SIZE_V_PLUS = 215;
}
