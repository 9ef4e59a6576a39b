/*
 * Drives one computer player's turn. init binds the controller to a board, player and behaviour
 * profile, computes the profile's weights and obtains a MoveScheduler. Each tick, while the board
 * is thinking without a bonus pending, it gives the scheduler about 30 ms; once the scheduler is
 * done, it applies the best move or calls advanceTurn. Schedulers and MoveEvaluators come from
 * static pools shared by every controller, and each controller creates at most 100 evaluators.
 */
package com.solvelix.adventuresmash;

class AttackController
{
    /**
     * Looks up blocker ids by name into static fields, so every controller's init refreshes the
     * same shared values.
     */
    public final int loadWeaponIds()
    {
        webId = BoardRules.getBlockerId("web");
        stoneId = BoardRules.getBlockerId("stone");
        stone2Id = BoardRules.getBlockerId("stone2");
        metalId = BoardRules.getBlockerId("metal");
        rockId = BoardRules.getBlockerId("rock");
        spearId = BoardRules.getBlockerId("spear");
        firewallId = BoardRules.getBlockerId("firewall");
        fireballId = BoardRules.getBlockerId("fireball");
        spitballId = BoardRules.getBlockerId("spitball");
        magicMissileId = BoardRules.getBlockerId("magic_missile");
        gridbugId = BoardRules.getBlockerId("gridbug");
        return 0;
    }
    
    public final int tick(float deltaTime)
    {
        if (board != null && !board.hasBonus && board.isThinking())
        {
            int gameTime = Clock.millis();
            int threshold = 30;
            delay = 0;
            // The level argument of 1 matters only when the scheduler restarts from its finished
            // phase.
            scheduler.run(gameTime + threshold, 1);
            if (scheduler.isDone())
            {
                // The finished scheduler stays in phase 5, so the next thinking tick starts a
                // fresh search.
                stepCount = 0;
                MoveEvaluator bestMove = scheduler.pickBestMove();
                if (bestMove != null)
                    bestMove.applyMoveTo(board);
                else
                    board.advanceTurn(false);
                finished++;
            }
        }
        return 0;
    }
    public final int addDelay(int ms)
    {
        delay += ms;
        return 0;
    }
    /**
     * reset(1) returns the scheduler's pending moves to the move pool before the scheduler itself
     * is pooled.
     */
    public final int recycleScheduler(MoveScheduler scheduler)
    {
        scheduler.reset(1);
        schedulerPool.add(scheduler);
        return 0;
    }
    public final int recycleMove(MoveEvaluator move)
    {
        move.reset();
        movePool.add(move);
        return 0;
    }
    public final AttackController init(Board b, int player, String behaviorId)
    {
        board = b;
        this.player = player;
        ai = AiBehaviorLoader.getPlan(behaviorId);
        loadWeaponIds();
        ai.computeWeights(board, player);
        scheduler = obtainScheduler(b);
        return this;
    }
    public final MoveScheduler obtainScheduler(Board b)
    {
        MoveScheduler scheduler;
        if (schedulerPool.size() > 0)
        {
            scheduler = schedulerPool.pop();
            scheduler.setup(this, b);
        } else
        {
            scheduler = (new MoveScheduler()).attach(this, b);
        }
        return scheduler;
    }
    public final int release()
    {
        recycleScheduler(scheduler);
        scheduler = null;
        // Calls releaseBoard on every pooled move, including moves recycled by other controllers.
        for (int i = 0; i < movePool.size(); i++)
            movePool.get(i).releaseBoard();
        return 0;
    }
    public final int markFinished(float deltaTime)
    {
        finished = 1;
        return 0;
    }
    /**
     * Prefers a pooled move; otherwise it creates one until this controller has spawned 100. After
     * that it returns null, and callers skip that candidate.
     */
    public final MoveEvaluator nextMove()
    {
        MoveEvaluator move;
        if (movePool.size() > 0)
        {
            stepCount++;
            move = movePool.pop();
        } else if (spawnCount < 100)
        {
            spawnCount++;
            stepCount++;
            move = (new MoveEvaluator()).getSelf();
        } else
        {
            move = null;
        }
        return move;
    }
    public final AiBehavior getAi()
    {
        return ai;
    }
    
    Board board = null;
    int player = 0;
    AiBehavior ai = null;
    MoveScheduler scheduler = null;
    int delay = 0;
    int stepCount = 0;
    int spawnCount = 0;
    int finished = 0;
    static int webId = 0;
    static int stoneId = 0;
    static int stone2Id = 0;
    static int metalId = 0;
    static int rockId = 0;
    static int spearId = 0;
    static int firewallId = 0;
    static int fireballId = 0;
    static int spitballId = 0;
    static int magicMissileId = 0;
    static int gridbugId = 0;
    static MoveSchedulerPool schedulerPool = (new MoveSchedulerPool()).init();
    static ObjectStack movePool = (new ObjectStack()).init();
}
