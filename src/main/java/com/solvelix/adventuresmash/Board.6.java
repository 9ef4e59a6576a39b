package com.solvelix.adventuresmash;

// Match board state: the tile grid, the pieces on it, turn flow and goal checks.
class Board
{

    Board()
    {
        grid = null;
        tiles = new Piece[0];
        pieces = new Piece2[0];
        stepCount = 0;
        movesUsed = 0;
        characters = new CharacterState[0];
        turnIndex = 0;
        initialized = false;
        ended = false;
        currentStep = null;
        script = null;
        matchCount = 0;
        // Blocker count arrays are indexed by GameData.getBlockerId(...).index.
        collectedCounts = new int[GameData.blockerCount];
        clearedCounts = new int[GameData.blockerCount];
        remainingCounts = new int[GameData.blockerCount];
        phase = 2;
        screen = null;
        stepTime = 0.0f;
        linkedBoard = null;
        abilityUsed = false;
        activeSlot = null;
        pendingTarget = -1;
        suspended = false;
        selectedSlot = null;
        locked = false;
        chainCount = 0;
        pendingAmount = 0;
        cellCounters = StringUtils.emptyInts;
        floatingPieces = null;
        batchDepth = 0;
        comboCount = 0;
        speedFactor = 1.0f;
        pendingMatches = (new SearchableArray()).self();
        lastAbilityPiece = null;
        selectedIndex = -1;
        hintShown = false;
        hintTimer = 0.0f;
        hintCount = 0;
        replayScript = null;
        replaying = false;
        stage = 0;
        targetTileType = null;
        secondaryTileType = null;
        pendingAbility = null;
        swapQueued = false;
        debugMode = false;
        gemChosen = false;
        chosenGem = -1;
        started = false;
        startRemaining = new int[GameData.blockerCount];
        moveMade = false;
        matchMade = false;
        snapshotCount = 0;
        snapshot = null;
        stepDelay = 0.0f;
        matchGroups = new SearchableArray[0];
        levelData = null;
        bonusPoints = 0;
        firstSelected = null;
        secondSelected = null;
        swapping = false;
        spareSnapshot = null;
        refilling = false;
        shuffled = false;
        targetIndex = -1;
        autoPlay = false;
        effectStack = (new VtStack()).build();
        settled = false;
        blocked = false;
        spawnCount = 0;
        turnDelay = 0.0f;
        queuedMoves = 0;
        rowOffset = 0;
        lastIndex = -1;
        bombCount = 0;
        waiting = false;
        speedMode = 0;
        turnNumber = 0;
        recycledBoard = null;
        finishing = false;
        boosterCounts = StringUtils.emptyInts;
        boosterUses = StringUtils.emptyInts;
    }

    public final PartySlot getSelectedSlot()
    {
        return selectedSlot;
    }

    public final int getTurnNumber()
    {
        return turnNumber;
    }

    /**
     * Keeps two saved boards and alternates between them. The first call fills snapshot and the
     * second fills spareSnapshot, reusing recycledBoard when one is held. After that the two swap,
     * and the older copy is overwritten, so snapshot holds the save before the latest one.
     */
    public final int saveSnapshot()
    {
        moveMade = false;
        matchMade = false;
        swapQueued = false;
        snapshotCount++;
        int tmpNumBooster = BoosterManager.getBoosterCount();
        Board target;
        if(snapshot == null)
        {
            snapshot = (new Board()).copyBoard();
            snapshot.initFrom(this, false);
            target = snapshot;
        } else
        if(spareSnapshot == null)
        {
            if(recycledBoard != null)
            {
                spareSnapshot = recycledBoard;
                recycledBoard = null;
            } else
            {
                spareSnapshot = (new Board()).copyBoard();
            }
            spareSnapshot.initFrom(this, false);
            target = spareSnapshot;
        } else
        {
            Board tmpBoard = snapshot;
            snapshot = spareSnapshot;
            spareSnapshot = tmpBoard;
            spareSnapshot.initFrom(this, false);
            target = spareSnapshot;
        }
        // Booster arrays are sized only on the first save into this board, from the booster count
        // at that moment.
        if(target.boosterCounts.length == 0)
        {
            target.boosterCounts = new int[tmpNumBooster];
            target.boosterUses = new int[tmpNumBooster];
        }
        for(int i = 0; i < tmpNumBooster; i++)
        {
            Booster tmpBooster = BoosterManager.getBooster(i);
            target.boosterCounts[i] = tmpBooster.getCount();
            target.boosterUses[i] = tmpBooster.getUses();
        }

        return 0;
    }

    public final int resetTurn()
    {
        getPlayerCount();
        stepTime = 0.0f;
        getLives();
        getZoneIndex();
        queueAction(ActionInstance.create(this, getCurrentPiece(), 0), 0);
        // activeSlot must be set. The board is saved only for slot 0 and only when shown on a
        // screen.
        if(activeSlot.getSlotIndex() == 0 && screen != null)
            saveSnapshot();
        return 0;
    }

    public final Overlay getOverlay()
    {
        Overlay tmp = null;
        if(screen != null)
            tmp = screen.getOverlay();
        return tmp;
    }

    public final PlaybackScript getScript()
    {
        return script;
    }

    public final SearchableArray getLeftMatches()
    {
        return leftMatches;
    }

    public final SearchableArray getCascadeTiles()
    {
        return cascadeTiles;
    }

    public final int start()
    {
        int i;
        // Remaining blocker counts are copied before the first turn is queued, so startRemaining
        // holds the level's initial values.
        started = true;
        i = 0;
        while(i < GameData.blockerCount) 
        {
            startRemaining[i] = remainingCounts[i];
            i++;
        }
        resetTurn();
        if(screen != null)
            ScreenManager.show((Screen)screen);
        return 0;
    }

    /**
     * Reports near-completion only while the match is running and no playback step is active. Most
     * goal types need more than 90%, so 91 of 100 is close and 90 is not.
     */
    public final boolean isCloseToGoal()
    {
        boolean done = false;
        if(!ended && currentStep == null)
            switch(grid.getLevelConfig().goalType)
            {
                case 1:
                    // perc is declared here and shared by the later cases through the switch
                    // scope. Each case assigns it before reading it.
                    float perc = (float)getFillCount() / (float)grid.getLevelConfig().fillTarget;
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
                    BlockSpec goals[] = grid.getLevelConfig().collectGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        // Goal targets come from the grid by goal position, not from goal.amount
                        // as in case 4.
                        total += grid.getGoalTarget(i);
                        got += collectedCounts[GameData.getBlockerId(goal.blockId).index];
                        i++;
                    }

                    // Float division by a zero total does not throw. 0/0 gives NaN, which compares
                    // false, and any positive count over 0 gives Infinity, which compares true.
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
                    BlockSpec goals[] = grid.getLevelConfig().clearGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        total += goal.amount;
                        got += clearedCounts[GameData.getBlockerId(goal.blockId).index];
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
                    BlockSpec goals[] = grid.getLevelConfig().limitGoals;
                    for(int idx = 0; idx < StringUtils.arrayLength(goals); idx++)
                    {
                        BlockSpec goal = goals[idx];
                        int left = remainingCounts[GameData.getBlockerId(goal.blockId).index];
                        // A maxCount of -1 means that blocker has no limit. e.g. limit 4 with 6
                        // left adds 2.
                        if(goal.maxCount != -1 && left > goal.maxCount)
                            extra += left - goal.maxCount;
                    }

                    // Close only when exactly one blocker is over the limit in total.
                    if(extra == 1)
                        done = true;
                    else
                        done = false;
                    break;
                }

                case 6:
                    break;

                default:
                    // Without a goal type, only the health check applies. It needs a second
                    // character whose effective health is 5 or less.
                    if(grid.getLevelConfig().checkHealth && StringUtils.arrayLength(characters) > 1 && characters[1].getEffectiveHealth() <= 5)
                        done = true;
                    break;
            }
        return done;
    }

    public final int getStepCount()
    {
        return stepCount;
    }

    /**
     * Scan order follows the board's flow direction. A startCount of 1 scans rows bottom to top
     * and -1 scans top to bottom. Otherwise a moveCount of 1 scans columns right to left and -1
     * scans left to right. startCount is checked first, and any other combination updates no cell.
     */
    public final int updateCells(float tmpTimeDelta)
    {
        if(grid.getStartCount() == 1)
        {
            for(int j = grid.getHeight() - 1; j > -1; j--)
            {
                for(int i = 0; i < grid.getWidth(); i++)
                    updateCell(i, j, tmpTimeDelta);

            }

        } else
        if(grid.getStartCount() == -1)
        {
            for(int j = 0; j < grid.getHeight(); j++)
            {
                for(int i = 0; i < grid.getWidth(); i++)
                    updateCell(i, j, tmpTimeDelta);

            }

        } else
        if(grid.getMoveCount() == 1)
        {
            for(int i = grid.getWidth() - 1; i > -1; i--)
            {
                for(int j = 0; j < grid.getHeight(); j++)
                    updateCell(i, j, tmpTimeDelta);

            }

        } else
        if(grid.getMoveCount() == -1)
        {
            for(int i = 0; i < grid.getWidth(); i++)
            {
                for(int j = 0; j < grid.getHeight(); j++)
                    updateCell(i, j, tmpTimeDelta);

            }

        }
        return 0;
    }

    public final int setPendingAmount(int amount)
    {
        pendingAmount = amount;
        return 0;
    }

    /**
     * Clears the square of side 2*radius+1 around (cx, cy), clipped to the grid. e.g. cx 0 with
     * radius 1 covers columns 0 to 1. A removal level is opened only when no batch is already
     * open.
     */
    public final int removeArea(int cx, int cy, int radius, boolean update, boolean effect, boolean animate)
    {
        int left = cx - radius;
        int top = cy - radius;
        int right = cx + radius;
        int bot = cy + radius;
        if(batchDepth < 1)
            beginLevel("RemoveArea");
        if(left < 0)
            left = 0;
        if(top < 0)
            top = 0;
        if(right >= grid.getWidth())
            right = grid.getWidth() - 1;
        if(bot >= grid.getHeight())
            bot = grid.getHeight() - 1;
        SearchableArray tmpMatches = (new SearchableArray()).self();
        for(int x = left; x <= right; x++)
        {
            for(int y = top; y <= bot; y++)
            {
                Piece tile = getTile(x, y);
                if(tile != null)
                    tmpMatches.add(tile);
                // Decay runs for every cell in the square, including empty ones.
                if(update)
                    decayPieces(x, y);
            }

        }

        removeList(tmpMatches, -1, update, animate, 0, effect, "");
        return 0;
    }

    /**
     * Returns 1 when a tile was removed, 0 otherwise. With update set, the cell still decays when
     * it is empty.
     */
    public final int removeAt(int tx, int ty, boolean update, boolean effect, boolean animate)
    {
        Piece tile = null;
        int tmpResult = 0;
        tile = getTile(tx, ty);
        if(batchDepth < 1)
            beginLevel("Remove");
        if(tile != null)
        {
            SearchableArray tmpMatches = (new SearchableArray()).self();
            tmpMatches.add(tile);
            removeList(tmpMatches, -1, update, animate, 0, effect, "");
            if(update)
                decayPieces(tx, ty);
            tmpResult = 1;
        } else
        if(update)
            decayPieces(tx, ty);
        return tmpResult;
    }

    /**
     * Only groups of three or more are copied. Both lists are static, so they are shared by every
     * board, snapshots included.
     */
    public final int collectMatches(SearchableArray results)
    {
        if(leftMatches != null && leftMatches.size() > 2)
        {
            ItemIterator iter = leftMatches.toList();
            for(; iter.hasNext(); results.add(iter.next()));
        }
        if(cascadeTiles != null && cascadeTiles.size() > 2)
        {
            ItemIterator iter = cascadeTiles.toList();
            for(; iter.hasNext(); results.add(iter.next()));
        }
        return 0;
    }

    public final int countTilesOfType(TileType tileType)
    {
        int tmpIndex = 0;
        int tmpNum = 0;
        for(int j = 0; j < grid.getHeight(); j++)
        {
            for(int i = 0; i < grid.getWidth(); i++)
            {
                Piece tmpPiece = tiles[tmpIndex + i];
                if(tmpPiece == null)
                    continue;
                // Counts only pieces in state 0 whose definition is this exact TileType object.
                if(tmpPiece.getState() == 0 && tmpPiece.getDefinition() == tileType)
                    tmpNum++;
            }

            tmpIndex += grid.getWidth();
        }

        return tmpNum;
    }

    /**
     * Both boards are read at the same coordinates over this board's grid. Cells empty on either
     * board are left alone.
     */
    public final int copyTypesFrom(Board boardToSwap)
    {
        for(int j = 0; j < grid.getHeight(); j++)
        {
            for(int i = 0; i < grid.getWidth(); i++)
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
        replaying = replay;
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
                if(above.isFlipped() || getCellHits(x, row) != 0)
                    break;
                if(above.getKind() == 1 && above.isLocked())
                    return cell;
                Piece tile = getTile(x, row);
                if(tile == null)
                    continue;
                if(!tile.isStunned())
                    return cell;
                break;
            }

            return target;
        }
        return cell;
    }

    /**
     * Tiles are stored row-major. e.g. width 8 puts (3, 2) at index 19. Returns null for an empty
     * tile array or coordinates off the grid.
     */
    public final Piece getTile(int x, int y)
    {
        Piece tmpTile = null;
        if(tiles.length == 0)
            return tmpTile;
        if(x >= 0 && y >= 0 && x < grid.getWidth() && y < grid.getHeight())
        {
            int tmpIndex = y * grid.getWidth() + x;
            tmpTile = tiles[tmpIndex];
        } else
        {
            return tmpTile;
        }
        return tmpTile;
    }

    /**
     * Each cell holds up to three piece layers. Returns the first layer whose kind id matches.
     */
    public final Piece2 getPieceAt(int x, int y, int type)
    {
        Piece2 tmp = null;
        for(int pos = 0; pos < 3; pos++)
        {
            tmp = getPiece(x, y, pos);
            if(tmp != null && tmp.getKindId() == type)
                return tmp;
        }

        tmp = null;
        return tmp;
    }

    /**
     * Widget and opponent both default to the first character. The second is used only when the
     * type asks for it and more than one character exists. characters must not be empty.
     */
    public final boolean applyPieceEffect(Piece2 tmpPiece2)
    {
        boolean success = false;
        if(tmpPiece2.getType().ability != null)
        {
            CharacterState ch = characters[0];
            CharacterState opp = characters[0];
            if(tmpPiece2.getType().useSecondaryA == 1 && StringUtils.arrayLength(characters) > 1)
                ch = characters[1];
            if(tmpPiece2.getType().useSecondaryB == 1 && StringUtils.arrayLength(characters) > 1)
                opp = characters[1];
            abilityUsed = true;
            int oldTarget = pendingTarget;
            ch.performAbility(tmpPiece2.getType().ability, -1, -1, tmpPiece2.getX(), tmpPiece2.getY(), opp);
            // The piece is remembered only on screen, and only when the ability set a new, non -1
            // target.
            if(screen != null && pendingTarget != oldTarget && pendingTarget != -1)
                lastAbilityPiece = tmpPiece2;
            success = true;
        }
        return success;
    }

    public final boolean hasAnyValidMove()
    {
        boolean tmpMatches = false;
        for(int j = 0; j < grid.getHeight(); j++)
        {
            for(int i = 0; i < grid.getWidth(); i++)
                if(hasValidMove(i, j))
                    return true;

        }

        return tmpMatches;
    }

    /**
     * Picks among usable abilities 0 to 2, at random when more than one is usable. When none is
     * usable, chosenGem keeps its previous value, although gemChosen is still set.
     */
    public final int chooseGem()
    {
        gemChosen = true;
        CharacterState pl = characters[0];
        int gemList[] = new int[3];
        int counter = 0;
        for(int i = 0; i < 3; i++)
            if(pl.canUseAbility(i))
            {
                gemList[counter] = i;
                counter++;
            }

        if(counter == 1)
            chosenGem = gemList[0];
        else
        if(counter > 1)
            chosenGem = gemList[(int)RandomUtil.nextInt(counter)];
        return 0;
    }

    public final int showHint()
    {
        hintShown = true;
        hintCount++;
        // moveQueue is static and shared, so it is cleared before each hint. Every adjacent swap
        // that trySwap accepts is collected, horizontal pairs first and then vertical ones.
        moveQueue.clear();
        for(int y = 0; y < grid.getHeight(); y++)
        {
            for(int x = 0; x < grid.getWidth() - 1; x++)
                if(trySwap(x, y, x + 1, y, true, false, -1, 1))
                    moveQueue.add(horizontalMove.make(x, y, x + 1, y));

        }

        for(int x = 0; x < grid.getWidth(); x++)
        {
            for(int y = 0; y < grid.getHeight() - 1; y++)
                if(trySwap(x, y, x, y + 1, true, false, -1, 1))
                    moveQueue.add(verticalMove.make(x, y, x, y + 1));

        }

        int num = moveQueue.size();
        if(num > 0)
        {
            int tmpIndex = (int)RandomUtil.nextInt(num);
            Move thisMove = moveQueue.get(tmpIndex);
            Piece p1 = getTile(thisMove.x1, thisMove.y1);
            Piece p2 = getTile(thisMove.x2, thisMove.y2);
            if(p1 != null && p2 != null)
            {
                // Both pieces of the hint are tagged with this hint's number. Vertical pairs are
                // marked, horizontal ones are not.
                p1.setIndex(hintCount);
                p2.setIndex(hintCount);
                if(thisMove.y1 == thisMove.y2)
                {
                    p1.setMarked(false);
                    p2.setMarked(false);
                } else
                {
                    p1.setMarked(true);
                    p2.setMarked(true);
                }
                // e.g. with 5 candidate moves, both pieces get effect scale 6.0.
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
     * Seconds left in the current playback step, never below 0. Only step kinds below 5 are timed.
     * stepDelay overrides the step's own duration. Shorter steps are held to 1.0 s, or to 1.5 s
     * when speedMode is 1. e.g. 2500 ms with stepTime 0.7 gives 1.8.
     */
    public final float getStepTimeLeft()
    {
        float mpsTimeLeft = 0.0f;
        if(script != null)
        {
            if(currentStep != null && started)
            {
                if(currentStep.kind < 5)
                {
                    if(stepDelay > 0.0f)
                        mpsTimeLeft = stepDelay - stepTime;
                    else
                    if(speedMode == 1 && currentStep.durationMs < 1500)
                        mpsTimeLeft = 1.5f - stepTime;
                    else
                    if(currentStep.durationMs < 1000)
                        mpsTimeLeft = 1.0f - stepTime;
                    else
                        mpsTimeLeft = (float)currentStep.durationMs * 0.001F - stepTime;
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
     * Returns 1 or 0 rather than a boolean. actorIndex must index characters.
     */
    public final int isAbilityStep()
    {
        int num = 0;
        if(currentStep != null && currentStep.kind == 3 && characters[currentStep.actorIndex].hasAbilityKind(currentStep.abilityIndex))
            num = 1;
        return num;
    }

    public final int isPowerStep()
    {
        int num = 0;
        if(currentStep != null && currentStep.kind == 4 && characters[currentStep.actorIndex].isPowerLocked(currentStep.abilityIndex))
            num = 1;
        return num;
    }

    /**
     * True once the board is in phase 2 and turnDelay has run out.
     */
    public final boolean isPostTurn()
    {
        boolean postTurn = false;
        if(phase == 2 && turnDelay <= 0.0f)
            postTurn = true;
        return postTurn;
    }

    public final Board getSnapshot()
    {
        return snapshot;
    }

    public final int getChainCount()
    {
        return chainCount;
    }

    public final int getMatchCount()
    {
        return matchCount;
    }

    public final int getComboCount()
    {
        return comboCount;
    }

    public final int getChosenGem()
    {
        return chosenGem;
    }

    public final boolean isFinishing()
    {
        return finishing;
    }

    public final boolean isBlocked()
    {
        return blocked;
    }

    public final boolean isShuffled()
    {
        return shuffled;
    }

    /**
     * finishing is set even while suspended, but the phase moves to 25 only when not suspended.
     */
    public final int finish()
    {
        finishing = true;
        if(!suspended)
            setPhase(25);
        return 0;
    }

    public final int getSnapshotCount()
    {
        return snapshotCount;
    }

    public final int useMove()
    {
        speedFactor += 0.0f;
        // Moves are counted only when the level has a move limit.
        if(grid.getLevelConfig().moveLimit != -1)
            movesUsed++;
        return 0;
    }

    public final float getSpeedFactor()
    {
        return speedFactor;
    }

    public final int getHintCount()
    {
        return hintCount;
    }

    /**
     * Idle means started, not suspended, slot 0 active, phase 2, not over, and no screen-manager
     * screen active.
     */
    public final boolean isIdle()
    {
        boolean idle = false;
        if(started && !suspended && activeSlot.getSlotIndex() == 0 && phase == 2 && !isOver() && !ScreenManager.isActive())
            idle = true;
        return idle;
    }

    public final int getMovesUsed()
    {
        return movesUsed;
    }

    public final int updatePieces(float tmpTimeDelta)
    {
        if(floatingPieces != null)
        {
            // Walks backwards so removing index i does not skip the next floating piece. Pieces
            // reaching phase 3 are recycled and dropped.
            for(int i = floatingPieces.size() - 1; i >= 0; i--)
            {
                Piece2 floating = floatingPieces.get(i);
                floating.update(tmpTimeDelta);
                if(floating.getPhase() == 3)
                {
                    floatingPieces.get(i).recycle();
                    floatingPieces.remove(i);
                }
            }

        }
        for(int j = 0; j < grid.getHeight(); j++)
        {
            for(int i = 0; i < grid.getWidth(); i++)
            {
                for(int pos = 0; pos < 3; pos++)
                {
                    Piece2 tmpPiece = getPiece(i, j, pos);
                    if(tmpPiece != null)
                        tmpPiece.update(tmpTimeDelta);
                }

            }

        }

        return 0;
    }

    public final int setPendingTarget(int tmpTarget)
    {
        pendingTarget = tmpTarget;
        return 0;
    }

    /**
     * Row-major like tiles. Returns the counter after it has been decremented.
     */
    public final int decrementCellCounter(int x, int y)
    {
        int tmpIndex = y * grid.getWidth() + x;
        cellCounters[tmpIndex]--;
        return cellCounters[tmpIndex];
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
                if(neighborCell == null || neighborCell.getX() == x && neighborCell.getY() == y)
                    continue;
                Piece tmpPiece = getTile(neighborCell.getX(), neighborCell.getY());
                if(tmpPiece != null && !tmpPiece.getType().stationary)
                {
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
            int r = (int)pickRandom((float)num);
            PlacementSpec targetPosition = pathB.get(r);
            CellList closest = computePath(tileId, targetPosition, start, true);
            if(closest.size() > 1)
            {
                PlacementSpec lastMove = closest.pop();
                PlacementSpec nextMove = closest.pop();
                // Each piece of this kind along the path moves into the cell popped before it. The
                // first path cell without such a piece gets a new piece, which moves on in the
                // same way.
                do
                {
                    if(nextMove == null)
                        break;
                    Piece2 tmpPossible = getPieceAt(nextMove.getX(), nextMove.getY(), tileId);
                    if(tmpPossible == null)
                    {
                        tmpPossible = createPiece(tileId, nextMove.getX(), nextMove.getY(), -1);
                        tmpPossible.setCell(lastMove);
                        break;
                    }
                    tmpPossible.setCell(lastMove);
                    if(closest.isEmpty())
                        break;
                    lastMove = nextMove;
                    nextMove = closest.pop();
                } while(true);
            } else
            {
                // A path of one cell or less puts the new piece straight onto the chosen cell.
                createPiece(tileId, targetPosition.getX(), targetPosition.getY(), -1);
            }
        }
        return 0;
    }

    /**
     * Saved pieces are matched by their tile's coordinates. Cells that are now empty are skipped.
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

    public final int setTargetTileType(TileType type)
    {
        targetTileType = type;
        return 0;
    }

    public final int copyStationaryFrom(Board d)
    {
        for(int j = 0; j < grid.getHeight(); j++)
        {
            for(int i = 0; i < grid.getWidth(); i++)
            {
                PlacementSpec cell = cellAt(i, j);
                if(cell != null)
                {
                    Piece overriding = getTile(i, j);
                    if(overriding != null)
                    {
                        // Every tile on the board is marked state 9 and removed, not only
                        // stationary ones. Only stationary pieces from d are recreated, as fresh
                        // pieces at zero offset.
                        overriding.setState(9);
                        setTile(i, j, (Piece)null);
                    }
                    Piece template = d.getTile(i, j);
                    if(template != null && template.getType().stationary)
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
        debugMode = debug;
        return 0;
    }

    public final PlacementSpec findCellBetween(int i, int j, int k, int l)
    {
        PlacementSpec cell = cellAt(i, j);
        if(cell != null && cell.isFlipped())
        {
            // A flipped cell falls through diagonally, trying below-left before below-right.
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
        // Vertical direction l is checked before horizontal direction k. Only cells of kind 1 stop
        // the scan.
        if(l == 1)
        {
            int y = j + 1;
            do
            {
                if(y >= grid.getHeight())
                    break;
                s = cellAt(i, y);
                if(s.getKind() == 1)
                {
                    if(getCellHits(i, y) != 0)
                        return null;
                    if(getTile(s.getX(), s.getY()) == null)
                        return s;
                    // When the first open cell below is occupied, the diagonal cells next to the
                    // start are tried instead.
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
                    if(getCellHits(i, j) != 0)
                        s = null;
                    return s;
                }
            }

        } else
        if(k == 1)
        {
            for(int x = i + 1; x < grid.getWidth(); x++)
            {
                s = cellAt(x, j);
                if(s.getKind() == 1)
                {
                    if(getCellHits(i, j) != 0)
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
                    if(getCellHits(i, j) != 0)
                        s = null;
                    return s;
                }
            }

        }
        // No direction, or no kind-1 cell in that direction, yields null.
        return null;
    }

    public final String describePieces()
    {
        // pieces holds three slots per cell. e.g. an 8 by 9 grid gives 216 entries, and they are
        // listed comma-separated.
        int stride = 3 * grid.getWidth();
        stride *= grid.getHeight();
        String st = "";
        for(int i = 0; i < stride; i++)
        {
            Piece2 tmpPiece = pieces[i];
            if(tmpPiece != null)
            {
                if(st.length() != 0)
                    st += ",";
                st += tmpPiece.describe();
            }
        }

        return st;
    }

    /**
     * Same character selection as applyPieceEffect, but the piece is never remembered.
     */
    public final boolean applyPlaceEffect(Piece2 p)
    {
        boolean success = false;
        if(p.getType().placeAbility != null)
        {
            CharacterState ch = characters[0];
            CharacterState opp = characters[0];
            if(p.getType().useSecondaryA == 1 && StringUtils.arrayLength(characters) > 1)
                ch = characters[1];
            if(p.getType().useSecondaryB == 1 && StringUtils.arrayLength(characters) > 1)
                opp = characters[1];
            abilityUsed = true;
            ch.performAbility(p.getType().placeAbility, -1, -1, p.getX(), p.getY(), opp);
            success = true;
        }
        return success;
    }

    /**
     * Without a move limit (-1) this always reports 1. Otherwise the result is clamped at 0. e.g.
     * limit 20 with 23 used gives 0.
     */
    public final int getMovesLeft()
    {
        int limit = 1;
        if(grid.getLevelConfig().moveLimit != -1)
        {
            limit = grid.getLevelConfig().moveLimit - movesUsed;
            if(limit < 0)
                limit = 0;
        }
        return limit;
    }

    GameBoard2 grid;
    Piece tiles[];
    Piece2 pieces[];
    int stepCount;
    int movesUsed;
    CharacterState characters[];
    int turnIndex;
    boolean initialized;
    boolean ended;
    PlaybackStep currentStep;
    PlaybackScript script;
    int matchCount;
    int collectedCounts[];
    int clearedCounts[];
    int remainingCounts[];
    int phase;
    BattleScreen screen;
    float stepTime;
    Board linkedBoard;
    boolean abilityUsed;
    PartySlot activeSlot;
    int pendingTarget;
    boolean suspended;
    PartySlot selectedSlot;
    boolean locked;
    int chainCount;
    int pendingAmount;
    int cellCounters[];
    PieceStack floatingPieces;
    int batchDepth;
    int comboCount;
    float speedFactor;
    SearchableArray pendingMatches;
    Piece2 lastAbilityPiece;
    int selectedIndex;
    boolean hintShown;
    float hintTimer;
    int hintCount;
    PlaybackScript replayScript;
    boolean replaying;
    int stage;
    TileType targetTileType;
    TileType secondaryTileType;
    Ability pendingAbility;
    boolean swapQueued;
    boolean debugMode;
    boolean gemChosen;
    int chosenGem;
    boolean started;
    int startRemaining[];
    boolean moveMade;
    boolean matchMade;
    int snapshotCount;
    Board snapshot;
    float stepDelay;
    SearchableArray matchGroups[];
    LevelData levelData;
    int bonusPoints;
    Piece firstSelected;
    Piece secondSelected;
    boolean swapping;
    Board spareSnapshot;
    boolean refilling;
    boolean shuffled;
    int targetIndex;
    boolean autoPlay;
    VtStack effectStack;
    boolean settled;
    boolean blocked;
    int spawnCount;
    float turnDelay;
    int queuedMoves;
    int rowOffset;
    int lastIndex;
    int bombCount;
    boolean waiting;
    int speedMode;
    int turnNumber;
    Board recycledBoard;
    boolean finishing;
    int boosterCounts[];
    int boosterUses[];
    /**
     * The static lists below are shared by every Board instance.
     */
    static SearchableArray leftMatches;
    static CellList pathA;
    static CellList pathB;
    static SearchableArray cascadeTiles;
    static MoveQueue moveQueue;
    static Move horizontalMove;
    static Move verticalMove;

}
