package com.solvelix.adventuresmash;

/**
 * A rule definition: the kinds it carries, the event filter that triggers it, and the effects it
 * runs.
 */
class Action
{
	int index;
	String op;
	KindList kinds;
	int targetCount;
	boolean visible;
	EventFilter events;
	Effect3[] actions;
	
	public Action() {
		this.index = 0;
		this.op = "";
		this.kinds = null;
		this.targetCount = 0;
		this.visible = false;
		this.events = null;
		this.actions = new Effect3[0];
	}
	
	
	/**
	 * Applies every effect's blocker. deactivate() undoes this.
	 */
	public final int activate() {
		final Effect3[] actions = this.actions;
		for (int i = 0; i < Arrays2.arrayLength(actions); ++i) {
			actions[i].applyBlocker();
		}
		return 0;
	}
	
	/**
	 * Reads "kin", "tn" (default -1), "vis" and "ev". Effects come from "acs", or from the single
	 * object "ac" when "acs" is absent.
	 */
	public final int loadFrom(final JsonObject jsonObject) {
		this.kinds = new KindList().load(Arrays2.cast(JsonArray.class, jsonObject.getObject("kin", (DataValue)null)));
		this.targetCount = jsonObject.getInt("tn", -1);
		this.visible = jsonObject.getBoolean("vis", false);
		this.events = new EventFilter().parse(Arrays2.cast(JsonObject.class, jsonObject.getObject("ev", (DataValue)null)));
		final JsonArray array = jsonObject.getArray("acs");
		if (array != null) {
			final int length = array.length();
			this.actions = Arrays2.<Effect3>resizeArray(this.actions, length, (Class<Effect3>)Effect3.class);
			for (int i = 0; i < length; ++i) {
				// Every slot is overwritten with a freshly read effect.
				this.actions[i] = new Effect3().readAttributes(array.get(i));
			}
		}
		else {
			// A single action may be given under "ac" instead of a list under "acs".
			this.actions = Arrays2.<Effect3>resizeArray(this.actions, 1, (Class<Effect3>)Effect3.class);
			this.actions[0] = new Effect3().readAttributes(Arrays2.cast(JsonObject.class, jsonObject.getObject("ac", (DataValue)null)));
		}
		return 0;
	}
	
	/**
	 * Sets only index and op. loadFrom() fills the rest.
	 */
	public final Action init(final int index, final JsonObject jsonObject) {
		this.index = index;
		this.op = jsonObject.getString("op", "");
		return this;
	}
	
	public final int deactivate() {
		final Effect3[] actions = this.actions;
		for (int i = 0; i < Arrays2.arrayLength(actions); ++i) {
			actions[i].resetBlocker();
		}
		return 0;
	}
}
