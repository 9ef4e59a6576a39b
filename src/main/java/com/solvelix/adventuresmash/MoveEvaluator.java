/*
 * Scores one candidate move for the AI on a private copy of the board. setUp copies a snapshot and
 * records both sides' character states and baseline line lengths; tryMove or trySelectPiece then
 * plays a swap or an ability, lets the board settle, and evaluate turns the differences into a
 * score weighted by the AiBehavior. advanceStep can deepen that score with a follow-up search
 * through a MoveScheduler borrowed from the AttackController, and reset returns any borrowed
 * scheduler. applyMoveTo replays the recorded move on another board.
 */
package com.solvelix.adventuresmash;

class MoveEvaluator {
	float score = 0.0f;
	/**
	 * -1 means no ability was used; otherwise the index passed to trySelectPiece.
	 */
	int targetIndex = -1;
	/**
	 * All four stay -1 unless tryMove succeeded; applyMoveTo checks each of them.
	 */
	int moveX1 = -1;
	int moveY1 = -1;
	int moveX2 = -1;
	int moveY2 = -1;
	int moveFlags = 0;
	/**
	 * Non-null only while a follow-up search started by advanceStep is unfinished.
	 */
	MoveScheduler activeNode = null;
	AttackController searcher = null;
	Board board = new Board().copyBoard();
	MoveScheduler rootNode = null;
	/**
	 * Own and opposing indexes into board.getCounters(); setUp swaps them when the searcher's
	 * player is 1.
	 */
	int sideIndex = 0;
	int otherSideIndex = 1;
	/**
	 * Own and opposing character states copied in setUp, used as evaluate's baselines.
	 */
	CharacterState startSnapshot = new CharacterState().asState();
	CharacterState endSnapshot = new CharacterState().asState();
	/**
	 * Line lengths recorded in setUp; evaluate scores the change from these.
	 */
	int webCount = 0;
	int rockCount = 0;
	int spearCount = 0;
	int firewallCount = 0;
	int fireballCount = 0;
	int spitballCount = 0;
	int magicMissileCount = 0;
	int gridbugCount = 0;
	int tileCount = 0;
	int tileWeight = 0;
	/**
	 * True when evaluateSwap returned 2; such a move gets no clever bonus.
	 */
	boolean isCapture = false;
	boolean isCurrentTurn = false;

	/**
	 * Clears the move and score but keeps the board, snapshots and baselines, so the same setUp
	 * can be scored again. An unfinished scheduler is handed back to the searcher rather than
	 * dropped.
	 */
	public final int reset() {
		this.score = 0.0f;
		this.targetIndex = -1;
		this.moveX1 = -1;
		this.moveY1 = -1;
		this.moveX2 = -1;
		this.moveY2 = -1;
		this.moveFlags = 0;
		this.isCapture = false;
		if (this.activeNode != null) {
			this.searcher.recycleScheduler(this.activeNode);
			this.activeNode = null;
		}
		return 0;
	}

	/**
	 * Runs the follow-up search in slices of at most maxSteps. When the scheduler finishes, the
	 * best reply's score is added and the total is capped at pointLimit when it is positive. The scheduler is then
	 * recycled, so the next call starts a new one.
	 */
	public final int advanceStep(int unused, int maxSteps) {
		// A scheduler is obtained lazily, on the first call after setUp, reset or a finished
		// search.
		if (this.activeNode == null) this.activeNode = this.searcher.obtainScheduler(this.board);

		this.activeNode.run(unused, maxSteps);
		if (this.activeNode.isDone()) {
			MoveEvaluator best = this.activeNode.pickBestMove();
			if (best != null) {
				this.score += best.getScore();
			}

			// The cap applies only when pointLimit is positive; with 0 or less the summed score is
			// left as is.
			boolean haveLimit = this.score > this.searcher.ai.pointLimit && this.searcher.ai.pointLimit > 0.0f;
			if (haveLimit) {
				this.score = this.searcher.ai.pointLimit;
			}

			this.searcher.recycleScheduler(this.activeNode);
			this.activeNode = null;
			this.isCurrentTurn = false;
		}

		return 0;
	}

	/**
	 * Must run before any move is tried: it sets the owning searcher from parent.owner, chooses
	 * the side indexes, copies the board and records every baseline evaluate compares against.
	 */
	public final int setUp(MoveScheduler parent, Board snapshot) {
		this.rootNode = parent;
		this.searcher = parent.owner;
		if (this.searcher.player == 1) {
			this.sideIndex = 1;
			this.otherSideIndex = 0;
		}

		// A null snapshot falls back to the searcher's current board.
		if (snapshot == null) snapshot = this.searcher.board;
		this.board.copyBoardFrom(snapshot, false);
		this.startSnapshot.copyFrom(this.board, this.board.getCounters()[this.sideIndex]);
		this.endSnapshot.copyFrom(this.board, this.board.getCounters()[this.otherSideIndex]);
		this.webCount = this.board.getLineLength(AttackController.webId);
		this.rockCount = this.board.getLineLength(AttackController.rockId);
		this.spearCount = this.board.getLineLength(AttackController.spearId);
		this.firewallCount = this.board.getLineLength(AttackController.firewallId);
		this.fireballCount = this.board.getLineLength(AttackController.fireballId);
		this.spitballCount = this.board.getLineLength(AttackController.spitballId);
		this.magicMissileCount = this.board.getLineLength(AttackController.magicMissileId);
		this.gridbugCount = this.board.getLineLength(AttackController.gridbugId);
		// The three tile ids are pooled into one count and one score total, so evaluate treats
		// them as a single kind.
		this.tileCount = this.board.getLineLength(AttackController.stoneId);
		this.tileCount += this.board.getLineLength(AttackController.stone2Id);
		this.tileCount += this.board.getLineLength(AttackController.metalId);
		this.tileWeight = this.board.getScore(AttackController.stoneId);
		this.tileWeight += this.board.getScore(AttackController.stone2Id);
		this.tileWeight += this.board.getScore(AttackController.metalId);
		return 0;
	}

	/**
	 * A recorded swap takes priority; an ability index is used only when some swap coordinate is
	 * -1, and with neither nothing is applied.
	 */
	public final int applyMoveTo(Board dest) {
		if (this.moveX1 > -1 && this.moveY1 > -1 && this.moveX2 > -1 && this.moveY2 > -1) {
			dest.trySwap(this.moveX1, this.moveY1, this.moveX2, this.moveY2, false, false, -1, this.moveFlags);
		} else if (this.targetIndex > -1) {
			dest.setPendingAction(this.targetIndex);
		}

		return 0;
	}

	/**
	 * Uses the ability on the copied board; only on success is the index recorded, the board
	 * settled and the result scored. On failure returns false and leaves the evaluator unchanged.
	 */
	public final boolean trySelectPiece(int idx) {
		if (this.board.getCounters()[this.sideIndex].tryUseAbility(idx, -1, -1, true, true, true)) {
			this.targetIndex = idx;
			int start = Clock.millis();
			int iterations = 0;

			// Steps the board until getMode() reports 2, capped at 100 iterations so a board that
			// never settles cannot stall the search.
			do {
				this.board.countEmptyCells(100.0f);
				iterations++;
			} while (this.board.getMode() != 2 && iterations < 100);

			// The time spent settling is charged to the searcher through addDelay.
			this.searcher.addDelay(Clock.millis() - start);
			this.evaluate();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * evaluateSwap returns 0 for a swap that cannot be made; any other code plays the swap and
	 * records its coordinates. The flags are read from Board.swapResult right after evaluateSwap
	 * and stored in moveFlags, so applyMoveTo replays the swap with the same flags.
	 */
	public final boolean tryMove(int x1, int y1, int x2, int y2) {
		int code = this.board.evaluateSwap(x1, y1, x2, y2);
		int flags = Board.swapResult;
		if (code != 0) {
			this.isCapture = code == 2;
			this.board.trySwap(x1, y1, x2, y2, false, false, -1, flags);
			this.moveX1 = x1;
			this.moveY1 = y1;
			this.moveX2 = x2;
			this.moveY2 = y2;
			this.moveFlags = flags;
			int start = Clock.millis();
			int iterations = 0;

			do {
				this.board.countEmptyCells(100.0f);
				iterations++;
			} while (this.board.getMode() != 2 && iterations < 100);

			this.searcher.addDelay(Clock.millis() - start);
			this.evaluate();
			return true;
		} else {
			// Reached only when code is 0, so this returns false.
			return code != 0;
		}
	}

	public final int releaseBoard() {
		if (this.board != null) {
			this.board.releaseAll();
		}

		return 0;
	}

	public final MoveEvaluator getSelf() {
		return this;
	}

	/**
	 * Rebuilds the score from zero, so it can be called again after more board changes.
	 */
	public final int evaluate() {
		this.score = 0.0f;
		AiBehavior ai = this.searcher.getAi();
		CharacterState myState = this.board.getCounters()[this.sideIndex];
		CharacterState otherState = this.board.getCounters()[this.otherSideIndex];
		int hpGain = myState.getHealth() - this.startSnapshot.getHealth();
		// Damage dealt to the opponent: with 30 health at setUp and 22 now, 8 is weighted by the
		// DBias.
		int hpLoss = this.endSnapshot.getHealth() - otherState.getHealth();
		this.score += hpGain * ai.getHBias() + hpLoss * ai.getDBias();
		// A flat kill bonus once the opponent's health is 0 or below.
		if (otherState.getHealth() <= 0) {
			this.score += ai.kill;
		}

		// Each tracked id adds its change in line length times a weight of 1, 2 or 4; fewer lines
		// than at setUp lowers the score.
		int delta = this.board.getLineLength(AttackController.webId) - this.webCount;
		this.score += 1 * delta;
		delta = this.board.getLineLength(AttackController.rockId) - this.rockCount;
		this.score += 4 * delta;
		delta = this.board.getLineLength(AttackController.spearId) - this.spearCount;
		this.score += 4 * delta;
		delta = this.board.getLineLength(AttackController.firewallId) - this.firewallCount;
		this.score += 1 * delta;
		delta = this.board.getLineLength(AttackController.fireballId) - this.fireballCount;
		this.score += 2 * delta;
		delta = this.board.getLineLength(AttackController.spitballId) - this.spitballCount;
		this.score += 4 * delta;
		delta = this.board.getLineLength(AttackController.magicMissileId) - this.magicMissileCount;
		this.score += 4 * delta;
		delta = this.board.getLineLength(AttackController.gridbugId) - this.gridbugCount;
		this.score += 2 * delta;
		int tileLines = this.board.getLineLength(AttackController.stoneId)
				+ this.board.getLineLength(AttackController.stone2Id)
				+ this.board.getLineLength(AttackController.metalId);
		// Clearing tile lines is rewarded: 6 at setUp and 4 now adds 2.
		this.score += (this.tileCount - tileLines) * 1.0f;
		int tileScore = this.board.getScore(AttackController.stoneId)
				+ this.board.getScore(AttackController.stone2Id)
				+ this.board.getScore(AttackController.metalId);
		// A drop in the tiles' total score counts half: from 10 to 6 adds 2.
		this.score += (this.tileWeight - tileScore) * 0.5f;
		float[] weights = ai.getWeights();

		// For each of the four stats, own gains are weighted by weights[i] and opposing losses by
		// oPBias; weights needs at least four entries. After an ability, own stat losses count as
		// zero.
		for (int i = 0; i < 4; ++i) {
			int attackDelta = myState.getStat(i) - this.startSnapshot.getStat(i);
			int defenseDelta = this.endSnapshot.getStat(i) - otherState.getStat(i);
			if (this.targetIndex >= 0 && attackDelta < 0) {
				attackDelta = 0;
			}

			this.score += attackDelta * weights[i] + defenseDelta * ai.oPBias;
		}

        this.isCurrentTurn = false;
		// If the piece to move belongs to this side after the move, the turn was kept:
		// non-captures add clever times finished, and swaps, but not abilities, add the extra-turn
		// bias times finished.
		if (this.board.getCurrentPiece().getSlotIndex() == this.sideIndex) {
			this.isCurrentTurn = true;
			if (!this.isCapture) this.score += ai.clever * this.searcher.finished;
			if (this.targetIndex == -1) this.score += ai.getXtraTurn() * this.searcher.finished;
		}

		if (this.targetIndex >= 0) this.score += 2.0f;
		// With nerfbat, excess over the limit is reflected back: pointLimit 10 and score 14 give
		// 6, and an ability move never drops below 1. Without nerfbat the score is clamped to the
		// limit.
		if (this.score > ai.pointLimit && ai.pointLimit > 0.0f) {
			if (ai.nerfbat) {
				this.score = ai.pointLimit - (this.score - ai.pointLimit);
				if (this.targetIndex >= 0 && this.score < 1.0f) {
					this.score = 1.0f;
				}
			} else {
				this.score = ai.pointLimit;
			}
		}

		return 0;
	}

	/**
	 * Set by evaluate when the move kept the turn, and cleared once advanceStep's follow-up search
	 * finishes.
	 */
	public final boolean isActive() {
		return this.isCurrentTurn;
	}

	public final float getScore() {
		return this.score;
	}
}
