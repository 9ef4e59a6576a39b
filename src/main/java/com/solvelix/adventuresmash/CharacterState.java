/*
 * Holds one character's live state on a board: four stats, health, per-goal skill or item levels
 * with bonuses, an ability list with cooldown flags, and a list of effect rules. Stats and health
 * are clamped to maxima from the PartySlot level data, and skill and item caps come from the
 * current level's collectGoals counts. init must run first because most methods reach the board
 * through getGame() or the level data through getLevelData(). Abilities and boosters go through
 * tryUseAbility or tryUsePower, which check and pay costs, set the board's move and replay flags,
 * and then call performAbility to run one Rule per operation. Effects queued by addEffect become
 * rules only on the next tickEffects call, and copyFrom rebuilds this state from another instance,
 * folding pending changes into the base values.
 */
package com.solvelix.adventuresmash;

class CharacterState
{
	/**
	 * Four stat slots indexed 0 to 3; every accessor checks the index against 4, and adjustStat
	 * clamps each value to 0 through getMaxStat.
	 */
	int[] stats = new int[4];
	
	/**
	 * Per-goal skill levels, sized by init to the level's collectGoals count when goalType is not
	 * 6; otherwise the shared empty array stays, so every index check fails and lookups return 0.
	 */
	int[] skillLevels = StringUtils.emptyInts;
	/**
	 * Additive bonuses on top of skillLevels; getSkillLevel clamps the sum on read, and copyFrom
	 * folds them into the base levels and then zeroes them.
	 */
	int[] skillBonuses = StringUtils.emptyInts;
	
	/**
	 * Item counterparts of the skill arrays, which init allocates only when the level's goalType
	 * is 6.
	 */
	int[] itemLevels = StringUtils.emptyInts;
	int[] itemBonuses = StringUtils.emptyInts;
	
	
	/**
	 * Current health; getEffectiveHealth adds pendingHealth on read without changing this field.
	 */
	int health = 0;
	int tier = 0;
	
	/**
	 * Active effect rules: applyEffects runs them, tickEffects expires them by step count, and
	 * refreshState releases and empties them.
	 */
	RuleList effects = new RuleList().build();
	Gear[] abilities = new Gear[0];
		
	/**
	 * Running totals of health lost and gained through adjustHealth with track set, both kept as
	 * positive numbers; copyFrom carries them over.
	 */
	int spentHealth = 0;
	int gainedHealth = 0;


	/**
	 * Per-stat totals of temporary spends and gains recorded by adjustStat, both kept as positive
	 * numbers.
	 */
	int[] spentStats = new int[4];
	int[] gainedStats = new int[4];

	int powerLocked = 0;


	/**
	 * Equipped abilities whose operations are held in effects while equipped; see
	 * setPrimaryAbility and setSecondaryAbility.
	 */
	Gear primaryAbility = null;
	Gear secondaryAbility = null;
	
	
	
	
	/**
	 * Adds pendingHealth to health and clamps the result to 0 through getMaxHealth without storing
	 * it; with max 10, health 8 plus pending -10 gives 0, and health 8 plus pending 5 gives 10.
	 */
	public final int getEffectiveHealth() 
	{
		int phealth = health + pendingHealth;
		if (phealth < 0)
			phealth = 0;
		else if (phealth > getMaxHealth())
			phealth =  getMaxHealth();
		
		return phealth;
	}
	
	public final int getHealth()
	{
		return health;
	}
	
	/**
	 * Unlike adjustHealth, stores the value as given, with no clamping and no tracking.
	 */
	public final int setHealth(int pvalue) 
	{
		health = pvalue;
		return 0;
	}
	
	public final Board getGame() {
		return game;
	}
	
	/**
	 * Queued health and stat changes from addPendingHealth and addPendingStat; getEffectiveHealth
	 * reads pendingHealth, and copyFrom folds both into the base values.
	 */
	int pendingHealth = 0;
	int[] pendingStats = new int[4];
	/**
	 * Supplies max health, max stats, the slot index and the ability list; it is null until init
	 * or copyFrom sets it.
	 */
	PartySlot levelData = null;
	Board game = null;
	
	public final int getStat(int index)
	{
		if ((index >= 0) && (index < 4))
			return stats[index];
		else
			return 0;
	}
	
	/**
	 * An out-of-range index is ignored, and the value is stored without clamping.
	 */
	public final int setStat(int index, int value)
	{
		if ((index >= 0) && (index < 4))
			stats[index] = value;
		return 0;
	}
	
	/**
	 * The cap for a stat is the level data's getMove value at the same index.
	 */
	public final int getMaxStat(int index)
	{
		return getLevelData().getMove(index);
	}
	
	public final int getMaxHealth()
	{
		return getLevelData().getHealth();
	}
	
	public final int getSlotIndex()
	{
		return levelData.getSlotIndex();
	}
	
	/**
	 * One flag per ability, indexed like abilities; setAbilityUsed writes it and isOnCooldown
	 * reads it.
	 */
	boolean[] abilityUsed = StringUtils.emptyBooleans;

	/**
	 * A value of -1 means nothing is selected; selectedKind holds getAbilityKind of the selected
	 * slot.
	 */
	int selectedSlot = -1;
	int selectedKind = -1;
	
	/**
	 * Bounds are checked against abilities, which init and copyFrom always size together with
	 * abilityUsed.
	 */
	public final int setAbilityUsed(int index, boolean value)
	{
		if ((index >= 0) && (index < StringUtils.arrayLength(abilities)))
			abilityUsed[index] = value;
		return 0;
	}

	public final boolean isOnCooldown(int index)
	{
		if ((index >= 0) && (index < StringUtils.arrayLength(abilities)))
			return abilityUsed[index];
		return false;
	}
	
	/**
	 * Base plus bonus, clamped to 0 through collectGoals[index].count, but only when a bonus is
	 * set; with no bonus the stored level is returned unchanged. For example, level 3 with bonus 4
	 * and goal count 5 gives 5, and level 3 with bonus -5 gives 0.
	 */
	public final int getSkillLevel(int index)
	{
		int level;
		if ((index >= 0) && (index < StringUtils.arrayLength(skillLevels)))
		{	
			if (skillBonuses[index] != 0)
			{
				level = skillLevels[index] + skillBonuses[index];
				if (level < 0)
					level = 0;
				else {
					int max = getGame().getLevel().getData().collectGoals[index].count;
					if (level > max)
						level = max;
				}
			}
			else {
				level = skillLevels[index];
			}
		}
		else
			level = 0;
		
		return level;
	}
	/**
	 * Follows the same rule as getSkillLevel for the item arrays, capped by the same collectGoals
	 * entry.
	 */
	public final int getItemLevel(int index)
	{	
		int level;
		if ((index >= 0) && (index < StringUtils.arrayLength(itemLevels)))
		{
			if (itemBonuses[index] != 0)
			{
				level = itemLevels[index] + itemBonuses[index];
				if (level < 0)
					level = 0;
				else {
					int max = getGame().getLevel().getData().collectGoals[index].count;
					if (level > max)
						level = max;
				}
			}
			else {
				level = itemLevels[index];
			}
		}
		else
			level = 0;
		
		return level;
	}
	
	/**
	 * Runs an ability's operations at once. When an overlay exists, it posts a message for an
	 * untargeted ability and plays the ability's sound if one is set, then runs each operation as
	 * its own Rule.
	 */
	public final int performAbility(Gear info, int abilityIndex, int heroIndex, int row, int col, CharacterState target)
	{
		if (getGame().getOverlay() != null)
		{
			if (!info.targeted)
			{
				Messenger.createAtCell(getGame().getOverlay(), -1, -1,
						abilityIndex, heroIndex, 5, null,
						getGame().getActiveLane().getSlotIndex(), -1, 0, 0, -1, "", null, null);	
			}

			if (info.sound.length() != 0)
				SoundSettings.playSound(info.sound, 2, 0,false);
		}
		
		// A single action frame is shared by every operation of this ability and released after
		// the loop.
		ActionInstance aframe = ActionInstance.create(getGame(), this, 7);

		OperationIterator iter = info.operations.iterator();
		Action action;
		while (iter.hasNext())
		{
			action = iter.next();
			
			Rule rule = Rule.create(getGame(), this, info, action, row, col);
			// Each rule runs with turn value 1 and is released straight away, so these operations
			// never enter effects.
			rule.runActions(aframe, 1);
			rule.release();
		}
		
		
		aframe.release();
		// Board work queued by the rules is processed only after every operation has run.
		getGame().drainQueues();
		
		return 0;
	}
	
	/**
	 * Runs every active effect rule with turn + 1 as its turn value; no rule is removed here.
	 */
	public final int applyEffects(ActionInstance aframe, int turn)
	{
		Rule rule;
		
		RuleIterator iter = effects.toList();
		
		while (iter.hasNext())
		{
			rule = iter.next();
			rule.runActions(aframe, turn + 1);
		}

		return 0;
	}
	
	/**
	 * A null config yields 0; otherwise returns the stat at the config's slot, which is also 0 if
	 * that slot is out of range.
	 */
	public final int getStatOf(AttackConfig color)
	{
		if (color == null)
			return 0;
		else
			return getStat(color.slot);
	}
	
	
	/**
	 * Actions waiting to become effect rules; addEffect creates the list on first use and
	 * tickEffects drains it.
	 */
	OperationList pendingEffects = null;
	
	/**
	 * With temporary set, the spend or gain is recorded before clamping, so the totals hold the
	 * requested change rather than the applied one: stat 2 with change -5 adds 5 to spentStats,
	 * yet the stat ends at 0. Returns the clamped stat, or 0 for a bad index.
	 */
	public final int adjustStat(int index, int change, boolean temporary)
	{
		int state = 0;
		if ((index >= 0) && (index < 4))
		{
			if (temporary)
			{
				if (change < 0)
					spentStats[index] -= change;
				else
					gainedStats[index] += change;
			}
			stats[index] += change;
			if (stats[index] < 0)
				stats[index] = 0;
			else if (stats[index] > getMaxStat(index))
				stats[index] = getMaxStat(index);

			state = stats[index];
		}
		return state;
	}
	
	/**
	 * The action has no effect until the next tickEffects call turns it into a rule.
	 */
	public final int addEffect(Action action)
	{
		if (pendingEffects == null)
			pendingEffects = new OperationList().init();
		pendingEffects.add(action);
		return 0;
	}
	
	/**
	 * Expiry runs before pending actions are added, so rules added in this call are first checked
	 * for expiry on the next call.
	 */
	public final int tickEffects()
	{
		Rule rule;
		int count = effects.size();
		
		int i;
		for (i = 0; i < count; i++)
		{
			rule = effects.get(i);
			// drop effects whose duration has run out
			if (rule.getRule().targetCount != -1)
			{
				// A rule expires once the step count is at least targetCount steps past its stamp;
				// for example, stamp 10 with targetCount 3 expires at step 13. A targetCount of -1
				// skips this check.
				if (getGame().getStepCount() - rule.getStamp() >= rule.getRule().targetCount)
				{
					effects.get(i).release();
					effects.removeAt(i);
					// Stepping count and i back makes the loop re-examine the index that removeAt
					// has just filled with the next rule.
					--count;
					--i;
				}
			}
		}
		
		
		if (pendingEffects != null)
		{
			Action action;
			
			OperationIterator iter = pendingEffects.iterator();
			while (iter.hasNext())
			{
				action = iter.next();
				// Pending rules are created with a null source and cell -1, -1.
				effects.push(Rule.create(getGame(), this, null, action, -1, -1));
			}
			
			// The list is cleared rather than dropped, so it is reused by later addEffect calls.
			pendingEffects.clear();
		}
		

		
		return 0;
	}
	
	/**
	 * Selecting a kind-3 slot sets the board's active move to that ability's wildcardColor;
	 * switching from kind 3 to any other kind clears it. Passing -1 gives kind -1.
	 */
	public final int selectSlot(int index)
	{
		int lastKind = selectedKind;
		
		selectedSlot = index;
		selectedKind = getAbilityKind(index);
		getGame();
		
		if (selectedKind == 3)
			getGame().setActiveMove(getAbilityTarget(index));
		else
		{
			getGame();
			if (lastKind == 3)
				getGame().setActiveMove(null);
		}
		getGame().getLives();
		
		return 0;
	}
	
	/**
	 * Deselecting charges the selected ability's cost first, then calls selectSlot(-1), which also
	 * clears an active move set by a kind-3 selection.
	 */
	public final int clearSelection()
	{
		if (selectedSlot != -1)
		{
			spendAbilityCost(selectedSlot);
			getGame().getZoneIndex();
			selectSlot(-1);
		}
		return 0;
	}
	
	
	/**
	 * Sets game and levelData, which the other methods depend on, and starts health at the level
	 * data's maximum. The ability list is copied from the level data, each BoardRules automatic
	 * adds its operations as effects, and the method returns this.
	 */
	public final CharacterState init(Board game, PartySlot levelData)
	{
		this.game = game;
		this.levelData = levelData;
		this.health = levelData.getHealth();

		int i, length;

		length = StringUtils.arrayLength(levelData.getData().abilities);
		if (length > 0)
		{
			abilities = new Gear[length];
			abilityUsed = new boolean[length];
			for (i = 0; i < length; i++)
				abilities[i] = levelData.getData().abilities[i];
		}
		
		Gear automatic;
		AbilityIterator gen = BoardRules.automatics.values().iterator();
		while (gen.hasNodes())
		{
			automatic = gen.pop();
			addAbilityEffects(automatic);
		}
		
		// Level arrays are sized to the level's goal count; goalType 6 allocates the item arrays,
		// and any other type allocates the skill arrays.
		length = StringUtils.arrayLength(getGame().getLevel().getData().collectGoals);
		
		if (length > 0)
		{
			if (getGame().getLevel().getData().goalType == 6)
			{
				itemLevels = new int[length];
				itemBonuses = new int[length];
			}
			else
			{
				skillLevels = new int[length];
				skillBonuses = new int[length];
			}
		}
		
		// In testMode every stat starts at 20 without clamping.
		if (getGame().testMode)
		{
			for (i = 0; i < 4; i++)
			{
				stats[i] = 20;
			}
		}
		
		return this;
	}
	

	/**
	 * Releases every effect rule before clearing the list; this is all it does, and clearEffects
	 * simply calls it.
	 */
	public final int refreshState()
	{
		Rule rule;
		for (int i = 0; i < effects.size(); i++)
		{
			rule = effects.get(i);
			rule.release();
		}

		effects.clear();
		
		return 0;
	}
	
	public final int clearEffects()
	{
		refreshState();
		return 0;
	}
	
	/**
	 * Raises the base level but never above the goal count; a level already at its maximum is left
	 * unchanged. For example, level 2 plus 5 with a maximum of 4 gives 4.
	 */
	public final int upgradeSkill(int skillIndex, int levels)
	{
		if ((skillIndex >= 0) && (skillIndex < StringUtils.arrayLength(skillLevels)))
		{
			int max = getGame().getLevel().getData().collectGoals[skillIndex].count;
			if (skillLevels[skillIndex] < max)
			{
				skillLevels[skillIndex] += levels;
				if (skillLevels[skillIndex] > max)
					skillLevels[skillIndex] = max;
			}
		}
		
		
		return 0;
	}
	
	public final int upgradeItem(int itemIndex, int levels)
	{
		if ((itemIndex >= 0) && (itemIndex < StringUtils.arrayLength(itemLevels)))
		{
			int max = getGame().getLevel().getData().collectGoals[itemIndex].count;
			if (itemLevels[itemIndex] < max)
			{
				itemLevels[itemIndex] += levels;
				if (itemLevels[itemIndex] > max)
					itemLevels[itemIndex] = max;
			}
		}
		return 0;
	}

	public final int getTier()
	{
		return tier;
	}

	public final int setTier(int level)
	{
		tier = level;
		return 0;
	}
	
	/**
	 * Each operation becomes a separate effect rule whose source is this ability, which is what
	 * lets removeAbilityEffects find it again. A null ability is ignored.
	 */
	public final int addAbilityEffects(Gear ability)
	{
		if (ability != null)
		{
			Action action;

			OperationIterator iter = ability.operations.iterator();
			Rule rule;
			while (iter.hasNext())
			{
				action = iter.next();
				
				rule = Rule.create(getGame(), this, ability, action, -1, -1);
				effects.push(rule);
			}		

		}
		
		return 0;
	}
	
	/**
	 * Removes and releases every rule whose source is this exact instance, with the same backward
	 * step after removeAt as tickEffects.
	 */
	public final int removeAbilityEffects(Gear ability)
	{
		if (ability != null)
		{
			Rule rule;			
			int i, count = effects.size();
			for (i = 0; i < count; i++)
			{
				rule = effects.get(i);
				if (rule.getSource() == ability)
				{
					rule.release();
					effects.removeAt(i);
					--count;
					--i;
				}
			}		

		}

		return 0;
	}
	
	/**
	 * Bonuses accumulate here without clamping; getSkillLevel clamps the sum when it is read.
	 */
	public final int addSkillBonus(int skillIndex, int levels)
	{
		if ((skillIndex >= 0) && (skillIndex < StringUtils.arrayLength(skillLevels)))
			skillBonuses[skillIndex] += levels;
		return 0;
	}
	
	public final int addItemBonus(int itemIndex, int levels)
	{
		if ((itemIndex >= 0) && (itemIndex < StringUtils.arrayLength(itemLevels)))
			itemBonuses[itemIndex] += levels;
		return 0;
	}
	
	/**
	 * Returns the current value of the first stat, by index, that the ability costs; returns 0
	 * when nothing is costed or the index is bad.
	 */
	public final int getSpentStatForAbility(int abilityIndex)
	{
		int i;
		
		if ((abilityIndex >= 0) && (abilityIndex < StringUtils.arrayLength(abilities)))
		{
			Gear ability = abilities[abilityIndex];
			if (ability != null)
			{
				for (i = 0; i < 4; i++)
				{
					if (ability.colorAmounts[i] > 0)
						return stats[i];
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Deducts each stat cost as a temporary change, clamped at 0, without checking that it is
	 * affordable; a targeted ability also sets the board's bonus level to -1. Returns true
	 * whenever an ability exists at the index.
	 */
	public final boolean spendAbilityCost(int abilityIndex)
	{
		boolean used = false;
		int i;

		if ((abilityIndex >= 0) && (abilityIndex < StringUtils.arrayLength(abilities)))
		{
			Gear ability = abilities[abilityIndex];
			if (ability != null)
			{
				for (i = 0; i < 4; i++)
				{
					if (ability.colorAmounts[i] > 0)
						adjustStat(i, -ability.colorAmounts[i], true);
				}
				
				if (ability.targeted)
				{
					getGame().setBonusLevel(-1);
				}
				
				used = true;
			}
		}
		
		return used;
	}
	
	
	/**
	 * The steps run in this order: validate the index and a stopped board, check affordability
	 * when pay is set, start playback, set the board's ability for slot 0, play animations, decide
	 * freeAction, pay, set the bonus and replay flags, perform the ability, and count the move if
	 * it was free.
	 */
	public final boolean tryUseAbility(int index, int row, int col, boolean pay, boolean recordMove, boolean transientAction)
	{
		Gear ability;
		
		if ((index < 0) || (index >= StringUtils.arrayLength(abilities)))
			return false;
		
		if (getGame().isStopped())
			return false;
		
		ability = abilities[index];
		if (ability == null)
			return false;
		
		if (getGame().getOverlay() != null)
		{
			EffectPlayer.play(1100, null, null, null);
		}
		
		if (pay && !canUseAbility(index))
		{
			if (getGame().getOverlay() != null)
				SoundSettings.playSound("invalid_move", 3, 0, false);
			return false;
		}
		
		if (getGame().getOverlay() != null)
		{
			getGame().dispatchPlayback(3, row, col, -1, -1, index);
			getGame().setAutoPlay2(true);
		}
		
		getGame().clearHint();


		Gear execute = getAbility(index);
		
		// Only the character in slot 0 updates the board's target tile type, next move and current
		// ability.
		if (getLevelData().getSlotIndex() == 0)
		{
			getGame().setTargetTileType(null);
			getGame().setNextMove(null);
			getGame().setAbility(execute);
		}
				
		if (getGame().getOverlay() != null)
		{
			// overAnimation plays if it is set; otherwise a name built from displayName plays, but
			// only when animationExtra is empty. enterAnimation plays on the other actor: 1 for
			// slot 0, 0 for any other slot.
			if (execute.overAnimation.length() != 0)
				getGame().getOverlay().playActorAnimation(getLevelData().getSlotIndex(), execute.overAnimation, 100, -1.0F, true);
			else if (execute.animationExtra.length() == 0)
				getGame().getOverlay().playActorAnimation(getLevelData().getSlotIndex(), "ability_" + ability.displayName.toLowerCase(), 100, -1.0F, true);
			
			if (execute.enterAnimation.length() != 0)
			{
				int actor;
				if (getLevelData().getSlotIndex() == 0)
					actor = 1;
				else
					actor = 0;
				getGame().getOverlay().playActorAnimation(actor, execute.enterAnimation, 100, -1.0F, true);
			}
		}


		
		// freeAction starts equal to recordMove and is re-evaluated only when the ability has a
		// pattern.
		boolean freeAction = recordMove;
		if (freeAction && (ability.pattern != null))
		{
			freeAction = false;
			// below the chance roll the move is always free, otherwise only while a stat is short of the pattern
			if ((ability.pattern.chance >= 1.0F) || (getGame().getTime() < (ability.pattern.chance)))
			{
				// When this check runs, the move is free if any stat is below minCounts, or below
				// its maximum where capped is set; for example, a stat of 3 against a minCount of
				// 4 makes it free at once.
				for (int i = 0; i < 4; i++)
				{
					if (stats[i] < ability.pattern.minCounts[i])
					{
						freeAction = true;
						break;
					}
					else if (ability.pattern.capped[i])
					{
						if (stats[i] < getMaxStat(i))
						{
							freeAction = true;
							break;
						}
					}
				}
			}
			else
			{
				freeAction = true;
			}
		}
		
		
		
		// The cost is charged after the freeAction decision, so the pattern test sees the stats
		// before payment.
		if (pay)
		{
			spendAbilityCost(index);
		}

		if (transientAction)
			getGame().beginMove();
		
		
		
		
		
		// A free or unrecorded use turns replay off; a recorded paid use stores the current step
		// as the bonus level and turns replay on.
		if (freeAction || !recordMove)
		{
			if (!ability.targeted)
				getGame().setBonusLevel(-1);

			getGame().setReplaying(false);
		}
		else {

			getGame().setBonusLevel(getGame().getStepCount());
			getGame().setReplaying(true);
			
			
			if (getGame().getOverlay() != null)
			{
			
				Messenger.createAtCell(getGame().getOverlay(), row, col, index, -1, 
						3, null, getLevelData().getSlotIndex(), getLevelData().getSlotIndex(), 0, 0, -1, 
						"", null, null);	
			}
		}
		
		getGame().setAnimFrame(getGame().getAnimFrame() + 1);
		getGame().beginLevel("DoAbility");
		
		performAbility(ability, index, -1, row, col, getGame().getSelectedPiece());
		
		if (getGame().getChainCount() != 0)
		{
			getGame().hasShape(7);
		}
		else
			getGame().hasShape(14);

		

		// Only a free action sets the hint flag and adds one to movesUsed.
		if (freeAction)
		{
			getGame().setHasHint(true);
			getGame().setMovesUsed(getGame().getMovesUsed() + 1);
		}
		
		getGame().getLives();
		getGame().getZoneIndex();
		
		if (ability.insertable)
			getGame().setAutoPlay2(true);


		
		return true;
	}
	
	/**
	 * Follows the tryUseAbility flow for a booster slot's ability, but always begins a move and
	 * turns replay on. Its only check is canUsePower, it pays no stat cost, and it passes -1 as
	 * the ability index and slotIndex as the hero index.
	 */
	public final boolean tryUsePower(int slotIndex, int row, int col)
	{
		Booster booster;
		Gear ability;

		booster = GameState.getBoosterSlot(slotIndex);
		if ((booster == null) || getGame().isStopped())
			return false;
		
		ability = booster.getInfo();
		
		if (getGame().getOverlay() != null)
			EffectPlayer.play(1100, null, null, null);
		
		if (!canUsePower(slotIndex))
		{
			if (getGame().getOverlay() != null)
				SoundSettings.playSound("invalid_move", 3, 0, false);
			return false;
		}
		
		
		if (getGame().getOverlay() != null)
		{
			getGame().dispatchPlayback(4, row, col, -1, -1, slotIndex);
			getGame().setAutoPlay2(true);
		}

		getGame().beginMove();
		getGame().setBonusLevel(getGame().getStepCount());
		

		getGame().setReplaying(true);
		
		getGame().setAnimFrame(getGame().getAnimFrame() + 1);
		getGame().beginLevel("DoPower");

		
		performAbility(ability, -1, slotIndex, row, col, getGame().getSelectedPiece());
		
		
		if (getGame().getChainCount() != 0)
		{
			getGame().hasShape(7);
		}
		else {
			getGame().hasShape(14);
		}
		
		
		getGame().getLives();
		getGame().getZoneIndex();
		
		return true;
	}
	
	/**
	 * Returns the result of GameState.checkBoosterUse. On success, when an overlay exists and has
	 * no map, versus or event data, it also logs a "Power Used" event with the power name, the
	 * 1-based level number and a 0 or 1 tournament flag.
	 */
	public final boolean canUsePower(int slotIndex)
	{
		Booster booster;

		if (GameState.checkBoosterUse(slotIndex, getGame()))
		{
			booster = GameState.getBoosterSlot(slotIndex);
			
			if (getGame().getOverlay() != null)
			{
				boolean noEntries = true;
				if (getGame().getOverlay().getMap() != null)
					noEntries = false;
			
				if (getGame().getOverlay().getVersusData() != null)
					noEntries = false;

				if (getGame().getOverlay().getEventData() != null)
					noEntries = false;

				
				if (noEntries)
				{
					boolean isTourney = (getGame().getOverlay().getTournament() != null);

					AnalyticsManager.getConfig("Power Used")
									.addStringArg("Power Type", booster.getInfo().name)
									.addIntArg("Level", getGame().getLevel().getData().levelNumber + 1)
									.addIntArg("Tournament", isTourney ? 1 : 0)
									.show();
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Works like adjustStat for health: a tracked change is tallied before clamping to 0 through
	 * getMaxHealth. Returns the new health.
	 */
	public final int adjustHealth(int change, boolean track)
	{
		if (track)
		{
			if (change < 0)
				spentHealth -= change;
			else
				gainedHealth += change;
		}
		
		health += change;
		if (health < 0)
			health = 0;
		else if (health > getMaxHealth())
			health = getMaxHealth();
		
		return health;
	}
	
	/**
	 * The queued change is not clamped here; it takes effect through getEffectiveHealth or
	 * copyFrom.
	 */
	public final int addPendingHealth(int change)
	{
		pendingHealth += change;
		return 0;
	}
	
	public final int addPendingStat(int index, int change)
	{
		if ((index >= 0) && (index < 4))
			pendingStats[index] += change;
		return 0;
	}
	
	/**
	 * Rebuilds this state from member for the given board. Pending health and stats, and the skill
	 * and item bonuses, are folded into the base values and then zeroed. Cooldown flags reset to
	 * false, arrays are reallocated only when lengths differ, and effect rules are rebuilt with
	 * Rule.obtainFrom.
	 */
	public final int copyFrom(Board game, CharacterState member)
	{
		int i, length;

		this.game = game;
		// levelData must be set before health, because the getMaxHealth and getMaxStat clamps
		// below read it.
		this.levelData = member.levelData;
		
		if (member.pendingHealth != 0)
		{
			this.health = member.health + member.pendingHealth;
			if (health < 0)
				health = 0;
			else if (health > getMaxHealth())
				health = getMaxHealth();
		}
		else {
			this.health = member.health;
		}
		
		this.pendingHealth = 0;

		this.spentHealth = member.spentHealth;
		this.powerLocked = member.powerLocked;
		this.gainedHealth = member.gainedHealth;
		
		
		this.primaryAbility = member.primaryAbility;
		this.secondaryAbility = member.secondaryAbility;
		
		length = StringUtils.arrayLength(member.abilities);
		if (length > 0)
		{
			if (StringUtils.arrayLength(abilities) != length)
			{
				abilities = new Gear[length];
				abilityUsed = new boolean[length];
			}
			
			for (i = 0; i < length; i++)
			{
				abilities[i] = member.abilities[i];
				abilityUsed[i] = false;
			}
		}
		else {
			abilities = new Gear[0];
			abilityUsed = StringUtils.emptyBooleans;
		}
		
		for (i = 0; i < 4; i++)
		{
			if (member.pendingStats[i] != 0)
			{
				// For example, a member stat of 5 with pending +4 and a maximum of 7 gives 7.
				stats[i] = member.stats[i] + member.pendingStats[i];
				
				if (stats[i] < 0)
					stats[i] = 0;
				else if (stats[i] > getMaxStat(i))
					stats[i] = getMaxStat(i);
			}
			else {
				stats[i] = member.stats[i];
			}
			
			this.pendingStats[i] = 0;
			
			this.spentStats[i] = member.spentStats[i];
			this.gainedStats[i] = member.gainedStats[i];
			
		}
		
		// Releasing this state's own rules first means the rules obtained from member replace them
		// rather than add to them.
		refreshState();
		
		if (member.effects.size() > 0)
		{
			Rule rule;
			
			RuleIterator iter = member.effects.toList();

			while (iter.hasNext())
			{
				rule = iter.next();
				effects.push(Rule.obtainFrom(game, this, rule));
			}
		}
	
		this.tier = member.tier;
		
		length = StringUtils.arrayLength(member.skillLevels);
		if (length > 0)
		{
			if (StringUtils.arrayLength(skillLevels) != length)
			{
				skillLevels = new int[length];
				skillBonuses = new int[length];
			}

			for (i = 0; i < length; i++)
			{
				// When a bonus is folded in, only the upper bound, the goal count, is applied.
				if (member.skillBonuses[i] != 0)
				{
					skillLevels[i] = member.skillLevels[i] + member.skillBonuses[i];
					
					int max = getGame().getLevel().getData().collectGoals[i].count;
					if (skillLevels[i] > max)
						skillLevels[i] = max;
				}
				else {
					skillLevels[i] = member.skillLevels[i];
				}
				
				skillBonuses[i] = 0;
			}
		}
		else {
			skillLevels = StringUtils.emptyInts;
			skillBonuses = StringUtils.emptyInts;
		}
		
		length = StringUtils.arrayLength(member.itemLevels);
		if (length > 0)
		{
			if (StringUtils.arrayLength(itemLevels) != length)
			{
				itemLevels = new int[length];
				itemBonuses = new int[length];
			}
			for (i = 0; i < length; i++)
			{
				// Follows the same folding as the skill loop, capped by the same collectGoals
				// entry.
				if (member.itemBonuses[i] != 0)
				{
					itemLevels[i] = member.itemLevels[i] + member.itemBonuses[i];
					
					int max = getGame().getLevel().getData().collectGoals[i].count;
					if (itemLevels[i] > max)
						itemLevels[i] = max;
				}
				else {
					itemLevels[i] = member.itemLevels[i];
				}
				
				itemBonuses[i] = 0;
			}
		}
		else {
			itemLevels = StringUtils.emptyInts;
			itemBonuses = StringUtils.emptyInts;
		}
		
		return 0;
	}
	
	public final CharacterState asState()
	{
		return this;
	}
	
	public final PartySlot getLevelData()
	{
		return levelData; 
	}
	
	/**
	 * Returns the booster info's swappable flag, or false for an empty slot.
	 */
	public final boolean isPowerLocked(int slotIndex)
	{
		Booster booster;

		booster = GameState.getBoosterSlot(slotIndex);
		if (booster == null)
			return false;

		return booster.getInfo().swappable;
	}
	
	/**
	 * Returns the booster info's targeted flag, or false for an empty slot.
	 */
	public final boolean isPowerUsable(int slotIndex)
	{
		Booster booster;

		booster = GameState.getBoosterSlot(slotIndex);
		if (booster == null)
			return false;

		return booster.getInfo().targeted;
	}
	
	public final Gear getPowerAbility(int slotIndex)
	{
		Booster booster;

		booster = GameState.getBoosterSlot(slotIndex);
		if (booster == null)
			return null;

		return booster.getInfo();
	}
	
	/**
	 * Checks exStops, then transfers, then wildcardColor, and returns 1, 2 or 3 for the first that
	 * holds; returns -1 when none holds or the index is bad.
	 */
	public final int getAbilityKind(int abilityIndex)
	{
		if ((abilityIndex >= 0) && (abilityIndex < StringUtils.arrayLength(abilities)))
		{
			Gear ability = abilities[abilityIndex];
			if (ability != null)
			{
				if (ability.exStops)
				{
					getGame();
					return 1;
				}					
					
				if (ability.transfers)
				{
					getGame();
					return 2;
				}
				
				if (ability.wildcardColor != null)
				{
					getGame();
					return 3;
				}
			}
		}
		
		return -1;
	}
	
	public final AttackConfig getAbilityTarget(int abilityIndex)
	{
		if ((abilityIndex >= 0) && (abilityIndex < StringUtils.arrayLength(abilities)))
		{
			Gear ability = abilities[abilityIndex];
			if (ability != null)
			{
				return ability.wildcardColor;
			}
		}
		
		return null;
	}
	
	public final int getSelectedKind()
	{
		return selectedKind;
	}
	
	public final boolean hasAbilityKind(int abilityIndex)
	{
		return getAbilityKind(abilityIndex) != -1;
	}
	
	public final int getSelectedSlot()
	{
		return selectedSlot;
	}

	public final Gear[] getAbilities()
	{
		return abilities;
	}
	
	public final Gear getAbility(int index)
	{
		if ((index < 0) || (index >= StringUtils.arrayLength(abilities)))
			return null;
		
		return abilities[index];
	}
	
	/**
	 * Reports the targeted flag, the same flag spendAbilityCost uses to reset the bonus level.
	 */
	public final boolean isAbilityFree(int index)
	{
		if ((index < 0) || (index >= StringUtils.arrayLength(abilities)))
			return false;
		
		Gear ability = abilities[index];
		if (ability == null)
			return false;

		return ability.targeted;
	}
	
	/**
	 * The ability is usable only if every stat meets its colorAmounts cost; a cost of 3 in slot 1
	 * against a stat of 2 fails.
	 */
	public final boolean canUseAbility(int index)
	{
		if ((index < 0) || (index >= StringUtils.arrayLength(abilities)))
			return false;
		
		Gear ability = abilities[index];
		if (ability == null)
			return false;

		for (int i = 0; i < 4; i++)
		{
			if (ability.colorAmounts[i] > stats[i])
				return false;
		}
		
		return true;
	}
	
	public final Gear getPrimaryAbility()
	{
		return primaryAbility;
	}
	
	public final Gear getSecondaryAbility()
	{
		return secondaryAbility;
	}
	

	/**
	 * Swapping removes the old ability's rules and adds the new one's; setting the same instance
	 * does nothing, and setting null only removes.
	 */
	public final int setPrimaryAbility(Gear value)
	{
		if (value != primaryAbility)
		{
			if (primaryAbility != null)
				removeAbilityEffects(primaryAbility);
			
			primaryAbility = value;
			
			addAbilityEffects(primaryAbility);
		}
		
		return 0;
	}
	
	public final int setSecondaryAbility(Gear value)
	{
		if (value != secondaryAbility)
		{
			if (secondaryAbility != null)
				removeAbilityEffects(secondaryAbility);
			
			secondaryAbility = value;
			
			addAbilityEffects(secondaryAbility);
		}
		
		return 0;
	}
	
	/**
	 * Matches by identity and returns -1 when the ability is absent.
	 */
	public final int indexOfAbility(Gear power)
	{
		int i = 0;
		
		for (Gear ability : abilities)
		{
			if (ability == power)
				return i;
			++i;
		}
		
		return -1;
	}
	
	/**
	 * Returns the stored level without adding bonuses or clamping.
	 */
	public final int getBaseSkillLevel(int index)
	{
		if ((index >= 0) && (index < StringUtils.arrayLength(skillLevels)))
			return skillLevels[index];
		
		return 0;
	}
	
	public final int getBaseItemLevel(int index)
	{
		if ((index >= 0) && (index < StringUtils.arrayLength(itemLevels)))
			return itemLevels[index];
		
		return 0;
	}
}
