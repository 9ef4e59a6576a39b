/*
 * Holds one party member's battle state: bind copies name, description, health and the four moves
 * from the level's player entry at slot, and an AttackController, created once by createEffect,
 * marks the slot as AI-played for getState and isReady.
 */
package com.solvelix.adventuresmash;

class PartySlot
{
	int health = 0;
	int slotIndex = 0;
	int[] moves = new int[4];
	CharacterData2 data = null;
	GameBoard2 anim = null;
	String name = "";
	String description = "";

	AttackController effect = null;

	public final int getHealth()
	{
		return health;
	}

	public final int updateEffect(float dt)
	{
		if (effect != null) effect.tick(dt);
		return 0;
	}

	public final int getMove(int slot)
	{
		// Slots outside 0 to 3 read as 0.
		if (slot < 0) return 0;
		if (slot > 3) return 0;

		return moves[slot];
	}
	
	/**
	 * Only the first call builds the controller; later names are ignored.
	 */
	public final int createEffect(String name)
	{
		if (effect == null)
		{
			effect = new AttackController().init(anim.getScene(), slotIndex, name);
		}
		return 0;
	}

	/**
	 * Values are copied, so changing health or moves here leaves the level's CharacterData2 as it
	 * was.
	 */
	public final PartySlot bind(GameBoard2 ap, int slot)
	{
		anim = ap;
		slotIndex = slot;
		data = anim.level.players[slot];
		name = data.characterName;
		description = data.description;
		health = data.health;
		for (int i = 0; i < 4; i++)
		{
			moves[i] = data.moves[i];
		}
		return this;
	}

	public final int getSlotIndex()
	{
		return slotIndex;
	}

	public final int tickEffect(float tick)
	{
		if (effect != null)
		{
			effect.markFinished(tick);
		}
		return 0;
	}

	public final CharacterData2 getData()
	{
		return data;
	}

	public final String getDescription()
	{
		return description;
	}

	/**
	 * Releases the controller but keeps the reference, so hasEffect, getState and isReady still
	 * report an effect.
	 */
	public final int stopEffect()
	{
		if (effect != null)
		{
			effect.release();
		}
		return 0;
	}

	public final boolean hasEffect()
	{
		return effect != null;
	}

	/**
	 * 0 while the player controls this slot, 1 once an AI plays it.
	 */
	public final int getState()
	{
		return effect != null ? 1 : 0;
	}

	/**
	 * True once an AI is set to play this slot; its tokens then take no touches.
	 */
	public final boolean isReady()
	{
		return effect != null;
	}
}
