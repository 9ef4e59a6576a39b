/*
 * Binds an Action, with its event filter and list of SkillActions, to a board, a character, an
 * originating Gear and a tile, and runs those actions when a matching event arrives. Instances
 * come from the shared static pool through obtain, create or obtainFrom, and go back through
 * release. runActions checks the incoming event against the filter. It then queues a slot 5 event,
 * runs each SkillAction by its actionType and queues a slot 6 event. When the board has an
 * overlay, most actions spawn Messenger animations instead of changing stats directly. adjustValue
 * turns a base number into the amount that several actions use.
 */
package com.solvelix.adventuresmash;

class Rule
{
	/**
	 * Shared by every Rule; it must be assigned before obtain or release runs, since both use it
	 * directly.
	 */
	static RuleList pool;
	Board level;
	CharacterState player;
	/**
	 * Supplies the event filter, the required kinds and the SkillAction list that runActions
	 * walks.
	 */
	Action rule;
	/**
	 * The gear's name and display name label messengers and token effects, so actions that read
	 * them need a non-null source.
	 */
	Gear source;
	/**
	 * True from obtain until the first release; it keeps an instance from being pushed onto the
	 * pool twice.
	 */
	boolean pooled;
	/**
	 * tileX and tileY are the cell that tile and area actions act on.
	 */
	int tileX;
	int tileY;
	/**
	 * The board's step count at create time, carried over unchanged by copyFrom.
	 */
	int stamp;

	
	/**
	 * Leaves every reference null; callers normally get instances through obtain and then fill
	 * them.
	 */
	public Rule() {
		this.level = null;
		this.player = null;
		this.rule = null;
		this.source = null;
		this.pooled = false;
		this.tileX = 0;
		this.tileY = 0;
		this.stamp = 0;
	}
	
	
	/**
	 * Reads the step count from level, so level must be non-null; the returned instance is pooled
	 * and should be released.
	 */
	public static Rule create(final Board level, final CharacterState player, final Gear source, final Action rule, final int tileX, final int tileY) {
		final Rule created = obtain();
		created.level = level;
		created.player = player;
		created.source = source;
		created.rule = rule;
		created.tileX = tileX;
		created.tileY = tileY;
		created.stamp = level.getStepCount();
		return created;
	}
	
	// Takes an instance from the pool, or makes a new one when the pool is empty.
	public static Rule obtain() {
		Rule rule = null;
		if (Rule.pool.isEmpty()) {
			// self returns the same object, so this is just a fresh instance.
			rule = new Rule().self();
		}
		else {
			rule = Rule.pool.pop();
		}
		// Set even on a freshly built instance so that its first release returns it to the pool.
		rule.pooled = true;
		return rule;
	}
	
	/**
	 * Gives a pooled copy bound to a possibly different board and player, keeping the other rule's
	 * source, action, tile and stamp.
	 */
	public static Rule obtainFrom(final Board level, final CharacterState player, final Rule rule) {
		final Rule copy = obtain();
		copy.copyFrom(level, player, rule);
		return copy;
	}
	
	/**
	 * An empty target cell whose placement spec is of kind 1 and has taken no hits first receives
	 * a blank-token Piece, so the convert call that follows has a piece to work on. It always
	 * returns 0.
	 */
	public final int placeTile(final int x, final int y, final AttackConfig type, final int originX, final int originY) {
		if (this.level.getTile(x, y) == null) {
			final PlacementSpec cellAt = this.level.cellAt(x, y);
			if (cellAt != null && cellAt.getKind() == 1 && this.level.getCellHits(x, y) == 0) {
				Piece.create(this.level, cellAt, BoardRules.getToken("blank"), 0.0f, 0.0f);
			}
		}
		this.level.convertTile(x, y, type, originX, originY);
		return 0;
	}
	
	// Scales, offsets or overrides a value as the effect describes.
	public final int adjustValue(int value, final SkillAction effect) {
		if (effect.mulValue != 1.0f) {
			final float scaled = value * effect.mulValue;
			if (scaled > 0.0f) {
				value = (int)(scaled + 0.5f);
			}
			else if (scaled < 0.0f) {
				value = (int)(scaled - 0.5f);
			}
		}
		if (effect.addValue != 0) {
			value += effect.addValue;
		}
		if (effect.hasSetValue) {
			value = effect.setValue;
		}
		return value;
	}
	
	/**
	 * Only board and player come from the arguments; the pooled flag is left as it is, so pool
	 * ownership of this instance does not change.
	 */
	public final int copyFrom(final Board level, final CharacterState player, final Rule rule) {
		this.level = level;
		this.player = player;
		this.source = rule.source;
		this.rule = rule.rule;
		this.tileX = rule.tileX;
		this.tileY = rule.tileY;
		this.stamp = rule.stamp;
		return 0;
	}
	
	// Runs this rule's actions for the given event when the event filter matches.
	public final int runActions(final ActionInstance actionFactory, final int depth) {
		String indent = "";
		if (this.level.animating) {
			for (int i = 0; i <= depth; ++i) {
				indent += "  ";
			}
		}
		// The opposing side: the selected piece when this rule's player is the current piece, else
		// the current piece. It may be null.
		CharacterState other;
		if (this.player == this.level.getCurrentPiece()) {
			other = this.level.getSelectedPiece();
		}
		else {
			other = this.level.getCurrentPiece();
		}
		final EventRule events = this.rule.events;
		// An eventType of -1 accepts events of any slot.
		if (events.eventType == -1 || actionFactory.slot == events.eventType) {
			// Every required kind must be set on the action; one missing kind ends the call before
			// anything is queued.
			final int[] requiredKinds = events.requiredKinds;
			for (int i = 0; i < StringUtils.arrayLength(requiredKinds); ++i) {
				if (!this.rule.kinds.isSet(requiredKinds[i])) {
					return 0;
				}
			}
			// With playerIndex 0 the event must come from this player, with 1 from someone else,
			// and with 2 from this player while that player is the first counter entry. Unit type
			// and color are compared by reference.
			if ((events.playerIndex == 0 && actionFactory.position != this.player) || (events.playerIndex == 1 && actionFactory.position == this.player) || (events.playerIndex == 2 && (actionFactory.position != this.player || this.player != this.level.getCounters()[0])) || (events.unitType != null && actionFactory.unitType != events.unitType) || (events.color != null && actionFactory.color != events.color)) {
				return 0;
			}
			// A non-empty materials list requires the event's turns value to equal one of its
			// entries.
			if (StringUtils.arrayLength(events.materials) > 0) {
				final int[] materials = events.materials;
				boolean found = false;
				for (int arrayLength = StringUtils.arrayLength(materials), j = 0; j < arrayLength; ++j) {
					if (materials[j] == actionFactory.turns) {
						found = true;
						break;
					}
				}
				if (!found) {
					return 0;
				}
			}
			// The remaining filters are: the parent's rule must be the given operation; count must
			// reach minCount; this player's capture stat must be at its maximum; the other side's
			// empty stat must be zero or below, and this check is skipped when there is no other
			// side; the display index must reach noAttack; and the board time must not exceed
			// chance.
			if ((events.operation != null && actionFactory.parentRef.getRule() != events.operation) || (events.minCount > 0 && actionFactory.count < events.minCount) || (events.captureColor != null && this.player.getStat(events.captureColor.slot) < this.player.getMaxStat(events.captureColor.slot)) || (events.emptyColor != null && other != null && other.getStat(events.emptyColor.slot) > 0) || (events.noAttack > 0 && this.level.getDisplayIndex() < events.noAttack) || (events.chance < 1.0f && this.level.getTime() > events.chance)) {
				return 0;
			}
			// A slot 5 event goes on the queue one level deeper before any action runs; its slot 6
			// partner is queued after the loop.
			this.level.queueEffect(ActionInstance.create(this.level, this.player, 5, this, actionFactory), depth + 1);
			final SkillAction[] actions = this.rule.actions;
			for (int k = 0; k < StringUtils.arrayLength(actions); ++k) {
				final SkillAction effect = actions[k];
				// Effect playerIndex 1 targets the opposing side, 2 targets the first counter
				// entry, and any other value targets this rule's player.
				CharacterState target = this.player;
				if (effect.playerIndex == 1) {
					target = other;
				}
				else if (effect.playerIndex == 2) {
					target = this.level.getCounters()[0];
				}
				// A null target ends the whole call, so later actions and the slot 6 event are not
				// reached.
				if (target == null) {
					return 0;
				}
				// These useTypes overwrite the shared event count with a board or player tally, so
				// this effect and every effect after it in the loop see the new count.
				if (effect.useType == 1) {
					actionFactory.count = this.level.countTilesOfType(effect.color);
				}
				else if (effect.useType == 2) {
					actionFactory.count = this.level.countTokenPieces(effect.token);
				}
				else if (effect.useType == 3) {
					actionFactory.count = this.level.countTypedPieces(effect.unitType);
				}
				else if (effect.useType == 7) {
					actionFactory.count = this.level.countWithFlag(effect.kind);
				}
				else if (effect.useType == 5) {
					actionFactory.count = this.player.getStatOf(effect.color);
				}
				// With an overlay, gains are shown by kind 1 messengers rather than applied here;
				// without one, the stat is adjusted at once.
				if (effect.actionType == 0) {
					if (actionFactory.color != null) {
						final int amount = this.adjustValue(actionFactory.count, effect);
						if (amount > 0 && !this.level.isStopped()) {
							if (this.level.getOverlay() != null) {
								if (actionFactory.fromCell == null && actionFactory.toCell == null) {
									// Without source or destination cells there is one messenger
									// per unit of amount, starting from the event's range
									// coordinates.
									for (int i = 0; i < amount; ++i) {
										Messenger.createAtCell(this.level.getOverlay(), actionFactory.rangeStart, actionFactory.rangeEnd, -1, -1, 1, actionFactory.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, amount, -1, "", null, null);
									}
								}
								else {
									if (actionFactory.fromCell != null) {
										final TileIterator iter = actionFactory.fromCell.toList();
										while (iter.hasNext()) {
											final Piece piece = iter.next();
											// Each piece spawns points times scale messengers, so
											// a 2-point piece with scale 3 spawns 6.
											for (int i = 0; i < piece.getType().points * actionFactory.scale; ++i) {
												Messenger.createAtCell(this.level.getOverlay(), piece.getTile().getX(), piece.getTile().getY(), -1, -1, 1, actionFactory.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, amount, -1, "", null, null);
											}
										}
									}
									if (actionFactory.toCell != null) {
										final TileIterator iter = actionFactory.toCell.toList();
										while (iter.hasNext()) {
											final Piece piece = iter.next();
											// Pieces present in both fromCell and toCell are sent
											// from fromCell only, so they are not counted twice.
											if (actionFactory.fromCell == null || !actionFactory.fromCell.contains(piece)) {
												for (int i = 0; i < piece.getType().points * actionFactory.scale; ++i) {
													Messenger.createAtCell(this.level.getOverlay(), piece.getTile().getX(), piece.getTile().getY(), -1, -1, 1, actionFactory.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, amount, -1, "", null, null);
												}
											}
										}
									}
								}
							}
							else {
								target.adjustStat(actionFactory.color.slot, amount, true);
							}
						}
					}
				}
				else if (effect.actionType == 1) {
					final int amount = this.adjustValue(actionFactory.count, effect);
					if (!this.level.isStopped()) {
						// The damage is tallied whether or not an overlay exists. The damage itself
						// goes either through messengers or through adjustHealth.
						this.level.damageDealt = amount + this.level.damageDealt;
						// Per-piece messengers each carry 1; without cells, a single kind 2
						// messenger carries the whole amount and the gear's name.
						if (this.level.getOverlay() != null && (actionFactory.fromCell != null || actionFactory.toCell != null)) {
							if (actionFactory.fromCell != null) {
								final TileIterator iter = actionFactory.fromCell.toList();
								while (iter.hasNext()) {
									final Piece piece = iter.next();
									for (int i = 0; i < piece.getType().points * actionFactory.scale; ++i) {
										Messenger.createAtCell(this.level.getOverlay(), piece.getTile().getX(), piece.getTile().getY(), -1, -1, 2, actionFactory.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, "", null, null);
									}
								}
							}
							if (actionFactory.toCell != null) {
								final TileIterator iter = actionFactory.toCell.toList();
								while (iter.hasNext()) {
									final Piece piece = iter.next();
									if (actionFactory.fromCell == null || !actionFactory.fromCell.contains(piece)) {
										for (int i = 0; i < piece.getType().points * actionFactory.scale; ++i) {
											Messenger.createAtCell(this.level.getOverlay(), piece.getTile().getX(), piece.getTile().getY(), -1, -1, 2, actionFactory.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, "", null, null);
										}
									}
								}
							}
						}
						else if (this.level.getOverlay() != null) {
							Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 2, null, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), amount, amount, -1, this.source.name, this.source, null);
						}
						else {
							target.adjustHealth(-amount, true);
						}
					}
				}
				else if (effect.actionType == 2) {
					// Rescales the event's count, and its source instance's count when one exists,
					// in place; later effects and the slot 6 event see the adjusted values.
					actionFactory.count = this.adjustValue(actionFactory.count, effect);
					if (actionFactory.sourceInstance != null) {
						actionFactory.sourceInstance.count = this.adjustValue(actionFactory.sourceInstance.count, effect);
					}
				}
				else if (effect.actionType == 3) {
					// Uses setValue directly; the multiplier and offset play no part here.
					target.setHealth(effect.setValue);
				}
				else if (effect.actionType == 4) {
					target.setTier(target.getTier() + effect.turnCount);
				}
				else if (effect.actionType == 6) {
					// action type 6 has no effect here
				}
				else if (effect.actionType == 7) {
					// Healing: with an overlay, one kind 15 messenger per unit; otherwise health
					// rises by amount.
					final int amount = this.adjustValue(actionFactory.count, effect);
					if (this.level.getOverlay() != null) {
						for (int i = 0; i < amount; ++i) {
							Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 15, null, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, this.source.name, this.source, null);
						}
					}
					else {
						target.adjustHealth(amount, true);
					}
				}
				else if (effect.actionType == 8) {
					// Types 8 and 9 dispatch on useType the same way and differ in the boolean
					// they pass (false here, true for type 9). For useType 4, a count below 1 acts
					// on the single rule tile and a larger count acts on an area of that size.
					if (effect.useType == 1) {
						this.level.takeAttackPieces(effect.color, effect.count, false, effect.points);
					}
					else if (effect.useType == 2) {
						this.level.takeTokens(effect.token, effect.count, false, effect.points);
					}
					else if (effect.useType == 3) {
						this.level.takeTypedPieces(effect.unitType, effect.count, false, effect.points);
					}
					else if (effect.useType == 7) {
						this.level.collectCount(effect.kind, effect.count, false, effect.points);
					}
					else if (effect.useType == 6) {
						this.level.takeMatches(effect.blocker.gridX, effect.count);
					}
					else if (effect.useType == 4) {
						if (effect.count < 1) {
							this.level.removeAt(this.tileX, this.tileY, false, true, false);
						}
						else {
							this.level.removeArea(this.tileX, this.tileY, effect.count, false, true, false);
						}
					}
				}
				else if (effect.actionType == 9) {
					if (effect.useType == 1) {
						this.level.takeAttackPieces(effect.color, effect.count, true, effect.points);
					}
					else if (effect.useType == 2) {
						this.level.takeTokens(effect.token, effect.count, true, effect.points);
					}
					else if (effect.useType == 3) {
						this.level.takeTypedPieces(effect.unitType, effect.count, true, effect.points);
					}
					else if (effect.useType == 7) {
						this.level.collectCount(effect.kind, effect.count, true, effect.points);
					}
					else if (effect.useType == 6) {
						this.level.takeMatches(effect.blocker.gridX, effect.count);
					}
					else if (effect.useType == 4) {
						// A doubled effect on a board with an overlay marks the cells instead of
						// removing them; an area mark is followed by a kind 10 messenger at the
						// rule tile.
						if (effect.doubled && this.level.getOverlay() != null) {
							if (effect.count < 1) {
								this.level.markCell(this.tileX, this.tileY, true, true);
							}
							else {
								this.level.clearRadius(this.tileX, this.tileY, effect.count, true, true);
							}
						}
						else if (effect.count < 1) {
							this.level.removeAt(this.tileX, this.tileY, true, true, effect.doubled);
						}
						else {
							this.level.removeArea(this.tileX, this.tileY, effect.count, true, true, effect.doubled);
						}
						if (effect.doubled && effect.count > 0 && this.level.getOverlay() != null) {
							Messenger.createAtCell(this.level.getOverlay(), this.tileX, this.tileY, -1, -1, 10, null, -1, this.level.getActiveLane().getSlotIndex(), 0, 0, -1, "", null, null);
						}
					}
				}
				else if (effect.actionType == 21) {
					// Converts count tokens to the type of the piece currently on the rule tile;
					// an empty tile does nothing.
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece != null) {
						this.level.convertTokens(piece.getType(), effect.count, this.tileX, this.tileY);
					}
				}
				else if (effect.actionType == 10) {
					if (effect.useType == 2) {
						this.level.convertTokens(effect.token, effect.count, this.tileX, this.tileY);
					}
					else if (effect.useType == 6) {
						this.level.markCellsForAbility(effect.blocker.gridX, effect.count, effect.spriteId, target.getLevelData().getSlotIndex(), this.source);
					}
				}
				else if (effect.actionType == 11) {
					if (effect.color != null) {
						final int amount = this.adjustValue(actionFactory.count, effect);
						// A loss spawns one kind 6 messenger per unit, capped at the target's
						// current stat but never below 1. Amount -5 with stat 3 gives 3
						// messengers; with stat 0 it gives 1.
						if (amount < 0 && this.level.getOverlay() != null) {
							int times = -amount;
							if (target.getStat(effect.color.slot) < times) {
								times = target.getStat(effect.color.slot);
							}
							if (times < 1) {
								times = 1;
							}
							for (int i = 0; i < times; ++i) {
								Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 6, effect.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), -1, -1, -1, this.source.name, this.source, null);
							}
						}
						else if (amount > 0 && this.level.getOverlay() != null) {
							// A gain is capped by the room left below the maximum: stat 8 with max
							// 10 and amount 5 gives 2 messengers, and a stat already at max still
							// gives 1.
							int times = amount;
							if (target.getStat(effect.color.slot) + times > target.getMaxStat(effect.color.slot)) {
								times = target.getMaxStat(effect.color.slot) - target.getStat(effect.color.slot);
							}
							if (times < 1) {
								times = 1;
							}
							for (int i = 0; i < times; ++i) {
								Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 1, effect.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, this.source.name, this.source, null);
							}
						}
						else {
							// Reached without an overlay, and also with one when amount is 0.
							target.adjustStat(effect.color.slot, amount, true);
						}
					}
				}
				else if (effect.actionType == 14) {
					this.level.playMulligan();
				}
				else if (effect.actionType == 13) {
					this.level.shuffleBoard();
				}
				else if (effect.actionType == 15) {
					// The bonus is granted once: it is skipped when a bonus turn is recorded or a
					// bonus was given. The bonus level is stored before the overlay check, so it
					// takes effect even with no animation.
					if (this.level.getLastBonusTurn() != -1 || this.level.isBonusGiven()) {
						continue;
					}
					this.level.setBonusLevel(this.level.getStepCount());
					if (this.level.isStopped() || this.level.getOverlay() == null) {
						continue;
					}
					// The messenger goes to the event range when set, else to the rule tile, else
					// to the board centre; a 9 by 7 level gives cell (4, 3).
					if (actionFactory.rangeStart != -1 && actionFactory.rangeEnd != -1) {
						Messenger.createAtCell(this.level.getOverlay(), actionFactory.rangeStart, actionFactory.rangeEnd, -1, -1, 3, null, -1, this.level.getActiveLane().getSlotIndex(), 0, 0, -1, "", null, null);
					}
					else if (this.tileX != -1 && this.tileY != -1) {
						Messenger.createAtCell(this.level.getOverlay(), this.tileX, this.tileY, -1, -1, 3, null, -1, this.level.getActiveLane().getSlotIndex(), 0, 0, -1, "", null, null);
					}
					else {
						Messenger.createAtCell(this.level.getOverlay(), this.level.getLevel().getWidth() / 2, this.level.getLevel().getHeight() / 2, -1, -1, 3, null, -1, this.level.getActiveLane().getSlotIndex(), 0, 0, -1, "", null, null);
					}
				}
				else if (effect.actionType == 16) {
					if (effect.useType == 2) {
						this.level.applyTokenEffects(effect.token, "");
					}
					else if (effect.useType == 4) {
						final Piece piece = this.level.getTile(this.tileX, this.tileY);
						if (piece != null) {
							String label = "";
							if (this.source != null) {
								label = this.source.displayName;
							}
							// A count of 1 treats the piece as collected; any other count applies
							// its type's effects under the gear's display name.
							if (effect.count == 1) {
								this.level.onTokenCollected(piece, label);
							}
							else {
								this.level.applyTokenEffects(piece.getType(), label);
							}
						}
					}
					else {
						this.level.resolveTokens(effect.count, effect.points, "");
					}
				}
				else if (effect.actionType == 17) {
					// Types 17 to 19 either clear a cross or apply a temporary Action of type 2, 3
					// or 4 that is released right after use. Type 17 needs a placement cell, while
					// 18 and 19 need a piece.
					final PlacementSpec cellAt = this.level.cellAt(this.tileX, this.tileY);
					if (cellAt == null) {
						continue;
					}
					if (this.level != null && effect.doubled) {
						this.level.clearCross(this.tileX, this.tileY, false, true, true, true);
					}
					else {
						final Action clearEffect = Action.createType(2);
						clearEffect.dropBlockers = effect.doubled;
						this.level.applyAction(clearEffect, null, cellAt);
						clearEffect.release();
					}
				}
				else if (effect.actionType == 18) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					if (this.level != null && effect.doubled) {
						this.level.clearCross(this.tileX, this.tileY, true, false, true, true);
					}
					else {
						final Action clearEffect = Action.createType(3);
						clearEffect.dropBlockers = effect.doubled;
						this.level.applyAction(clearEffect, piece.getType(), piece.getTile());
						clearEffect.release();
					}
				}
				else if (effect.actionType == 19) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					if (this.level != null && effect.doubled) {
						this.level.clearCross(this.tileX, this.tileY, true, true, true, true);
					}
					else {
						final Action clearEffect = Action.createType(4);
						clearEffect.dropBlockers = effect.doubled;
						this.level.applyAction(clearEffect, piece.getType(), piece.getTile());
						clearEffect.release();
					}
				}
				else if (effect.actionType == 20) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					// Type 20 always uses a temporary type 5 Action and never sets dropBlockers.
					final Action clearEffect = Action.createType(5);
					this.level.applyAction(clearEffect, piece.getType(), piece.getTile());
					clearEffect.release();
				}
				else if (effect.actionType == 22) {
					if (this.level.getOverlay() == null) {
						continue;
					}
					// A named gear with no operations gets a kind 26 messenger carrying count;
					// otherwise the overlay is switched on when count is 1 and off for any other
					// count.
					if (this.source.name.length() != 0 && this.source.operations.size() == 0) {
						Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 26, null, -1, -1, effect.count, 0, -1, this.source.name, this.source, null);
					}
					else {
						this.level.getOverlay().setActive(effect.count == 1);
					}
				}
				else if (effect.actionType == 23) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					// Gathers tiles connected to the rule tile that share its piece's color, then
					// removes them as tokens.
					final SearchableArray collected = new SearchableArray().self();
					this.level.collectConnected(this.tileX, this.tileY, piece.getType().color, collected);
					this.level.removeTokens(collected, -1, true, false, 0, true, "");
				}
				else if (effect.actionType == 25) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					// Same connected gathering as type 23, but the cells are marked instead of
					// removed.
					final SearchableArray collected = new SearchableArray().self();
					this.level.collectConnected(this.tileX, this.tileY, piece.getType().color, collected);
					this.level.markAll(collected);
				}
				else if (effect.actionType == 24) {
					// Only useType 4 is handled; it marks an area of size count around the rule
					// tile.
					if (effect.useType != 4) {
						continue;
					}
					this.level.markArea(this.tileX, this.tileY, effect.count);
				}
				else if (effect.actionType == 26) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece == null) {
						continue;
					}
					// Places tiles of the piece's color on its four diagonal neighbours, each
					// recording the piece as origin: a piece at (3, 3) fills (4, 4), (4, 2), (2,
					// 4) and (2, 2).
					final int x = piece.getTile().getX();
					final int y = piece.getTile().getY();
					final AttackConfig tileKind = piece.getType().color;
					this.placeTile(x + 1, y + 1, tileKind, x, y);
					this.placeTile(x + 1, y - 1, tileKind, x, y);
					this.placeTile(x - 1, y + 1, tileKind, x, y);
					this.placeTile(x - 1, y - 1, tileKind, x, y);
				}
				else if (effect.actionType == 27) {
					if (effect.color == null) {
						continue;
					}
					// The base is the target's current stat, not the event count: stat 4 with
					// mulValue 0.5 gives 2. A zero result skips the action.
					final int amount = this.adjustValue(target.getStat(effect.color.slot), effect);
					if (amount == 0) {
						continue;
					}
					if (this.level.getOverlay() != null) {
						if (amount < 0) {
							int times = -amount;
							if (target.getStat(effect.color.slot) < times) {
								times = target.getStat(effect.color.slot);
							}
							if (times < 1) {
								times = 1;
							}
							for (int i = 0; i < times; ++i) {
								Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 27, effect.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), -1, -1, -1, this.source.name, this.source, null);
							}
						}
						else {
							// Each unit of a gain spawns a kind 1 gain messenger together with a
							// kind 2 damage messenger, with the same cap and minimum as type 11.
							int times = amount;
							if (target.getStat(effect.color.slot) + times > target.getMaxStat(effect.color.slot)) {
								times = target.getMaxStat(effect.color.slot) - target.getStat(effect.color.slot);
							}
							if (times < 1) {
								times = 1;
							}
							for (int i = 0; i < times; ++i) {
								Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 1, effect.color, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, this.source.name, this.source, null);
								Messenger.createAtCell(this.level.getOverlay(), -1, -1, -1, -1, 2, null, this.player.getLevelData().getSlotIndex(), target.getLevelData().getSlotIndex(), 1, 1, -1, this.source.name, this.source, null);
							}
						}
					}
					else {
						// Without an overlay the stat moves by amount and health drops by its
						// absolute value in both directions.
						target.adjustStat(effect.color.slot, amount, true);
						target.adjustHealth(-MathUtil.abs(amount), true);
					}
				}
				else if (effect.actionType == 28) {
					this.level.markFlagged();
					this.getLevel();
					this.level.hasShape(40);
				}
				else if (effect.actionType == 29) {
					final Piece piece = this.level.getTile(this.tileX, this.tileY);
					if (piece != null) {
						// Swaps attack pieces of the effect's color with those of the color of the
						// piece on the rule tile.
						this.level.swapAttackPieces(effect.color, piece.getType().color);
					}
				}
			}
			// Paired with the slot 5 event above; it is queued only when the loop finishes without
			// returning early.
			this.level.queueEffect(ActionInstance.create(this.level, this.player, 6, this, actionFactory), depth + 1);
		}
		// Returns 0 whether or not the filter matched, so callers cannot tell the two apart.
		return 0;
	}
	
	public final Rule self() {
		return this;
	}
	
	// Returns this instance to the pool once.
	public final int release() {
		if (this.pooled) {
			this.pooled = false;
			Rule.pool.push(this);
		}
		return 0;
	}
	
	public final Board getLevel() {
		return this.level;
	}
	
	public final Action getRule() {
		return this.rule;
	}
	
	public final int getStamp() {
		return this.stamp;
	}
	
	public final Gear getSource() {
		return this.source;
	}
}
