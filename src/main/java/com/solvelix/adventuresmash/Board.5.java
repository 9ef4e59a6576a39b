package com.solvelix.adventuresmash;

/**
 * Holds the state of one level. Board instances also serve as snapshots for undo, through
 * nextSnapshot, queuedSnapshot and undoneBoard. Each cell has three piece slots, 0 to 2. When view
 * is null, methods change state directly and play no sounds or effects. With a view, many changes
 * go to MoveEffect or EffectSprite instead.
 */
class Board {
    /**
     * These static collections are shared by every Board. A method that clears one discards
     * whatever another call left in it.
     */
    static SearchableArray spareTiles;
    static SearchableArray bonusCandidates;
    static PlacementList pathA;
    static PlacementList pathB;
    static SearchableArray scratchTiles;
    static SearchableArray shufflePieces;
    LevelSession level = null;
    Piece[] tiles = new Piece[0];
    Piece2[] pieces = new Piece2[0];
    int count = 0;
    Counter[] counters = new Counter[0];
    int score = 0;
    int turn = 0;
    boolean started = false;
    boolean locked = false;
    PlaybackStep boardListener = null;
    Playback animator = null;
    int bonusCount = 0;
    /**
     * Indexed by piece type index. When a goal-counting piece clears, countByType goes down by one
     * and collected goes up by one.
     */
    int[] collected = new int[GameData.blockerCount];
    int[] countByType = new int[GameData.blockerCount];
    int state = 2;
    BoardView view = null;
    float idleTime = 0.0f;
    int frame = 0;
    boolean enabled = true;
    boolean dirty = false;
    Board parent = null;
    Board pending = null;
    boolean over = false;
    boolean deferredAction = false;
    Lane activeLane = null;
    boolean bonusGiven = false;
    Lane inactiveLane = null;
    int[] scores = new int[GameData.blockerCount];
    int goalCounter = 0;
    int runsOfFive = 0;
    Piece2Stack pieceStack = null;
    int[] tileRefs = new int[GameData.tokenCount];
    float timeScale = 1.0f;
    SearchableArray tileList = new SearchableArray().self();
    EffectList effects = new EffectList().build();
    int animFrame = 0;
    Piece2Stack matchBuffer = new Piece2Stack().build();
    Piece2 hintSlot = null;
    BoostTimer boostTimer = null;
    int lastSwapIndex = -1;
    int selY = -1;
    boolean bonusChecked = false;
    Playback activeAnimator = null;
    boolean autoPlay2 = false;
    int tokenCount = 0;
    boolean helpShown = false;
    float helpTimer = 0.0f;
    int lastRunIndex = -1;
    boolean boardActive = false;
    int[] savedCounts = new int[GameData.blockerCount];
    boolean pendingSwap = false;
    boolean pendingHint = false;
    int boardStep = 0;
    Board nextSnapshot = null;
    boolean loading = false;
    float scoreRatio = 1.0f;
    float delayScale = 1.0f;
    boolean halted = false;
    float minTime = 0.0f;
    int maxStage = 0;
    boolean isPreview = false;
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    ActionQueue actionQueue = new ActionQueue().build();
    int dropFrames = 0;
    boolean soundOn = true;
    LevelData levelData = null;
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    Board queuedSnapshot = null;
    boolean outOfMoves = false;
    boolean overflowed = false;
    int streakIndex = -1;
    AnimQueue animQueue = new AnimQueue().build();
    boolean highlightAll = false;
    int turnsValue = 0;
    float stateAlpha = 0.0f;
    int bonusTotal = 0;
    int bonusStep = 0;
    boolean needsRefresh = false;
    int playbackIndex = 0;
    boolean goalMet = false;
    boolean hintShown = false;
    boolean cascading2 = false;
    boolean settled = false;
    float elapsed = 0.0f;
    Board undoneBoard = null;
    /**
     * These stay empty until saveCounters sizes them to the booster count on the snapshot board.
     */
    int[] boosterValues = StringUtils.emptyInts;
    int[] boosterUses = StringUtils.emptyInts;
    SearchableArray snapshotBoard = null;

    /**
     * Applies one hit from the active lane to slot n3 of cell (n, n2). It returns false if the
     * slot is empty, the piece does not react, or the piece was already hit in this animFrame.
     * When b2 is set, the reaction and same-frame checks are skipped.
     */
    public final boolean collectPiece(final int n, final int n2, final int n3, final boolean b, final boolean b2, final boolean b3) {
        final Piece2 piece = this.getPiece(n, n2, n3);
        boolean b4;
        if (piece == null) {
            b4 = false;
        } else {
            int slotIndex = n3;
            final int slotIndex2 = this.activeLane.getSlotIndex();
            if (!b2) {
                if (b) {
                    if (!piece.getSpec().reactsToAdjacent(piece.getHits(), slotIndex2)) {
                        return false;
                    }
                }
                else if (!piece.getSpec().reactsToDirect(slotIndex2)) {
                    return false;
                }
                // A piece reached twice in one animation frame, for example by two overlapping
                // crosses, takes only one hit.
                if (piece.getLastFrame() == this.animFrame) {
                    return false;
                }
            }
            piece.setLastFrame(this.animFrame);
            // A refill restores hits to maxHits and credits the deficit to scores. With maxHits 3
            // and hits 1, scores rises by 2.
            if (piece.getSpec().refillsFor(slotIndex2)) {
                final int n4 = piece.getSpec().maxHits;
                if (piece.getHits() < n4) {
                    this.scores[piece.getTypeIndex()] += n4 - piece.getHits();
                    piece.setHits(n4);
                    if (this.view != null && slotIndex2 == 0 && this.level.getLevel().mode == 5 && piece.isGoalPiece()) {
                        ++this.runsOfFive;
                    }
                }
            }
            else if (piece.getSpec().damagedBy(slotIndex2) && piece.getHits() > 0) {
                piece.setHits(piece.getHits() - 1);
                final int[] scores = this.scores;
                final int n5 = piece.getTypeIndex();
                --scores[n5];
                if (piece.getHits() > 0 && this.view != null) {
                    SoundSettings.playSound(piece.getSpec().hitSound, 1, 0, false);
                }
            }
            // This also runs for a piece that was already at 0 hits before this call, so such a
            // piece is cleared here.
            if (piece.getHits() == 0) {
                if (this.view != null) {
                    SoundSettings.playSound(piece.getSpec().clearSound, 1, 0, false);
                }
                if (this.view != null && this.level.getLevel().mode == 3 && piece.getSpec().goalEffect.length() != 0) {
                    final BlockSpec[] goalBlocks = this.level.getLevel().goalBlocks;
                    for (int k = 0; k < StringUtils.arrayLength(goalBlocks); ++k) {
                        if (goalBlocks[k].blockId == piece.getSpec().id) {
                            MoveEffect.createAtCell(this.view, n, n2, -1, -1, 22, null, 0, 0, 1, 1, piece.getSpec().id, "", null, null);
                            break;
                        }
                    }
                }
                if (piece.getSpec().countsForGoal) {
                    final int[] countByType = this.countByType;
                    final int n6 = piece.getTypeIndex();
                    --countByType[n6];
                    final int[] collected = this.collected;
                    final int n7 = piece.getTypeIndex();
                    ++collected[n7];
                    if (this.view != null && slotIndex2 == 0 && this.level.getLevel().mode == 3) {
                        final BlockSpec[] f = this.level.getLevel().goalBlocks;
                        for (int length2 = StringUtils.arrayLength(f), k = 0; k < length2; ++k) {
                            if (f[k].blockId == piece.getBlockerId()) {
                                ++this.goalCounter;
                                break;
                            }
                        }
                        // A slot index of -1 makes the replacement below look for the first empty
                        // slot instead of reusing n3.
                        slotIndex = -1;
                    }
                    else {
                        slotIndex = -1;
                    }
                }
                else if (piece.getRespawnCount() == 0 && (piece.getSpec().respawnDelay != 0 || piece.getSpec().respawnCount != 0) && piece.getSpec().maxHits != 0) {
                    piece.startRespawn();
                    slotIndex = -1;
                }
                else {
                    piece.remove();
                }
                if (!piece.getSpec().keepsTrigger && piece.getSpec().trigger != null) {
                    this.matchBuffer.push(piece);
                }
                if (piece.getSpec().listener != null) {
                    this.effects.push(ListenerAction.obtain(piece.getSpec().listener, null, this.cellAt(n, n2)));
                }
                if (piece.getSpec().particleEffect.length() != 0 && this.view != null) {
                    this.view.spawnParticles(n, n2, piece.getSpec().particleEffect, 0.0f);
                }
                // This is set whenever any piece clears, so the caller can run follow-up work
                // after the collect pass.
                this.deferredAction = true;
                final int q = piece.getSpec().replacementId;
                if (q != -1) {
                    int freeSlot = slotIndex;
                    if (slotIndex == -1) {
                        // If all three slots are occupied, freeSlot stays -1 and no replacement
                        // spawns.
                        for (int l = 0; l < 3; ++l) {
                            if (this.getPiece(n, n2, l) == null) {
                                freeSlot = l;
                                break;
                            }
                        }
                    }
                    if (freeSlot != -1) {
                        final Piece2 b5 = Piece2.spawn(this, -1, n, n2, freeSlot, q);
                        if (this.view != null) {
                            SoundSettings.playSound(b5.getSpec().spawnSound, 1, 0, false);
                        }
                        if (this.view != null && this.level.getLevel().mode == 5 && (b5.isGoalPiece() || b5.isBonusPiece()) && b5.getSpec().spawnEffect.length() != 0) {
                            MoveEffect.createAtCell(this.view, n, n2, -1, -1, 21, null, 0, 0, 1, 1, q, "", null, null);
                        }
                    }
                }
            }
            // This is true whenever the piece was processed, even when a refill found it already
            // at maxHits and nothing changed.
            b4 = true;
        }
        return b4;
    }

    /**
     * Hits the centre stack directly, then hits the four orthogonal neighbours as adjacent hits.
     * It always returns false.
     */
    public final boolean collectCross(final int n, final int n2, final boolean b) {
        this.collectStack(n, n2, false, false, false);
        for (int i = 0; i < 4; ++i) {
            // The neighbour offsets for i = 0..3 are (-1,0), (+1,0), (0,-1) and (0,+1). Neighbours
            // off the board are left to getPiece to reject.
            this.collectStack(n + ((i == 0) ? -1 : ((i == 1) ? 1 : 0)), n2 + ((i == 2) ? -1 : ((i == 3) ? 1 : 0)), true, false, b);
        }
        // In lane slot 0, the blocker id from getMaxScore is placed in the first empty centre
        // slot, unless one is already there or all slots are full.
        if (this.activeLane.getSlotIndex() == 0) {
            final int matchTokenId = this.level.getMaxScore();
            if (matchTokenId >= 0) {
                int emptySlot = -1;
                boolean b2 = false;
                int j = 0;
                while (j < 3) {
                    final Piece2 piece = this.getPiece(n, n2, j);
                    if (piece == null) {
                        if (emptySlot == -1) {
                            emptySlot = j;
                        }
                        ++j;
                    }
                    else {
                        if (piece.getBlockerId() == matchTokenId) {
                            b2 = true;
                            break;
                        }
                        ++j;
                    }
                }
                if (!b2 && emptySlot != -1) {
                    Piece2.spawn(this, -1, n, n2, emptySlot, matchTokenId);
                    if (this.view != null) {
                        SoundSettings.playSound(GameData.getBlockerById(matchTokenId).spawnSound, 1, 0, false);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hits slots 0, 1 and 2 in order. Per-slot results are ignored, and the method always returns
     * false.
     */
    public final boolean collectStack(final int n, final int n2, final boolean b, final boolean b2, final boolean b3) {
        for (int i = 0; i < 3; ++i) {
            this.collectPiece(n, n2, i, b, b2, b3);
        }
        return false;
    }

    // Best-first search from placementSpec toward placementSpec2; pathA marks visited cells, pathB receives the path found.
    public final boolean expandPath(final int n, final PlacementSpec placementSpec, final PlacementSpec placementSpec2, final PathQueue pathQueue, final float n2, final boolean b, final boolean b2) {
        // Recursive calls always pass true here. Only the first cell can be limited to four
        // neighbours, and every later expansion uses eight.
        final int n3 = b2 ? 8 : 4;
        if (placementSpec != placementSpec2) {
            final int x = placementSpec.getX();
            final int y = placementSpec.getY();
            // b is set only by the caller for the start cell, which is then accepted even if empty
            // or already visited. Recursive calls pass false.
            if (!b) {
                if (this.getPieceAt(x, y, n) == null) {
                    return false;
                }
                if (this.pathA.contains(placementSpec)) {
                    return false;
                }
            }
            // pathA is not cleared here. Visited marks left by an earlier search or by
            // shuffleBoard still block those cells.
            this.pathA.push(placementSpec);
            for (int i = 0; i < n3; ++i) {
                final PlacementSpec placementSpec3 = null;
                final PlacementSpec cellAt;
                if (i == 0) {
                    cellAt = this.cellAt(x, y - 1);
                }
                else if (i == 1) {
                    cellAt = this.cellAt(x, y + 1);
                }
                else if (i == 2) {
                    cellAt = this.cellAt(x - 1, y);
                }
                else if (i == 3) {
                    cellAt = this.cellAt(x + 1, y);
                }
                else if (i == 4) {
                    cellAt = this.cellAt(x - 1, y - 1);
                }
                else if (i == 5) {
                    cellAt = this.cellAt(x + 1, y + 1);
                }
                else if (i == 6) {
                    cellAt = this.cellAt(x - 1, y + 1);
                }
                else if (i == 7) {
                    cellAt = this.cellAt(x + 1, y - 1);
                }
                else {
                    cellAt = placementSpec3;
                }
                if (cellAt != null) {
                    if (!this.pathA.contains(cellAt)) {
                        final float n4 = (float)(cellAt.getX() - placementSpec2.getX());
                        final float n5 = (float)(cellAt.getY() - placementSpec2.getY());
                        // The priority is the squared distance to the target. For cell (2,3) and
                        // target (5,7), it is 9 + 16 = 25. Cells at the same distance share one
                        // bucket.
                        final float n6 = n4 * n4 + n5 * n5;
                        final PlacementList bucket = pathQueue.findBucket(n6);
                        if (bucket != null) {
                            bucket.push(cellAt);
                        }
                        else {
                            final PlacementList placementList = new PlacementList().build();
                            placementList.push(cellAt);
                            pathQueue.addBucket(n6, placementList);
                        }
                    }
                }
            }
            WeightNode weightNode;
            float weight;
            PlacementSpec placementSpec4;
            PlacementList cells;
            // Empty buckets are removed as soon as they drain, so firstEntry never yields an empty
            // list. Each candidate is expanded by recursion, so stack depth grows with the number
            // of cells tried.
            do {
                weightNode = pathQueue.firstEntry();
                if (weightNode == null) {
                    return false;
                }
                cells = weightNode.getCells();
                weight = weightNode.getWeight();
                placementSpec4 = cells.pop();
                if (cells.isEmpty()) {
                    pathQueue.removeBucket(weight);
                }
            } while (!this.expandPath(n, placementSpec4, placementSpec2, pathQueue, weight, false, true));
            // pathB is filled as the recursion unwinds. The target goes in first and the start
            // cell last, so the path is stored in reverse.
            this.pathB.push(placementSpec);
            return true;
        }
        this.pathB.push(placementSpec);
        return true;
    }

    /**
     * Every cell is checked without stopping at the first match, so checkMatchAt runs for the
     * whole board.
     */
    public final boolean checkAllTiles(final int n, final boolean b) {
        boolean b2 = false;
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                if (this.checkMatchAt(j, i, n, null, true, b, false, null)) {
                    b2 = true;
                }
            }
        }
        return b2;
    }

    public final boolean canCollectAt(final Piece piece) {
        for (int i = 0; i < 3; ++i) {
            final Piece2 piece2 = this.getPiece(piece.getTile().getX(), piece.getTile().getY(), i);
            if (piece2 != null && piece2.getSpec().collectableBy(this.activeLane.getSlotIndex())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restores board state from nextSnapshot, then moves queuedSnapshot into undoneBoard. It does
     * nothing when no snapshot exists.
     */
    public final int restoreCounters() {
        if (this.nextSnapshot != null) {
            this.captureFrom(this.nextSnapshot, true);
            for (int boosterCount = GameState.getBoosterCount(), i = 0; i < boosterCount; ++i) {
                // Booster slot 3 is never restored.
                if (i != 3) {
                    final Booster booster = GameState.getBoosterSlot(i);
                    if (booster != null) {
                        // Booster counts are only raised back to the saved value, never lowered.
                        if (this.nextSnapshot.boosterValues[i] > booster.getCount()) {
                            booster.setCount(this.nextSnapshot.boosterValues[i]);
                        }
                        // Uses this turn are reset only when the snapshot recorded zero uses.
                        if (booster.getUsesThisTurn() != 0 && this.nextSnapshot.boosterUses[i] == 0) {
                            booster.setUsesThisTurn(this.nextSnapshot.boosterUses[i]);
                        }
                    }
                }
            }
            this.soundOn = true;
            this.undoneBoard = this.queuedSnapshot;
            this.queuedSnapshot = null;
        }
        return 0;
    }

    /**
     * With a view, plays the watch-hand effect and switches the view phase. Without a view, it
     * restores the snapshot immediately.
     */
    public final int playMulligan() {
        if (this.view != null) {
            this.hasShape(71);
            final EffectSprite effectSprite = EffectSprite.createWithOffset(this.view, 0, 0, this.level.getWidth() - 1, this.level.getHeight() - 1, 16, 0, 0, null, 0.0f, "mulligan_watchhand");
            effectSprite.setLayer(100);
            Tween.start(effectSprite, 0.0f, 0.5f, 131074).setDuration(0.4f);
            this.getOverlay();
            this.view.setPhase(33);
        }
        else {
            this.restoreCounters();
        }
        return 0;
    }

    /**
     * Randomly redistributes all non-sticky tiles over the cells they occupied. Sticky tiles keep
     * their cells.
     */
    public final int shuffleBoard() {
        // pathA is shared with expandPath. Clearing it here drops any visited marks from a path
        // search.
        Board.shufflePieces.clear();
        Board.pathA.clear();
        final TokenData token = GameData.getToken("blank");
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                final Piece tile = this.getTile(j, i);
                if (tile != null && tile.getTile() != null && !tile.getType().sticky) {
                    // Every piece added here is paired with its cell in pathA, so both lists have
                    // the same length. Each piece is drawn exactly once.
                    Board.shufflePieces.add(tile);
                    Board.pathA.push(tile.getTile());
                    if (this.view != null) {
                        // With a view, each shuffled cell first gets a blank placeholder. The
                        // moving piece keeps its old cell reference, which serves as the origin of
                        // the move effect.
                        Piece.create(this, tile.getTile(), token, 0.0f, 0.0f);
                    }
                    else {
                        tile.setTile((PlacementSpec)null);
                        this.setTile(j, i, null);
                    }
                }
            }
        }
        for (int size2 = Board.pathA.size(), k = 0; k < size2; ++k) {
            final PlacementSpec placementSpec = Board.pathA.get(k);
            // A piece is picked at random and removed from the list, so no piece is placed twice.
            final int n = (int)this.randomBelow((float)Board.shufflePieces.size());
            final Piece piece = Board.shufflePieces.get(n);
            if (this.view != null) {
                // The source cell must be read before setTile(null) below clears it.
                MoveEffect.createAtCell(this.view, placementSpec.getX(), placementSpec.getY(), -1, -1, 28, null, 0, 0, piece.getTile().getX(), piece.getTile().getY(), -1, "", null, piece.getType());
                piece.setTile((PlacementSpec)null);
                piece.recycle();
            }
            else {
                // Without a view, the tiles were already detached above, so reassigning here
                // cannot overwrite a piece still in place.
                piece.setTile(placementSpec);
                this.setTile(placementSpec.getX(), placementSpec.getY(), piece);
            }
            Board.shufflePieces.removeAt(n);
        }
        if (this.view != null) {
            for (int size3 = Board.shufflePieces.size(), l = 0; l < size3; ++l) {
                final Piece piece2 = Board.shufflePieces.get(l);
                piece2.setTile((PlacementSpec)null);
                piece2.recycle();
            }
            final EffectSprite effectSprite = EffectSprite.createWithOffset(this.view, 0, 0, this.level.getWidth() - 1, this.level.getHeight() - 1, 16, 0, 0, null, 0.0f, "shuffle_twister");
            effectSprite.setLayer(100);
            Tween.start(effectSprite, 0.0f, 0.2f, 131074).setDuration(0.8f);
            this.hasShape(70);
        }
        return 0;
    }

    /**
     * Clears flag 1 on every tile and turns off highlightAll.
     */
    public final int refreshPieces() {
        for (int i = 0; i < this.level.getWidth(); ++i) {
            for (int j = 0; j < this.level.getHeight(); ++j) {
                final Piece tile = this.getTile(i, j);
                if (tile != null) {
                    tile.removeFlags(1);
                }
            }
        }
        this.hasShape(14);
        this.highlightAll = false;
        return 0;
    }

    /**
     * Saves into queuedSnapshot if present, otherwise into nextSnapshot, creating nextSnapshot on
     * first use. Booster counts and uses for every slot are then recorded.
     */
    public final int saveCounters() {
        final int boosterCount = GameState.getBoosterCount();
        Board ns;
        if (this.queuedSnapshot != null) {
            this.queuedSnapshot.captureFrom(this, false);
            ns = this.queuedSnapshot;
        }
        else if (this.nextSnapshot != null) {
            this.nextSnapshot.captureFrom(this, false);
            ns = this.nextSnapshot;
        }
        else {
            (this.nextSnapshot = new Board().copyBoard()).captureFrom(this, false);
            ns = this.nextSnapshot;
        }
        // The booster arrays are sized once, on the first save, to the booster count at that time.
        if (ns.boosterValues.length == 0) {
            ns.boosterValues = new int[boosterCount];
            ns.boosterUses = new int[boosterCount];
        }
        for (int i = 0; i < boosterCount; ++i) {
            final Booster booster = GameState.getBoosterSlot(i);
            ns.boosterValues[i] = booster.getCount();
            ns.boosterUses[i] = booster.getUsesThisTurn();
        }
        return 0;
    }

    /**
     * This is the first of two passes. It marks every flaggable piece so that activateFlagged can
     * hit them all afterwards.
     */
    public final int markFlagged() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                for (int k = 0; k < 3; ++k) {
                    final Piece2 piece = this.getPiece(j, i, k);
                    if (piece != null && !piece.isFlagged() && piece.getSpec().flaggable) {
                        piece.setFlagged(true);
                    }
                }
            }
        }
        return 0;
    }

    public final int activateFlagged() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                for (int k = 0; k < 3; ++k) {
                    final Piece2 piece = this.getPiece(j, i, k);
                    if (piece != null && piece.isFlagged()) {
                        // Forced collection bypasses the reaction and same-frame checks, so every
                        // flagged piece takes a hit.
                        this.collectPiece(j, i, k, false, true, false);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Resets the swap selection. A coordinate of -1 means no cell is selected.
     */
    public final int clearPendingState() {
        this.swapDirection = 0;
        this.firstTile = null;
        this.pendingPieceB = null;
        this.pendingX1 = -1;
        this.pendingY1 = -1;
        this.pendingX2 = -1;
        this.pendingY2 = -1;
        this.outOfMoves = false;
        return 0;
    }

    /**
     * The snapshot owns both the piece and the cell object created in snapshotPieces, so both are
     * recycled. The cell is read before the piece lets go of it.
     */
    public final int clearBoardPieces() {
        if (this.snapshotBoard != null) {
            for (int size = this.snapshotBoard.size(), i = 0; i < size; ++i) {
                final Piece piece = this.snapshotBoard.get(i);
                final PlacementSpec tile = piece.getTile();
                piece.setTile((PlacementSpec)null);
                tile.recycle();
                piece.recycle();
            }
            this.snapshotBoard.clear();
        }
        return 0;
    }

    /**
     * Records the type at each cell using fresh Piece and PlacementSpec objects. The snapshot
     * shares no objects with the live board and survives its pieces being recycled.
     */
    public final int snapshotPieces() {
        if (this.snapshotBoard == null) {
            this.snapshotBoard = new SearchableArray().self();
        }
        else {
            this.clearBoardPieces();
        }
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                final Piece tile = this.getTile(j, i);
                // Tiles whose type has index 0 in the level are not recorded.
                if (tile != null && tile.getType() != null && this.level.indexOf(tile.getType()) != 0) {
                    final Piece obtainInstance = Piece.obtainInstance();
                    obtainInstance.setTile(PlacementSpec.create(null, j, i, 1, false, false));
                    obtainInstance.setType(tile.getType());
                    this.snapshotBoard.add(obtainInstance);
                }
            }
        }
        return 0;
    }

    public final int applySettings() {
        if (this.activeAnimator != null) {
            this.activeAnimator.applySeed(DataSettingsHolder.randomSeed);
        }
        return 0;
    }

    /**
     * A value of 0 means not yet captured. If remaining moves is 0, the next call reads it again.
     */
    public final int captureTurns() {
        if (this.turnsValue == 0) {
            this.turnsValue = this.getRemainingMoves();
        }
        return 0;
    }

    public final int getViewCount() {
        int combo;
        if (this.view != null) {
            combo = this.view.getCombo();
        }
        else {
            combo = 0;
        }
        return combo;
    }

    public final int getViewCountB() {
        int bonus;
        if (this.view != null) {
            bonus = this.view.getBonus();
        }
        else {
            bonus = 0;
        }
        return bonus;
    }

    /**
     * Refreshes each counter, then releases everything this board holds, including linked boards.
     */
    public final int releaseCounters() {
        for (int i = 0; i < StringUtils.arrayLength(this.counters); ++i) {
            if (this.counters[i] != null) {
                this.counters[i].refreshState();
            }
        }
        this.releaseAll();
        return 0;
    }

    /**
     * Pooled actions, effects and animations are released before their lists are cleared. Linked
     * boards are then released recursively.
     */
    public final int releaseAll() {
        this.clearActionQueue();
        this.clearEffects();
        this.clearAnimQueue();
        this.clearTiles();
        this.clearPieces();
        if (this.pending != null) {
            this.pending.releaseCounters();
        }
        if (this.parent != null) {
            this.parent.releaseCounters();
        }
        if (this.nextSnapshot != null) {
            this.nextSnapshot.releaseCounters();
        }
        if (this.queuedSnapshot != null) {
            this.queuedSnapshot.releaseCounters();
        }
        if (this.undoneBoard != null) {
            this.undoneBoard.releaseCounters();
        }
        // The links are dropped after release, so a second call does not release those boards
        // again.
        this.undoneBoard = null;
        this.queuedSnapshot = null;
        this.nextSnapshot = null;
        this.parent = null;
        this.pending = null;
        return 0;
    }

    /**
     * A completed level sets locked, and any other end sets over. The end is logged in both cases.
     */
    public final int requestLevelEnd() {
        if (this.isLevelComplete()) {
            this.locked = true;
        }
        else {
            this.over = true;
        }
        this.logLevelOver(false, 0, 0);
        return 0;
    }

    public final int getInactiveLane() {
        int slotIndex;
        if (this.inactiveLane != null) {
            slotIndex = this.inactiveLane.getSlotIndex();
        }
        else {
            slotIndex = -1;
        }
        return slotIndex;
    }

    public final int getMaxStage() {
        return this.maxStage;
    }

    public final int getPlaybackIndex() {
        return this.playbackIndex;
    }

    public final boolean isRefreshNeeded() {
        return this.needsRefresh;
    }

    /**
     * Steps playback back by one. It never goes below step 1, and it resets the per-step flags so
     * the step replays from the start.
     */
    public final int stepBackward() {
        if (!this.bonusGiven && this.state == 2 && this.boardListener != null && this.boardActive && this.playbackIndex > 1) {
            --this.count;
            --this.playbackIndex;
            this.goalMet = false;
            this.elapsed = 0.0f;
            this.hintShown = false;
            this.cascading2 = false;
            this.settled = false;
            // count and playbackIndex move together.
            this.boardListener = this.animator.steps.get(this.playbackIndex);
            this.clampProgress(true);
        }
        return 0;
    }

    /**
     * Advances playback by one step when a refresh is pending. Otherwise it fast-forwards the
     * current step to one second before its end.
     */
    public final int stepForward() {
        if (!this.bonusGiven && this.state == 2 && this.boardListener != null && this.boardActive) {
            // The outer check already requires state 2, so only needsRefresh can make this true.
            if (this.state != 2 || this.needsRefresh) {
                // playbackIndex can reach at most maxStage + 1.
                if (!this.bonusGiven && this.playbackIndex + 1 < this.maxStage + 2) {
                    ++this.count;
                    ++this.playbackIndex;
                    this.goalMet = false;
                    this.elapsed = 0.0f;
                    this.hintShown = false;
                    this.cascading2 = false;
                    this.settled = false;
                    this.boardListener = this.animator.steps.get(this.playbackIndex);
                    this.clampProgress(true);
                }
            }
            else if (this.minTime > 0.0f) {
                if (this.idleTime < this.minTime - 1.0f) {
                    this.idleTime = this.minTime - 1.0f;
                }
            }
            else if (this.idleTime < this.boardListener.durationMs * 0.001f - 1.0f) {
                this.idleTime = this.boardListener.durationMs * 0.001f - 1.0f;
            }
        }
        return 0;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final boolean isPlaying() {
        return this.state == 2;
    }

    /**
     * Each tick spends one unit of bonusTotal. Once bonusTotal reaches 0, the view skips its
     * intro.
     */
    public final int applyBonusTick() {
        if (this.bonusTotal > 0) {
            if (this.view == null) {
                this.timeScale += 0.0f;
            }
            if (Board.bonusCandidates.size() != 0) {
                // Candidates are drawn without replacement. Without a view, the piece turns into
                // its transform token at once.
                final int n = (int)this.randomBelow((float)Board.bonusCandidates.size());
                final Piece piece = Board.bonusCandidates.get(n);
                Board.bonusCandidates.removeAt(n);
                if (this.view != null) {
                    MoveEffect.createAtCell(this.view, 0, 0, -1, -1, 9, null, -1, -1, piece.getTile().getX(), piece.getTile().getY(), this.bonusStep, "", null, null);
                }
                else {
                    piece.setType(piece.getType().transformToken);
                }
            }
            else if (this.view != null) {
                MoveEffect.createAtCell(this.view, 0, 0, -1, -1, 9, null, -1, -1, (int)this.randomBelow((float)this.level.getWidth()), (int)this.randomBelow((float)this.level.getHeight()), this.bonusStep, "", null, null);
            }
            ++this.bonusStep;
            --this.bonusTotal;
            this.stateAlpha = 0.3f;
            if (this.bonusTotal <= 0 && this.view != null) {
                this.view.skipIntro();
            }
        }
        return 0;
    }

    public final int handleSpecialTile() {
        if (this.getMode() == 42) {
            this.hasShape(2);
        }
        return 0;
    }

    public final int enterIdle() {
        if (this.state == 1) {
            this.dirty = true;
            this.hasShape(14);
        }
        return 0;
    }

    public final boolean isBoardActive() {
        return this.boardActive;
    }

    public final Board copyBoard() {
        return this;
    }

    /**
     * Seeds the global random generator from the recording when it has random draws. Otherwise it
     * sets a one-second minimum step time.
     */
    public final int setupPlayback() {
        if (this.animator.randomCount >= 1) {
            DataSettingsHolder.randomSeed = this.animator.seed;
        }
        else {
            this.minTime = 1.0f;
        }
        // With no steps, boardListener stays null, and stepForward and stepBackward then do
        // nothing.
        if (this.animator.steps.size() != 0) {
            this.boardListener = this.animator.steps.get(0);
        }
        else {
            new YesNoScene().setup("PLAYBACK FINISHED", "OKAY", -1, "", -1);
        }
        // Trailing steps with kind 5 or higher are dropped from maxStage, and one of them is kept
        // when any are trailing. For kinds [.., 2, 7, 8] at indices 3 to 5, maxStage ends at 4. If
        // no step from index 1 has kind below 5, maxStage ends at 0.
        if (this.animator.steps.size() > 1) {
            this.maxStage = this.animator.steps.size() - 1;
            for (int i = this.maxStage; i >= 1; --i) {
                if (this.animator.steps.get(i).kind < 5) {
                    if (i < this.animator.steps.size() - 1) {
                        ++this.maxStage;
                    }
                    return 0;
                }
                --this.maxStage;
            }
        }
        return 0;
    }

    public final int bumpDropFrames() {
        ++this.dropFrames;
        return 0;
    }

    /**
     * Applies gravity at least once. It repeats while a pass sets enabled again or a match is
     * found. Previews skip match checking.
     */
    public final int settle() {
        this.enabled = true;
        while (this.enabled || (!this.isPreview && this.checkAllTiles(-1, false))) {
            this.enabled = false;
            this.state = 14;
            this.applyGravity(1.0f / this.level.getScaleFactor());
        }
        this.hasShape(2);
        return 0;
    }

    /**
     * True only when both snapshots are present.
     */
    public final boolean hasSnapshot() {
        return this.nextSnapshot != null && this.queuedSnapshot != null;
    }

    // True when no horizontal or vertical neighbour swap passes trySwap.
    public final boolean noMoreSwaps() {
        // b is never changed. The method returns false at the first passing swap and true
        // otherwise. Horizontal pairs are tried before vertical ones.
        boolean b = false;
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth() - 1; ++j) {
                if (this.trySwap(j, i, j + 1, i, true, false, -1, 1)) {
                    return b;
                }
            }
        }
        for (int k = 0; k < this.level.getWidth(); ++k) {
            for (int l = 0; l < this.level.getHeight() - 1; ++l) {
                if (this.trySwap(k, l, k, l + 1, true, false, -1, 1)) {
                    return b;
                }
            }
        }
        return !b;
    }

    /**
     * Places the level's starting pieces and settles them. While no swap is available, it collects
     * and settles again.
     */
    public final int resolveAll() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                final PlacementSpec cell = this.level.getTile(j, i);
                final CellInfo cellInfo = this.level.getLevel().getCell(j, i);
                if (cellInfo.owner != null) {
                    Piece.create(this, cell, cellInfo.owner, 0.0f, 0.0f);
                }
            }
        }
        this.settle();
        int n = 0;
        // The first 199 failed checks each lead to a collect-and-settle round. The 200th sets
        // overflowed and stops.
        while (this.noMoreSwaps()) {
            if (++n >= 200) {
                this.overflowed = true;
                this.hasShape(25);
                break;
            }
            this.collectTiles(false, false, false);
            this.settle();
        }
        return 0;
    }

    /**
     * If a record exists for the current count, its seed replaces the global random seed and
     * levelData is refilled with record.count keys. Otherwise only the current seed is kept in
     * streakIndex.
     */
    public final int loadLevelRecord() {
        this.streakIndex = DataSettingsHolder.randomSeed;
        if (this.level.getLevel().records != null) {
            final LevelRecord record = this.level.getLevel().records.getRecord(this.count);
            if (record != null) {
                if (this.levelData == null) {
                    this.levelData = new LevelData().build();
                }
                this.levelData.clear();
                this.streakIndex = record.seed;
                DataSettingsHolder.randomSeed = this.streakIndex;
                for (int i = 0; i < record.count; ++i) {
                    final TokenData currentKey = this.level.getCurrentKey();
                    this.levelData.add(currentKey);
                }
            }
        }
        return 0;
    }

    /**
     * Each pooled action is released before the list is cleared, so none stays referenced.
     */
    public final int clearActionQueue() {
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            this.actionQueue.get(i).release();
        }
        this.actionQueue.clear();
        return 0;
    }

    public final int clearEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            this.effects.get(i).release();
        }
        this.effects.clear();
        return 0;
    }

    public final int clearAnimQueue() {
        for (int i = 0; i < this.animQueue.size(); ++i) {
            this.animQueue.get(i).release();
        }
        this.animQueue.clear();
        return 0;
    }

    /**
     * Slots are nulled after recycling. The array keeps its length, so later writes can reuse the
     * same indices.
     */
    public final int clearTiles() {
        for (int i = 0; i < StringUtils.arrayLength(this.tiles); ++i) {
            if (this.tiles[i] != null) {
                this.tiles[i].recycle();
                this.tiles[i] = null;
            }
        }
        return 0;
    }

    public final int clearPieces() {
        if (this.pieceStack != null) {
            for (int i = 0; i < this.pieceStack.size(); ++i) {
                this.pieceStack.get(i).recycle();
            }
            this.pieceStack.clear();
        }
        for (int j = 0; j < StringUtils.arrayLength(this.pieces); ++j) {
            if (this.pieces[j] != null) {
                this.pieces[j].recycle();
                this.pieces[j] = null;
            }
        }
        return 0;
    }
}
