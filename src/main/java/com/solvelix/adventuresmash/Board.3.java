package com.solvelix.adventuresmash;

class Board {
	static AblList pathA;
	static AblList pathB;
	static SearchableArray scratchTiles;
	GameBoard2 level = null;
	Piece[] tiles = new Piece[0];
	Piece2[] pieces = new Piece2[0];
	int count = 0;
	int idleTicks = 0;
	CharacterState[] counters = new CharacterState[0];
	int score = 0;
	int hintCount = 0;
	boolean paused = false;
	boolean locked = false;
	PlaybackScript animator = null;
	int comboCount2 = 0;
	int[] collected = new int[GameData.blockerCount];
	int[] addedByType = new int[GameData.blockerCount];
	int[] countByType = new int[GameData.blockerCount];
	BattleScreen view = null;
	boolean enabled = true;
	Board parent = null;
	Board pending = null;
	TileType activeMove = null;
	boolean over = false;
	PartySlot activeLane = null;
	int lastBonusTurn = -1;
	boolean bonusGiven = false;
	PartySlot inactiveLane = null;
	int comboCount = 0;
	int[] scores = new int[GameData.blockerCount];
	int[] cellHits = StringUtils.emptyInts;
	int goalCounter = 0;
	int runsOfFive = 0;
	int multiplier = 0;
	int bonusScore = 0;
	int runsOfSix = 0;
	float announceTimer = 0.0f;
	int chainLength = 0;
	VsStack effects = new VsStack().build();
	int animFrame = 0;
	Piece2 hintSlot = null;
	PlaybackScript activeAnimator = null;
	boolean animating2 = false;
	boolean autoPlay2 = false;
	boolean loading = false;
	float scoreRatio = 1.0f;
	float delayScale = 1.0f;
	boolean isPreview = false;
	SearchableArray[] bonusTiles = new SearchableArray[0];
	VtStack animQueue = new VtStack().build();
	boolean boostActive = false;
	int turnsValue = 0;
	boolean lost = false;
	int continues = 0;

	/**
	 * Scores one resolved match or special move. The local multiplier shadows the field: the local
	 * one sums tile scales, and this.multiplier is the board-wide factor used in the final score.
	 */
	public final int resolveMove(TransitionAction transition) {
		int kind = transition.kind;
		int x = transition.x;
		int y = transition.y;
		PlacementSpec offset = transition.owner;
		Piece tile = transition.target;
		TileType type = transition.data;
		TileCategory category = type.type;
		int amount = transition.startX;
		int power = transition.startY;
		SearchableArray nova = transition.primaryEffects;
		SearchableArray novaOffset = transition.secondaryEffects;
		Piece other = transition.trigger;
		PlacementSpec otherOffset = transition.auxOwner;
		Action effect = transition.listener;
		int movePoints = 0;
		animFrame++;
		float range = 0.0f;
		float multiplier = 1.0f;
		// Tiles that isCounted reports as already counted add no range, points or scale. This
		// keeps a tile from being scored twice across overlapping runs.
		if (isCounted(tile) == false) {
			range = tile.getRange();
			multiplier = tile.getScale();
			movePoints = (int) (tile.getMovePoints() * multiplier);
		}
		if (amount >= 2 && nova != null) {
			TileIterator it = nova.toList();
			while (it.hasNext()) {
				Piece t = it.next();
				if (t != tile && isCounted(t) == false) {
					range += t.getRange();
					movePoints += t.getMovePoints() * t.getScale();
					// Each extra tile adds only its scale above 1. A main tile at 1.5 plus one
					// extra at 2.0 gives 1.5 + 1.0 = 2.5.
					multiplier += t.getScale() - 1.0f;
				}
			}
		}
		if (power >= 2 && novaOffset != null) {
			TileIterator it = novaOffset.toList();
			while (it.hasNext()) {
				Piece t = it.next();
				if (t != tile && isCounted(t) == false) {
					range += t.getRange();
					movePoints += t.getMovePoints() * t.getScale();
					multiplier += t.getScale() - 1.0f;
				}
			}
		}
		boolean triggerBonus = false;
		if (effect != null) {
			if (other != null) {
				TypedEntry animation = null;
				// When both animations exist, getTime() picks between them at the 0.5 mark.
				// Otherwise whichever one is non-null is used.
				if (effect.token1 != null && effect.token2 != null) {
					if (getTime() >= 0.5f) {
						animation = effect.token2;
					} else {
						animation = effect.token1;
					}
				} else if (effect.token1 != null) {
					animation = effect.token1;
				} else {
					animation = effect.token2;
				}
				if (animation != null) {
					animQueue.push(SimpleAction.obtain(other.getTile(), animation));
				} else if (effect.effectType != -1 && kind != 1) {
					effects.push(ListenerAction.obtain(effect, other.getType(), otherOffset));
				}
			}
			range += effect.points;
			// The bonus turn can only fire while lastBonusTurn is -1. Setting it to count below
			// blocks any later trigger until it is reset elsewhere.
			if (autoPlay2 == false && lastBonusTurn == -1 && (effect.extraTurn || (effect.fourMatch && (amount >= 4 || power >= 4)))) {
				triggerBonus = true;
			}
		}
		boolean animation = false;
		if (triggerBonus) {
			lastBonusTurn = count;
			if (bonusGiven == false && view != null) {
				int bonusX, bonusY;
				if (other != null) {
					bonusX = other.getTile().getX();
					bonusY = other.getTile().getY();
				} else {
					// Without a trigger piece, the bonus message appears at the board centre. On
					// an 8x9 board that is cell (4, 4).
					bonusX = level.getWidth() / 2;
					bonusY = level.getHeight() / 2;
				}
				Messenger.createAtCell(view, bonusX, bonusY, -1, -1, 3, null, -1, activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
				animation = true;
			}
		}
		int animationX = -1;
		int animationY = -1;
		if (other != null) {
			animationX = other.getTile().getX();
			animationY = other.getTile().getY();
		}
		boolean powerUp = false;
		if (activeMove != null) {
			powerUp = true;
		}
		// Pieces already in state 9 are skipped so they are not settled a second time.
		if (amount >= 2 && nova != null) {
			TileIterator it = nova.toList();
			while (it.hasNext()) {
				Piece match = it.next();
				if (match.getState() != 9) {
					settlePiece(match, powerUp, null, false, true, true);
				}
			}
		}
		if (power >= 2 && novaOffset != null) {
			TileIterator it = novaOffset.toList();
			while (it.hasNext()) {
				Piece match = it.next();
				if (match.getState() != 9) {
					settlePiece(match, powerUp, null, false, true, true);
				}
			}
		}
		if (view != null) {
			if (kind == 8 && otherOffset != null) {
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 14, 0, 0, null, 0.0f, "");
			}
			if (kind == 16 && otherOffset != null) {
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 7, otherOffset.getX(), 0, null, 45.0f, "");
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 8, level.getWidth() - 1 - otherOffset.getX(), 0, null, 45.0f, "");
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 9, 0, otherOffset.getY(), null, 45.0f, "");
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 10, 0, level.getHeight() - 1 - otherOffset.getY(), null, 45.0f, "");
				EffectSprite.createWithPosition(view, otherOffset.getX(), otherOffset.getY(), 15, 0, 0, null, 0.0f, "");
			}
			if (amount >= 2) {
				// Horizontal extent of the match row, starting from the move's x
				int top = -1;
				TileIterator it = nova.toList();
				int right = x;
				while (it.hasNext()) {
					Piece match = it.next();
					if (top == -1) {
						top = match.getTile().getY();
					}
					if (match.getTile().getX() < x) {
						x = match.getTile().getX();
					} else if (match.getTile().getX() > right) {
						right = match.getTile().getX();
					}
				}
				it = novaOffset.toList();
				while (it.hasNext()) {
					Piece match = it.next();
					if (match.getTile().getY() == top) {
						if (match.getTile().getX() < x) {
							x = match.getTile().getX();
						} else if (match.getTile().getX() > right) {
							right = match.getTile().getX();
						}
					}
				}
				EffectSprite.createWithPosition(view, x, top, 5, right - x + 1, 0, type, 0.0f, "");
			}
			if (power >= 2) {
				// Vertical extent of the match column, starting from the move's y
				int left = -1;
				TileIterator it = novaOffset.toList();
				int bottom = y;
				while (it.hasNext()) {
					Piece match = it.next();
					if (left == -1) {
						left = match.getTile().getX();
					}
					if (match.getTile().getY() < y) {
						y = match.getTile().getY();
					} else if (match.getTile().getY() > bottom) {
						bottom = match.getTile().getY();
					}
				}
				it = nova.toList();
				while (it.hasNext()) {
					Piece match = it.next();
					if (match.getTile().getX() == left) {
						if (match.getTile().getY() < y) {
							y = match.getTile().getY();
						} else if (match.getTile().getY() > bottom) {
							bottom = match.getTile().getY();
						}
					}
				}
				EffectSprite.createWithPosition(view, left, y, 6, 0, bottom - y + 1, type, 0.0f, "");
			}
			if (effect != null && effect.dropBlockers && animation == false) {

			}
		}
		float matchPoints = range;
		if (effect != null && effect.dropBlockers) {
			matchPoints *= 2;
		}
		ActionInstance mEffect = ActionInstance.create(this, getCurrentPiece(), 2, kind, type, category,
				(int) matchPoints, animationX, animationY, null, null, 1);
		queueEffect(mEffect, 0);
		// The count is read back after the pieces' effects have run, so those effects can change
		// the points passed on. The second pass runs only when the board factor is exactly 1.
		matchPoints = mEffect.count;
		if (this.multiplier == 1) {
			ActionInstance mListener = ActionInstance.create(this, getCurrentPiece(), 3, kind, type, category,
					(int) matchPoints, animationX, animationY, null, null, 1);
			queueEffect(mListener, 0);
			matchPoints = mListener.count;
		}
		int poolCount = 1;
		if (effect != null && effect.dropBlockers) {
			poolCount = 2;
		}
		if (activeLane.getSlotIndex() == 0 && level.getLevel().goalType == 2 && isOver() == false) {
			int index = 0;
			ColorCost[] costs = level.getLevel().colorCosts;
			while (index < StringUtils.arrayLength(costs)) {
				ColorCost cost = costs[index];
				if (cost.color == type) {
					bonusScore += matchPoints;
					if (view != null) {
						TileIterator it = nova.toList();
						while (it.hasNext()) {
							Piece match = it.next();
							// One flying marker is spawned per point of each matched piece,
							// doubled when blockers drop. Tiles shared by both runs are skipped in
							// the second loop so they get no duplicate markers.
							for (int step = 0; step < match.getType().points * poolCount; step++) {
								Messenger.createAtCell(view, match.getTile().getX(), match.getTile().getY(), -1, -1, 11, type, 0, 0, 1, index, -1, "", null, null);
							}
						}
						it = novaOffset.toList();
						while (it.hasNext()) {
							Piece match = it.next();
							if (nova.contains(match) == false) {
								for (int step = 0; step < match.getType().points * poolCount; step++) {
									Messenger.createAtCell(view, match.getTile().getX(), match.getTile().getY(), -1, -1, 11, type, 0, 0, 1, index, -1, "", null, null);
								}
							}
						}
						break;
					}
					getCurrentPiece().upgradeSkill(index, (int) matchPoints);
					break;
				}
				index++;
			}
		}
		queueEffect(ActionInstance.create(this, getCurrentPiece(), 4, kind, type, category,
				(int) matchPoints, animationX, animationY, nova, novaOffset, poolCount), 0);
		if (activeLane.getSlotIndex() == 0) {
			int points = 0;
			// A kind-1 move scores the flat 150 only when its tiles carried no move points. Kinds
			// outside 1, 2, 4, 8 and 16 score only their move points.
			if (kind == 1) {
				if (movePoints == 0) {
					points = 150;
				}
			} else if (kind == 2) {
				points = 500;
			} else if (kind == 4) {
				points = 500;
			} else if (kind == 8) {
				points = 1000;
			} else if (kind == 16) {
				points = 1500;
			}
			if (effect != null && effect.dropBlockers) {
				points *= 2;
				movePoints *= 2;
			}
			// Example: kind 2 with local multiplier 1, no move points and board factor 1 gives
			// (500 * 1 + 0) * 2 / 2 = 500. A board factor of 3 makes it 1000.
			int newScore = (int) ((points * multiplier + movePoints) * (this.multiplier + 1) / 2.0f);
			runsOfSix += newScore;
			addScoreAt(newScore, animationX, animationY, 0, type, false);
		}
		if (view != null) {
			SoundPlayer.playMatchSound(kind, getCurrentPiece(), type, this.multiplier);
		}
		return 0;
	}

	/**
	 * Effects go to the current piece first, then to the selected piece if there is one. The
	 * effect is released afterwards, so callers must not keep it for reuse.
	 */
	public final int queueEffect(ActionInstance effect, int triggerIndex) {
		getCurrentPiece().applyEffects(effect, triggerIndex);
		if (getSelectedPiece() != null) {
			getSelectedPiece().applyEffects(effect, triggerIndex);
		}
		effect.release();
		return 0;
	}

	public final int beginLevel(String message) {
		getPlayerCount();
		multiplier = 1;
		if (comboCount2 > 0) {
			resetLanes();
		}
		return 0;
	}

	public final int setEnabled(boolean isEnabled) {
		enabled = isEnabled;
		return 0;
	}

	/**
	 * Reports the result at most while the view is unfinished and no map animator is active. Win
	 * maps to outcome 1; a loss with lost set maps to 2, and any other end maps to 0.
	 */
	public final int logLevelOver(boolean buttonSelected, int levelOverCode, int x) {
		if (view != null && view.isFinished() == false && animator == null) {
			if (boostActive) {
				view.showTutorial();
			}
			int outcomeCode;
			int levelOutcome;
			if (boostActive) {
				outcomeCode = 1;
				levelOutcome = 1;
			} else if (lost) {
				outcomeCode = 2;
				levelOutcome = 0;
			} else {
				outcomeCode = 0;
				levelOutcome = 0;
			}
			String limitLabel;
			int limitValue;
			// A turnLimit of -1 means no turn limit, so the report sends turns taken instead of
			// turns left.
			if (level.getLevel().turnLimit != -1) {
				limitLabel = "Turns Left";
				limitValue = turnsValue;
			} else {
				limitLabel = "Turns Taken";
				limitValue = getTurnCount();
			}
			if (level.getLevel().timeLimited && level.getLevel().bonusTimer || level.getLevel().endlessMode) {
				counters[0].update();
			}
			int resigned;
			if (over) {
				resigned = 1;
			} else {
				resigned = 0;
			}
			if (getLevelState() != null) {
				GameState.adjustLossStreak(boostActive);
				if (boostActive) {
					AnalyticsManager.getConfig("Tournament Level Over")
							.getIntConfig("Tournament", getTournamentId()).getIntConfig("Tournament Level", getTournamentLevel())
							.getIntConfig("Score", score).getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome)
							.getIntConfig("Goal", level.getLevel().goalType).getIntConfig("Resigned", resigned)
							.getIntConfig("Star Count", chainLength).getIntConfig("Continues", continues).userInfoChanged();
					getLevelState().updateLevel(getTournamentLevel(), score, chainLength);
				} else {
					AnalyticsManager.getConfig("Tournament Level Over")
							.getIntConfig("Tournament", getTournamentId()).getIntConfig("Tournament Level", getTournamentLevel())
							.getIntConfig("Score", score).getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome)
							.getIntConfig("Goal", level.getLevel().goalType).getIntConfig("Resigned", resigned)
							.getIntConfig("Star Count", chainLength).getIntConfig("Continues", continues).userInfoChanged();
				}
			} else if (view.getTarget() != null) {
				String activeUser = view.getStateText();
				if (boostActive) {
					// "Attempts To Pass" is only sent on a win, then the counter is reset. A loss
					// only increments it.
					AnalyticsManager.getConfig("Power Level Over").getStringConfig("Power Level", activeUser).getIntConfig("Score", score)
							.getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome).getIntConfig("Goal", level.getLevel().goalType)
							.getIntConfig("Resigned", resigned).getIntConfig("Star Count", chainLength).getIntConfig("Attempts To Pass", GameState.getActionPoints())
							.getStringConfig("Folder", level.getLevel().folder).getIntConfig("Continues", continues).userInfoChanged();
					GameState.resetActionPoints();
				} else {
					AnalyticsManager.getConfig("Power Level Over").getStringConfig("Power Level", activeUser).getIntConfig("Score", score)
							.getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome).getIntConfig("Goal", level.getLevel().goalType)
							.getIntConfig("Resigned", resigned).getIntConfig("Star Count", chainLength).getStringConfig("Folder", level.getLevel().folder)
							.getIntConfig("Continues", continues).userInfoChanged();
					GameState.incrementActionPoints();
				}
			} else {
				GameState.adjustLossStreak(boostActive);
				int levelNumber = level.getLevel().levelNumber + 1;
				if (view.hasAttachedSlot()) {
					if (boostActive) {
						AnalyticsManager.getConfig("Level Over").getIntConfig("Level", levelNumber).getIntConfig("Score", score)
								.getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome).getIntConfig("Goal", level.getLevel().goalType)
								.getIntConfig("Resigned", resigned).getIntConfig("Star Count", chainLength).getIntConfig("Attempts To Pass", GameState.getActionPoints())
								.getStringConfig("Folder", level.getLevel().folder).getIntConfig("Continues", continues).userInfoChanged();
						GameState.resetActionPoints();
					} else {
						AnalyticsManager.getConfig("Level Over").getIntConfig("Level", levelNumber).getIntConfig("Score", score)
								.getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome).getIntConfig("Goal", level.getLevel().goalType)
								.getIntConfig("Resigned", resigned).getIntConfig("Star Count", chainLength).getStringConfig("Folder", level.getLevel().folder)
								.getIntConfig("Continues", continues).userInfoChanged();
						GameState.incrementActionPoints();
					}
				} else {
					AnalyticsManager.getConfig("Level Over").getIntConfig("Level", levelNumber).getIntConfig("Score", score)
							.getIntConfig(limitLabel, limitValue).getIntConfig("Level Outcome", levelOutcome).getIntConfig("Goal", level.getLevel().goalType)
							.getIntConfig("Resigned", resigned).getIntConfig("Star Count", chainLength).getIntConfig("Playing For Score", 1)
							.getStringConfig("Folder", level.getLevel().folder).getIntConfig("Continues", continues).userInfoChanged();
				}
				GameState.recordPlay(level.getLevel().stageIndex - 1, boostActive, chainLength, score, true);
				if (activeAnimator != null) {
					activeAnimator.outcomeCode = outcomeCode;
				}
			}
		}
		return 0;
	}

	/**
	 * Gathers every state-0 tile, skipping sticky types unless weights is set, and hands them to
	 * collectPieces in one batch. Returns how many tiles were gathered.
	 */
	public final int collectTiles(boolean points, boolean includeRowReaction, boolean weights) {
		SearchableArray collection = new SearchableArray().self();
		int rowStart = 0;
		int count = 0;
		for (int y = 0; y < level.getHeight(); y++) {
			for (int x = 0; x < level.getWidth(); x++) {
				Piece cellTile = tiles[rowStart + x];
				if (cellTile != null && cellTile.getState() == 0 && (weights || cellTile.getType().sticky == false)) {
					collection.add(cellTile);
					count++;
				}
				if (points) {
					decayPieces(x, y);
				}
			}
			rowStart += level.getWidth();
		}
		collectPieces(collection, -1, points, false, 0, includeRowReaction, "");
		return count;
	}

	public final PlacementSpec cellAt(int x, int y) {
		return level.getTile(x, y);
	}

	/**
	 * Both result lists are shared statics and are cleared on every call. The returned list is
	 * overwritten by the next call on any board.
	 */
	public final AblList computePath(int movesLeft, PlacementSpec fromLeft, PlacementSpec toLeft, boolean groundedLeft) {
		pathA.clear();
		pathB.clear();
		searchPath(movesLeft, fromLeft, toLeft, new PathOptions().build(), 0.0f, true, groundedLeft);
		return pathB;
	}

	public final SearchableArray collectMatching(ColorSet colors, boolean moved) {
		SearchableArray collection = new SearchableArray().self();
		for (int i = 0; i < level.getWidth(); i++) {
			for (int j = 0; j < level.getHeight(); j++) {
				Piece tile = getTile(i, j);
				// A null colour set matches every colour. With moved set, only tiles whose type
				// has a transform token are kept.
				if (tile != null && (colors == null || colors.contains(tile.getType().color)) && (moved == false || tile.getType().transformToken != null)) {
					collection.add(tile);
				}
			}
		}
		return collection;
	}

	public final Piece setTile(int i, int j, Piece contents) {
		if (contents != null && contents.getType() == null) {
			StringUtils.fail("1");
		}
		// Tiles are stored row-major, one per cell. A tile with no type is rejected through
		// StringUtils.fail.
		int slot = level.getWidth() * j + i;
		tiles[slot] = contents;
		return null;
	}

	/**
	 * Each cell holds three piece slots at index (width * y + x) * 3 + slot. With width 8, cell
	 * (2, 1) slot 1 is index 31. Entries whose type has become null are cleared here lazily and
	 * read as empty.
	 */
	public final Piece2 getPiece(int x, int y, int slot) {
		if (x >= 0 && y >= 0 && slot >= 0 && x < level.getWidth() && y < level.getHeight() && slot < 3) {
			int cellIndex = level.getWidth() * y * 3 + x * 3 + slot;
			Piece2 value = pieces[cellIndex];
			if (value != null) {
				if (value.getType() != null) {
					return value;
				}
				pieces[cellIndex] = null;
			}
		}
		return null;
	}

	/**
	 * Creates the piece in the first free of the cell's three slots. Returns null when all three
	 * are taken.
	 */
	public final Piece2 createPiece(int kind, int x, int y, int weight) {
		cellAt(x, y);
		for (int i = 0; i < 3; i++) {
			if (getPiece(x, y, i) == null) {
				return Piece2.create(this, weight, x, y, i, kind);
			}
		}
		return null;
	}

	/**
	 * Keeps the per-kind tallies in step with the grid. Removal decrements count and weight and
	 * bumps collected, while insertion does the reverse and bumps addedByType. Goal counters
	 * change only on the main lane with a view attached.
	 */
	public final Piece2 replacePiece(int x, int y, int slotIndex, Piece2 piece) {
		Piece2 oldPiece = getPiece(x, y, slotIndex);
		if (oldPiece != null) {
			countByType[oldPiece.getKind()]--;
			scores[oldPiece.getKind()] -= oldPiece.getWeight();
			collected[oldPiece.getKind()]++;
			if (oldPiece.getType() != null && oldPiece.getType().selectable) {
				decrementOrder(x, y);
			}
			if (view != null && activeLane.getSlotIndex() == 0 && level.getLevel().goalType == 3) {
				BlockSpec[] blocks = level.getLevel().goalBlocks;
				for (int i = 0; i < StringUtils.arrayLength(blocks); i++) {
					if (blocks[i].blockId == oldPiece.getBlockId()) {
						goalCounter++;
						break;
					}
				}
			}
		}
		int index = level.getWidth() * y * 3 + x * 3 + slotIndex;
		pieces[index] = piece;
		if (piece != null) {
			countByType[piece.getKind()]++;
			scores[piece.getKind()] += piece.getWeight();
			addedByType[piece.getKind()]++;
			if (piece.getType() != null && piece.getType().selectable) {
				bumpCellHits(x, y);
			}
			if (view != null && activeLane.getSlotIndex() == 0 && level.getLevel().goalType == 5 && piece.isBonus()) {
				runsOfFive++;
			}
		}
		return null;
	}

	public final Piece2 findPieceOfType(int x, int y, LevelBlock type) {
		if (x >= 0 && y >= 0 && x < level.getWidth() && y < level.getHeight()) {
			int i = (level.getWidth() * y + x) * 3;
			int len = i + 3;
			for (; i < len; i++) {
				// Types are compared by identity, not by value.
				if (pieces[i] != null && pieces[i].getType() == type) {
					return pieces[i];
				}
			}
		}
		return null;
	}

	public final Board load(GameBoard2 level, BattleScreen slots) {
		loading = true;
		this.level = level;
		view = slots;
		if (slots != null && level != null) {
			level.setScene(this);
		}
		// Later levels shorten delays: level 2 uses 0.95 and 0.6, and every level after it uses
		// 0.9 and 0.3.
		if (level.getLevel().levelNumber == 2) {
			scoreRatio = 0.95f;
			delayScale = 0.6f;
		} else if (level.getLevel().levelNumber > 2) {
			scoreRatio = 0.9f;
			delayScale = 0.3f;
		}
		int count = StringUtils.arrayLength(level.getCells());
		activeLane = level.getCells()[0];
		if (count == 2) {
			inactiveLane = level.getCells()[1];
		}
		counters = new CharacterState[count];
		counters[0] = new CharacterState().init(this, level.getCells()[0]);
		if (count == 2) {
			counters[1] = new CharacterState().init(this, level.getCells()[1]);
		}
		// The fixed sizes cap the board at 72 cells, with three piece slots each (216).
		cellHits = new int[72];
		pieces = new Piece2[216];
		for (int j = 0; j < level.getHeight(); j++) {
			for (int i = 0; i < level.getWidth(); i++) {
				PlacementSpec offset = level.getTile(i, j);
				SlotGroup blockSet = level.getLevel().slotAt(i, j);
				if (blockSet.slots.length != 0) {
					int slotIndex = 0;
					for (int loop = 0; loop < GameData.blockerCount; loop++) {
						if (blockSet.contains(loop)) {
							Piece2.create(this, -1, offset.getX(), offset.getY(), slotIndex, loop);
							slotIndex++;
							// Only the first three blocker kinds present in a cell get a slot; any
							// further kinds are dropped.
							if (slotIndex == 3) {
								break;
							}
						}
					}
				}
			}
		}
		if (slots != null) {
			level.loadCounts();
		}
		if (slots != null) {
			animator = slots.getMap();
			if (animator != null) {
				loadMapLayout();
			}
		}
		int gameMode = GameSettings.value;
		tiles = new Piece[72];
		if (slots != null) {
			// Only a board with a view builds the two helper boards. They are loaded without a
			// view, so their own load takes the resetPieces branch and does not recurse. pending
			// shares this board's bonusTiles array.
			parent = new Board().load(level, null);
			parent.resetPieces();
			bonusTiles = new SearchableArray[level.getWidth() * level.getHeight()];
			pending = new Board().load(level, null);
			pending.isPreview = true;
			pending.bonusTiles = bonusTiles;
			pending.collectTiles(false, false, true);
			pending.setParent(parent);
			pending.prepareCopy();
			pending.copyTilesFrom(parent);
			hasShape(1);
		} else {
			resetPieces();
		}
		refreshTiles();
		if (slots != null && animator == null) {
			setupBoard(1, -1, -1, -1, -1, -1);
		}
		loading = false;
		return this;
	}

	/**
	 * One character per cell in row-major order: a letter from the tile type's index, X for an
	 * empty playable cell and _ for any other cell kind.
	 */
	public final String toLayoutString() {
		String ret = "";
		for (int i = 0; i < level.getHeight(); i++) {
			for (int j = 0; j < level.getWidth(); j++) {
				if (cellAt(j, i).getKind() == 1) {
					Piece tile = getTile(j, i);
					if (tile != null) {
						ret += (char) ('A' + tile.getType().index);
					} else {
						ret += "X";
					}
				} else {
					ret += "_";
				}
			}
		}
		return ret;
	}
}
