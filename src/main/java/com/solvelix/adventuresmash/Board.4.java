package com.solvelix.adventuresmash;

// Game board: swapping two tiles, finding matches and spawning special pieces.
class Board {
    // Scratch lists for the match search: leftMatches holds the vertical run, cascadeTiles the horizontal one
    static SearchableArray leftMatches;
    /**
     * Being static, both lists are shared by all boards and refilled by each checkMatchAt call.
     */
    static SearchableArray cascadeTiles;

    Game level = null;
    Piece[] tiles = new Piece[0];
    int count = 0;
    int score = 0;
    int nextToken = 0;
    boolean hasHint = false;
    PlaybackScript playback = null;
    MoveRecorder replayRecorder = null;
    int mode = 2;
    EventSink view = null;
    Board parent = null;
    /**
     * Tiles of this type join runs of any color; null when there is none.
     */
    TileType activeMove = null;
    TurnState turn = null;
    int skillMoveStart = -1;
    boolean deferResolve = false;
    int selectedIndex = -1;
    int[] cellHits = Arrays2.emptyInts;
    int matchCount = 0;
    int turnCount = 0;
    MoveRecorder recorder = null;
    boolean moveRecorded = false;
    boolean skillMoveActive = false;
    int queuedMoves = 0;
    /**
     * Stored swap cells: 1 is the start, 2 the destination, -1 until a swap is stored.
     * checkMatchAt uses them to place special pieces.
     */
    int pendingX2 = -1;
    int pendingY2 = -1;
    int pendingX1 = -1;
    int pendingY1 = -1;
    /**
     * Receives the match objects built by checkMatchAt.
     */
    VrStack actionQueue = new VrStack().self();
    /**
     * 1 or 2 when trySwap found the match itself, otherwise the direction passed in.
     */
    int swapDirection = 0;
    Piece firstTile = null;
    Piece pendingPieceB = null;
    boolean invalidSwap = false;
    boolean comboSwap = false;

    /**
     * Swaps two tiles if the move is allowed. With simulate the board is restored before
     * returning, and there is no selection reset, logging, animation or sound. force accepts the
     * swap without a match check. Returns false when busy, when a cell is empty or locked, when an
     * overlay blocks the player, when no match or combo results, and when a player 1 swap is
     * stored for later.
     */
    public final boolean trySwap(int fromX, int fromY, int toX, int toY, boolean simulate, boolean force,
                                 int skillIndex, int direction) {
        boolean swapped;
        if (isBusy()) {
            swapped = false;
        } else {
            if (!simulate) {
                resetSelection();
            }
            int player = turn.currentPlayer();
            // Only a real, unforced player 1 swap with a view attached, outside mode 33, is stored
            // here. The false returned here does not mean the swap was rejected.
            if (!simulate && !force && view != null && player == 1 && mode != 33) {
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
                    if (!first.isLockedFor(player) && !second.isLockedFor(player)) {
                        // An overlay on either cell may forbid the swap for this player
                        for (int layer = 0; layer < 3; layer++) {
                            // A blocking overlay on any of the three layers of either cell ends
                            // the call at once, before logging and before the hasShape(3) call at
                            // the end.
                            Overlay fromOverlay = overlayAt(fromX, fromY, layer);
                            if (fromOverlay != null
                                    && BoardRules.overlayRule(fromOverlay.getDefinitionId()).blocksPlayer(player)) {
                                return false;
                            }
                            Overlay toOverlay = overlayAt(toX, toY, layer);
                            if (toOverlay != null
                                    && BoardRules.overlayRule(toOverlay.getDefinitionId()).blocksPlayer(player)) {
                                return false;
                            }
                        }
                        PlacementSpec firstCell = first.getTile();
                        PlacementSpec secondCell = second.getTile();
                        boolean combo;
                        // A pair that combos in either order is accepted without looking for a
                        // match.
                        if (first.comboWith(second) == null && second.comboWith(first) == null) {
                            combo = false;
                        } else {
                            combo = true;
                        }
                        // The move is logged before its validity is known, so a swap that then
                        // bounces back is logged as well. The first argument is 4 with the skill
                        // index, 3 with the current piece's selection, else 2.
                        if (!simulate && recorder != null) {
                            if (skillIndex != -1) {
                                logMove(4, fromX, fromY, toX, toY, skillIndex);
                            } else if (getCurrentPiece().getMode() != -1) {
                                logMove(3, fromX, fromY, toX, toY, getCurrentPiece().getSelection());
                            } else {
                                logMove(2, fromX, fromY, toX, toY, -1);
                            }
                        }
                        swapped = false;
                        // The tiles trade cells both in the grid and in their own cell reference.
                        // Every undo below must reverse both, or grid and pieces disagree.
                        placeTile(fromX, fromY, second);
                        placeTile(toX, toY, first);
                        first.setTile(secondCell);
                        second.setTile(firstCell);
                        if (!combo && !force) {
                            // After the trade the start cell holds the second tile and the
                            // destination the first. A match at the start sets direction 2,
                            // otherwise one at the destination sets 1. The caller's direction only
                            // survives for combo or forced swaps.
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
                        // Simulation returns here, before any field, sound or recorder change.
                        if (simulate) {
                            // Undo the trial swap
                            placeTile(fromX, fromY, first);
                            placeTile(toX, toY, second);
                            first.setTile(firstCell);
                            second.setTile(secondCell);
                            return swapped;
                        }
                        if (!swapped) {
                            // Put the tiles back and let them bounce
                            placeTile(fromX, fromY, first);
                            placeTile(toX, toY, second);
                            first.setTile(firstCell);
                            second.setTile(secondCell);
                            first.setOffsetX(0.0F);
                            first.setOffsetY(0.0F);
                            // Bounce points from each tile toward the other cell: swapping (2,3)
                            // with (3,3) gives the first tile (1,0) and the second (-1,0).
                            first.setBounceX((float) (toX - fromX));
                            first.setBounceY((float) (toY - fromY));
                            second.setOffsetX(0.0F);
                            second.setOffsetY(0.0F);
                            second.setBounceX((float) (fromX - toX));
                            second.setBounceY((float) (fromY - toY));
                            first.setState(5);
                            second.setState(5);
                            invalidSwap = true;
                            if (view != null) {
                                SoundBoard.play("invalid_move", 3, 0, false);
                            }
                        } else {
                            // The skill is spent only once the swap is known to be valid.
                            if (skillIndex != -1) {
                                getCurrentPiece().spend(skillIndex);
                            }
                            // The tiles already sit in their new cells, and the offset draws each
                            // at its old cell. For (2,3) to (3,3) the first tile, now at (3,3),
                            // starts at offset (-1,0).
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
                            // Mode 1 on the current piece starts a skill move at the current
                            // count; otherwise an unforced swap is queued instead of finished now.
                            if (getCurrentPiece().getMode() == 1) {
                                skillMoveActive = true;
                                skillMoveStart = count;
                                EffectSpawner.spawn(view, pendingX1, pendingY1, -1, -1, 3, null, -1,
                                        turn.currentPlayer(), 0, 0, -1, "", null, null);
                            } else if (!force) {
                                deferResolve = true;
                            }
                            // deferResolve is a field, so a value left true by an earlier swap
                            // also queues this one.
                            if (deferResolve) {
                                queuedMoves++;
                            } else {
                                finishMove();
                            }
                            // The mode is cleared only after the move was finished or queued, so
                            // both still see it set.
                            if (getCurrentPiece().getMode() == 1) {
                                getCurrentPiece().clearMode();
                            }
                            if (view != null) {
                                getOverlay();
                                getOverlay();
                                if (view.getKind() != 41 && view.getKind() != 31) {
                                    SoundBoard.play("move_token", 3, 0, false);
                                } else {
                                    SoundBoard.play("swap_token_drop", 3, 0, false);
                                }
                                GameEvents.post(1100, null, null, null);
                            }
                            if (recorder != null) {
                                // Set only for a swap that went through.
                                moveRecorded = true;
                            }
                        }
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
     * Checks whether the tile at (px, py) lies in a line of three or more of its type. With
     * matching false it only tests: it returns whether the shape fits shapeFlags, where -1 means
     * any shape, and changes no tile state. A non-null token makes the check use that color, and
     * tiles in excludeList end a run. With assignSprites the match is pushed onto actionQueue and
     * its tiles get state 7, without it state 9.
     */
    public final boolean checkMatchAt(int px, int py, int shapeFlags, TileType token,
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
        // Tiles in a match get state 9 or 7 from this method, so a reference tile already matched
        // is not matched again. Neighbours in those states are not filtered by the scans and can
        // still join a run.
        if (refTile.getState() == 9 || refTile.getState() == 7) {
            return false;
        }
        if (!refTile.getType().matchable) {
            return false;
        }
        TileType refTokenType = refTile.getDefinition();
        TypedEntry refSprite = refTile.getSprite();

        // If we are doing color match
        if (token != null) {
            if (refTokenType != token && refTokenType != activeMove) {
                return false;
            }
            // A tile of the active move's type is treated as the requested color
            if (refTokenType == activeMove) {
                refTokenType = token;
                // The sprite changes too, so the powerup lookup uses the requested color.
                refSprite = refTokenType.sprite;
            }
        }

        // Horizontal scan, left and right
        int horizontalRun = 0;
        // Runs count neighbours only, not the reference tile, so a line of three gives 2 here.
        // Each direction stops at the first missing, moving, excluded or different tile.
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

                TileType neighborType = neighbor.getDefinition();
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

                TileType neighborType = neighbor.getDefinition();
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
            // Fewer than two neighbours on both axes means no line of three. Two on one axis is
            // enough for the quick check: one neighbour left and one right already returns true at
            // the end.
            return false;
        }

        // Java's && binds tighter than ||. The full shape pass runs when the reference tile's
        // color is the active move, when matching, or when a shape is required. Otherwise the
        // quick check returns true at the end.
        if (activeMove != null && refTile.getType().color == activeMove || matching || shapeFlags != -1) {
            // A single neighbor on one axis is not a run
            if (horizontalRun > 0 && horizontalRun < 2) {
                // Clearing the list too keeps a two-tile pair out of the cross-offset scan and the
                // match object, which both read the lists directly.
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
            // For each tile of the vertical run, look sideways for a crossing run of two or more,
            // as in a T whose stem holds the reference tile. hRun counts every same-type tile,
            // hHits only those not already in the horizontal list.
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

                            TileType nType = neighbor.getDefinition();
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
                        // rellSize counts the crossing row: the pivot tile plus its new side hits.
                        // Example: reference at (2,4) with (2,3) and (2,2) in its column, and
                        // (1,2) and (3,2) beside (2,2). That gives rellSize 3, which later raises
                        // horizontalRun to 3 and gives matchType 8.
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

                            TileType nType = neighbor.getDefinition();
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
                // From here on the counts hold whole lines including the reference tile, so a line
                // of three is 3. The contains check keeps it from being added twice.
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
                // The axis length becomes the longer of the direct line and the longest crossing
                // row; the crossing tiles join the list either way.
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
                    // With no shape required, a check-only call for a reference of the active
                    // move's color answers true here, before the shape is worked out.
                    if (shapeFlags == -1) {
                        return true;
                    }
                }
            }

            // Shape flags: 16 five in a row, 8 cross / L / T, 2 horizontal four, 4 vertical four, 1 plain three
            int matchType = 1;
            // Counts include the reference tile. 5 or more on either axis gives 16, even if the
            // tiles also form a cross. Otherwise, 3 on one axis with 2 or more on the other gives
            // 8. After that, 4 across gives 2 and 4 down gives 4. A plain three stays 1.
            if (horizontalRun >= 5 || verticalRun >= 5) {
                matchType = 16;
            } else {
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
                // Check-only calls end here, before matchCount, the queue or any tile state
                // changes.
                return shapeFlags == -1 || (matchType & shapeFlags) != 0;
            }

            // SHAPE-ACCEPT mode: shape must match what was originally detected
            if (shapeFlags != -1) {
                // The match is refused unless its single type bit is in shapeFlags.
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

                // When neither stored swap cell is in the lists, newTilePos stays null unless a
                // flying tile is found.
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
                    // The reference tile is in both lists when both axes are runs, so if flying it
                    // is listed twice and twice as likely to be picked.
                    sSize = singles.size();
                    if (sSize > 0) {
                        int rando = (int) nextRandom((float) sSize);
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
            TokenData tokenForPowerup = null;
            PlacementSpec useSwappedPiece = null;

            // Create the MATCH object
            if (assignSprites) {
                dismissLoad dip = null;
                // A plain three never gets a special piece: the lookup is skipped for matchType 1,
                // so the match carries a null token.
                if (matchType != 1) {
                    dip = BoardRules.getTokenByTypeAndColor(refSprite, refTokenType);
                }
                if (dip != null) {
                    tokenForPowerup = dip.getMoveEffect(matchType);

                    if (tokenForPowerup != null) {
                        // Without a chosen tile useSwappedPiece stays null.
                        if (newTilePos != null) {
                            // Start with the cell of the chosen tile
                            useSwappedPiece = newTilePos.getTile();

                            if (matchType == 8) // cross
                            {
                                // Look at the position of the other pieces, and use the offset so we appear in the center
                                int offX = -2; // X offset from the source tile
                                // -2 means no tile seen yet on that axis. Tiles on one side only
                                // give -1 or +1; tiles on both sides give 0, which then stays 0.
                                // Example: reference (3,3) with (4,3), (5,3), (3,4) and (3,5)
                                // gives offset (1,1), so the cell is (4,4). The offset is taken
                                // from the reference tile, not the chosen one.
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

                                // If an axis saw no tile beside the reference, or the offset cell
                                // is off the board, the chosen tile's own cell is kept.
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
                actionQueue.push(MatchFactory.obtain(matchType, px, py, refCell, refTile, refTokenType,
                        horizontalRun, verticalRun, cascadeTiles, leftMatches, newTilePos, useSwappedPiece,
                        tokenForPowerup));
            }

            // The new state for tiles
            int newState = 0;

            // The state follows assignSprites, not matching. Tiles of the active move's type are
            // left unchanged.
            if (assignSprites == false) {
                newState = 9;
            } else {
                newState = 7;
            }

            // Counted for every accepted match, whether or not a match object was queued.
            matchCount++;

            // Now mark the tiles as matching
            if (horizontalRun >= 2) {
                // Assign the state to match
                if (cascadeTiles != null) {
                    TileIterator dIter = cascadeTiles.toList();
                    while (dIter.hasNext()) {
                        Piece dTile = dIter.next();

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

        // Quick-check path: true once either axis has two neighbours, with nothing marked or
        // queued.
        return true;
    }

    /**
     * Checks the tile at (px, py) and records any match. waitTime is passed on as the shape flags
     * and addShit as assignSprites. Returns true if any checked color matched.
     */
    public final boolean matchesAt(int px, int py, int waitTime, boolean addShit) {
        boolean cam = false;
        // Every slot color other than the active move's is tried, without stopping at the first
        // hit, so each matching color can record its own match.
        if (activeMove != null) {
            // Try every slot color other than the active move's
            Slot[] blockers = level.getLevel().slots;
            int l = Arrays2.arrayLength(blockers);
            int i = 0;
            while (i < l) {
                Slot blocker = blockers[i];
                i++;
                TileType color = blocker.token.color;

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
}
