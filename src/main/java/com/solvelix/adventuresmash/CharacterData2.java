/*
 * Holds one combatant's setup for a level: team, display text, a character definition, health,
 * four move values, an entrance code, weapon, equipment, ability gear, an AI name, a hit bonus and
 * a visibility override. loadFrom fills it from a JSON object using short keys, and save writes
 * those keys back so a saved entry can be read again; initAsTeam builds a default instead.
 * copyFrom shares the referenced definition and gear objects with the source rather than building
 * new ones, and the remaining methods edit the ability list and the entrance code in place.
 */
package com.solvelix.adventuresmash;

class CharacterData2
{
	int team = 0;
	String characterName = "";
	String ai = "";
	int health = 0;
	/**
	 * Four entries; loadFrom, copyFrom and initAsTeam write into this array in place rather than
	 * replacing it.
	 */
	int moves[] = new int[4];
	String description = "";
	CharacterData character = null;
	/**
	 * Entrance code: 0 for a side entrance, 65536 for up, 131072 for down; loadFrom, save and
	 * cycleEntrance all use this mapping.
	 */
	int entrance = 0;
	String spriteName = "";
	int level = 0;

	/**
	 * The weapon slot of the character.
	 */
	Gear weapon = null;

	/**
	 * The general equipment slot of the character.
	 */
	Gear equipment = null;

	int hitBonus = 0;

	/**
	 * 1 forces the battle slot on, 2 forces it off, 0 keeps the level's default.
	 */
	int visibility = 0;

	/**
	 * The ability slots of the character.
	 */
	Gear[] abilities = new Gear[0];

	/**
	 * Calls preload on the character definition and preloadAssets on each non-null ability; weapon
	 * and equipment are not touched.
	 */
	public final int releaseAll()
	{
		if (character != null)
		{
			character.preload();
		}

		if (abilities.length != 0)
		{
			for (Gear g: abilities)
			{
				if (g != null)
				{
					g.preloadAssets();
				}
			}
		}
		return 0;
	}

	/**
	 * Appends one JSON object to ary; optional keys are left out at their defaults, and loadFrom
	 * reads a missing "ai", "fhb", "vis" or "ent" back as empty, zero, zero and side.
	 */
	public final int save(JsonArray ary)
	{
		JsonObject characterInfo = new JsonObject().init();
		characterInfo.putString("nm", characterName);
		characterInfo.putString("des", description);
		characterInfo.putInt("hea", health);
		if (character != null)
		{
			characterInfo.putString("cha", character.character);
		}
		if (weapon != null)
		{
			characterInfo.putString("wpn", weapon.name);
		}
		if (equipment != null)
		{
			characterInfo.putString("eq", equipment.name);
		}
		if (ai.compareTo("") != 0)
		{
			characterInfo.putString("ai", ai);
		}

		if  (hitBonus != 0)
		{
			characterInfo.putInt("fhb", hitBonus);
		}

		if (visibility != 0)
		{
			characterInfo.putInt("vis", visibility);
		}

		// Only the two known codes get a key, so any other value is saved as a side entrance.
		if (entrance == 65536)
		{
			characterInfo.putString("ent", "up");
		}
		else if (entrance == 131072)
		{
			characterInfo.putString("ent", "down");
		}

		JsonArray m = new JsonArray().init();
		for (int mm: moves)
		{
			m.addInt(mm);
		}

		characterInfo.putArray("man", m);

		JsonArray sl = new JsonArray().init();
		// Null slots, such as those from addAbilitySlot, are skipped, so the saved list can be
		// shorter than the array.
		for (Gear a: abilities)
		{
			if (a != null)
			{
				sl.addString(a.name);
			}
		}
		characterInfo.putArray("abs", sl);

		ary.addObject(characterInfo);

		return 0;
	}

	/**
	 * Team 0 becomes the player; any other team is an enemy with "medium" AI. All get 50 health
	 * and four moves of 20, and the character loadFrom falls back to for the team.
	 */
	public final CharacterData2 initAsTeam(int team)
	{
		this.team = team;
		if (team == 0)
		{
			this.characterName = "PLAYER";
			character = BoardRules.getCharacter("jones");
		}
		else
		{
			this.characterName = "ENEMY";
			ai = "medium";
			character = BoardRules.getCharacter("native_scout2");
		}

		this.health = 50;
		for (int i = 0; i < 4; i++)
		{
			this.moves[i] = 20;
		}

		return this;
	}



	public final CharacterData2 loadFrom(int team, JsonObject jd)
	{
		this.team = team;
		characterName = MiscUtils.toUpper(jd.getString("nm", ""));
		description = MiscUtils.toUpper(jd.getString("des", ""));
		health = jd.getInt("hea", 0);

		String src = "";
		// An unknown or missing "cha" name falls back to the team default below.
		character = BoardRules.getCharacter(jd.getString("cha", src));
		if (character == null)
		{
			if (team == 0)
			{
				character = BoardRules.getCharacter("jones");
			}
			else
			{
				character = BoardRules.getCharacter("native_scout2");
			}
		}

		// The name and description read above are replaced by the definition's own, so "nm" and
		// "des" have no lasting effect here.
		description = character.description;
		characterName = character.name;

		// A missing key counts as "side"; an unrecognised string leaves entrance as it was.
		String check = jd.getString("ent", "side");
		if (check.compareTo("up") == 0)
		{
			entrance = 65536;
		}
		else if (check.compareTo("down") == 0)
		{
			entrance = 131072;
		}
		else if (check.compareTo("side") == 0)
		{
			entrance = 0;
		}

		// load the moves.
		JsonArray m = jd.getArray("man");
		// Only as many entries as the array holds are written; moves it does not cover keep their
		// previous values.
		if (m != null)
		{
			int avail = m.size();
			for (int i = 0; i < avail; i++)
			{
				moves[i] = m.getInt(i, 0);
			}
		}

		weapon = BoardRules.getWeapon(jd.getString("wpn", ""));
		equipment = BoardRules.getEquipment(jd.getString("eq", ""));

		JsonArray as = jd.getArray("abs");
		if (as != null)
		{
			int avail = as.size();
			// With no "abs" array, or an empty one, the previous abilities are kept.
			if (avail > 0)
			{
				abilities = new Gear[avail];
				for (int i = 0; i < avail; i++)
				{
					Gear g = BoardRules.getAbility(as.getString(i, ""));
					if (g == null) continue;

					// Insertion sort by getDirection: directions 2, 0, 1 give [2], then [0,2]
					// after a shift, then 1 stops at index 1 and pushes 2 to index 2, ending
					// [0,1,2]. Equal directions go after earlier ones, and names that resolve to
					// null leave null slots at the end.
					int dir = g.getDirection();

					// now insert, keeping the abilities ordered by direction.
					for (int j = 0; j < avail; j++)
					{
						if (abilities[j] == null)
						{
							abilities[j] = g;
							break;
						}
						else if (dir < abilities[j].getDirection())
						{
							// insert here, after shifting the rest back.
							for (int k = avail-1; k > j; k--)
							{
								abilities[k] = abilities[k-1];
							}

							abilities[j] = g;
							break;
						}
					}
				}
			}
		}

		ai = jd.getString("ai", "");

		hitBonus = jd.getInt("fhb", 0);
		visibility = jd.getInt("vis", 0);

		return this;
	}

	/**
	 * Moves are copied value by value into this array, while the character, gear and ability
	 * entries are shared references; the ability array is first resized to the source's length.
	 */
	public final CharacterData2 copyFrom(CharacterData2 other)
	{
		team = other.team;
		characterName = other.characterName;
		description = other.description;
		character = other.character;
		entrance = other.entrance;
		spriteName = other.spriteName;
		level = other.level;
		health = other.health;
		weapon = other.weapon;
		equipment = other.equipment;
		ai = other.ai;
		hitBonus = other.hitBonus;
		visibility = other.visibility;
		for (int i = 0; i < StringUtils.arrayLength(moves); i++)
		{
			moves[i] = other.moves[i];
		}
		abilities = (Gear[])StringUtils.resizeArray(abilities, StringUtils.arrayLength(other.abilities), Gear.class);
		for (int i = 0; i < StringUtils.arrayLength(abilities); i++)
		{
			abilities[i] = other.abilities[i];
		}
		return this;
	}


	/**
	 * Calls release on the character definition and loadAssets on each non-null ability.
	 */
	public final int prepareAll()
	{
		if (character != null)
		{
			character.release();
		}

		if (abilities.length != 0)
		{
			for (Gear g: abilities)
			{
				if (g != null)
				{
					g.loadAssets();
				}
			}
		}
		return 0;
	}

	/**
	 * Shifts later entries left over cell and shrinks the array by one, so [a,b,c] with cell 1
	 * becomes [a,c]; an out-of-range cell changes nothing.
	 */
	public final int removeAbility(int cell)
	{
		if (cell >= 0 && cell < StringUtils.arrayLength(abilities))
		{
			for (int i = cell, j = StringUtils.arrayLength(abilities)-1; i <= j-1; i++)
			{
				abilities[i] = abilities[i+1];
			}
			abilities = (Gear[])StringUtils.resizeArray(abilities, StringUtils.arrayLength(abilities)-1, Gear.class);
		}
		return 0;
	}

	/**
	 * Cycles side (0) to up (65536) to down (131072) and back to side.
	 */
	public final int cycleEntrance()
	{
		if (entrance == 65536)
		{
			entrance = 131072;
		}
		else if (entrance == 131072)
		{
			entrance = 0;
		}
		else
		{
			entrance = 65536;
		}
		return 0;
	}

	/**
	 * Grows the array by one; the new slot holds no gear until assigned, and save, releaseAll and
	 * prepareAll skip it.
	 */
	public final int addAbilitySlot()
	{
		abilities = (Gear[])StringUtils.resizeArray(abilities, StringUtils.arrayLength(abilities)+1, Gear.class);
		return 0;
	}
}
