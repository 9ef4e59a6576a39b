package com.solvelix.adventuresmash;

/**
 * Holds the tile grid and up to three layered pieces per cell. An int state code is advanced every
 * frame by countEmptyCells, and recorded steps are replayed by updatePlayback.
 */
class Board {
	GameBoard2 level = null;
	Piece[] tiles = new Piece[0];
	Cell2[] pieces = new Cell2[0];
	int count = 0;
	int idleTicks = 0;
	CharacterState[] counters = new CharacterState[0];
	int score = 0;
	int hintCount = 0;
	boolean paused = false;
	/**
	 * These are static, so every Board shares them; evaluateSwap reads their sizes after each
	 * hasValidMove call.
	 */
	static SearchableArray leftMatches;
	static SearchableArray cascadeTiles;
	static int swapResult;
	boolean locked = false;
	PlaybackStep boardListener = null;
	PlaybackScript animator = null;
	int bonusCount = 0;
	/**
	 * Indexed by a blocker's typeIndex, with one slot per blocker type.
	 */
	int[] addedByType = new int[GameData.blockerCount];
	int[] countByType = new int[GameData.blockerCount];
	int state = 2;
	BattleScreen view = null;
	float idleTime = 0.0F;
	int frame = 0;
	boolean enabled = true;
	boolean dirty = false;
	Board parent = null;
	AttackConfig activeMove = null;
	boolean autoPlay = false;
	PartySlot activeLane = null;
	boolean bonusGiven = false;
	boolean hasHint = false;
	PartySlot inactiveLane = null;
	int baseIndex = -1;
	int comboCount = 0;
	/**
	 * Holds one hit count per cell, indexed width * y + x.
	 */
	int[] cellHits = StringUtils.emptyInts;
	int goalCounter = 0;
	int difficulty = 0;
	float announceTimer = 0.0F;
	int animFrame = 0;
	HiStack boostTimer = null;
	boolean bonusChecked = false;
	float bonusTimer = 0.0F;
	AttackConfig nextMove = null;
	int tokenCount = 0;
	boolean helpShown = false;
	float helpTimer = 0.0F;
	boolean boardActive = false;
	boolean loading = false;
	int pendingX2 = -1;
	int pendingY2 = -1;
	int pendingX1 = -1;
	int pendingY1 = -1;
	VrStack actionQueue = new VrStack().build();
	int dropFrames = 0;
	boolean soundOn = true;
	SearchableArray[] bonusTiles = new SearchableArray[0];
	LevelData levelData = null;
	int swapDirection = 0;
	Piece firstTile = null;
	Piece pendingPieceB = null;
	boolean invalidSwap = false;
	boolean outOfMoves = false;
	boolean highlightAll = false;
	float stateAlpha = 0.0F;
	int bonusTotal = 0;
	int bonusSlot = -1;
	boolean needsRefresh = false;
	int playbackIndex = 0;
	boolean goalMet = false;
	boolean hintShown = false;
	boolean cascading2 = false;
	boolean settled = false;
	boolean blockedDrop = false;
	int lastY = 0;
	float elapsed = 0.0F;
	Piece bonusTile = null;
	float activeTime = 0.0F;
	boolean debugLog = false;
	int announceKind = 0;
	boolean hasBonus = false;
	boolean verbose = false;

	public final int updatePlayback(float delta) {
		// Step types below 6 replay only in state 2, type 6 only in state 60, and type 7 in state
		// 2 or 61. In any other state the step waits until the board reaches one of these.
		if (this.boardListener != null && this.boardActive
			&& (this.boardListener.type < 6 && this.state == 2
				|| this.boardListener.type == 6 && this.state == 60
				|| this.boardListener.type == 7 && (this.state == 2 || this.state == 61))) {
			if (this.needsRefresh) {
				this.clampProgress(true);
			}

			this.elapsed += delta;
			float timeRemaining = this.getTimeRemaining();
			int shouldStep;
			// A step runs at once when it is the first one. After that it runs only when its time
			// has run out and no refresh is pending.
			if (this.playbackIndex != 0 && (this.needsRefresh || timeRemaining != 0.0F)) {
				shouldStep = 0;
			} else {
				shouldStep = 1;
			}

			// The board is resynced from the recorded snapshot once per step: when the step runs,
			// or earlier on a refresh or after 0.5 seconds. goalMet records that this step's sync
			// is done.
			if (shouldStep != 0 || !this.goalMet && (this.needsRefresh || this.elapsed >= 0.5F)) {
				int index = 0;

				for(int row = 0; row < this.level.getHeight(); ++row) {
					int col = 0;

					while(col < this.level.getWidth()) {
						// Each character encodes a token type, starting at 'A'.
						char tokenChar = this.boardListener.tiles.charAt(index++);
						TokenData token = GameData.getTokenById(tokenChar - 65);
						if (token != null) {
							Piece tile = this.getTile(col, row);
							if (tile != null && tile.getType() != token) {
								tile.setType(token);
							}
						}

						++col;
					}
				}

				// Each cell has three layers, so pieces holds width * 3 * height slots; an 8 by 9
				// board gives 216.
				int cellTotal = this.level.getWidth() * 3 * this.level.getHeight();

				// This is a mark-and-sweep. Every mark is cleared first, then each piece listed in
				// the step is marked, and only after all entries are parsed are unmarked pieces
				// removed. Removing inside the parse loop would drop pieces whose entries had not
				// been reached yet.
				for(int i = 0; i < cellTotal; ++i) {
					Cell2 piece = this.pieces[i];
					if (piece != null) {
						piece.setMarked(false);
					}
				}

				String[] ss = StringUtils.split(this.boardListener.pieces, ",");
				// One scratch Cell2 is reused only to read each entry's position and layer. The
				// board piece itself is updated or created from the string.
				Cell2 parsed = Cell2.create(this);

				int splitIndex = 0;
				while(splitIndex < StringUtils.arrayLength(ss)) {
					String s = ss[splitIndex];
					++splitIndex;
					parsed.parse(s, false);
					Cell2 existing = this.getPiece(parsed.getX(), parsed.getY(), parsed.getLayer());
					if (existing != null) {
						String key = existing.getKey();
						String name = existing.getBlocker().name;
						// A piece is re-parsed only when its stored key differs from the entry, so
						// unchanged pieces keep their state.
						if (key.compareTo(s) != 0) {
							existing.parse(s, true);
						}
					} else {
						existing = Cell2.fromString(this, s);
					}

					existing.setMarked(true);
				}

				for(int i = 0; i < cellTotal; ++i) {
					Cell2 piece = this.pieces[i];
					if (piece != null && !piece.isMarked()) {
						piece.remove();
					}
				}

				// counters must hold at least one entry. The second counter and the lane
				// assignment apply only when there are two or more.
				CharacterState first = this.counters[0];
				first.setAmount(this.boardListener.firstAmount);
				first.setSlotValue(0, this.boardListener.firstSlot0);
				first.setSlotValue(1, this.boardListener.firstSlot1);
				first.setSlotValue(2, this.boardListener.firstSlot2);
				first.setSlotValue(3, this.boardListener.firstSlot3);
				if (StringUtils.arrayLength(this.counters) > 1) {
					CharacterState second = this.counters[1];
					second.setAmount(this.boardListener.secondAmount);
					second.setSlotValue(0, this.boardListener.secondSlot0);
					second.setSlotValue(1, this.boardListener.secondSlot1);
					second.setSlotValue(2, this.boardListener.secondSlot2);
					second.setSlotValue(3, this.boardListener.secondSlot3);
					// Player 0 plays lane 0; otherwise the lanes are reversed.
					if (this.boardListener.player == 0) {
						this.activeLane = this.level.getCells()[0];
						this.inactiveLane = this.level.getCells()[1];
					} else {
						this.activeLane = this.level.getCells()[1];
						this.inactiveLane = this.level.getCells()[0];
					}
				}

				// A maxMoves of -1 means no move limit, so only limited levels are resynced here.
				// The update keeps maxMoves minus idleTicks equal to the recorded moves left. With
				// maxMoves 20, idleTicks 5 and 12 recorded, laneOffset is 15 and idleTicks becomes
				// 15 - 12 + 5 = 8, leaving 20 - 8 = 12.
				if (this.level.getLevel().maxMoves != -1) {
					int laneOffset = this.level.getLevel().maxMoves - this.idleTicks;
					if (this.boardListener.moves != laneOffset) {
						int previous = this.idleTicks;
						this.idleTicks = laneOffset - this.boardListener.moves + previous;
					}
				}

				if (this.animator.version >= 1) {
					this.score = this.boardListener.score;
				}

				GameSettings.seed = this.boardListener.seed;
				this.goalMet = true;
			}

			if (!this.hintShown) {
				if (this.needsRefresh) {
					if (this.boardListener.type == 2) {
						if (this.boardListener.player == 0) {
							this.view.drawTargetArrow(this.getTile(this.boardListener.x1, this.boardListener.y1), 0.0F, true);
						} else {
							this.view.playTileEffect(this.getTile(this.boardListener.x1, this.boardListener.y1), 0.0F, true);
						}
					} else if (this.boardListener.type == 3) {
						if (this.boardListener.player == 0) {
							this.view.flashSlot(this.boardListener.slot, 0.0F);
						} else {
							this.view.spawnEffectAt(this.boardListener.slot, 0.0F);
						}
					} else if (this.boardListener.type == 4) {
						this.view.flashSlotAlt(this.boardListener.slot, 0.0F);
					}

					this.hintShown = true;
				} else if (this.boardListener.player == 0) {
					if (this.boardListener.type == 2) {
						// The arrow appears once 1.5 seconds or less remain, with a lead of 0.5
						// seconds. With 1.2 seconds left the delay is 0.7. On step 1, or when the
						// result would be negative, the delay is 0.
						if (timeRemaining <= 1.5F || this.playbackIndex == 1) {
							float f1 = timeRemaining - 0.5F;
							float f2 = f1 < 0.0F || this.playbackIndex == 1 ? 0.0F : f1;
							this.view.drawTargetArrow(this.getTile(this.boardListener.x1, this.boardListener.y1), f2, true);
							this.hintShown = true;
						}
					} else if (this.boardListener.type != 3 && this.boardListener.type != 4) {
						this.hintShown = true;
					} else {
						// Ability and power steps that carry a swap get a longer lead of 1.5
						// seconds, so with 2.0 seconds left the delay is 0.5.
						float f1 = 0.5F;
						if (this.getPendingPieceB() != 0 || this.getInvalidSwap() != 0) {
							f1 = 1.5F;
						}

						if (timeRemaining <= 1.0F + f1 || this.playbackIndex == 1) {
							float f2 = timeRemaining - f1;
							if (f2 < 0.0F || this.playbackIndex == 1) {
								f2 = 0.0F;
							}

							if (this.boardListener.type == 3) {
								this.view.flashSlot(this.boardListener.slot, f2);
							} else {
								this.view.flashSlotAlt(this.boardListener.slot, f2);
							}

							this.hintShown = true;
						}
					}
				}
			}

			// cascading2 here and settled below each let their arrow be drawn at most once per
			// step.
			if (!this.needsRefresh && !this.cascading2 && this.boardListener.player == 0) {
				if (this.boardListener.type == 2) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.x2, this.boardListener.y2), timeRemaining, true);
						this.cascading2 = true;
					}
				} else if (this.boardListener.type != 3 && this.boardListener.type != 4) {
					this.cascading2 = true;
				} else if (this.getPendingPieceB() == 0 && this.getInvalidSwap() == 0) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.x1, this.boardListener.y1), timeRemaining - 0.15F, true);
						this.cascading2 = true;
					}
				} else if (timeRemaining < 1.5F) {
					this.view.drawTargetArrow(this.getTile(this.boardListener.x1, this.boardListener.y1), timeRemaining - 0.5F, true);
					this.cascading2 = true;
				}
			}

			if (!this.needsRefresh && !this.settled) {
				if (this.boardListener.player == 0 && (this.getPendingPieceB() != 0 || this.getInvalidSwap() != 0)) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.x2, this.boardListener.y2), timeRemaining - 0.15F, true);
						this.settled = true;
					}
				} else {
					this.settled = true;
				}
			}

			if (shouldStep != 0) {
				// The recorded seed is restored before the action, so random outcomes of the
				// replayed move match the recording.
				GameSettings.seed = this.boardListener.seed;
				this.hintCount = this.boardListener.seed;
				if (this.animator.version >= 3) {
					this.applyPlayback();
				}

				this.blockedDrop = this.boardListener.blocked == 1;
				this.lastY = this.boardListener.lastY;
				int type = this.boardListener.type;
				// Type 1 carries only the snapshot and performs no action.
				if (type != 1) {
					if (type == 2) {
						this.trySwap(this.boardListener.x1, this.boardListener.y1, this.boardListener.x2, this.boardListener.y2, false, false, -1, 1);
					} else if (type == 3) {
						if (this.getPendingPieceB() != 0) {
							this.counters[this.boardListener.player].selectSlot(this.boardListener.slot);
							this.trySwap(this.boardListener.x1, this.boardListener.y1, this.boardListener.x2, this.boardListener.y2, false, false, -1, 1);
						} else {
							this.counters[this.boardListener.player].tryUseAbility(this.boardListener.slot, this.boardListener.x1, this.boardListener.y1, true, true, true);
						}
					} else if (type == 4) {
						if (this.getInvalidSwap() != 0) {
							this.trySwap(this.boardListener.x1, this.boardListener.y1, this.boardListener.x2, this.boardListener.y2, false, true, this.boardListener.slot, 1);
						} else {
							this.counters[this.boardListener.player].tryUsePower(this.boardListener.slot, this.boardListener.x1, this.boardListener.y1);
						}
					} else if (type == 5) {
						this.bonusGiven = true;
						this.startAnimation();
						this.hasShape(20);
					} else if (type == 6) {
						this.hasShape(51);
					} else if (type == 7) {
						this.hasShape(25);
					}
				}

				// Per-step flags are reset so the next step shows its hints and arrows again. A
				// null boardListener ends playback, because the gate above then fails.
				++this.playbackIndex;
				this.goalMet = false;
				this.elapsed = 0.0F;
				this.hintShown = false;
				this.cascading2 = false;
				this.settled = false;
				if (this.playbackIndex < this.animator.steps.size()) {
					this.boardListener = this.animator.steps.get(this.playbackIndex);
				} else {
					this.boardListener = null;
					if (this.verbose) {
						StringUtils.logMessage("playback done");
					}
				}
			}
		}

		return 0;
	}

	public final int setAnimFrame(int animFrame) {
		this.animFrame = animFrame;
		return 0;
	}

	/**
	 * Unlike getCellHits, this has no bounds check, so x and y must be on the board. The index is
	 * width * y + x, so (3, 2) on a board 8 wide is 19.
	 */
	public final int bumpCellHits(int x, int y) {
		int hits = this.cellHits[this.level.getWidth() * y + x] + 1;
		this.cellHits[this.level.getWidth() * y + x] = hits;
		return hits;
	}

	/**
	 * This marks the square of side 2 * radius + 1 centred on (x, y); radius 1 covers 9 cells.
	 * Cells without a tile are skipped.
	 */
	public final int markArea(int x, int y, int radius) {
		this.highlightAll = true;
		int maxX = x + radius;
		int minY = y - radius;
		int maxY = y + radius;

		for(int col = x - radius; col <= maxX; ++col) {
			for(int row = minY; row <= maxY; ++row) {
				Piece tile = this.getTile(col, row);
				if (tile != null) {
					tile.addFlags(1);
				}
			}
		}

		return 0;
	}

	/**
	 * Returns 0 when the swap is not allowed or makes no match. It returns 1 for a match where
	 * cascadeTiles and leftMatches both hold at most 3, and 2 for a larger one. A swap that either
	 * piece resolves as a move returns 1 without a trial.
	 */
	public final int evaluateSwap(int x1, int y1, int x2, int y2) {
		int result = 1;
		int matchResult = 0;
		Board.swapResult = 1;
		if (this.isIdle()) {
			return matchResult;
		} else {
			this.prepareSwap();
			int index = this.activeLane.getSlotIndex();
			Piece first = this.getTile(x1, y1);
			Piece second = this.getTile(x2, y2);
			if (first != null && second != null && !first.isFlagSet(index) && !second.isFlagSet(index)) {
				int i = 0;

				while(i < 3) {
					Cell2 piece = this.getPiece(x1, y1, i);
					// A blocker locked for the active lane's slot, on any of the three layers of
					// either cell, forbids the swap.
					if (piece != null && GameData.getBlockerById(piece.getBlockerId()).isLockedFor(index)) {
						return matchResult;
					}

					piece = this.getPiece(x2, y2, i);
					if (piece != null && GameData.getBlockerById(piece.getBlockerId()).isLockedFor(index)) {
						return matchResult;
					}

					++i;
				}

				PlacementSpec firstSpec = first.getTile();
				PlacementSpec secondSpec = second.getTile();
				int canSwap = first.resolveMove(second) != null || second.resolveMove(first) != null ? 1 : 0;
				// The two tiles and their placement specs are swapped in place for the test and
				// swapped back below. Both tests must run before the restore.
				if (canSwap == 0) {
					this.setTile(x1, y1, second);
					this.setTile(x2, y2, first);
					first.setTile(secondSpec);
					second.setTile(firstSpec);
					boolean hasMove = this.hasValidMove(x1, y1);
					if (hasMove) {
						if (Board.cascadeTiles.size() <= 3 && Board.leftMatches.size() <= 3) {
							matchResult = 1;
						} else {
							matchResult = 2;
						}

						// swapResult ends as 2 only when the first position matched and the second
						// did not; otherwise it is 1.
						Board.swapResult = 2;
					}

					hasMove = this.hasValidMove(x2, y2);
					if (hasMove) {
						if (Board.cascadeTiles.size() <= 3 && Board.leftMatches.size() <= 3) {
							if (matchResult == 0) {
								matchResult = 1;
							}
						} else {
							matchResult = 2;
						}

						Board.swapResult = 1;
					}

					this.setTile(x1, y1, first);
					this.setTile(x2, y2, second);
					first.setTile(firstSpec);
					second.setTile(secondSpec);
					result = matchResult;
				}

				matchResult = result;
			}

			return matchResult;
		}
	}

	public final int refreshPiece(Cell2 piece) {
		// The guard keeps a piece that is already removed from being removed again.
		if (!piece.isRemoved()) {
			piece.remove();
		}

		return 0;
	}

	public final int setNextMove(AttackConfig nextMove) {
		this.nextMove = nextMove;
		return 0;
	}

	public final int copyStateFrom(Board other) {
		this.copyLayout(other);
		this.mergeBoard(other);
		return 0;
	}

	public final int setHasHint(boolean hasHint) {
		this.hasHint = hasHint;
		return 0;
	}

	public final int countEmptyCells(float delta) {
		if (this.boardActive && !this.bonusGiven) {
			this.activeTime += delta;
		}

		if (this.state == 2 && (this.animator == null || !this.needsRefresh)) {
			this.idleTime += delta;
		}

		if (this.announceTimer > 0.0F && this.bonusCount == 0) {
			this.announceTimer -= delta;
			if (this.announceTimer <= 0.0F) {
				this.advanceCombo();
				if (this.state == 24) {
					this.hasShape(25);
				}
			}
		}

		// stateAlpha works as a countdown. When it reaches 0, the current state picks its
		// successor.
		if (this.stateAlpha > 0.0F) {
			this.stateAlpha -= delta;
			if (this.stateAlpha <= 0.0F) {
				this.stateAlpha = 0.0F;
				if (this.debugLog) {
					StringUtils.logMessage(String.valueOf(Clock.getTime()) + " state " + String.valueOf(this.state) + " timer done");
				}

				int current = this.state;
				if (current == 11) {
					this.hasShape(12);
				} else if (current == 32) {
					if (TutorialLayer.isActive()) {
						// While the tutorial is active, a 0.1 second wait is re-armed instead of
						// moving on.
						this.stateAlpha = 0.1F;
					} else {
						this.hasShape(33);
					}
				} else if (current == 33) {
					// This performs the swap whose coordinates isSameCell stored before its
					// animation.
					this.trySwap(this.pendingX1, this.pendingY1, this.pendingX2, this.pendingY2, false, false, -1, 1);
					if (this.firstTile != null && this.firstTile.getState() != 4) {
						this.firstTile.setHidden(false);
					}

					if (this.state == 33) {
						this.state = 2;
					}
				} else if (current == 34) {
					this.hasShape(35);
				} else if (current == 35) {
					// The slot is saved before bonusSlot is reset to -1, because the ability below
					// still needs it.
					int slot = this.bonusSlot;
					this.getCurrentPiece().setSlotReady(this.bonusSlot, false);
					this.bonusSlot = -1;
					this.hasShape(2);
					this.stateAlpha = 0.75F;
					if (this.view != null) {
						this.getOverlay();
						this.view.handleAction(1, this.getGoalProgress(), slot, -1, -1);
					} else {
						// Without a view, the ability is used directly.
						this.getCurrentPiece().tryUseAbility(slot, -1, -1, true, true, true);
					}
				} else if (current == 36) {
					if (this.hasBonus) {
						this.hasShape(30);
					} else {
						this.hasShape(4);
					}
				} else if (current == 10) {
					if (this.announceKind != 0) {
						this.getPlayerCount();
						int kind = this.announceKind;
						if (kind == 1) {
							SoundSettings.playSound("announcement_awesome", 3, 0, false);
						} else if (kind == 2) {
							SoundSettings.playSound("announcement_powerful", 3, 0, false);
						} else if (kind == 3) {
							SoundSettings.playSound("announcement_epic", 3, 0, false);
						} else if (kind == 4) {
							SoundSettings.playSound("announcement_heroic", 3, 0, false);
						}

						this.announceKind = 0;
						this.stateAlpha = 0.33F;
					} else {
						this.hasShape(2);
					}
				} else if (current == 50) {
					this.hasShape(21);
				} else if (current == 21) {
					this.finishRound();
				} else if (current != 51) {
					if (current == 22) {
						this.hasShape(22);
					} else if (current == 41) {
						if (this.outOfMoves) {
							this.hasShape(13);
						} else {
							this.hasShape(4);
						}
					} else if (current == 5) {
						this.hasShape(8);
					} else if (current == 6) {
						this.hasShape(8);
					} else if (current == 7) {
						if (this.boostTimer != null && this.boostTimer.size() != 0) {
							int size = this.boostTimer.size();

							for(int i = 0; i < size; ++i) {
								PoolEntry entry = this.boostTimer.get(i);
								if (!entry.flipX && !entry.flipY) {
									this.removeArea(entry.startX, entry.startY, entry.duration, entry.repeat, entry.hidden, true);
								} else {
									PlacementSpec cell = this.cellAt(entry.startX, entry.startY);
									if (cell != null) {
										Effect effect;
										// Flipped entries become line effects: both flips give
										// type 4, flipX alone gives 3, and flipY alone gives 2.
										// Every entry is recycled, then the list is cleared.
										if (entry.flipX && entry.flipY) {
											effect = Effect.createType(4);
										} else if (entry.flipX) {
											effect = Effect.createType(3);
										} else {
											effect = Effect.createType(2);
										}

										effect.dropBlockers = true;
										this.applyAction(effect, null, cell);
										effect.release();
									}
								}

								entry.recycle();
							}

							this.boostTimer.clear();
						}

						this.hasShape(14);
					}
				}
			}
		}

		if (this.state == 70) {
			if (this.view == null || this.view.pendingCount(false) == 0) {
				this.hasShape(4);
			}
		} else if (this.state == 73) {
			if (this.view == null || this.view.pendingCount(false) == 0) {
				this.hasShape(4);
			}
		} else if (this.state == 72) {
			if (this.view == null || this.view.pendingCount(false) == 0) {
				this.hasShape(3);
			}
		} else if (this.state != 4 && this.state != 5 && this.state != 6 && this.state != 7) {
			if (this.state == 8) {
				int allDone = 1;

				ActionIterator actions = this.actionQueue.toList();
				while(actions.hasNext()) {
					if (!actions.next().update(this, delta)) {
						allDone = 0;
					}
				}

				if (allDone != 0 && (this.activeLane.getSlotIndex() != 0 || this.view == null || !TutorialLayer.isActive())) {
					this.hasShape(9);
				}
			} else if (this.state == 9) {
				int ready = 1;
				if (this.view != null && this.bonusTile != null) {
					if (TutorialLayer.isActive()) {
						ready = 0;
					} else {
						this.setTile(this.bonusTile.getTile().getX(), this.bonusTile.getTile().getY(), (Piece) null);
						this.bonusTile.recycle();
						this.bonusTile = null;
						this.view.onBonusTileRemoved();
					}
				}

				if (ready != 0) {
					if (this.hasBonus) {
						this.hasShape(31);
					} else {
						this.hasShape(14);
					}
				}
			} else if (this.state == 15) {
				boolean finished = false;
				if (this.view != null) {
					if (!this.isLevelComplete() && !this.canContinue()) {
						finished = false;
					} else {
						finished = true;
					}
				}

				if ((this.view == null || this.view.pendingCount(finished) == 0)
					&& (this.view != null && (this.view.isEnabledAt(0, 1) || this.view.isEnabledAt(1, 1)) && (this.getBonusFlag() == 0 || finished) ? 0 : 1) != 0) {
					this.hasShape(2);
				}
			} else if (this.state == 10) {
				if (this.announceKind != 0 && this.stateAlpha == 0.0F && (this.view == null || this.view.pendingCount(false) == 0)) {
					if (this.difficulty == 0) {
						this.stateAlpha = 0.33F;
					} else {
						this.stateAlpha = 0.01F;
					}
				}
			} else if (this.state == 21) {
				if (this.bonusTotal <= 0 && (this.view == null || this.view.pendingCount(true) == 0)) {
					if (this.animator != null) {
						this.hasShape(60);
					} else {
						this.hasShape(51);
					}
				}
			} else if (this.state == 51) {
				if (this.stateAlpha <= 0.0F && (this.view == null || this.view.pendingCount(true) == 0)) {
					this.hasShape(22);
				}
			} else if (this.state == 20) {
				if (!this.view.isBusy() && !TutorialLayer.isActive()) {
					this.hasShape(50);
				}

				return 0;
			}
		}

		// enabled is cleared before the movement calls. If it is still false afterwards, the board
		// has settled and the state moves on.
		if (this.enabled) {
			this.enabled = false;
			this.applyGravity(delta);
			this.updatePieces(delta);
			if (!this.enabled) {
				int current = this.state;
				if (current != 2) {
					if (current == 40) {
						this.hasShape(14);
					} else if (current == 3) {
						if (this.getCurrentPiece().getPhase() == 2) {
							this.hasShape(41);
						} else if (this.outOfMoves) {
							this.hasShape(13);
						} else if (this.invalidSwap) {
							this.invalidSwap = false;
							this.hasShape(2);
						} else {
							this.hasShape(4);
						}
					} else if (current == 8) {
						if (this.hasBonus) {
							this.hasShape(31);
						} else {
							this.hasShape(14);
						}
					} else if (current == 12) {
						this.hasShape(14);
					} else if (current == 13) {
						if (this.hasBonus) {
							this.hasShape(31);
						} else {
							this.hasShape(14);
						}
					} else if (current == 14) {
						if (this.hasAnyMatch()) {
							this.hasShape(36);
						} else if (this.hasBonus) {
							this.hasShape(30);
						} else {
							this.hasShape(4);
						}
					}
				}
			}
		}

		// At most one drop sound plays per frame, however many drops were counted.
		if (this.dropFrames > 0) {
			if (this.view != null && (this.boardActive || this.dirty)) {
				SoundSettings.playSound("token_drop", 0, 0, false);
			}

			this.dropFrames = 0;
		}

		if (this.state == 2 && !this.isStopped()) {
			if (this.animator == null && !this.bonusGiven && this.isIdle() && (this.view == null || this.view.pendingCount(true) == 0) && this.announceTimer == 0.0F) {
				if (this.hasHint) {
					this.advanceTurn(true);
				}

				if (this.isLevelComplete()) {
					this.bonusGiven = true;
					this.startAnimation();
					// Without a view, presentation state 20 is skipped and state 50 follows
					// directly.
					if (this.view != null) {
						this.hasShape(20);
					} else {
						this.hasShape(50);
					}
				} else {
					this.hasShape(16);
				}
			}

			// The help and bonus timers run only for lane slot 0, with a view and outside the
			// tutorial. They fire after 6 and 7 seconds.
			if (this.state == 2 && this.boardActive && this.view != null && !this.bonusGiven && this.activeLane.getSlotIndex() == 0
				&& !TutorialLayer.isActive() && (this.animator == null || !this.needsRefresh)) {
				if (!this.helpShown) {
					this.helpTimer += delta;
					if (this.helpTimer >= 6.0F) {
						this.chooseBonusColor();
					}
				}

				if (!this.bonusChecked) {
					this.bonusTimer += delta;
					if (this.bonusTimer >= 7.0F) {
						this.resolveMatches();
					}
				}
			}
		}

		if (this.state == 23 && (this.view == null || this.view.pendingCount(true) == 0)) {
			if (this.animator != null) {
				this.hasShape(61);
			} else {
				this.hasShape(25);
			}
		}

		if (this.animator != null) {
			this.updatePlayback(delta);
		}

		return 0;
	}

	public final int setMovesUsed(int tokenCount) {
		this.tokenCount = tokenCount;
		return 0;
	}

	public final int decayPieces(int x, int y) {
		int i = 0;
		while(i < 3) {
			Cell2 piece = this.getPiece(x, y, i);
			if (piece != null && piece.getBlocker().decays) {
				piece.remove();
			}

			++i;
		}

		return 0;
	}

	public final int setAutoPlay2(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return 0;
	}

	/**
	 * Without a view, the swap is tried at once. With a view, blank placeholders take both cells,
	 * the real pieces are recycled, tokens fly across, input is disabled and the state becomes 72.
	 * The swap itself runs later from the stored pending coordinates.
	 */
	public final boolean isSameCell(int x1, int y1, int x2, int y2) {
		boolean result;
		if (this.view == null) {
			result = this.trySwap(x1, y1, x2, y2, false, true, -1, 1);
		} else {
			Piece first = this.getTile(x1, y1);
			Piece second = this.getTile(x2, y2);
			if (first != null && second != null) {
				int index = this.activeLane.getSlotIndex();
				if (!first.isFlagSet(index) && !second.isFlagSet(index)) {
					int i = 0;
					while (i < 3) {
						Cell2 firstPiece = this.getPiece(x1, y1, i);
						Cell2 secondPiece = this.getPiece(x2, y2, i);
						if (firstPiece != null && GameData.getBlockerById(firstPiece.getBlockerId()).isLockedFor(index)) {
							return false;
						}

						if (secondPiece != null && GameData.getBlockerById(secondPiece.getBlockerId()).isLockedFor(index)) {
							return false;
						}

						++i;
					}

					SoundSettings.playSound("swap_token_drop", 3, 0, false);
					EffectPlayer.play(1100, null, null, null);
					TokenData blank = GameData.getToken("blank");
					Piece firstBlank = Piece.spawn(this, first.getTile(), blank, 0.0F, 0.0F);
					Piece secondBlank = Piece.spawn(this, second.getTile(), blank, 0.0F, 0.0F);
					EffectSprite.createWithOffset(this.view, first.getTile().getX(), first.getTile().getY(), second.getTile().getX(), second.getTile().getY(), 17, 0, 0, null, 0.0F, "swap_overlay").setDuration(0.5F);
					// Animation ids 29 and 30 are assigned according to which cell lies further
					// left.
					if (first.getTile().getX() < second.getTile().getX()) {
						FlyingToken.launch(this.view, second.getTile().getX(), second.getTile().getY(), -1, -1, 29, null, 0, 0, first.getTile().getX(), first.getTile().getY(), -1, "", null, first.getType());
						FlyingToken.launch(this.view, first.getTile().getX(), first.getTile().getY(), -1, -1, 30, null, 0, 0, second.getTile().getX(), second.getTile().getY(), -1, "", null, second.getType());
					} else {
						FlyingToken.launch(this.view, second.getTile().getX(), second.getTile().getY(), -1, -1, 30, null, 0, 0, first.getTile().getX(), first.getTile().getY(), -1, "", null, first.getType());
						FlyingToken.launch(this.view, first.getTile().getX(), first.getTile().getY(), -1, -1, 29, null, 0, 0, second.getTile().getX(), second.getTile().getY(), -1, "", null, second.getType());
					}

					this.pendingX1 = x1;
					this.pendingY1 = y1;
					this.pendingX2 = x2;
					this.pendingY2 = y2;
					this.swapDirection = 1;
					this.firstTile = firstBlank;
					this.pendingPieceB = secondBlank;
					first.setTile((PlacementSpec) null);
					second.setTile((PlacementSpec) null);
					first.recycle();
					second.recycle();
					int selected = this.view.getSelectedSlot();
					if (selected != -1) {
						this.getCurrentPiece().selectAbility(selected);
					}

					this.view.setInputEnabled(false);
					this.refreshBoard();
					this.hasShape(72);
					this.getLives();
					return true;
				}

				result = false;
			} else {
				result = false;
			}
		}

		return result;
	}

	public final CharacterState[] getCounters() {
		return this.counters;
	}

	public final int getFlagCount() {
		return this.score;
	}

	public final int getLineLength(int blockerId) {
		return this.countByType[GameData.getBlockerById(blockerId).typeIndex];
	}

	public final int getCellHits(int x, int y) {
		// Positions off the board count as 0 hits.
		return x >= 0 && y >= 0 && x < this.level.getWidth() && y < this.level.getHeight() ? this.cellHits[this.level.getWidth() * y + x] : 0;
	}

	public final int getFlagScore(boolean all) {
		for(int row = 0; row < this.level.getHeight(); ++row) {
			for(int col = 0; col < this.level.getWidth(); ++col) {
				for(int layer = 0; layer < 3; ++layer) {
					Cell2 piece = this.getPiece(col, row, layer);
					// With all false, pieces whose turn equals count are skipped.
					if (piece != null && (all || piece.getTurn() != this.count)) {
						piece.update();
					}
				}
			}
		}

		return 0;
	}

	public final float getShake() {
		// During playback, hintCount holds the current step's seed.
		return this.hintCount;
	}
}
