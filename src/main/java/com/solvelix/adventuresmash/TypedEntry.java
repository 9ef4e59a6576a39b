package com.solvelix.adventuresmash;

/**
 * One entry of the board config's "types" array: its index in that array and its name ("typ").
 * Colors and tokens name their type, and BoardRules.getType finds it by that name.
 */
class TypedEntry {
	int typeId = 0;
	String typeName = "";

	public final TypedEntry load(int index, JsonObject data) {
		typeId = index;
		typeName = data.getString("typ", "");
		return this;
	}
}
