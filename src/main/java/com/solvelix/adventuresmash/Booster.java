/*
 * Holds one power's stock, price and per-turn state, and decides whether it may be used. configure
 * sets the fields and looks up the power data by id. isUnlocked compares that data's level with
 * the player's capped level. canUse adds the block, per-turn and board checks, isUsable also
 * requires stock, and tryUse records a use. Changes made through addCount and setEnabled schedule
 * a save through GameState, and resetTurn clears the per-turn counter and the block.
 */
package com.solvelix.adventuresmash;

class Booster {

	/**
	 * When true, addCount and tryUse leave count unchanged, and isUsable does not require stock.
	 */
	boolean infinite;
	int count;
	boolean enabled;
	int type;
	Gear info;
	boolean reusable;
	int price;
	boolean blocked;
	/**
	 * Once above zero, this prevents further use in the same turn unless reusable is set.
	 */
	int usesThisTurn;

	public Booster() {
		this.infinite = false;
		this.count = 0;
		this.enabled = true;
		this.type = 0;
		this.info = null;
		this.reusable = false;
		this.price = 0;
		this.blocked = false;
		this.usesThisTurn = 0;
	}

	public final int addCount(int value)
	{
		// Additions to infinite stock are ignored, and no save is scheduled for them.
		if (!this.infinite)
		{
			this.count += value;
			GameState.scheduleSave(false);
		}
		return 0;
	}

	public final int getCount()
	{
		return this.count;
	}

	public final int setCount(int value)
	{
		this.count = value;
		return 0;
	}

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final int setEnabled(final boolean value)
	{
		if (value != this.enabled)
		{
			this.enabled = value;
			GameState.scheduleSave(true);
		}
		return 0;
	}

	/**
	 * Returns this so a new Booster can be built and configured in one expression.
	 */
	public final Booster configure(int type, final String powerId, int count, boolean infinite, boolean reusable, int price)
	{
		this.type = type;
		this.info = BoardRules.getPower(powerId);
		this.count = count;
		this.infinite = infinite;
		this.reusable = reusable;
		this.price = price;
		return this;
	}

	public final Gear getInfo()
	{
		return this.info;
	}

	public final void setBlocked(final boolean value)
	{
		this.blocked = value;
	}

	public final int getType()
	{
		return this.type;
	}

	public final boolean isUnlocked()
	{
		boolean unlocked = false;
		int currentLevel = this.info.level;
		// A power level of -1 makes the power unlocked regardless of progress.
		if (currentLevel != -1)
		{
			// Example: with a capped level of 4, a level-4 power is unlocked, a level-5 power
			// needs the reward matching its type, and a level-6 power stays locked; types other
			// than 0 to 3 also stay locked at level 5.
			if (this.info.level < GameState.getLevelCapped(false) + 1)
				unlocked = true;
			else if (this.info.level == GameState.getLevelCapped(false) + 1)
			{
				if (this.type == 0)
					unlocked = GameState.hasReward("SWAP");
				else if (this.type == 1)
					unlocked = GameState.hasReward("SHUFFLE");
				else if (this.type == 3)
					unlocked = GameState.hasReward("UNDO");
				else if (this.type == 2)
					unlocked = GameState.hasReward("STUN");
			}
			else
				unlocked = false;
		}
		else
			unlocked = true;
		return unlocked;
	}

	public final boolean canUse(final Board board, boolean force)
	{
		// force skips only the unlock check; the block, the per-turn rule and, for info.multiple
		// powers, the board test still apply, and a null board passes that test.
		return (force || this.isUnlocked()) && !this.blocked && (this.usesThisTurn <= 0 || this.reusable) && (!this.info.multiple || board == null || board.canUseAbility());
	}

	public final boolean isUsable(final Board board, boolean force)
	{
		return this.canUse(board, force) && (this.infinite || this.count >= 1);
	}

	public final boolean tryUse(final Board board, boolean force)
	{
		boolean used = false;
		// Every attempt clears the block, whether or not the use succeeds.
		this.blocked = false;
		// isUsable is called with force true, so the unlock check is skipped here.
		if (force || this.isUsable(board, true))
		{
			this.usesThisTurn += 1;
			used = true;
			// A forced use costs no stock and queues nothing.
			if (!this.infinite && !force)
			{
				this.count -= 1;
				GameState.queueSwap(this.type);
			}
		}
		return used;
	}

	public final int getUsesThisTurn()
	{
		return this.usesThisTurn;
	}

	public final int setUsesThisTurn(int value)
	{
		this.usesThisTurn = value;
		return 0;
	}

	public final int resetTurn()
	{
		this.usesThisTurn = 0;
		this.blocked = false;
		return 0;
	}

	/**
	 * A power still flagged new is introduced in a panel before use; using it clears the flag.
	 */
	public final boolean needsConfirmation()
	{
		return this.enabled;
	}

	public final int getPrice()
	{
		return this.price;
	}

	public final int setCountIfUnlocked(int value)
	{
		// The count is left unchanged while locked, and no save is scheduled either way.
		if (isUnlocked()) count = value;
		return 0;
	}
}
