/*
 * Decides whether a chest drop happens and of which kind, then plays it out on a battle screen.
 * load reads up to ten comma-separated numbers over the constructor defaults. load and applyRule
 * both zero the first weight when the level forbids piece drops. pick resets selected, applies the
 * gates and chance rolls, then draws a weighted kind index. awardLoot, which onPurchased also
 * runs, animates the chest and sends either board pieces (kind 0) or coloured effects (kind 1) out
 * of it.
 */
package com.solvelix.adventuresmash;

class LootTable implements StoreCallback
{
	int frequency;
	int cooldown;
	int repeatLimit;
	/**
	 * -1 means no drop. pick sets it, and isSelected and awardLoot read it.
	 */
	int selected;
	float chance;
	float alternateChance;
	float multiplier;
	/**
	 * weights and amounts are parallel arrays: index 0 is the piece drop and index 1 the
	 * colour-effect drop, as awardLoot reads them.
	 */
	int[] weights;
	int[] amounts;

	LootTable()
	{
		this.frequency = 13;
		this.cooldown = 300;
		this.repeatLimit = 1;
		this.chance = 1.0F;
		this.alternateChance = 1.0F;
		this.multiplier = 4.0F;
		this.weights = new int[] { 50, 50 };
		this.amounts = new int[] { 6, 4 };
		this.selected = -1;
	}

	public final int pick(int dungeonLevel, boolean useAlternate, boolean deterministic)
	{
		this.selected = -1;
		int hintStart = GameState.getHintStart();
		boolean suppressed;
		if (deterministic)
		{
			// The deterministic path always suppresses the drop, so selected stays -1.
			suppressed = true;
		}
		else
		{
			if (useAlternate)
			{
				suppressed = this.alternateChance <= RandomUtil.next();
			}
			else
			{
				// && binds tighter than ||, so this suppresses the drop in three cases. The first
				// is a hint that started fewer than cooldown units ago, measured with
				// MiscUtils.getFlags. The second is a capped level below frequency. The third is a
				// capped level equal to dungeonLevel - 1 with action points at or under
				// repeatLimit.
				if (hintStart > 0 && MiscUtils.getFlags() - hintStart < this.cooldown || this.frequency > GameState.getLevelCapped(false) || GameState.getLevelCapped(false) == dungeonLevel - 1 && GameState.getActionPoints() <= this.repeatLimit)
				{
					suppressed = true;
				}
				else
				{
					// A drop happens only when RandomUtil.next() comes out above chance. With
					// chance 0.25, a roll of 0.6 drops and a roll of 0.1 does not.
					suppressed = this.chance <= RandomUtil.next();
				}
			}
		}
		if (!suppressed)
		{
			int totalWeight = 0;
			int weightCount = StringUtils.arrayLength(this.weights);
			// Sums the non-zero weights. selected ends at the last non-zero index, and that value
			// stays if the draw below picks nothing.
			for (int i = 0; i < weightCount; i++)
			{
				if (this.weights[i] != 0)
				{
					totalWeight += this.weights[i];
					this.selected = i;
				}
			}
			if (totalWeight > 0)
			{
				// Weighted random choice among the loot kinds
				int target = (int)RandomUtil.below(totalWeight);
				int accumulator = 0;
				for (int j = 0; j < weightCount; j++)
				{
					accumulator += this.weights[j];
					if (this.weights[j] > 0 && target < accumulator)
					{
						this.selected = j;
						break;
					}
				}
			}
		}
		return 0;
	}

	public final LootTable applyRule(BattleScreen battle)
	{
		if (battle != null)
		{
			if (battle.getLevelData().noPieceDrops)
			{
				this.weights[0] = 0;
			}
		}
		return this;
	}

	public final boolean isSelected()
	{
		return this.selected > -1;
	}

	public final LootTable load(String config, BattleScreen battle)
	{
		if (config.length() != 0)
		{
			String[] parts = StringUtils.split(config, ",");
			if (StringUtils.arrayLength(parts) > 0)
			{
				// Fields come in order: frequency, cooldown, repeatLimit, chance %, alternate
				// chance %, multiplier, weight 0, amount 0, weight 1, amount 1. Fewer fields keep
				// the defaults, and a non-numeric field makes parseInt or parseFloat throw.
				this.frequency = Integer.parseInt(parts[0].trim());
			}
			if (StringUtils.arrayLength(parts) > 1)
			{
				this.cooldown = Integer.parseInt(parts[1].trim());
			}
			if (StringUtils.arrayLength(parts) > 2)
			{
				this.repeatLimit = Integer.parseInt(parts[2].trim());
			}
			if (StringUtils.arrayLength(parts) > 3)
			{
				// Converts percent to a fraction: "25" gives 0.25.
				this.chance = Float.parseFloat(parts[3].trim()) / 100.0F;
			}
			if (StringUtils.arrayLength(parts) > 4)
			{
				this.alternateChance = Float.parseFloat(parts[4].trim()) / 100.0F;
			}
			if (StringUtils.arrayLength(parts) > 5)
			{
				this.multiplier = Float.parseFloat(parts[5].trim());
			}
			if (StringUtils.arrayLength(parts) > 6)
			{
				this.weights[0] = Integer.parseInt(parts[6].trim());
			}
			if (StringUtils.arrayLength(parts) > 7)
			{
				this.amounts[0] = Integer.parseInt(parts[7].trim());
			}
			if (StringUtils.arrayLength(parts) > 8)
			{
				this.weights[1] = Integer.parseInt(parts[8].trim());
			}
			if (StringUtils.arrayLength(parts) > 9)
			{
				this.amounts[1] = Integer.parseInt(parts[9].trim());
			}
		}
		if (this.chance > 1.0F)
		{
			this.chance = 1.0F;
		}
		if (battle != null)
		{
			if (battle.getLevelData().noPieceDrops)
			{
				this.weights[0] = 0;
			}
		}
		return this;
	}

	public final float getMultiplier()
	{
		return this.multiplier;
	}

	public final int awardLoot(BattleScreen battle)
	{
		if (battle != null)
		{
			int[] colorSupply = new int[4];
			// Only player 0's abilities count, and a colour becomes a candidate when any ability
			// costs it.
			Gear[] gearList = battle.getLevelData().players[0].abilities;
			for (int i = 0, count = StringUtils.arrayLength(gearList); i < count; i++)
			{
				Gear g = gearList[i];
				for (int colorIndex = 0; colorIndex < 4; colorIndex++)
				{
					colorSupply[colorIndex] += g.colorAmounts[colorIndex];
				}
			}
			ColorList possibleColors = new ColorList().init();
			for (int colorIndex = 0; colorIndex < 4; colorIndex++)
			{
				if (colorSupply[colorIndex] > 0)
				{
					possibleColors.add(BoardRules.getColorById(colorIndex));
				}
			}
			Widget chest = battle.findNode(1205, true);
			// Without a chest node or a candidate colour there is no animation and no drop. With
			// selected at -1 the chest still animates but sends nothing.
			if (chest != null && possibleColors.count() > 0)
			{
				SoundSettings.playSoundAt("chest_jiggle", 0.75F, 0, 0, false);
				chest.addPause("", 0.5F, false);
				chest.addScale("", 0.25F, 1.25F);
				// lastTween returns the tween the previous add call just queued, so each delay
				// applies to that tween.
				lastTween(chest).setDelay(0.75F);
				chest.addShake("", 0.1F, 0.05F);
				lastTween(chest).setDelay(0.75F);
				chest.addFade("", 0.5F, false, false);
				lastTween(chest).setDelay(1.25F);
				if (this.selected == 0)
				{
					if (battle.getLevelData().goalType == 1 || battle.replayController != null)
					{
						possibleColors.add(BoardRules.getColor("star"));
					}
					SearchableArray pieces = battle.getEngine().collectMatching(possibleColors, true);
					// Each chosen piece is removed from the list, so no piece is sent twice, and
					// the loop stops early when pieces run out.
					for (int i = 0; i < this.amounts[0] && !pieces.isEmpty(); i++)
					{
						int pieceIndex = (int)RandomUtil.below(pieces.size());
						Piece tile = pieces.get(pieceIndex);
						pieces.removeAt(pieceIndex);
						Messenger.createAtPosition(battle, chest.getX(), chest.getY(), 33, null, 0, 0, tile.getTile().getX(), tile.getTile().getY(), -1, "", null, tile.getType());
					}
				}
				else if (this.selected == 1)
				{
					for (int a = 0; a < this.amounts[1]; a++)
					{
						// Colours are drawn from the candidates with repetition allowed.
						AttackConfig effectColor = possibleColors.get((int)RandomUtil.below(possibleColors.count()));
						Messenger.createAtPosition(battle, chest.getX(), chest.getY(), 34, effectColor, 0, 0, 1, 1, -1, "", null, null);
					}
				}
				battle.getEngine().hasShape(73);
			}
		}
		return 0;
	}

	@Override
	public final int onPurchased(BattleScreen screen)
	{
		return this.awardLoot(screen);
	}

	/**
	 * w must have at least one tween.
	 */
	static Widget.Tween lastTween(Widget w)
	{
		return w.tweens.get(w.tweens.size() - 1);
	}
}
