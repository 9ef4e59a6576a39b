package com.solvelix.adventuresmash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvelix.server.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules of the board during a level, played through the battle screen as BattleJobsTest starts it.
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
        LaunchTest.fresh(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The token names by column and row; every cell must hold a token.
    static String[][] tokens(Board b) {
        String[][] g = new String[b.getLevel().getColumns()][b.getLevel().getRows()];
        for (int x = 0; x < g.length; x++) {
            for (int y = 0; y < g[0].length; y++) {
                assertNotNull(b.getTile(x, y));
                g[x][y] = b.getTile(x, y).getType().tokenName;
            }
        }
        return g;
    }

    static boolean lineOfThree(String[][] g) {
        for (int x = 0; x < g.length; x++) {
            for (int y = 0; y < g[0].length; y++) {
                if (x + 2 < g.length && g[x][y].equals(g[x + 1][y]) && g[x][y].equals(g[x + 2][y])) return true;
                if (y + 2 < g[0].length && g[x][y].equals(g[x][y + 1]) && g[x][y].equals(g[x][y + 2])) return true;
            }
        }
        return false;
    }

    static boolean linesUp(String[][] g, int x1, int y1, int x2, int y2) {
        String[][] s = new String[g.length][];
        for (int x = 0; x < g.length; x++) s[x] = g[x].clone();
        s[x1][y1] = g[x2][y2];
        s[x2][y2] = g[x1][y1];
        return lineOfThree(s);
    }

    // A finger drags the first token that lines up three with its right or lower neighbour.
    static void dragALine(BattleScreen battle, Board board) {
        String[][] g = tokens(board);
        for (int x = 0; x < g.length; x++) {
            for (int y = 0; y < g[0].length; y++) {
                for (int d = 0; d < 2; d++) {
                    if (x + 1 - d < g.length && y + d < g[0].length && linesUp(g, x, y, x + 1 - d, y + d)) {
                        Widget token = board.getTile(x, y).getEffect();
                        BattleJobsTest.drag(battle, token, (1 - d) * token.getScreenWidth(), d * token.getScreenHeight());
                        return;
                    }
                }
            }
        }
        fail("no swap lines up three");
    }

    // Level 3 is a fight with the "easy" AI. The player's swap clears a line: the board refills and
    // settles, full and with no line of three left, the move counts and the enemy's turn comes.
    // The AI swaps two neighbouring tokens that line up three on the board it sees, and the turn
    // comes back to the player. Then the player's ability button (mend, 6 green) starts the
    // ability: uncharged (the refills may have charged it, so the test empties the player's
    // charges), it only shows what it needs (state 31) and the enemy keeps its health.
    @Test
    public void aMatchRefillsTheBoardAndTheEnemyAnswersWithALegalSwap() {
        BattleScreen battle = BattleJobsTest.startBattle(2);
        Board board = BattleJobsTest.play(battle);
        dragALine(battle, board);
        String[][] seen = null;
        int[] move = null;
        for (int i = 0; i < 1000 && (move == null || board.getGoalProgress() != 0 || board.getMode() != 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (move == null && board.getGoalProgress() == 1 && board.getMode() == 32) {
                seen = tokens(board);
                assertFalse(lineOfThree(seen));
                assertEquals(1, board.getMovesUsed());
                move = new int[] {board.pendingX1, board.pendingY1, board.pendingX2, board.pendingY2};
            }
        }
        assertNotNull(move);
        assertEquals(1, Math.abs(move[0] - move[2]) + Math.abs(move[1] - move[3]));
        assertTrue(linesUp(seen, move[0], move[1], move[2], move[3]));
        assertEquals(0, board.getGoalProgress());
        assertEquals(21, battle.getState());
        for (int stat = 0; stat < 4; stat++) board.getCounters()[0].setStat(stat, 0);
        BattleJobsTest.drag(battle, battle.findButton(110, true), 0, 0);
        BattleJobsTest.idle(3);
        assertEquals(31, battle.getState());
        assertEquals(20, board.getCounters()[1].getHealth());
    }

    // Level 3's first row is "AABDABC" (A red): dragging the B down lines up three red. Each red
    // token gathers its points into the player's red charge, which fills the fireball (the
    // player's second ability, 6 red); when the enemy has answered, the fireball's button spends
    // the 6 red and burns the enemy for 10, and the turns left stay as they were.
    @Test
    public void aMatchChargesTheFireballAndUsingItBurnsTheEnemy() {
        BattleScreen battle = BattleJobsTest.startBattle(2);
        Board board = BattleJobsTest.play(battle);
        CharacterState player = board.getCounters()[0];
        assertFalse(player.canUseAbility(1));
        BattleJobsTest.swapDown(battle, board);
        LaunchTest.until(() -> board.getGoalProgress() == 0 && board.getMode() == 2 && battle.getState() == 21, 20);
        assertTrue(player.canUseAbility(1));
        int red = player.getStat(0);
        int turns = board.getRemainingMoves2();
        BattleJobsTest.drag(battle, battle.findButton(111, true), 0, 0);
        LaunchTest.until(() -> board.getCounters()[1].getHealth() != 20, 5);
        assertEquals(red - 6, player.getStat(0));
        assertEquals(10, board.getCounters()[1].getHealth());
        assertEquals(turns, board.getRemainingMoves2());
    }

    // A player past level 1 has Shuffle among level 2's powers, on button 491. Its button spends
    // one and shuffles the board; once the tokens have landed and any line they made has cleared,
    // the turn is the player's again with no line left, and the board takes the player's swap
    // (state 3) at once, even while an effect such as the FREE TURN! banner plays over the board.
    // The lines a shuffle makes may reach level 2's 5,000 points and win it, so the test fixes the
    // game's random draws to a shuffle that does not.
    @Test
    public void aPowerShufflesTheBoardAndHandsTheTurnBack() {
        BattleScreen battle = BoosterJobsTest.startLevel2();
        Board board = BattleJobsTest.play(battle);
        Booster power = stock(battle, 1, "shuffle");
        RandomUtil.seed = 1;
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        assertEquals(0, power.getCount());
        LaunchTest.until(() -> board.getMode() == 2 && board.getGoalProgress() == 0 && !board.isBusy(), 10);
        assertEquals(2, board.getMode());
        assertFalse(lineOfThree(tokens(board)));
        dragALine(battle, board);
        assertEquals(3, board.getMode());
    }

    // A board left with no swap that lines up three says so and reshuffles into one that has a
    // move, and the player's turn goes on.
    @Test
    public void aBoardWithNoMoveIsReshuffled() {
        BattleScreen battle = level3();
        Board board = BattleJobsTest.play(battle);
        String[] rows = {"prgprbg", "gprbgpr", "rbgprbg", "gprbgpr", "rbgprbg", "gprbgpr", "rbgprbg"};
        String[] names = {"red", "blue", "green", "purple"};
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                board.getTile(x, y).setType(BoardRules.getToken(names["rbgp".indexOf(rows[y].charAt(x))]));
            }
        }
        board.hasShape(2);
        assertEquals(11, board.getMode());
        settle(battle, board, new boolean[1]);
        assertEquals(0, board.count);
        dragALine(battle, board);
        assertEquals(3, board.getMode());
    }

    // The power on button 490 + slot, one in stock and already introduced, so that a tap uses it.
    static Booster stock(BattleScreen battle, int slot, String name) {
        Booster power = GameState.getBoosterSlot(battle.powerIds[slot]);
        assertEquals(name, power.getInfo().name);
        power.setCount(1);
        power.setEnabled(false);
        return power;
    }

    // The next three start level 3, a fight, for a player past level 2: Mulligan on button 490,
    // Stun on 491 (unlocked there, in Shuffle's place) and Swap on 492.
    static BattleScreen level3() {
        BattleJobsTest.boot();
        GameState.syncLevel(2);
        return BattleJobsTest.start(2);
    }

    // Waits until the player may move or use a power again (no animation, such as the enemy's
    // attack, still playing), noting whether the enemy played meanwhile.
    static void settle(BattleScreen battle, Board board, boolean[] enemyPlayed) {
        LaunchTest.until(() -> {
            enemyPlayed[0] |= board.getGoalProgress() == 1;
            return battle.getState() == 21 && board.getMode() == 2 && board.getGoalProgress() == 0 && !board.isBusy() && !board.isResolving() && !board.isAnimating();
        }, 20);
    }

    // Swap lets the player pick any two tokens, not neighbours: they trade places, the power is
    // spent and no turn is used, and the board takes the player's move. A press where the armed
    // Swap's card lies cancels it, and armed again its card shows whole. Swap and Stun, once used,
    // stay spent for the rest of the turn.
    @Test
    public void swapTradesTwoPickedTokensWithoutUsingATurn() {
        BattleScreen battle = level3();
        Board board = BattleJobsTest.play(battle);
        Booster power = stock(battle, 2, "swap");
        power.setCount(2);
        stock(battle, 1, "stun");
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        assertEquals(2, board.getCounters()[1].getTier());
        settle(battle, board, new boolean[1]);
        Widget swap = battle.findButton(492, true), card = battle.findButton(486, true);
        for (int press = 0; press < 3; press++) {
            BattleJobsTest.drag(battle, swap, 0, 0);
            BattleJobsTest.idle(5);
            assertEquals(press == 1 ? 21 : 41, battle.getState());
        }
        assertEquals(2, power.getCount());
        assertTrue(card.isVisible());
        assertEquals(1.0f, card.getAlpha(), 0.0f);
        String[][] g = tokens(board);
        int x = 0, y = 0;
        while (g[0][0].equals(g[x][y]) || x + y < 2 || linesUp(g, 0, 0, x, y)) if (++x == g.length) { x = 0; y++; }
        BattleJobsTest.tap(battle, board, 0, 0);
        BattleJobsTest.tap(battle, board, x, y);
        settle(battle, board, new boolean[1]);
        assertEquals(g[x][y], tokens(board)[0][0]);
        assertEquals(g[0][0], tokens(board)[x][y]);
        assertEquals(0, board.count);
        assertEquals(1, power.getCount());
        BattleJobsTest.drag(battle, swap, 0, 0);
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        assertEquals(21, battle.getState());
        assertEquals(1, power.getCount());
        assertEquals(2, board.getCounters()[1].getTier());
        dragALine(battle, board);
        assertEquals(3, board.getMode());
    }

    // Stun's button opens its panel with what it does; USE NOW stuns the enemy for two turns, so
    // the player moves three times in a row before the enemy plays again. Once the enemy has
    // answered, Stun may be used again in the player's next turn. The enemy's lines of four give
    // it more turns, in which it may end the battle, so the test fixes the game's random draws to
    // refills on which its answer does not.
    @Test
    public void stunGivesThePlayerThreeTurnsInARow() {
        BattleScreen battle = level3();
        Board board = BattleJobsTest.play(battle);
        Booster power = stock(battle, 1, "stun");
        power.setCount(2);
        RandomUtil.seed = 1;
        // Flagged new, the power first shows its panel.
        power.setEnabled(true);
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        BaseScreen panel = LaunchTest.runUntil(PowerPanel.class, 2);
        assertEquals("Stun your enemy allowing you to take three turns in a row!", panel.findLabel(33, true).getText());
        BattleJobsTest.drag(panel, panel.findButton(110, true), 0, 0);
        assertEquals(2, board.getCounters()[1].getTier());
        boolean[] enemyPlayed = {false};
        int moves = 0;
        while (board.getCounters()[1].getTier() > 0) {
            dragALine(battle, board);
            moves++;
            settle(battle, board, enemyPlayed);
        }
        assertFalse(enemyPlayed[0]);
        assertTrue(moves >= 2);
        while (!enemyPlayed[0]) {
            dragALine(battle, board);
            settle(battle, board, enemyPlayed);
        }
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        assertEquals(2, board.getCounters()[1].getTier());
    }

    // Mulligan puts the board and the counters back as they were at the start of the last turn,
    // before the player's move and the enemy's answer, and gives the turn back. As in the stun
    // test, the random draws are fixed to refills on which the enemy's answer does not end the
    // battle.
    @Test
    public void mulliganPutsTheBoardBackToTheStartOfTheLastTurn() {
        BattleScreen battle = level3();
        Board board = BattleJobsTest.play(battle);
        Booster power = stock(battle, 0, "mulligan");
        RandomUtil.seed = 1;
        String[][] before = tokens(board);
        boolean[] enemyPlayed = {false};
        while (!enemyPlayed[0]) {
            dragALine(battle, board);
            settle(battle, board, enemyPlayed);
        }
        assertTrue(board.count > 0);
        BattleJobsTest.drag(battle, battle.findButton(490, true), 0, 0);
        LaunchTest.until(() -> board.count == 0 && battle.getState() == 21 && board.getMode() == 2, 5);
        assertEquals(0, board.count);
        assertEquals(0, board.getTotalPoints());
        assertArrayEquals(before, tokens(board));
        assertEquals(0, power.getCount());
    }
}
