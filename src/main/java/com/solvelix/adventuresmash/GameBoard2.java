package com.solvelix.adventuresmash;

/**
 * One battle on a level: the level, the party slot of each of its players, a placement for every
 * cell, and the Board (the scene) that plays it. BattleScreen keeps it as its session.
 */
class GameBoard2 {
	Level level = null;
	BattleScreen view = null;
	Board scene = null;
	PartySlot[] cells = new PartySlot[0];
	PlacementSpec[] tiles = new PlacementSpec[0];
	/**
	 * Pieces fall along (flowX, flowY): straight down unless a level turns the flow.
	 */
	int flowX = 0;
	int flowY = 1;
	float timeScale = 1.0f;
	float swapSpeed = 6.0f;
	float clearTime = 0.3f;
	int matchBlocker = -1;

	/**
	 * The view takes this as its session before the board is built, and Board.load sets the
	 * scene. Visible cells get kind 1, the kind a piece may fill.
	 */
	public final GameBoard2 init(BattleScreen view, Level level) {
		this.view = view;
		this.level = level;
		if (view != null) {
			view.setSession(this);
		}
		int count = StringUtils.arrayLength(level.players);
		cells = new PartySlot[count];
		for (int i = 0; i < count; i++) {
			cells[i] = new PartySlot().bind(this, i);
		}
		tiles = new PlacementSpec[level.width * level.height];
		for (int y = 0; y < level.height; y++) {
			for (int x = 0; x < level.width; x++) {
				SlotGroup cell = level.getTile(x, y);
				tiles[y * level.width + x] = PlacementSpec.create(this, x, y, cell.visible ? 1 : 0, cell.locked, false);
			}
		}
		new Board().load(this, view);
		return this;
	}

	public final int update(float dt) {
		if (scene != null) {
			scene.countEmptyCells(dt);
		}
		for (int i = 0; i < StringUtils.arrayLength(cells); i++) {
			cells[i].updateEffect(dt);
		}
		return 0;
	}

	public final boolean isDone() {
		// A win is done once the board's bonus phase has ended and logged the level (state 25).
		return scene != null && scene.isRoundOver() && (!scene.isLevelComplete() || scene.state == 25);
	}

	public final int release() {
		if (scene != null) {
			scene.releaseAll();
			scene = null;
		}
		for (int i = 0; i < StringUtils.arrayLength(tiles); i++) {
			if (tiles[i] != null) {
				tiles[i].recycle();
				tiles[i] = null;
			}
		}
		return 0;
	}

	public final Board getScene() {
		return scene;
	}

	public final int setScene(Board scene) {
		this.scene = scene;
		return 0;
	}

	public final Level getLevel() {
		return level;
	}

	public final Level getConfig() {
		return level;
	}

	public final Level getLevelConfig() {
		return level;
	}

	public final Level getData() {
		return level;
	}

	public final int getMoveCount() {
		return flowX;
	}

	public final int getStartCount() {
		return flowY;
	}

	/**
	 * Scales the pieces' time, so every rate is per scaled second; a settle step of 1 / scale is
	 * one whole cell.
	 */
	public final float getScaleFactor() {
		return timeScale;
	}

	/**
	 * Cells per scaled second for a swapped piece.
	 */
	public final float getSwapSpeed() {
		return swapSpeed;
	}

	/**
	 * Seconds a cleared piece waits before it is recycled.
	 */
	public final float getClearTime() {
		return clearTime;
	}

	/**
	 * The blocker a cross match leaves on its centre cell, -1 for none.
	 */
	public final int getMatchBlocker() {
		return matchBlocker;
	}

	public final PartySlot[] getCells() {
		return cells;
	}

	public final PartySlot[] getPartySlots() {
		return cells;
	}

	public final int getWidth() {
		return level.width;
	}

	public final int getColumns() {
		return level.width;
	}

	public final int getHeight() {
		return level.height;
	}

	public final int getRows() {
		return level.height;
	}

	/**
	 * Cells outside the level give null.
	 */
	public final PlacementSpec getTile(int x, int y) {
		if (x < 0 || y < 0 || x >= level.width || y >= level.height) {
			return null;
		}
		return tiles[y * level.width + x];
	}

	public final PlacementSpec getCell(int x, int y) {
		return getTile(x, y);
	}

	/**
	 * The amount the clear goal at this position asks for.
	 */
	public final int getCount(int goalIndex) {
		return level.clearGoals[goalIndex].count;
	}

	/**
	 * A token drawn from the level's tokens, each weighted by its percent. Percents are relative
	 * weights, so they need not total 100.
	 */
	public final TokenData getCurrentKey() {
		int total = 0;
		for (TokenSlot t : level.tokens) {
			total += t.percent;
		}
		int pick = (int) RandomUtil.random((float) total);
		for (TokenSlot t : level.tokens) {
			if (pick < t.percent) {
				return t.token;
			}
			pick -= t.percent;
		}
		return StringUtils.arrayLength(level.tokens) > 0 ? level.tokens[0].token : null;
	}

	/**
	 * The token's position in the level's token list, or -1 when the level does not list it.
	 */
	public final int indexOf(TokenData token) {
		for (int i = 0; i < StringUtils.arrayLength(level.tokens); i++) {
			if (level.tokens[i].token == token) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Starts the AI of each party slot whose character names one. The scene must already hold its
	 * pieces, since the AI weighs them when it starts.
	 */
	public final int loadCounts() {
		for (int i = 0; i < StringUtils.arrayLength(cells); i++) {
			if (cells[i].getData().ai.length() != 0) {
				cells[i].createEffect(cells[i].getData().ai);
			}
		}
		return 0;
	}
}
