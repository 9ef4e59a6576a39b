/*
 * Models one blocker piece that sits in a cell and slot of a Board, taken from and returned to an
 * object pool under index 207. A piece is placed through init, parse or placeCopy, and encode
 * writes it back as a short level code using the same one-character digit alphabet. On each game
 * step update() picks one behaviour from its LevelBlock: it emits, spreads, wanders to a
 * neighbouring cell, or slides a fixed distance. tick(dt) then moves offset toward target and,
 * after a move that left the board, waits out delay before applying the piece's effect. The static
 * spawnCandidates and pathQueue are scratch lists shared by every piece, so their contents are
 * only meaningful inside a single call.
 */
package com.solvelix.adventuresmash;

class Piece2 extends PooledObject {

	/**
	 * Board step count when the piece was created or flagged active; encode compares it with the
	 * current step to decide the active flag.
	 */
	int stamp = -1;
	Board board = null;

	LevelBlock type = null;
	int variant = 0;
	/**
	 * Chain id; the level code stores it plus one, so -1 (no chain) is written as 0 and dropped.
	 */
	int extra = -1;

	int cellY = -1;
	/**
	 * Layer index within the cell, from 0 up to BoardRules.blockerCount - 1, or -1 while detached
	 * or sliding.
	 */
	int slot = 0;

	int typeId = 0;

	float delay = 0.0F;
	int anim = 0;
	boolean dropping = false;
	boolean busy = false;
	/**
	 * Drawing offset in cells along the axis the type moves on; tick walks it toward target.
	 */
	float offset = 0.0F;

	PieceSprite sprite = null;

	int timer = 0;
	/**
	 * 0 settled, 1 animating toward target, 2 counting down delay, 3 past the delay, 4 recycled
	 * into the pool.
	 */
	int state = 0;

	float target = 0.0F;
	int lastY = -1;

	/**
	 * Updates left before a wandering piece (type.moveWidth != 0) moves again.
	 */
	int pauseTicks = 0;

	int cellX = -1;
	int lastX = -1;

	static AblList spawnCandidates;
	static AblList pathQueue;

	/**
	 * True while the piece is off the board, either released or slid to a cell with no free slot;
	 * tick then runs the delayed effect.
	 */
	boolean moved = false;

	boolean flagged = false;

	boolean marked = false;

	/**
	 * The board's animFrame when this piece last took a hit, so one frame hits it once.
	 */
	int lastFrame = -1;

	int respawns = 0;



	@Override
	public final int recycle() {
		// The state 4 guard makes a second recycle do nothing, so the piece cannot enter the pool
		// twice.
		if (state != 4) {
			// detach runs before the fields reset because it needs the current cellX, cellY and
			// slot to clear the board entry.
			detach();
			if (sprite != null) {
				sprite.recycle();
				sprite = null;
			}
			board = null;
			extra = -1;
			cellX = -1;
			cellY = -1;
			slot = 0;
			typeId = 0;
			variant = 0;
			respawns = 0;
			type = null;
			state = 4;
			target = 0.0F;
			offset = 0.0F;
			lastX = -1;
			lastY = -1;
			delay = 0.0F;
			anim = 0;
			timer = 0;
			stamp = -1;
			moved = false;
			dropping = false;
			flagged = false;
			marked = false;
			busy = false;
			super.recycle();
		}
		return 0;
	}

	// Reads a piece from its level code: x, y, type, then optional variant, stamp flag, slot, timer and extra.
	public final int parse(String code, boolean attach) {
		int length = code.length();
		if (length >= 3) {
			// Clears the old board entry before the coordinates are overwritten; without this the
			// board would keep a stale reference at the old cell.
			if (attach && cellX != -1 && cellY != -1) {
				board.replacePiece(cellX, cellY, slot, null);
			}
			// An unknown character decodes to -1, and a -1 coordinate skips attaching below.
			cellX = decodeDigit(code.charAt(0));
			cellY = decodeDigit(code.charAt(1));
			typeId = decodeDigit(code.charAt(2));
			type = BoardRules.getBlockerById(typeId);
			variant = 0;
			pauseTicks = 0;
			// Optional fields default to zero, except extra, which defaults to -1. For example,
			// "235" gives x 2, y 3, type 5 and nothing else.
			stamp = 0;
			slot = 0;
			timer = 0;
			extra = -1;
			if (length >= 4) {
				variant = decodeDigit(code.charAt(3));
				if (length >= 5) {
					if (decodeDigit(code.charAt(4)) != 0) {
						// A non-zero flag stamps the current step, so an immediate encode writes
						// the flag again. board must already be set, even when attach is false.
						stamp = board.getStepCount();
					}
					if (length >= 6) {
						slot = decodeDigit(code.charAt(5));
						if (length >= 7) {
							timer = decodeDigit(code.charAt(6));
							if (length >= 8) {
								// Stored minus one, so '0' gives -1 and '3' gives chain 2.
								extra = decodeDigit(code.charAt(7)) - 1;
							}
						}
					}
				}
			}
			if (attach && cellX != -1 && cellY != -1) {
				// A sprite is made only when there is an overlay and none exists yet, so
				// re-parsing an attached piece keeps its sprite.
				if (board.getOverlay() != null && getSprite() == null) {
					sprite = PieceSprite.create(board.getOverlay(), this);
				}
				board.replacePiece(cellX, cellY, slot, this);
			}
		}
		return 0;
	}

	public final int getStamp() {
		return stamp;
	}

	public final Board getBoard() {
		return board;
	}

	public final int getSlot() {
		return slot;
	}

	public final float getDelay() {
		return delay;
	}

	public final int setBoard(Board board) {
		state = 0;
		this.board = board;
		return 0;
	}

	public final int init(Board board, int chainId, int x, int y, int z, int typeId) {
		state = 0;
		this.board = board;
		extra = chainId;
		cellX = x;
		cellY = y;
		slot = z;
		this.typeId = typeId;
		// variant starts at the type's count, the full number of hits.
		variant = BoardRules.getBlockerById(typeId).count;
		stamp = board.getStepCount();
		type = BoardRules.getBlockerById(typeId);
		if (x != -1 && y != -1) {
			if (board.getOverlay() != null) {
				sprite = PieceSprite.create(board.getOverlay(), this);
			}
			board.replacePiece(x, y, z, this);
		}
		// Emitter period is fadeTextNum plus the scaled span up to textTimeNum; if scaleValue(4)
		// returned 2.0, a type with 2 and 6 would start at 4.
		if (type.fadeTextNum > 0 && type.textTimeNum > 0) {
			timer = type.fadeTextNum + (int) board.scaleValue((float) (type.textTimeNum - type.fadeTextNum));
		}
		if (type.moveWidth != 0) {
			// One tick left, so a wandering piece moves on its first update.
			pauseTicks = 1;
		}
		if (type.clearOnTouch) {
			Piece tile = board.getTile(x, y);
			if (tile != null) {
				// Touching types put the tile under them into state 9 as soon as they are placed.
				tile.setState(9);
			}
		}
		return 0;
	}

	/**
	 * Copies the placement fields but does not attach to the board; placeCopy does that
	 * afterwards. Sprite, offset, delay and anim start fresh.
	 */
	public final int copyFrom(Board board, Piece2 source) {
		this.board = board;
		extra = source.extra;
		cellX = source.cellX;
		cellY = source.cellY;
		slot = source.slot;
		typeId = source.typeId;
		variant = source.variant;
		sprite = null;
		type = source.type;
		state = 0;
		target = source.target;
		offset = 0.0F;
		delay = 0.0F;
		anim = 0;
		timer = source.timer;
		stamp = source.stamp;
		busy = false;
		moved = false;
		return 0;
	}

	public final int initFromString(Board board, String code) {
		state = 0;
		this.board = board;
		parse(code, false);
		return 0;
	}

	public final int setBusy(boolean busy) {
		this.busy = busy;
		return 0;
	}

	public final int setVariant(int x) {
		variant = x;
		return 0;
	}

	public final int setAnim(int x) {
		anim = x;
		return 0;
	}

	public final int setEffectValue(int value) {
		if (sprite != null) {
			sprite.setEffectValue(value);
		}
		return 0;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final int setFlagged(boolean flagged) {
		this.flagged = flagged;
		return 0;
	}

	public final boolean isMarked() {
		return marked;
	}

	public final int setMarked(boolean marked) {
		this.marked = marked;
		return 0;
	}

	public final int placeCopy(Board board, Piece2 source) {
		copyFrom(board, source);
		if (cellX != -1 && cellY != -1) {
			if (board.getOverlay() != null) {
				sprite = PieceSprite.create(board.getOverlay(), this);
			}
			board.replacePiece(cellX, cellY, slot, this);
		}
		return 0;
	}

	// Writes the piece as a level code; trailing fields are omitted while they are all zero.
	public final String encode() {
		int activeFlag = 0;
		// The flag is set only on the step the piece was stamped, and only for types that emit,
		// grow, or slide while they still can (variant 0 or a count of 0).
		if (stamp == board.getStepCount() && (type.emitterId != 0 || type.growId != 0 || (type.moveX != 0 || type.moveY != 0) && (variant == 0 || type.count == 0))) {
			activeFlag = 1;
		}
		int extraCode = extra + 1;
		// The third character is the type's gridY, read back by parse as the type id.
		String str = encodeDigit(cellX) + encodeDigit(cellY) + encodeDigit(type.gridY);
		// Each deeper field is written only if it or a later field is non-zero. Variant 2 alone
		// gives four characters; slot 1 alone gives six, with zeros written for variant and flag.
		if (variant != 0 || activeFlag != 0 || slot != 0 || timer != 0 || extraCode != 0) {
			str = str + encodeDigit(variant);
			if (activeFlag != 0 || slot != 0 || timer != 0 || extraCode != 0) {
				str = str + encodeDigit(activeFlag);
				if (slot != 0 || timer != 0 || extraCode != 0) {
					str = str + encodeDigit(slot);
					if (timer != 0 || extraCode != 0) {
						str = str + encodeDigit(timer);
						if (extraCode != 0) {
							str = str + encodeDigit(extraCode);
						}
					}
				}
			}
		}
		return str;
	}

	public final int getVariant() {
		return variant;
	}

	public static Piece2 createCopy(Board board, Piece2 source) {
		// The pooled piece is reset by placeCopy, which attaches it to the copy's cell when both
		// coordinates are set.
		Piece2 piece = obtain();
		piece.placeCopy(board, source);
		return piece;
	}

	public final LevelBlock getType() {
		return type;
	}

	public final int getGridY() {
		return BoardRules.getBlockerById(typeId).gridY;
	}

	public final int getAnim() {
		return anim;
	}

	public final int getTypeId() {
		return typeId;
	}

	public final boolean isStoppable() {
		return type.stoppable;
	}

	public final int detach() {
		// Clears the board entry only if it still points to this piece, so a piece that has since
		// taken the slot is not wiped.
		if (board != null && board.getPiece(cellX, cellY, slot) == this) {
			board.replacePiece(cellX, cellY, slot, null);
		}
		slot = -1;
		return 0;
	}

	public final int release() {
		// Removes the tile flag that tick adds each frame for freezeTimed types.
		if (type != null && type.freezeTimed) {
			Piece tile = board.getTile(cellX, cellY);
			if (tile != null) {
				tile.removeFlags(1);
			}
		}
		detach();
		if (board != null) {
			moved = true;
			board.queuePiece(this);
		}
		if (sprite != null) {
			sprite.recycle();
			sprite = null;
		}
		// After a 0.1 delay tick moves the piece to state 3. The effect applies only if dropping
		// was already set.
		delay = 0.1F;
		state = 2;
		return 0;
	}

	public final int getState() {
		return state;
	}

	public final Piece2 asPooled() {
		super.setPoolIndex(207);
		return this;
	}

	public static Piece2 obtain() {
		// Reuses a pooled instance when one is waiting; otherwise a new one is tagged with pool
		// index 207 so recycle can return it.
		Piece2 piece = StringUtils.cast(Piece2.class, peekPooled(207));
		return piece == null ? new Piece2().asPooled() : piece;
	}

	public static Piece2 createEmpty() {
		Piece2 piece = obtain();
		piece.setBoard((Board) null);
		return piece;
	}

	public static Piece2 create(Board board) {
		Piece2 piece = StringUtils.cast(Piece2.class, peekPooled(207));
		if (piece == null) {
			piece = new Piece2().asPooled();
		}
		piece.setBoard(board);
		return piece;
	}

	public static Piece2 create(Board board, int chainId, int x, int y, int z, int typeId) {
		Piece2 piece = StringUtils.cast(Piece2.class, peekPooled(207));
		if (piece == null) {
			piece = new Piece2().asPooled();
		}
		piece.init(board, chainId, x, y, z, typeId);
		return piece;
	}

	public final PieceSprite getSprite() {
		return sprite;
	}

	public static Piece2 create(Board board, String str) {
		Piece2 piece = StringUtils.cast(Piece2.class, peekPooled(207));
		if (piece == null) {
			piece = new Piece2().asPooled();
		}
		piece.initFromString(board, str);
		return piece;
	}

	public final int getCellX() {
		return cellX;
	}

	public final int getCellY() {
		return cellY;
	}

	public final float getOffsetX() {
		// The offset shows only on the axis the type moves along; a vertical mover reports 0 here.
		return type.moveX != 0 ? offset : 0.0F;
	}

	public final float getOffsetY() {
		return type.moveY != 0 ? offset : 0.0F;
	}

	public final int updateVisuals() {
		if (type.timed) {
			// The cast truncates toward zero: cellX 2 with offset -0.4 gives 1.6 and then cell 1.
			int offX = (int) ((float) cellX + getOffsetX());
			int offY = (int) ((float) cellY + getOffsetY());
			// The tile is cleared once per covered cell, not on every frame the piece spends
			// there.
			if (!(lastX == offX && lastY == offY)) {
				Piece tile = board.getTile(offX, offY);
				if (tile != null) {
					Action baseEffect = tile.getType().getEffect(type.clearEffectName);
					board.clearPiece(tile, true, false, 0, baseEffect, false, true);
					if (baseEffect != null && baseEffect.effectType == 3 && board.getOverlay() != null) {
						if (cellY > 0) {
							// For a type-3 effect, effects are spawned upward over the cellY cells
							// above and downward over the cells below; with height 9 and cellY 3,
							// that is 3 up and 5 down.
							EffectSprite.createWithPosition(board.getOverlay(), offX, offY, 9, 0, cellY, null, 0.0f, "");
						}
						if (cellY < board.getLevel().getHeight() - 1) {
							EffectSprite.createWithPosition(board.getOverlay(), offX, offY, 10, 0, (board.getLevel().getHeight() - 1) - cellY, null, 0.0f, "");
						}
					}
					board.refreshPieces();
				}
				lastX = offX;
				lastY = offY;
			}
		}
		return 0;
	}

	public final int collectNeighbors(AblList dbgVector, int x, int y, LevelBlock type) {
		// Pass one tries the four neighbours in the order right, down, up, left. A second pass
		// searches for an escape path when a blocker is set. Pass three accepts cells covered by
		// the blocker.
		AttackConfig color = BoardRules.getColor(type.wallColor);
		LevelBlock blocker = type.wallBlock;
		addCellIfAllowed(dbgVector, x + 1, y, type, color, blocker);
		addCellIfAllowed(dbgVector, x, y + 1, type, color, blocker);
		addCellIfAllowed(dbgVector, x, y - 1, type, color, blocker);
		addCellIfAllowed(dbgVector, x - 1, y, type, color, blocker);
		if (dbgVector.isEmpty() && blocker != null) {
			PlacementSpec cell = board.cellAt(x, y);
			if (cell != null) {
				// When every neighbour is closed, the search finds the nearest escape cell, and
				// only the second entry of the computed path is offered as a one-step move.
				PlacementSpec next = findPathStep(cell, color, blocker);
				if (next != null) {
					AblList path = board.computePath(blocker.gridX, next, cell, false);
					if (path.size() > 1) {
						PlacementSpec step = path.get(1);
						if (board.findPieceOfType(step.getX(), step.getY(), type) == null) {
							dbgVector.push(step);
						}
					}
				}
			}
		}
		if (dbgVector.isEmpty()) {
			addFreeCell(dbgVector, x + 1, y, type, blocker);
			addFreeCell(dbgVector, x, y + 1, type, blocker);
			addFreeCell(dbgVector, x, y - 1, type, blocker);
			addFreeCell(dbgVector, x - 1, y, type, blocker);
		}
		return 0;
	}

	public final int addFreeCell(AblList dbgVector, int x, int y, LevelBlock type, LevelBlock blocker) {
		PlacementSpec cell = board.cellAt(x, y);
		// A cell holding the blocker piece is accepted even if it has hits; any other cell needs
		// zero hits.
		if (cell != null && cell.getKind() == 1 && board.findPieceOfType(x, y, type) == null) {
			if (blocker != null && board.findPieceOfType(x, y, blocker) != null) {
				dbgVector.push(cell);
			} else if (board.getCellHits(x, y) == 0) {
				dbgVector.push(cell);
			}
		}
		return 0;
	}

	public final int addCellIfAllowed(AblList dbgVector, int x, int y, LevelBlock type, AttackConfig color, LevelBlock blocker) {
		PlacementSpec cell = board.cellAt(x, y);
		if (cell != null && cell.getKind() == 1) {
			if (color != null) {
				Piece tile = board.getTile(x, y);
				// A neighbour whose tile already has the wall colour is skipped, so the piece
				// keeps moving into unconverted ground.
				if (tile != null && tile.getDefinition() == color) {
					return 0;
				}
			}
			if ((blocker == null || board.findPieceOfType(x, y, blocker) == null) && board.getCellHits(x, y) == 0 && board.findPieceOfType(x, y, type) == null) {
				dbgVector.push(cell);
			}
		}
		return 0;
	}


	// Breadth-first search from the start cell for the nearest cell of another color or without the blocker.
	public final PlacementSpec findPathStep(PlacementSpec start, AttackConfig color, LevelBlock blocker) {
		// pathQueue serves as both the queue and the visited set. The index walks forward while
		// cells are appended, and contains() stops revisits.
		pathQueue.clear();
		pathQueue.push(start);
		for (int i = 0; i < pathQueue.size(); i++) {
			PlacementSpec current = pathQueue.get(i);
			int x = current.getX();
			int y = current.getY();
			for (int direction = 0; direction < 4; direction++) {
				PlacementSpec next = null;
				if (direction == 0) {
					next = board.cellAt(x, y - 1);
				} else if (direction == 1) {
					next = board.cellAt(x, y + 1);
				} else if (direction == 2) {
					next = board.cellAt(x - 1, y);
				} else if (direction == 3) {
					next = board.cellAt(x + 1, y);
				}
				if (next != null && next.isKindOne() && !pathQueue.contains(next)) {
					int nx = next.getX();
					int ny = next.getY();
					// Only cells with zero hits or holding the blocker are passable. The start
					// cell itself is never tested as a target.
					if (board.getCellHits(nx, ny) == 0 || board.findPieceOfType(nx, ny, blocker) != null) {
						if (color != null) {
							Piece nextTile = board.getTile(nx, ny);
							if (nextTile != null && nextTile.getDefinition() != color) {
								return next;
							}
						}
						if (blocker != null && board.findPieceOfType(nx, ny, blocker) == null) {
							return next;
						}
						pathQueue.push(next);
					}
				}
			}
		}
		// With neither a colour nor a blocker, the whole connected region is explored and nothing
		// is returned.
		return null;
	}



	public final int update() {
		int reachable = 1;
		if (board != null && state == 0) {
			if (type.emitterId != -1) {
				// The emitter counts down one per update, then reloads with the same formula init
				// uses and creates its emitted piece in this cell.
				timer--;
				if (timer <= 0) {
					timer = type.fadeTextNum + (int) board.scaleValue((float) (type.textTimeNum - type.fadeTextNum));
					board.createPiece(type.emitterId, cellX, cellY, extra);
					if (board.getOverlay() != null && type.soundCollect.length() != 0) {
						SoundSettings.playSound(type.soundCollect, 0, 0, false);
					}
				}
			} else if (type.growId != -1) {
				// Growing types spread on every update, with no timer.
				board.spreadPiece(type.growId, cellX, cellY);
				if (board.getOverlay() != null && type.soundCollect.length() != 0) {
					SoundSettings.playSound(type.soundCollect, 0, 0, false);
				}
			} else if (type.moveWidth != 0) {
				pauseTicks--;
				if (pauseTicks <= 0) {
					state = 1;
					// The pause is reloaded before the move, so the piece waits moveWidth updates
					// before its next step.
					pauseTicks = type.moveWidth;
					int lastCellX = cellX;
					int lastCellY = cellY;
					spawnCandidates.clear();
					collectNeighbors(spawnCandidates, cellX, cellY, type);
					if (spawnCandidates.size() > 0) {
						// One candidate is chosen uniformly at random from the list built by
						// collectNeighbors.
						PlacementSpec newCell = spawnCandidates.get((int) RandomUtil.random(spawnCandidates.size()));
						board.replacePiece(cellX, cellY, slot, null);
						// The piece takes the first empty slot in the new cell. If all slots are
						// full it is left off the board.
						for (int z = 0; z < BoardRules.blockerCount; z++) {
							if (board.getPiece(newCell.getX(), newCell.getY(), z) == null) {
								cellX = newCell.getX();
								cellY = newCell.getY();
								slot = z;
								board.replacePiece(cellX, cellY, slot, this);
								moved = false;
								break;
							}
						}
						if (board.getOverlay() != null && type.soundMove.length() != 0) {
							SoundSettings.playSound(type.soundMove, 0, type.soundMoveCount, false);
						}
						// A wall piece is dropped right after the move only when moveWidth is 1;
						// for longer pauses, the else branch below drops it while waiting.
						if (type.wallBlock != null && pauseTicks == 1 && board.findPieceOfType(cellX, cellY, type.wallBlock) == null && board.getCellHits(cellX, cellY) == 0) {
							board.createPiece(type.wallBlock.gridX, cellX, cellY, extra);
						}
						if (type.wallAction != null) {
							board.applyPlaceEffect(this);
						}
						if (type.wallColor.length() != 0) {
							AttackConfig color = BoardRules.getColor(type.wallColor);
							if (color != null) {
								// Converts tiles using both the old and new cells.
								board.convertTile(lastCellX, lastCellY, color, cellX, cellY);
							}
						}
						updateVisuals();
						return 0;
					}
				} else if (type.wallBlock != null && board.findPieceOfType(cellX, cellY, type.wallBlock) == null && board.getCellHits(cellX, cellY) == 0) {
					board.createPiece(type.wallBlock.gridX, cellX, cellY, extra);
				}
			} else if ((type.moveX != 0 || type.moveY != 0) && (variant == 0 || type.count == 0)) {
				state = 1;
				board.replacePiece(cellX, cellY, slot, null);
				slot = -1;
				int stepNum = 0;
				if (type.moveX != 0) {
					stepNum = type.moveX;
					if (stepNum > 0) {
						// The step is clamped so the cell stays within -1 and the last column:
						// width 8, cellX 6, moveX 3 gives step 1 and cellX 7; cellX 1 with moveX
						// -3 gives step -2 and cellX -1.
						if (cellX + stepNum > (board.getLevel().getWidth() - 1)) {
							stepNum = (board.getLevel().getWidth() - 1) - cellX;
						}
					} else if (cellX + stepNum < -1) {
						stepNum = -1 - cellX;
					}
					cellX += stepNum;
				} else {
					stepNum = type.moveY;
					if (stepNum > 0) {
						if (cellY + stepNum > (board.getLevel().getHeight() - 1)) {
							stepNum = (board.getLevel().getHeight() - 1) - cellY;
						}
					} else if (cellY + stepNum < -1) {
						stepNum = -1 - cellY;
					}
					cellY += stepNum;
				}
				target = 0.0f;
				// Subtracting the step leaves the sprite drawn at its old position; for example,
				// step 1 makes offset -1, which tick then brings up to target 0.
				offset -= (float) stepNum;
				state = 1;
				moved = true;
				PlacementSpec newCell = board.cellAt(cellX, cellY);
				// A blocked landing cell is only kept when an open cell lies further in the moving direction.
				if (newCell != null && newCell.getKind() != 1) {
					if (type.moveX < 0) {
						reachable = 0;
						for (int x = cellX - 1; x >= 0; x--) {
							PlacementSpec cell = board.cellAt(x, cellY);
							if (cell != null && cell.getKind() == 1) {
								reachable = 1;
								break;
							}
						}
					} else if (type.moveX > 0) {
						reachable = 0;
						for (int x = cellX + 1; x < board.getLevel().getWidth(); x++) {
							PlacementSpec cell = board.cellAt(x, cellY);
							if (cell != null && cell.getKind() == 1) {
								reachable = 1;
								break;
							}
						}
					} else if (type.moveY < 0) {
						reachable = 0;
						for (int y = cellY - 1; y >= 0; y--) {
							PlacementSpec cell = board.cellAt(cellX, y);
							if (cell != null && cell.getKind() == 1) {
								reachable = 1;
								break;
							}
						}
					} else if (type.moveY > 0) {
						reachable = 0;
						for (int y = cellY + 1; y < board.getLevel().getHeight(); y++) {
							PlacementSpec cell = board.cellAt(cellX, y);
							if (cell != null && cell.getKind() == 1) {
								reachable = 1;
								break;
							}
						}
					}
				}
				// With no open cell beyond, the piece stays off the board with moved true and is
				// queued below.
				if (reachable == 0) {
					newCell = null;
				}
				if (newCell != null) {
					// moved turns false only when a free slot is found, so a full cell also leaves
					// the piece queued.
					for (int z = 0; z < BoardRules.blockerCount; z++) {
						if (board.getPiece(newCell.getX(), newCell.getY(), z) == null) {
							cellX = newCell.getX();
							cellY = newCell.getY();
							slot = z;
							board.replacePiece(cellX, cellY, slot, this);
							moved = false;
							break;
						}
					}
					if (board.getOverlay() != null && type.soundMove.length() != 0) {
						SoundSettings.playSound(type.soundMove, 0, type.soundMoveCount, false);
					}
				}
				updateVisuals();
				if (moved) {
					board.queuePiece(this);
				}
			}
		}
		return 0;
	}

	public final boolean isPlanted() {
		return type.planted;
	}

	public final boolean isMoved() {
		return moved;
	}

	public final int tick(float dt) {
		getBoard();
		// The piece animates only while the board is in mode 40.
		if (board.getMode() == 40) {
			if (state == 1) {
				// Distance per tick scales with the type speed, the level scale factor and dt.
				float speed = type.speed * board.getLevel().getScaleFactor() * dt;
				boolean arrived = false;
				if (offset > target) {
					offset -= speed;
					if (offset <= target) {
						arrived = true;
					}
				} else {
					offset += speed;
					if (offset >= target) {
						arrived = true;
					}
				}
				updateVisuals();
				if (arrived) {
					// Snaps to target so overshoot from a large dt never shows.
					offset = target;
					if (moved) {
						delay = 0.5f;
						dropping = true;
						state = 2;
						if (type.manualAbility) {
							dropping = true;
						}
					} else {
						state = 0;
					}
				}
				if (state != 0) {
					// Keeps the board enabled while the piece is still in motion or has started
					// its delay.
					board.setEnabled(true);
				}
			} else if (state == 2) {
				delay -= dt;
				if (delay <= 0.0f) {
					delay = 0.0f;
					if (dropping) {
						// After the countdown, the piece's effect and its clear particles fire
						// only if dropping was set; either way the state becomes 3.
						board.applyPieceEffect(this);
						if (type.clearFxName.length() != 0 && board.getOverlay() != null) {
							board.getOverlay().spawnParticles(cellX, cellY, type.clearFxName, 0.0f);
						}
					}
					state = 3;
				} else {
					board.setEnabled(true);
				}
			} else if (state == 0 && type != null && type.freezeTimed) {
				Piece freezeTile = board.getTile(cellX, cellY);
				if (freezeTile != null) {
					// While settled, freezeTimed types set tile flag 1 on every tick; release
					// clears it.
					freezeTile.addFlags(1);
				}
			}
		}
		return 0;
	}

	public final int place(PlacementSpec targetCell) {
		if (targetCell != null) {
			// Moves to the first empty slot of the target cell and starts animating. If every slot
			// is full, nothing changes.
			for (int z = 0; z < BoardRules.blockerCount; z++) {
				if (board.getPiece(targetCell.getX(), targetCell.getY(), z) == null) {
					board.replacePiece(cellX, cellY, slot, null);
					cellX = targetCell.getX();
					cellY = targetCell.getY();
					slot = z;
					board.replacePiece(cellX, cellY, slot, this);
					state = 1;
					break;
				}
			}
		}
		return 0;
	}

	public final boolean isBoxed() {
		return type.boxed;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final int syncSprite() {
		if (sprite != null && sprite.getPiece() != null) {
			// Copies the anim value of the piece the sprite refers to into the sprite's effect
			// value.
			sprite.setEffectValue(sprite.getPiece().getAnim());
		}
		return 0;
	}

	// Maps 0..63 to one character of the level code alphabet: digits, upper case, '[', lower case, '{', '!' and '#'.
	public static String encodeDigit(int value) {
		// Value 10 becomes 'B', 35 becomes '[' and 61 becomes '{'. -1 becomes '/', which decodes
		// back to -1. Values above 63 become '_', which decodes to -1.
		return value <= 9 ? String.valueOf((char) (value + 48)) : (value <= 35 ? String.valueOf((char) ((value - 9) + 65)) : (value <= 61 ? String.valueOf((char) ((value - 35) + 97)) : (value == 62 ? "!" : (value == 63 ? "#" : "_"))));
	}

	public static int decodeDigit(int value) {
		// Also accepts 'A' as 9 and 'a' as 35, the same values as '9' and '['. Any other character
		// yields -1.
		return value >= 48 && value <= 57 ? value - 48 : (value >= 65 && value <= 90 ? (value - 65) + 9 : (value >= 97 && value <= 122 ? (value - 97) + 35 : (value == 33 ? 62 : (value == 35 ? 63 : (value == 91 ? 35 : (value == 123 ? 61 : -1))))));
	}

	public final int getLastFrame() {
		return lastFrame;
	}

	public final int setLastFrame(int frame) {
		lastFrame = frame;
		return 0;
	}

	public final int setLayer(int layer) {
		if (getSprite() != null) {
			getSprite().setLayer(layer);
		}
		return 0;
	}

	public final int clearHighlight() {
		return setLayer(getType().zIndex);
	}

	/**
	 * True when the level's count goals (goal type 5) name this piece's type.
	 */
	public final boolean isGoalPiece() {
		BlockSpec[] goals = board.getLevel().getLevel().numGoals;
		for (int i = 0; i < StringUtils.arrayLength(goals); i++) {
			if (goals[i].blockId == typeId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Planted and stoppable pieces move the screen's resource count when they appear.
	 */
	public final boolean isBonusPiece() {
		return isPlanted() || isStoppable();
	}

	public final boolean isBonus() {
		return isGoalPiece() || isBonusPiece();
	}

	/**
	 * Settled on its cell and not held by an action.
	 */
	public final boolean isReady() {
		return state == 0 && !busy;
	}

	public final int getRespawnCount() {
		return respawns;
	}

	/**
	 * A blocker that respawns stays in its cell with its hits restored.
	 */
	public final int startRespawn() {
		respawns++;
		// variant returns to the type's full count of hits, and respawns records how many times
		// this has happened.
		variant = type.count;
		return 0;
	}
}
