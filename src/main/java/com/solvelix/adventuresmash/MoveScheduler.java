/*
 * Runs a time-sliced move search for one AI turn in numbered phases. Phase 1 tries selecting each
 * of the player's pieces, and phase 2 tries moves between each occupied tile and its right and
 * lower neighbours; every evaluator that accepts is kept in pending. Phase 3 deepens active
 * candidates while below the profile's plan limit, phase 4 just advances, and phase 5 means done.
 * Cursors live in fields, so run can stop at its deadline and resume on the next call.
 */
package com.solvelix.adventuresmash;

class MoveScheduler
{
    public final int flushPending()
    {
        while (pending.size() > 0)
        {
            MoveEvaluator move = pending.pop();
            owner.recycleMove(move);
        }
        return 0;
    }
        
    /**
     * Returns each pending evaluator to the owner's pool and rewinds the cursors. phase is left
     * alone, which is why run sets it to 1 after calling this.
     */
    public final int reset(int level)
    {
        flushPending();
        ready.clear();
        col = 0;
        row = 0;
        index = 0;
        this.level = level;
        return  0;
    }
        
    /**
     * Calls the current phase's step until the deadline passes or phase reaches 5. A step that
     * times out returns without advancing phase, so the next call resumes it.
     */
    public final int run(int endTime, int level)
    {
        // Phases 1-4 run in order until time runs out; phase 5 means finished/idle.
        if (phase == 5)
        {
            reset(level);
            phase = 1;
        }
        do
        {
            if (phase == 1)
                sweepCells(endTime);
            else if (phase == 2)
                sweepGrid(endTime);
            else if (phase == 3)
                sweepLevels(endTime);
            else if (phase == 4)
                finishPhase(endTime);
        } while (Clock.millis() < endTime && phase != 5);
        return 0;
    }    
        
    public final int setup(AttackController owner, Board board)
    {
        this.owner = owner;
        this.board = board;
        columnCount = board.getLevel().getWidth();
        rowCount = board.getLevel().getHeight();
        cellCount = StringUtils.arrayLength(board.getCounters()[owner.player].getAbilities());
        return 0;
    }
    
    public final int sweepCells(int endTime)
    {
        // Kept across indexes, so an evaluator that one piece rejects is reused for the next index
        // rather than recycled.
        MoveEvaluator MoveEvaluator = null;
        while (index < cellCount)
        {
            if (MoveEvaluator == null)
                MoveEvaluator = nextMove();
            if (MoveEvaluator != null && MoveEvaluator.trySelectPiece(index))
            {
                pending.add(MoveEvaluator);
                MoveEvaluator = null;
            }
            index++;
            // Checked after index++, so a resumed call never retries the same piece.
            if (Clock.millis() >= endTime)
            {
                if (MoveEvaluator != null)
                    owner.recycleMove(MoveEvaluator);
                return 0;
            }
        }
        if (MoveEvaluator != null)
            owner.recycleMove(MoveEvaluator);
        phase++;
        return 0;
    }
    
    public final MoveScheduler attach(AttackController owner, Board board)
    {
        setup(owner, board);
        return this;
    }
        
    public final MoveEvaluator nextMove()
    {
        MoveEvaluator move = owner.nextMove();
        if (move != null)
            move.setUp(this, board);
        return move;
    }
    
    /**
     * Walks each column top to bottom from the saved col and row, trying moves right and down
     * where those tiles are non-null. The deadline is checked only at column ends, so a call
     * always finishes its current column.
     */
    public final int sweepGrid(int endTime)
    {
        MoveEvaluator move = null;
        do
        {
            if (board.getTile(col, row) != null)
            {
                Piece right = board.getTile(col + 1, row);
                Piece below = board.getTile(col, row + 1);
                if (right != null)
                {
                    if (move == null)
                        move = nextMove();
                    if (move != null && move.tryMove(col, row, col + 1, row))
                    {
                        pending.add(move);
                        move = null;
                    }
                }
                if (below != null)
                {
                    if (move == null)
                        move = nextMove();
                    if (move != null && move.tryMove(col, row, col, row + 1))
                    {
                        pending.add(move);
                        move = null;
                    }
                }
            }
            row++;
            if (row >= rowCount)
            {
                col++;
                row = 0;
                if (Clock.millis() >= endTime)
                {
                    if (move != null)
                        owner.recycleMove(move);
                    return 0;
                }
                if (col >= columnCount)
                    break;
            }
        } while (true);
        if (move != null)
            owner.recycleMove(move);
        phase++;
        return 0;
    }
    public final boolean isDone()
    {
        return phase == 5;
    }
    /**
     * While level is below the plan limit, copies the active pending moves into ready on entry,
     * then advances them one at a time with level + 1; the phase ends when ready runs out. With
     * plan limit 2 and level 1, steps run at level 2; with plan limit 1, the phase is skipped.
     */
    public final int sweepLevels(int endTime)
    {
        if (level < owner.getAi().getPlanLimit())
        {
            int nextLevel = level + 1;
            if (ready.size() == 0)
            {
                for (ObjectIterator it = pending.iterator(); it.hasNext();)
                {
                    MoveEvaluator move = it.next();
                    if (move.isActive())
                        ready.add(move);
                }
            }
            // Advance moves until one is still active; it goes back on the stack for the next call.
            MoveEvaluator move;
            do
            {
                if (ready.size() <= 0)
                {
                    phase++;
                    return 0;
                }
                move = ready.pop();
                move.advanceStep(endTime, nextLevel);
            } while (!move.isActive());
            ready.add(move);
            return 0;
        }
        phase++;
        return 0;
    }
    /**
     * Adds noise from RandomUtil.nextFloat(rand) to each pending score and keeps the highest, with
     * the first one winning ties. No pending moves, or every noisy score at or below -1000, gives
     * null.
     */
    public final MoveEvaluator pickBestMove()
    {
        MoveEvaluator best = null;
        float bestScore = -1000f;
        float rand = owner.getAi().getRand();
        for (ObjectIterator it = pending.iterator(); it.hasNext();)
        {
            MoveEvaluator move = it.next();
            float score = move.getScore();
            score += RandomUtil.nextFloat(rand);
            if (score > bestScore)
            {
                best = move;
                bestScore = score;
            }
        }

        if (best == null)
            return null;
        return best;
    }
    public final int finishPhase(int endTime)
    {
        phase++;
        return 0;
    }

    AttackController owner = null;
    Board board = null;
    int columnCount = 0;
    int rowCount = 0;
    int cellCount = 0;
    ObjectStack pending = (new ObjectStack()).init();
    ObjectStack ready = (new ObjectStack()).init();
    int col = 0;
    int row = 0;
    int index = 0;
    int level = 1;
    /**
     * Starts at 5 so the first run call resets and begins at phase 1.
     */
    int phase = 5;
}
