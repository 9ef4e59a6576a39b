package com.solvelix.adventuresmash;

class BattleScreen extends BaseScreen implements GameHost, Countable, IntMapper
{	
	static BattleScreen instance = null;
	static int count = 0;

	PlaybackScript overlay;
	Tournament animator;
	int levelIndex;
	int levelNumber;

	PowerInfo target;
	String caption;
	int chapterBonus;
	
	boolean paused;
	boolean finished;
	int instanceId;
	Level level;
	boolean active;
	int pending;
	
	GameBoard2 board2;
	float elapsed;
	int abilityCount;
	BattleActor[] effects;
	
	int state;
	int pendingSlot;
	int[] powerIds;
	int abilityState;
	int lastRow;
	int doubleHitFlag;
	
	boolean[] flags;
	float pendingDelay;
	int queueX;
	int endSlot;
	boolean hasMulligan;
	boolean dragging;
	
	Piece dialog;
	int exitLevel;
	int[] cellCols;
	int[] colOffsets;
	int[] abilityCounts;
	int[] pieceMax;
	int[] colIndices;
	
	ImageLayerConfig activeLayer;
	int portraitIndex;
	int lastLevel;
	int bonusTicks;
	int bonusTotal;

	SortedStringMapB[] buttons;
	LoadDialog overlay2;
	boolean awaitingInput;
	
	int animationLock;
	boolean dirty;
	boolean pendingFlag;
	float bonusValue;
	int[] hintSlots;
	int hintDelay;

	BattleScreen()
	{
		overlay = null;
		animator = null;
		levelIndex = 0;
		levelNumber = 0;
		target = null;
		caption = "";
		chapterBonus = 0;
		paused = false;
		finished = false;
		instanceId = 0;
		level = null;
		active = false;
		pending = 0;
		board2 = null;
		elapsed = 0f;
		abilityCount = 0;
		effects = new BattleActor[0];
		state = 0;
		pendingSlot = -1;
		powerIds = new int[3];
		abilityState = 0;
		lastRow = -1;
		doubleHitFlag = 0;
		flags = new boolean[2];
		pendingDelay = 0f;
		queueX = -1;
		endSlot = -1;
		hasMulligan = false;
		dragging = false;
		dialog = null;
		exitLevel = -1;
		cellCols = new int[2];
		colOffsets = new int[2];
		abilityCounts = new int[2];
		pieceMax = new int[3];
		colIndices = new int[3];
		activeLayer = null;
		portraitIndex = 0;
		lastLevel = 0;
		bonusTicks = 0;
		bonusTotal = 0;
		buttons = new SortedStringMapB[2];
		overlay2 = null;
		awaitingInput = false;
		animationLock = 0;
		dirty = false;
		pendingFlag = false;
		bonusValue = 0f;
		hintSlots = new int[3];
		hintDelay = 0;
	}

	/**
	 * Dims both whip panels and the pad to alpha 128, then plays "whip_explode" wherever the live
	 * board differs from its snapshot. Afterwards it resets autoplay and moves to phase 21.
	 */
	public final int checkWhipExplosions()
	{
		Widget whipA = getChild(475, true);
		if(whipA != null)
		{
			Widget bodyA = whipA.findChild(481, true);
			Widget effectA = whipA.findActor(484, true);
			if(bodyA != null)
			{
				bodyA.setAlpha(128);
			}
			if(effectA != null)
			{
				effectA.setAlpha(128);
			}
		}

		Widget whipB = getChild(476, true);
		if(whipB != null)
		{
			Widget bodyB = whipB.findChild(481, true);
			Widget effectB = whipB.findActor(484, true);
			if(bodyB != null)
			{
				bodyB.setAlpha(128);
			}
			if(effectB != null)
			{
				effectB.setAlpha(128);
			}
		}

		Widget pad = getChild(449, true);
		if(pad != null)
		{
			pad.setAlpha(128);
		}

		Board board = board2.getScene();
		Board snapshot = board.getSnapshot();
		if(board != null && snapshot != null)
		{
			// Play the explode effect on every tile that differs from the snapshot.
			int width = board.getLevel().registerSets().width;
			int height = board.getLevel().registerSets().height;
			for(int x = 0; x < width; x++)
			{
				for(int y = 0; y < height; y++)
				{
					Piece tileA = board.getTile(x, y);
					Piece tileB = snapshot.getTile(x, y);
					// A tile is only compared when both boards hold a piece there, so cells that
					// are empty on either side never explode.
					if(tileA != null && tileB != null && tileA.getType() != tileB.getType())
					{
						EffectSprite.createAtTarget(this, tileA.getEffect(), 16, "whip_explode");
					}
				}
			}

			Widget partA = getChild(475, true);
			if(partA != null)
			{
				Widget bodyA = partA.findChild(481, true);
				Widget effectA = partA.findActor(484, true);

				// The first panel always reads counter 0. Only the second panel checks the counter
				// array length first.
				CharacterState before = board.getCounters()[0];
				CharacterState after = snapshot.getCounters()[0];

				if(bodyA != null)
				{
					for(int slot = 0; slot < 3; slot++)
					{
						// The first panel's ability buttons use ids 110 to 112, one per slot 0 to
						// 2. The second panel uses 114 to 116.
						LabelButton button = bodyA.findButton(slot + 110, true);
						if(button != null && button.isVisible())
						{
							if(before.getSpentStatForAbility(slot) != after.getSpentStatForAbility(slot))
							{
								EffectSprite.createAtTarget(this, button, 16, "whip_explode");
							}
						}
					}
				}

				if(effectA != null && before.getHealth() != after.getHealth())
				{
					EffectSprite.createAtTarget(this, effectA, 16, "whip_explode");
				}
			}

			Widget partB = getChild(476, true);
			// The second panel is compared only when the board has more than one counter.
			if(partB != null && StringUtils.arrayLength(board.getCounters()) > 1)
			{
				Widget bodyB = partB.findChild(481, true);
				Widget effectB = partB.findActor(484, true);

				CharacterState before = board.getCounters()[1];
				CharacterState after = snapshot.getCounters()[1];

				if(bodyB != null)
				{
					for(int slot = 0; slot < 3; slot++)
					{
						LabelButton button = bodyB.findButton(slot + 114, true);
						if(button != null && button.isVisible())
						{
							if(before.getSpentStatForAbility(slot) != after.getSpentStatForAbility(slot))
							{
								EffectSprite.createAtTarget(this, button, 16, "whip_explode");
							}
						}
					}
				}

				if(effectB != null && before.getHealth() != after.getHealth())
				{
					EffectSprite.createAtTarget(this, effectB, 16, "whip_explode");
				}
			}
		}

		board2.getScene().resetAutoPlay();
		setPhase(21);

		return 0;
	}

	public final int getAbilityState()
	{
		return abilityState;
	}

	public final int getScore2()
	{
		return levelNumber;
	}

	public final int getStars()
	{
		return pending;
	}

	public final int getWave()
	{
		return hintDelay;
	}

	public final Level getLevelData()
	{
		// The stored level is returned as is when there is a target, the battle is finished or an
		// animator is set. Otherwise it is looked up again by index, falling back to the stored
		// level when the lookup gives null.
		if(level == null || target != null || finished || animator != null)
		{
			return level;
		}

		Level source = Level.getLevel(level.index);
		return source != null ? source : level;
	}

	@Override
	public final int finishTurn()
	{
		// Selection is cleared only when there is no overlay and state is 30 or 40.
		boolean showOverlay = overlay == null;
		if(showOverlay)
		{
			int desired = state;
			if(desired == 30 || desired == 40)
			{
				if(dialog != null)
				{
					dialog.setHidden(false);
				}
				clearSelection();
			}
		}
		return 0;
	}

	@Override
	public final String getDisplayName()
	{
		return target != null ? target.name : "";
	}

	@Override
	public final int getLevel()
	{
		// Row ids are offset by 110, so a lastRow of 112 yields 2. The initial -1 yields -111.
		return lastRow - 110;
	}

	@Override
	public final String getIconPath()
	{
		return getIconName();
	}

	@Override
	public final int getRank()
	{
		return target == null && level != null ? level.levelNumber : 0;
	}

	@Override
	public final Board getBoard()
	{
		return board2 == null ? null : board2.getScene();
	}

	@Override
	public final int getScore()
	{
		return state;
	}

	@Override
	public final boolean isActive()
	{
		return getActiveAbility() != null;
	}

	public final int showMultiplier()
	{
		Widget node = getChild(510, false);
		Widget text = node.findText(510, false);

		node.setVisible(true);

		// The label shows the board speed followed by "X", so speed 2 reads "2X".
		text.setText(String.valueOf(board2.getScene().getSpeed()) + "X");

		int color = 16777215;
		int shadow = 131072;
		TimedSprite.spawnAt(node, 1, 1.3f, 0.3f, color, shadow);

		return 0;
	}

	public final int getAbilityValue()
	{
		int ability = -1;
		if(pendingSlot != -1)
		{
			// Slot ids start at 490 and powerIds has three entries, so pendingSlot must be 490 to
			// 492. A value of -1 means nothing is pending.
			int index = pendingSlot - 490;
			ability = powerIds[index];
		}
		return ability;
	}

	@Override
	public final int handleEvent(int id, TouchEvent action, TouchEvent arg1, TouchEvent arg2)
	{
		if(id == 1009)
		{
			SpineActor spine = getChild(475, true).findSpine(140, true);
			if(spine != null)
			{
				String label = getSlotLabel(0);
				// A skin label ending in "_" gets "damage" plus the last character of the current
				// animation. For example, "hit2" gives label + "damage2", and an empty animation
				// gives "damage0".
				if(label.endsWith("_"))
				{
					if(spine.getCurrentAnimation().length() > 0)
					{
						label = label + "damage" + StringUtils.substringFrom(spine.getCurrentAnimation(), spine.getCurrentAnimation().length() - 1);
					}
					else
					{
						label = label + "damage0";
					}
				}
				spine.setSkin(label);
				int stars = GameState.getStarsSpent();
				// Exactly 2 stars spent switches spine events to the "f_" prefix. Any other count
				// clears the prefix.
				if(stars == 2)
				{
					spine.setEventPrefix("f_");
				}
				else
				{
					spine.setEventPrefix("");
				}
			}
		}
		else if(id == 1001)
		{
			finishTurn(false);
		}
		else if(id == 1005)
		{
			setAnimationLock(false);
			GameState.clearLostLives();
			// A life is consumed only when state is at least 21, the level is not complete and
			// shouldConsumeLife agrees. A state below 21 shows the tutorial instead.
			boolean won = state >= 21;
			if(won && !(board2.getScene().isLevelComplete()) && shouldConsumeLife())
			{
				GameState.consumeLife();
			}
			else if(!won)
			{
				showTutorial();
			}
			board2.getScene().showHint();

			// Restart the same level in a fresh scene.
			new BattleScreen().startLevel(getLevelData(), true, finished, overlay, target, animator, levelIndex);
		}
		else if(id == 1004)
		{
			setAnimationLock(true);
		}
		else if(id == 1003)
		{
			setAnimationLock(false);
		}
		else if(id == 401 && action.getName().compareTo("ability") == 0)
		{
			abilityCount++;
		}
		return 0;
	}

	public final int skipIntro()
	{
		return 0;
	}

	public final int showTutorial()
	{
		return 0;
	}

	public final int getCombo()
	{
		return levelIndex;
	}

	public final int getBonus()
	{
		return animator != null ? animator.number : 0;
	}

	public final String getStateText()
	{
		return caption;
	}

	public final boolean hasAttachedSlot()
	{
		return exitLevel >= 0;
	}

	public final int logState()
	{
		// Outcome is 1 when the scene is over and complete, -1 when over but not complete, and 0
		// when not over or there is no scene. gameState is -1 when there is no scene.
		int outcome = -1;
		int gameState;

		if(board2 != null && board2.getScene() != null)
		{
			gameState = board2.getScene().getMode();
			if(board2.getScene().isOver())
			{
				if(board2.getScene().isLevelComplete())
				{
					outcome = 1;
				}
			}
			else
			{
				outcome = 0;
			}
		}
		else
		{
			gameState = -1;
			outcome = 0;
		}

		HockeyAppBridge.sendFeedback(
			"GameScene level=" + String.valueOf(level.index) +
				" " + level.title +
				", state=" + String.valueOf(state) +
				", abilityState=" + String.valueOf(abilityState) +
				", gameState=" + String.valueOf(gameState) +
				", outcome=" + String.valueOf(outcome));

		return 0;
	}
}
