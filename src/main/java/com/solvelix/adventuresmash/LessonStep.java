/*
 * Tutorial hint step configured from JSON that decides, on each evaluate call, whether to show and
 * which board pieces and UI widget to spotlight. load fills the configuration and picks one
 * trigger kind. evaluate filters by screen name, rank range and board state (via findBoard), then
 * hands off to a trigger-specific check. That check stores the widget in target and the pieces in
 * movePieces, otherPieces and effectStack. layout, the arrow getters and getTileBuffer read those
 * collections to place the hint box; advance lifts them above the overlay, and complete or update
 * end the step through finish and applyPending. The simulation board and the scratch vectors are
 * static and shared by every instance.
 */
package com.solvelix.adventuresmash;

/**
 * Each instance holds two kinds of state: configuration read by load (the first field group) and
 * runtime state that evaluate and the trigger checks rebuild (from enabled onward).
 */
class LessonStep
{
    /**
     * Created lazily by findHintMove or checkSimulatedMatch and reused by every step; it is
     * overwritten with copyBoardFrom before each simulated swap, so its contents only mean
     * something during one hint search.
     */
    static Board simBoard;

    String text;
    int id;
    /**
     * Compared with the host's getIconPath in evaluate; "Map" and "Game" choose which checks run,
     * and any other value never produces a positive result.
     */
    String screen;
    /**
     * Compared with the host's rank in evaluate and resetIfNeeded; load defaults it to -1, so any
     * rank passes.
     */
    int minLevel;
    /**
     * A negative value removes the upper rank bound; once the rank goes above it, evaluate
     * disables the step for good (until resetState).
     */
    int maxLevel;
    boolean ok;
    String picture;
    String portrait;
    float iconScale;
    String uiName;
    /**
     * Slot index the current piece must have for findBoard to accept the board; a negative value
     * skips the check. abilityTrigger uses 1 to mean the selected piece and any other value to
     * mean the current piece.
     */
    int player;
    boolean pointer;
    /**
     * Minimum board step count for findBoard; zero or less turns the check off.
     */
    int turn;
    /**
     * Id of another lesson that must already be finished (enabled false) before this one can show;
     * negative means no dependency.
     */
    int lessonId;
    /**
     * findBoard only accepts the board when the current piece's health is at or below this; zero
     * or less turns the check off.
     */
    int health;
    /**
     * When zero or more, evaluate needs this many passing checks in a row, and matchTrigger and
     * abilityTrigger stay quiet while the hinted colour or ability is already in play.
     */
    int act_count;
    boolean resets;
    /**
     * Lesson id marked complete through TutorialManager, both in finish and on every passing check
     * in evaluate; negative means none.
     */
    int disable;
    /**
     * When set, the step finishes itself as soon as the hinted colour or ability is already
     * current, instead of showing.
     */
    boolean smart;
    /**
     * Passed to host.runCheat when the step completes, if non-empty.
     */
    String cheat;
    boolean easy;
    /**
     * Must equal the host's display name for findBoard to accept the board.
     */
    String pt;
    /**
     * Minimum action points from GameState; zero or less turns the check off.
     */
    int attempts;
    /**
     * combat requires a swappable level and non_combat requires a non-swappable one; both false
     * means either kind is accepted.
     */
    boolean combat;
    boolean non_combat;
    /**
     * One of SHUFFLE, STUN, SWAP or MULLIGAN; findBoard maps them to booster indices 1, 2, 0 and 3
     * and rejects the board if that booster cannot be applied. Other names are ignored.
     */
    String req_power;
    /**
     * When set, advance dims spotlighted pieces to 0.5 alpha and applyPending restores them to
     * 1.0.
     */
    boolean alpha_tokens;
    boolean highlight;

    /**
     * Placement rule read by layout: NONE lets it choose any side, LR only left or right, UD only
     * above or below, and OFFBOARD and BELOW both centre the box at the bottom of the view.
     */
    int pos;
    public static final int NONE = 0;
    public static final int LR = 1;
    public static final int UD = 2;
    public static final int OFFBOARD = 3;
    public static final int BELOW = 4;

    /**
     * One of the *TriggerType constants, or 8 and 9, which load sets for "blocker_not_removed" and
     * "forced". An unrecognised trigger string leaves the previous value in place, which is 0
     * after construction, and evaluate has no branch for 0.
     */
    int trigger;
    /**
     * Only read for the turns_left trigger; the check passes once moves left fall to this value or
     * below.
     */
    int turns_left;
    String ability;
    String token;
    boolean power_up;
    String blocker;
    /**
     * Passed unchanged as the match argument of simBoard.checkMatchAt.
     */
    int match;
    /**
     * Makes abilityTrigger use the other side: player 1 becomes 0, and any other value becomes 1.
     */
    boolean other_player;
    /**
     * x1/y1 and x2/y2 are board cells for the token, tokens and ability_target triggers. -1 means
     * unset, and a pair is only used when both of its coordinates are above -1.
     */
    int x1;
    int y1;
    int x2;
    int y2;

    /**
     * Cleared by finish, by exceeding maxLevel, by a missing linked lesson, and at load time for
     * forced steps; other steps read it through linkedLesson to wait on this one.
     */
    boolean enabled;
    /**
     * Screen passed to the last evaluate or triggerRemovals; update and complete drop all runtime
     * state once it reports inactive.
     */
    GameHost host;
    /**
     * The two pieces of a hinted swap, taken from the real board in the order of the swap
     * coordinates; the arrow getters rely on that order and need both entries.
     */
    SearchableArray movePieces;
    /**
     * Pieces spotlighted besides the swap pair, such as match and cascade tiles, chosen cells or
     * blocker-covered cells.
     */
    SearchableArray otherPieces;
    Widget target;
    int matchedCount;
    LessonStep linkedLesson;
    /**
     * Overlay cells taken from the blocker layer by markMatchingPieces; advance layers them above
     * or below the pieces, and applyPending clears their highlight.
     */
    Piece2List effectStack;
    /**
     * Passed to setTargeted on otherPieces in advance; only the coordinate path of collectTrigger
     * and tokensTrigger set it.
     */
    boolean targeted;

    /**
     * Blocker line length seen on the previous blockerNotRemoved call; -1 until the first reading.
     */
    int lastCount;

    /**
     * Side of the spotlit area where layout put the box: 0 left, 1 right, 2 above, 3 below.
     */
    int side;
    Vec2 tailPos;
    float tailAngle;

    /**
     * Shared scratch vectors: applyEffect and getBounds write position and size into them, and the
     * arrow getters return leftArrow and rightArrow themselves. A caller must copy a result before
     * the next call overwrites it.
     */
    static Vec2 scratchPos;
    static Vec2 scratchSize;
    static Vec2 leftArrow;
    static Vec2 rightArrow;

    /**
     * Shared across all steps and only ever grown; getTileBuffer refills it on each call.
     */
    static Piece[] tileBuffer;


    /**
     * Defaults for a step that has not been loaded. load then sets every configuration field it
     * reads with its own defaults, some of them different (turn, health, act_count, minLevel and
     * maxLevel become -1 there).
     */
    public LessonStep()
    {
        text = "";
        id = 0;
        screen = "";
        minLevel = 0;
        maxLevel = 0;
        ok = false;
        picture = "";
        portrait = "";
        iconScale = 1.0f;
        uiName = "";
        player = 0;
        pointer = false;
        turn = 0;
        lessonId = -1;
        health = 0;
        act_count = 0;
        resets = false;
        disable = -1;
        smart = false;
        cheat = "";
        easy = false;
        pt = "";
        attempts = 0;
        combat = false;
        non_combat = false;
        req_power = "";
        alpha_tokens = false;
        highlight = true;
        pos = NONE;
        trigger = 0;
        turns_left = 0;
        ability = "";
        token = "";
        power_up = false;
        blocker = "";
        match = 0;
        other_player = false;
        x1 = -1;
        y1 = -1;
        x2 = -1;
        y2 = -1;
        enabled = true;
        host = null;
        movePieces = new SearchableArray().self();
        otherPieces = new SearchableArray().self();
        target = null;
        matchedCount = 0;
        linkedLesson = null;
        effectStack = new Piece2List().build();
        targeted = false;
        lastCount = -1;
        side = 0;
        tailPos = null;
        tailAngle = 0;
    }

    /**
     * Values stored in trigger by load and dispatched on in evaluate; 8 and 9 are used as plain
     * numbers in the code.
     */
    public final static int matchTriggerType = 1;
    public final static int abilityTriggerType = 2;
    public final static int blockerTriggerType = 3;
    public final static int alwaysTriggerType = 4;
    public final static int boosterTriggerType = 5;

    public final static int synchronousTriggerType = 7;

    public final static int tokenTriggerType = 10;
    public final static int tokensTriggerType = 11;
    public final static int turnsLeftTriggerType = 12;
    public final static int unlockTriggerType = 13;

    /**
     * Reads each key with a default, so a missing key never fails. Trigger-specific fields are
     * only read for their own trigger and otherwise keep their earlier values. Returns this so it
     * can be chained after construction.
     */
    public final LessonStep load(JsonObject jo)
    {
        text = jo.getString("txt", "Empty Lesson Text");
        id = jo.getInt("id", -1);
        screen = jo.getString("screen", "");
        minLevel = jo.getInt("minlvl", -1);
        maxLevel = jo.getInt("maxlvl", -1);
        ok = jo.getBool("ok", false);
        picture = jo.getString("pic", "");
        portrait = jo.getString("prt", "");
        iconScale = jo.getFloat("scale", 1.0f);

        uiName = jo.getString("ui", "");

        player = jo.getInt("player", 0);
        pointer = jo.getBool("pointer", false);
        turn = jo.getInt("turn", -1);
        lessonId = jo.getInt("lesson", -1);
        health = jo.getInt("health", -1);
        act_count = jo.getInt("act_count", -1);

        resets = jo.getBool("resets", false);
        disable = jo.getInt("disable", -1);
        smart = jo.getBool("smart", false);
        cheat = jo.getString("cheat", "");
        easy = jo.getBool("easy", false);
        pt = jo.getString("pt", "");

        attempts = jo.getInt("attempts", 0);
        combat = jo.getBool("combat", false);
        non_combat = jo.getBool("non_combat", false);
        req_power = jo.getString("req_power", "");
        alpha_tokens = jo.getBool("alpha_tokens", false);
        highlight = jo.getBool("highlight", true);

        // Unrecognised or missing pos strings fall back to NONE.
        String p = jo.getString("pos", "");
        if (p.compareTo("LR") == 0) pos = LR;
        else if (p.compareTo("UD") == 0) pos = UD;
        else if (p.compareTo("B") == 0) pos = BELOW;
        else if (p.compareTo("OFFBOARD") == 0) pos = OFFBOARD;
        else pos = 0;

        // The default "none" matches no branch, so trigger keeps its earlier value.
        String t = jo.getString("trigger", "none");
        if (t.compareTo("unlock_ready") == 0)
        {
            trigger = unlockTriggerType;
        }
        else if (t.compareTo("always") == 0)
        {
            trigger = alwaysTriggerType;
        }
        else if (t.compareTo("turns_left") == 0)
        {
            trigger = turnsLeftTriggerType;
            turns_left = jo.getInt("turns_left", 1);
        }
        else if (t.compareTo("bonus round") == 0)
        {
            trigger = boosterTriggerType;
            // A negative player turns off the slot-index check in findBoard, so this trigger works
            // whichever side is current.
            player = -1;
        }
        else if (t.compareTo("match") == 0)
        {
            trigger = matchTriggerType;
            ability = jo.getString("ability", "");
            token = jo.getString("token", "");
            power_up = jo.getBool("power_up", false);
            blocker = jo.getString("blocker", "");
            // Each name maps to a fixed number for checkMatchAt; for example "match4" gives 6 and
            // "any" gives 31, and any other name calls StringUtils.fail.
            String m = jo.getString("match", "any");
            if (m.compareTo("any") == 0) match = 31;
            else if (m.compareTo("match4LT5") == 0) match = 30;
            else if (m.compareTo("match4") == 0) match = 6;
            else if (m.compareTo("matchLT") == 0) match = 8;
            else if (m.compareTo("match5") == 0) match = 16;
            else if (m.compareTo("match5LT") == 0) match = 24;
            else
            {
                StringUtils.fail("1");
            }
        }
        else if (t.compareTo("ability") == 0)
        {
            trigger = abilityTriggerType;
            other_player = jo.getBool("other_player", false);
            ability = jo.getString("ability", "");
        }
        else if (t.compareTo("token") == 0)
        {
            trigger = tokenTriggerType;
            token = jo.getString("token", "");
            power_up = jo.getBool("power_up", false);
            x1 = jo.getInt("x1", -1);
            y1 = jo.getInt("y1", -1);
        }
        else if (t.compareTo("tokens") == 0)
        {
            trigger = tokensTriggerType;
            token = jo.getString("token", "");
            power_up = jo.getBool("power_up", false);
            x1 = jo.getInt("x1", -1);
            y1 = jo.getInt("y1", -1);
            x2 = jo.getInt("x2", -1);
            y2 = jo.getInt("y2", -1);
        }
        else if (t.compareTo("blocker") == 0)
        {
            trigger = blockerTriggerType;
            blocker = jo.getString("blocker", "");
        }
        else if (t.compareTo("ability_target") == 0)
        {
            trigger = synchronousTriggerType;
            ability = jo.getString("ability", "");
            x1 = jo.getInt("x1", -1);
            y1 = jo.getInt("y1", -1);
            x2 = jo.getInt("x2", -1);
            y2 = jo.getInt("y2", -1);
        }
        else if (t.compareTo("blocker_not_removed") == 0)
        {
            trigger = 8;
            blocker = jo.getString("blocker", "");
        }
        else if (t.compareTo("forced") == 0)
        {
            // Forced steps start disabled and evaluate rejects them, so they only act through
            // triggerRemovals.
            trigger = 9;
            enabled = false;
        }

        return this;
    }

    /**
     * Clears the runtime selection but leaves enabled as it is, unlike resetState.
     */
    public final int reset()
    {
        host = null;
        movePieces.clear();
        otherPieces.clear();
        target = null;
        matchedCount = 0;
        return 0;
    }

    /**
     * Passes only when the capped level is the last one in its chapter and the booster star bonus
     * is below the stage limit minus one. For example, a limit of 3 lets a bonus of 0 or 1
     * through.
     */
    public final boolean unlockByStars(GameHost screen)
    {
        boolean ok= false;
        int stage = GameState.getStageLimit()-1;
        int level = GameState.getLevelCapped(false);
        if (BoardRules.findChapter(level).isLast(level))
        {
            if (GameState.getBoosterStarsBonus() < stage)
            {
                target = screen.findWidget(uiName);
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Returns the host's board only when every filter passes, otherwise null. The filters are the
     * display-name match, a running board with no selection or active ability, the player, turn,
     * health, attempts and combat limits, the required booster, the score gate, and the linked
     * lesson.
     */
    public final Board findBoard(GameHost screen, boolean bypass)
    {
        Board found = null;

        if (screen != null)
        {
            Board board = screen.getBoard();

            // Each numeric limit is turned off by its "unset" value (zero or less, or negative for
            // player), so a default-loaded step only needs the display name to equal pt.
            if ((pt.length() == 0 && screen.getDisplayName().length() == 0 || pt.compareTo(screen.getDisplayName()) == 0)
                    && board != null
                    && !board.isStopped()
                    && board.getSelectedType() == null
                    && board.getActiveAbility() == null
                    && (player < 0 || board.getCurrentPiece().getSlotIndex() == player)
                    && (turn <= 0 || board.getStepCount() >= turn)
                    && (health <= 0 || board.getCurrentPiece().getHealth() <= health)
                    && (attempts <= 0 || GameState.getActionPoints() >= attempts)
                    && (!combat || board.getLevel().getLevel().swappable)
                    && (!non_combat || !board.getLevel().getLevel().swappable))
            {
                // The booster is checked with applyBooster's last argument false; a failure
                // rejects the board. An unknown name skips the booster check entirely.
                if (req_power.length() != 0)
                {
                    String s = req_power;
                    if (s.compareTo("SHUFFLE") == 0)
                    {
                        if (!GameState.applyBooster(1, board, false))
                        {
                            return null;
                        }
                    }
                    else
                    if (s.compareTo("STUN") == 0)
                    {
                        if (!GameState.applyBooster(2, board, false))
                        {
                            return null;
                        }
                    }
                    else
                    if (s.compareTo("SWAP") == 0)
                    {
                        if (!GameState.applyBooster(0, board, false))
                        {
                            return null;
                        }
                    }
                    else
                    if (s.compareTo("MULLIGAN") == 0)
                    {
                        if (!GameState.applyBooster(3, board, false))
                        {
                            return null;
                        }
                    }
                }

                // Forced steps skip the score gate and the linked-lesson wait, because
                // triggerRemovals drives them directly.
                if (trigger != 9)
                {
                    int score= screen.getScore();
                    // Scores 30, 31, 40 and 41 only let the ability_target trigger (7) through,
                    // score 21 lets any trigger through, and every other score rejects the board.
                    if (score != 30 && score != 31 && score != 41 && score != 40)
                    {
                        if (score != 21) return null;
                    }
                    else
                    {
                        if (trigger != 7)
                        {
                            if (id == 10004) StringUtils.logMessage("hi1");
                            return null;
                        }

                        if (id == 10004) StringUtils.logMessage("hi2");
                    }

                    // The linked lesson is looked up once and cached. If it cannot be found, this
                    // step disables itself rather than looking it up again on every call.
                    if (lessonId >= 0)
                    {
                        if (linkedLesson == null)
                        {
                            linkedLesson = TutorialManager.getLesson(lessonId);
                            if (linkedLesson == null)
                            {
                                enabled = false;
                                return null;
                            }
                        }

                        // wait until the linked lesson has been completed
                        if (linkedLesson.enabled)
                        {
                            return null;
                        }
                    }
                }

                found = board;
            }
        }

        return found;
    }

    /**
     * Used by the always trigger: it passes whenever findBoard returned a board, pointing at the
     * configured widget.
     */
    public final boolean targetWidget(GameHost screen, Board board)
    {
        if (board != null)
        {
            target = screen.findWidget(uiName);
            return true;
        }
        return false;
    }

    /**
     * Only levels with a turn limit qualify. With turns_left 3, 5 moves left fails and 3 or fewer
     * passes.
     */
    public final boolean turnsLeftCheck(GameHost screen, Board board)
    {
        boolean ok = false;
        if (board != null)
        {
            if (board.getLevel().getLevel().turnLimit > 0)
            {
                if (turns_left >= board.getMovesLeft())
                {
                    target = screen.findWidget(uiName);
                    ok = true;
                }
            }
        }
        return ok;
    }

    /**
     * Used by the bonus-round trigger: it passes only while the board mode equals 20.
     */
    public final boolean modeCheck(GameHost screen, Board board)
    {
        if (board != null) if (board.getMode() == 20)
        {
            target = screen.findWidget(uiName);
            return true;
        }
        return false;
    }

    /**
     * Ends the step for good. It also marks the configured lesson complete and schedules a save,
     * so the finished state persists.
     */
    public final int finish()
    {
        enabled = false;
        if (disable >= 0)
        {
            TutorialManager.completeLesson(disable);
        }
        GameState.scheduleSave(false);
        return 0;
    }

    /**
     * Expects simBoard to already hold the board after the swap, as findHintMove prepares it. It
     * checks for a match at the first coordinate using the token colour and the match number, then
     * collects the matched and cascade tiles. If power_up or a blocker is required, those tiles
     * must include a plain token-coloured piece or a blocker cell. The simulated cells are then
     * mapped back to pieces on the real board: the swap pair goes into movePieces and the rest
     * into otherPieces.
     */
    public final boolean checkSimulatedMatch(int swapX1, int swapY1, int swapX2, int swapY2, Board board, LevelBlock blocker_type)
    {
        boolean found;

        if (board != null)
        if (board.getLevel() != null)
        if (board.getLevel().getLevel() != null)
        {
            // Only reached when called outside findHintMove; the copy then reflects the board
            // without any swap.
            if (simBoard == null)
            {
                simBoard = new Board().copyBoard();
                simBoard.copyBoardFrom(board, false);
            }

            if (simBoard.getLevel() != null)
            if (simBoard.getLevel().getLevel() != null)
            {
                AttackConfig tt = BoardRules.getColor(token);
                if (simBoard.checkMatchAt(swapX1, swapY1, match, tt, false, false, false, null))
                {
                    effectStack.clear();

                    SearchableArray pieces1 = simBoard.getLeftMatches();
                    SearchableArray pieces2 = simBoard.getCascadeTiles();

                    // power_up needs at least one plain (no special) piece of the token colour
                    // among the tiles. A blocker needs at least one tile, other than the two
                    // swapped cells, whose level cell contains the blocker's gridX.
                    if (power_up || blocker_type != null)
                    {
                        boolean powerUpMissing = true;
                        boolean blockerMissing = true;

                        // Blocker membership is read from the real board's level data by cell
                        // coordinate, so the simulated board's changes do not affect it.
                        Level level = board.getLevel().getData();

                        {
                            TileIterator i = pieces1.toList();
                            for (;i.hasNext();)
                            {
                                Piece piece = i.next();
                                if (piece == null) continue;
                                if (piece.getTile() == null) continue;
                                if (piece.getTile() == null) continue;

                                if (blocker_type != null)
                                {
                                    int x = piece.getTile().getX();
                                    int y = piece.getTile().getY();
                                    if ((x != swapX1 || y != swapY1) && (x != swapX2 || y != swapY2))
                                    {
                                        SlotGroup sg = level.getTile(x, y);
                                        if (sg != null)
                                        {
                                            if (sg.contains(blocker_type.gridX))
                                            {
                                                blockerMissing = false;
                                            }
                                        }
                                    }
                                }

                                if (piece.getType().color == tt)
                                if (piece.hasNoSpecial())
                                {
                                    powerUpMissing = false;
                                }
                            }
                        }

                        {
                            TileIterator i = pieces2.toList();
                            for (;i.hasNext();)
                            {
                                Piece piece = i.next();
                                if (piece == null) continue;
                                if (piece.getTile() == null) continue;
                                if (piece.getTile() == null) continue;

                                if (blocker_type != null)
                                {
                                    int x = piece.getTile().getX();
                                    int y = piece.getTile().getY();
                                    if ((x != swapX1 || y != swapY1) && (x != swapX2 || y != swapY2))
                                    {
                                        SlotGroup sg = level.getTile(x, y);
                                        if (sg != null)
                                        {
                                            if (sg.contains(blocker_type.gridX))
                                            {
                                                blockerMissing = false;
                                            }
                                        }
                                    }
                                }

                                if (piece.getType().color == tt)
                                if (piece.hasNoSpecial())
                                {
                                    powerUpMissing = false;
                                }
                            }
                        }

                        if (power_up)
                        {
                            if (powerUpMissing) return false;
                        }

                        if (blocker_type != null)
                        {
                            if (blockerMissing) return false;
                        }
                    }

                    // Pieces come from the real board at the swap coordinates, so highlights and
                    // arrows land on the visible pieces rather than the simulated copies.
                    movePieces.clear();

                    {
                        Piece piece = board.getTile(swapX1, swapY1);
                        if (piece != null)
                        if (piece.getTile() != null)
                        if (piece.getTile() != null)
                        {
                            movePieces.add(piece);
                        }
                    }

                    {
                        Piece piece = board.getTile(swapX2, swapY2);
                        if (piece != null)
                        if (piece.getTile() != null)
                        if (piece.getTile() != null)
                        {
                            movePieces.add(piece);
                        }
                    }

                    otherPieces.clear();

                    {
                        TileIterator i = pieces1.toList();
                        for (;i.hasNext();)
                        {
                            Piece piece = i.next();
                            if (piece == null) continue;
                            if (piece.getTile() == null) continue;
                            if (piece.getTile() == null) continue;

                            int x = piece.getTile().getX();
                            int y = piece.getTile().getY();
                            // The swap cells are skipped here so they appear only in movePieces,
                            // never twice.
                            if ((x != swapX1 || y != swapY1) && (x != swapX2 || y != swapY2))
                            {
                                piece = board.getTile(x, y);
                                if (piece != null)
                                if (piece.getTile() != null)
                                {
                                    otherPieces.add(piece);
                                }
                            }
                        }
                    }

                    {
                        TileIterator i = pieces2.toList();
                        for (;i.hasNext();)
                        {
                            Piece piece = i.next();
                            if (piece == null) continue;
                            if (piece.getTile() == null) continue;
                            if (piece.getTile() == null) continue;

                            int x = piece.getTile().getX();
                            int y = piece.getTile().getY();
                            if ((x != swapX1 || y != swapY1) && (x != swapX2 || y != swapY2))
                            {
                                piece = board.getTile(x, y);
                                if (piece != null)
                                if (piece.getTile() != null)
                                {
                                    otherPieces.add(piece);
                                }
                            }
                        }
                    }

                    found = !movePieces.isEmpty() || !otherPieces.isEmpty();

                    return found;
                }
            }
        }

        return false;
    }

    /**
     * Scans cells by column (lowest x, then lowest y) and tries swapping each cell with its right
     * and lower neighbour. The first swap whose simulation passes checkSimulatedMatch wins,
     * leaving its pieces in movePieces and otherPieces. Returns false when no swap qualifies.
     * Because simBoard and the piece lists are shared, only one search can run at a time.
     */
    public final boolean findHintMove(Board board)
    {
        int x = 0;
        int y = 0;
        int w = board.getLevel().getLevel().width;
        int h = board.getLevel().getLevel().height;
        LevelBlock blockerType = BoardRules.getBlocker(blocker);

        if (simBoard == null)
        {
            // Not copied here; each candidate swap copies the real board into it first, so earlier
            // trial swaps do not carry over.
            simBoard = new Board().copyBoard();
        }

        // try swapping every tile with its right and lower neighbour
        while (true)
        {
            Piece piece1 = board.getTile(x, y);
            if (piece1 != null && piece1.getTile() != null)
            {
                Piece piece2 = board.getTile(x + 1, y);
                Piece piece3 = board.getTile(x, y + 1);

                if (piece2 != null)
                {
                    // The real board is consulted first, and only swaps it accepts are simulated;
                    // a null neighbour skips that direction.
                    if (board.trySwap(x, y, x + 1, y, true, false, -1, 1))
                    {
                        simBoard.copyBoardFrom(board, false);
                        simBoard.trySwap(x, y, x + 1, y, false, false, -1, 1);

                        // Both endpoints are checked because a match can form around either moved
                        // piece. The argument order also sets the order of movePieces, which the
                        // arrow getters depend on.
                        if (checkSimulatedMatch(x, y, x + 1, y, board, blockerType))
                        {
                            return true;
                        }
                        if (checkSimulatedMatch(x + 1, y, x, y, board, blockerType))
                        {
                            return true;
                        }
                    }
                }

                if (piece3 != null)
                {
                    if (board.trySwap(x, y, x, y + 1, true, false, -1, 1))
                    {
                        simBoard.copyBoardFrom(board, false);
                        simBoard.trySwap(x, y, x, y + 1, false, false, -1, 1);

                        if (checkSimulatedMatch(x, y, x, y + 1, board, blockerType))
                        {
                            return true;
                        }
                        if (checkSimulatedMatch(x, y + 1, x, y, board, blockerType))
                        {
                            return true;
                        }
                    }
                }
            }

            // With w 2 and h 2 the cells are visited as (0,0), (0,1), (1,0), (1,1), then the
            // search returns false.
            if (++y < h) continue;
            x++;
            y = 0;
            if (x >= w) return false;
        }
    }

    /**
     * Requires the current piece to own the configured ability, if one is named. If the token
     * colour is already the current or next move, a smart step finishes and a counted step stays
     * quiet. Otherwise the result is whether findHintMove finds a qualifying swap.
     */
    public final boolean matchTrigger(GameHost screen, Board board)
    {
        boolean ok= false;
        if (board != null)
        {
            if (ability.compareTo("") != 0)
            {
                Gear a = BoardRules.getAbility(ability);
                if (board.getCurrentPiece().indexOfAbility(a) < 0) return false;
            }

            AttackConfig tt = BoardRules.getColor(token);

            if (tt != null)
            {
                if (board.getCurrentMove() == tt || board.getNextMove() == tt)
                {
                    if (smart)
                    {
                        finish();
                        return false;
                    }
                    else if (act_count >= 0)
                    {
                        return false;
                    }
                }
            }

            if (act_count >= 0)
            {
                tt = BoardRules.getColor(token);
                if (tt != null)
                {
                    if (board.getCurrentMove() == tt || board.getNextMove() == tt)
                    {
                        return false;
                    }
                }
            }

            ok = findHintMove(board);
        }
        return ok;
    }

    /**
     * Works out the acting side from player and other_player, then points at that side's ability
     * button. The widget is named "p" + slot + "ability" + index, e.g. slot 0 and index 2 give
     * "p0ability2". With a known ability, the step passes only if the piece holds it and can use
     * it. With no known ability it points at index 0, and the widget's enabled state decides.
     */
    public final boolean abilityTrigger(GameHost screen, Board board)
    {
        boolean ok= false;

        if (board != null)
        {
            {
                Gear abj = BoardRules.getAbility(ability);
                int player_id = player;
                if (other_player)
                {
                    if (player_id == 1) player_id = 0; else player_id = 1;
                }

                if (abj != null)
                {
                    int found = -1;
                    // The ability is already active, so a smart step is done; a counted step for
                    // player 0 stays quiet.
                    if (board.getActiveAbility() == abj)
                    {
                        if (smart)
                        {
                            finish();
                            return false;
                        }
                        else if (act_count >= 0 && player_id == 0)
                        {
                            return false;
                        }
                    }

                    if (act_count >= 0 && player_id == 0)
                    {
                        if (board.getActiveAbility() == abj)
                        {
                            return false;
                        }
                    }

                    if (player_id == 1)
                    {
                        if (board.getSelectedPiece() != null)
                        {
                            found = board.getSelectedPiece().indexOfAbility(abj);
                        }
                        // found only becomes non-negative after the selected piece was checked for
                        // null, so the second getSelectedPiece call here is always non-null.
                        if (found >= 0 && board.getSelectedPiece().canUseAbility(found))
                        {
                            target = screen.findWidget("p" + String.valueOf(board.getSelectedPiece().getSlotIndex()) + "ability" + String.valueOf(found));
                            ok = true;
                        }
                    }
                    else
                    {
                        found = board.getCurrentPiece().indexOfAbility(abj);
                        if (found >= 0 && board.getCurrentPiece().canUseAbility(found))
                        {
                            target = screen.findWidget("p" + String.valueOf(board.getCurrentPiece().getSlotIndex()) + "ability" + String.valueOf(found));
                            ok = true;
                        }
                    }
                }
                else
                {
                    if (player_id == 1)
                    {
                        if (board.getSelectedPiece() != null)
                        {
                            target = screen.findWidget("p" + String.valueOf(board.getSelectedPiece().getSlotIndex()) + "ability" + String.valueOf(0));
                        }
                    }
                    else
                    {
                        target = screen.findWidget("p" + String.valueOf(board.getCurrentPiece().getSlotIndex()) + "ability" + String.valueOf(0));
                    }

                    // Without a known ability the result comes from the widget's enabled state; if
                    // no widget is found, the result stays false.
                    if (target != null)
                    {
                        ok = target.isEnabled();
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Rebuilds the spotlight from up to two fixed cells, skipping any coordinate pair with a
     * negative value. movePieces stays empty, so no swap arrows are drawn. Returns true when at
     * least one cell holds a piece.
     */
    public final boolean checkArea(int placeX, int placeY, int placeX2, int placeY2, Board board)
    {
        otherPieces.clear();
        movePieces.clear();

        if (placeX > -1 && placeY > -1)
        {
            Piece piece = board.getTile(placeX, placeY);
            if (piece != null)
            {
                otherPieces.add(piece);
            }
        }

        if (placeX2 > -1 && placeY2 > -1)
        {
            Piece piece = board.getTile(placeX2, placeY2);
            if (piece != null)
            {
                otherPieces.add(piece);
            }
        }

        if (otherPieces.isEmpty())
        {
            return false;
        }

        return true;
    }

    /**
     * Scans by column and collects pieces of colour tt; with power_up set, only pieces without a
     * special count. With any true it stops at the first hit, for example when the token trigger
     * only needs to know one exists.
     */
    public final boolean collectTileKind(AttackConfig tt, Board board, boolean any)
    {
        int w = board.getLevel().getLevel().width;
        int h = board.getLevel().getLevel().height;

        otherPieces.clear();
        movePieces.clear();

        int i = 0;
        int j = 0;
        while (true)
        {
            Piece piece = board.getTile(i, j);
            if (piece != null)
            {
                if (piece.getType().color == tt)
                {
                    if (!power_up || piece.hasNoSpecial())
                    {
                        otherPieces.add(piece);

                        if (any)
                        {
                            return true;
                        }
                    }
                }
            }

            // Inner loop over rows; when j reaches h the next column starts, and the method ends
            // once i reaches w.
            if (++j < h) continue;
            i++;
            if (i >= w)
            {
                return !otherPieces.isEmpty();
            }
            j = 0;
        }
    }

    /**
     * Fixed coordinates take priority over the token colour. Only the coordinate path sets
     * targeted, which advance later applies to the pieces.
     */
    public final boolean collectTrigger(GameHost screen, Board board, boolean any)
    {
        AttackConfig tt;

        if (board != null)
        {
            if ((x1 > -1 && y1 > -1) || (x2 > -1 && y2 > -1))
            {
                if (checkArea(x1, y1, x2, y2, board))
                {
                    target = screen.findWidget(uiName);
                    targeted = true;
                    return true;
                }
            }
            else
            {
                tt = BoardRules.getColor(token);
                if (tt != null)
                {
                    if (collectTileKind(tt, board, any))
                    {
                        target = screen.findWidget(uiName);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Spotlights every board piece whose cell has an overlay on the blocker's gridX layer, and
     * stacks those overlay cells in effectStack. bt must be non-null; both callers check this
     * before calling.
     */
    public final int markMatchingPieces(Board board)
    {
        int w = board.getLevel().getLevel().width;
        int h = board.getLevel().getLevel().height;
        LevelBlock bt = BoardRules.getBlocker(blocker);

        otherPieces.clear();
        movePieces.clear();
        effectStack.clear();

        int i = 0;
        int j = 0;
        while (true)
        {
            Piece piece = board.getTile(i, j);
            if (piece != null)
            {
                Piece2 cell = board.getPiece(i, j, bt.gridX);
                if (cell != null)
                {
                    otherPieces.add(piece);

                    effectStack.push(cell);
                }
            }

            if (++j >= h)
            {
                i++;
                if (i >= w)
                {
                    return 0;
                }
                j = 0;
            }
        }
    }

    /**
     * Passes while the board reports a positive line length for the blocker's gridX. It then
     * points at the widget and spotlights the covered pieces.
     */
    public final boolean blockerTrigger(GameHost screen, Board board)
    {
        if (board != null)
        {
            LevelBlock bt = BoardRules.getBlocker(blocker);

            if (bt != null)
            {
                if (board.getLineLength(bt.gridX) > 0)
                {
                    target = screen.findWidget(uiName);
                    markMatchingPieces(board);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Spotlights every piece on the board and clears the overlay stack.
     */
    public final int collectAll(Board board)
    {
        int w = board.getLevel().getLevel().width;
        int h = board.getLevel().getLevel().height;

        otherPieces.clear();
        movePieces.clear();
        effectStack.clear();

        int i = 0;
        int j = 0;
        while (true)
        {
            Piece piece = board.getTile(i, j);
            if (piece != null)
            {
                otherPieces.add(piece);
            }

            if (++j >= h)
            {
                i++;
                if (i >= w)
                {
                    return 0;
                }
                j = 0;
            }
        }
    }

    /**
     * Used by the ability_target trigger and only passes for scores 30, 31, 40 or 41. A named
     * ability must sit at the index returned by screen.getLevel(). It then spotlights the chosen
     * cells, or the whole board when none are set. It returns true even when the chosen cells are
     * empty, and only the coordinate path sets target.
     */
    public final boolean tokensTrigger(GameHost screen, Board board)
    {
        if (board != null)
        {
            int score = screen.getScore();
            if (score == 30 || score == 31 || score == 41 || score == 40)
            {
                if (ability.compareTo("") != 0)
                {
                    Gear abj = BoardRules.getAbility(ability);

                    if (abj != null)
                    {
                        if (board.getCurrentPiece().indexOfAbility(abj) != screen.getLevel())
                        {
                            return false;
                        }
                    }
                }

                if ((x1 > -1 && y1 > -1) || (x2 > -1 && y2 > -1))
                {
                    if (checkArea(x1, y1, x2, y2, board))
                    {
                        target = screen.findWidget(uiName);
                    }
                }
                else
                {
                    collectAll(board);
                }

                targeted = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Passes once the blocker count is unchanged between two calls, or at once when act_count is
     * -1. For example, the first call sees 4, stores it and fails; a second call seeing 4 passes;
     * seeing 3 instead stores 3 and fails again.
     */
    public final boolean blockerNotRemoved(GameHost screen, Board board)
    {
        if (board != null)
        {
            LevelBlock it = BoardRules.getBlocker(blocker);

            if (it != null)
            {
                if (board.getLineLength(it.gridX) > 0)
                {
                    int ice = board.getLineLength(it.gridX);

                    if (lastCount == ice || act_count == -1)
                    {
                        markMatchingPieces(board);
                        return true;
                    }

                    lastCount = ice;
                }
            }
        }

        return false;
    }

    /**
     * Gate order matters. Forced and disabled steps leave at once, and the screen-name check runs
     * before host is stored. The rank checks run next, and only then does the trigger-specific
     * check run. Returns true only when the step should show now.
     */
    public final boolean evaluate(GameHost screen)
    {
        boolean isOK = false;

        if (trigger == 9) return false;
        if (!enabled) return false;
        if (screen.getIconPath().compareTo(this.screen) != 0) return false;

        host = screen;

        int level = screen.getRank();

        // Going past the upper bound switches the step off for good, while being below minLevel
        // only fails this call.
        if (maxLevel >= 0 && level > maxLevel)
        {
            enabled = false;
            return false;
        }

        // Default-loaded steps have minLevel -1, so no rank is too low.
        if (level < minLevel) return false;

        if (this.screen.compareTo("Map") == 0)
        {
            if (trigger == LessonStep.unlockTriggerType)
            {
                isOK = unlockByStars(screen);
            }
        }
        else if (this.screen.compareTo("Game") == 0)
        {
            Board board = findBoard(screen, false);

            if (board != null)
            {
                boolean result = false;

                if (trigger == LessonStep.alwaysTriggerType)
                {
                    result = targetWidget(screen, board);
                }
                else if (trigger == LessonStep.turnsLeftTriggerType)
                {
                    result = turnsLeftCheck(screen, board);
                }
                else if (trigger == LessonStep.boosterTriggerType)
                {
                    result = modeCheck(screen, board);
                }
                else if (trigger == LessonStep.matchTriggerType)
                {
                    result = matchTrigger(screen, board);
                }
                else if (trigger == LessonStep.abilityTriggerType)
                {
                    result = abilityTrigger(screen, board);
                }
                else if (trigger == LessonStep.tokenTriggerType)
                {
                    result = collectTrigger(screen, board, true);
                }
                else if (trigger == LessonStep.tokensTriggerType)
                {
                    result = collectTrigger(screen, board, false);
                }
                else if (trigger == LessonStep.blockerTriggerType)
                {
                    result = blockerTrigger(screen, board);
                }
                else if  (trigger == LessonStep.synchronousTriggerType)
                {
                    result = tokensTrigger(screen, board);
                }
                else if (trigger == 8)
                {
                    result = blockerNotRemoved(screen, board);
                }

                // the step only fires after act_count successful checks in a row
                if (act_count >= 0)
                {
                    // With act_count 2, the first pass raises matchedCount to 1 and returns false,
                    // and the second pass reaches 2 and shows. Passes only count while the board's
                    // action index is -1, and any failing check resets the count. The disable
                    // lesson is completed on each pass, even before the count is reached.
                    if (result)
                    {
                        if (disable >= 0)
                        {
                            TutorialManager.completeLesson(disable);
                        }

                        if (board.getActionIndex() == -1)
                        {
                            matchedCount += 1;
                        }
                        if (matchedCount < act_count)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if (matchedCount > 0)
                        {
                            matchedCount = 0;
                        }
                    }
                }

                isOK = result;
            }
        }

        return isOK;
    }

    /**
     * Undoes advance. It clears highlights on the overlay cells and pieces, restores alpha, marks
     * otherPieces as targeted, and moves the widget back to its parent's layer. It then empties
     * both piece lists; effectStack is only unhighlighted, not emptied.
     */
    public final int applyPending()
    {
        {
            Piece2Iterator i = effectStack.toList();
            for (;i.hasNext();)
            {
                Piece2 c = i.next();
                c.clearHighlight();
            }
        }

        {
            TileIterator i = movePieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                piece.clearHighlight();
                if (alpha_tokens)
                {
                    piece.setAlpha(1.0f);
                }
            }
        }

        {
            TileIterator i = otherPieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                piece.clearHighlight();
                piece.setTargeted(true);
                if (alpha_tokens)
                {
                    piece.setAlpha(1.0f);
                }
            }
        }

        if (target != null)
        {
            if (target.getParent() != null)
            {
                target.setLayer(target.getParent().getLayer());
            }
        }

        movePieces.clear();
        otherPieces.clear();

        return 0;
    }

    /**
     * Called regularly. If the host went inactive, all runtime state is dropped without undoing
     * highlights; once the step is finished, applyPending undoes the spotlight.
     */
    public final int update()
    {
        if (host != null && !host.isActive())
        {
            host = null;
            movePieces.clear();
            otherPieces.clear();
            target = null;
        }
        else
        if (!enabled)
        {
            applyPending();
            target = null;
        }
        return 0;
    }

    public final boolean isOk() { return ok; }

    /**
     * True when a picture or portrait is set; the text itself is not considered.
     */
    public final boolean hasText() { return picture.compareTo("") != 0 || portrait.compareTo("") != 0; }
    public final String getPicture() { return picture; }
    public final String getPortrait() { return portrait; }
    public final String getParticleName() { return portrait; }
    public final float getIconScale() { return iconScale; }
    public final String getText() { return text; }

    public final int getPosition() { return pos; }

    public final boolean isHostActive()
    {
        return host != null ? host.isActive() : false;
    }

    public final Widget getWidget() { return target; }

    public final boolean hasMoveTiles() { return movePieces.size() > 0; }

    /**
     * Needs both swap pieces. It uses the piece of the token colour (the first one if that matches
     * or no colour is named) and returns the centre of its bounds in the shared leftArrow. For
     * pieces [red A, blue B] with token "blue", this arrow sits on B and getRightArrow's on A.
     */
    public final Vec2 getLeftArrow()
    {
        Vec2 vec = null;

        if (movePieces.size() >= 2)
        {
            Piece piece = movePieces.get(0);

            AttackConfig tt = BoardRules.getColor(token);
            if (tt != null)
            if (piece.getType().color != tt)
            {
                piece = movePieces.get(1);
            }

            // applyEffect fills the scratch vectors with the piece's position and size; the centre
            // is position plus half the size.
            piece.applyEffect(scratchPos, scratchSize);
            leftArrow.copy(scratchPos);
            leftArrow.add(scratchSize.divide(2));

            vec = leftArrow;
        }

        return vec;
    }

    /**
     * Mirrors getLeftArrow, choosing the piece that is not of the token colour so the two arrows
     * mark different pieces.
     */
    public final Vec2 getRightArrow()
    {
        Vec2 vec = null;

        if (movePieces.size() >= 2)
        {
            Piece piece = movePieces.get(1);

            AttackConfig tt = BoardRules.getColor(token);
            if (tt != null)
            if (piece.getType().color == tt)
            {
                piece = movePieces.get(0);
            }

            piece.applyEffect(scratchPos, scratchSize);
            rightArrow.copy(scratchPos);
            rightArrow.add(scratchSize.divide(2));

            vec = rightArrow;
        }

        return vec;
    }

    public final int getSide() { return side; }
    public final boolean hasPointer() { return pointer; }
    public final Vec2 getTailPos() { return tailPos; }
    public final float getTailAngle() { return tailAngle; }

    /**
     * Places a box of the given content size next to the spotlit area. OFFBOARD and BELOW centre
     * it at the bottom of the view instead. Otherwise it takes the bounding box of every move
     * piece, other piece and the target widget. It picks a side allowed by pos with the most room,
     * offsets for the pointer, and clamps to the view. Returns null when there is nothing to
     * surround.
     */
    public final Vec2 layout(float contentWidth, float contentHeight, float arrowHeight, float arrowWidth, float edge)
    {
        // Sentinel bounds that the first piece or widget replaces; found tells whether any did.
        float minX = 10000;
        float maxX = -10000;
        float minY = 10000;
        float maxY = -10000;

        Vec2 pos = null;
        boolean found = false;

        // side 3 is recorded so callers treat this box as sitting below.
        if (this.pos == OFFBOARD || this.pos == BELOW)
        {
            float view_width = ScreenManager.getViewWidth();
            float view_height = ScreenManager.getViewHeight();

            scratchPos.x = (view_width - contentWidth) / 2;
            scratchPos.y = view_height - contentHeight;

            side = 3;

            return scratchPos;
        }

        {
            TileIterator i = movePieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();

                piece.applyEffect(scratchPos, scratchSize);

                if (minX > scratchPos.x) minX = scratchPos.x;
                if (minY > scratchPos.y) minY = scratchPos.y;
                if (maxX < scratchPos.x + scratchSize.x) maxX = scratchPos.x + scratchSize.x;
                if (maxY < scratchPos.y + scratchSize.y) maxY = scratchPos.y + scratchSize.y;
                found = true;
            }
        }
        {
            TileIterator i = otherPieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();

                piece.applyEffect(scratchPos, scratchSize);

                if (minX > scratchPos.x) minX = scratchPos.x;
                if (minY > scratchPos.y) minY = scratchPos.y;
                if (maxX < scratchPos.x + scratchSize.x) maxX = scratchPos.x + scratchSize.x;
                if (maxY < scratchPos.y + scratchSize.y) maxY = scratchPos.y + scratchSize.y;
                found = true;
            }
        }

        if (target != null)
        {
            target.getBounds(scratchPos, scratchSize);
            if (minX > scratchPos.x) minX = scratchPos.x;
            if (minY > scratchPos.y) minY = scratchPos.y;
            if (maxX < scratchPos.x + scratchSize.x) maxX = scratchPos.x + scratchSize.x;
            if (maxY < scratchPos.y + scratchSize.y) maxY = scratchPos.y + scratchSize.y;
            found = true;
        }

        if (found)
        {
            side = 0;
            // -999 is the floor a horizontal side must beat; a vertical side replaces it only with
            // more room. For example, minX 100, maxX 300, a view 800 wide and content 150 wide
            // give left room 100 and right room 500, so side 1 with 350. Then minY 200, maxY 400,
            // height 600 and content 100 give 100 below, which does not beat 350, so side 1 stays.
            int relative = -999;

            float view_width = ScreenManager.getViewWidth();
            float view_height = ScreenManager.getViewHeight();

            // place the box on the side of the highlighted area with the most room
            if (this.pos == LR || this.pos == NONE)
            {
                if (minX > view_width - maxX)
                {
                    if (minX - contentWidth > -999)
                    {
                        side = 0;
                        relative = (int) (minX - contentWidth);
                    }
                }
                else
                {
                    if (view_width - maxX - contentWidth > -999)
                    {
                        side = 1;
                        relative = (int)(view_width - maxX - contentWidth);
                    }
                }
            }

            if (this.pos == UD || this.pos == NONE)
            {
                if (minY > view_height - maxY)
                {
                    if (minY - contentHeight > relative)
                    {
                        side = 2;
                        relative = (int) (minY - contentHeight);
                    }
                }
                else
                {
                    if (view_height - maxY - contentHeight > relative)
                    {
                        side = 3;
                        relative = (int) (view_height - maxY - contentHeight);
                    }
                }
            }

            if (side == 0)
            {
                // The box is centred on the other axis of the spotlit area.
                pos = new Vec2().set(minX - contentWidth, (minY + maxY - contentHeight)/2);
            }
            if (side == 1)
            {
                pos = new Vec2().set(maxX, (minY + maxY - contentHeight)/2);
            }
            if (side == 2)
            {
                pos = new Vec2().set((minX + maxX - contentWidth)/2, minY - contentHeight);
            }
            if (side == 3)
            {
                pos = new Vec2().set((minX + maxX - contentWidth)/2, maxY);
            }

            // With a pointer the box moves out by the full arrow size, and the tail is placed at
            // the middle of the facing edge at the listed angle. Without one it moves a quarter of
            // that, and the tail resets to the origin.
            if (pointer)
            {
                if (side == 0)
                {
                    pos.x -= arrowHeight;
                    tailPos = new Vec2().set(minX, (maxY+minY)/2);
                    tailAngle = -135;
                }
                if (side == 1)
                {
                    pos.x += arrowHeight;
                    tailPos = new Vec2().set(maxX, (maxY+minY)/2);
                    tailAngle = 45;
                }
                if (side == 2)
                {
                    pos.y -= arrowWidth;
                    tailPos = new Vec2().set((minX + maxX)/2, minY);
                    tailAngle = 135;
                }
                if (side == 3)
                {
                    pos.y += arrowWidth;
                    tailPos = new Vec2().set((maxX+minX)/2, maxY);
                    tailAngle = -45;
                }
            }
            else
            {
                if (side == 0)
                {
                    pos.x -= arrowHeight/4;
                }
                if (side == 1)
                {
                    pos.x += arrowHeight/4;
                }
                if (side == 2)
                {
                    pos.y -= arrowWidth/4;
                }
                if (side == 3)
                {
                    pos.y += arrowWidth/4;
                }
                tailPos = new Vec2().set(0, 0);
                tailAngle = 0;
            }

            // The left edge is clamped to 0 and the top to edge; the right keeps an edge margin,
            // while the bottom may touch the view edge.
            if (pos.x < 0) pos.x = 0;
            if (pos.x + contentWidth + edge > view_width) pos.x = view_width - contentWidth - edge;

            if (pos.y < edge) pos.y = edge;
            if (pos.y + contentHeight > view_height) pos.y = view_height - contentHeight;
        }

        return pos;
    }

    /**
     * Layers relative to the overlay at delta: underlay cells and the widget at delta, pieces at
     * delta + 2, and other overlay cells at delta + 3. Blocker covers therefore stay on top of the
     * pieces they cover, and underlays stay below them.
     */
    public final int advance(int delta)
    {
        {
            Piece2Iterator i = effectStack.toList();
            for (;i.hasNext();)
            {
                Piece2 c = i.next();

                if (c.getType().underlay)
                {
                    c.setLayer(delta);
                }
            }
        }

        {
            TileIterator i = movePieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                piece.setLayer(delta + 2);
                if (alpha_tokens)
                {
                    piece.setAlpha(0.5f);
                }
            }
        }

        {
            TileIterator i = otherPieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                piece.setLayer(delta + 2);
                piece.setTargeted(targeted);
                if (alpha_tokens)
                {
                    piece.setAlpha(0.5f);
                }
            }
        }

        {
            Piece2Iterator i = effectStack.toList();
            for (;i.hasNext();)
            {
                Piece2 c = i.next();

                if (!c.getType().underlay)
                {
                    c.setLayer(delta + 3);
                }
            }
        }

        if (target != null)
        {
            target.setLayer(delta);
        }

        return 0;
    }

    /**
     * If the host went inactive, the step only drops its runtime state and stays enabled.
     * Otherwise it runs the cheat, lifts the spotlight and finishes.
     */
    public final int complete(int delta)
    {
        if (host != null)
        {
            if (!host.isActive())
            {
                host = null;
                movePieces.clear();
                otherPieces.clear();
                target = null;
                return 0;
            }
        }

        if (cheat.length() != 0)
        {
            host.runCheat(cheat);
        }

        advance(delta);
        finish();
        return 0;
    }

    /**
     * Fills the shared buffer with movePieces and then otherPieces, nulling the rest. For example,
     * 2 + 3 pieces in a buffer of length 4 grow it to 7, leaving the last two slots null. The next
     * call overwrites the array, so callers must not keep it.
     */
    public final Piece[] getTileBuffer()
    {
        int count;
        count = 0;

        int len;
        len = movePieces.size() + otherPieces.size();

        if (StringUtils.arrayLength(tileBuffer) < len)
        {
            tileBuffer = (Piece[])StringUtils.resizeArray(tileBuffer, len + 2, Piece.class);
        }

        {
            TileIterator i = movePieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                tileBuffer[count++] = piece;
            }
        }
        {
            TileIterator i = otherPieces.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                tileBuffer[count++] = piece;
            }
        }

        for (int i = count; i < StringUtils.arrayLength(tileBuffer); ++i)
        {
            tileBuffer[i] = null;
        }

        return tileBuffer;
    }

    public final boolean isHighlight()
    {
        return highlight;
    }

    /**
     * Only forced steps respond. The pieces being removed become the spotlight and the configured
     * widget becomes the target, provided findBoard accepts the board (forced steps skip its score
     * and linked-lesson gates).
     */
    public final boolean triggerRemovals(GameHost screen, SearchableArray removals)
    {
        Board board;

        if (trigger != 9)
        {
            return false;
        }

        board = findBoard(screen, true);
        if (board == null)
        {
            return false;
        }

        host = screen;
        otherPieces.clear();
        movePieces.clear();

        target = screen.findWidget(uiName);

        if (removals != null)
        {
            TileIterator i;

            i = removals.toList();
            for (;i.hasNext();)
            {
                Piece piece = i.next();
                otherPieces.add(piece);
            }
        }

        return true;
    }

    /**
     * Unlike reset, this also re-enables the step so evaluate can show it again.
     */
    public final int resetState()
    {
        enabled = true;
        host = null;
        movePieces.clear();
        otherPieces.clear();
        target = null;
        matchedCount = 0;
        return 0;
    }

    /**
     * Only finished steps marked resets are revived. That needs maxLevel negative or at most
     * level, and minLevel negative or at least level. For example, min -1 and max 5 revive the
     * step at level 7 but not at level 3.
     */
    public final int resetIfNeeded(int level)
    {
        if (resets)
        {
            if (!enabled)
            {
                if (maxLevel < 0 || maxLevel <= level)
                {
                    if (minLevel < 0 || minLevel >= level)
                    {
                        StringUtils.logMessage("reset");
                        resetState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * False when no host has been recorded, otherwise whatever the host reports as ready.
     */
    public final boolean isRunning()
    {
        return host != null ? host.isReady() : false;
    }
}
