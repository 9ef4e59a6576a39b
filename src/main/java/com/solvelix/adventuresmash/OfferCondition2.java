/*
 * One gating rule of an offer. configure turns a short code into a numeric type plus a threshold
 * amount, and isMet tests that rule against saved game state or the current battle screen.
 * applyReward updates state that some rules read: a per-offer timestamp for type 7 and the idle
 * count for type 9. Rules that need a battle screen fail when none is given.
 */
package com.solvelix.adventuresmash;

class OfferCondition2
{
	int type;
	int amount;
	RewardRule offer;

	OfferCondition2()
	{
		this.type = 0;
		this.amount = 0;
		this.offer = null;
	}

	public final int applyReward()
	{
		// isMet reads the same per-offer time for type 7, so touching it restarts that rule's day
		// count.
		if ( this.type == 7 )
		{
			GameState.touchOtherTime( this.offer.index );
		}
		else
		{
			if ( this.type == 9 )
			{
				GameState.resetIdleCount();
			}
		}

		return 0;
	}

	public final OfferCondition2 configure(String code , int amount , RewardRule offer)
	{
		String upper;
		
		// Codes match case-insensitively; an unrecognized code leaves type as it was.
		upper = code.toUpperCase();
		if (upper.compareTo("L") == 0) {
			this.type = 1;
		}
		else if (upper.compareTo("P") == 0) {
			this.type = 2;
		}
		else if (upper.compareTo("NP") == 0) {
			this.type = 3;
		}
		else if (upper.compareTo("TP") == 0) {
			this.type = 4;
		}
		else if (upper.compareTo("C") == 0) {
			this.type = 5;
		}
		else if (upper.compareTo("TK") == 0) {
			this.type = 6;
		}
		else if (upper.compareTo("TM") == 0) {
			this.type = 7;
		}
		else if (upper.compareTo("A") == 0) {
			this.type = 8;
		}
		else if (upper.compareTo("AS") == 0) {
			this.type = 9;
		}
		else if (upper.compareTo("TO") == 0) {
			this.type = 10;
		}
		else if (upper.compareTo("NTO") == 0) {
			this.type = 11;
		}
		else if (upper.compareTo("LOS") == 0) {
			this.type = 12;
		}
		else if (upper.compareTo("RND") == 0) {
			this.type = 13;
		}
		else if (upper.compareTo("OOT") == 0) {
			this.type = 14;
		}
		else if (upper.compareTo("OOH") == 0) {
			this.type = 15;
		}
		else if (upper.compareTo("MUA") == 0) {
			this.type = 16;
		}
		else if (upper.compareTo("STA") == 0) {
			this.type = 17;
		}
		else if (upper.compareTo("SHA") == 0) {
			this.type = 18;
		}
		else if (upper.compareTo("SWA") == 0) {
			this.type = 19;
		}
		this.amount = amount;
		this.offer = offer;
		return this;
	}

	public final boolean isMet(BattleScreen screen)
	{
		// Starts true, so type 0 or any type outside 1..19 always passes.
		boolean met = true;
		if (this.type == 1) {
			met = GameState.getLevelCapped(false) >= this.amount;
		}
		else if (this.type == 2) {
			met = GameState.getPurchaseCount() > 0;
		}
		else if (this.type == 3) {
			met = GameState.getPurchaseCount() == 0;
		}
		else if (this.type == 4) {
			// amount counts days of 86400 each; e.g. amount 3 needs a difference above 259200.
			met = MiscUtils.getFlags() - GameState.getPurchaseTime() > this.amount * 86400;
		}
		else if (this.type == 5) {
			met = GameState.getCoinCount() < this.amount;
		}
		else if (this.type == 6) {
			met = GameState.getTokens() < this.amount;
		}
		else if (this.type == 7) {
			met = MiscUtils.getFlags() - GameState.getOtherTime( this.offer.index ) > this.amount * 86400;
		}
		else if (this.type == 8) {
			met = !GameState.isNoAds();
		}
		else if (this.type == 9) {
			met = GameState.getIdleCount() >= this.amount;
		}
		else if (this.type == 10) {
			if (screen != null) {
				met = screen.getTournament() != null;
			}
			else {
				met = false;
			}
		}
		else if (this.type == 11) {
			if (screen != null) {
				met = screen.getTournament() == null;
			}
			else {
				met = false;
			}
		}
		else if (this.type == 12) {
			met = GameState.getLossStreak() >= this.amount;
		}
		else if (this.type == 13) {
			// amount acts as a threshold out of 100; e.g. 25 passes when the random value falls
			// below 25.
			met = RandomUtil.randomUpTo(100.0f) < this.amount;
		}
		else if (this.type == 14) {
			if (screen != null) {
				met = screen.getEngine().getRemainingMoves2() != 0;
			}
			else {
				met = false;
			}
		}
		else if (this.type == 15) {
			if (screen != null) {
				met = screen.getEngine().getCounters()[0].getHealth() != 0;
			}
			else {
				met = false;
			}
		}
		else if (this.type == 16) {
			if (screen != null) {
				// Types 16 to 19 check booster slots 3, 2, 1 and 0 in that order.
				met = this.isLevelPassed(screen, 3);
			}
			else {
				met = false;
			}
		}
		else if (this.type == 17) {
			if (screen != null) {
				met = this.isLevelPassed(screen, 2);
			}
			else {
				met = false;
			}
		}
		else if (this.type == 18) {
			if (screen != null) {
				met = this.isLevelPassed(screen , 1);
			}
			else {
				met = false;
			}
		}
		else if (this.type == 19) {
			if (screen != null) {
				met = this.isLevelPassed(screen, 0);
			}
			else {
				met = false;
			}
		}
		return met;
	}

	/**
	 * Fails when the slot is empty, when the count limit is exceeded, or when the booster cannot
	 * be used now. Otherwise, when the screen is both active and ready it returns info.completes,
	 * and in every other case info.nonTarget.
	 */
	public final boolean isLevelPassed(BattleScreen screen, int slot)
	{
		boolean ready;
		Booster gear;
		Gear info;
		boolean passed;

		passed = true;
		gear = GameState.getBoosterSlot( slot );
		if (gear == null) 
		{
			passed = false;
		}
		else
		{
			// An amount of 0 or less skips the count limit; e.g. amount 2 with a booster count of
			// 3 fails.
			if ((this.amount > 0) && (this.amount < gear.getCount())) {
				passed = false;
			}
			else {
				passed = false;
				if (gear.canUse(screen.getEngine(), false)) {
					if (screen.active != false) {
						ready = screen.ready;
					}
					else {
						ready = false;
					}

					info = gear.getInfo();
					passed = ready && info.completes || !ready && info.nonTarget;
				}
			}
		}
		return passed;
	}
}
