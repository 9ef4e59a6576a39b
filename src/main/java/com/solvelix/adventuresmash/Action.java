/*
 * Describes a board effect and a skill entry, both read from JSON, and hands out instances from
 * one shared pool. obtain takes a pooled instance or builds one, createType and parse fill the
 * effect fields, and release returns the instance to the pool once. init and loadFrom fill the
 * skill fields, after which activate and deactivate call applyBlocker and resetBlocker on every
 * loaded SkillAction.
 */
package com.solvelix.adventuresmash;

class Action
{
	/**
	 * Shared by every Action; instances come back from it still holding whatever values they had
	 * when released.
	 */
	static EffectPool pool = new EffectPool();
	
	/**
	 * True while obtain has handed an instance out; release clears it, so a second release before
	 * the next obtain stores nothing.
	 */
	boolean pooled;
	int effectType;
	int value1;
	int value2;
	TokenData token1;
	TokenData token2;
	int points;
	boolean extraTurn;
	boolean fourMatch;
	boolean dropBlockers;
	String effectSound;
	
	Action()
	{
		this.pooled = false;
		this.effectType = 0;
		this.value1 = 0;
		this.value2 = 0;
		this.token1 = null;
		this.token2 = null;
		this.points = 0;
		this.extraTurn = false;
		this.fourMatch = false;
		this.dropBlockers = false;
		this.effectSound = "";
		this.index = 0;
		this.op = "";
		this.kinds = null;
		this.targetCount = 0;
		this.visible = false;
		this.events = null;
		this.actions = new SkillAction[0];
	}
	
	public static Action createType(final int effectType)
	{
		// Every effect field is written here because reset returns the instance unchanged, so a
		// reused one would otherwise carry its old values.
		Action action = Action.obtain();
		action.effectType = effectType;
		action.value1 = 0;
		action.value2 = 0;
		action.token1 = null;
		action.token2 = null;
		action.points = 0;
		action.extraTurn = false;
		action.fourMatch = false;
		action.dropBlockers = false;
		action.effectSound = "";
		return action;
	}
	
	public static Action parse(final JsonObject actionJson)
	{
		Action action = Action.obtain();
		String effName = actionJson.getString("eff", "");
		// A missing or unknown "eff" name leaves type 0, the same as clear_match; for example
		// "clear_color" gives 5 and "endgame_overload" gives 10.
		action.effectType = 0;
		if (effName.compareTo("clear_match") == 0)
		{
			action.effectType = 0;
		}
		else if (effName.compareTo("clear_area") == 0)
		{
			action.effectType = 1;
		}
		else if (effName.compareTo("clear_horizontal") == 0)
		{
			action.effectType = 2;
		}
		else if (effName.compareTo("clear_vertical") == 0)
		{
			action.effectType = 3;
		}
		else if (effName.compareTo("clear_plus") == 0)
		{
			action.effectType = 4;
		}
		else if (effName.compareTo("clear_color") == 0)
		{
			action.effectType = 5;
		}
		else if (effName.compareTo("clear_all") == 0)
		{
			action.effectType = 6;
		}
		else if (effName.compareTo("make_token") == 0)
		{
			action.effectType = 7;
		}
		else if (effName.compareTo("convert_color") == 0)
		{
			action.effectType = 8;
		}
		else if (effName.compareTo("game_over") == 0)
		{
			action.effectType = 9;
		}
		else if (effName.compareTo("endgame_overload") == 0)
		{
			action.effectType = 10;
		}
		action.value1 = actionJson.getInt("v1", 0);
		action.value2 = actionJson.getInt("v2", 0);
		action.token1 = BoardRules.getToken(actionJson.getString("tok1", ""));
		action.token2 = BoardRules.getToken(actionJson.getString("tok2", ""));
		action.points = actionJson.getInt("pts", 0);
		action.extraTurn = actionJson.getBoolean("et", false);
		action.fourMatch = actionJson.getBoolean("et4", false);
		action.dropBlockers = actionJson.getBoolean("dbp", false);
		action.effectSound = actionJson.getString("fx", "");
		return action;
	}
	
	public static Action parseKey(final JsonObject actionJson, final String key)
	{
		Action action = null;
		// Returns null when the key is absent; otherwise the node is cast to an object and parsed
		// into a pooled Action.
		JsonNode dvAction = actionJson.get(key, (JsonNode)null);
		if (dvAction != null)
		{
			action = Action.parse(StringUtils.<JsonObject>cast(JsonObject.class, dvAction));
		}
		return action;
	}
	
	public static Action obtain()
	{
		Action item = null;
		if (Action.pool.isEmpty())
		{
			item = new Action().reset();
		}
		else
		{
			item = Action.pool.<Action>take();
		}
		// Set on both paths, so new and reused instances alike can be released.
		item.pooled = true;
		return item;
	}
	
	public final Action reset()
	{
		return this;
	}
	
	public final int release()
	{
		if (this.pooled)
		{
			this.pooled = false;
			Action.pool.store(this);
		}
		return 0;
	}

	int index;
	String op;
	FlagSet kinds;
	int targetCount;
	boolean visible;
	EventRule events;
	SkillAction[] actions;
	
	
	
	public final int activate() {
		// Applies the blocker of each loaded SkillAction in order; deactivate undoes this with
		// resetBlocker.
		final SkillAction[] actions = this.actions;
		for (int i = 0; i < StringUtils.arrayLength(actions); ++i) {
			actions[i].applyBlocker();
		}
		return 0;
	}
	
	public final int loadFrom(final JsonObject jsonObject) {
		this.kinds = new FlagSet().load(StringUtils.cast(JsonArray.class, jsonObject.get("kin", (JsonNode) null)));
		// A missing "tn" gives -1, which is distinct from an explicit zero.
		this.targetCount = jsonObject.getInt("tn", -1);
		this.visible = jsonObject.getBoolean("vis", false);
		this.events = new EventRule().parse(StringUtils.cast(JsonObject.class, jsonObject.get("ev", (JsonNode) null)));
		final JsonArray array = jsonObject.getArray("acs");
		if (array != null) {
			final int length = array.length();
			// The array is resized to exactly the list's length, and each element becomes a new
			// SkillAction read from its JSON entry.
			this.actions = StringUtils.<SkillAction[]>resizeArray(this.actions, length, SkillAction.class);
			for (int i = 0; i < length; ++i) {
				this.actions[i] = new SkillAction().readAttributes(array.get(i));
			}
		}
		else {
			// A single action may be given under "ac" instead of a list under "acs".
			this.actions = StringUtils.<SkillAction[]>resizeArray(this.actions, 1, SkillAction.class);
			this.actions[0] = new SkillAction().readAttributes(StringUtils.cast(JsonObject.class, jsonObject.get("ac", (JsonNode) null)));
		}
		return 0;
	}
	
	/**
	 * Sets only the index and "op"; it returns this so the call can be chained.
	 */
	public final Action init(final int index, final JsonObject jsonObject) {
		this.index = index;
		this.op = jsonObject.getString("op", "");
		return this;
	}
	
	public final int deactivate() {
		final SkillAction[] actions = this.actions;
		for (int i = 0; i < StringUtils.arrayLength(actions); ++i) {
			actions[i].resetBlocker();
		}
		return 0;
	}
}
