package com.solvelix.adventuresmash;

class Board {
    /**
     * These static buffers are shared by every Board. A method that clears and fills one must
     * finish with it before another method reuses it.
     */
    static SearchableArray leftMatches;
    static CellList pathA;
    static CellList pathB;
    static SearchableArray scratchTiles;
    static SearchableArray tileBatch;
    static SearchableArray cascadeTiles;
    static Move moveA;
    static Move moveB;
    static MoveQueue moveQueue;
    static int swapResult;
    static SearchableArray scratchTiles2;
    Game level = null;
    /**
     * Tiles are stored row-major, at index y * columns + x.
     */
    Piece[] tiles = new Piece[0];
    Piece2[] pieces = new Piece2[0];
    int count = 0;
    int idleTicks = 0;
    CharacterState[] counters = new CharacterState[0];
    int score = 0;
    int hintCount = 0;
    boolean paused = false;
    boolean locked = false;
    PlaybackStep boardListener = null;
    PlaybackScript animator = null;
    int pendingScore = 0;
    int bonusCount = 0;
    int[] collected = new int[BoardRules.blockerCount];
    int[] addedByType = new int[BoardRules.blockerCount];
    int[] countByType = new int[BoardRules.blockerCount];
    int state = 2;
    BattleScreen view = null;
    float idleTime = 0.0f;
    int frame = 0;
    boolean enabled = true;
    boolean dirty = false;
    Board parent = null;
    Board pending = null;
    AttackConfig activeMove = null;
    boolean over = false;
    boolean autoPlay = false;
    boolean deferredAction = false;
    int bonusMoves = 0;
    PartySlot activeLane = null;
    int lastBonusTurn = -1;
    boolean bonusGiven = false;
    boolean hasHint = false;
    PartySlot inactiveLane = null;
    boolean animating = false;
    int baseIndex = -1;
    int comboCount = 0;
    int bestRun = 0;
    int[] scores = new int[BoardRules.blockerCount];
    int[] cellHits = StringUtils.emptyInts;
    int goalCounter = 0;
    int runsOfFive = 0;
    Piece2List pieceStack = null;
    int multiplier = 0;
    int matchCount = 0;
    int difficulty = 0;
    int bonusScore = 0;
    int runsOfSix = 0;
    int tokenMatches = 0;
    float announceTimer = 0.0f;
    int chainLength = 0;
    int[] tileRefs = new int[BoardRules.tokenCount];
    float scoreScale = 1.0f;
    SearchableArray tileSet = new SearchableArray().build();
    ListenerActionList effects = new ListenerActionList().build();
    int animFrame = 0;
    Piece2List matchBuffer = new Piece2List().build();
    Piece2 hintSlot = null;
    HiStack boostTimer = null;
    int lastSwapIndex = -1;
    int selY = -1;
    boolean bonusChecked = false;
    float bonusTimer = 0.0f;
    int roundNumber = 0;
    PlaybackScript activeAnimator = null;
    boolean animating2 = false;
    int introTurns = 0;
    AttackConfig currentMove = null;
    AttackConfig nextMove = null;
    Gear activeAbility = null;
    boolean cascading = false;
    boolean autoPlay2 = false;
    int tokenCount = 0;
    boolean helpShown = false;
    float helpTimer = 0.0f;
    int lastRunIndex = -1;
    boolean boardActive = false;
    int[] savedCounts = new int[BoardRules.blockerCount];
    boolean pendingSwap = false;
    boolean pendingHint = false;
    int boardStep = 0;
    Board nextSnapshot = null;
    boolean loading = false;
    float scoreRatio = 1.0f;
    float delayScale = 1.0f;
    boolean stateFlag = false;
    float minTime = 0.0f;
    int maxStage = 0;
    boolean isPreview = false;
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    ActionQueue actionQueue = new ActionQueue().build();
    int dropFrames = 0;
    boolean spawnEnabled = true;
    SearchableArray[] bonusTiles = new SearchableArray[0];
    LevelData levelData = null;
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    boolean invalidSwap = false;
    Board queuedSnapshot = null;
    boolean outOfMoves = false;
    boolean overflowed = false;
    int streakCount = -1;
    boolean pendingReset = false;
    AnimationQueue animQueue = new AnimationQueue().build();
    boolean highlightAll = false;
    boolean boostActive = false;
    int turnsValue = 0;
    float stateAlpha = 0.0f;
    int bonusTotal = 0;
    int bonusStep = 0;
    int bonusSlot = -1;
    int turnNumber = 0;
    boolean needsRefresh = false;
    int playbackIndex = 0;
    boolean goalMet = false;
    boolean hintShown = false;
    boolean cascading2 = false;
    boolean settled = false;
    boolean blockedDrop = false;
    int lastY = 0;
    float elapsed = 0.0f;
    int bonusLevel = 0;
    boolean bonusReady = false;
    Board undoneBoard = null;
    Piece bonusTile = null;
    boolean skipIdle = false;
    boolean lost = false;
    float activeTime = 0.0f;
    int continues = 0;
    int[] bonusCounts = StringUtils.emptyInts;
    int[] countsBuffer = StringUtils.emptyInts;
    boolean debugLog = false;
    int announceKind = 0;
    SearchableArray snapshotBoard = null;
    boolean hasBonus = false;
    int matchVoiceIndex = 1;
    boolean verbose = false;

    public final boolean isBonusGiven() {
        return bonusGiven;
    }

    /**
     * A move limit of -1 means unlimited, so 0 is returned.
     */
    public final int getRemainingOrZero() {
        if (this.level.getConfig().moveLimit != -1) {
            return getRemainingMoves();
        }
        return 0;
    }

    /**
     * With a move limit, an idle step counts a tick. Without one, comboCount rises by 5 instead.
     */
    public final int advanceIdle() {
        if (this.level.getConfig().moveLimit != -1) {
            this.idleTicks++;
        } else {
            this.comboCount += 5;
        }
        return 0;
    }

    public final int getBestRun() {
        return bestRun;
    }

    public final int getPlayerCount() {
        this.multiplier = 0;
        this.matchCount = 0;
        this.difficulty = 0;
        this.bestRun = 0;
        this.bonusScore = 0;
        this.goalCounter = 0;
        this.runsOfSix = 0;
        this.tokenMatches = 0;
        this.runsOfFive = 0;
        return 0;
    }

    /**
     * Thresholds are checked from highest to lowest. For example, with thresholds 100, 200 and
     * 300, a fill of 250 gives 2. Below the first threshold, chainLength keeps its previous value.
     */
    public final int updateChainLevel() {
        var fillCount = getFillCount();
        if (fillCount >= this.level.getConfig().starThresholds[2]) {
            this.chainLength = 3;
        } else if (fillCount >= this.level.getConfig().starThresholds[1]) {
            this.chainLength = 2;
        } else if (fillCount >= this.level.getConfig().starThresholds[0]) {
            this.chainLength = 1;
        }
        return 0;
    }

    public final int flushPendingScore() {
        this.score += this.pendingScore;
        this.pendingScore = 0;
        this.announceTimer = 0.0f;
        updateChainLevel();
        return 0;
    }

    public final PartySlot getActiveLane() {
        return activeLane;
    }

    /**
     * Runs until both queues are empty, because applying an effect or a piece effect may queue
     * more work. Each pass copies the current entries and clears the list before handling them, so
     * anything added during handling waits for the next pass instead of changing the list being
     * walked. Effects are handled before match-buffer pieces in every pass.
     */
    public final int drainQueues() {
        while (this.effects.size() > 0 || this.matchBuffer.size() > 0) {
            if (this.effects.size() > 0) {
                var size = this.effects.size();
                var actions = new ListenerAction[size];
                for (var i = 0; i < size; i++) {
                    actions[i] = this.effects.get(i);
                }
                this.effects.clear();
                for (var i = 0; i < size; i++) {
                    var action = actions[i];
                    if (action != null) {
                        applyEffect(action.effect, action.token, action.cell);
                        action.recycle();
                    }
                }
            }
            if (this.matchBuffer.size() > 0) {
                var size = this.matchBuffer.size();
                var pieceList = new Piece2[size];
                for (var i = 0; i < size; i++) {
                    pieceList[i] = this.matchBuffer.get(i);
                }
                this.matchBuffer.clear();
                var i = 0;
                while (i < StringUtils.arrayLength(pieceList)) {
                    var piece = pieceList[i];
                    i++;
                    applyPieceEffect(piece);
                }
            }
        }
        return 0;
    }

    /**
     * True only while a hint position is stored. -1 in either coordinate means none.
     */
    public final boolean isOver() {
        if (this.lastSwapIndex != -1 && this.selY != -1) {
            return true;
        }
        return false;
    }

    /**
     * The hinted piece is unhidden before the stored position is reset to -1.
     */
    public final int clearHint() {
        if (isOver()) {
            var piece = getTile(this.lastSwapIndex, this.selY);
            if (piece != null) {
                piece.setHidden(false);
            }
        }
        this.lastSwapIndex = -1;
        this.selY = -1;
        return 0;
    }

    public final int getLives() {
        this.bonusChecked = false;
        this.bonusTimer = 0.0f;
        this.roundNumber++;
        return 0;
    }

    public final int handleKindTwo() {
        if (getKind() == 2) {
            setDirection(42);
        }
        return 0;
    }

    public final int getLastBonusTurn() {
        return lastBonusTurn;
    }

    /**
     * Any of bonusGiven, paused, over or locked blocks. Otherwise it blocks only in state 2, when
     * not stopped and when isOverX or isPreviewX holds.
     */
    public final boolean isBlocked() {
        if (this.bonusGiven || this.paused || this.over || this.locked) {
            return true;
        }
        if (this.state != 2 || isStopped() || (!isOverX() && !isPreviewX())) {
            return false;
        }
        return true;
    }

    public final int noOp() {
        return 0;
    }

    public final int logIntroTurn() {
        // Only the first five intro turns of level 0 in the tutorial view are reported.
        if (this.view != null && GameState.getIntroStage(true) == 0 && this.level.getConfig().levelNumber == 0 && this.view.isTutorial()) {
            this.introTurns++;
            if (this.introTurns <= 5) {
                AnalyticsManager.trackEvent("Intro Turn " + String.valueOf(this.introTurns));
            }
        }
        return 0;
    }

    public final AttackConfig getCurrentMove() {
        return this.currentMove;
    }

    public final AttackConfig getNextMove() {
        return this.nextMove;
    }

    public final Gear getActiveAbility() {
        return this.activeAbility;
    }

    public final int markCascading() {
        this.cascading = true;
        return 0;
    }

    public final boolean isAutoPlay2() {
        return this.autoPlay2;
    }

    public final int getAnimFrame() {
        return this.animFrame;
    }

    public final int getBoostCount() {
        if (this.boostTimer != null) {
            return this.boostTimer.size();
        }
        return 0;
    }

    public final int getTokenCount() {
        return this.tokenCount;
    }

    public final int getZoneIndex() {
        this.helpShown = false;
        this.helpTimer = 0.0f;
        this.lastRunIndex = -1;
        return 0;
    }

    public final float scaleValue(float f) {
        return GameSettings.randomFloat(f);
    }

    /**
     * Counts unlocked pieces of the given type. row holds the start index of the current row.
     */
    public final int countWithFlag(int flag) {
        var found = 0;
        var row = 0;
        for (var y = 0; y < this.level.getRows(); y++) {
            for (var x = 0; x < this.level.getColumns(); x++) {
                var piece = this.tiles[row + x];
                if (piece != null && piece.getLockLevel() == 0 && piece.hasType(flag) != 0) {
                    found++;
                }
            }
            row += this.level.getColumns();
        }
        return found;
    }

    /**
     * An existing piece is updated. An empty cell spawns a piece only when spawning is on, the
     * cell type is nonzero, the cell allows spawning and it has no remaining hits.
     */
    public final int updatePieceAt(int x, int y, float f) {
        var piece = getTile(x, y);
        if (piece != null) {
            piece.update(f);
        } else if (this.spawnEnabled) {
            // Spawn a new piece into an empty cell that allows it
            var spec = this.level.getCell(x, y);
            if (spec.getType() != 0) {
                if (piece != null) {
                    piece.update(f);
                }
                if (piece == null && spec.canSpawn() && getCellHits(x, y) == 0) {
                    var created = Piece.create(this, spec, pollPiece(x, y), -this.level.getOffsetX(), -this.level.getOffsetY());
                    // In preview, each created piece is also recorded in a per-cell list indexed y
                    // * columns + x. The list is created on first use.
                    if (this.isPreview && this.bonusTiles.length != 0) {
                        var list = this.bonusTiles[this.level.getColumns() * y + x];
                        if (list == null) {
                            list = new SearchableArray().build();
                            this.bonusTiles[this.level.getColumns() * y + x] = list;
                        }
                        list.add(created);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The step is recorded only when an animator is active. hintCount is stamped with the current
     * tick.
     */
    public final int dispatchPlayback(int animIndex, int sourceId, int sourceCount, int frameOffset, int extra, int attackerId) {
        if (this.activeAnimator != null) {
            this.hintCount = GameSettings.tick;
            noOp();
            var step = new PlaybackStep().init(this, animIndex, this.activeLane.getIndex(), sourceId, sourceCount, frameOffset, extra, attackerId, this.idleTime);
            this.activeAnimator.add(step);
        }
        return 0;
    }

    /**
     * The scaled score is truncated toward zero: 15 at scale 1.5 gives 22. It goes into
     * pendingScore. Without a view it is flushed into score at once, since no effect will flush it
     * later.
     */
    public final int addScoreAt(int baseScore, int centerX, int centerY, int centerScale, AttackConfig skill, boolean isCounter) {
        if (baseScore != 0) {
            var amount = (int) (baseScore * this.scoreScale);
            this.pendingScore += amount;
            updateChainLevel();
            // Score effects show only for positive amounts at a valid cell. Kind 32 marks a
            // counter and kind 7 a normal score.
            if (this.view != null && amount > 0 && centerX >= 0 && centerY >= 0) {
                if (isCounter) {
                    MoveEffect.createAtCell(this.view, centerX, centerY, -1, -1, 32, skill, -1, this.activeLane.getIndex(), amount, centerScale, -1, "", null, null);
                } else {
                    MoveEffect.createAtCell(this.view, centerX, centerY, -1, -1, 7, skill, -1, this.activeLane.getIndex(), amount, centerScale, -1, "", null, null);
                }
            }
            if (this.view == null) {
                flushPendingScore();
            }
        }
        return 0;
    }

    /**
     * Places up to count pieces on random candidate cells. A cell qualifies when it has type 1,
     * holds a tile and has no piece for maxCount. Nothing happens when count is 0.
     */
    public final int markCellsForAbility(int maxCount, int count, int mode, int color, Gear ability) {
        if (count != 0) {
            pathA.clear();
            // Candidate cells: top row (2), bottom row (3), left column (0), right column (1) or the whole board
            if (mode == 2 || mode == 3) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    if (mode == 2) {
                        var spec = getCellAt(x, 0);
                        if (spec != null && spec.getType() == 1 && getTile(x, 0) != null && getPieceAt(x, 0, maxCount) == null) {
                            pathA.add(spec);
                        }
                    } else if (mode == 3) {
                        var y = this.level.getRows() - 1;
                        var spec = getCellAt(x, y);
                        if (spec != null && spec.getType() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                            pathA.add(spec);
                        }
                    }
                }
            } else {
                for (var y = 0; y < this.level.getRows(); y++) {
                    if (mode == 0) {
                        var spec = getCellAt(0, y);
                        if (spec != null && spec.getType() == 1 && getTile(0, y) != null && getPieceAt(0, y, maxCount) == null) {
                            pathA.add(spec);
                        }
                    } else if (mode == 1) {
                        var x = this.level.getColumns() - 1;
                        var spec = getCellAt(x, y);
                        if (spec != null && spec.getType() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                            pathA.add(spec);
                        }
                    } else {
                        for (var x = 0; x < this.level.getColumns(); x++) {
                            var spec = getCellAt(x, y);
                            if (spec != null && spec.getType() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                                pathA.add(spec);
                            }
                        }
                    }
                }
            }
            // Pick random candidates and place on the first free layer of each
            var placed = 1;
            while (count > 0 && pathA.size() > 0) {
                // The random value is truncated to use as an index into the candidates.
                var index = (int) scaleValue((float) pathA.size());
                var spec = pathA.get(index);
                var layer = 0;
                while (layer < 3) {
                    if (getPiece(spec.getX(), spec.getY(), layer) != null) {
                        layer++;
                    } else {
                        // With a view and a colour, the placement goes through a move effect.
                        // Without a view, the piece is spawned at once.
                        if (this.view != null && color != -1) {
                            if (ability != null) {
                                MoveEffect.createAtCell(this.view, spec.getX(), spec.getY(), -1, -1, 13, null, color, -1, layer, placed, maxCount, ability.title, ability, null);
                            } else {
                                MoveEffect.createAtCell(this.view, spec.getX(), spec.getY(), -1, -1, 13, null, color, -1, layer, placed, maxCount, "", null, null);
                            }
                        } else {
                            Piece2.spawnPiece(this, color, spec.getX(), spec.getY(), layer, maxCount);
                        }
                        break;
                    }
                }
                pathA.removeAt(index);
                count--;
                placed++;
            }
        }
        return 0;
    }

    /**
     * Clamps the square to the board. For example, x=0, radius=1 on 8 columns covers columns 0 to
     * 1. The queued entry keeps the unclamped centre and radius.
     */
    public final int clearRadius(int x, int y, int radius, boolean requireNormal, boolean multiplyScore) {
        var startX = x - radius;
        var startY = y - radius;
        var endX = x + radius;
        var endY = y + radius;
        if (startX < 0) {
            startX = 0;
        }
        if (startY < 0) {
            startY = 0;
        }
        if (endX >= this.level.getColumns()) {
            endX = this.level.getColumns() - 1;
        }
        if (endY >= this.level.getRows()) {
            endY = this.level.getRows() - 1;
        }
        if (this.view != null) {
            var cx = startX;
            while (cx <= endX) {
                for (var cy = startY; cy <= endY; cy++) {
                    var piece = getTile(cx, cy);
                    if (piece != null && piece.getSprite() != null) {
                        piece.getSprite().highlight();
                    }
                    if (requireNormal) {
                        decayPieces(cx, cy);
                    }
                }
                cx++;
            }
        }
        // The boost queue is created lazily on first use. getBoostCount reports 0 until then.
        if (this.boostTimer == null) {
            this.boostTimer = new HiStack().build();
        }
        this.boostTimer.push(PoolEntry.obtain(x, y, radius, requireNormal, multiplyScore));
        return 0;
    }

    /**
     * Only pieces with transform state 0 convert, and only when a variant exists for the target
     * skill. With a view and both ids given, the new token is delivered through the effect.
     * Otherwise it is set immediately.
     */
    public final int convertTile(int x, int y, AttackConfig targetSkill, int sourceId, int frameOffset) {
        var piece = getTile(x, y);
        if (piece != null && piece.getTransformState() == 0) {
            var data = BoardRules.findVariant(piece.getToken(), targetSkill);
            if (data != null) {
                if (this.view != null && sourceId != -1 && frameOffset != -1) {
                    piece.setState(7);
                    MoveEffect.createAtCell(this.view, piece.getCell().getX(), piece.getCell().getY(), -1, -1, 23, null, 0, 0, sourceId, frameOffset, -1, "", null, data);
                } else {
                    piece.setToken(data);
                }
            }
        }
        return 0;
    }

    /**
     * Recursive flood fill over all eight neighbours, diagonals included. The contains check stops
     * it from revisiting a piece, which is what ends the recursion. Recursion depth grows with the
     * size of the connected group.
     */
    public final int collectConnected(int x, int y, AttackConfig skill, SearchableArray collected) {
        var piece = getTile(x, y);
        if (piece != null && piece.getAttack() == skill && !collected.contains(piece)) {
            collected.add(piece);
            collectConnected(x + 1, y + 1, skill, collected);
            collectConnected(x, y + 1, skill, collected);
            collectConnected(x - 1, y + 1, skill, collected);
            collectConnected(x + 1, y, skill, collected);
            collectConnected(x - 1, y, skill, collected);
            collectConnected(x + 1, y - 1, skill, collected);
            collectConnected(x, y - 1, skill, collected);
            collectConnected(x - 1, y - 1, skill, collected);
        }
        return 0;
    }

    /**
     * Advances the token of up to maxCount random pieces that have a next token. Candidates are
     * drawn without replacement, so each piece advances at most once per call.
     */
    public final int resolveTokens(int maxCount, int baseScore, String sound) {
        if (maxCount != 0) {
            scratchTiles2.clear();
            for (var y = 0; y < this.level.getRows(); y++) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    var piece = getTile(x, y);
                    if (piece != null && piece.getTransformState() == 0 && piece.getToken().nextToken != null) {
                        scratchTiles2.add(piece);
                    }
                }
            }
            var remaining = maxCount;
            while (remaining > 0 && scratchTiles2.size() > 0) {
                var index = (int) scaleValue((float) scratchTiles2.size());
                var piece = scratchTiles2.get(index);
                onTokenCollected(piece, sound);
                if (baseScore > 0) {
                    runsOfSix += baseScore;
                    addScoreAt(baseScore, piece.getCell().getX(), piece.getCell().getY(), 0, null, false);
                }
                scratchTiles2.removeAt(index);
                remaining--;
            }
        }
        return 0;
    }

    /**
     * Gathers every unlocked piece of the given type and hands them to removeTokens, with color as
     * its cap. Returns the smaller of found and color, so 7 found with color 5 gives 5. Nothing is
     * done when color is 0.
     */
    public final int collectCount(int maxCount, int color, boolean multiplyScore, int flagValue) {
        if (color != 0) {
            var pool = new SearchableArray().build();
            var found = 0;
            var row = 0;
            for (var y = 0; y < this.level.getRows(); y++) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    var piece = this.tiles[row + x];
                    if (piece != null && piece.getLockLevel() == 0 && piece.hasType(maxCount) != 0) {
                        pool.add(piece);
                        found++;
                    }
                    // With multiplyScore set, decay runs on every cell of the board, not only on
                    // the matched ones.
                    if (multiplyScore) {
                        decayPieces(x, y);
                    }
                }
                row += this.level.getColumns();
            }
            removeTokens(pool, color, multiplyScore, false, flagValue, true, "");
            return found <= color ? found : color;
        }
        return 0;
    }

    /**
     * Unlike clearRadius, the coordinates are clamped before queuing, so the entry always names a
     * cell on the board. It is queued with radius 0.
     */
    public final int markCell(int x, int y, boolean color, boolean aoe) {
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x >= this.level.getColumns()) {
            x = this.level.getColumns() - 1;
        }
        if (y >= this.level.getRows()) {
            y = this.level.getRows() - 1;
        }
        if (this.view != null) {
            var piece = getTile(x, y);
            if (piece != null && piece.getSprite() != null) {
                piece.getSprite().highlight();
            }
            if (color) {
                decayPieces(x, y);
            }
        }
        if (this.boostTimer == null) {
            this.boostTimer = new HiStack().build();
        }
        this.boostTimer.push(PoolEntry.obtain(x, y, 0, color, aoe));
        return 0;
    }

    /**
     * center widens the effect to the whole row and crossMode to the whole column. Without either,
     * only cell (x, y) is affected.
     */
    public final int clearCross(int x, int y, boolean crossMode, boolean center, boolean radius, boolean multiplyScore) {
        var startX = x;
        var endX = x;
        var startY = y;
        var endY = y;
        if (center) {
            startX = 0;
            endX = this.level.getColumns() - 1;
        }
        if (crossMode) {
            startY = 0;
            endY = this.level.getRows() - 1;
        }
        if (this.view != null) {
            var cy = startY;
            while (cy <= endY) {
                var piece = getTile(x, cy);
                if (piece != null && piece.getSprite() != null) {
                    piece.getSprite().highlight();
                }
                if (radius) {
                    decayPieces(x, cy);
                }
                cy++;
            }
            var cx = startX;
            while (cx <= endX) {
                // Skipping x keeps the crossing cell from being highlighted and decayed twice,
                // since the column pass already covered it.
                if (cx != x) {
                    var piece = getTile(cx, y);
                    if (piece != null && piece.getSprite() != null) {
                        piece.getSprite().highlight();
                    }
                    if (radius) {
                        decayPieces(cx, y);
                    }
                }
                cx++;
            }
        }
        if (this.boostTimer == null) {
            this.boostTimer = new HiStack().build();
        }
        this.boostTimer.push(PoolEntry.obtainCross(x, y, crossMode, center, radius, multiplyScore));
        return 0;
    }

    /**
     * Gathers unlocked pieces of the given skill only when a view exists. The return value is the
     * number gathered, so it is 0 without a view.
     */
    public final int triggerAbility(int value, Gear ability, AttackConfig skill) {
        this.animFrame++;
        scratchTiles.clear();
        var found = 0;
        var row = 0;
        for (var y = 0; y < this.level.getRows(); y++) {
            for (var x = 0; x < this.level.getColumns(); x++) {
                var piece = this.tiles[row + x];
                if (piece != null && piece.getLockLevel() == 0 && piece.getAttack() == skill) {
                    if (this.view != null) {
                        MoveEffect.createAtCell(this.view, x, y, -1, -1, 25, piece.getAttack(), value, -1, 0, 0, -1, "", ability, piece.getToken());
                        scratchTiles.add(piece);
                        // Pieces are marked with state 8 and detached before their cells are
                        // cleared. After the queued effects have drained, they are set back to
                        // state 0.
                        piece.setState(8);
                        piece.detach();
                    }
                    found++;
                }
            }
            row = this.level.getColumns() + row;
        }
        var count = scratchTiles.size();
        var i = 0;
        while (i < count) {
            var piece = scratchTiles.get(i);
            clearCellAt(piece.getCell().getX(), piece.getCell().getY(), false);
            i++;
        }
        drainQueues();
        var j = 0;
        while (j < count) {
            scratchTiles.get(j).setState(0);
            j++;
        }
        scratchTiles.clear();
        return count;
    }

    /**
     * With limit -1, or when the list is no longer than limit, every piece triggers. Otherwise
     * limit pieces are drawn at random and removed from source, which changes the caller's list.
     */
    public final int removeRandomPieces(Piece2List source, int limit) {
        var visited = source.size();
        if (visited > 0) {
            if (limit == -1 || visited <= limit) {
                var it = source.iterator();
                while (it.hasNext()) {
                    var piece = it.next();
                    triggerPiece2(piece);
                }
            } else {
                var picked = new Piece2List().build();
                var remaining = limit;
                while (remaining > 0) {
                    var index = (int) scaleValue((float) source.size());
                    picked.add(source.get(index));
                    source.removeAt(index);
                    remaining--;
                }
                var it = picked.iterator();
                while (it.hasNext()) {
                    var piece = it.next();
                    triggerPiece2(piece);
                }
            }
        }
        return 0;
    }

    /**
     * Null entries are skipped.
     */
    public final int markAll(SearchableArray pieces) {
        this.highlightAll = true;
        var it = pieces.iterator();
        while (it.hasNext()) {
            var piece = it.next();
            if (piece != null) {
                piece.setHighlight(1);
            }
        }
        return 0;
    }

    /**
     * Clears the given pieces, or a random maxCount of them when maxCount is not -1 and fewer
     * pieces are allowed than given. The random path removes the picked pieces from the caller's
     * list.
     */
    public final int removeTokens(SearchableArray collected, int maxCount, boolean requireNormal, boolean multiplyScore, int hits, boolean preventResolve, String sound) {
        if (this.multiplier < 1) {
            triggerEvent("ClearToken");
        }
        var size = collected.size();
        // tileRefs is zeroed per token type before clearing, then read back below to queue one
        // action per type that has a positive tally.
        if (size > 0) {
            var i = 0;
            while (i < BoardRules.tokenCount) {
                this.tileRefs[i] = 0;
                i++;
            }
            if (maxCount == -1 || size <= maxCount) {
                var it = collected.iterator();
                while (it.hasNext()) {
                    var piece = it.next();
                    clearPiece(piece, requireNormal, multiplyScore, hits, null, false, preventResolve);
                    if (sound.length() != 0 && this.view != null) {
                        this.view.playSoundAt(piece.getCell().getX(), piece.getCell().getY(), sound, 0.0f);
                    }
                }
            } else {
                var picked = new SearchableArray().build();
                var remaining = maxCount;
                while (remaining > 0) {
                    var index = (int) scaleValue((float) collected.size());
                    picked.add(collected.get(index));
                    collected.removeAt(index);
                    remaining--;
                }
                var it = picked.iterator();
                while (it.hasNext()) {
                    var piece = it.next();
                    clearPiece(piece, requireNormal, multiplyScore, hits, null, false, preventResolve);
                    if (sound.length() != 0 && this.view != null) {
                        this.view.playSoundAt(piece.getCell().getX(), piece.getCell().getY(), sound, 0.0f);
                    }
                }
            }
            i = 0;
            while (i < BoardRules.tokenCount) {
                var amount = this.tileRefs[i];
                if (amount > 0) {
                    // A doubled tally is replaced outright by a nonzero hits. For example, a tally
                    // of 3 becomes 6 with multiplyScore, and becomes 4 whenever hits is 4.
                    if (multiplyScore) {
                        amount *= 2;
                    }
                    if (hits != 0) {
                        amount = hits;
                    }
                    var data = BoardRules.getToken(i);
                    queueAction(ActionInstance.create(this, getCharacterState(), 2, 1, data.actionType, data.actionParam, amount, 0, 0, null, null, 1), 0);
                }
                i++;
            }
            drainQueues();
        }
        return 0;
    }

    /**
     * Only pieces whose token has a next token do anything here.
     */
    public final int onTokenCollected(Piece piece, String sound) {
        if (piece.getToken().nextToken != null) {
            piece.setToken(piece.getToken().nextToken);
            if (this.view != null) {
                if (sound.length() != 0) {
                    EffectSprite.createWithPosition(this.view, piece.getCell().getX(), piece.getCell().getY(), 16, 0, 0, null, 0.0f, sound);
                } else {
                    EffectSprite.createWithPosition(this.view, piece.getCell().getX(), piece.getCell().getY(), 13, 0, 0, null, 0.0f, "");
                }
            }
            // Goal progress counts only on lane 0, for goal type 6, and while no bonus has been
            // given. Only the first goal whose attack matches is credited. i is that goal's index.
            if (this.activeLane.getIndex() == 0 && this.level.getConfig().goalType == 6 && !isBonusGiven()) {
                var i = 0;
                var goals = this.level.getConfig().goals;
                var g = 0;
                while (g < StringUtils.arrayLength(goals)) {
                    var goal = goals[g];
                    g++;
                    if (goal.attack == piece.getAttack()) {
                        this.tokenMatches++;
                        // With a view, the effect carries the progress. Without one, progress is
                        // added directly. Either way the goal is credited once.
                        if (this.view != null) {
                            MoveEffect.createAtCell(this.view, piece.getCell().getX(), piece.getCell().getY(), -1, -1, 20, piece.getAttack(), 0, 0, 1, i, -1, "", null, null);
                            return 0;
                        }
                        getCharacterState().addProgress(i, 1);
                        return 0;
                    }
                    i++;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * When activateEffect is set and the piece belongs to the active move, the piece is only
     * collected into tileSet, at most once. None of the steps below run.
     */
    public final int resolvePiece(Piece piece, boolean activateEffect, Effect overrideEffect, boolean addScore, boolean skipAttack, boolean keepPower) {
        if (activateEffect && piece.getAttack() == this.activeMove) {
            if (!this.tileSet.contains(piece)) {
                this.tileSet.add(piece);
            }
        } else {
            var spec = piece.getCell();
            piece.setState(9);
            // Effects are only queued here. drainQueues applies them later. An effect id of -1
            // means there is none. The token's bonus effect is queued as well once the bonus has
            // been given.
            if (skipAttack) {
                var effect = overrideEffect;
                if (effect == null) {
                    effect = piece.getEffect(1);
                }
                if (effect != null && effect.id != -1) {
                    this.effects.add(ListenerAction.obtain(effect, piece.getToken(), spec));
                }
                if (this.bonusGiven) {
                    var effect2 = piece.getToken().getBonusEffect();
                    if (effect2 != null && effect2.id != -1) {
                        this.effects.add(ListenerAction.obtain(effect2, piece.getToken(), spec));
                    }
                }
            }
            if ((skipAttack || keepPower) && this.view != null && piece.getSprite() != null) {
                EffectSprite.createWithPosition(this.view, spec.getX(), spec.getY(), 3, 0, 0, null, 0.0f, piece.getSoundName());
            }
            if (keepPower) {
                clearCellAt(spec.getX(), spec.getY(), addScore);
            }
        }
        return 0;
    }
}
