package com.solvelix.adventuresmash;

class Board {
    /**
     * These static scratch lists are shared by every Board instance, so their contents only hold
     * within a single call.
     */
    static SearchableArray tileBatch;
    static SearchableArray scratchTiles;
    static SearchableArray scratchTiles2;
    GameBoard2 level = null;                 // board definition
    Piece[] tiles = new Piece[0];            // flattened tile map
    Piece2[] pieces = new Piece2[0];         // 3 slots per tile
    int count = 0;
    int idleTicks = 0;
    CharacterState[] counters = new CharacterState[0];
    int score = 0;
    int hintCount = 0;
    boolean paused = false;
    boolean locked = false;
    PlaybackStep boardListener = null;
    PlaybackScript animator = null;
    int comboCount2 = 0;
    int bonusCount = 0;
    int[] collected = new int[GameData.blockerCount];
    int[] addedByType = new int[GameData.blockerCount];
    int[] countByType = new int[GameData.blockerCount];
    int state = 2;
    BattleScreen view = null;
    float idleTime = 0.0F;
    int frame = 0;
    boolean enabled = true;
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
    int baseIndex = -1;
    int comboCount = 0;
    int bestRun = 0;
    int[] scores = new int[GameData.blockerCount];
    /**
     * This starts empty and is sized to 72 on the first copy.
     */
    int[] cellHits = StringUtils.EMPTY_INTS;
    int goalCounter = 0;
    int runsOfFive = 0;
    FyStack pieceQueue = null;
    int multiplier = 0;
    int matchCount = 0;
    int difficulty = 0;
    int bonusScore = 0;
    int runsOfSix = 0;
    int runsOfFour = 0;
    int chainLength = 0;
    int[] tileRefs = new int[GameData.tokenCount];
    float speedFactor = 1.0F;
    SearchableArray tileSet = new SearchableArray().init();
    int animFrame = 0;
    FyStack matchBuffer = new FyStack().build();
    Piece2 heldPiece = null;
    TileGroup activeGroup = null;
    int selectedX = -1;
    int selectedY = -1;
    boolean bonusChecked = false;
    float bonusTimer = 0.0F;
    int bonusStage = 0;
    PlaybackScript introScript = null;
    boolean introPlayed = false;
    int reviveCount = 0;
    AttackConfig currentMove = null;
    AttackConfig nextMove = null;
    Gear gear = null;
    boolean cascading = false;
    boolean swapAnimating = false;
    boolean helpShown = false;
    float helpTimer = 0.0F;
    int helpStep = -1;
    boolean boardActive = false;
    int[] savedCounts = new int[GameData.blockerCount];
    boolean pendingSwap = false;
    boolean pendingHint = false;
    Board nextSnapshot = null;
    boolean loading = false;
    float scoreRatio = 1.0F;
    float delayScale = 1.0F;
    float minTime = 0.0F;
    int maxStage = 0;
    boolean isPreview = false;
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    int dropFrames = 0;
    boolean soundOn = true;
    SearchableArray[] bonusTiles = new SearchableArray[0];
    LevelData levelData = null;
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    Board queuedSnapshot = null;
    boolean outOfMoves = false;
    boolean overflowed = false;
    int selectedSlot = -1;
    boolean copying = false;                 // set while copyBoardFrom runs
    boolean highlightAll = false;
    boolean boostActive = false;
    int turnsValue = 0;
    float stateAlpha = 0.0F;
    int bonusTotal = 0;
    int bonusStep = 0;
    int targetIndex = -1;
    int collectedRange = 0;
    boolean needsRefresh = false;
    int playbackIndex = 0;
    boolean goalMet = false;
    boolean hintShown = false;
    boolean cascading2 = false;
    boolean settled = false;
    boolean blockedDrop = false;
    int lastY = 0;
    float elapsed = 0.0F;
    boolean bonusReady = false;
    Board undoneBoard = null;
    Piece bonusTile = null;
    boolean skipIdle = false;
    boolean lost = false;
    float activeTime = 0.0F;
    int continues = 0;

    // clears a single piece, awarding score and goal progress when clearLinked is set
    public final int clearPiece(Piece piece, boolean clearLinked, boolean earlyCheck, int points, Effect effect, boolean deferChain, boolean triggerSfx) {
        if (clearLinked) {
            boolean prevSelected = this.isSelected(piece);
            if (this.activeLane.getSlotIndex() == 0 && !prevSelected) {
                float scale = piece.getScale();
                int vp1 = (int)(piece.getMovePoints() * scale);
                int vp2 = earlyCheck ? 100 : 50;
                if (earlyCheck) {
                    vp1 *= 2;
                }
                // A nonzero points value from the caller is kept. At 0, the flat fallback vp2 (50,
                // or 100 on early check) applies only when the piece has no move points; otherwise
                // the bonus term is 0. With movePoints 0 and scale 1 the total is (0 + 50) / 2 =
                // 25.
                if (points == 0) {
                    points = vp1 == 0 ? vp2 : 0;
                }
                // Worked example: movePoints 10, scale 1.0, no early check and multiplier 0 give
                // vp1 = 10, with points forced to 0, so total = 1 * 10 / 2 = 5. With earlyCheck,
                // vp1 becomes 20 and the total 10; at multiplier 2 that is 30. The cast to int
                // truncates after the halving.
                int totalScore = (int)((this.multiplier + 1) * (vp1 + scale * points) / 2.0F);
                this.runsOfSix += totalScore;
                this.showScore(totalScore, piece.getTile().getX(), piece.getTile().getY(), 0, piece.getDefinition(), false);
            }
            if (piece != null) {
                // This is masked after the score block. The score above uses the caller's
                // earlyCheck, while goal progress and the queued action below only double when the
                // piece type is also matchable.
                earlyCheck = earlyCheck & piece.getType().matchable;
            }
            if (this.activeLane.getSlotIndex() == 0 && this.level.getLevel().goalType == 2 && !this.isSimulated()) {
                int slotIdx = 0;
                ColorCost[] entries = this.level.getLevel().colorCosts;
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
                                MoveEffect.createAtCell(this.view, piece.getTile().getX(), piece.getTile().getY(), -1, -1, 11, piece.getDefinition(), 0, 0, 1, slotIdx, -1, "", null, null);
                            }
                            // With a view, one effect per unit of range is spawned and the loop
                            // ends here, so upgradeSkill is only called when there is no view.
                            // Only the first colorCosts entry matching the piece's color counts,
                            // and slotIdx is that entry's position in the array.
                            break;
                        }
                        this.getCurrentPiece().upgradeSkill(slotIdx, range);
                        break;
                    }
                    ++slotIdx;
                }
            }
            if (!this.isSimulated()) {
                int range = piece.getRange();
                int factor = 1;
                if (earlyCheck) {
                    range *= 2;
                    factor = 2;
                }
                // tileBatch is static and shared by every Board. It holds exactly this one piece
                // when the action is created and is cleared again on the next call.
                tileBatch.clear();
                tileBatch.add(piece);
                this.queueEffect(ActionInstance.create(this, this.getCurrentPiece(), 4, 1, piece.getType().color, piece.getType().typeDef, range, 0, 0, tileBatch, null, factor), 0);
            }
            // prevSelected was read before the removal, so the tileRefs update below follows the
            // selection as it was when the piece was hit.
            this.removePiece(piece, false, effect, deferChain, true, true);
            if (!prevSelected) {
                this.tileRefs[piece.getType().index] += piece.getRange();
            }
            if (0 != 0) {
                piece.setType((TokenData) null);
            }
        } else {
            this.removePiece(piece, false, null, false, false, triggerSfx);
        }
        return 0;
    }

    // counts idle pieces of the given token type
    public final int countTokenPieces(TokenData targetType) {
        int count = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                // tiles is row-major and idx advances by width each row, so cell (x, y) is tiles[y
                // * width + x]. Only pieces in state 0 are counted.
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
                // Candidates skip busy pieces and pieces already of newType's color. Only
                // repeatable types can be converted.
                if (piece == null || piece.isBusy() != 0 || piece.getDefinition() == newType.color) continue;
                if (piece.getType().repeatable) {
                    scratchTiles2.add(piece);
                }
            }
        }
        // Picks are random without replacement. When there are fewer candidates than count, the
        // loop stops and the rest go unconverted. The method returns 0 either way.
        while (count > 0 && scratchTiles2.size() > 0) {
            int pick = (int)this.random((float)scratchTiles2.size());
            Piece targetPiece = scratchTiles2.get(pick);
            if (this.view != null) {
                // With a view the piece is put in state 7 and newType is passed to the effect.
                // Without a view the type changes immediately.
                targetPiece.setState(7);
                MoveEffect.createAtCell(this.view, targetPiece.getTile().getX(), targetPiece.getTile().getY(), -1, -1, 23, null, 0, 0, animType, extraArg, -1, "", null, newType);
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
        SearchableArray hit = new SearchableArray().init();
        int total = 0;
        int idx = 0;
        for (int y = 0; y < this.level.getHeight(); ++y) {
            for (int x = 0; x < this.level.getWidth(); ++x) {
                Piece piece = this.tiles[idx + x];
                if (piece != null && piece.getState() == 0 && piece.getType() == targetType) {
                    hit.add(piece);
                    ++total;
                }
                // With b set, decayPieces runs on every cell of the board, not only on the matched
                // ones.
                if (!b) continue;
                this.decayPieces(x, y);
            }
            idx += this.level.getWidth();
        }
        this.clearPieces(hit, maxCount, b, false, d, true, "");
        // This returns min(found, maxCount), so 7 matching pieces with maxCount 5 return 5.
        // maxCount is also passed to clearPieces as its limit.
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
                    this.transformPiece(piece, triggerName);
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
                // This is the same row-major walk as countTokenPieces, but it matches on sprite
                // identity.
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
        SearchableArray hit = new SearchableArray().init();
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
        this.clearPieces(hit, maxCount, b, false, d, true, "");
        return total <= maxCount ? total : maxCount;
    }

    // adds a piece to the pending queue, creating the queue on first use
    public final int queuePiece(Piece2 pi) {
        // The queue is created on first use, so pieceQueue stays null until something is queued.
        if (this.pieceQueue == null) {
            this.pieceQueue = new FyStack().build();
        }
        this.pieceQueue.push(pi);
        return 0;
    }

    public final int setActiveMove(AttackConfig move) {
        this.activeMove = move;
        return 0;
    }

    // clears up to maxCount pieces of the given color; returns how many were taken
    public final int takeAttackPieces(AttackConfig targetColor, int maxCount, boolean b, int d) {
        if (maxCount == 0) return 0;
        SearchableArray hit = new SearchableArray().init();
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
        this.clearPieces(hit, maxCount, b, false, d, true, "");
        return total <= maxCount ? total : maxCount;
    }

    // swaps the colors of all pieces of typeA and typeB
    public final int swapAttackPieces(AttackConfig typeA, AttackConfig typeB) {
        // This returns without doing anything when either color is null or both colors are the
        // same.
        if (typeA == null || typeB == null || typeA == typeB) return 0;
        SearchableArray typeAPieces = new SearchableArray().init();
        SearchableArray typeBPieces = new SearchableArray().init();
        for (int x = 0; x < this.level.getWidth(); ++x) {
            for (int y = 0; y < this.level.getHeight(); ++y) {
                Piece piece = this.getTile(x, y);
                if (piece == null) continue;
                // This matches on getType().color, and a piece goes into at most one of the two
                // lists.
                if (piece.getType().color == typeA) {
                    typeAPieces.add(piece);
                    continue;
                }
                if (piece.getType().color != typeB) continue;
                typeBPieces.add(piece);
            }
        }
        // Worked example: 5 pieces of A and 3 of B. Pairs 0 to 2 trade colors, each passing the
        // other piece's cell as the last two spawn arguments. A[3] and A[4] become B using a
        // random B cell. If one color has no pieces at all, the other color's pieces pass the top
        // row (y 0) of their own column instead.
        int i = typeAPieces.size();
        int n = i > typeBPieces.size() ? i : typeBPieces.size();
        for (int i2 = 0; i2 < n; ++i2) {
            if (i2 < typeAPieces.size()) {
                if (i2 < typeBPieces.size()) {
                    Piece pieceA = typeAPieces.get(i2);
                    Piece pieceB = typeBPieces.get(i2);
                    this.spawnPiece(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceB.getTile().getX(), pieceB.getTile().getY());
                    this.spawnPiece(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceA.getTile().getX(), pieceA.getTile().getY());
                    continue;
                }
                Piece pieceA = typeAPieces.get(i2);
                if (typeBPieces.size() > 0) {
                    Piece pieceB = typeBPieces.get((int)RandomUtil.random(typeBPieces.size()));
                    this.spawnPiece(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceB.getTile().getX(), pieceB.getTile().getY());
                    continue;
                }
                this.spawnPiece(pieceA.getTile().getX(), pieceA.getTile().getY(), typeB, pieceA.getTile().getX(), 0);
                continue;
            }
            Piece pieceB = typeBPieces.get(i2);
            if (typeAPieces.size() > 0) {
                Piece pieceA = typeAPieces.get((int)RandomUtil.random(typeAPieces.size()));
                this.spawnPiece(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceA.getTile().getX(), pieceA.getTile().getY());
                continue;
            }
            this.spawnPiece(pieceB.getTile().getX(), pieceB.getTile().getY(), typeA, pieceB.getTile().getX(), 0);
        }
        return 0;
    }

    // applies an area effect centred on the origin cell and clears the affected pieces
    public final int applyAction(Effect effect, TokenData affectedType, PlacementSpec origin) {
        int x = origin.getX();
        int y = origin.getY();
        // Type 1 is a square of radius value1, so value1 = 1 covers 3x3 = 9 cells. Pieces in
        // states 9 and 10 are never collected, but their cells are still decayed.
        if (effect.effectType == 1) {
            scratchTiles.clear();
            int cols = effect.value1;
            for (int cy = y - cols; cy <= y + cols; ++cy) {
                for (int cx = x - cols; cx <= x + cols; ++cx) {
                    Piece piece = this.getTile(cx, cy);
                    if (piece != null && piece.getState() != 9 && piece.getState() != 10) {
                        scratchTiles.add(piece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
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
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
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
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 10) {
            scratchTiles.clear();
            if (this.view != null) {
                EffectSprite.createWithPosition(this.view, origin.getX(), origin.getY(), 12, 0, 0, null, 0.0f, "");
            }
            this.runsOfSix += 1000;
            this.showScore(1000, origin.getX(), origin.getY(), 1, null, true);
            int cols = effect.value1;
            int rows = effect.value2;
            for (int cy = y - rows; cy <= y + rows; ++cy) {
                Piece colPiece = this.getTile(x, cy);
                if (colPiece != null && colPiece.getState() != 9 && colPiece.getState() != 10) {
                    // With a view, column pieces whose type has an end effect are locked instead
                    // of cleared. Along the row, the pieces that get locked are those without a
                    // transform token.
                    if (this.view != null && colPiece.isBusy() == 0 && colPiece.getType().endEffect() != null) {
                        colPiece.setLocked(true);
                    } else {
                        scratchTiles.add(colPiece);
                    }
                }
            }
            for (int cx = x - cols; cx <= x + cols; ++cx) {
                // Skipping the origin column keeps the centre piece from being listed twice.
                if (cx == x) continue;
                Piece rowPiece = this.getTile(cx, y);
                if (rowPiece == null || rowPiece.getState() == 9 || rowPiece.getState() == 10) continue;
                if (this.view != null && rowPiece.getType().transformToken == null) {
                    rowPiece.setLocked(true);
                    continue;
                }
                scratchTiles.add(rowPiece);
            }
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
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
                    if (verticalPiece != null && verticalPiece.getState() != 9 && verticalPiece.getState() != 10) {
                        scratchTiles.add(verticalPiece);
                    }
                    this.decayPieces(cx, cy);
                }
            }
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
        } else if (effect.effectType == 5) {
            // This falls back to the effect's own token. If both are null, nothing is cleared.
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
                this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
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
            this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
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
                            // When both conversion tokens are set, getTime() at or above 0.5 picks
                            // token2, otherwise token1. Pieces are converted before clearPieces
                            // receives them.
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
                this.clearPieces(scratchTiles, -1, true, effect.dropBlockers, 0, true, effect.effectSound);
            }
        } else if (effect.effectType == 9) {
            // Type 9 only calls hasShape with a fixed 25; nothing is collected or cleared.
            this.hasShape(25);
        }
        return 0;
    }

    // copies the cell hit values and the piece slots from another board
    public final int copyPiecesFrom(Board source) {
        // This is allocated lazily at 72 entries, so height * width must not exceed 72 for the
        // copy loop below.
        if (this.cellHits.length == 0) {
            this.cellHits = new int[72];
        }
        for (int i = 0; i < this.level.getHeight() * this.level.getWidth(); ++i) {
            this.cellHits[i] = source.cellHits[i];
        }
        if (this.pieces.length == 0) {
            this.pieces = new Piece2[216];
        }
        // pieces holds three slots per cell, so the bound is height * width * 3, and 216 = 72 * 3.
        // Existing slot objects are reused and refilled; a slot that is empty in the source gets
        // released here.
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
        // The flag stays true for the whole copy and is cleared just before the return. Every step
        // in between runs with it set.
        this.copying = true;
        // level has to be assigned first because every loop below is bounded by its height and
        // width.
        this.level = source.level;
        if (!keepLinks) {
            this.view = null;
        }
        // counters is resized to the source length, then each entry is reused or created before
        // copying, so the two arrays line up index for index.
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
        this.resetSelection();
        this.resetMatches();
        this.resetCascade();
        this.getTileCount();
        this.resetEffects();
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
            // Only pieces that exist and are not busy are copied. A busy source piece leaves no
            // copy on this board.
            if (source.tiles[i] == null || source.tiles[i].isBusy() != 0) continue;
            Piece.obtainCopy(this, source.tiles[i]);
        }
        for (int i = 0; i < this.level.getHeight() * (this.level.getWidth() * 3); ++i) {
            if (source.pieces[i] == null) continue;
            Piece2.obtainCopy(this, source.pieces[i]);
        }
        for (int i = 0; i < GameData.blockerCount; ++i) {
            this.countByType[i] = source.countByType[i];
            this.scores[i] = source.scores[i];
            this.addedByType[i] = source.addedByType[i];
            this.collected[i] = source.collected[i];
            this.savedCounts[i] = source.savedCounts[i];
        }
        // This copies the full cellHits length (72 after lazy allocation), not just height *
        // width, so source.cellHits must be at least that long.
        int n = StringUtils.arrayLength((Object)this.cellHits);
        for (int i = 0; i < n; ++i) {
            this.cellHits[i] = source.cellHits[i];
        }
        this.highlightAll = source.highlightAll;
        this.state = 2;
        this.enabled = false;
        this.loading = false;
        this.count = source.count;
        // Pending combo and bonus points are folded into the copy's score and then zeroed. For
        // example, score 100, comboCount2 20 and bonusCount 5 give 125, 0 and 0.
        this.score = source.score + source.comboCount2 + source.bonusCount;
        this.comboCount2 = 0;
        this.bonusCount = 0;
        this.baseIndex = source.baseIndex;
        this.activeLane = source.getActiveLane();
        this.inactiveLane = source.getSelection();
        this.swapDirection = 0;
        this.firstTile = null;
        this.pendingPieceB = null;
        this.pendingX1 = -1;
        this.pendingY1 = -1;
        this.pendingX2 = -1;
        this.pendingY2 = -1;
        this.outOfMoves = false;
        this.lastBonusTurn = -1;
        this.resetSelection();
        this.resetMatches();
        this.matchBuffer.clear();
        this.resetCascade();
        this.tileSet.clear();
        this.matchCount = 0;
        this.difficulty = 0;
        this.bestRun = 0;
        this.bonusScore = 0;
        this.goalCounter = 0;
        this.runsOfSix = 0;
        this.runsOfFour = 0;
        this.runsOfFive = 0;
        this.multiplier = 0;
        this.animFrame = source.animFrame;
        this.currentMove = null;
        this.nextMove = null;
        this.gear = null;
        this.hasHint = false;
        this.cascading = false;
        this.soundOn = false;
        this.bonusGiven = source.bonusGiven;
        this.boostActive = source.boostActive;
        this.paused = false;
        this.locked = false;
        this.over = false;
        this.swapAnimating = false;
        this.turnsValue = 0;
        this.stateAlpha = 0.0f;
        this.comboCount = 0;
        this.bonusTotal = 0;
        this.bonusStep = 0;
        this.speedFactor = 1.0f;
        this.targetIndex = -1;
        // With keepLinks false the copy is detached: the view, parent, pending board, intro,
        // animator, listener and snapshot links are all dropped below.
        if (!keepLinks) {
            this.pending = null;
            this.parent = null;
        }
        this.frame = 0;
        if (!keepLinks) {
            this.introScript = null;
            this.introPlayed = false;
        }
        this.idleTime = source.idleTime;
        this.hintCount = source.hintCount;
        this.collectedRange = source.collectedRange;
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
        for (int i = 0; i < StringUtils.arrayLength(this.bonusTiles); ++i) {
            this.bonusTiles[i] = null;
        }
        this.isPreview = false;
        this.dropFrames = 0;
        this.boardActive = source.boardActive;
        this.chainLength = source.chainLength;
        // tileRefs restarts at zero rather than copying the source's tallies.
        for (int i = 0; i < GameData.tokenCount; ++i) {
            this.tileRefs[i] = 0;
        }
        this.setBonusLevel(source.getRound());
        this.selectedX = -1;
        this.selectedY = -1;
        this.bonusReady = false;
        this.bonusChecked = false;
        this.bonusStage = 0;
        this.helpShown = false;
        this.bonusTimer = 0.0f;
        this.helpTimer = 0.0f;
        this.helpStep = -1;
        this.selectedSlot = source.selectedSlot;
        // The token list is refilled with the source's tokens rather than sharing the source's
        // list object. A null source list leaves this board with no list.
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
        // This adds this board's own bonusMoves, not the source's, then zeroes it, so pending
        // bonus moves are moved into idleTicks once.
        this.idleTicks = source.idleTicks + this.bonusMoves;
        this.bonusMoves = 0;
        if (!keepLinks) {
            this.nextSnapshot = null;
            this.queuedSnapshot = null;
            this.undoneBoard = null;
        }
        this.deferredAction = false;
        this.heldPiece = null;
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
        this.reviveCount = source.reviveCount;
        this.continues = source.continues;
        this.copying = false;
        return 0;
    }

    public final int setAbility(Gear ability) {
        this.gear = ability;
        return 0;
    }

}
