/*
 * Runs one match-three board: a grid of tiles (Piece, one per cell at width * y + x) with up to
 * three overlay pieces (Piece2) stacked on each cell, plus turn order between one or two party
 * slots, scoring, goal checks and recorded playback. Play is a state machine: hasShape enters a
 * numbered state and does its entry work, and countEmptyCells, called each frame with the time
 * step, runs timers, moves cells through updateCells and leaves a state once pieces settle. A swap
 * enters through trySwap, checkMatchAt finds lines and queues TransitionActions in actionQueue,
 * resolveMove scores them in state 9, and clears run through removeTokens, clearPiece and
 * resolvePiece into the effects and matchBuffer queues that drainQueues empties. Boards with no
 * view, filled by copyBoardFrom or load, serve as undo saves and as the parent and pending boards
 * used to refill and reshuffle.
 */
package com.solvelix.adventuresmash;

// Game board: swapping two tiles, finding matches and spawning special pieces.
// Match board state: the tile grid, the pieces on it, turn flow and goal checks.
/**
 * Holds the state of one level. Board instances also serve as snapshots for undo, through
 * nextSnapshot, queuedSnapshot and undoneBoard. Each cell has three piece slots, 0 to 2. When view
 * is null, methods change state directly and play no sounds or effects. With a view, many changes
 * go to Messenger or EffectSprite instead.
 *
 * Holds the tile grid and up to three layered pieces per cell. An int state code is advanced every
 * frame by countEmptyCells, and recorded steps are replayed by updatePlayback.
 *
 * One match board and its turn and state flow. Every view-dependent step is guarded, so a board
 * with view null can run the same states without animation. The parent and pending copies made in
 * state 12 rely on that.
 */
class Board {
    /**
     * These static buffers are shared by every Board. A method that clears and fills one must
     * finish with it before another method reuses it.
     */
    // Scratch lists for the match search: leftMatches holds the vertical run, cascadeTiles the horizontal one
    static SearchableArray leftMatches = new SearchableArray().self();
    /**
     * Scratch list of cells. expandPath marks visited cells in it, markCellsForAbility holds its
     * candidate cells in it, shuffleBoard lists the cells to refill and spreadPiece uses it as its
     * search frontier; computePath clears it before each search.
     */
    static AblList pathA = new AblList().build();
    /**
     * Receives the path built by expandPath and returned by computePath. Each level that reaches
     * the goal pushes its own cell after the deeper levels did, so the goal cell goes in first and
     * the start cell last; spreadPiece also gathers its target cells here before computePath
     * clears it.
     */
    static AblList pathB = new AblList().build();
    /**
     * Pieces gathered by applyAction for one area effect, handed to removeTokens as a single
     * batch.
     */
    static SearchableArray scratchTiles = new SearchableArray().self();
    /**
     * Holds the one piece clearPiece passes to its per-piece effect, and from state 50 on the
     * pieces carrying a triangle token, from which applyBonusTick picks and removes one at random
     * per tick.
     */
    static SearchableArray tileBatch = new SearchableArray().self();
    static SearchableArray cascadeTiles = new SearchableArray().self();
    /**
     * showHint calls make() on moveA for each horizontal swap and on moveB for each vertical swap
     * it adds to moveQueue.
     */
    static Move moveA = new Move();
    static Move moveB = new Move();
    /**
     * Every swap that passes a simulated trySwap during showHint; cleared at the start of each
     * hint search.
     */
    static MoveQueue moveQueue = new MoveQueue().init();
    /**
     * Written by evaluateSwap: 1 by default or when the second cell forms a line, 2 when a line
     * forms at the first cell and not the second.
     */
    static int swapResult;
    /**
     * Candidates for resolveTokens and convertTokens; each random pick is removed, so no piece is
     * picked twice in one call.
     */
    static SearchableArray scratchTiles2 = new SearchableArray().self();
    GameBoard2 level = null;
    /**
     * One tile per cell at width * y + x. load and copyBoardFrom size it to 72 cells, and getTile
     * returns null while it is still empty.
     */
    Piece[] tiles = new Piece[0];
    /**
     * Three overlay slots per cell at (width * y + x) * 3 + slot, so 216 entries cover the 72
     * cells.
     */
    Piece2[] pieces = new Piece2[0];
    /**
     * Turn counter raised by advanceTurn and moved by the playback stepping methods. It keys the
     * drop records in loadLevelRecord, is stored in lastBonusTurn and skillMoveStart, and
     * getFlagScore compares overlay stamps with it.
     */
    int count = 0;
    /**
     * Moves used so far. getMovesUsed returns it, and with a turn limit the moves left are
     * turnLimit - (idleTicks + bonusMoves).
     */
    int idleTicks = 0;
    /**
     * One CharacterState per party slot, one or two entries. getCurrentPiece indexes it by the
     * active lane's slot and getSelectedPiece by the inactive lane's slot.
     */
    CharacterState[] counters = new CharacterState[0];
    /**
     * Committed score. getTotalPoints adds pendingScore and bonusCount to it, and copyBoardFrom
     * folds all three into the copy's score.
     */
    int score = 0;
    /**
     * Random seed captured before each recorded step, or the seed of the step being replayed;
     * getShake returns it as a float.
     */
    int hintCount = 0;
    boolean paused = false;
    boolean locked = false;
    /**
     * The playback step being replayed, or null when no script runs or its steps are used up.
     * While it is set, isLevelComplete, canContinue and isCloseToGoal defer to the recording.
     */
    PlaybackStep boardListener = null;
    /**
     * Recorded script taken from the view by load; setupPlayback reads its seed, steps and
     * version.
     */
    PlaybackScript animator = null;
    /**
     * Score earned but not yet in score. With a view, entering state 2 with a positive value
     * starts announceTimer at 0.6 seconds and countEmptyCells commits it when the timer runs out;
     * a board without a view commits it inside every addScoreAt.
     */
    int pendingScore = 0;
    int bonusCount = 0;
    /**
     * Indexed by piece type index. When a goal-counting piece clears, countByType goes down by one
     * and collected goes up by one.
     *
     * These per-type arrays all have BoardRules.blockerCount entries, which lets advanceTurn copy
     * countByType into savedCounts index by index.
     */
    int[] collected = new int[BoardRules.blockerCount];
    int[] addedByType = new int[BoardRules.blockerCount];
    int[] countByType = new int[BoardRules.blockerCount];
    /**
     * Current state code. hasShape sets it and runs the new state's entry work; settle,
     * copyBoardFrom and the state-33 timeout also write it directly.
     */
    int state = 2;
    /**
     * Screen showing this board, or null for the headless copies; most sound, Messenger and
     * EffectSprite calls check it first.
     */
    BattleScreen view = null;
    /**
     * Seconds spent in state 2. hasShape zeroes it on entering any other state, and the playback
     * timing compares it with the recorded step duration.
     */
    float idleTime = 0.0f;
    int frame = 0;
    /**
     * Set while cells still need updates. countEmptyCells clears it before calling updateCells and
     * updatePieces; if nothing set it again during them, the board leaves its current state.
     */
    boolean enabled = true;
    /**
     * Set when enterIdle moves from state 1 to 14. On the next entry to state 2 with a view,
     * syncTiles fills remaining cells from parent and saveCounters takes the filled board.
     */
    boolean dirty = false;
    /**
     * Headless board used by load and state 12 to try reshuffles until one leaves a legal swap;
     * pollPiece reads the bonusTiles queues only while it is set.
     */
    Board parent = null;
    /**
     * Headless preview board (isPreview) that shares bonusTiles with this board; each token it
     * spawns into a cell is queued there for this board's pollPiece to hand out in the same order.
     */
    Board pending = null;
    /**
     * Colour that counts as any colour in checkMatchAt. While set, matchesAt and hasValidMove try
     * each other colour in turn, and resolvePiece holds tiles of this colour in tileSet.
     */
    AttackConfig activeMove = null;
    boolean over = false;
    boolean autoPlay = false;
    boolean deferredAction = false;
    int bonusMoves = 0;
    PartySlot activeLane = null;
    /**
     * Turn number at which a bonus turn was granted, or -1 when none is pending; advanceTurn keeps
     * the same side active while it is not -1, and state 3 resets it.
     */
    int lastBonusTurn = -1;
    boolean bonusGiven = false;
    boolean hasHint = false;
    PartySlot inactiveLane = null;
    boolean animating = false;
    /**
     * When not -1, getDisplayIndex counts turns from this value.
     */
    int baseIndex = -1;
    /**
     * Returned by getChainCount; advanceIdle adds 5 to it on levels with no turn limit.
     */
    int comboCount = 0;
    /**
     * Returned by getBestRun and set by setPendingAmount; on combat levels state 10 grades its
     * announcement by it.
     */
    int bestRun = 0;
    int[] scores = new int[BoardRules.blockerCount];
    /**
     * This starts empty and is sized to 72 on the first copy.
     *
     * Holds one hit count per cell, indexed width * y + x.
     */
    int[] cellHits = StringUtils.emptyInts;
    /**
     * Clear-goal blockers removed during this move (goal type 3); state 10 grades its announcement
     * by it.
     */
    int goalCounter = 0;
    /**
     * Goal pieces added or filled during this move (goal type 5); state 10 grades its announcement
     * by it.
     */
    int runsOfFive = 0;
    Piece2List pieceStack = null;
    /**
     * Cascade level of the move. beginLevel sets it to 1, each state-4 pass that found lines
     * raises it, and clearPiece and resolveMove scale their score by (multiplier + 1) / 2.
     */
    int multiplier = 0;
    /**
     * Lines found since the last state-4 entry; state 4 adds it to difficulty and raises
     * multiplier when it is positive.
     */
    int matchCount = 0;
    /**
     * Lines found over the whole move; state 10 grades an announcement only when it is above zero.
     */
    int difficulty = 0;
    /**
     * Collect-goal progress gained this move on goal type 2 levels; state 10 grades by it.
     */
    int bonusScore = 0;
    /**
     * Score earned this move; state 10 grades goal type 1 announcements by it.
     */
    int runsOfSix = 0;
    int tokenMatches = 0;
    /**
     * Seconds until pendingScore is committed; counts down in countEmptyCells only while
     * bonusCount is 0.
     */
    float announceTimer = 0.0f;
    /**
     * Stars earned, 0 to 3, set by updateChainLevel.
     */
    int chainLength = 0;
    /**
     * Range cleared per token type during one removeTokens call, indexed by token index;
     * removeTokens turns each nonzero entry into one effect and restoreCounts zeroes it.
     */
    int[] tileRefs = new int[BoardRules.tokenCount];
    /**
     * Factor applied to every base score in addScoreAt.
     */
    float scoreScale = 1.0f;
    /**
     * Tiles of the active move's colour held back by resolvePiece; state 9 clears them after all
     * queued lines are resolved.
     */
    SearchableArray tileSet = new SearchableArray().self();
    /**
     * Area effects waiting to run, filled by resolvePiece, resolveMove and collectPiece and
     * emptied by drainQueues.
     */
    ListenerActionList effects = new ListenerActionList().build();
    int animFrame = 0;
    /**
     * Overlays whose ability must run, filled by collectPiece and emptied through applyPieceEffect
     * in drainQueues.
     */
    Piece2List matchBuffer = new Piece2List().build();
    /**
     * Overlay whose ability just granted a bonus turn; state 9 may place a tutorial bonus tile at
     * its cell.
     */
    Piece2 hintSlot = null;
    /**
     * Area clears waiting for the state-7 timeout; countEmptyCells applies and recycles every
     * entry, then clears the list.
     */
    PoolEntryList boostTimer = null;
    /**
     * Column of the selected tile, -1 when none; isOver is true only while both this and selY are
     * set.
     */
    int lastSwapIndex = -1;
    int selY = -1;
    boolean bonusChecked = false;
    float bonusTimer = 0.0f;
    int roundNumber = 0;
    /**
     * Script recording this game; dispatchPlayback appends a step only while it is set.
     */
    PlaybackScript activeAnimator = null;
    /**
     * With activeAnimator set, state 14 reapplies the current seed to the recording and clears
     * this flag.
     */
    boolean animating2 = false;
    int introTurns = 0;
    AttackConfig currentMove = null;
    AttackConfig nextMove = null;
    Gear activeAbility = null;
    boolean cascading = false;
    /**
     * Set through setDebugMode; while set, resolveMove grants no bonus turn. advanceTurn and state
     * 3 clear it.
     */
    boolean autoPlay2 = false;
    int tokenCount = 0;
    /**
     * helpShown and helpTimer drive the ability suggestion: after 6 seconds idle in side 0's turn,
     * chooseGem picks one, once per turn until getZoneIndex resets them.
     */
    boolean helpShown = false;
    float helpTimer = 0.0f;
    int lastRunIndex = -1;
    /**
     * Set by start; playback, stepping and the drop sound run only on an active board.
     */
    boolean boardActive = false;
    /**
     * Overlay counts per type as they stood when the current turn began, copied from countByType
     * by start and advanceTurn.
     */
    int[] savedCounts = new int[BoardRules.blockerCount];
    /**
     * Set by state 11 for side 0; state 12 turns it into pendingHint once the reshuffle succeeded,
     * and state 2 then plays the lane announcement.
     */
    boolean pendingSwap = false;
    boolean pendingHint = false;
    /**
     * Number of saves made by saveSnapshot.
     */
    int boardStep = 0;
    Board nextSnapshot = null;
    /**
     * Set while load runs and during the reshuffle search; states 11 and 2 show no out-of-moves
     * message while it is set.
     */
    boolean loading = false;
    /**
     * scoreRatio and delayScale are timing factors set by load from the level number; states 32 to
     * 35 scale their delays by them.
     */
    float scoreRatio = 1.0f;
    float delayScale = 1.0f;
    boolean testMode = false;
    /**
     * When positive, each playback step waits this many seconds instead of its recorded duration;
     * setupPlayback sets it to 1 when the script has no random count.
     */
    float minTime = 0.0f;
    /**
     * Highest step index the player can jump to, worked out by setupPlayback.
     */
    int maxStage = 0;
    /**
     * Marks the preview board: it skips the match loop in settle, queues what it spawns in
     * bonusTiles and sends no goal progress or effects from clearPiece.
     */
    boolean isPreview = false;
    /**
     * pendingX1, pendingY1, pendingX2 and pendingY2 hold the cells of the swap under way or
     * waiting to play; -1 when none.
     */
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    TransitionActionList actionQueue = new TransitionActionList().build();
    /**
     * Drops counted during one frame; countEmptyCells plays one drop sound for them and zeroes it.
     */
    int dropFrames = 0;
    /**
     * When false, updatePieceAt spawns nothing into empty cells. copyBoardFrom clears it;
     * restoreCounters and state 12 set it again.
     */
    boolean spawnEnabled = true;
    /**
     * One queue of spawned pieces per cell, shared with the pending board; pollPiece hands out the
     * front piece's type when the cell refills.
     */
    SearchableArray[] bonusTiles = new SearchableArray[0];
    /**
     * Scripted tokens for the next refills, loaded by loadLevelRecord; pollPiece takes from its
     * front before drawing random tokens.
     */
    LevelData levelData = null;
    /**
     * 2 when the line formed at the swap's start cell, 1 otherwise; states 32 and 33 pick which
     * tile to animate by it.
     */
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    /**
     * Set when the last swap bounced back; state 3 then returns to 2 instead of matching.
     */
    boolean invalidSwap = false;
    Board queuedSnapshot = null;
    boolean outOfMoves = false;
    /**
     * Set when 200 reshuffle attempts found no board with a legal swap; isShuffled returns it.
     */
    boolean overflowed = false;
    /**
     * Seed in force for the current turn's refills, set by loadLevelRecord.
     */
    int streakCount = -1;
    boolean pendingReset = false;
    /**
     * Tokens to spawn at cells in state 9, queued by resolveMove when a special line names a
     * replacement token.
     */
    SimpleActionList animQueue = new SimpleActionList().build();
    boolean highlightAll = false;
    /**
     * Set on entering state 25 to whether the level is complete; logLevelOver reports it as the
     * win.
     */
    boolean boostActive = false;
    /**
     * Moves left when the level was won, captured once by captureTurns and reported by
     * logLevelOver.
     */
    int turnsValue = 0;
    /**
     * Countdown in seconds for timed states; when it reaches zero countEmptyCells runs the timeout
     * branch for the current state.
     */
    float stateAlpha = 0.0f;
    /**
     * Bonus ticks left in the end phase; applyBonusTick uses one per timeout and bonusStep numbers
     * them from 1.
     */
    int bonusTotal = 0;
    int bonusStep = 0;
    /**
     * Ability slot chosen for the delayed use in states 34 and 35, -1 when none.
     */
    int bonusSlot = -1;
    int turnNumber = 0;
    /**
     * Set by update; while set, a playback step applies its recorded layout at once and shows its
     * hints without waiting.
     */
    boolean needsRefresh = false;
    int playbackIndex = 0;
    /**
     * Set once the current playback step's recorded layout has been applied.
     */
    boolean goalMet = false;
    /**
     * hintShown, cascading2 and settled mark that the current playback step has shown its first
     * hint, its second arrow and its final arrow.
     */
    boolean hintShown = false;
    boolean cascading2 = false;
    boolean settled = false;
    /**
     * From the recorded step: when set, state 14 restores the seed held in lastY before refilling.
     */
    boolean blockedDrop = false;
    int lastY = 0;
    float elapsed = 0.0f;
    int bonusLevel = 0;
    boolean bonusReady = false;
    Board undoneBoard = null;
    Piece bonusTile = null;
    /**
     * Set by finish; state 2 then skips its no-moves check.
     */
    boolean skipIdle = false;
    boolean lost = false;
    float activeTime = 0.0f;
    int continues = 0;
    /**
     * bonusCounts and countsBuffer hold booster counts and this-turn uses saved with a snapshot,
     * one entry per booster slot.
     */
    int[] bonusCounts = StringUtils.emptyInts;
    int[] countsBuffer = StringUtils.emptyInts;
    boolean debugLog = false;
    /**
     * Announcement tier chosen in state 10: 0 none, 1 to 4 rising.
     */
    int announceKind = 0;
    /**
     * Pieces recording tile types to keep across a reshuffle, filled by snapshotPieces.
     */
    SearchableArray snapshotBoard = null;
    /**
     * When set, states that would drop (14) go to 31 instead, and states that would match (4)
     * after a drop go to 30.
     */
    boolean hasBonus = false;
    /**
     * Picks the sound for each state-22 smash: 1 to 9 give the two-digit names, 10 and 11 their
     * own, and past 11 the top sound plays and it falls back to 10.
     */
    int matchVoiceIndex = 1;
    boolean verbose = false;

    public final boolean isBonusGiven() {
        return bonusGiven;
    }

    /**
     * Moves left on a level with a turn limit, 0 without one, unlike getRemainingMoves2, which
     * returns 1 there.
     */
    public final int getRemainingOrZero() {
        if (this.level.getConfig().turnLimit != -1) {
            return getRemainingMoves2();
        }
        return 0;
    }

    /**
     * On a level with a turn limit, uses one move; on others it adds 5 to comboCount instead.
     */
    public final int advanceIdle() {
        if (this.level.getConfig().turnLimit != -1) {
            this.idleTicks++;
        } else {
            this.comboCount += 5;
        }
        return 0;
    }

    public final int getBestRun() {
        return bestRun;
    }

    /**
     * Resets the per-move tallies and the cascade level to zero; beginLevel calls it and then sets
     * the cascade level to 1.
     */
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
     * Raises chainLength to the highest star tier that getTotalPoints reaches; below the first
     * tier it keeps its value. Example: stars of 1000, 2500 and 4000 with 2600 points give 2.
     */
    public final int updateChainLevel() {
        var fillCount = getTotalPoints();
        if (fillCount >= this.level.getConfig().stars[2]) {
            this.chainLength = 3;
        } else if (fillCount >= this.level.getConfig().stars[1]) {
            this.chainLength = 2;
        } else if (fillCount >= this.level.getConfig().stars[0]) {
            this.chainLength = 1;
        }
        return 0;
    }

    /**
     * Moves pendingScore into score, stops the announce timer and updates the stars.
     */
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
     * Runs queued effects until both queues stay empty, because an effect or ability can queue
     * more. Effects run before overlay abilities on each round.
     */
    public final int drainQueues() {
        while (this.effects.size() > 0 || this.matchBuffer.size() > 0) {
            if (this.effects.size() > 0) {
                var size = this.effects.size();
                // Copying into an array before clearing lets applyAction push new effects without
                // disturbing this pass; they run on the next round.
                var actions = new ListenerAction[size];
                for (var i = 0; i < size; i++) {
                    actions[i] = this.effects.get(i);
                }
                this.effects.clear();
                for (var i = 0; i < size; i++) {
                    var action = actions[i];
                    if (action != null) {
                        applyAction(action.listener, action.source, action.owner);
                        action.recycle();
                    }
                }
            }
            if (this.matchBuffer.size() > 0) {
                var size = this.matchBuffer.size();
                // Same copy-then-clear for overlay abilities, so abilities queued while these run
                // wait for the next round.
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

    public final boolean isOver() {
        if (this.lastSwapIndex != -1 && this.selY != -1) {
            return true;
        }
        return false;
    }

    /**
     * Shows the selected tile again and clears the selection.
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

    /**
     * Restarts the hint timer and bumps roundNumber, the value showHint tags its suggested tiles
     * with.
     */
    public final int getLives() {
        this.bonusChecked = false;
        this.bonusTimer = 0.0f;
        this.roundNumber++;
        return 0;
    }

    /**
     * Leaves state 42 for 42 again only from state 2; other states are untouched.
     */
    public final int handleKindTwo() {
        if (this.state == 2) {
            hasShape(42);
        }
        return 0;
    }

    public final int getLastBonusTurn() {
        return lastBonusTurn;
    }

    /**
     * Any of bonusGiven, paused, over or locked blocks. Otherwise it blocks only in state 2, when
     * not stopped and when the round is over or this is the preview board.
     */
    public final boolean isBlocked() {
        if (this.bonusGiven || this.paused || this.over || this.locked) {
            return true;
        }
        if (this.state != 2 || isStopped() || (!isRoundOver() && !isPreview)) {
            return false;
        }
        return true;
    }

    public final int noOp() {
        return 0;
    }

    /**
     * Counts the turns of the first tutorial level and reports the first five to analytics; needs
     * a view, a capped level of 0, level number 0 and a tutorial view.
     */
    public final int logIntroTurn() {
        if (this.view != null && GameState.getLevelCapped(true) == 0 && this.level.getConfig().levelNumber == 0 && this.view.isTutorial()) {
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

    /**
     * Number of area clears waiting for the state-7 timeout.
     */
    public final int getBoostCount() {
        if (this.boostTimer != null) {
            return this.boostTimer.size();
        }
        return 0;
    }

    public final int getTokenCount() {
        return this.tokenCount;
    }

    /**
     * Restarts the ability suggestion timer and clears the suggested ability.
     */
    public final int getZoneIndex() {
        this.helpShown = false;
        this.helpTimer = 0.0f;
        this.lastRunIndex = -1;
        return 0;
    }

    /**
     * Random value driven by RandomUtil; callers cast the result to int and use it as an index
     * below f.
     */
    public final float scaleValue(float f) {
        return RandomUtil.random(f);
    }

    /**
     * Counts idle tiles (isBusy() == 0) whose type carries the flag; row holds the start index of
     * each grid row.
     */
    public final int countWithFlag(int flag) {
        var found = 0;
        var row = 0;
        for (var y = 0; y < this.level.getRows(); y++) {
            for (var x = 0; x < this.level.getColumns(); x++) {
                var piece = this.tiles[row + x];
                if (piece != null && piece.isBusy() == 0 && piece.checkTypeFlag(flag) != 0) {
                    found++;
                }
            }
            row += this.level.getColumns();
        }
        return found;
    }

    /**
     * Updates the tile in one cell, or spawns a new one when the cell is empty, spawning is on,
     * the cell is playable, allows spawning and holds no hit count.
     */
    public final int updatePieceAt(int x, int y, float f) {
        var piece = getTile(x, y);
        if (piece != null) {
            piece.updateMovement(f);
        } else if (this.spawnEnabled) {
            // Spawn a new piece into an empty cell that allows it
            var spec = this.level.getCell(x, y);
            if (spec.getKind() != 0) {
                if (piece != null) {
                    piece.updateMovement(f);
                }
                if (piece == null && spec.canSpawn() && getCellHits(x, y) == 0) {
                    // The new piece takes its token from pollPiece and the negated move and start
                    // counts of the level.
                    var created = Piece.create(this, spec, pollPiece(x, y), -this.level.getMoveCount(), -this.level.getStartCount());
                    // On the preview board each spawned piece is also queued in this cell's
                    // bonusTiles list; the shown board shares that array, so its pollPiece hands
                    // out the same tokens in the same order.
                    if (this.isPreview && this.bonusTiles.length != 0) {
                        var list = this.bonusTiles[this.level.getColumns() * y + x];
                        if (list == null) {
                            list = new SearchableArray().self();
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
     * Appends one step to the recording while activeAnimator is set. The seed is stored in
     * hintCount first, so getShake reports the seed in force when the action began; callers in
     * this file pass 1 at load, 2 to 4 for swaps, abilities and powers, and 5 to 7 in the end
     * states.
     */
    public final int dispatchPlayback(int animIndex, int sourceId, int sourceCount, int frameOffset, int extra, int attackerId) {
        if (this.activeAnimator != null) {
            this.hintCount = RandomUtil.seed;
            noOp();
            var step = new PlaybackStep().capture(this, animIndex, this.activeLane.getSlotIndex(), sourceId, sourceCount, frameOffset, extra, attackerId, this.idleTime);
            this.activeAnimator.addStep(step);
        }
        return 0;
    }

    /**
     * Adds baseScore times scoreScale to pendingScore, shows a score popup at the cell when there
     * is a view and the amount and cell are valid, and commits at once on a headless board.
     * Example: base 150 at scale 1.0 adds 150.
     */
    public final int addScoreAt(int baseScore, int centerX, int centerY, int centerScale, AttackConfig skill, boolean isCounter) {
        if (baseScore != 0) {
            var amount = (int) (baseScore * this.scoreScale);
            this.pendingScore += amount;
            updateChainLevel();
            if (this.view != null && amount > 0 && centerX >= 0 && centerY >= 0) {
                // Counter scores use Messenger kind 32, others kind 7; both carry the scaled
                // amount and the active slot.
                if (isCounter) {
                    Messenger.createAtCell(this.view, centerX, centerY, -1, -1, 32, skill, -1, this.activeLane.getSlotIndex(), amount, centerScale, -1, "", null, null);
                } else {
                    Messenger.createAtCell(this.view, centerX, centerY, -1, -1, 7, skill, -1, this.activeLane.getSlotIndex(), amount, centerScale, -1, "", null, null);
                }
            }
            if (this.view == null) {
                flushPendingScore();
            }
        }
        return 0;
    }

    /**
     * Places up to count overlays of type maxCount on random playable cells along one edge or
     * anywhere, skipping cells that already hold that type. With a view and a colour, each
     * placement is sent as a Messenger event; otherwise the overlay is created at once.
     */
    public final int markCellsForAbility(int maxCount, int count, int mode, int color, Gear ability) {
        if (count != 0) {
            pathA.clear();
            // Candidate cells: top row (2), bottom row (3), left column (0), right column (1) or the whole board
            if (mode == 2 || mode == 3) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    if (mode == 2) {
                        // getCellAt goes through findCellBetween, so the spec tested can be
                        // another cell than (x, 0), while the tile check still looks at (x, 0).
                        var spec = getCellAt(x, 0);
                        if (spec != null && spec.getKind() == 1 && getTile(x, 0) != null && getPieceAt(x, 0, maxCount) == null) {
                            pathA.push(spec);
                        }
                    } else if (mode == 3) {
                        var y = this.level.getRows() - 1;
                        var spec = getCellAt(x, y);
                        if (spec != null && spec.getKind() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                            pathA.push(spec);
                        }
                    }
                }
            } else {
                for (var y = 0; y < this.level.getRows(); y++) {
                    if (mode == 0) {
                        var spec = getCellAt(0, y);
                        if (spec != null && spec.getKind() == 1 && getTile(0, y) != null && getPieceAt(0, y, maxCount) == null) {
                            pathA.push(spec);
                        }
                    } else if (mode == 1) {
                        var x = this.level.getColumns() - 1;
                        var spec = getCellAt(x, y);
                        if (spec != null && spec.getKind() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                            pathA.push(spec);
                        }
                    } else {
                        for (var x = 0; x < this.level.getColumns(); x++) {
                            var spec = getCellAt(x, y);
                            if (spec != null && spec.getKind() == 1 && getTile(x, y) != null && getPieceAt(x, y, maxCount) == null) {
                                pathA.push(spec);
                            }
                        }
                    }
                }
            }
            // Pick random candidates and place on the first free layer of each
            var placed = 1;
            while (count > 0 && pathA.size() > 0) {
                var index = (int) scaleValue((float) pathA.size());
                var spec = pathA.get(index);
                var layer = 0;
                // Takes the first empty layer; a cell with all three layers full gets nothing, but
                // the pick still counts toward count.
                while (layer < 3) {
                    if (getPiece(spec.getX(), spec.getY(), layer) != null) {
                        layer++;
                    } else {
                        if (this.view != null && color != -1) {
                            if (ability != null) {
                                Messenger.createAtCell(this.view, spec.getX(), spec.getY(), -1, -1, 13, null, color, -1, layer, placed, maxCount, ability.displayName, ability, null);
                            } else {
                                Messenger.createAtCell(this.view, spec.getX(), spec.getY(), -1, -1, 13, null, color, -1, layer, placed, maxCount, "", null, null);
                            }
                        } else {
                            // Without a view, or with colour -1, the overlay is created directly.
                            Piece2.create(this, color, spec.getX(), spec.getY(), layer, maxCount);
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
     * Queues a square clear of the given radius around (x, y), clamped to the board, e.g. radius 1
     * at (0, 0) covers columns and rows 0 to 1. With a view the tiles flash now and, when
     * requireNormal is set, their clearOnBreak overlays go.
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
                        piece.getEffect().playSelectEffect();
                    }
                    if (requireNormal) {
                        decayPieces(cx, cy);
                    }
                }
                cx++;
            }
        }
        // The entry is applied only when the state-7 timeout runs in countEmptyCells, which hands
        // it to removeArea.
        if (this.boostTimer == null) {
            this.boostTimer = new PoolEntryList().build();
        }
        this.boostTimer.push(PoolEntry.obtain(x, y, radius, requireNormal, multiplyScore));
        return 0;
    }

    /**
     * Turns an idle tile into the token of its type in targetSkill's colour. With a view and a
     * source cell the tile is held in state 7 and the change goes through Messenger kind 23;
     * otherwise the type changes at once. Tiles whose type has no such token stay as they are.
     */
    public final int convertTile(int x, int y, AttackConfig targetSkill, int sourceId, int frameOffset) {
        var piece = getTile(x, y);
        if (piece != null && piece.isBusy() == 0) {
            var data = BoardRules.getTokenByTypeAndColor(piece.getType().typeDef, targetSkill);
            if (data != null) {
                if (this.view != null && sourceId != -1 && frameOffset != -1) {
                    piece.setState(7);
                    Messenger.createAtCell(this.view, piece.getTile().getX(), piece.getTile().getY(), -1, -1, 23, null, 0, 0, sourceId, frameOffset, -1, "", null, data);
                } else {
                    piece.setType(data);
                }
            }
        }
        return 0;
    }

    /**
     * Adds every tile of the given definition connected to (x, y) through any of the eight
     * neighbours, recursing once per new tile. The contains check stops revisits, getTile gives
     * null off the board, and the recursion depth grows with the group.
     */
    public final int collectConnected(int x, int y, AttackConfig skill, SearchableArray collected) {
        var piece = getTile(x, y);
        if (piece != null && piece.getDefinition() == skill && !collected.contains(piece)) {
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
     * Transforms up to maxCount random idle tiles that have a transform token, scoring baseScore
     * at each when it is positive.
     */
    public final int resolveTokens(int maxCount, int baseScore, String sound) {
        if (maxCount != 0) {
            scratchTiles2.clear();
            for (var y = 0; y < this.level.getRows(); y++) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    var piece = getTile(x, y);
                    if (piece != null && piece.isBusy() == 0 && piece.getType().transformToken != null) {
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
                    addScoreAt(baseScore, piece.getTile().getX(), piece.getTile().getY(), 0, null, false);
                }
                scratchTiles2.removeAt(index);
                remaining--;
            }
        }
        return 0;
    }

    /**
     * Collects the idle tiles carrying flag maxCount and clears at most color of them at random;
     * returns the smaller of found and color, e.g. 7 found and color 3 give 3. When multiplyScore
     * is set every cell scanned also loses its clearOnBreak overlays.
     */
    public final int collectCount(int maxCount, int color, boolean multiplyScore, int flagValue) {
        if (color != 0) {
            var pool = new SearchableArray().self();
            var found = 0;
            var row = 0;
            for (var y = 0; y < this.level.getRows(); y++) {
                for (var x = 0; x < this.level.getColumns(); x++) {
                    var piece = this.tiles[row + x];
                    if (piece != null && piece.isBusy() == 0 && piece.checkTypeFlag(maxCount) != 0) {
                        pool.add(piece);
                        found++;
                    }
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
     * Queues a one-cell clear at (x, y), moved onto the board when outside it.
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
                piece.getEffect().playSelectEffect();
            }
            if (color) {
                decayPieces(x, y);
            }
        }
        if (this.boostTimer == null) {
            this.boostTimer = new PoolEntryList().build();
        }
        this.boostTimer.push(PoolEntry.obtain(x, y, 0, color, aoe));
        return 0;
    }

    /**
     * Queues a clear through (x, y): center widens it to the whole row, crossMode to the whole
     * column. With a view the cells flash now, the centre cell once, and radius removes their
     * clearOnBreak overlays.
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
                    piece.getEffect().playSelectEffect();
                }
                if (radius) {
                    decayPieces(x, cy);
                }
                cy++;
            }
            var cx = startX;
            while (cx <= endX) {
                if (cx != x) {
                    var piece = getTile(cx, y);
                    if (piece != null && piece.getSprite() != null) {
                        piece.getEffect().playSelectEffect();
                    }
                    if (radius) {
                        decayPieces(cx, y);
                    }
                }
                cx++;
            }
        }
        if (this.boostTimer == null) {
            this.boostTimer = new PoolEntryList().build();
        }
        this.boostTimer.push(PoolEntry.obtain(x, y, crossMode, center, radius, multiplyScore));
        return 0;
    }

    /**
     * With a view, sends each idle tile of colour skill through Messenger kind 25, holds it in
     * state 8, damages the overlays around it, runs the queued effects and returns the tiles to
     * state 0. Returns the number handled; without a view nothing is marked and it returns 0.
     */
    public final int triggerAbility(int value, Gear ability, AttackConfig skill) {
        // A new animFrame lets collectPiece hit each overlay again in this pass.
        this.animFrame++;
        var marked = new SearchableArray().self();
        var found = 0;
        var row = 0;
        for (var y = 0; y < this.level.getRows(); y++) {
            for (var x = 0; x < this.level.getColumns(); x++) {
                var piece = this.tiles[row + x];
                if (piece != null && piece.isBusy() == 0 && piece.getDefinition() == skill) {
                    if (this.view != null) {
                        Messenger.createAtCell(this.view, x, y, -1, -1, 25, piece.getDefinition(), value, -1, 0, 0, -1, "", ability, piece.getType());
                        marked.add(piece);
                        piece.setState(8);
                        piece.clearEffect();
                    }
                    found++;
                }
            }
            row = this.level.getColumns() + row;
        }
        var count = marked.size();
        var i = 0;
        while (i < count) {
            var piece = marked.get(i);
            collectCross(piece.getTile().getX(), piece.getTile().getY(), false);
            i++;
        }
        drainQueues();
        var j = 0;
        while (j < count) {
            marked.get(j).setState(0);
            j++;
        }
        marked.clear();
        return count;
    }

    /**
     * Releases every overlay in source when limit is -1 or not exceeded; otherwise picks limit of
     * them at random, removing each pick from source, and releases those. Overlays in state 4 are
     * kept.
     */
    public final int removeRandomPieces(Piece2List source, int limit) {
        var visited = source.size();
        if (visited > 0) {
            if (limit == -1 || visited <= limit) {
                var it = source.toList();
                while (it.hasNext()) {
                    var piece = it.next();
                    refreshPiece(piece);
                }
            } else {
                var picked = new Piece2List().build();
                var remaining = limit;
                while (remaining > 0) {
                    var index = (int) scaleValue((float) source.size());
                    picked.push(source.get(index));
                    source.removeAt(index);
                    remaining--;
                }
                var it = picked.toList();
                while (it.hasNext()) {
                    var piece = it.next();
                    refreshPiece(piece);
                }
            }
        }
        return 0;
    }

    public final int markAll(SearchableArray pieces) {
        this.highlightAll = true;
        var it = pieces.toList();
        while (it.hasNext()) {
            var piece = it.next();
            if (piece != null) {
                piece.addFlags(1);
            }
        }
        return 0;
    }

    /**
     * Clears the pieces in collected, all of them when maxCount is -1 or not exceeded, or maxCount
     * picked at random (removed from collected). Each per-token tally is then sent to the
     * characters once, doubled when multiplyScore is set or replaced by hits when it is nonzero.
     * Example: two red tiles of range 1 give 2, doubled 4, with hits 3 just 3.
     */
    public final int removeTokens(SearchableArray collected, int maxCount, boolean requireNormal, boolean multiplyScore, int hits, boolean preventResolve, String sound) {
        // A clear outside a move starts new move tallies first, which also commits pending score.
        if (this.multiplier < 1) {
            beginLevel("ClearToken");
        }
        var size = collected.size();
        if (size > 0) {
            var i = 0;
            while (i < BoardRules.tokenCount) {
                this.tileRefs[i] = 0;
                i++;
            }
            if (maxCount == -1 || size <= maxCount) {
                var it = collected.toList();
                while (it.hasNext()) {
                    var piece = it.next();
                    clearPiece(piece, requireNormal, multiplyScore, hits, null, false, preventResolve);
                    if (sound.length() != 0 && this.view != null) {
                        this.view.playSoundAt(piece.getTile().getX(), piece.getTile().getY(), sound, 0.0f);
                    }
                }
            } else {
                var picked = new SearchableArray().self();
                var remaining = maxCount;
                while (remaining > 0) {
                    var index = (int) scaleValue((float) collected.size());
                    picked.add(collected.get(index));
                    collected.removeAt(index);
                    remaining--;
                }
                var it = picked.toList();
                while (it.hasNext()) {
                    var piece = it.next();
                    clearPiece(piece, requireNormal, multiplyScore, hits, null, false, preventResolve);
                    if (sound.length() != 0 && this.view != null) {
                        this.view.playSoundAt(piece.getTile().getX(), piece.getTile().getY(), sound, 0.0f);
                    }
                }
            }
            i = 0;
            while (i < BoardRules.tokenCount) {
                var amount = this.tileRefs[i];
                if (amount > 0) {
                    if (multiplyScore) {
                        amount *= 2;
                    }
                    if (hits != 0) {
                        amount = hits;
                    }
                    var data = BoardRules.getTokenById(i);
                    queueEffect(ActionInstance.create(this, getCurrentPiece(), 2, 1, data.color, data.typeDef, amount, 0, 0, null, null, 1), 0);
                }
                i++;
            }
            drainQueues();
        }
        return 0;
    }

    /**
     * Turns a tile into its transform token with an effect sprite. On goal type 6 for side 0
     * before the bonus phase, a tile matching a collect goal adds to tokenMatches and to that
     * goal's progress, through Messenger with a view or addPendingStat without one.
     */
    public final int onTokenCollected(Piece piece, String sound) {
        if (piece.getType().transformToken != null) {
            piece.setType(piece.getType().transformToken);
            if (this.view != null) {
                if (sound.length() != 0) {
                    EffectSprite.createWithPosition(this.view, piece.getTile().getX(), piece.getTile().getY(), 16, 0, 0, null, 0.0f, sound);
                } else {
                    EffectSprite.createWithPosition(this.view, piece.getTile().getX(), piece.getTile().getY(), 13, 0, 0, null, 0.0f, "");
                }
            }
            if (this.activeLane.getSlotIndex() == 0 && this.level.getConfig().goalType == 6 && !isBonusGiven()) {
                var i = 0;
                var goals = this.level.getConfig().collectGoals;
                var g = 0;
                while (g < StringUtils.arrayLength(goals)) {
                    var goal = goals[g];
                    g++;
                    if (goal.color == piece.getDefinition()) {
                        this.tokenMatches++;
                        if (this.view != null) {
                            Messenger.createAtCell(this.view, piece.getTile().getX(), piece.getTile().getY(), -1, -1, 20, piece.getDefinition(), 0, 0, 1, i, -1, "", null, null);
                            return 0;
                        }
                        getCurrentPiece().addPendingStat(i, 1);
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
     * Sends one tile toward clearing. With activateEffect, a tile of the active move's colour is
     * held in tileSet for later; any other tile goes to state 9, queues its effect (and its end
     * effect in the bonus phase) when skipAttack is set, and with keepPower damages the overlays
     * on it and its four neighbours.
     */
    public final int resolvePiece(Piece piece, boolean activateEffect, Action overrideEffect, boolean addScore, boolean skipAttack, boolean keepPower) {
        if (activateEffect && piece.getDefinition() == this.activeMove) {
            if (!this.tileSet.contains(piece)) {
                this.tileSet.add(piece);
            }
        } else {
            var spec = piece.getTile();
            piece.setState(9);
            if (skipAttack) {
                var effect = overrideEffect;
                if (effect == null) {
                    // With no override, the tile's own effect from getTypeInfo(1) is used; an
                    // effectType of -1 means none.
                    effect = piece.getTypeInfo(1);
                }
                if (effect != null && effect.effectType != -1) {
                    this.effects.push(ListenerAction.obtain(effect, piece.getType(), spec));
                }
                if (this.bonusGiven) {
                    var effect2 = piece.getType().endEffect();
                    if (effect2 != null && effect2.effectType != -1) {
                        this.effects.push(ListenerAction.obtain(effect2, piece.getType(), spec));
                    }
                }
            }
            if ((skipAttack || keepPower) && this.view != null && piece.getSprite() != null) {
                EffectSprite.createWithPosition(this.view, spec.getX(), spec.getY(), 3, 0, 0, null, 0.0f, piece.getName());
            }
            if (keepPower) {
                collectCross(spec.getX(), spec.getY(), addScore);
            }
        }
        return 0;
    }

    // clears a single piece, awarding score and goal progress when clearLinked is set
    public final int clearPiece(Piece piece, boolean clearLinked, boolean earlyCheck, int points, Action effect, boolean deferChain, boolean triggerSfx) {
        if (clearLinked) {
            boolean prevSelected = this.isSelected(piece.getTile().getX(), piece.getTile().getY());
            if (this.activeLane.getSlotIndex() == 0 && !prevSelected) {
                // Score goes only to side 0 and never for the selected tile.
                float scale = piece.getScale();
                int vp1 = (int)(piece.getMovePoints() * scale);
                // vp2 is the fallback base, 50 or 100 when doubled, used only when the piece gives
                // no move points and no points were passed.
                int vp2 = earlyCheck ? 100 : 50;
                if (earlyCheck) {
                    vp1 *= 2;
                }
                if (points == 0) {
                    points = vp1 == 0 ? vp2 : 0;
                }
                // Example: multiplier 0, scale 1, no move points, points 0: vp1 is 0, points
                // becomes 50 and totalScore is (1 * (0 + 50)) / 2 = 25; at multiplier 1 it is 50.
                int totalScore = (int)((this.multiplier + 1) * (vp1 + scale * points) / 2.0F);
                this.runsOfSix += totalScore;
                this.addScoreAt(totalScore, piece.getTile().getX(), piece.getTile().getY(), 0, piece.getDefinition(), false);
            }
            if (piece != null) {
                // The doubling below applies only to matchable pieces.
                earlyCheck = earlyCheck & piece.getType().matchable;
            }
            // On collect-goal levels the range counts toward the first goal of the piece's colour;
            // slotIdx is that goal's index and a doubled clear counts twice.
            if (this.activeLane.getSlotIndex() == 0 && this.level.getLevel().goalType == 2 && !this.isPreview) {
                int slotIdx = 0;
                ColorCost[] entries = this.level.getLevel().collectGoals;
                int i = 0;
                while (i < StringUtils.arrayLength(entries)) {
                    ColorCost entry = entries[i];
                    ++i;
                    if (entry.color == piece.getDefinition()) {
                        int range = piece.getRange();
                        if (earlyCheck) {
                            range *= 2;
                        }
                        this.bonusScore += range;
                        if (this.view != null) {
                            for (int j = 0; j < range; ++j) {
                                Messenger.createAtCell(this.view, piece.getTile().getX(), piece.getTile().getY(), -1, -1, 11, piece.getDefinition(), 0, 0, 1, slotIdx, -1, "", null, null);
                            }
                            break;
                        }
                        this.getCurrentPiece().upgradeSkill(slotIdx, range);
                        break;
                    }
                    ++slotIdx;
                }
            }
            // The preview board sends no effect, so its clears do not reach the characters.
            if (!this.isPreview) {
                int range = piece.getRange();
                int factor = 1;
                if (earlyCheck) {
                    range *= 2;
                    factor = 2;
                }
                tileBatch.clear();
                tileBatch.add(piece);
                this.queueEffect(ActionInstance.create(this, this.getCurrentPiece(), 4, 1, piece.getType().color, piece.getType().typeDef, range, 0, 0, tileBatch, null, factor), 0);
            }
            // Marks the piece for clearing and damages the overlays on it and its four neighbours.
            this.resolvePiece(piece, false, effect, deferChain, true, true);
            // The selected tile's range is left out of the token tallies.
            if (!prevSelected) {
                this.tileRefs[piece.getType().index] += piece.getRange();
            }
            if (0 != 0) {
                piece.setType((TokenData) null);
            }
        } else {
            this.resolvePiece(piece, false, null, false, false, triggerSfx);
        }
        return 0;
    }

    // counts idle pieces of the given token type
    public final int countTokenPieces(TokenData targetType) {
        int count = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece == null || piece.getState() != 0 || piece.getType() != targetType) continue;
                ++count;
            }
            idx += this.level.getWidth();
        }
        return count;
    }

    // turns up to count random convertible pieces of other colors into newType
    public final int convertTokens(TokenData newType, int count, int animType, int extraArg) {
        if (count == 0) return 0;
        scratchTiles2.clear();
        for (int ty = 0; ty < this.level.getHeight(); ++ty) {
            for (int tx = 0; tx < this.level.getWidth(); ++tx) {
                Piece piece = this.getTile(tx, ty);
                // Tiles already of the target colour, busy tiles and non-repeatable types are
                // never picked.
                if (piece == null || piece.isBusy() != 0 || piece.getDefinition() == newType.color) continue;
                if (piece.getType().repeatable) {
                    scratchTiles2.add(piece);
                }
            }
        }
        while (count > 0 && scratchTiles2.size() > 0) {
            int pick = (int)this.scaleValue((float)scratchTiles2.size());
            Piece targetPiece = scratchTiles2.get(pick);
            if (this.view != null) {
                // With a view the tile is held in state 7 and Messenger kind 23 carries the new
                // type; without one the type changes at once.
                targetPiece.setState(7);
                Messenger.createAtCell(this.view, targetPiece.getTile().getX(), targetPiece.getTile().getY(), -1, -1, 23, null, 0, 0, animType, extraArg, -1, "", null, newType);
            } else {
                targetPiece.setType(newType);
            }
            scratchTiles2.removeAt(pick);
            --count;
        }
        return 0;
    }

    // clears up to maxCount pieces of the given token type; returns how many were taken
    public final int takeTokens(TokenData targetType, int maxCount, boolean b, int d) {
        if (maxCount == 0) return 0;
        SearchableArray hit = new SearchableArray().self();
        int total = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece != null && piece.getState() == 0 && piece.getType() == targetType) {
                    hit.add(piece);
                    ++total;
                }
                // When b is set, every scanned cell also loses its clearOnBreak overlays, whether
                // or not its tile matched.
                if (!b) continue;
                this.decayPieces(x, y);
            }
            idx += this.level.getWidth();
        }
        // d goes to removeTokens as the fixed per-type amount; the return is the smaller of
        // matches found and maxCount, e.g. 7 found with maxCount 3 gives 3.
        this.removeTokens(hit, maxCount, b, false, d, true, "");
        return total <= maxCount ? total : maxCount;
    }

    // transforms every idle piece of the token's color that has a transform token
    public final int applyTokenEffects(TokenData effectToken, String triggerName) {
        int y = 0;
        while (y < this.level.getHeight()) {
            int x = 0;
            while (x < this.level.getWidth()) {
                Piece piece = this.getTile(x, y);
                if (piece != null && piece.isBusy() == 0 && piece.getType().color == effectToken.color && piece.getType().transformToken != null) {
                    this.onTokenCollected(piece, triggerName);
                }
                ++x;
            }
            ++y;
        }
        return 0;
    }

    // counts idle pieces with the given sprite entry
    public final int countTypedPieces(TypedEntry targetEntry) {
        int count = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece == null || piece.getState() != 0 || piece.getSprite() != targetEntry) continue;
                ++count;
            }
            idx += this.level.getWidth();
        }
        return count;
    }

    // clears up to maxCount pieces with the given sprite entry; returns how many were taken
    public final int takeTypedPieces(TypedEntry targetEntry, int maxCount, boolean b, int d) {
        if (maxCount == 0) return 0;
        SearchableArray hit = new SearchableArray().self();
        int total = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece != null && piece.getState() == 0 && piece.getSprite() == targetEntry) {
                    hit.add(piece);
                    ++total;
                }
                if (!b) continue;
                this.decayPieces(x, y);
            }
            idx += this.level.getWidth();
        }
        this.removeTokens(hit, maxCount, b, false, d, true, "");
        return total <= maxCount ? total : maxCount;
    }

    // adds a piece to the pending queue, creating the queue on first use
    public final int queuePiece(Piece2 pi) {
        if (this.pieceStack == null) {
            this.pieceStack = new Piece2List().build();
        }
        this.pieceStack.push(pi);
        return 0;
    }

    public final int setActiveMove(AttackConfig move) {
        // setActiveMove changes which colour acts as a wildcard in the next searches.
        this.activeMove = move;
        return 0;
    }

    // clears up to maxCount pieces of the given color; returns how many were taken
    public final int takeAttackPieces(AttackConfig targetColor, int maxCount, boolean b, int d) {
        if (maxCount == 0) return 0;
        SearchableArray hit = new SearchableArray().self();
        int total = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece != null && piece.getState() == 0 && piece.getDefinition() == targetColor) {
                    hit.add(piece);
                    ++total;
                }
                if (!b) continue;
                this.decayPieces(x, y);
            }
            idx += this.level.getWidth();
        }
        this.removeTokens(hit, maxCount, b, false, d, true, "");
        return total <= maxCount ? total : maxCount;
    }

    // swaps the colors of all pieces of typeA and typeB
    public final int swapAttackPieces(AttackConfig typeA, AttackConfig typeB) {
        if (typeA == null || typeB == null || typeA == typeB) return 0;
        SearchableArray typeAPieces = new SearchableArray().self();
        SearchableArray typeBPieces = new SearchableArray().self();
        for (int x = 0; x < this.level.getWidth(); ++x) {
            for (int y = 0; y < this.level.getHeight(); ++y) {
                Piece piece = this.getTile(x, y);
                if (piece == null) continue;
                if (piece.getType().color == typeA) {
                    typeAPieces.add(piece);
                    continue;
                }
                if (piece.getType().color != typeB) continue;
                typeBPieces.add(piece);
            }
        }
        // Pairs tiles by list index. Example: three of typeA and one of typeB: index 0 swaps both
        // ways, and the other two typeA tiles become typeB with a random typeB tile as their
        // animation source.
        int i = typeAPieces.size();
        int n = i > typeBPieces.size() ? i : typeBPieces.size();
        for (int i2 = 0; i2 < n; ++i2) {
            if (i2 < typeAPieces.size()) {
                if (i2 < typeBPieces.size()) {
                    Piece pieceA = typeAPieces.get(i2);
                    Piece pieceB = typeBPieces.get(i2);
                    // convertTile uses the partner's coordinates only as the animation source; on
                    // a headless board the type changes at once.
                    this.convertTile(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceB.getTile().getX(), pieceB.getTile().getY());
                    this.convertTile(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceA.getTile().getX(), pieceA.getTile().getY());
                    continue;
                }
                Piece pieceA = typeAPieces.get(i2);
                if (typeBPieces.size() > 0) {
                    Piece pieceB = typeBPieces.get((int)RandomUtil.random(typeBPieces.size()));
                    this.convertTile(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceB.getTile().getX(), pieceB.getTile().getY());
                    continue;
                }
                // With no partner at all the tile animates from row 0 of its own column.
                this.convertTile(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceA.getTile().getX(), 0);
                continue;
            }
            Piece pieceB = typeBPieces.get(i2);
            if (typeAPieces.size() > 0) {
                Piece pieceA = typeAPieces.get((int)RandomUtil.random(typeAPieces.size()));
                this.convertTile(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceA.getTile().getX(), pieceA.getTile().getY());
                continue;
            }
            this.convertTile(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceB.getTile().getX(), 0);
        }
        return 0;
    }

    // applies an area effect centred on the origin cell and clears the affected pieces
    public final int applyAction(Action effect, TokenData affectedType, PlacementSpec origin) {
        int x = origin.getX();
        int y = origin.getY();
        // Type 1: every tile in the square of half-width value1 around the origin, e.g. value1 1
        // covers the 3 by 3 block; off-board cells give null tiles and are skipped.
        if (effect.effectType == 1) {
            scratchTiles.clear();
            int cols = effect.value1;
            for (int cy = y - cols; cy <= y + cols; ++cy) {
                for (int cx = x - cols; cx <= x + cols; ++cx) {
                    Piece piece = this.getTile(cx, cy);
                    // Tiles already in state 9 or 10 are left out of the batch.
                    if (piece != null && piece.getState() != 9 && piece.getState() != 10) {
                        scratchTiles.add(piece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 2) {
            scratchTiles.clear();
            int cols = effect.value1;
            for (int cy = y - cols; cy <= y + cols; ++cy) {
                int cx = 0;
                while (cx < this.level.getWidth()) {
                    Piece piece = this.getTile(cx, cy);
                    if (piece != null && piece.getState() != 9 && piece.getState() != 10) {
                        scratchTiles.add(piece);
                    }
                    this.decayPieces(cx, cy);
                    ++cx;
                }
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 3) {
            scratchTiles.clear();
            int cols = effect.value1;
            for (int cy = 0; cy < this.level.getHeight(); ++cy) {
                for (int cx = x - cols; cx <= x + cols; ++cx) {
                    Piece piece = this.getTile(cx, cy);
                    if (piece != null && piece.getState() != 9 && piece.getState() != 10) {
                        scratchTiles.add(piece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 10) {
            scratchTiles.clear();
            if (this.view != null) {
                EffectSprite.createWithPosition(this.view, origin.getX(), origin.getY(), 12, 0, 0, null, 0.0f, "");
            }
            this.runsOfSix += 1000;
            this.addScoreAt(1000, origin.getX(), origin.getY(), 1, null, true);
            int cols = effect.value1;
            int rows = effect.value2;
            for (int cy = y - rows; cy <= y + rows; ++cy) {
                Piece colPiece = this.getTile(x, cy);
                if (colPiece != null && colPiece.getState() != 9 && colPiece.getState() != 10) {
                    if (this.view != null && colPiece.isBusy() == 0 && colPiece.getType().endEffect() != null) {
                        colPiece.setLocked(true);
                    } else {
                        scratchTiles.add(colPiece);
                    }
                }
            }
            for (int cx = x - cols; cx <= x + cols; ++cx) {
                if (cx == x) continue;
                Piece rowPiece = this.getTile(cx, y);
                if (rowPiece == null || rowPiece.getState() == 9 || rowPiece.getState() == 10) continue;
                if (this.view != null && rowPiece.getType().transformToken == null) {
                    rowPiece.setLocked(true);
                    continue;
                }
                scratchTiles.add(rowPiece);
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 4) {
            scratchTiles.clear();
            int cols = effect.value1;
            int rows = effect.value2;
            for (int cy = y - cols; cy <= y + cols; ++cy) {
                for (int cx = x - rows; cx <= x + rows; ++cx) {
                    Piece horizontalPiece = this.getTile(cx, cy);
                    if (horizontalPiece != null && horizontalPiece.getState() != 9 && horizontalPiece.getState() != 10) {
                        scratchTiles.add(horizontalPiece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            for (int cy = y - rows; cy <= y + rows; ++cy) {
                for (int cx = x - cols; cx <= x + cols; ++cx) {
                    Piece verticalPiece = this.getTile(cx, cy);
                    if (verticalPiece != null && verticalPiece.getState() != 9 && verticalPiece.getState() != 10 && !scratchTiles.contains(verticalPiece)) {
                        scratchTiles.add(verticalPiece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 5) {
            if (affectedType == null) {
                affectedType = effect.token1;
            }
            if (affectedType != null) {
                scratchTiles.clear();
                AttackConfig targetColor = affectedType.color;
                for (int ty = 0; ty < this.level.getHeight(); ++ty) {
                    for (int tx = 0; tx < this.level.getWidth(); ++tx) {
                        Piece typedPiece = this.getTile(tx, ty);
                        if (typedPiece != null && typedPiece.getState() != 9 && typedPiece.getState() != 10 && typedPiece.getDefinition() == targetColor) {
                            scratchTiles.add(typedPiece);
                        }
                        this.decayPieces(tx, ty);
                    }
                }
                this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
            }
        } else if (effect.effectType == 6) {
            scratchTiles.clear();
            for (int ty = 0; ty < this.level.getHeight(); ++ty) {
                for (int tx = 0; tx < this.level.getWidth(); ++tx) {
                    Piece clearPiece = this.getTile(tx, ty);
                    if (clearPiece != null && clearPiece.getState() != 9 && clearPiece.getState() != 10) {
                        scratchTiles.add(clearPiece);
                    }
                    this.decayPieces(tx, ty);
                }
            }
            this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 8) {
            if (affectedType == null) {
                affectedType = effect.token1;
            }
            if (affectedType != null) {
                scratchTiles.clear();
                AttackConfig targetColor = affectedType.color;
                TokenData convertToAType = effect.token1;
                TokenData convertToBType = effect.token2;
                for (int ty = 0; ty < this.level.getHeight(); ++ty) {
                    for (int tx = 0; tx < this.level.getWidth(); ++tx) {
                        Piece convertPiece = this.getTile(tx, ty);
                        if (convertPiece == null || convertPiece.getState() == 9 || convertPiece.getState() == 10 || convertPiece.getDefinition() != targetColor) continue;
                        if (convertToAType != null && convertToBType != null) {
                            if (this.getTime() >= 0.5f) {
                                convertPiece.setType(convertToBType);
                            } else {
                                convertPiece.setType(convertToAType);
                            }
                            scratchTiles.add(convertPiece);
                            continue;
                        }
                        if (convertToAType != null) {
                            convertPiece.setType(convertToAType);
                            scratchTiles.add(convertPiece);
                            continue;
                        }
                        if (convertToBType == null) continue;
                        convertPiece.setType(convertToBType);
                        scratchTiles.add(convertPiece);
                    }
                }
                this.removeTokens(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
            }
        } else if (effect.effectType == 9) {
            this.hasShape(25);
        }
        return 0;
    }

    // copies the cell hit values and the piece slots from another board
    public final int copyPiecesFrom(Board source) {
        if (this.cellHits.length == 0) {
            this.cellHits = new int[72];
        }
        for (int i = 0; i < this.level.getHeight() * this.level.getWidth(); ++i) {
            this.cellHits[i] = source.cellHits[i];
        }
        if (this.pieces.length == 0) {
            this.pieces = new Piece2[216];
        }
        for (int i = 0; i < this.level.getHeight() * (this.level.getWidth() * 3); ++i) {
            if (source.pieces[i] != null) {
                if (this.pieces[i] == null) {
                    this.pieces[i] = Piece2.obtain();
                }
                this.pieces[i].copyFrom(this, source.pieces[i]);
                continue;
            }
            if (this.pieces[i] == null) continue;
            this.pieces[i].release();
        }
        return 0;
    }

    // copies the full board state from another board; when keepLinks is false, view and linked boards are dropped
    public final int copyBoardFrom(Board source, boolean keepLinks) {
        // Stays true for the whole copy and is cleared at the end.
        this.pendingReset = true;
        this.level = source.level;
        if (!keepLinks) {
            this.view = null;
        }
        int numShooters = StringUtils.arrayLength(source.counters);
        if (StringUtils.arrayLength(this.counters) != numShooters) {
            this.counters = (CharacterState[])StringUtils.resizeArray(this.counters, numShooters, CharacterState.class);
        }
        for (int i = 0; i < numShooters; ++i) {
            if (this.counters[i] == null) {
                this.counters[i] = new CharacterState().asState();
            }
            this.counters[i].copyFrom(this, source.counters[i]);
        }
        this.clearHint();
        this.clearActionQueue();
        this.clearAnimQueue();
        this.clearTiles();
        this.clearEffects();
        if (this.tiles.length == 0) {
            this.tiles = new Piece[72];
        }
        if (this.pieces.length == 0) {
            this.pieces = new Piece2[216];
        }
        if (this.cellHits.length == 0) {
            this.cellHits = new int[72];
        }
        for (int i = 0; i < this.level.getHeight() * this.level.getWidth(); ++i) {
            // Busy source tiles are not copied, so their cells start empty in the copy.
            if (source.tiles[i] == null || source.tiles[i].isBusy() != 0) continue;
            Piece.obtainCopy(this, source.tiles[i]);
        }
        for (int i = 0; i < this.level.getHeight() * (this.level.getWidth() * 3); ++i) {
            if (source.pieces[i] == null) continue;
            Piece2.createCopy(this, source.pieces[i]);
        }
        for (int i = 0; i < BoardRules.blockerCount; ++i) {
            this.countByType[i] = source.countByType[i];
            this.scores[i] = source.scores[i];
            this.addedByType[i] = source.addedByType[i];
            this.collected[i] = source.collected[i];
            this.savedCounts[i] = source.savedCounts[i];
        }
        int n = StringUtils.arrayLength(this.cellHits);
        for (int i = 0; i < n; ++i) {
            this.cellHits[i] = source.cellHits[i];
        }
        this.highlightAll = source.highlightAll;
        this.state = 2;
        this.enabled = false;
        this.loading = false;
        this.count = source.count;
        // Pending and bonus score are folded into the copy's committed score.
        this.score = source.score + source.pendingScore + source.bonusCount;
        this.pendingScore = 0;
        this.bonusCount = 0;
        this.baseIndex = source.baseIndex;
        this.activeLane = source.getActiveLane();
        this.inactiveLane = source.getSelectedSlot();
        this.swapDirection = 0;
        this.firstTile = null;
        this.pendingPieceB = null;
        this.pendingX1 = -1;
        this.pendingY1 = -1;
        this.pendingX2 = -1;
        this.pendingY2 = -1;
        this.outOfMoves = false;
        this.lastBonusTurn = -1;
        this.clearHint();
        this.clearActionQueue();
        this.matchBuffer.clear();
        this.clearAnimQueue();
        this.tileSet.clear();
        this.matchCount = 0;
        this.difficulty = 0;
        this.bestRun = 0;
        this.bonusScore = 0;
        this.goalCounter = 0;
        this.runsOfSix = 0;
        this.tokenMatches = 0;
        this.runsOfFive = 0;
        this.multiplier = 0;
        this.animFrame = source.animFrame;
        this.currentMove = null;
        this.nextMove = null;
        this.activeAbility = null;
        this.hasHint = false;
        this.cascading = false;
        this.spawnEnabled = false;
        this.bonusGiven = source.bonusGiven;
        this.boostActive = source.boostActive;
        this.paused = false;
        this.locked = false;
        this.over = false;
        this.autoPlay2 = false;
        this.turnsValue = 0;
        this.stateAlpha = 0.0f;
        this.comboCount = 0;
        this.bonusTotal = 0;
        this.bonusStep = 0;
        this.scoreScale = 1.0f;
        this.bonusSlot = -1;
        if (!keepLinks) {
            this.pending = null;
            this.parent = null;
        }
        this.frame = 0;
        if (!keepLinks) {
            this.activeAnimator = null;
            this.animating2 = false;
        }
        this.idleTime = source.idleTime;
        this.hintCount = source.hintCount;
        this.turnNumber = source.turnNumber;
        if (!keepLinks) {
            this.animator = null;
            this.needsRefresh = false;
            this.playbackIndex = 0;
            this.maxStage = 0;
            this.goalMet = false;
            this.hintShown = false;
            this.cascading2 = false;
            this.settled = false;
            this.blockedDrop = false;
            this.lastY = 0;
            this.boardListener = null;
            this.elapsed = 0.0f;
            this.minTime = 0.0f;
        }
        // Clears the copy's bonusTiles entries; when the array is shared, as the pending board
        // shares the shown board's, this clears the queues for both.
        for (int i = 0; i < StringUtils.arrayLength(this.bonusTiles); ++i) {
            this.bonusTiles[i] = null;
        }
        this.isPreview = false;
        this.dropFrames = 0;
        this.boardActive = source.boardActive;
        this.chainLength = source.chainLength;
        for (int i = 0; i < BoardRules.tokenCount; ++i) {
            this.tileRefs[i] = 0;
        }
        // getTurnNumber returns bonusLevel, so this copies the source's bonusLevel.
        this.setBonusLevel(source.getTurnNumber());
        this.lastSwapIndex = -1;
        this.selY = -1;
        this.bonusReady = false;
        this.bonusChecked = false;
        this.roundNumber = 0;
        this.helpShown = false;
        this.bonusTimer = 0.0f;
        this.helpTimer = 0.0f;
        this.lastRunIndex = -1;
        this.streakCount = source.streakCount;
        if (source.levelData != null) {
            if (this.levelData == null) {
                this.levelData = new LevelData().create();
            }
            this.levelData.clear();
            Iterator3 tokens = source.levelData.iterator();
            while (tokens.hasNext()) {
                TokenData token = tokens.next();
                this.levelData.add(token);
            }
        } else {
            this.levelData = null;
        }
        // Extra moves charged through incrementDaily are folded into the copy's used moves.
        this.idleTicks = source.idleTicks + this.bonusMoves;
        this.bonusMoves = 0;
        if (!keepLinks) {
            this.nextSnapshot = null;
            this.queuedSnapshot = null;
            this.undoneBoard = null;
        }
        this.deferredAction = false;
        this.hintSlot = null;
        this.bonusTile = null;
        this.autoPlay = false;
        this.activeMove = null;
        this.overflowed = source.overflowed;
        this.pendingSwap = false;
        this.pendingHint = false;
        this.skipIdle = false;
        if (!keepLinks) {
            this.lost = false;
        }
        this.activeTime = source.activeTime;
        this.scoreRatio = source.scoreRatio;
        this.delayScale = source.delayScale;
        this.introTurns = source.introTurns;
        this.continues = source.continues;
        this.pendingReset = false;
        return 0;
    }

    public final int setAbility(Gear ability) {
        this.activeAbility = ability;
        return 0;
    }

	/**
	 * Scores and applies one queued line in state 9: sums range, move points and scale over its
	 * tiles, may grant a bonus turn, clears the tiles, plays the line sprites, sends kinds 2, 3
	 * and 4 of ActionInstance to the characters and adds the shape bonus. The local multiplier is
	 * the scale sum; this.multiplier is the cascade level.
	 */
	public final int resolveMove(TransitionAction transition) {
		int kind = transition.kind;
		int x = transition.x;
		int y = transition.y;
		PlacementSpec offset = transition.owner;
		Piece tile = transition.target;
		AttackConfig type = transition.data;
		TypedEntry category = type.type;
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
		// Tiles under an overlay that takes points for the current slot (canCollectAt) add
		// nothing.
		if (canCollectAt(tile) == false) {
			range = tile.getRange();
			multiplier = tile.getScale();
			movePoints = (int) (tile.getMovePoints() * multiplier);
		}
		if (amount >= 2 && nova != null) {
			TileIterator it = nova.toList();
			while (it.hasNext()) {
				Piece t = it.next();
				if (t != tile && canCollectAt(t) == false) {
					range += t.getRange();
					movePoints += t.getMovePoints() * t.getScale();
					// Each extra tile adds its scale minus one, e.g. a reference scale of 1.5 and
					// one extra tile of scale 2 give 2.5.
					multiplier += t.getScale() - 1.0f;
				}
			}
		}
		if (power >= 2 && novaOffset != null) {
			TileIterator it = novaOffset.toList();
			while (it.hasNext()) {
				Piece t = it.next();
				if (t != tile && canCollectAt(t) == false) {
					range += t.getRange();
					movePoints += t.getMovePoints() * t.getScale();
					multiplier += t.getScale() - 1.0f;
				}
			}
		}
		boolean triggerBonus = false;
		if (effect != null) {
			if (other != null) {
				// A special with a replacement token queues that token for the trigger's cell in
				// animQueue; otherwise its area effect is queued, except for kind 1 lines.
				TokenData animation = null;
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
			// A bonus turn comes from extraTurn, or from fourMatch with a run of four or more,
			// only when none is pending and autoPlay2 is off.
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
		// While an active move is set, line tiles of its colour go to tileSet instead of clearing.
		if (activeMove != null) {
			powerUp = true;
		}
		if (amount >= 2 && nova != null) {
			TileIterator it = nova.toList();
			while (it.hasNext()) {
				Piece match = it.next();
				if (match.getState() != 9) {
					resolvePiece(match, powerUp, null, false, true, true);
				}
			}
		}
		if (power >= 2 && novaOffset != null) {
			TileIterator it = novaOffset.toList();
			while (it.hasNext()) {
				Piece match = it.next();
				if (match.getState() != 9) {
					resolvePiece(match, powerUp, null, false, true, true);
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
		// Specials that drop blockers double the points sent on.
		if (effect != null && effect.dropBlockers) {
			matchPoints *= 2;
		}
		ActionInstance mEffect = ActionInstance.create(this, getCurrentPiece(), 2, kind, type, category,
				(int) matchPoints, animationX, animationY, null, null, 1);
		queueEffect(mEffect, 0);
		// Each ActionInstance's count, read after queueEffect, becomes the value passed to the
		// next one.
		matchPoints = mEffect.count;
		// The kind-3 effect goes out only on the first cascade of a move.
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
			ColorCost[] costs = level.getLevel().collectGoals;
			while (index < StringUtils.arrayLength(costs)) {
				ColorCost cost = costs[index];
				if (cost.color == type) {
					bonusScore += matchPoints;
					if (view != null) {
						TileIterator it = nova.toList();
						while (it.hasNext()) {
							Piece match = it.next();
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
			// Shape bonus: 150 for a plain line that gives no move points, 500 for kinds 2 and 4,
			// 1000 for 8 and 1500 for 16.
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
			// Example: kind 8, scale sum 1.0, no move points, cascade level 1: (1000 * 1 + 0) * 2
			// / 2 = 1000; at cascade level 3 it is 2000.
			int newScore = (int) ((points * multiplier + movePoints) * (this.multiplier + 1) / 2.0f);
			runsOfSix += newScore;
			addScoreAt(newScore, animationX, animationY, 0, type, false);
		}
		if (view != null) {
			SoundSettings.playMatchSound(kind, getCurrentPiece(), type, this.multiplier);
		}
		return 0;
	}

	/**
	 * Hands the effect to the current character, then to the inactive one when there are two, and
	 * releases it.
	 */
	public final int queueEffect(ActionInstance effect, int triggerIndex) {
		getCurrentPiece().applyEffects(effect, triggerIndex);
		if (getSelectedPiece() != null) {
			getSelectedPiece().applyEffects(effect, triggerIndex);
		}
		effect.release();
		return 0;
	}

	/**
	 * Starts a new move's tallies, sets the cascade level to 1 and commits any pending score; the
	 * message is not read.
	 */
	public final int beginLevel(String message) {
		getPlayerCount();
		multiplier = 1;
		if (pendingScore > 0) {
			flushPendingScore();
		}
		return 0;
	}

	public final int setEnabled(boolean isEnabled) {
		enabled = isEnabled;
		return 0;
	}

	public final int setParent(Board board) {
		parent = board;
		return 0;
	}

	public final Tournament getLevelState() {
		// Needs a view; getTournamentLevel likewise.
		return view.getTournament();
	}

	public final int getTournamentLevel() {
		return view.getCombo();
	}

	/**
	 * Reports the end of a level once, only with a view that has not finished and when not
	 * replaying. Win gives outcome 1, a recorded loss 2, anything else 0; the outcome code also
	 * goes to the recording for regular levels.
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
			// Levels with a turn limit report moves left at the win, others report moves used.
			if (level.getLevel().turnLimit != -1) {
				limitLabel = "Turns Left";
				limitValue = turnsValue;
			} else {
				limitLabel = "Turns Taken";
				limitValue = getMovesUsed();
			}
			if (level.getLevel().combatMode) {
				counters[0].refreshState();
			}
			int resigned;
			if (over) {
				resigned = 1;
			} else {
				resigned = 0;
			}
			// Three report shapes follow: tournament levels, power levels (the view has a target)
			// and regular levels, each in a win and a loss form that differ in attempts counting.
			if (getLevelState() != null) {
				GameState.adjustLossStreak(boostActive);
				if (boostActive) {
					AnalyticsManager.getConfig("Tournament Level Over")
							.addIntArg("Tournament", view.getBonus()).addIntArg("Tournament Level", getTournamentLevel())
							.addIntArg("Score", score).addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome)
							.addIntArg("Goal", level.getLevel().goalType).addIntArg("Resigned", resigned)
							.addIntArg("Star Count", chainLength).addIntArg("Continues", continues).show();
					getLevelState().updateLevel(getTournamentLevel(), score, chainLength);
				} else {
					AnalyticsManager.getConfig("Tournament Level Over")
							.addIntArg("Tournament", view.getBonus()).addIntArg("Tournament Level", getTournamentLevel())
							.addIntArg("Score", score).addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome)
							.addIntArg("Goal", level.getLevel().goalType).addIntArg("Resigned", resigned)
							.addIntArg("Star Count", chainLength).addIntArg("Continues", continues).show();
				}
			} else if (view.getTarget() != null) {
				String activeUser = view.getStateText();
				if (boostActive) {
					AnalyticsManager.getConfig("Power Level Over").addStringArg("Power Level", activeUser).addIntArg("Score", score)
							.addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome).addIntArg("Goal", level.getLevel().goalType)
							.addIntArg("Resigned", resigned).addIntArg("Star Count", chainLength).addIntArg("Attempts To Pass", GameState.getActionPoints())
							.addStringArg("Folder", level.getLevel().setName).addIntArg("Continues", continues).show();
					GameState.resetActionPoints();
				} else {
					AnalyticsManager.getConfig("Power Level Over").addStringArg("Power Level", activeUser).addIntArg("Score", score)
							.addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome).addIntArg("Goal", level.getLevel().goalType)
							.addIntArg("Resigned", resigned).addIntArg("Star Count", chainLength).addStringArg("Folder", level.getLevel().setName)
							.addIntArg("Continues", continues).show();
					GameState.incrementActionPoints();
				}
			} else {
				GameState.adjustLossStreak(boostActive);
				int levelNumber = level.getLevel().levelNumber + 1;
				if (view.hasAttachedSlot()) {
					if (boostActive) {
						AnalyticsManager.getConfig("Level Over").addIntArg("Level", levelNumber).addIntArg("Score", score)
								.addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome).addIntArg("Goal", level.getLevel().goalType)
								.addIntArg("Resigned", resigned).addIntArg("Star Count", chainLength).addIntArg("Attempts To Pass", GameState.getActionPoints())
								.addStringArg("Folder", level.getLevel().setName).addIntArg("Continues", continues).show();
						GameState.resetActionPoints();
					} else {
						AnalyticsManager.getConfig("Level Over").addIntArg("Level", levelNumber).addIntArg("Score", score)
								.addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome).addIntArg("Goal", level.getLevel().goalType)
								.addIntArg("Resigned", resigned).addIntArg("Star Count", chainLength).addStringArg("Folder", level.getLevel().setName)
								.addIntArg("Continues", continues).show();
						GameState.incrementActionPoints();
					}
				} else {
					AnalyticsManager.getConfig("Level Over").addIntArg("Level", levelNumber).addIntArg("Score", score)
							.addIntArg(limitLabel, limitValue).addIntArg("Level Outcome", levelOutcome).addIntArg("Goal", level.getLevel().goalType)
							.addIntArg("Resigned", resigned).addIntArg("Star Count", chainLength).addIntArg("Playing For Score", 1)
							.addStringArg("Folder", level.getLevel().setName).addIntArg("Continues", continues).show();
				}
				GameState.recordPlay(level.getLevel().levelNumber - 1, boostActive, chainLength, score, true);
				if (activeAnimator != null) {
					activeAnimator.outcome = outcomeCode;
				}
			}
		}
		return 0;
	}

	/**
	 * Collects idle tiles, leaving sticky ones unless weights is set, and clears them all; points
	 * also removes clearOnBreak overlays from every cell. Returns the number collected.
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
		removeTokens(collection, -1, points, false, 0, includeRowReaction, "");
		return count;
	}

	public final PlacementSpec cellAt(int x, int y) {
		return level.getTile(x, y);
	}

	/**
	 * Runs a best-first search from fromLeft to toLeft through cells holding an overlay of type
	 * movesLeft; groundedLeft lets the first step move diagonally. Returns pathB, empty when no
	 * path exists.
	 */
	public final AblList computePath(int movesLeft, PlacementSpec fromLeft, PlacementSpec toLeft, boolean groundedLeft) {
		pathA.clear();
		pathB.clear();
		expandPath(movesLeft, fromLeft, toLeft, new PathQueue().build(), 0.0f, true, groundedLeft);
		return pathB;
	}

	/**
	 * Tiles whose colour is in colors (any colour when null), keeping only transformable ones when
	 * moved is set; scanned column by column.
	 */
	public final SearchableArray collectMatching(ColorList colors, boolean moved) {
		SearchableArray collection = new SearchableArray().self();
		for (int i = 0; i < level.getWidth(); i++) {
			for (int j = 0; j < level.getHeight(); j++) {
				Piece tile = getTile(i, j);
				if (tile != null && (colors == null || colors.contains(tile.getType().color)) && (moved == false || tile.getType().transformToken != null)) {
					collection.add(tile);
				}
			}
		}
		return collection;
	}

	/**
	 * Stores a tile without touching the tile's own cell reference; a tile without a type fails at
	 * once. Always returns null.
	 */
	public final Piece setTile(int i, int j, Piece contents) {
		if (contents != null && contents.getType() == null) {
			StringUtils.fail("1");
		}
		int slot = level.getWidth() * j + i;
		tiles[slot] = contents;
		return null;
	}

	/**
	 * Slot index is (width * y + x) * 3 + slot. A stored overlay whose type is gone is dropped
	 * from the array and null returned.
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
	 * Creates an overlay of kind in the first free layer of the cell, or returns null when all
	 * three are full.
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
	 * Puts piece in the slot and keeps the per-type counts in step: the old overlay counts as
	 * collected and the new one as added. Selectable overlays raise their cell's hit count, which
	 * stops spawning (updatePieceAt) and dropping (findCellBeside) into the cell. Always returns
	 * null.
	 */
	public final Piece2 replacePiece(int x, int y, int slotIndex, Piece2 piece) {
		Piece2 oldPiece = getPiece(x, y, slotIndex);
		if (oldPiece != null) {
			countByType[oldPiece.getTypeId()]--;
			scores[oldPiece.getTypeId()] -= oldPiece.getVariant();
			collected[oldPiece.getTypeId()]++;
			if (oldPiece.getType() != null && oldPiece.getType().selectable) {
				decrementCellCounter(x, y);
			}
			// Clear-goal progress is counted only on a shown board for side 0.
			if (view != null && activeLane.getSlotIndex() == 0 && level.getLevel().goalType == 3) {
				BlockSpec[] blocks = level.getLevel().clearGoals;
				for (int i = 0; i < StringUtils.arrayLength(blocks); i++) {
					if (blocks[i].blockId == oldPiece.getTypeId()) {
						goalCounter++;
						break;
					}
				}
			}
		}
		int index = level.getWidth() * y * 3 + x * 3 + slotIndex;
		pieces[index] = piece;
		if (piece != null) {
			countByType[piece.getTypeId()]++;
			scores[piece.getTypeId()] += piece.getVariant();
			addedByType[piece.getTypeId()]++;
			if (piece.getType() != null && piece.getType().selectable) {
				bumpCellHits(x, y);
			}
			if (view != null && activeLane.getSlotIndex() == 0 && level.getLevel().goalType == 5 && piece.isBonus()) {
				runsOfFive++;
			}
		}
		return null;
	}

	/**
	 * The overlay of the given block type in any of the cell's three slots, or null.
	 */
	public final Piece2 findPieceOfType(int x, int y, LevelBlock type) {
		if (x >= 0 && y >= 0 && x < level.getWidth() && y < level.getHeight()) {
			int i = (level.getWidth() * y + x) * 3;
			int len = i + 3;
			for (; i < len; i++) {
				if (pieces[i] != null && pieces[i].getType() == type) {
					return pieces[i];
				}
			}
		}
		return null;
	}

	/**
	 * Sets up the board for a level: the overlays from the level layout, the characters, optional
	 * playback and, with a view, the headless helper boards that decide the first tokens. Returns
	 * this board.
	 */
	public final Board load(GameBoard2 level, BattleScreen slots) {
		loading = true;
		this.level = level;
		view = slots;
		if (slots != null && level != null) {
			level.setScene(this);
		}
		// Level 2 and later shorten the animation delays used in states 32 to 35.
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
		cellHits = new int[72];
		pieces = new Piece2[216];
		for (int j = 0; j < level.getHeight(); j++) {
			for (int i = 0; i < level.getWidth(); i++) {
				PlacementSpec offset = level.getTile(i, j);
				SlotGroup blockSet = level.getLevel().getTile(i, j);
				if (blockSet.slots.length != 0) {
					int slotIndex = 0;
					// Overlays listed for a cell fill slots 0 to 2 in blocker order; any beyond
					// the third are dropped.
					for (int loop = 0; loop < BoardRules.blockerCount; loop++) {
						if (blockSet.contains(loop)) {
							Piece2.create(this, -1, offset.getX(), offset.getY(), slotIndex, loop);
							slotIndex++;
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
				setupPlayback();
			}
		}
		int gameMode = RandomUtil.seed;
		tiles = new Piece[72];
		// A shown board builds parent, filled and settled like a normal board, and the preview
		// board pending, which spawns into every cell and records the pieces in bonusTiles. The
		// queues hold pending's pieces themselves, so copyTypesFrom(parent) makes pollPiece hand
		// out parent's layout.
		if (slots != null) {
			parent = new Board().load(level, null);
			parent.resolveAll();
			bonusTiles = new SearchableArray[level.getWidth() * level.getHeight()];
			pending = new Board().load(level, null);
			pending.isPreview = true;
			pending.bonusTiles = bonusTiles;
			pending.collectTiles(false, false, true);
			pending.setParent(parent);
			pending.settle();
			pending.copyTypesFrom(parent);
			// Entering state 1 clears enabled; enterIdle later starts the fill by moving to state
			// 14.
			hasShape(1);
		} else {
			// A headless board fills and settles itself at once.
			resolveAll();
		}
		refreshTiles();
		if (slots != null && animator == null) {
			dispatchPlayback(1, -1, -1, -1, -1, -1);
		}
		loading = false;
		return this;
	}

	/**
	 * One character per cell, row by row: 'A' plus the token index for a tile, X for an empty
	 * playable cell, _ for any other cell; updatePlayback reads the same format back.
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
    int nextToken = 0;
    PlaybackScript playback = null;
    PlaybackScript replayRecorder = null;
    int skillMoveStart = -1;
    int turnCount = 0;
    PlaybackScript recorder = null;
    boolean moveRecorded = false;
    boolean skillMoveActive = false;
    int queuedMoves = 0;
    boolean comboSwap = false;

    /**
     * Swaps two tiles if the move is legal. simulate only tests and restores the tiles; force
     * accepts a swap without a line. A real swap either bounces (both tiles state 5, invalidSwap
     * set) or stays with both tiles in state 4 and the pending fields set, and then enters state
     * 3. Returns false when blocked, a cell is empty or locked, or an overlay forbids the swipe.
     */
    public final boolean trySwap(int fromX, int fromY, int toX, int toY, boolean simulate, boolean force,
                                 int skillIndex, int direction) {
        boolean swapped;
        if (isBlocked()) {
            swapped = false;
        } else {
            if (!simulate) {
                // A real swap drops any swap left pending from before.
                clearPendingState();
            }
            int player = activeLane.getSlotIndex();
            // Side 1 on a shown board does not swap at once outside state 33: state 32 animates
            // toward the tile and the state-33 timeout calls back here to play it.
            if (!simulate && !force && view != null && player == 1 && state != 33) {
                // Remember the swap; it is carried out later
                pendingX1 = fromX;
                pendingY1 = fromY;
                pendingX2 = toX;
                pendingY2 = toY;
                swapDirection = direction;
                firstTile = getTile(fromX, fromY);
                pendingPieceB = getTile(toX, toY);
                hasShape(32);
                swapped = false;
            } else {
                Piece first = getTile(fromX, fromY);
                Piece second = getTile(toX, toY);
                if (first != null && second != null) {
                    if (!first.isLocked() && !second.isLocked()) {
                        // An overlay on either cell may forbid the swap for this player
                        for (int layer = 0; layer < 3; layer++) {
                            Piece2 fromOverlay = getPiece(fromX, fromY, layer);
                            if (fromOverlay != null
                                    && BoardRules.getBlockerById(fromOverlay.getTypeId()).matchesSwipe(player)) {
                                return false;
                            }
                            Piece2 toOverlay = getPiece(toX, toY, layer);
                            if (toOverlay != null
                                    && BoardRules.getBlockerById(toOverlay.getTypeId()).matchesSwipe(player)) {
                                return false;
                            }
                        }
                        PlacementSpec firstCell = first.getTile();
                        PlacementSpec secondCell = second.getTile();
                        boolean combo;
                        // combo is true when either tile has a special effect against the other;
                        // such a swap stands even without a line.
                        if (first.resolveMove(second) == null && second.resolveMove(first) == null) {
                            combo = false;
                        } else {
                            combo = true;
                        }
                        // A real swap is recorded before the tiles move: 4 for a power swap, 3
                        // while an ability is selected, 2 for a plain swap.
                        if (!simulate && activeAnimator != null) {
                            if (skillIndex != -1) {
                                dispatchPlayback(4, fromX, fromY, toX, toY, skillIndex);
                            } else if (getCurrentPiece().getSelectedKind() != -1) {
                                dispatchPlayback(3, fromX, fromY, toX, toY, getCurrentPiece().getSelectedSlot());
                            } else {
                                dispatchPlayback(2, fromX, fromY, toX, toY, -1);
                            }
                        }
                        swapped = false;
                        setTile(fromX, fromY, second);
                        setTile(toX, toY, first);
                        first.setTile(secondCell);
                        second.setTile(firstCell);
                        // Lines are tested after the tiles trade cells; direction becomes 2 when
                        // the line forms at the start cell, 1 when at the target.
                        if (!combo && !force) {
                            if (hasValidMove(fromX, fromY)) {
                                swapped = true;
                                direction = 2;
                            } else if (hasValidMove(toX, toY)) {
                                swapped = true;
                                direction = 1;
                            }
                        } else {
                            swapped = true;
                        }
                        if (simulate) {
                            // Undo the trial swap
                            setTile(fromX, fromY, first);
                            setTile(toX, toY, second);
                            first.setTile(firstCell);
                            second.setTile(secondCell);
                            return swapped;
                        }
                        if (!swapped) {
                            // Put the tiles back and let them bounce
                            setTile(fromX, fromY, first);
                            setTile(toX, toY, second);
                            first.setTile(firstCell);
                            second.setTile(secondCell);
                            first.setOffsetX(0.0F);
                            first.setOffsetY(0.0F);
                            // Bounce: offsets start at zero and target the other cell, so each
                            // tile moves toward the other and back.
                            first.setTargetOffset((float) (toX - fromX));
                            first.setTargetY((float) (toY - fromY));
                            second.setOffsetX(0.0F);
                            second.setOffsetY(0.0F);
                            second.setTargetOffset((float) (fromX - toX));
                            second.setTargetY((float) (fromY - toY));
                            first.setState(5);
                            second.setState(5);
                            invalidSwap = true;
                            if (view != null) {
                                SoundSettings.playSound("invalid_move", 3, 0, false);
                            }
                        } else {
                            if (skillIndex != -1) {
                                getCurrentPiece().spendAbilityCost(skillIndex);
                            }
                            // Each tile starts offset one cell back toward where it came from,
                            // e.g. a swap from (2, 3) to (3, 3) gives the first tile offset (-1,
                            // 0).
                            first.setOffsetX((float) (fromX - toX));
                            first.setOffsetY((float) (fromY - toY));
                            second.setOffsetX((float) (toX - fromX));
                            second.setOffsetY((float) (toY - fromY));
                            first.setState(4);
                            second.setState(4);
                            swapDirection = direction;
                            firstTile = first;
                            pendingPieceB = second;
                            pendingX1 = fromX;
                            pendingY1 = fromY;
                            pendingX2 = toX;
                            pendingY2 = toY;
                            comboSwap = combo;
                            invalidSwap = false;
                            // An ability selection of kind 1 starts a skill move at the current
                            // turn and sends a Messenger event at the start cell.
                            if (getCurrentPiece().getSelectedKind() == 1) {
                                skillMoveActive = true;
                                skillMoveStart = count;
                                Messenger.createAtCell(view, pendingX1, pendingY1, -1, -1, 3, null, -1,
                                        activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
                            } else if (!force) {
                                hasHint = true;
                            }
                            // hasHint is a field, so a value left true by an earlier swap also
                            // queues this one.
                            if (hasHint) {
                                queuedMoves++;
                            } else {
                                useMove();
                            }
                            if (getCurrentPiece().getSelectedKind() == 1) {
                                getCurrentPiece().clearSelection();
                            }
                            if (view != null) {
                                // getOverlay returns the view; these calls have no other effect.
                                getOverlay();
                                getOverlay();
                                if (view.getState() != 41 && view.getState() != 31) {
                                    SoundSettings.playSound("move_token", 3, 0, false);
                                } else {
                                    SoundSettings.playSound("swap_token_drop", 3, 0, false);
                                }
                                EffectPlayer.post(1100, null, null, null);
                            }
                            if (activeAnimator != null) {
                                moveRecorded = true;
                            }
                        }
                        // Both a standing and a bounced swap go to state 3.
                        hasShape(3);
                        return swapped;
                    }
                    swapped = false;
                } else {
                    swapped = false;
                }
            }
        }
        return swapped;
    }

    /**
     * Looks for lines through (px, py). horizontalRun and verticalRun count same-colour neighbours
     * on each axis, not the tile itself, and a line needs two on one axis. A pure test (matching
     * false, shapeFlags -1, tile not of the active move's colour) returns true at the end without
     * marking; otherwise the tile is added, side branches merge, the shape is graded, tiles are
     * marked and, with assignSprites, a TransitionAction is queued.
     */
    public final boolean checkMatchAt(int px, int py, int shapeFlags, AttackConfig token,
                                      boolean matching, boolean assignSprites,
                                      boolean includeFlyingOnly, SearchableArray excludeList) {
        PlacementSpec refCell = cellAt(px, py);
        if (refCell == null) {
            return false;
        }

        Piece refTile = getTile(px, py);
        if (refTile == null || refTile.getType() == null || refTile.getTile() == null) {
            return false;
        }
        // Tiles in state 9 or 7 never start a line.
        if (refTile.getState() == 9 || refTile.getState() == 7) {
            return false;
        }
        if (!refTile.getType().matchable) {
            return false;
        }
        AttackConfig refTokenType = refTile.getDefinition();
        TypedEntry refSprite = refTile.getSprite();

        // If we are doing color match
        if (token != null) {
            // With a requested colour the tile must be that colour or the wildcard; a wildcard
            // tile then stands for the requested colour and its sprite.
            if (refTokenType != token && refTokenType != activeMove) {
                return false;
            }
            // A tile of the active move's type is treated as the requested color
            if (refTokenType == activeMove) {
                refTokenType = token;
                refSprite = refTokenType.type;
            }
        }

        // Horizontal scan, left and right
        int horizontalRun = 0;
        cascadeTiles.clear();
        for (int dir = 0; dir < 2; dir++) {
            int offsetX = (dir == 1) ? 1 : -1;
            PlacementSpec startCell = refCell;

            while (true) {
                startCell = cellAt(startCell.getX() + offsetX, startCell.getY());
                if (startCell == null) {
                    break;
                }

                Piece neighbor = getTile(startCell.getX(), startCell.getY());
                if (neighbor == null || neighbor.getType() == null || neighbor.getTile() == null
                        || neighbor.isMoving()) {
                    break;
                }
                if (excludeList != null && excludeList.contains(neighbor)) {
                    break;
                }

                AttackConfig neighborType = neighbor.getDefinition();
                boolean sameType = false;
                // tiles of the active move's type join any run
                if (neighborType == refTokenType || neighborType == activeMove) {
                    sameType = true;
                }
                if (!sameType) {
                    break;
                }
                horizontalRun++;
                cascadeTiles.add(neighbor);
            }
        }

        // Vertical scan, up and down
        int verticalRun = 0;
        leftMatches.clear();
        for (int dir = 0; dir < 2; dir++) {
            int offsetY = (dir == 1) ? 1 : -1;
            PlacementSpec startCell = refCell;

            while (true) {
                startCell = cellAt(startCell.getX(), startCell.getY() + offsetY);
                if (startCell == null) {
                    break;
                }

                Piece neighbor = getTile(startCell.getX(), startCell.getY());
                if (neighbor == null || neighbor.getType() == null || neighbor.getTile() == null
                        || neighbor.isMoving()) {
                    break;
                }
                if (excludeList != null && excludeList.contains(neighbor)) {
                    break;
                }

                AttackConfig neighborType = neighbor.getDefinition();
                boolean sameType = false;
                // tiles of the active move's type join any run
                if (neighborType == refTokenType || neighborType == activeMove) {
                    sameType = true;
                }
                if (!sameType) {
                    break;
                }
                verticalRun++;
                leftMatches.add(neighbor);
            }
        }

        // verticalRun/horizontalRun count all found — from both left and right or up and down

        if (horizontalRun < 2 && verticalRun < 2) {
            return false;
        }

        // Reads as (active move set and this tile of its colour) or matching or shapeFlags set.
        if (activeMove != null && refTile.getType().color == activeMove || matching || shapeFlags != -1) {
            // A single neighbor on one axis is not a run
            if (horizontalRun > 0 && horizontalRun < 2) {
                horizontalRun = 0;
                cascadeTiles.clear();
            }
            if (verticalRun > 0 && verticalRun < 2) {
                verticalRun = 0;
                leftMatches.clear();
            }

            // Then, on top of THAT, check each cell in the up / down for if THOSE have left/right neighbors of the same type
            SearchableArray secondaryHitsUp = null;
            int secondaryRunUp = 0;
            if (verticalRun >= 2) {
                TileIterator vIter = leftMatches.toList();
                while (vIter.hasNext()) {
                    Piece vItem = vIter.next();
                    int hRun = 0;
                    SearchableArray hHits = null;

                    for (int dir = 0; dir < 2; dir++) {
                        int offsetX = (dir == 1) ? 1 : -1;
                        PlacementSpec cell = vItem.getTile();

                        while (true) {
                            cell = cellAt(cell.getX() + offsetX, cell.getY());
                            if (cell == null) {
                                break;
                            }

                            Piece neighbor = getTile(cell.getX(), cell.getY());
                            if (neighbor == null || neighbor.getType() == null || neighbor.getTile() == null
                                    || neighbor.isMoving()) {
                                break;
                            }
                            if (excludeList != null && excludeList.contains(neighbor)) {
                                break;
                            }

                            AttackConfig nType = neighbor.getDefinition();
                            boolean sameType = false;
                            // tiles of the active move's type join any run
                            if (nType == refTokenType || nType == activeMove) {
                                sameType = true;
                            }
                            if (sameType) {
                                hRun++;
                                if (cascadeTiles == null || !cascadeTiles.contains(neighbor)) {
                                    if (hHits == null) {
                                        hHits = new SearchableArray().self();
                                    }
                                    hHits.add(neighbor);
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    if (hRun >= 2 && hHits != null) {
                        if (secondaryHitsUp == null) {
                            secondaryHitsUp = new SearchableArray().self();
                        }
                        // rellSize counts the branch tile plus its side hits, so a branch with two
                        // side hits gives 3.
                        int rellSize = 1;
                        TileIterator hIter = hHits.toList();
                        while (hIter.hasNext()) {
                            Piece hItem = hIter.next();
                            secondaryHitsUp.add(hItem);
                            rellSize++;
                        }
                        if (rellSize > secondaryRunUp) {
                            secondaryRunUp = rellSize;
                        }
                    }
                }
            }

            // Then, on top of THAT, check each cell in the left or right for if THOSE have up/down neighbors of the same type
            SearchableArray secondaryHitsHoriz = null;
            int secondaryRunHoriz = 0;
            if (horizontalRun >= 2) {
                TileIterator hIter = cascadeTiles.toList();
                while (hIter.hasNext()) {
                    Piece hItem = hIter.next();
                    int vRun = 0;
                    SearchableArray vHits = null;

                    for (int dir = 0; dir < 2; dir++) {
                        int offsetY = (dir == 1) ? 1 : -1;
                        PlacementSpec cell = hItem.getTile();

                        while (true) {
                            cell = cellAt(cell.getX(), cell.getY() + offsetY);
                            if (cell == null) {
                                break;
                            }

                            Piece neighbor = getTile(cell.getX(), cell.getY());
                            if (neighbor == null || neighbor.getType() == null || neighbor.getTile() == null
                                    || neighbor.isMoving()) {
                                break;
                            }
                            if (excludeList != null && excludeList.contains(neighbor)) {
                                break;
                            }

                            AttackConfig nType = neighbor.getDefinition();
                            boolean sameType = false;
                            // tiles of the active move's type join any run
                            if (nType == refTokenType || nType == activeMove) {
                                sameType = true;
                            }
                            if (sameType) {
                                vRun++;
                                if (leftMatches == null || !leftMatches.contains(neighbor)) {
                                    if (vHits == null) {
                                        vHits = new SearchableArray().self();
                                    }
                                    vHits.add(neighbor);
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    if (vRun >= 2 && vHits != null) {
                        if (secondaryHitsHoriz == null) {
                            secondaryHitsHoriz = new SearchableArray().self();
                        }
                        int rellSize = 1;
                        TileIterator vIter = vHits.toList();
                        while (vIter.hasNext()) {
                            Piece vItem = vIter.next();
                            secondaryHitsHoriz.add(vItem);
                            rellSize++;
                        }
                        if (rellSize > secondaryRunHoriz) {
                            secondaryRunHoriz = rellSize;
                        }
                    }
                }
            }

            // include the tile we clicked on
            if (horizontalRun >= 2) {
                if (!cascadeTiles.contains(refTile)) {
                    cascadeTiles.add(refTile);
                    horizontalRun++;
                }
            }
            if (verticalRun >= 2) {
                if (!leftMatches.contains(refTile)) {
                    leftMatches.add(refTile);
                    verticalRun++;
                }
            }

            // Add the secondary lists if needed: side hits join the horizontal run, stacked hits the vertical one
            if (secondaryHitsUp != null) {
                TileIterator sIter = secondaryHitsUp.toList();
                while (sIter.hasNext()) {
                    Piece sItem = sIter.next();
                    cascadeTiles.add(sItem);
                }
                if (secondaryRunUp > horizontalRun) {
                    horizontalRun = secondaryRunUp;
                }
            }
            if (secondaryHitsHoriz != null) {
                TileIterator sIter = secondaryHitsHoriz.toList();
                while (sIter.hasNext()) {
                    Piece sItem = sIter.next();
                    leftMatches.add(sItem);
                }
                if (secondaryRunHoriz > verticalRun) {
                    verticalRun = secondaryRunHoriz;
                }
            }

            // A tile of the active move's type only matches when the run holds at least one other tile
            if (activeMove != null && refTile.getType().color == activeMove) {
                boolean foundBadMatch = true;
                if (horizontalRun >= 2) {
                    TileIterator chIter = cascadeTiles.toList();
                    while (chIter.hasNext()) {
                        Piece hItem = chIter.next();
                        if (hItem.getDefinition() != activeMove) {
                            foundBadMatch = false;
                            break;
                        }
                    }
                }
                if (foundBadMatch && verticalRun >= 2) {
                    TileIterator cvIter = leftMatches.toList();
                    while (cvIter.hasNext()) {
                        Piece vItem = cvIter.next();
                        if (vItem.getDefinition() != activeMove) {
                            foundBadMatch = false;
                            break;
                        }
                    }
                }

                if (foundBadMatch) {
                    return false;
                }

                // If not actually swapping / moving any pieces, just count them anyway
                if (!matching) {
                    if (shapeFlags == -1) {
                        return true;
                    }
                }
            }

            // Shape flags: 16 five in a row, 8 cross / L / T, 2 horizontal four, 4 vertical four, 1 plain three
            int matchType = 1;
            if (horizontalRun >= 5 || verticalRun >= 5) {
                matchType = 16;
            } else {
                // Example: a corner tile with two same-colour tiles to its right and two below has
                // horizontalRun 3 and verticalRun 3 once it is added, giving 8; four in a row give
                // 2.
                if (horizontalRun >= 3 && verticalRun >= 2
                        || verticalRun >= 3 && horizontalRun >= 2) {
                    matchType = 8;
                } else if (horizontalRun >= 4) {
                    matchType = 2;
                } else if (verticalRun >= 4) {
                    matchType = 4;
                }
            }

            // SHAPE-CHECK-ONLY mode: can this shape trigger the required match type?
            if (!matching) {
                return shapeFlags == -1 || (matchType & shapeFlags) != 0;
            }

            // SHAPE-ACCEPT mode: shape must match what was originally detected
            if (shapeFlags != -1) {
                if ((matchType & shapeFlags) == 0) {
                    return false;
                }
            }

            // Determine the tile where a special piece would be generated
            Piece newTilePos = null;
            if (assignSprites) {
                // Prefer the tile where the swap ended, then the one where it started
                if (horizontalRun >= 2) {
                    TileIterator hIter = cascadeTiles.toList();
                    while (hIter.hasNext()) {
                        Piece newTile = hIter.next();
                        if (newTile != null && newTile.getTile() != null
                                && newTile.getTile().getX() == pendingX2 && newTile.getTile().getY() == pendingY2) {
                            newTilePos = newTile;
                            break;
                        }
                    }
                }

                if (newTilePos == null && verticalRun >= 2) {
                    TileIterator vIter = leftMatches.toList();
                    while (vIter.hasNext()) {
                        Piece newTile = vIter.next();
                        if (newTile != null && newTile.getTile() != null
                                && newTile.getTile().getX() == pendingX2 && newTile.getTile().getY() == pendingY2) {
                            newTilePos = newTile;
                            break;
                        }
                    }
                }

                if (newTilePos == null && horizontalRun >= 2) {
                    TileIterator hIter = cascadeTiles.toList();
                    while (hIter.hasNext()) {
                        Piece newTile = hIter.next();
                        if (newTile != null && newTile.getTile() != null
                                && newTile.getTile().getX() == pendingX1 && newTile.getTile().getY() == pendingY1) {
                            newTilePos = newTile;
                            break;
                        }
                    }
                }

                if (newTilePos == null && verticalRun >= 2) {
                    TileIterator vIter = leftMatches.toList();
                    while (vIter.hasNext()) {
                        Piece newTile = vIter.next();
                        if (newTile != null && newTile.getTile() != null
                                && newTile.getTile().getX() == pendingX1 && newTile.getTile().getY() == pendingY1) {
                            newTilePos = newTile;
                            break;
                        }
                    }
                }

                // A found tile that isn't flying gives way to a random flying tile, if there is one
                Piece flyingTile;
                if (newTilePos != null && !newTilePos.isFlying()) {
                    flyingTile = null;
                } else {
                    flyingTile = newTilePos;
                }

                if (flyingTile == null) {
                    SearchableArray singles = new SearchableArray().self();

                    if (horizontalRun >= 2) {
                        TileIterator nIter = cascadeTiles.toList();
                        while (nIter.hasNext()) {
                            Piece nTile = nIter.next();
                            if (nTile.isFlying()) {
                                singles.add(nTile);
                            }
                        }
                    }

                    if (verticalRun >= 2) {
                        TileIterator nIter = leftMatches.toList();
                        while (nIter.hasNext()) {
                            Piece nTile = nIter.next();
                            if (nTile.isFlying()) {
                                singles.add(nTile);
                            }
                        }
                    }

                    // Pick a fucking random one
                    int sSize = 0; // Size of the list
                    sSize = singles.size();
                    if (sSize > 0) {
                        int rando = (int) scaleValue((float) sSize);
                        flyingTile = singles.get(rando);
                    }

                    if (flyingTile != null) {
                        newTilePos = flyingTile;
                    }
                } else {
                    newTilePos = flyingTile;
                }
            }

            // Look up this tile in the square defs to see if we should make it a powerup
            Action tokenForPowerup = null;
            PlacementSpec useSwappedPiece = null;

            // Create the MATCH object
            if (assignSprites) {
                TokenData dip = null;
                // Plain lines (matchType 1) never make a special token.
                if (matchType != 1) {
                    dip = BoardRules.getTokenByTypeAndColor(refSprite, refTokenType);
                }
                if (dip != null) {
                    // The token for this sprite and colour names the special effect for the shape,
                    // if it has one.
                    tokenForPowerup = dip.getMoveEffect(matchType);

                    if (tokenForPowerup != null) {
                        if (newTilePos != null) {
                            // Start with the cell of the chosen tile
                            useSwappedPiece = newTilePos.getTile();

                            if (matchType == 8) // cross
                            {
                                // Look at the position of the other pieces, and use the offset so we appear in the center
                                int offX = -2; // X offset from the source tile
                                int offY = -2; // Y offset from the source tile
                                TileIterator tIter = cascadeTiles.toList();
                                while (tIter.hasNext()) {
                                    Piece tTile = tIter.next();

                                    // Pieces to the left give an offset of -1, pieces to the right +1; both give 0
                                    if (tTile.getTile().getX() < refTile.getTile().getX()) {
                                        if (offX == -2) // Haven't seen cascadeTiles yet?
                                        {
                                            offX = -1;
                                            continue;
                                        } else if (offX == 1) // If we see a cascadeTiles towards the right, we can't use an offset
                                        {
                                            offX = 0;
                                        }
                                    } else if (tTile.getTile().getX() > refTile.getTile().getX()) {
                                        if (offX == -2) // Haven't seen cascadeTiles yet?
                                        {
                                            offX = 1;
                                            continue;
                                        } else if (offX == -1) // If we see a cascadeTiles towards the left, we can't use an offset
                                        {
                                            offX = 0;
                                        }
                                    }
                                }

                                TileIterator vIter = leftMatches.toList();
                                while (vIter.hasNext()) {
                                    Piece vTile = vIter.next();

                                    // Pieces above give an offset of -1, pieces below +1; both give 0
                                    if (vTile.getTile().getY() < refTile.getTile().getY()) {
                                        if (offY == -2) // Haven't seen leftMatches yet?
                                        {
                                            offY = -1;
                                            continue;
                                        } else if (offY == 1)
                                        {
                                            offY = 0;
                                        }
                                    } else if (vTile.getTile().getY() > refTile.getTile().getY()) {
                                        if (offY == -2) // Haven't seen leftMatches yet?
                                        {
                                            offY = 1;
                                            continue;
                                        } else if (offY == -1)
                                        {
                                            offY = 0;
                                        }
                                    }
                                }

                                // Example: tiles on both sides horizontally give offX 0 and a
                                // single tile below gives offY 1, so the special appears one cell
                                // below the reference tile.
                                if (offX != -2 && offY != -2) {
                                    PlacementSpec offCell = cellAt(offX + refTile.getTile().getX(), offY + refTile.getTile().getY());
                                    if (offCell != null) {
                                        useSwappedPiece = offCell;
                                    }
                                }
                            }
                        }
                    }
                }

                // Create the actual match object
                actionQueue.push(TransitionAction.obtain(matchType, px, py, refCell, refTile, refTokenType,
                        horizontalRun, verticalRun, cascadeTiles, leftMatches, newTilePos, useSwappedPiece,
                        tokenForPowerup));
            }

            // The new state for tiles
            int newState = 0;

            // 7 when a match object was queued for later resolving, 9 when tiles clear directly,
            // as settle and resolveAll use it.
            if (assignSprites == false) {
                newState = 9;
            } else {
                newState = 7;
            }

            // Counted for state 4, which turns a nonzero count into a higher cascade level.
            matchCount++;

            // Now mark the tiles as matching
            if (horizontalRun >= 2) {
                // Assign the state to match
                if (cascadeTiles != null) {
                    TileIterator dIter = cascadeTiles.toList();
                    while (dIter.hasNext()) {
                        Piece dTile = dIter.next();

                        // Tiles of the active move's colour are not marked.
                        if (dTile.getDefinition() != activeMove) {
                            dTile.setState(newState);
                        }
                    }
                }
            }
            if (verticalRun >= 2) {
                // Assign the state to match
                if (leftMatches != null) {
                    TileIterator dIter = leftMatches.toList();
                    while (dIter.hasNext()) {
                        Piece dTile = dIter.next();

                        if (dTile.getDefinition() != activeMove) {
                            dTile.setState(newState);
                        }
                    }
                }
            }

            return true;
        }

        // Reached by the pure test: a run of two neighbours exists, and nothing was marked or
        // queued.
        return true;
    }

    /**
     * Runs the marking match search at one cell. With an active move it tries each colour of the
     * level's token slots other than that move's, so one cell can queue a line per colour;
     * otherwise the tile's own colour is used. waitTime is passed as the shape flags and the last
     * argument as assignSprites.
     */
    public final boolean matchesAt(int px, int py, int waitTime, boolean addShit) {
        boolean cam = false;
        if (activeMove != null) {
            // Try every slot color other than the active move's
            TokenSlot[] blockers = level.getLevel().tokens;
            int l = StringUtils.arrayLength(blockers);
            int i = 0;
            while (i < l) {
                TokenSlot blocker = blockers[i];
                i++;
                AttackConfig color = blocker.token.color;

                if (color != activeMove) {
                    if (checkMatchAt(px, py, waitTime, color, true, addShit, false, null) == true) {
                        cam = true;
                    }
                }
            }
        } else {
            // Check whether possible match can happen
            if (checkMatchAt(px, py, waitTime, null, true, addShit, false, null) == true) {
                cam = true;
            }
        }

        return cam;
    }

    static SearchableArray spareTiles = new SearchableArray().self();
    static SearchableArray bonusCandidates = new SearchableArray().self();
    static SearchableArray shufflePieces = new SearchableArray().self();

    /**
     * Hits the overlay in slot n3 of cell (n, n2) and returns whether one was there. Unless b2
     * forces it, the overlay must react to this hit for the active slot (matchesScript when b is
     * set, matchesToken otherwise) and can be hit once per animFrame value. Growing overlays jump
     * to full count; wearing ones lose a step and at zero are destroyed.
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
                    if (!piece.getType().matchesScript(piece.getVariant(), slotIndex2)) {
                        return false;
                    }
                }
                else if (!piece.getType().matchesToken(slotIndex2)) {
                    return false;
                }
                if (piece.getLastFrame() == this.animFrame) {
                    return false;
                }
            }
            piece.setLastFrame(this.animFrame);
            if (piece.getType().matchesIncDir(slotIndex2)) {
                final int n4 = piece.getType().count;
                if (piece.getVariant() < n4) {
                    // The type's score total grows by the steps added, e.g. variant 1 of count 3
                    // adds 2.
                    this.scores[piece.getTypeId()] += n4 - piece.getVariant();
                    piece.setVariant(n4);
                    if (this.view != null && slotIndex2 == 0 && this.level.getLevel().goalType == 5 && piece.isGoalPiece()) {
                        ++this.runsOfFive;
                    }
                }
            }
            else if (piece.getType().matchesDecDir(slotIndex2) && piece.getVariant() > 0) {
                // Example: variant 2 worn down becomes 1 and plays the attack sound; a hit in a
                // later animFrame takes it to 0 and destroys it.
                piece.setVariant(piece.getVariant() - 1);
                final int[] scores = this.scores;
                final int n5 = piece.getTypeId();
                --scores[n5];
                if (piece.getVariant() > 0 && this.view != null) {
                    SoundSettings.playSound(piece.getType().soundAttack, 1, 0, false);
                }
            }
            if (piece.getVariant() == 0) {
                if (this.view != null) {
                    SoundSettings.playSound(piece.getType().soundDestroy, 1, 0, false);
                }
                if (this.view != null && this.level.getLevel().goalType == 3 && piece.getType().clearEffectName.length() != 0) {
                    final BlockSpec[] goalBlocks = this.level.getLevel().clearGoals;
                    for (int k = 0; k < StringUtils.arrayLength(goalBlocks); ++k) {
                        if (goalBlocks[k].blockId == piece.getType().gridX) {
                            Messenger.createAtCell(this.view, n, n2, -1, -1, 22, null, 0, 0, 1, 1, piece.getType().gridX, "", null, null);
                            break;
                        }
                    }
                }
                // Goal overlays move from the remaining count to the collected count; others
                // respawn when their type allows it and they have not yet, or are released.
                if (piece.getType().countsForGoal) {
                    final int[] countByType = this.countByType;
                    final int n6 = piece.getTypeId();
                    --countByType[n6];
                    final int[] collected = this.collected;
                    final int n7 = piece.getTypeId();
                    ++collected[n7];
                    if (this.view != null && slotIndex2 == 0 && this.level.getLevel().goalType == 3) {
                        final BlockSpec[] f = this.level.getLevel().clearGoals;
                        for (int length2 = StringUtils.arrayLength(f), k = 0; k < length2; ++k) {
                            if (f[k].blockId == piece.getTypeId()) {
                                ++this.goalCounter;
                                break;
                            }
                        }
                        // After a goal overlay or a respawning one, a makeId replacement goes to
                        // the first empty slot; after a released one it takes this slot.
                        slotIndex = -1;
                    }
                    else {
                        slotIndex = -1;
                    }
                }
                else if (piece.getRespawnCount() == 0 && (piece.getType().respawnDelay != 0 || piece.getType().respawnCount != 0) && piece.getType().count != 0) {
                    piece.startRespawn();
                    slotIndex = -1;
                }
                else {
                    piece.release();
                }
                // Overlays with an automatic ability queue it for drainQueues, and those with an
                // effect queue it at their cell.
                if (!piece.getType().manualAbility && piece.getType().abilityAction != null) {
                    this.matchBuffer.push(piece);
                }
                if (piece.getType().effect != null) {
                    this.effects.push(ListenerAction.obtain(piece.getType().effect, null, this.cellAt(n, n2)));
                }
                if (piece.getType().particleName.length() != 0 && this.view != null) {
                    this.view.spawnParticles(n, n2, piece.getType().particleName, 0.0f);
                }
                this.deferredAction = true;
                final int q = piece.getType().makeId;
                if (q != -1) {
                    int freeSlot = slotIndex;
                    if (slotIndex == -1) {
                        for (int l = 0; l < 3; ++l) {
                            if (this.getPiece(n, n2, l) == null) {
                                freeSlot = l;
                                break;
                            }
                        }
                    }
                    if (freeSlot != -1) {
                        final Piece2 b5 = Piece2.create(this, -1, n, n2, freeSlot, q);
                        if (this.view != null) {
                            SoundSettings.playSound(b5.getType().soundSpawn, 1, 0, false);
                        }
                        if (this.view != null && this.level.getLevel().goalType == 5 && (b5.isGoalPiece() || b5.isBonusPiece()) && b5.getType().moveFlyText.length() != 0) {
                            Messenger.createAtCell(this.view, n, n2, -1, -1, 21, null, 0, 0, 1, 1, q, "", null, null);
                        }
                    }
                }
            }
            b4 = true;
        }
        return b4;
    }

    /**
     * Damages the overlays at (n, n2) without the reaction check and at its four orthogonal
     * neighbours with it. For side 0, the level's match blocker is then added to the centre cell's
     * first empty slot unless one is already there. Always returns false.
     */
    public final boolean collectCross(final int n, final int n2, final boolean b) {
        this.collectStack(n, n2, false, false, false);
        for (int i = 0; i < 4; ++i) {
            this.collectStack(n + ((i == 0) ? -1 : ((i == 1) ? 1 : 0)), n2 + ((i == 2) ? -1 : ((i == 3) ? 1 : 0)), true, false, b);
        }
        if (this.activeLane.getSlotIndex() == 0) {
            final int matchTokenId = this.level.getMatchBlocker();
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
                        if (piece.getTypeId() == matchTokenId) {
                            b2 = true;
                            break;
                        }
                        ++j;
                    }
                }
                if (!b2 && emptySlot != -1) {
                    Piece2.create(this, -1, n, n2, emptySlot, matchTokenId);
                    if (this.view != null) {
                        SoundSettings.playSound(BoardRules.getBlockerById(matchTokenId).soundSpawn, 1, 0, false);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hits all three overlay slots of one cell; the result of each hit is not used.
     */
    public final boolean collectStack(final int n, final int n2, final boolean b, final boolean b2, final boolean b3) {
        for (int i = 0; i < 3; ++i) {
            this.collectPiece(n, n2, i, b, b2, b3);
        }
        return false;
    }

    // Best-first search from placementSpec toward placementSpec2; pathA marks visited cells, pathB receives the path found.
    public final boolean expandPath(final int n, final PlacementSpec placementSpec, final PlacementSpec placementSpec2, final PathQueue pathQueue, final float n2, final boolean b, final boolean b2) {
        // The first step can use eight neighbours only when the caller asks; recursive steps
        // always pass true.
        final int n3 = b2 ? 8 : 4;
        if (placementSpec != placementSpec2) {
            final int x = placementSpec.getX();
            final int y = placementSpec.getY();
            // Below the root, a cell is walkable only if it holds an overlay of type n and was not
            // visited.
            if (!b) {
                if (this.getPieceAt(x, y, n) == null) {
                    return false;
                }
                if (this.pathA.contains(placementSpec)) {
                    return false;
                }
            }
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
                        final float n6 = n4 * n4 + n5 * n5;
                        // Neighbours are queued in buckets keyed by squared distance to the goal,
                        // e.g. a neighbour two columns and one row away is keyed 5.
                        final AblList bucket = pathQueue.findBucket(n6);
                        if (bucket != null) {
                            bucket.push(cellAt);
                        }
                        else {
                            final AblList placementList = new AblList().build();
                            placementList.push(cellAt);
                            pathQueue.addBucket(n6, placementList);
                        }
                    }
                }
            }
            WeightNode weightNode;
            float weight;
            PlacementSpec placementSpec4;
            AblList cells;
            // Pops the nearest queued cell and recurses into it; a failed branch makes it try the
            // next nearest, and an empty queue means no path.
            do {
                weightNode = pathQueue.firstEntry();
                if (weightNode == null) {
                    return false;
                }
                cells = weightNode.getValue();
                weight = weightNode.getWeight();
                placementSpec4 = cells.pop();
                if (cells.isEmpty()) {
                    pathQueue.removeBucket(weight);
                }
            } while (!this.expandPath(n, placementSpec4, placementSpec2, pathQueue, weight, false, true));
            this.pathB.push(placementSpec);
            return true;
        }
        this.pathB.push(placementSpec);
        return true;
    }

    /**
     * Runs the marking search at every cell without stopping at the first line, since each found
     * line must be marked; returns whether any was found.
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

    /**
     * True when a line stands anywhere on the board. It only tests, as hasValidMove does for one
     * cell: no tile changes state and nothing is queued, so state 4 then matches the lines with
     * their effects.
     */
    public final boolean hasAnyMatch() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                if (this.checkMatchAt(j, i, -1, null, false, false, false, null)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when an overlay on the tile's cell takes match points for the active slot; such tiles
     * add nothing in resolveMove.
     */
    public final boolean canCollectAt(final Piece piece) {
        for (int i = 0; i < 3; ++i) {
            final Piece2 piece2 = this.getPiece(piece.getTile().getX(), piece.getTile().getY(), i);
            if (piece2 != null && piece2.getType().matchesPoints(this.activeLane.getSlotIndex())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mulligan on a headless path: copies nextSnapshot back with links kept, restores booster
     * counts and re-enables spawning. A booster is only raised to the saved count, never lowered,
     * and its uses this turn are reset only if the save had none; slot 3 is left as it is.
     */
    public final int restoreCounters() {
        if (this.nextSnapshot != null) {
            this.copyBoardFrom(this.nextSnapshot, true);
            for (int boosterCount = GameState.getBoosterCount(), i = 0; i < boosterCount; ++i) {
                if (i != 3) {
                    final Booster booster = GameState.getBoosterSlot(i);
                    if (booster != null) {
                        if (this.nextSnapshot.bonusCounts[i] > booster.getCount()) {
                            booster.setCount(this.nextSnapshot.bonusCounts[i]);
                        }
                        if (booster.getUsesThisTurn() != 0 && this.nextSnapshot.countsBuffer[i] == 0) {
                            booster.setUsesThisTurn(this.nextSnapshot.countsBuffer[i]);
                        }
                    }
                }
            }
            this.spawnEnabled = true;
            // The board now stands at nextSnapshot; the newer save moves to undoneBoard so
            // saveSnapshot can reuse its object.
            this.undoneBoard = this.queuedSnapshot;
            this.queuedSnapshot = null;
        }
        return 0;
    }

    /**
     * With a view, enters state 71, plays the mulligan sprite and hands the view phase 33; without
     * one it restores the save at once.
     */
    public final int playMulligan() {
        if (this.view != null) {
            this.hasShape(71);
            final EffectSprite effectSprite = EffectSprite.createWithOffset(this.view, 0, 0, this.level.getWidth() - 1, this.level.getHeight() - 1, 16, 0, 0, null, 0.0f, "mulligan_watchhand");
            effectSprite.setLayer(100);
            AnimUtil.fade(effectSprite, 0.0f, 0.5f, 131074).setDelay(0.4f);
            this.getOverlay();
            this.view.setPhase(33);
        }
        else {
            this.restoreCounters();
        }
        return 0;
    }

    /**
     * Reshuffles every non-sticky tile into a random cell among those they came from. Without a
     * view tiles move directly; with one, each cell gets a blank token and Messenger kind 28
     * carries a random old tile's type there, after which the old tile is recycled. State 70 then
     * waits for the view.
     */
    public final int shuffleBoard() {
        Board.shufflePieces.clear();
        Board.pathA.clear();
        final TokenData token = BoardRules.getToken("blank");
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                final Piece tile = this.getTile(j, i);
                if (tile != null && tile.getTile() != null && !tile.getType().sticky) {
                    Board.shufflePieces.add(tile);
                    Board.pathA.push(tile.getTile());
                    if (this.view != null) {
                        Piece.create(this, tile.getTile(), token, 0.0f, 0.0f);
                    }
                    else {
                        tile.setTile((PlacementSpec)null);
                        this.setTile(j, i, null);
                    }
                }
            }
        }
        // pathA and shufflePieces hold the same number of entries, so each cell takes one random
        // tile and each tile is placed once.
        for (int size2 = Board.pathA.size(), k = 0; k < size2; ++k) {
            final PlacementSpec placementSpec = Board.pathA.get(k);
            final int n = (int)this.scaleValue((float)Board.shufflePieces.size());
            final Piece piece = Board.shufflePieces.get(n);
            if (this.view != null) {
                Messenger.createAtCell(this.view, placementSpec.getX(), placementSpec.getY(), -1, -1, 28, null, 0, 0, piece.getTile().getX(), piece.getTile().getY(), -1, "", null, piece.getType());
                piece.setTile((PlacementSpec)null);
                piece.recycle();
            }
            else {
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
            AnimUtil.fade(effectSprite, 0.0f, 0.2f, 131074).setDelay(0.8f);
            this.hasShape(70);
        }
        return 0;
    }

    /**
     * Clears flag 1 on every tile and turns off highlightAll, then drops (state 14).
     */
    public final int refreshPieces() {
        this.refreshTiles();
        this.hasShape(14);
        return 0;
    }

    /**
     * Clears flag 1 on every tile and turns off highlightAll; the board's state stays.
     */
    public final int refreshTiles() {
        for (int i = 0; i < this.level.getWidth(); ++i) {
            for (int j = 0; j < this.level.getHeight(); ++j) {
                final Piece tile = this.getTile(i, j);
                if (tile != null) {
                    tile.removeFlags(1);
                }
            }
        }
        this.highlightAll = false;
        return 0;
    }

    /**
     * Overwrites the newest save (queuedSnapshot when present, else nextSnapshot, else a new
     * board) without moving the older one, then stores the booster counts and uses with it.
     */
    public final int saveCounters() {
        final int boosterCount = GameState.getBoosterCount();
        Board ns;
        if (this.queuedSnapshot != null) {
            this.queuedSnapshot.copyBoardFrom(this, false);
            ns = this.queuedSnapshot;
        }
        else if (this.nextSnapshot != null) {
            this.nextSnapshot.copyBoardFrom(this, false);
            ns = this.nextSnapshot;
        }
        else {
            (this.nextSnapshot = new Board().copyBoard()).copyBoardFrom(this, false);
            ns = this.nextSnapshot;
        }
        if (ns.bonusCounts.length == 0) {
            ns.bonusCounts = new int[boosterCount];
            ns.countsBuffer = new int[boosterCount];
        }
        for (int i = 0; i < boosterCount; ++i) {
            final Booster booster = GameState.getBoosterSlot(i);
            ns.bonusCounts[i] = booster.getCount();
            ns.countsBuffer[i] = booster.getUsesThisTurn();
        }
        return 0;
    }

    /**
     * Flags every overlay whose type moves (moveX or moveY nonzero) and is not already flagged.
     */
    public final int markFlagged() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                for (int k = 0; k < 3; ++k) {
                    final Piece2 piece = this.getPiece(j, i, k);
                    if (piece != null && !piece.isFlagged() && (piece.getType().moveX != 0 || piece.getType().moveY != 0)) {
                        piece.setFlagged(true);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Forces a hit on every flagged overlay, bypassing the reaction check and the once-per-frame
     * guard.
     */
    public final int activateFlagged() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                for (int k = 0; k < 3; ++k) {
                    final Piece2 piece = this.getPiece(j, i, k);
                    if (piece != null && piece.isFlagged()) {
                        this.collectPiece(j, i, k, false, true, false);
                    }
                }
            }
        }
        return 0;
    }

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
     * Recycles the snapshot pieces and the cell specs snapshotPieces made for them.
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
     * Saves the type of each tile whose type gives a nonzero level.indexOf, on its own piece and
     * cell spec; restoreTypes puts those types back at the same cells after a reshuffle in state
     * 12.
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
                if (tile != null && tile.getType() != null && this.level.indexOf(tile.getType()) != 0) {
                    final Piece obtainInstance = Piece.obtain();
                    obtainInstance.setTile(PlacementSpec.create(null, j, i, 1, false, false));
                    obtainInstance.setType(tile.getType());
                    this.snapshotBoard.add(obtainInstance);
                }
            }
        }
        return 0;
    }

    /**
     * Writes the current seed into the recording.
     */
    public final int applySettings() {
        if (this.activeAnimator != null) {
            this.activeAnimator.applySeed(RandomUtil.seed);
        }
        return 0;
    }

    /**
     * Captures the moves left only the first time, so later calls keep the value from the win.
     */
    public final int captureTurns() {
        if (this.turnsValue == 0) {
            this.turnsValue = this.getRemainingMoves2();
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
     * Refreshes each character and releases this board and every linked board in turn.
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
     * Recycles all queued items, tiles and overlays here and in the helper and save boards, then
     * drops the links.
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
        this.undoneBoard = null;
        this.queuedSnapshot = null;
        this.nextSnapshot = null;
        this.parent = null;
        this.pending = null;
        return 0;
    }

    /**
     * A complete level is locked, any other is marked over; both stop play through isStopped, and
     * the result is logged at once, with over reported as resigned.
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
     * Steps the replay back one step (never below step 1) in state 2, resets the step's hint flags
     * and jumps to its layout through update(true).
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
            this.boardListener = this.animator.steps.get(this.playbackIndex);
            this.update(true);
        }
        return 0;
    }

    /**
     * Steps the replay forward. Within the outer check state is 2, so a step is taken only when
     * needsRefresh is set; otherwise idleTime is pushed to one second before the step's wait ends,
     * e.g. a 3000 ms step moves idleTime up to 2.0.
     */
    public final int stepForward() {
        if (!this.bonusGiven && this.state == 2 && this.boardListener != null && this.boardActive) {
            if (this.state != 2 || this.needsRefresh) {
                if (!this.bonusGiven && this.playbackIndex + 1 < this.maxStage + 2) {
                    ++this.count;
                    ++this.playbackIndex;
                    this.goalMet = false;
                    this.elapsed = 0.0f;
                    this.hintShown = false;
                    this.cascading2 = false;
                    this.settled = false;
                    this.boardListener = this.animator.steps.get(this.playbackIndex);
                    this.update(true);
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
     * One end-bonus tick: a random triangle tile from tileBatch is transformed, through Messenger
     * kind 9 with a view or directly without one; with a view and no tiles left, the event goes to
     * a random cell. Each tick restarts the 0.3-second timer.
     */
    public final int applyBonusTick() {
        if (this.bonusTotal > 0) {
            if (this.view == null) {
                this.scoreScale += 0.0f;
            }
            if (Board.tileBatch.size() != 0) {
                final int n = (int)this.scaleValue((float)Board.tileBatch.size());
                final Piece piece = Board.tileBatch.get(n);
                Board.tileBatch.removeAt(n);
                if (this.view != null) {
                    Messenger.createAtCell(this.view, 0, 0, -1, -1, 9, null, -1, -1, piece.getTile().getX(), piece.getTile().getY(), this.bonusStep, "", null, null);
                }
                else {
                    piece.setType(piece.getType().transformToken);
                }
            }
            else if (this.view != null) {
                Messenger.createAtCell(this.view, 0, 0, -1, -1, 9, null, -1, -1, (int)this.scaleValue((float)this.level.getWidth()), (int)this.scaleValue((float)this.level.getHeight()), this.bonusStep, "", null, null);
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

    /**
     * Leaves state 42 for 2.
     */
    public final int handleSpecialTile() {
        if (this.getMode() == 42) {
            this.hasShape(2);
        }
        return 0;
    }

    /**
     * From state 1 only: marks the board dirty and starts the first fill in state 14.
     */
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

    /**
     * Returns this board, so new Board().copyBoard() is just a new board.
     */
    public final Board copyBoard() {
        return this;
    }

    /**
     * Seeds the random source from the script when it has random draws, else makes each step wait
     * minTime. maxStage becomes the index of the last step with action below 5, plus one unless
     * that step is the final one.
     */
    public final int setupPlayback() {
        if (this.animator.randomCount >= 1) {
            RandomUtil.seed = this.animator.seed;
        }
        else {
            this.minTime = 1.0f;
        }
        if (this.animator.steps.size() != 0) {
            this.boardListener = this.animator.steps.get(0);
        }
        else {
            new YesNoScene().setup("PLAYBACK FINISHED", "OKAY", -1, "", -1);
        }
        // Example: six steps where the last two have actions 5 or more and step 3 is below 5 give
        // maxStage 4.
        if (this.animator.steps.size() > 1) {
            this.maxStage = this.animator.steps.size() - 1;
            for (int i = this.maxStage; i >= 1; --i) {
                if (this.animator.steps.get(i).action < 5) {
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
     * Fills the board headlessly: runs updateCells in state 14 with a fixed step of 1 /
     * scaleFactor until nothing re-enables and, except on the preview board, no line remains;
     * found lines are marked state 9 and the loop goes on. Ends in state 2.
     */
    public final int settle() {
        this.enabled = true;
        while (this.enabled || (!this.isPreview && this.checkAllTiles(-1, false))) {
            this.enabled = false;
            this.state = 14;
            this.updateCells(1.0f / this.level.getScaleFactor());
        }
        this.hasShape(2);
        return 0;
    }

    public final boolean hasSnapshot() {
        return this.nextSnapshot != null && this.queuedSnapshot != null;
    }

    // True when no horizontal or vertical neighbour swap passes trySwap.
    public final boolean noMoreSwaps() {
        boolean b = false;
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth() - 1; ++j) {
                // simulate is set, so each trial swap is undone and nothing is recorded.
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
     * Places the level's fixed tiles, settles, and while no swap exists clears all tiles and
     * settles again. After 200 tries it sets overflowed and ends the level (state 25).
     */
    public final int resolveAll() {
        for (int i = 0; i < this.level.getHeight(); ++i) {
            for (int j = 0; j < this.level.getWidth(); ++j) {
                final PlacementSpec cell = this.level.getTile(j, i);
                final SlotGroup cellInfo = this.level.getLevel().getTile(j, i);
                if (cellInfo.owner != null) {
                    Piece.create(this, cell, cellInfo.owner, 0.0f, 0.0f);
                }
            }
        }
        this.settle();
        int n = 0;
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
     * Keeps the current seed unless the level has a drop record for this turn; then the record's
     * seed is used and levelData is filled with record.count tokens, which pollPiece hands out
     * before random draws.
     */
    public final int loadLevelRecord() {
        this.streakCount = RandomUtil.seed;
        if (this.level.getLevel().drops != null && this.level.getLevel().drops.contains(this.count)) {
            final LevelRecord record = this.level.getLevel().drops.get(this.count);
            if (record != null) {
                if (this.levelData == null) {
                    this.levelData = new LevelData().create();
                }
                this.levelData.clear();
                this.streakCount = record.seed;
                RandomUtil.seed = this.streakCount;
                for (int i = 0; i < record.count; ++i) {
                    final TokenData currentKey = this.level.getCurrentKey();
                    this.levelData.add(currentKey);
                }
            }
        }
        return 0;
    }

    /**
     * Each queued match is recycled before the list is emptied; clearEffects and clearAnimQueue do
     * the same for their queues.
     */
    public final int clearActionQueue() {
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            this.actionQueue.get(i).recycle();
        }
        this.actionQueue.clear();
        return 0;
    }

    public final int clearEffects() {
        for (int i = 0; i < this.effects.size(); ++i) {
            this.effects.get(i).recycle();
        }
        this.effects.clear();
        return 0;
    }

    public final int clearAnimQueue() {
        for (int i = 0; i < this.animQueue.size(); ++i) {
            this.animQueue.get(i).recycle();
        }
        this.animQueue.clear();
        return 0;
    }

    /**
     * Recycles every tile and empties each cell but keeps the array.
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

    /**
     * Recycles the floating overlays and every overlay on the board, keeping the arrays.
     */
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


    /**
     * Repeats the field defaults; the per-type arrays take their size from BoardRules.blockerCount
     * when the board is built.
     */
    Board()
    {
        level = null;
        tiles = new Piece[0];
        pieces = new Piece2[0];
        count = 0;
        idleTicks = 0;
        counters = new CharacterState[0];
        score = 0;
        paused = false;
        locked = false;
        boardListener = null;
        animator = null;
        pendingScore = 0;
        // Blocker count arrays are indexed by BoardRules.getBlockerById(...).index.
        collected = new int[BoardRules.blockerCount];
        addedByType = new int[BoardRules.blockerCount];
        countByType = new int[BoardRules.blockerCount];
        state = 2;
        view = null;
        idleTime = 0.0f;
        parent = null;
        deferredAction = false;
        activeLane = null;
        lastBonusTurn = -1;
        bonusGiven = false;
        inactiveLane = null;
        animating = false;
        comboCount = 0;
        bestRun = 0;
        cellHits = StringUtils.emptyInts;
        pieceStack = null;
        multiplier = 0;
        matchCount = 0;
        scoreScale = 1.0f;
        tileSet = (new SearchableArray()).self();
        hintSlot = null;
        lastSwapIndex = -1;
        bonusChecked = false;
        bonusTimer = 0.0f;
        roundNumber = 0;
        activeAnimator = null;
        animating2 = false;
        introTurns = 0;
        currentMove = null;
        nextMove = null;
        activeAbility = null;
        cascading = false;
        autoPlay2 = false;
        helpShown = false;
        lastRunIndex = -1;
        boardActive = false;
        savedCounts = new int[BoardRules.blockerCount];
        pendingSwap = false;
        pendingHint = false;
        boardStep = 0;
        nextSnapshot = null;
        minTime = 0.0f;
        bonusTiles = new SearchableArray[0];
        levelData = null;
        swapDirection = 0;
        firstTile = null;
        pendingPieceB = null;
        invalidSwap = false;
        queuedSnapshot = null;
        outOfMoves = false;
        overflowed = false;
        streakCount = -1;
        pendingReset = false;
        animQueue = (new SimpleActionList()).build();
        highlightAll = false;
        boostActive = false;
        turnsValue = 0;
        stateAlpha = 0.0f;
        bonusTotal = 0;
        bonusStep = 0;
        bonusSlot = -1;
        turnNumber = 0;
        needsRefresh = false;
        playbackIndex = 0;
        bonusLevel = 0;
        undoneBoard = null;
        skipIdle = false;
        bonusCounts = StringUtils.emptyInts;
        countsBuffer = StringUtils.emptyInts;
    }

    public final PartySlot getSelectedSlot()
    {
        return inactiveLane;
    }

    /**
     * Returns bonusLevel, which state 50 sets to 1.
     */
    public final int getTurnNumber()
    {
        return bonusLevel;
    }

    /**
     * A power or an ability begins a move: the last move's flags are cleared. It makes no save: the
     * mulligan goes back to the save before the latest one, made at the start of the player's turn.
     */
    public final int beginMove()
    {
        pendingSwap = false;
        pendingHint = false;
        cascading = false;
        return 0;
    }

    /**
     * Saves the board at the start of the player's turn, keeping the last two saves. First save:
     * nextSnapshot; second: queuedSnapshot, reusing undoneBoard when there is one. After that the
     * newest becomes nextSnapshot's partner: with saves T1, T2 and T3, nextSnapshot holds T2 and
     * queuedSnapshot T3.
     */
    public final int saveSnapshot()
    {
        beginMove();
        boardStep++;
        int tmpNumBooster = GameState.getBoosterCount();
        Board target;
        if(nextSnapshot == null)
        {
            nextSnapshot = (new Board()).copyBoard();
            nextSnapshot.copyBoardFrom(this, false);
            target = nextSnapshot;
        } else
        if(queuedSnapshot == null)
        {
            if(undoneBoard != null)
            {
                queuedSnapshot = undoneBoard;
                undoneBoard = null;
            } else
            {
                queuedSnapshot = (new Board()).copyBoard();
            }
            queuedSnapshot.copyBoardFrom(this, false);
            target = queuedSnapshot;
        } else
        {
            // With both slots full, the previous newest becomes nextSnapshot and the older object
            // is reused for this save.
            Board tmpBoard = nextSnapshot;
            nextSnapshot = queuedSnapshot;
            queuedSnapshot = tmpBoard;
            queuedSnapshot.copyBoardFrom(this, false);
            target = queuedSnapshot;
        }
        if(target.bonusCounts.length == 0)
        {
            target.bonusCounts = new int[tmpNumBooster];
            target.countsBuffer = new int[tmpNumBooster];
        }
        for(int i = 0; i < tmpNumBooster; i++)
        {
            Booster tmpBooster = GameState.getBoosterSlot(i);
            target.bonusCounts[i] = tmpBooster.getCount();
            target.countsBuffer[i] = tmpBooster.getUsesThisTurn();
        }

        return 0;
    }

    /**
     * Starts a turn: resets the move tallies, idle time, hint and suggestion timers and sends the
     * kind-0 effect to the characters.
     */
    public final int resetTurn()
    {
        getPlayerCount();
        idleTime = 0.0f;
        getLives();
        getZoneIndex();
        queueEffect(ActionInstance.create(this, getCurrentPiece(), 0), 0);
        // activeSlot must be set. The player's turn starts only for slot 0 and only when shown on
        // a screen: each power may be used once again, and the board is saved.
        if(activeLane.getSlotIndex() == 0 && view != null)
        {
            GameState.resetAllSounds();
            saveSnapshot();
        }
        return 0;
    }

    public final PlaybackScript getScript()
    {
        return animator;
    }

    public final SearchableArray getLeftMatches()
    {
        return leftMatches;
    }

    public final SearchableArray getCascadeTiles()
    {
        return cascadeTiles;
    }

    /**
     * Activates the board, records the starting overlay counts, starts the first turn and shows
     * the view.
     */
    public final int start()
    {
        int i;
        boardActive = true;
        i = 0;
        while(i < BoardRules.blockerCount) 
        {
            savedCounts[i] = countByType[i];
            i++;
        }
        resetTurn();
        if(view != null)
            ScreenManager.show(view);
        return 0;
    }

    /**
     * True when the goal is near: over 90 percent for score, clear and fill goals, exactly one too
     * many of a limited overlay for goal type 5, and on combat levels without these goals an
     * opponent at 5 health or less. Always false while locked or replaying.
     */
    public final boolean isCloseToGoal()
    {
        boolean done = false;
        if(!locked && boardListener == null)
            switch(level.getLevelConfig().goalType)
            {
                case 1:
                    // Example: a score goal of 10000 with 9100 points gives 0.91.
                    float perc = (float)getTotalPoints() / (float)level.getLevelConfig().scoreGoal;
                    if(perc > 0.9F)
                        done = true;
                    else
                        done = false;
                    break;

                case 2:
                    break;

                case 3:
                {
                    int total = 0;
                    int got = 0;
                    int i = 0;
                    BlockSpec goals[] = level.getLevelConfig().clearGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        total += level.getCount(i);
                        got += collected[BoardRules.getBlockerById(goal.blockId).gridX];
                        i++;
                    }

                    perc = (float)got / (float)total;
                    if(perc > 0.9F)
                        done = true;
                    else
                        done = false;
                    break;
                }

                case 4:
                {
                    int total = 0;
                    int got = 0;
                    BlockSpec goals[] = level.getLevelConfig().fillGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        total += goal.count;
                        got += addedByType[BoardRules.getBlockerById(goal.blockId).gridX];
                    }

                    perc = (float)got / (float)total;
                    if(perc > 0.9F)
                        done = true;
                    else
                        done = false;
                    break;
                }

                case 5:
                {
                    int extra = 0;
                    BlockSpec goals[] = level.getLevelConfig().numGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        int left = countByType[BoardRules.getBlockerById(goal.blockId).gridX];
                        // Example: maxCount 5 with 6 left adds 1, which counts as near.
                        if(goal.maxCount != -1 && left > goal.maxCount)
                            extra += left - goal.maxCount;
                    }

                    if(extra == 1)
                        done = true;
                    else
                        done = false;
                    break;
                }

                case 6:
                    break;

                default:
                    if(level.getLevelConfig().combatMode && StringUtils.arrayLength(counters) > 1 && counters[1].getEffectiveHealth() <= 5)
                        done = true;
                    break;
            }
        return done;
    }

    public final int getStepCount()
    {
        return count;
    }

    /**
     * Updates every cell, starting from the side the gravity direction points to: rows from the
     * bottom when startCount is 1, from the top when -1, otherwise columns from the right when
     * moveCount is 1, from the left when -1.
     */
    public final int updateCells(float tmpTimeDelta)
    {
        if(level.getStartCount() == 1)
        {
            for(int j = level.getHeight() - 1; j > -1; j--)
            {
                for(int i = 0; i < level.getWidth(); i++)
                    updatePieceAt(i, j, tmpTimeDelta);

            }

        } else
        if(level.getStartCount() == -1)
        {
            for(int j = 0; j < level.getHeight(); j++)
            {
                for(int i = 0; i < level.getWidth(); i++)
                    updatePieceAt(i, j, tmpTimeDelta);

            }

        } else
        if(level.getMoveCount() == 1)
        {
            for(int i = level.getWidth() - 1; i > -1; i--)
            {
                for(int j = 0; j < level.getHeight(); j++)
                    updatePieceAt(i, j, tmpTimeDelta);

            }

        } else
        if(level.getMoveCount() == -1)
        {
            for(int i = 0; i < level.getWidth(); i++)
            {
                for(int j = 0; j < level.getHeight(); j++)
                    updatePieceAt(i, j, tmpTimeDelta);

            }

        }
        return 0;
    }

    public final int setPendingAmount(int amount)
    {
        bestRun = amount;
        return 0;
    }

    /**
     * Clears every tile in the square of radius around (cx, cy), clamped to the board; update also
     * removes clearOnBreak overlays from each cell.
     */
    public final int removeArea(int cx, int cy, int radius, boolean update, boolean effect, boolean animate)
    {
        int left = cx - radius;
        int top = cy - radius;
        int right = cx + radius;
        int bot = cy + radius;
        if(multiplier < 1)
            beginLevel("RemoveArea");
        if(left < 0)
            left = 0;
        if(top < 0)
            top = 0;
        if(right >= level.getWidth())
            right = level.getWidth() - 1;
        if(bot >= level.getHeight())
            bot = level.getHeight() - 1;
        SearchableArray tmpMatches = (new SearchableArray()).self();
        for(int x = left; x <= right; x++)
        {
            for(int y = top; y <= bot; y++)
            {
                Piece tile = getTile(x, y);
                if(tile != null)
                    tmpMatches.add(tile);
                if(update)
                    decayPieces(x, y);
            }

        }

        // update goes in as requireNormal, animate as multiplyScore (doubled token amounts) and
        // effect as preventResolve.
        removeTokens(tmpMatches, -1, update, animate, 0, effect, "");
        return 0;
    }

    /**
     * Clears the tile at one cell; returns 1 when there was one, 0 otherwise. update removes the
     * cell's clearOnBreak overlays either way.
     */
    public final int removeAt(int tx, int ty, boolean update, boolean effect, boolean animate)
    {
        Piece tile = null;
        int tmpResult = 0;
        tile = getTile(tx, ty);
        if(multiplier < 1)
            beginLevel("Remove");
        if(tile != null)
        {
            SearchableArray tmpMatches = (new SearchableArray()).self();
            tmpMatches.add(tile);
            removeTokens(tmpMatches, -1, update, animate, 0, effect, "");
            if(update)
                decayPieces(tx, ty);
            tmpResult = 1;
        } else
        if(update)
            decayPieces(tx, ty);
        return tmpResult;
    }

    /**
     * Adds the last search's vertical and horizontal runs to results, each only when it holds more
     * than two tiles.
     */
    public final int collectMatches(SearchableArray results)
    {
        if(leftMatches != null && leftMatches.size() > 2)
        {
            TileIterator iter = leftMatches.toList();
            for(; iter.hasNext(); results.add(iter.next()));
        }
        if(cascadeTiles != null && cascadeTiles.size() > 2)
        {
            TileIterator iter = cascadeTiles.toList();
            for(; iter.hasNext(); results.add(iter.next()));
        }
        return 0;
    }

    public final int countTilesOfType(AttackConfig tileType)
    {
        int tmpIndex = 0;
        int tmpNum = 0;
        for(int j = 0; j < level.getHeight(); j++)
        {
            for(int i = 0; i < level.getWidth(); i++)
            {
                Piece tmpPiece = tiles[tmpIndex + i];
                if(tmpPiece == null)
                    continue;
                if(tmpPiece.getState() == 0 && tmpPiece.getDefinition() == tileType)
                    tmpNum++;
            }

            tmpIndex += level.getWidth();
        }

        return tmpNum;
    }

    /**
     * Gives each tile here the type of the tile in the same cell of the other board; cells empty
     * on either board are skipped.
     */
    public final int copyTypesFrom(Board boardToSwap)
    {
        for(int j = 0; j < level.getHeight(); j++)
        {
            for(int i = 0; i < level.getWidth(); i++)
            {
                Piece tmpPiece = boardToSwap.getTile(i, j);
                if(tmpPiece == null)
                    continue;
                Piece tmpBoardPiece = getTile(i, j);
                if(tmpBoardPiece == null)
                    continue;
                tmpBoardPiece.setType(tmpPiece.getType());
            }

        }

        return 0;
    }

    public final int setReplaying(boolean replay)
    {
        animating2 = replay;
        return 0;
    }

    // Returns the open empty cell at (x, y) when nothing above it in the column stops pieces from dropping in.
    public final PlacementSpec findCellBeside(int x, int y, int dx, int dy)
    {
        PlacementSpec cell = null;
        PlacementSpec target = cellAt(x, y);
        if(target != null && target.getKind() == 1 && getTile(x, y) == null && getCellHits(x, y) == 0)
        {
            for(int row = y - 1; row > -1; row--)
            {
                PlacementSpec above = cellAt(x, row);
                // A flipped or hit cell above stops the scan and the target is returned.
                if(above.isFlipped() || getCellHits(x, row) != 0)
                    break;
                // A locked playable cell above blocks the drop.
                if(above.getKind() == 1 && above.isLocked())
                    return cell;
                Piece tile = getTile(x, row);
                if(tile == null)
                    continue;
                // A tile above that is not stunned blocks it too; a stunned one stops the scan and
                // the target is returned.
                if(!tile.isStunned())
                    return cell;
                break;
            }

            return target;
        }
        return cell;
    }

    /**
     * Null while the grid is unallocated or for cells off the board.
     */
    public final Piece getTile(int x, int y)
    {
        Piece tmpTile = null;
        if(tiles.length == 0)
            return tmpTile;
        if(x >= 0 && y >= 0 && x < level.getWidth() && y < level.getHeight())
        {
            int tmpIndex = y * level.getWidth() + x;
            tmpTile = tiles[tmpIndex];
        } else
        {
            return tmpTile;
        }
        return tmpTile;
    }

    /**
     * The overlay with type id type in any of the three layers, or null.
     */
    public final Piece2 getPieceAt(int x, int y, int type)
    {
        Piece2 tmp = null;
        for(int pos = 0; pos < 3; pos++)
        {
            tmp = getPiece(x, y, pos);
            if(tmp != null && tmp.getTypeId() == type)
                return tmp;
        }

        tmp = null;
        return tmp;
    }

    /**
     * Runs an overlay's ability. The actor is counters[1] when the type's offset is 1, the target
     * counters[1] when its target is 1, and counters[0] otherwise. Returns whether the type has an
     * ability.
     */
    public final boolean applyPieceEffect(Piece2 tmpPiece2)
    {
        boolean success = false;
        if(tmpPiece2.getType().abilityAction != null)
        {
            CharacterState ch = counters[0];
            CharacterState opp = counters[0];
            if(tmpPiece2.getType().offset == 1 && StringUtils.arrayLength(counters) > 1)
                ch = counters[1];
            if(tmpPiece2.getType().target == 1 && StringUtils.arrayLength(counters) > 1)
                opp = counters[1];
            deferredAction = true;
            int oldTarget = lastBonusTurn;
            ch.performAbility(tmpPiece2.getType().abilityAction, -1, -1, tmpPiece2.getCellX(), tmpPiece2.getCellY(), opp);
            // hintSlot records the overlay only when the ability set a new bonus turn.
            if(view != null && lastBonusTurn != oldTarget && lastBonusTurn != -1)
                hintSlot = tmpPiece2;
            success = true;
        }
        return success;
    }

    /**
     * True when a line stands at any cell; it only tests.
     */
    public final boolean hasAnyValidMove()
    {
        for(int j = 0; j < level.getHeight(); j++)
        {
            for(int i = 0; i < level.getWidth(); i++)
                if(hasValidMove(i, j))
                    return true;

        }

        return false;
    }

    /**
     * Picks the ability to suggest: one of side 0's first three usable abilities, at random when
     * several are.
     */
    public final int chooseGem()
    {
        helpShown = true;
        CharacterState pl = counters[0];
        int gemList[] = new int[3];
        int counter = 0;
        for(int i = 0; i < 3; i++)
            if(pl.canUseAbility(i))
            {
                gemList[counter] = i;
                counter++;
            }

        if(counter == 1)
            lastRunIndex = gemList[0];
        else
        if(counter > 1)
            lastRunIndex = gemList[(int)RandomUtil.nextInt(counter)];
        return 0;
    }

    /**
     * Lists every legal neighbour swap through simulated trySwap and tags both tiles of a random
     * one with the new roundNumber, marked when the swap is vertical.
     */
    public final int showHint()
    {
        bonusChecked = true;
        roundNumber++;
        moveQueue.clear();
        for(int y = 0; y < level.getHeight(); y++)
        {
            for(int x = 0; x < level.getWidth() - 1; x++)
                if(trySwap(x, y, x + 1, y, true, false, -1, 1))
                    moveQueue.add(moveA.make(x, y, x + 1, y));

        }

        for(int x = 0; x < level.getWidth(); x++)
        {
            for(int y = 0; y < level.getHeight() - 1; y++)
                if(trySwap(x, y, x, y + 1, true, false, -1, 1))
                    moveQueue.add(moveB.make(x, y, x, y + 1));

        }

        int num = moveQueue.count();
        if(num > 0)
        {
            Move thisMove = moveQueue.get((int)RandomUtil.nextInt(num));
            Piece p1 = getTile(thisMove.x1, thisMove.y1);
            Piece p2 = getTile(thisMove.x2, thisMove.y2);
            if(p1 != null && p2 != null)
            {
                p1.setIndex(roundNumber);
                p2.setIndex(roundNumber);
                if(thisMove.y1 == thisMove.y2)
                {
                    p1.setMarked(false);
                    p2.setMarked(false);
                } else
                {
                    p1.setMarked(true);
                    p2.setMarked(true);
                }
                // With more than two legal swaps, both tiles get effect scale (num - 2) * 2, e.g.
                // 5 swaps give 6.0.
                if(num > 2)
                {
                    p1.setEffectScale((num - 2) * 2.0F);
                    num -= 2;
                    p2.setEffectScale(num * 2.0F);
                }
            }
        }
        return 0;
    }

    /**
     * Seconds left before the current recorded step plays. Player actions (below 5) wait minTime
     * when set, at least 1.5 seconds on the first step, at least 1 second otherwise, or the
     * recorded duration; e.g. 800 ms on a later step gives 1.0 minus idleTime. Never below 0, and
     * 0 without a step.
     */
    public final float getStepTimeLeft()
    {
        float mpsTimeLeft = 0.0f;
        if(animator != null)
        {
            if(boardListener != null && boardActive)
            {
                if(boardListener.action < 5)
                {
                    if(minTime > 0.0f)
                        mpsTimeLeft = minTime - idleTime;
                    else
                    if(playbackIndex == 1 && boardListener.durationMs < 1500)
                        mpsTimeLeft = 1.5f - idleTime;
                    else
                    if(boardListener.durationMs < 1000)
                        mpsTimeLeft = 1.0f - idleTime;
                    else
                        mpsTimeLeft = (float)boardListener.durationMs * 0.001F - idleTime;
                } else
                {
                    mpsTimeLeft = 0.0f;
                }
            } else
            {
                mpsTimeLeft = 0.0f;
            }
            if(mpsTimeLeft < 0.0f)
                mpsTimeLeft = 0.0f;
        }
        return mpsTimeLeft;
    }

    /**
     * 1 when the current step is an ability use (action 3) whose ability is of the swap kind,
     * replayed through trySwap.
     */
    public final int isAbilityStep()
    {
        int num = 0;
        if(boardListener != null && boardListener.action == 3 && counters[boardListener.piece].hasAbilityKind(boardListener.index))
            num = 1;
        return num;
    }

    /**
     * 1 when the current step is a power (action 4) that is replayed as a swap.
     */
    public final int isPowerStep()
    {
        int num = 0;
        if(boardListener != null && boardListener.action == 4 && counters[boardListener.piece].isPowerLocked(boardListener.index))
            num = 1;
        return num;
    }

    /**
     * True in state 2 once no timed state is counting down.
     */
    public final boolean isPostTurn()
    {
        boolean postTurn = false;
        if(state == 2 && stateAlpha <= 0.0f)
            postTurn = true;
        return postTurn;
    }

    public final Board getSnapshot()
    {
        return nextSnapshot;
    }

    public final int getChainCount()
    {
        return comboCount;
    }

    public final int getMatchCount()
    {
        return pendingScore;
    }

    public final int getComboCount()
    {
        return matchCount;
    }

    public final int getChosenGem()
    {
        return lastRunIndex;
    }

    public final boolean isFinishing()
    {
        return skipIdle;
    }

    public final boolean isShuffled()
    {
        return overflowed;
    }

    /**
     * Ends the level through state 25 unless the bonus phase began; state 2 then skips its
     * no-moves check.
     */
    public final int finish()
    {
        skipIdle = true;
        if(!bonusGiven)
            hasShape(25);
        return 0;
    }

    public final int getSnapshotCount()
    {
        return boardStep;
    }

    /**
     * Uses one move on levels with a turn limit.
     */
    public final int useMove()
    {
        scoreScale += 0.0f;
        if(level.getLevelConfig().turnLimit != -1)
            idleTicks++;
        return 0;
    }

    public final float getSpeedFactor()
    {
        return scoreScale;
    }

    public final int getHintCount()
    {
        return roundNumber;
    }

    /**
     * True when side 0 may play: active board, not in the bonus phase, state 2, no tile selected,
     * and the view, if any, is on top.
     */
    public final boolean isIdle()
    {
        boolean idle = false;
        if(boardActive && !bonusGiven && activeLane.getSlotIndex() == 0 && state == 2 && !isOver() && (view == null || ScreenManager.top() == view))
            idle = true;
        return idle;
    }

    public final int getMovesUsed()
    {
        return idleTicks;
    }

    /**
     * Ticks the floating overlays, removing those that reach state 3, then every overlay on the
     * board.
     */
    public final int updatePieces(float tmpTimeDelta)
    {
        if(pieceStack != null)
        {
            // Walking backwards lets removeAt drop an entry without skipping the next one.
            for(int i = pieceStack.size() - 1; i >= 0; i--)
            {
                Piece2 floating = pieceStack.get(i);
                floating.tick(tmpTimeDelta);
                if(floating.getState() == 3)
                {
                    pieceStack.get(i).recycle();
                    pieceStack.removeAt(i);
                }
            }

        }
        for(int j = 0; j < level.getHeight(); j++)
        {
            for(int i = 0; i < level.getWidth(); i++)
            {
                for(int pos = 0; pos < 3; pos++)
                {
                    Piece2 tmpPiece = getPiece(i, j, pos);
                    if(tmpPiece != null)
                        tmpPiece.tick(tmpTimeDelta);
                }

            }

        }

        return 0;
    }

    public final int setPendingTarget(int tmpTarget)
    {
        lastBonusTurn = tmpTarget;
        return 0;
    }

    /**
     * Lowers the cell's hit count and returns the new value.
     */
    public final int decrementCellCounter(int x, int y)
    {
        int tmpIndex = y * level.getWidth() + x;
        cellHits[tmpIndex]--;
        return cellHits[tmpIndex];
    }

    // Grows the pieces of the given kind by one cell: picks a random neighbouring occupied cell
    // of the connected group and shifts the pieces along the path towards it.
    public final int spreadPiece(int tileId, int x, int y)
    {
        pathA.clear();
        pathB.clear();
        PlacementSpec start = cellAt(x, y);
        pathA.push(start);
        for(int i = 0; i < pathA.size(); i++)
        {
            PlacementSpec current = pathA.get(i);
            for(int j = 0; j < 4; j++)
            {
                PlacementSpec neighborCell = null;
                if(j == 0)
                {
                    neighborCell = cellAt(current.getX(), current.getY() - 1);
                } else
                if(j == 1)
                {
                    neighborCell = cellAt(current.getX(), current.getY() + 1);
                } else
                if(j == 2)
                {
                    neighborCell = cellAt(current.getX() - 1, current.getY());
                } else
                if(j == 3)
                {
                    neighborCell = cellAt(current.getX() + 1, current.getY());
                }
                // The start cell is skipped; only non-sticky tiles join the search.
                if(neighborCell == null || neighborCell.getX() == x && neighborCell.getY() == y)
                    continue;
                Piece tmpPiece = getTile(neighborCell.getX(), neighborCell.getY());
                if(tmpPiece != null && !tmpPiece.getType().sticky)
                {
                    // Neighbours already holding the kind join the group; those without become
                    // targets.
                    Piece2 tmpPossible = getPieceAt(neighborCell.getX(), neighborCell.getY(), tileId);
                    if(tmpPossible == null)
                    {
                        if(!pathB.contains(neighborCell))
                            pathB.push(neighborCell);
                    } else
                    if(!pathA.contains(neighborCell))
                        pathA.push(neighborCell);
                }
            }

        }

        int num = pathB.size();
        if(num != 0)
        {
            int r = (int)scaleValue((float)num);
            PlacementSpec targetPosition = pathB.get(r);
            // computePath clears pathA and pathB, so only the chosen target is read from them
            // before this call.
            AblList closest = computePath(tileId, targetPosition, start, true);
            if(closest.size() > 1)
            {
                PlacementSpec lastMove = closest.pop();
                PlacementSpec nextMove = closest.pop();
                // Walks the path two cells at a time: an overlay of the kind on the next cell is
                // placed onto the previous cell, and at the first cell without one a new overlay
                // is created there and placed, so the group grows by one.
                do
                {
                    if(nextMove == null)
                        break;
                    Piece2 tmpPossible = getPieceAt(nextMove.getX(), nextMove.getY(), tileId);
                    if(tmpPossible == null)
                    {
                        tmpPossible = createPiece(tileId, nextMove.getX(), nextMove.getY(), -1);
                        tmpPossible.place(lastMove);
                        break;
                    }
                    tmpPossible.place(lastMove);
                    if(closest.isEmpty())
                        break;
                    lastMove = nextMove;
                    nextMove = closest.pop();
                } while(true);
            } else
            {
                // A path of one cell grows the target directly.
                createPiece(tileId, targetPosition.getX(), targetPosition.getY(), -1);
            }
        }
        return 0;
    }

    /**
     * Gives each saved piece's type back to the tile now at the same cell.
     */
    public final int restoreTypes(SearchableArray savedTiles)
    {
        if(savedTiles != null)
        {
            int num = savedTiles.size();
            for(int i = 0; i < num; i++)
            {
                Piece p = savedTiles.get(i);
                Piece tmpPiece = getTile(p.getTile().getX(), p.getTile().getY());
                if(tmpPiece != null)
                    tmpPiece.setType(p.getType());
            }

        }
        return 0;
    }

    public final int setTargetTileType(AttackConfig type)
    {
        currentMove = type;
        return 0;
    }

    /**
     * Removes every tile, marking it state 9, and recreates only sticky tiles from board d in
     * their cells.
     */
    public final int copyStationaryFrom(Board d)
    {
        for(int j = 0; j < level.getHeight(); j++)
        {
            for(int i = 0; i < level.getWidth(); i++)
            {
                PlacementSpec cell = cellAt(i, j);
                if(cell != null)
                {
                    Piece overriding = getTile(i, j);
                    if(overriding != null)
                    {
                        overriding.setState(9);
                        setTile(i, j, (Piece)null);
                    }
                    Piece template = d.getTile(i, j);
                    if(template != null && template.getType().sticky)
                    {
                        overriding = Piece.create(this, cell, template.getType(), 0.0f, 0.0f);
                        setTile(i, j, overriding);
                    }
                }
            }

        }

        return 0;
    }

    public final int setDebugMode(boolean debug)
    {
        autoPlay2 = debug;
        return 0;
    }

    /**
     * The cell a tile at (i, j) moves into along direction (k, l): a flipped cell sends it
     * diagonally through findCellBeside; otherwise the first playable cell that way, null when
     * that cell holds a hit count. Moving down, an occupied next cell tries the two diagonal cells
     * below instead.
     */
    public final PlacementSpec findCellBetween(int i, int j, int k, int l)
    {
        PlacementSpec cell = cellAt(i, j);
        if(cell != null && cell.isFlipped())
        {
            PlacementSpec found = findCellBeside(i - 1, j + 1, k, l);
            if(found == null)
            {
                found = findCellBeside(i + 1, j + 1, k, l);
                if(found == null)
                    found = null;
            }
            return found;
        }
        PlacementSpec s;
        if(l == 1)
        {
            int y = j + 1;
            do
            {
                if(y >= level.getHeight())
                    break;
                s = cellAt(i, y);
                if(s.getKind() == 1)
                {
                    if(getCellHits(i, y) != 0)
                        return null;
                    if(getTile(s.getX(), s.getY()) == null)
                        return s;
                    s = findCellBeside(i - 1, j + 1, k, l);
                    if(s == null)
                    {
                        s = findCellBeside(i + 1, j + 1, k, l);
                        if(s == null)
                            return null;
                    }
                    return s;
                }
                y++;
            } while(true);
        } else
        if(l == -1)
        {
            for(int y = j - 1; y > -1; y--)
            {
                s = cellAt(i, y);
                if(s.getKind() == 1)
                {
                    if(getCellHits(i, y) != 0)
                        s = null;
                    return s;
                }
            }

        } else
        if(k == 1)
        {
            for(int x = i + 1; x < level.getWidth(); x++)
            {
                s = cellAt(x, j);
                if(s.getKind() == 1)
                {
                    if(getCellHits(x, j) != 0)
                        s = null;
                    return s;
                }
            }

        } else
        if(k == -1)
        {
            for(int x = i - 1; x > -1; x--)
            {
                s = cellAt(x, j);
                if(s.getKind() == 1)
                {
                    if(getCellHits(x, j) != 0)
                        s = null;
                    return s;
                }
            }

        }
        return null;
    }

    /**
     * Comma-separated encodings of every overlay; updatePlayback parses the same format.
     */
    public final String describePieces()
    {
        int stride = 3 * level.getWidth();
        stride *= level.getHeight();
        String st = "";
        for(int i = 0; i < stride; i++)
        {
            Piece2 tmpPiece = pieces[i];
            if(tmpPiece != null)
            {
                if(st.length() != 0)
                    st += ",";
                st += tmpPiece.encode();
            }
        }

        return st;
    }

    /**
     * Runs an overlay's wall action with the same actor and target rules as applyPieceEffect;
     * returns whether the type has one.
     */
    public final boolean applyPlaceEffect(Piece2 p)
    {
        boolean success = false;
        if(p.getType().wallAction != null)
        {
            CharacterState ch = counters[0];
            CharacterState opp = counters[0];
            if(p.getType().offset == 1 && StringUtils.arrayLength(counters) > 1)
                ch = counters[1];
            if(p.getType().target == 1 && StringUtils.arrayLength(counters) > 1)
                opp = counters[1];
            deferredAction = true;
            ch.performAbility(p.getType().wallAction, -1, -1, p.getCellX(), p.getCellY(), opp);
            success = true;
        }
        return success;
    }

    /**
     * Moves left, never below 0; 1 on levels without a turn limit.
     */
    public final int getMovesLeft()
    {
        int limit = 1;
        if(level.getLevelConfig().turnLimit != -1)
        {
            limit = level.getLevelConfig().turnLimit - idleTicks;
            if(limit < 0)
                limit = 0;
        }
        return limit;
    }

	/**
	 * Replays the recorded script. The current step runs only when its action fits the state:
	 * player actions and 5 in state 2, 6 in 60, 7 in 2 or 61. The board is reset to the recorded
	 * layout, overlays, health, stats, moves, score and seed, hints are shown as the step's time
	 * runs down, and when time is up the action is replayed and the next step loaded.
	 */
	public final int updatePlayback(float delta) {
		if (this.boardListener != null && this.boardActive
			&& (this.boardListener.action < 6 && this.state == 2
				|| this.boardListener.action == 6 && this.state == 60
				|| this.boardListener.action == 7 && (this.state == 2 || this.state == 61))) {
			if (this.needsRefresh) {
				this.update(true);
			}

			this.elapsed += delta;
			float timeRemaining = this.getStepTimeLeft();
			int shouldStep;
			// A step plays at once on the first step, or when no refresh is under way and its wait
			// is over.
			if (this.playbackIndex != 0 && (this.needsRefresh || timeRemaining != 0.0F)) {
				shouldStep = 0;
			} else {
				shouldStep = 1;
			}

			// The recorded layout is applied once per step, after half a second or at once on a
			// refresh.
			if (shouldStep != 0 || !this.goalMet && (this.needsRefresh || this.elapsed >= 0.5F)) {
				int index = 0;

				for(int row = 0; row < this.level.getHeight(); ++row) {
					int col = 0;

					while(col < this.level.getWidth()) {
						// Each character encodes a token type, starting at 'A'.
						char tokenChar = this.boardListener.layout.charAt(index++);
						TokenData token = BoardRules.getTokenById(tokenChar - 65);
						if (token != null) {
							Piece tile = this.getTile(col, row);
							if (tile != null && tile.getType() != token) {
								tile.setType(token);
							}
						}

						++col;
					}
				}

				int cellTotal = this.level.getWidth() * 3 * this.level.getHeight();

				// All overlays are unmarked, the recorded ones are marked as they are parsed or
				// created, and any left unmarked are released.
				for(int i = 0; i < cellTotal; ++i) {
					Piece2 piece = this.pieces[i];
					if (piece != null) {
						piece.setMarked(false);
					}
				}

				String[] ss = StringUtils.split(this.boardListener.tiles, ",");
				Piece2 parsed = Piece2.create(this);

				int splitIndex = 0;
				while(splitIndex < StringUtils.arrayLength(ss)) {
					String s = ss[splitIndex];
					++splitIndex;
					parsed.parse(s, false);
					Piece2 existing = this.getPiece(parsed.getCellX(), parsed.getCellY(), parsed.getSlot());
					if (existing != null) {
						String key = existing.encode();
						String name = existing.getType().blockName;
						// An overlay is reparsed only when its encoding differs from the record.
						if (key.compareTo(s) != 0) {
							existing.parse(s, true);
						}
					} else {
						existing = Piece2.create(this, s);
					}

					existing.setMarked(true);
				}

				for(int i = 0; i < cellTotal; ++i) {
					Piece2 piece = this.pieces[i];
					if (piece != null && !piece.isMarked()) {
						piece.release();
					}
				}

				CharacterState first = this.counters[0];
				first.setHealth(this.boardListener.health1);
				first.setStat(0, this.boardListener.stat11);
				first.setStat(1, this.boardListener.stat12);
				first.setStat(2, this.boardListener.stat13);
				first.setStat(3, this.boardListener.stat14);
				if (StringUtils.arrayLength(this.counters) > 1) {
					CharacterState second = this.counters[1];
					second.setHealth(this.boardListener.health2);
					second.setStat(0, this.boardListener.stat21);
					second.setStat(1, this.boardListener.stat22);
					second.setStat(2, this.boardListener.stat23);
					second.setStat(3, this.boardListener.stat24);
					if (this.boardListener.piece == 0) {
						this.activeLane = this.level.getCells()[0];
						this.inactiveLane = this.level.getCells()[1];
					} else {
						this.activeLane = this.level.getCells()[1];
						this.inactiveLane = this.level.getCells()[0];
					}
				}

				// Example: limit 20 with 5 used leaves 15; a recorded 12 left makes used moves 15
				// - 12 + 5 = 8.
				if (this.level.getLevel().turnLimit != -1) {
					int laneOffset = this.level.getLevel().turnLimit - this.idleTicks;
					if (this.boardListener.remainingMoves != laneOffset) {
						int previous = this.idleTicks;
						this.idleTicks = laneOffset - this.boardListener.remainingMoves + previous;
					}
				}

				// Score is taken from the record from script version 1.
				if (this.animator.version >= 1) {
					this.score = this.boardListener.flagCount;
				}

				RandomUtil.seed = this.boardListener.shake;
				this.goalMet = true;
			}

			// The first hint for the step: on a refresh at once, otherwise for side 0 as the time
			// left falls to about 1.5 seconds (or more for ability and power steps).
			if (!this.hintShown) {
				if (this.needsRefresh) {
					if (this.boardListener.action == 2) {
						if (this.boardListener.piece == 0) {
							this.view.drawTargetArrow(this.getTile(this.boardListener.fromX, this.boardListener.fromY), 0.0F, true);
						} else {
							this.view.playTileEffect(this.getTile(this.boardListener.fromX, this.boardListener.fromY), 0.0F, true);
						}
					} else if (this.boardListener.action == 3) {
						if (this.boardListener.piece == 0) {
							this.view.flashSlot(this.boardListener.index, 0.0F);
						} else {
							this.view.spawnEffectAt(this.boardListener.index, 0.0F);
						}
					} else if (this.boardListener.action == 4) {
						this.view.flashSlotAlt(this.boardListener.index, 0.0F);
					}

					this.hintShown = true;
				} else if (this.boardListener.piece == 0) {
					if (this.boardListener.action == 2) {
						if (timeRemaining <= 1.5F || this.playbackIndex == 1) {
							float f1 = timeRemaining - 0.5F;
							float f2 = f1 < 0.0F || this.playbackIndex == 1 ? 0.0F : f1;
							this.view.drawTargetArrow(this.getTile(this.boardListener.fromX, this.boardListener.fromY), f2, true);
							this.hintShown = true;
						}
					} else if (this.boardListener.action != 3 && this.boardListener.action != 4) {
						this.hintShown = true;
					} else {
						float f1 = 0.5F;
						if (this.isAbilityStep() != 0 || this.isPowerStep() != 0) {
							f1 = 1.5F;
						}

						if (timeRemaining <= 1.0F + f1 || this.playbackIndex == 1) {
							float f2 = timeRemaining - f1;
							if (f2 < 0.0F || this.playbackIndex == 1) {
								f2 = 0.0F;
							}

							if (this.boardListener.action == 3) {
								this.view.flashSlot(this.boardListener.index, f2);
							} else {
								this.view.flashSlotAlt(this.boardListener.index, f2);
							}

							this.hintShown = true;
						}
					}
				}
			}

			// The second arrow, pointing at the swap target or the ability's start cell, appears
			// in the last 0.4 seconds.
			if (!this.needsRefresh && !this.cascading2 && this.boardListener.piece == 0) {
				if (this.boardListener.action == 2) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.toX, this.boardListener.toY), timeRemaining, true);
						this.cascading2 = true;
					}
				} else if (this.boardListener.action != 3 && this.boardListener.action != 4) {
					this.cascading2 = true;
				} else if (this.isAbilityStep() == 0 && this.isPowerStep() == 0) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.fromX, this.boardListener.fromY), timeRemaining - 0.15F, true);
						this.cascading2 = true;
					}
				} else if (timeRemaining < 1.5F) {
					this.view.drawTargetArrow(this.getTile(this.boardListener.fromX, this.boardListener.fromY), timeRemaining - 0.5F, true);
					this.cascading2 = true;
				}
			}

			if (!this.needsRefresh && !this.settled) {
				if (this.boardListener.piece == 0 && (this.isAbilityStep() != 0 || this.isPowerStep() != 0)) {
					if (timeRemaining <= 0.4F) {
						this.view.drawTargetArrow(this.getTile(this.boardListener.toX, this.boardListener.toY), timeRemaining - 0.15F, true);
						this.settled = true;
					}
				} else {
					this.settled = true;
				}
			}

			// Time is up: the seed and the drop record of the step are restored before its action
			// replays.
			if (shouldStep != 0) {
				RandomUtil.seed = this.boardListener.shake;
				this.hintCount = this.boardListener.shake;
				if (this.animator.version >= 3) {
					this.loadLevelRecord();
				}

				this.blockedDrop = this.boardListener.extra == 1;
				this.lastY = this.boardListener.extraSecond;
				int type = this.boardListener.action;
				// Action 1 changes nothing; 2 swaps, 3 replays an ability, 4 a power, 5 wins, 6
				// enters state 51 and 7 ends the level.
				if (type != 1) {
					if (type == 2) {
						this.trySwap(this.boardListener.fromX, this.boardListener.fromY, this.boardListener.toX, this.boardListener.toY, false, false, -1, 1);
					} else if (type == 3) {
						if (this.isAbilityStep() != 0) {
							this.counters[this.boardListener.piece].selectSlot(this.boardListener.index);
							this.trySwap(this.boardListener.fromX, this.boardListener.fromY, this.boardListener.toX, this.boardListener.toY, false, false, -1, 1);
						} else {
							this.counters[this.boardListener.piece].tryUseAbility(this.boardListener.index, this.boardListener.fromX, this.boardListener.fromY, true, true, true);
						}
					} else if (type == 4) {
						if (this.isPowerStep() != 0) {
							this.trySwap(this.boardListener.fromX, this.boardListener.fromY, this.boardListener.toX, this.boardListener.toY, false, true, this.boardListener.index, 1);
						} else {
							this.counters[this.boardListener.piece].tryUsePower(this.boardListener.index, this.boardListener.fromX, this.boardListener.fromY);
						}
					} else if (type == 5) {
						this.bonusGiven = true;
						this.captureTurns();
						this.hasShape(20);
					} else if (type == 6) {
						this.hasShape(51);
					} else if (type == 7) {
						this.hasShape(25);
					}
				}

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
	 * Raises the cell's hit count and returns the new value.
	 */
	public final int bumpCellHits(int x, int y) {
		int hits = this.cellHits[this.level.getWidth() * y + x] + 1;
		this.cellHits[this.level.getWidth() * y + x] = hits;
		return hits;
	}

	/**
	 * Flags every tile in the square of radius around (x, y) and turns highlightAll on; cells off
	 * the board are skipped through getTile.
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
	 * Grades a swap without making it: 0 when it forms no line or is not allowed, 1 for a line of
	 * three or any special pair, 2 for a longer or two-sided line. swapResult tells which cell
	 * formed the line.
	 */
	public final int evaluateSwap(int x1, int y1, int x2, int y2) {
		int result = 1;
		int matchResult = 0;
		Board.swapResult = 1;
		if (this.isRoundOver()) {
			return matchResult;
		} else {
			this.clearHint();
			int index = this.activeLane.getSlotIndex();
			Piece first = this.getTile(x1, y1);
			Piece second = this.getTile(x2, y2);
			if (first != null && second != null && !first.isFlagSet(index) && !second.isFlagSet(index)) {
				int i = 0;

				while(i < 3) {
					Piece2 piece = this.getPiece(x1, y1, i);
					if (piece != null && BoardRules.getBlockerById(piece.getTypeId()).matchesSwipe(index)) {
						return matchResult;
					}

					piece = this.getPiece(x2, y2, i);
					if (piece != null && BoardRules.getBlockerById(piece.getTypeId()).matchesSwipe(index)) {
						return matchResult;
					}

					++i;
				}

				PlacementSpec firstSpec = first.getTile();
				PlacementSpec secondSpec = second.getTile();
				int canSwap = first.resolveMove(second) != null || second.resolveMove(first) != null ? 1 : 0;
				if (canSwap == 0) {
					this.setTile(x1, y1, second);
					this.setTile(x2, y2, first);
					first.setTile(secondSpec);
					second.setTile(firstSpec);
					boolean hasMove = this.hasValidMove(x1, y1);
					if (hasMove) {
						// The pure test leaves only the neighbours in the static lists, so a size
						// of 4 or more, e.g. a line of five, gives 2.
						if (Board.cascadeTiles.size() <= 3 && Board.leftMatches.size() <= 3) {
							matchResult = 1;
						} else {
							matchResult = 2;
						}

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

	/**
	 * Releases the overlay unless it is in state 4.
	 */
	public final int refreshPiece(Piece2 piece) {
		if (piece.getState() != 4) {
			piece.release();
		}

		return 0;
	}

	public final int setNextMove(AttackConfig nextMove) {
		this.nextMove = nextMove;
		return 0;
	}

	/**
	 * Copies the whole state, then the overlay slots and cell hits again from the same board.
	 */
	public final int copyStateFrom(Board other) {
		this.copyBoardFrom(other, false);
		this.copyPiecesFrom(other);
		return 0;
	}

	public final int setHasHint(boolean hasHint) {
		this.hasHint = hasHint;
		return 0;
	}

	/**
	 * Advances the board by one frame of delta seconds: updates play timers, runs the timeout of
	 * the current timed state, checks the waiting states, moves cells while enabled and leaves the
	 * state once they settle, then checks the end of the round, the idle hint timers and the
	 * playback. A board without a view passes most view waits at once.
	 */
	public final int countEmptyCells(float delta) {
		if (this.boardActive && !this.bonusGiven) {
			this.activeTime += delta;
		}

		if (this.state == 2 && (this.animator == null || !this.needsRefresh)) {
			this.idleTime += delta;
		}

		// Pending score is committed when announceTimer runs out, and only while bonusCount is 0;
		// a board waiting in state 24 then ends the level.
		if (this.announceTimer > 0.0F && this.bonusCount == 0) {
			this.announceTimer -= delta;
			if (this.announceTimer <= 0.0F) {
				this.flushPendingScore();
				if (this.state == 24) {
					this.hasShape(25);
				}
			}
		}

		if (this.stateAlpha > 0.0F) {
			this.stateAlpha -= delta;
			if (this.stateAlpha <= 0.0F) {
				this.stateAlpha = 0.0F;
				if (this.debugLog) {
					StringUtils.logMessage(String.valueOf(Clock.millis()) + " state " + String.valueOf(this.state) + " timer done");
				}

				int current = this.state;
				if (current == 11) {
					// State 11 (no swap left) reshuffles in state 12.
					this.hasShape(12);
				} else if (current == 32) {
					// While a tutorial shows, the deferred swap waits and checks again every 0.1
					// seconds.
					if (TutorialLayer.isActive()) {
						this.stateAlpha = 0.1F;
					} else {
						this.hasShape(33);
					}
				} else if (current == 33) {
					// Plays the swap deferred by trySwap for side 1; when it did not reach state
					// 3, the board returns to 2.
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
					// The ability chosen in state 34 is used now: through the view's handler when
					// shown, or on the current character directly otherwise.
					int slot = this.bonusSlot;
					this.getCurrentPiece().setAbilityUsed(this.bonusSlot, false);
					this.bonusSlot = -1;
					this.hasShape(2);
					this.stateAlpha = 0.75F;
					if (this.view != null) {
						this.getOverlay();
						this.view.useAbility(1, this.getGoalProgress(), slot, -1, -1);
					} else {
						this.getCurrentPiece().tryUseAbility(slot, -1, -1, true, true, true);
					}
				} else if (current == 36) {
					if (this.hasBonus) {
						this.hasShape(30);
					} else {
						this.hasShape(4);
					}
				} else if (current == 10) {
					// Plays the announcement graded on entry, then waits another 0.33 seconds
					// before returning to 2.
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
					this.applyBonusTick();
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
						// Applies the queued area clears: plain entries go to removeArea; entries
						// with flips become a line effect that drops blockers, type 4 for both
						// flips, 3 for flipX, 2 otherwise.
						if (this.boostTimer != null && this.boostTimer.size() != 0) {
							int size = this.boostTimer.size();

							for(int i = 0; i < size; ++i) {
								PoolEntry entry = this.boostTimer.get(i);
								if (!entry.flipX && !entry.flipY) {
									this.removeArea(entry.startX, entry.startY, entry.duration, entry.repeat, entry.hidden, true);
								} else {
									PlacementSpec cell = this.cellAt(entry.startX, entry.startY);
									if (cell != null) {
										Action effect;
										if (entry.flipX && entry.flipY) {
											effect = Action.createType(4);
										} else if (entry.flipX) {
											effect = Action.createType(3);
										} else {
											effect = Action.createType(2);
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

		// States 70, 73 and 72 wait until the view has no pending items.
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
				// The picked tokens have landed: the battle takes input again.
				if (this.view != null) {
					this.view.setInputEnabled(true);
				}
				this.hasShape(3);
			}
		} else if (this.state != 4 && this.state != 5 && this.state != 6 && this.state != 7) {
			if (this.state == 8) {
				int allDone = 1;

				// Runs each queued match's transition; when all report done it resolves in state
				// 9, unless side 0's tutorial holds it on a shown board.
				ActionIterator actions = this.actionQueue.toList();
				while(actions.hasNext()) {
					if (!actions.next().updateTransition(this, delta)) {
						allDone = 0;
					}
				}

				if (allDone != 0 && (this.activeLane.getSlotIndex() != 0 || this.view == null || !TutorialLayer.isActive())) {
					this.hasShape(9);
				}
			} else if (this.state == 9) {
				int ready = 1;
				// A tutorial bonus tile is removed once the tutorial has closed, then the board
				// drops.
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

				// Leaves for 2 once the view has no pending items, unless the view reports
				// isEnabledAt(0, 1) or (1, 1) while the bonus flag is 0 or the round is finished.
				if ((this.view == null || this.view.pendingCount(finished) == 0)
					&& (this.view != null && (this.view.isEnabledAt(0, 1) || this.view.isEnabledAt(1, 1)) && (this.getBonusFlag() == 0 || finished) ? 0 : 1) != 0) {
					this.hasShape(2);
				}
			} else if (this.state == 10) {
				// Starts the announcement timer once the view is idle: 0.33 seconds, or 0.01 when
				// difficulty is 0.
				if (this.announceKind != 0 && this.stateAlpha == 0.0F && (this.view == null || this.view.pendingCount(false) == 0)) {
					if (this.difficulty == 0) {
						this.stateAlpha = 0.33F;
					} else {
						this.stateAlpha = 0.01F;
					}
				}
			} else if (this.state == 21) {
				// Once all bonus ticks are spent and the view is idle, moves to 60 when replaying,
				// else to 51.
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
				// Waits for the view and any tutorial before starting the bonus phase; the frame
				// ends here.
				if (!this.view.isBusy() && !TutorialLayer.isActive()) {
					this.hasShape(50);
				}

				return 0;
			}
		}

		// When the update leaves enabled false, pieces have settled and the board moves on by
		// state.
		if (this.enabled) {
			this.enabled = false;
			this.updateCells(delta);
			this.updatePieces(delta);
			if (!this.enabled) {
				int current = this.state;
				if (current != 2) {
					if (current == 40) {
						this.hasShape(14);
					} else if (current == 3) {
						// After a swap: an ability of kind 2 goes to 41, an out-of-moves flag to
						// 13, a bounced swap back to 2, and a standing swap to the match search in
						// 4.
						if (this.getCurrentPiece().getSelectedKind() == 2) {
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
						// After a drop, new lines lead to 36, which waits 0.1 seconds and then
						// searches in 4.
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

		// Plays one drop sound however many drops happened this frame.
		if (this.dropFrames > 0) {
			if (this.view != null && (this.boardActive || this.dirty)) {
				SoundSettings.playSound("token_drop", 0, 0, false);
			}

			this.dropFrames = 0;
		}

		if (this.state == 2 && !this.isStopped()) {
			// In state 2 with no pending score or view items, a round that is over ends the turn
			// if one was queued and then either wins (20, or 50 headless) or goes to 16.
			if (this.animator == null && !this.bonusGiven && this.isRoundOver() && (this.view == null || this.view.pendingCount(true) == 0) && this.announceTimer == 0.0F) {
				if (this.hasHint) {
					this.advanceTurn(true);
				}

				if (this.isLevelComplete()) {
					this.bonusGiven = true;
					this.captureTurns();
					if (this.view != null) {
						this.hasShape(20);
					} else {
						this.hasShape(50);
					}
				} else {
					this.hasShape(16);
				}
			}

			// Side 0's idle timers: the ability suggestion after 6 seconds and the swap hint after
			// 7.
			if (this.state == 2 && this.boardActive && this.view != null && !this.bonusGiven && this.activeLane.getSlotIndex() == 0
				&& !TutorialLayer.isActive() && (this.animator == null || !this.needsRefresh)) {
				if (!this.helpShown) {
					this.helpTimer += delta;
					if (this.helpTimer >= 6.0F) {
						this.chooseGem();
					}
				}

				if (!this.bonusChecked) {
					this.bonusTimer += delta;
					if (this.bonusTimer >= 7.0F) {
						this.showHint();
					}
				}
			}
		}

		// Leaves state 23 once the view is idle: 61 when replaying, else the level ends.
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

	/**
	 * Releases the overlays of the cell whose type clears when the tile breaks.
	 */
	public final int decayPieces(int x, int y) {
		int i = 0;
		while(i < 3) {
			Piece2 piece = this.getPiece(x, y, i);
			if (piece != null && piece.getType().clearOnBreak) {
				piece.release();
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
	 * The swap power: any two tiles trade places whether adjacent or not. A headless board forces
	 * a trySwap; a shown one checks locks and swipe-blocking overlays, then replaces both tiles
	 * with blanks and animates their types across, returning true.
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
						Piece2 firstPiece = this.getPiece(x1, y1, i);
						Piece2 secondPiece = this.getPiece(x2, y2, i);
						if (firstPiece != null && BoardRules.getBlockerById(firstPiece.getTypeId()).matchesSwipe(index)) {
							return false;
						}

						if (secondPiece != null && BoardRules.getBlockerById(secondPiece.getTypeId()).matchesSwipe(index)) {
							return false;
						}

						++i;
					}

					SoundSettings.playSound("swap_token_drop", 3, 0, false);
					EffectPlayer.play(1100, null, null, null);
					TokenData blank = BoardRules.getToken("blank");
					// Messenger kinds 29 and 30 carry each tile's type to the other cell, chosen
					// by which tile is further left; state 72 waits for them.
					Piece firstBlank = Piece.create(this, first.getTile(), blank, 0.0F, 0.0F);
					Piece secondBlank = Piece.create(this, second.getTile(), blank, 0.0F, 0.0F);
					EffectSprite.createWithOffset(this.view, first.getTile().getX(), first.getTile().getY(), second.getTile().getX(), second.getTile().getY(), 17, 0, 0, null, 0.0F, "swap_overlay").setDuration(0.5F);
					if (first.getTile().getX() < second.getTile().getX()) {
						Messenger.createAtCell(this.view, second.getTile().getX(), second.getTile().getY(), -1, -1, 29, null, 0, 0, first.getTile().getX(), first.getTile().getY(), -1, "", null, first.getType());
						Messenger.createAtCell(this.view, first.getTile().getX(), first.getTile().getY(), -1, -1, 30, null, 0, 0, second.getTile().getX(), second.getTile().getY(), -1, "", null, second.getType());
					} else {
						Messenger.createAtCell(this.view, second.getTile().getX(), second.getTile().getY(), -1, -1, 30, null, 0, 0, first.getTile().getX(), first.getTile().getY(), -1, "", null, first.getType());
						Messenger.createAtCell(this.view, first.getTile().getX(), first.getTile().getY(), -1, -1, 29, null, 0, 0, second.getTile().getX(), second.getTile().getY(), -1, "", null, second.getType());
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
					int selected = this.view.getSelectedIndex();
					if (selected != -1) {
						this.getCurrentPiece().selectSlot(selected);
					}

					// Input stays off until state 72 ends.
					this.view.setInputEnabled(false);
					this.clearHint();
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

	/**
	 * Remaining overlays of a blocker, indexed by its gridX.
	 */
	public final int getLineLength(int blockerId) {
		return this.countByType[BoardRules.getBlockerById(blockerId).gridX];
	}

	/**
	 * The cell's hit count, 0 for cells off the board.
	 */
	public final int getCellHits(int x, int y) {
		return x >= 0 && y >= 0 && x < this.level.getWidth() && y < this.level.getHeight() ? this.cellHits[this.level.getWidth() * y + x] : 0;
	}

	/**
	 * Updates every overlay, or with all false only those whose stamp differs from the turn
	 * counter.
	 */
	public final int getFlagScore(boolean all) {
		for(int row = 0; row < this.level.getHeight(); ++row) {
			for(int col = 0; col < this.level.getWidth(); ++col) {
				for(int layer = 0; layer < 3; ++layer) {
					Piece2 piece = this.getPiece(col, row, layer);
					if (piece != null && (all || piece.getStamp() != this.count)) {
						piece.update();
					}
				}
			}
		}

		return 0;
	}

	public final float getShake() {
		return this.hintCount;
	}

    public final int setBonusLevel(int bonusLevel) {
        if (this.bonusLevel != bonusLevel) {
            this.bonusLevel = bonusLevel;
        }
        return 0;
    }

    /**
     * Removes up to limit overlays of kind at random and returns how many, e.g. 4 found with limit
     * 2 gives 2; limit 0 removes none.
     */
    public final int takeMatches(int kind, int limit) {
        int taken = 0;
        if (limit != 0) {
            Piece2List found = new Piece2List().build();
            int foundCount = 0;
            for (int row = 0; row < this.level.getHeight(); row++) {
                for (int col = 0; col < this.level.getWidth(); col++) {
                    Piece2 piece = getPieceAt(col, row, kind);
                    if (piece != null) {
                        found.push(piece);
                        foundCount++;
                    }
                }
            }
            removeRandomPieces(found, limit);
            taken = foundCount <= limit ? foundCount : limit;
        }
        return taken;
    }

    /**
     * Ends the current turn. While the other side is stunned (its tier, which a stagger sets), it
     * loses the turn: its tier counts down and the active side keeps the slot. Otherwise, when
     * keepSlot is false and characters are enabled, the two party slots swap.
     */
    public final int advanceTurn(boolean keepSlot) {
        hasHint = false;
        int slotBefore = activeLane.getSlotIndex();
        // The kind-1 effect ends the turn for the characters before the counter moves.
        queueEffect(ActionInstance.create(this, getCurrentPiece(), 1), 0);
        count++;
        clearPendingState();
        getCurrentPiece().clearSelection();
        if (getCurrentPiece() != null) {
            getCurrentPiece().tickEffects();
        }
        boolean usedExtraTurn;
        boolean bonusTurnPending;
        if (lastBonusTurn == -1) {
            if (this.level.getLevel().combatMode && getCurrentPiece() != null) {
                if (getSelectedPiece() != null && getSelectedPiece().getTier() != 0) {
                    CharacterState member = getSelectedPiece();
                    member.setTier(member.getTier() - 1);
                    usedExtraTurn = true;
                } else {
                    if (slotBefore == 0) {
                        // Only turns ended by side 0 use a move.
                        this.idleTicks++;
                    }
                    if (!keepSlot) {
                        // swap the active and inactive party slots
                        if (activeLane == this.level.getPartySlots()[0]) {
                            activeLane = this.level.getPartySlots()[1];
                            inactiveLane = this.level.getPartySlots()[0];
                            usedExtraTurn = false;
                        } else {
                            activeLane = this.level.getPartySlots()[0];
                            inactiveLane = this.level.getPartySlots()[1];
                            usedExtraTurn = false;
                        }
                    } else {
                        usedExtraTurn = false;
                    }
                }
            } else {
                if (slotBefore == 0) {
                    this.idleTicks++;
                }
                usedExtraTurn = false;
            }
            if (activeLane.getSlotIndex() == 0 && highlightAll) {
                refreshPieces();
                bonusTurnPending = false;
            } else {
                bonusTurnPending = false;
            }
        } else {
            bonusTurnPending = true;
            usedExtraTurn = false;
        }
        autoPlay2 = false;
        // A new player turn starts only when keepSlot is false and either play just came back from
        // slot 1 to slot 0, slot 0 spent an extra turn, or, without characters, no bonus turn is
        // pending.
        if (!keepSlot && (this.level.getLevel().combatMode && activeLane.getSlotIndex() == 0 && (slotBefore == 1 || usedExtraTurn) || !this.level.getLevel().combatMode && !bonusTurnPending)) {
            resetTurn();
        }
        clearHint();
        // savedCounts holds the overlay counts as the next turn starts.
        for (int i = 0; i < BoardRules.blockerCount; i++) {
            savedCounts[i] = countByType[i];
        }
        return 0;
    }

    public final int getTotalPoints() {
        return score + pendingScore + bonusCount;
    }

    /**
     * Enters newState and runs its entry work. Many entries call hasShape again, so one call can
     * pass through several states; code after such a call reads this.state to see where it ended.
     */
    public final int hasShape(int newState) {
        int currentState = this.state;
        // states 70 and 72 wait for pending view events, state 71 cannot be left here
        if (currentState != 70 && currentState != 72 ? currentState != 71 : view == null || view.pendingCount(false) <= 0) {
            int previousState = this.state;
            this.state = newState;
            if (view != null) {
                view.logState();
            }
            if (this.state != 2) {
                idleTime = 0.0F;
            }
            frame++;
            int enteredState = this.state;
            if (enteredState == 1) {
                enabled = false;
            } else if (enteredState == 2) {
                // syncTiles reads parent and pending, which a shown board has.
                if (view != null && dirty) {
                    syncTiles();
                    // The first turn's save, which start made before the fill, takes the filled board.
                    saveCounters();
                }
                if (!isStopped()) {
                    boolean wasAutoPlay = autoPlay;
                    autoPlay = false;
                    // An overlay ability ran during the move: the board updates cells once more
                    // through state 40 before the checks.
                    if (deferredAction) {
                        deferredAction = false;
                        hasShape(40);
                    } else {
                        boolean finished;
                        if (!isLevelComplete() && !canContinue() && !bonusGiven) {
                            finished = false;
                        } else {
                            finished = true;
                        }
                        // With a turn end queued, the board also counts as finished when side 0 is
                        // active with no bonus flag or side 1 with one.
                        if (!finished && hasHint) {
                            if (getGoalProgress() == 0 && getBonusFlag() == 0 || getGoalProgress() == 1 && getBonusFlag() != 0) {
                                finished = true;
                            } else {
                                finished = false;
                            }
                        }
                        // Items still pending in the view are waited out in state 15.
                        if (!wasAutoPlay && !bonusGiven && view != null && view.pendingCount(finished) > 0) {
                            hasShape(15);
                        } else if (bonusGiven) {
                            if (this.pendingScore > 0) {
                                hasShape(22);
                            }
                        } else if (hasHint && !isLevelComplete() && !canContinue()) {
                            advanceTurn(false);
                            hasShape(40);
                        } else if (!bonusGiven && !isLevelComplete() && !canContinue()) {
                            // No legal swap: side 0 reshuffles through state 11; the other side
                            // loses its turn first.
                            if (!skipIdle && noMoreSwaps()) {
                                this.pendingSwap = false;
                                this.pendingHint = false;
                                if (activeLane.getSlotIndex() == 0) {
                                    hasShape(11);
                                } else {
                                    // The inactive side gives up the turns the other side's stun
                                    // left it and its bonus turn, and play passes to the other
                                    // slot. Only if that side has no move either does the board
                                    // enter state 11.
                                    lastBonusTurn = -1;
                                    if (getSelectedPiece() != null) {
                                        getSelectedPiece().setTier(0);
                                    }
                                    autoPlay2 = false;
                                    advanceTurn(false);
                                    if (noMoreSwaps()) {
                                        hasShape(11);
                                    } else if (view != null && !this.loading && !bonusGiven) {
                                        SoundSettings.playSound("no_possible_moves", 3, 0, false);
                                        Messenger.createAtCell(view, -1, -1, -1, -1, 8, null, -1, activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
                                    }
                                }
                            } else {
                                if (view != null && this.boardActive) {
                                    TutorialLayer.startTutorial((GameHost) view);
                                }
                                if (cascading) {
                                    cascading = false;
                                    if (view != null && activeLane.getSlotIndex() == 0) {
                                        onCascadeFinished();
                                    }
                                } else if (this.pendingHint) {
                                    this.pendingHint = false;
                                    if (view != null && activeLane.getSlotIndex() == 0) {
                                        playLaneAnnouncement();
                                    }
                                }
                            }
                        }
                    }
                    // Pending score starts the 0.6-second announcement wait if the board stayed in
                    // state 2.
                    if (this.state == 2 && this.pendingScore > 0) {
                        announceTimer = 0.6F;
                    }
                }
            } else if (enteredState == 40) {
                enabled = true;
            } else if (enteredState == 3) {
                // A swap starts a new move: bonus turn cleared, tallies reset, side 0's chosen
                // moves cleared, cells updating and timers restarted.
                lastBonusTurn = -1;
                autoPlay2 = false;
                beginLevel("state_swap");
                if (activeLane.getSlotIndex() == 0) {
                    setTargetTileType((AttackConfig) null);
                    setNextMove((AttackConfig) null);
                    setAbility((Gear) null);
                }
                enabled = true;
                afterSwap();
            } else if (enteredState == 41) {
                // Ability swap: collects the transformable tiles of every line at both swapped
                // cells and the swapped triangle tiles, then waits one second.
                if (this.firstTile != null && this.pendingPieceB != null) {
                    int firstX = this.firstTile.getTile().getX();
                    int firstY = this.firstTile.getTile().getY();
                    int secondX = this.pendingPieceB.getTile().getX();
                    int secondY = this.pendingPieceB.getTile().getY();
                    SearchableArray matched = new SearchableArray().self();
                    // Searches the strongest shapes first, passing matched as the exclude list, so
                    // a tile already taken stops later searches.
                    checkMatchAt(secondX, secondY, 16, null, false, false, false, matched);
                    collectMatches(matched);
                    checkMatchAt(firstX, firstY, 16, null, false, false, false, matched);
                    collectMatches(matched);
                    checkMatchAt(secondX, secondY, 8, null, false, false, false, matched);
                    collectMatches(matched);
                    checkMatchAt(firstX, firstY, 8, null, false, false, false, matched);
                    collectMatches(matched);
                    checkMatchAt(secondX, secondY, -1, null, false, false, false, matched);
                    collectMatches(matched);
                    checkMatchAt(firstX, firstY, -1, null, false, false, false, matched);
                    collectMatches(matched);
                    TileIterator tileIterator = matched.toList();
                    while (tileIterator.hasNext()) {
                        Piece piece = tileIterator.next();
                        onTokenCollected(piece, "");
                        if (view != null) {
                            BlinkingSprite.create(piece.getEffect().getChild(0), 0, 0.02F, 0.0F, 0.02F, 131072);
                        }
                    }
                    if (this.firstTile.getType().triangle != null) {
                        onTokenCollected(this.firstTile, "");
                        if (view != null && this.firstTile.getEffect() != null) {
                            this.firstTile.getEffect().playClearEffect();
                        }
                    }
                    if (this.pendingPieceB.getType().triangle != null) {
                        onTokenCollected(this.pendingPieceB, "");
                        if (view != null && this.pendingPieceB.getEffect() != null) {
                            this.pendingPieceB.getEffect().playClearEffect();
                        }
                    }
                }
                stateAlpha = 1.0F;
                getCurrentPiece().clearSelection();
            } else if (enteredState == 4) {
                // Match search: runs queued effects, moves the line count into the move totals and
                // clears the previous batch.
                drainQueues();
                if (matchCount > 0) {
                    multiplier++;
                }
                difficulty += matchCount;
                matchCount = 0;
                clearActionQueue();
                clearAnimQueue();
                matchBuffer.clear();
                clearHint();
                tileSet.clear();
                if (this.firstTile != null && this.pendingPieceB != null) {
                    int firstX = this.firstTile.getTile().getX();
                    int firstY = this.firstTile.getTile().getY();
                    int secondX = this.pendingPieceB.getTile().getX();
                    int secondY = this.pendingPieceB.getTile().getY();
                    // After a swap only the two swapped cells are searched, fives first, then
                    // crosses, then the rest; after a drop the whole board is.
                    matchesAt(secondX, secondY, 16, true);
                    matchesAt(firstX, firstY, 16, true);
                    matchesAt(secondX, secondY, 8, true);
                    matchesAt(firstX, firstY, 8, true);
                    matchesAt(secondX, secondY, -1, true);
                    matchesAt(firstX, firstY, -1, true);
                } else {
                    checkAllTiles(16, true);
                    checkAllTiles(8, true);
                    checkAllTiles(-1, true);
                }
                // A swapped tile in a queued line sets currentMove or nextMove for side 0; a
                // triangle tile that matched nothing is collected alone and, with a view, plays
                // through state 5.
                if (this.firstTile != null && this.pendingPieceB != null) {
                    for (int i = 0; i < 2; i++) {
                        Piece piece;
                        if (i == 0) {
                            piece = this.firstTile;
                        } else {
                            piece = this.pendingPieceB;
                        }
                        boolean found = false;
                        ActionIterator actionIterator = this.actionQueue.toList();
                        while (actionIterator.hasNext()) {
                            if (actionIterator.next().containsEntry(piece)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            if (activeLane.getSlotIndex() == 0) {
                                if (i == 0) {
                                    setTargetTileType(piece.getType().color);
                                } else {
                                    setNextMove(piece.getType().color);
                                }
                            }
                        } else if (piece.getType().triangle != null) {
                            onTokenCollected(piece, "");
                            if (view != null && piece.getEffect() != null) {
                                piece.getEffect().playClearEffect();
                                if (this.state != 5) {
                                    hasShape(5);
                                }
                            }
                        }
                    }
                }
                // Without a view the board resolves at once in state 9.
                if (view == null) {
                    hasShape(9);
                } else {
                    ActionIterator actionIterator = this.actionQueue.toList();
                    while (actionIterator.hasNext()) {
                        TransitionAction move = actionIterator.next();
                        PlacementSpec cell = move.auxOwner;
                        Action effect = move.listener;
                        if (effect != null && effect.dropBlockers && cell != null && cell.getX() != -1 && cell.getY() != -1) {
                            // trigger every tile effect around the blocker-dropping cell
                            for (int row = cell.getY() - 1; row <= cell.getY() + 1; row++) {
                                for (int col = cell.getX() - 1; col <= cell.getX() + 1; col++) {
                                    Piece piece = getTile(col, row);
                                    if (piece != null && piece.getEffect() != null) {
                                        piece.getEffect().playRefreshEffect();
                                        if (this.state != 6) {
                                            hasShape(6);
                                        }
                                    }
                                }
                            }
                            if (this.state == 6) {
                                Messenger.createAtCell(view, cell.getX(), cell.getY(), -1, -1, 10, null, -1, activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
                            }
                        }
                    }
                    // When no effect state was entered, the board waits for the transitions in
                    // state 8.
                    if (this.state == 4) {
                        hasShape(8);
                    }
                }
            } else if (enteredState == 5) {
                // States 5, 6 and 7 are short effect waits of 0.2, 0.3 and 0.4 seconds; the
                // timeouts move 5 and 6 to 8 and 7 to 14.
                stateAlpha = 0.2F;
            } else if (enteredState == 6) {
                stateAlpha = 0.3F;
            } else if (enteredState == 7) {
                stateAlpha = 0.4F;
            } else if (enteredState == 8) {
                if (debugLog) {
                    StringUtils.logMessage(String.valueOf(Clock.millis()) + " enter STATE_MATCH2");
                }
            } else if (enteredState == 9) {
                // Resolves every queued line, then the held wildcard tiles, then spawns the
                // replacement tokens and clears those that make a line.
                hintSlot = null;
                restoreCounts();
                ActionIterator actionIterator = this.actionQueue.toList();
                while (actionIterator.hasNext()) {
                    resolveMove(actionIterator.next());
                }
                if (tileSet.size() > 0) {
                    TileIterator tileIterator = tileSet.toList();
                    while (tileIterator.hasNext()) {
                        resolvePiece(tileIterator.next(), false, null, false, true, true);
                    }
                    tileSet.clear();
                }
                refreshPieces();
                if (getCurrentPiece().getSelectedKind() == 3) {
                    getCurrentPiece().clearSelection();
                }
                clearPendingState();
                int spawnedCount = 0;
                if (animQueue.size() > 0) {
                    SearchableArray spawned = null;
                    SimpleActionIterator spawnIterator = animQueue.toList();
                    while (spawnIterator.hasNext()) {
                        SimpleAction simpleAction = spawnIterator.next();
                        Piece oldPiece = getTile(simpleAction.owner.getX(), simpleAction.owner.getY());
                        if (oldPiece != null) {
                            oldPiece.resetPooled();
                        }
                        Piece piece = Piece.create(this, simpleAction.owner, simpleAction.source, 0.0F, 0.0F);
                        if (simpleAction.source.makesMatch) {
                            if (spawned == null) {
                                spawned = new SearchableArray().self();
                            }
                            spawned.add(piece);
                        }
                    }
                    clearHint();
                    if (spawned != null) {
                        spawnedCount = spawned.size();
                        removeTokens(spawned, -1, true, false, 0, true, "");
                        spawned.clear();
                    }
                }
                // No lines and no spawned clears: an announcement through state 10 when side 0
                // cascaded on a shown board before the bonus phase, idle otherwise.
                if (matchCount == 0 && spawnedCount == 0) {
                    if (view != null && getGoalProgress() == 0 && multiplier > 0 && !bonusGiven) {
                        hasShape(10);
                    } else {
                        hasShape(2);
                    }
                } else if (view != null && hintSlot != null && hintSlot.isReady() && GameState.getBoosterValue(32) < 1 && this.level.getLevel().levelNumber < 31) {
                    GameState.setBoosterValue(32, 1);
                    view.updateAll();
                    bonusTile = Piece.create(this, cellAt(hintSlot.getCellX(), hintSlot.getCellY()), BoardRules.getTokenById(52), 0.0F, 0.0F);
                    SearchableArray spawned = new SearchableArray().self();
                    spawned.add(bonusTile);
                    TutorialLayer.startTutorialAt(view, 4, spawned);
                }
            } else if (enteredState == 10) {
                // Grades the move by the level's goal. Example: a score goal with 12000 points
                // this move gives tier 2; with no tier the board returns to 2 at once.
                announceKind = 0;
                if (difficulty > 0) {
                    int scoreMode = this.level.getLevel().goalType;
                    if (scoreMode == 1) {
                        if (runsOfSix >= 24000) {
                            announceKind = 4;
                        } else if (runsOfSix >= 16000) {
                            announceKind = 3;
                        } else if (runsOfSix >= 10000) {
                            announceKind = 2;
                        } else if (runsOfSix >= 6000) {
                            announceKind = 1;
                        }
                    } else if (scoreMode == 2) {
                        if (bonusScore >= 26) {
                            announceKind = 4;
                        } else if (bonusScore >= 18) {
                            announceKind = 3;
                        } else if (bonusScore >= 12) {
                            announceKind = 2;
                        } else if (bonusScore >= 8) {
                            announceKind = 1;
                        }
                    } else if (scoreMode == 3) {
                        if (goalCounter >= 7) {
                            announceKind = 4;
                        } else if (goalCounter >= 5) {
                            announceKind = 3;
                        } else if (goalCounter >= 3) {
                            announceKind = 2;
                        } else if (goalCounter >= 2) {
                            announceKind = 1;
                        }
                    } else if (scoreMode != 4) {
                        if (scoreMode == 5) {
                            if (runsOfFive >= 13) {
                                announceKind = 4;
                            } else if (runsOfFive >= 9) {
                                announceKind = 3;
                            } else if (runsOfFive >= 6) {
                                announceKind = 2;
                            } else if (runsOfFive >= 4) {
                                announceKind = 1;
                            }
                        } else if (scoreMode != 6 && this.level.getLevel().combatMode && StringUtils.arrayLength(this.counters) > 1) {
                            if (bestRun >= 26) {
                                announceKind = 4;
                            } else if (bestRun >= 18) {
                                announceKind = 3;
                            } else if (bestRun >= 12) {
                                announceKind = 2;
                            } else if (bestRun >= 8) {
                                announceKind = 1;
                            }
                        }
                    }
                }
                if (announceKind == 0) {
                    hasShape(2);
                }
            } else if (enteredState == 11) {
                stateAlpha = 1.0F;
                enabled = false;
                if (view != null && !this.loading && !bonusGiven) {
                    Messenger.createAtCell(view, -1, -1, -1, -1, 4, null, -1, activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
                    SoundSettings.playSound("no_possible_moves", 3, 0, false);
                }
                if (view != null && activeLane.getSlotIndex() == 0) {
                    this.pendingSwap = true;
                }
            } else if (enteredState == 12) {
                collectTiles(false, false, false);
                beginLevel("state_clear");
                if (view != null) {
                    if (parent == null) {
                        parent = new Board().load(this.level, null);
                        bonusTiles = new SearchableArray[this.level.getWidth() * this.level.getHeight()];
                    }
                    if (pending == null) {
                        pending = new Board().load(this.level, null);
                        pending.isPreview = true;
                        pending.bonusTiles = bonusTiles;
                    }
                }
                if (parent != null) {
                    beginSearch();
                    int attempts = 0;
                    // reshuffle until the board has a possible move, giving up after 200 tries
                    while (true) {
                        if (++attempts >= 200) {
                            overflowed = true;
                            hasShape(25);
                        } else {
                            parent.copyStateFrom(this);
                            // A copy spawns no pieces; the reshuffle boards refill the board.
                            parent.spawnEnabled = true;
                            // Settling the parent refills it; the saved types then go back to
                            // their cells, and a board still without a swap is tried again.
                            parent.settle();
                            parent.restoreTypes(snapshotBoard);
                            if (parent.noMoreSwaps()) {
                                continue;
                            }
                            // The per-cell queues are emptied before pending spawns, so the shown
                            // board draws only this attempt's tokens.
                            for (int row = 0; row < this.level.getHeight(); row++) {
                                for (int col = 0; col < this.level.getWidth(); col++) {
                                    SearchableArray cellTiles = bonusTiles[this.level.getWidth() * row + col];
                                    if (cellTiles != null) {
                                        cellTiles.clear();
                                    }
                                }
                            }
                            pending.copyStateFrom(this);
                            pending.spawnEnabled = true;
                            pending.collectTiles(false, false, false);
                            pending.settle();
                            // The queued pending pieces take parent's types, so the shown board
                            // refills into parent's layout.
                            pending.copyTypesFrom(parent);
                        }
                        endSearch();
                        break;
                    }
                }
                if (this.state != 25 && this.pendingSwap) {
                    this.pendingSwap = false;
                    this.pendingHint = true;
                }
                getPlayerCount();
                if (!bonusGiven) {
                    enabled = true;
                }
            } else if (enteredState == 13) {
                Piece firstPiece = getTile(pendingX1, pendingY1);
                Piece secondPiece = getTile(pendingX2, pendingY2);
                if (firstPiece != null) {
                    firstPiece.setState(9);
                }
                if (secondPiece != null) {
                    secondPiece.setState(9);
                }
                Action effect = firstPiece.resolveMove(secondPiece);
                if (effect == null) {
                    effect = secondPiece.resolveMove(firstPiece);
                }
                if (effect != null && effect.effectType != -1) {
                    applyAction(effect, secondPiece.getType(), secondPiece.getTile());
                }
                clearPendingState();
                if (hasBonus) {
                    hasShape(31);
                } else {
                    hasShape(14);
                }
            } else if (enteredState == 14) {
                if (this.activeAnimator != null && animating2) {
                    applySettings();
                    animating2 = false;
                } else if (animator != null && blockedDrop) {
                    if (this.boardListener != null) {
                        RandomUtil.seed = lastY;
                    }
                    blockedDrop = false;
                }
                this.dropFrames = 0;
                enabled = true;
            } else if (enteredState == 32) {
                if (view != null) {
                    if (this.firstTile != null && this.pendingPieceB != null) {
                        Piece piece = this.firstTile;
                        if (swapDirection == 2) {
                            piece = this.pendingPieceB;
                        }
                        float delay = view.distanceTo(piece) / 301.5F * scoreRatio;
                        if (delay < 0.1F) {
                            delay = 0.1F;
                        } else if (delay > 0.9F) {
                            delay = 0.9F;
                        }
                        stateAlpha = 0.1F * delayScale + delay;
                        view.playTileEffect(piece, delay, true);
                    } else {
                        stateAlpha = 0.1F;
                    }
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 33) {
                if (view != null) {
                    stateAlpha = 0.22F * scoreRatio;
                    if (this.firstTile != null && this.pendingPieceB != null) {
                        Piece secondPiece = this.pendingPieceB;
                        Piece piece = swapDirection == 2 ? this.firstTile : secondPiece;
                        view.playTileEffect(piece, 0.32F * scoreRatio, false);
                    }
                } else {
                    stateAlpha = 0.1F;
                }
                if (this.firstTile != null) {
                    this.firstTile.setHidden(true);
                }
            } else if (enteredState == 34) {
                if (view != null) {
                    float delay = view.getDistanceTo(bonusSlot) / 301.5F * scoreRatio;
                    if (delay < 0.1F) {
                        delay = 0.1F;
                    } else if (delay > 0.9F) {
                        delay = 0.9F;
                    }
                    stateAlpha = 0.1F * delayScale + delay;
                    view.spawnEffectAt(bonusSlot, delay);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 35) {
                if (view != null) {
                    stateAlpha = 0.75F * delayScale;
                    getCurrentPiece().setAbilityUsed(bonusSlot, true);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState == 36) {
                if (view != null) {
                    stateAlpha = 0.1F;
                    EffectPlayer.playEffect(1100, null, null, null);
                } else {
                    stateAlpha = 0.1F;
                }
            } else if (enteredState != 15) {
                // Win: with a view the results and victory play; headless goes straight to 50.
                if (enteredState == 20) {
                    if (view != null) {
                        GameState.scheduleSave(true);
                        view.prepareResults();
                        view.playVictory();
                    } else {
                        hasShape(50);
                    }
                } else if (enteredState == 50) {
                    beginLevel("state_par_start");
                    if (this.activeAnimator != null) {
                        dispatchPlayback(5, -1, -1, -1, -1, -1);
                    }
                    setBonusLevel(1);
                    if (this.level.getLevel().turnLimit != -1) {
                        bonusTotal = getRemainingMoves2();
                    } else if (this.level.getLevel().combatMode) {
                        bonusTotal = this.level.getCells()[0].getHealth() / 5;
                    }
                    if (bonusTotal > 0) {
                        bonusStep = 1;
                        stateAlpha = 0.01F;
                        tileBatch.clear();
                        for (int row = 0; row < this.level.getHeight(); row++) {
                            for (int col = 0; col < this.level.getWidth(); col++) {
                                Piece piece = getTile(col, row);
                                if (piece != null && piece.getType().triangle != null) {
                                    tileBatch.add(piece);
                                }
                            }
                        }
                        if (view != null) {
                            if (!SoundManager.isDisabled()) {
                                MusicController2.playTrack("bonus_sound_effect", false);
                                SoundSettings.playSound("announcement_smashing", 3, 0, false);
                            }
                            view.skipIntro();
                        }
                    } else {
                        hasShape(22);
                    }
                    if (view != null) {
                        EffectPlayer.playEffect(1100, null, null, null);
                    }
                } else if (enteredState == 21) {
                    stateAlpha = 0.01F;
                } else if (enteredState == 51) {
                    stateAlpha = 0.2F;
                    if (this.activeAnimator != null) {
                        dispatchPlayback(6, -1, -1, -1, -1, -1);
                    }
                } else if (enteredState == 22) {
                    if (view != null) {
                        EffectPlayer.playEffect(1100, null, null, null);
                    }
                    Piece[] candidates = new Piece[this.level.getWidth() * this.level.getHeight()];
                    SearchableArray toSmash = new SearchableArray().self();
                    int candidateCount = 0;
                    for (int row = 0; row < this.level.getHeight(); row++) {
                        for (int col = 0; col < this.level.getWidth(); col++) {
                            Piece piece = getTile(col, row);
                            if (piece != null && piece.isBusy() == 0 && piece.getType().triangle != null) {
                                candidates[candidateCount] = piece;
                                candidateCount++;
                                if (piece.isLocked()) {
                                    toSmash.add(piece);
                                }
                            }
                        }
                    }
                    if (candidateCount > 0) {
                        if (toSmash.size() == 0) {
                            toSmash.add(candidates[(int) scaleValue((float) candidateCount)]);
                        }
                        if (matchVoiceIndex < 10) {
                            SoundSettings.playSound("match3_0" + String.valueOf(matchVoiceIndex), 3, 0, false);
                        } else if (matchVoiceIndex <= 11) {
                            SoundSettings.playSound("match3_" + String.valueOf(matchVoiceIndex), 3, 0, false);
                        } else {
                            SoundSettings.playSound("match3_top", 3, 0, false);
                            matchVoiceIndex = 10;
                        }
                        matchVoiceIndex++;
                        removeTokens(toSmash, -1, true, false, 0, true, "");
                        enabled = true;
                        stateAlpha = 0.25F;
                        // When every candidate went in this pass the board drops; otherwise the
                        // 0.25-second timeout repeats state 22.
                        if (toSmash.size() == candidateCount) {
                            hasShape(14);
                        }
                    } else {
                        hasShape(23);
                    }
                } else if (enteredState == 16) {
                    if (view != null && !view.isFinished()) {
                        hasHint = false;
                        lastBonusTurn = -1;
                        autoPlay2 = false;
                        if (getGoalProgress() != 0) {
                            this.idleTicks++;
                            activeLane = this.level.getPartySlots()[0];
                            if (StringUtils.arrayLength(this.level.getPartySlots()) == 2) {
                                inactiveLane = this.level.getPartySlots()[1];
                            }
                            if (highlightAll) {
                                refreshPieces();
                            }
                            clearHint();
                        }
                        getOverlay();
                        view.setPhase(64);
                    } else {
                        hasShape(25);
                    }
                } else if (enteredState == 25) {
                    if (this.pendingScore > 0) {
                        announceTimer = 0.6F;
                        hasShape(24);
                    } else {
                        if (view != null) {
                            EffectPlayer.playEffect(1100, null, null, null);
                        }
                        bonusGiven = true;
                        updateChainLevel();
                        boostActive = isLevelComplete();
                        if (this.activeAnimator != null) {
                            dispatchPlayback(7, -1, -1, -1, -1, -1);
                        }
                        logLevelOver(false, 0, 0);
                    }
                }
            }
        }
        return 0;
    }

    static SearchableArray sharedTiles = new SearchableArray().self();

    /**
     * Sets needsRefresh and pushes idleTime to one second before the current step's wait ends, so
     * the step plays soon.
     */
    public final int update(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        if (this.boardListener != null) {
            if (this.minTime > 0f) {
                if (this.idleTime < this.minTime - 1f) {
                    this.idleTime = this.minTime - 1f;
                }
            } else if (this.idleTime < this.boardListener.durationMs * 0.001f - 1f) {
                this.idleTime = this.boardListener.durationMs * 0.001f - 1f;
            }
        }
        return 0;
    }

    /**
     * The cell a tile at (col, row) moves into along the level's gravity.
     */
    public final PlacementSpec getCellAt(int col, int row) {
        return this.findCellBetween(col, row, this.level.getMoveCount(), this.level.getStartCount());
    }

    /**
     * Jumps the replay to a step, clamped to 1 through maxStage + 1, with the turn counter one
     * below it.
     */
    public final int setStage(int stage) {
        if (!this.bonusGiven && this.state == 2 && stage != this.playbackIndex) {
            this.playbackIndex = stage;
            if (this.playbackIndex < 1) {
                this.playbackIndex = 1;
            } else if (this.playbackIndex > this.maxStage + 1) {
                this.playbackIndex = this.maxStage + 1;
            }

            this.count = this.playbackIndex - 1;

            this.goalMet = false;
            this.elapsed = 0f;
            this.hintShown = false;
            this.cascading2 = false;
            this.settled = false;

            this.boardListener = this.animator.steps.get(this.playbackIndex);
            this.update(true);
        }
        return 0;
    }

    /**
     * Next token for an empty cell: the front of the cell's queue when parent is set, then
     * scripted tokens, then random draws. In the bonus phase random draws without a transform
     * token are rejected and drawn again.
     */
    public final TokenData pollPiece(int col, int row) {
        if (this.parent != null) {
            SearchableArray queued = this.bonusTiles[this.level.getWidth() * row + col];
            if (queued != null && !queued.isEmpty()) {
                Piece piece = queued.get(0);
                queued.removeAt(0);
                return piece.getType();
            }
        }

        TokenData token;
        if (this.levelData == null || this.levelData.size() <= 0) {
            // once the bonus is given, only tokens carrying a bonus are accepted
            do {
                token = this.level.getCurrentKey();
            } while (this.bonusGiven && token.transformToken == null);
            return token;
        }

        token = this.levelData.get(0);
        this.levelData.removeAt(0);
        if (this.levelData.size() == 0) {
            // Once the scripted tokens are used up the seed restarts from the clock.
            RandomUtil.seed = MiscUtils.millis();
        }
        return token;
    }

    public final GameBoard2 getLevel() {
        return this.level;
    }

    public final int getScore(int blockerId) {
        return this.scores[BoardRules.getBlockerById(blockerId).gridX];
    }

    /**
     * True when the level's goal is met. While replaying, player steps count as not complete and
     * newer scripts give the recorded result; while paused or locked it returns true. On a combat
     * level an opponent at zero effective health also completes it, even with the goal unmet.
     */
    public final boolean isLevelComplete() {
        boolean complete = true;
        boolean goalReached = false;
        if (!this.paused && !this.locked) {
            if (this.boardListener != null) {
                if (this.boardListener.action < 5) {
                    return false;
                }
                if (this.animator.version >= 4) {
                    return this.boardListener.completed;
                }
            }

            int goalType = this.level.getLevel().goalType;
            goalCheck: {
                if (goalType == 1) {
                    if (this.getTotalPoints() >= this.level.getLevel().scoreGoal) {
                        goalReached = true;
                    }
                } else {
                    if (goalType == 2) {
                        int goalCount = StringUtils.arrayLength(this.level.getLevel().collectGoals);
                        for (int index = 0; index < goalCount; index++) {
                            if (this.counters[0].getSkillLevel(index) < this.level.getLevel().collectGoals[index].count) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 3) {
                        BlockSpec[] goals = this.level.getLevel().clearGoals;
                        int goalIndex = 0;
                        int index = 0;
                        while (index < StringUtils.arrayLength(goals)) {
                            BlockSpec goal = goals[index];
                            index++;
                            if (this.collected[BoardRules.getBlockerById(goal.blockId).gridX] < this.level.getCount(goalIndex)) {
                                break goalCheck;
                            }
                            goalIndex++;
                        }
                    } else if (goalType == 4) {
                        BlockSpec[] goals = this.level.getLevel().fillGoals;
                        for (int index = 0; index < StringUtils.arrayLength(goals); index++) {
                            BlockSpec goal = goals[index];
                            if (this.addedByType[BoardRules.getBlockerById(goal.blockId).gridX] < goal.count) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 5) {
                        BlockSpec[] goals = this.level.getLevel().numGoals;
                        for (int index = 0; index < StringUtils.arrayLength(goals); index++) {
                            BlockSpec goal = goals[index];
                            int amount = this.countByType[BoardRules.getBlockerById(goal.blockId).gridX];
                            if ((goal.maxCount != -1 && amount > goal.maxCount) || (goal.minCount != -1 && amount < goal.minCount)) {
                                break goalCheck;
                            }
                        }
                    } else if (goalType == 6) {
                        int goalCount = StringUtils.arrayLength(this.level.getLevel().collectGoals);
                        for (int index = 0; index < goalCount; index++) {
                            if (this.counters[0].getItemLevel(index) < this.level.getLevel().collectGoals[index].count) {
                                break goalCheck;
                            }
                        }
                    } else {
                        break goalCheck;
                    }
                    goalReached = true;
                }
            }

            // in versus mode a defeated opponent also completes the level
            if (goalReached || !this.level.getLevel().combatMode || StringUtils.arrayLength(this.counters) <= 1 || this.counters[1].getEffectiveHealth() != 0) {
                complete = goalReached;
            }
        }
        return complete;
    }

    /**
     * The pure line test at one cell; with an active move it tries each other colour and stops at
     * the first line.
     */
    public final boolean hasValidMove(int col, int row) {
        boolean v1 = false;
        if (this.activeMove == null) {
            return this.checkMatchAt(col, row, -1, null, false, false, false, null);
        }

        TokenSlot[] v3 = this.level.getLevel().tokens;
        int v4 = StringUtils.arrayLength(v3);
        int v2 = 0;
        while (v2 < v4) {
            AttackConfig v0 = v3[v2].token.color;
            if ((v0 != this.activeMove) && (this.checkMatchAt(col, row, -1, v0, false, false, false, null))) {
                v1 = true;
                break;
            }

            ++v2;
        }

        return v1;
    }

    public final int getMode() {
        return this.state;
    }

    /**
     * Chooses an ability slot for the delayed use in state 34, only on an active board.
     */
    public final int setPendingAction(int action) {
        if (this.isBoardActive()) {
            this.bonusSlot = action;
            this.hasShape(34);
        }

        return 0;
    }

    public final boolean isSelected(int col, int row) {
        return (this.lastSwapIndex == col) && (this.selY == row);
    }

    public final int getCollectedCount(int blockerId) {
        return this.collected[BoardRules.getBlockerById(blockerId).gridX];
    }

    /**
     * Selects a tile, hides it and plays a sound that depends on the view's state.
     */
    public final int selectTile(int col, int row) {
        this.lastSwapIndex = col;
        this.selY = row;

        if (this.isOver()) {
            Piece v0 = this.getTile(this.lastSwapIndex, this.selY);
            if (v0 != null) {
                v0.setHidden(true);
                if (this.view != null) {
                    if (this.getOverlay().getState() == 41) {
                        SoundSettings.playSound("swap_token_highlight", 3, 0, false);

                        EffectPlayer.play(1100, null, null, null);
                        TutorialLayer.startTutorial(this.view);
                    } else if (this.getOverlay().getState() == 31) {
                        SoundSettings.playSound("swap_token_highlight", 3, 0, false);
                    } else {
                        SoundSettings.playSound("button_1", 3, 0, false);
                    }
                }
            }
        }

        return 0;
    }

    public final BattleScreen getOverlay() {
        return this.view;
    }

    public final int setTurnsTaken(int turns) {
        this.idleTicks = turns;
        return 0;
    }

    /**
     * A finger lifted off the token at col,row. After a tap the board still waits for the move
     * (state 2): the token is selected, or swapped with the selected neighbour. After a drag the
     * swap that onDrag made is still playing out or bouncing back: the release only ends the drag,
     * and leaves no token selected.
     */
    public final int onTileReleased(int col, int row) {
        if (this.state == 2) {
            this.attemptSwap(col, row);
        } else {
            this.clearHint();
        }
        return 0;
    }

    /**
     * Handles a tap while the board waits for a move: with no selection the tile is selected; with
     * one, the tap becomes a swap, a swap-power use, or a refused move, and the selection ends.
     */
    public final int attemptSwap(int col, int row) {
        boolean v5 = true;
        if (this.isOver()) {
            if (this.getOverlay() != null && this.getOverlay().getState() == 41 && (this.lastSwapIndex != col || this.selY != row)) {
                // In swap-power mode (view state 41) a second, different tile goes to isSameCell,
                // which swaps any two tiles.
                if (!this.isSameCell(col, row, this.lastSwapIndex, this.selY)) {
                    SoundSettings.playSound("invalid_move", 3, 0, false);

                    Piece v0 = this.getTile(this.lastSwapIndex, this.selY);
                    Piece v1_1 = this.getTile(col, row);
                    if ((v0 != null) && (v0.getEffect() != null)) {
                        v0.getEffect().invalidateRating("", 0.1f, 0.03f);
                    }

                    if ((v1_1 != null) && (v1_1.getEffect() != null)) {
                        v1_1.getEffect().invalidateRating("", 0.1f, 0.03f);
                    }
                } else {
                    // The swap power is spent, and the battle takes the player's turn again. Back in
                    // state 21 each power's use this turn is cleared, so the uses made this turn,
                    // the swap's among them, are put back.
                    this.getCurrentPiece().canUsePower(this.getOverlay().getAbilityValue());
                    int[] uses = new int[GameState.getBoosterCount()];
                    for (int i = 0; i < uses.length; i++) {
                        uses[i] = GameState.getBoosterSlot(i).getUsesThisTurn();
                    }
                    this.getOverlay().onPowerButton(this.getOverlay().pendingSlot, false);
                    for (int i = 0; i < uses.length; i++) {
                        GameState.getBoosterSlot(i).setUsesThisTurn(uses[i]);
                    }
                }
            } else if (MathUtil.abs(this.lastSwapIndex - col) + MathUtil.abs(this.selY - row) == 1) {
                boolean v4 = false;
                int v2 = -1;
                if (this.getOverlay() != null && this.getOverlay().getState() == 41) {
                    v2 = this.getOverlay().getAbilityValue();
                    v4 = true;
                }

                boolean result = this.trySwap(col, row, this.lastSwapIndex, this.selY, false, v4, v2, 1);
                if (this.getOverlay() != null && this.getOverlay().getState() == 31) {
                    BattleScreen v0_3 = this.getOverlay();
                    if (result) {
                        v5 = false;
                    }

                    if (v5) {
                        v0_3.cancelSelection();
                    }
                }
            } else if (this.getOverlay() != null) {
                SoundSettings.playSound("invalid_move", 3, 0, false);

                Piece v0_1 = this.getTile(this.lastSwapIndex, this.selY);
                Piece v1 = this.getTile(col, row);
                if ((v0_1 != null) && (v0_1.getEffect() != null)) {
                    v0_1.getEffect().invalidateRating("", 0.1f, 0.03f);
                }

                if ((v1 != null) && (v1.getEffect() != null)) {
                    v1.getEffect().invalidateRating("", 0.1f, 0.03f);
                }

                if (this.getOverlay().getState() == 31) {
                    this.getOverlay().cancelSelection();
                }
            }

            this.clearHint();
        } else {
            this.selectTile(col, row);
        }

        return 0;
    }

    public final AttackConfig getSelectedType() {
        return this.activeMove;
    }

    /**
     * Continue after losing: heals side 0, gives back moves, returns to state 2 and keeps the
     * current tile types for later reshuffles. The saves shift: the current save becomes
     * undoneBoard and the newer one the save the mulligan returns to. Example: 18 moves used with
     * 5 given back leaves 13.
     */
    public final int finishTurn(int healAmount, int refundMoves) {
        ++this.continues;

        if (healAmount > 0) {
            this.getCounters()[0].adjustHealth(healAmount, true);
        }

        if (refundMoves > 0) {
            this.setTurnsTaken(this.getMovesUsed() - refundMoves);
        }

        this.hasShape(2);
        this.snapshotPieces();

        this.undoneBoard = this.nextSnapshot;
        this.nextSnapshot = this.queuedSnapshot;
        this.queuedSnapshot = null;
        return 0;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Fills each playable cell where parent has a tile and pending none, using parent's type, and
     * shows it.
     */
    public final int syncTiles() {
        this.dirty = false;

        for (int v4 = 0; v4 < this.level.getHeight(); v4++) {
            for (int v3 = 0; v3 < this.level.getWidth(); v3++) {
                PlacementSpec v2 = this.cellAt(v3, v4);
                if (v2 != null) {
                    Piece v0 = this.parent.getTile(v3, v4);
                    Piece v1 = this.pending.getTile(v3, v4);
                    if ((v0 != null) && (v1 == null)) {
                        Piece v0_1 = Piece.create(this, v2, v0.getType(), 0f, 0f);
                        this.setTile(v3, v4, v0_1);
                        v0_1.getEffect().show(true);
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Adds collected boosters to both saves, so a later restoreCounters, which raises each count
     * to the saved one, keeps them.
     */
    public final int addCollected(int slot, int amount) {
        if (this.nextSnapshot != null) {
            this.nextSnapshot.bonusCounts[slot] += amount;
        }

        if (this.queuedSnapshot != null) {
            this.queuedSnapshot.bonusCounts[slot] += amount;
        }

        return 0;
    }

    public final boolean isStopped() {
        return this.locked || this.over;
    }

    /**
     * 1 on combat levels once side 0 has no effective health.
     */
    public final int getFreeMoveFlag() {
        return (this.level.getLevel().combatMode) && (this.counters[0].getEffectiveHealth() == 0) ? 1 : 0;
    }

    /**
     * Moves left after used and extra moves, never below 0; 1 without a turn limit. Example: limit
     * 20 with 18 used and 3 extra gives 0.
     */
    public final int getRemainingMoves2() {
        int v0 = 1;
        if (this.level.getLevel().turnLimit != -1) {
            int v1 = this.level.getLevel().turnLimit - (this.idleTicks + this.bonusMoves);
            if (v1 >= 0) {
                v0 = v1;
            } else {
                v0 = 0;
            }
        }

        return v0;
    }

    /**
     * Active slot index, or -1 before a lane is set; callers use 0 for the player's side.
     */
    public final int getGoalProgress() {
        return this.activeLane != null ? this.activeLane.getSlotIndex() : -1;
    }

    /**
     * 1 when moves are up on a limited level, except while side 0 has a bonus turn pending.
     */
    public final int getOutOfMovesFlag() {
        return (this.level.getLevel().turnLimit != -1) && (this.getRemainingMoves2() <= 0) && ((this.getGoalProgress() != 0) || (this.lastBonusTurn == -1)) ? 1 : 0;
    }

    /**
     * True when play is over or must stop: the level was marked over, the player is out of moves
     * or health, or a newer recording says it ended.
     */
    public final boolean canContinue() {
        boolean v0 = true;
        if (!this.over) {
            if (this.boardListener != null) {
                if (this.boardListener.action < 5) {
                    return false;
                }
                if (this.animator.version >= 4) {
                    if (this.boardListener.completed) {
                        v0 = false;
                    }

                    return v0;
                }
            }

            if ((this.getFreeMoveFlag() == 0) && (this.getOutOfMovesFlag() == 0)) {
                v0 = false;
            }
        }

        return v0;
    }

    /**
     * The inactive side's character, or null on one-character levels.
     */
    public final CharacterState getSelectedPiece() {
        return StringUtils.arrayLength(this.counters) == 2 ? this.counters[this.inactiveLane.getSlotIndex()] : null;
    }

    /**
     * 0 only when no bonus turn is pending, the level has hitBonus and the inactive character's
     * tier is 0; 1 otherwise.
     */
    public final int getBonusFlag() {
        return (this.lastBonusTurn == -1) && (this.level.getLevel().hitBonus) && (this.getSelectedPiece() != null) && (this.getSelectedPiece().getTier() == 0) ? 0 : 1;
    }

    public final CharacterState getCurrentPiece() {
        return this.counters[this.activeLane.getSlotIndex()];
    }

    /**
     * Turn number, counted from baseIndex when it is set.
     */
    public final int getDisplayIndex() {
        return this.baseIndex == -1 ? this.count : this.count - this.baseIndex;
    }

    public final float getTime() {
        return RandomUtil.next();
    }
    public final int getStageCount() {
        return this.maxStage + 1;
    }
    /**
     * Queued lines, replacement tokens and effects still waiting.
     */
    public final int getActiveActions() {
        return this.actionQueue.size() + this.animQueue.size() + this.effects.size();
    }
    public final boolean isBusy() {
        return getActiveActions() != 0;
    }
    public final boolean isPaused() {
        return this.paused;
    }

    public final boolean isReady() {
        return this.boardActive && !this.loading;
    }

    /**
     * Input waits while cells update or play has stopped.
     */
    public final boolean isInputLocked() {
        return this.enabled || this.isStopped();
    }

    /**
     * Health that side 0 is about to lose: a negative pending change not yet applied.
     */
    public final int getPendingDamage() {
        if (StringUtils.arrayLength(this.counters) == 0 || this.counters[0].pendingHealth >= 0) {
            return 0;
        }
        return -this.counters[0].pendingHealth;
    }

    /**
     * The first ability of side 0 that can be used now, or -1 when none is, or when side 0 is not
     * waiting for its move.
     */
    public final int getBonusColor() {
        if (StringUtils.arrayLength(this.counters) == 0 || this.state != 2 || this.getGoalProgress() != 0) {
            return -1;
        }
        CharacterState player = this.counters[0];
        for (int i = 0; i < StringUtils.arrayLength(player.abilities); i++) {
            if (player.canUseAbility(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True while a move is still being played out: the board has left idle state 2 before the
     * bonus phase, or pieces are still moving.
     */
    public final boolean isResolving() {
        return this.state != 2 && !this.bonusGiven || this.enabled;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    public final int beginAction() {
        this.animating = true;
        return 0;
    }

    public final int endAction() {
        this.animating = false;
        return 0;
    }

    public final int endAbility() {
        this.activeAbility = null;
        return 0;
    }

    /**
     * Re-enters the idle state so its end-of-turn checks run once an action has finished.
     */
    public final int checkTurnEnd() {
        if (this.state == 2) {
            this.hasShape(2);
        }
        return 0;
    }

    public final boolean isRoundOver() {
        return this.isLevelComplete() || this.canContinue();
    }

    /**
     * True in side 1's turn while waiting in state 2 and play has not stopped.
     */
    public final boolean isThinking() {
        return this.getGoalProgress() == 1 && this.state == 2 && !this.isStopped();
    }

    public final int setPaused(boolean paused) {
        this.paused = paused;
        return 0;
    }

    /**
     * Abilities are allowed only in state 2 while no action plays.
     */
    public final boolean canUseAbility() {
        return this.state == 2 && !this.animating;
    }

    /**
     * True until the first continue.
     */
    public final boolean isFirstChapter() {
        return this.continues == 0;
    }

    public final int getActionIndex() {
        return this.bonusSlot;
    }

    public final TransitionActionList getPendingMoves() {
        return this.actionQueue;
    }

    public final int onCascadeFinished() {
        this.view.pulsePowerButtons();
        return 0;
    }

    /**
     * After a reshuffle that side 0 needed, tells the player its lane was out of moves.
     */
    public final int playLaneAnnouncement() {
        SoundSettings.playSound("no_possible_moves", 3, 0, false);
        Messenger.createAtCell(this.view, -1, -1, -1, -1, 16, null, -1, this.activeLane.getSlotIndex(), 0, 0, -1, "", null, null);
        return 0;
    }

    /**
     * Restarts the hint and suggestion timers when a swap starts a move.
     */
    public final int afterSwap() {
        this.getLives();
        this.getZoneIndex();
        return 0;
    }

    /**
     * Charges one extra used turn, which the moves counter then shows.
     */
    public final int incrementDaily() {
        this.bonusMoves++;
        return 0;
    }

    /**
     * The per-token tallies that clearPiece adds to start again for the batch about to resolve.
     */
    public final int restoreCounts() {
        for (int i = 0; i < BoardRules.tokenCount; i++) {
            this.tileRefs[i] = 0;
        }
        return 0;
    }

    public final int beginSearch() {
        this.loading = true;
        return 0;
    }

    public final int endSearch() {
        this.loading = false;
        return 0;
    }

    /**
     * The slot whose turn it is; TokenNode takes touches only while no AI plays it.
     */
    public final PartySlot getHintState() {
        return this.activeLane;
    }

    /**
     * A summoning ability plays its summon animation on the side's actor before it acts.
     */
    public final int summon(int side, Gear ability, CharacterData summoned) {
        if (this.view != null) {
            this.view.playActorAnimation(side, ability.animationExtra, 100, -1.0F, true);
        }
        return 0;
    }

    int damageDealt = 0;
}
