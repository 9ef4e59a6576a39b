package com.solvelix.adventuresmash;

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

    // A player past level 2 has the mulligan among level 3's powers. Its button spends one and
    // shuffles the board; once the tokens have landed and any line they made has cleared, the
    // turn is the player's again with no line left, and the board takes the player's swap (state
    // 3) at once, even while an effect such as the FREE TURN! banner plays over the board.
    @Test
    public void aPowerShufflesTheBoardAndHandsTheTurnBack() {
        BattleJobsTest.boot();
        GameState.syncLevel(2);
        BattleScreen battle = BattleJobsTest.start(2);
        Board board = BattleJobsTest.play(battle);
        Booster power = GameState.getBoosterSlot(battle.powerIds[0]);
        power.setCount(6);
        power.setEnabled(false);
        BattleJobsTest.drag(battle, battle.findButton(490, true), 0, 0);
        assertEquals(5, power.getCount());
        LaunchTest.until(() -> board.getMode() == 2 && board.getGoalProgress() == 0 && !board.isBusy(), 10);
        assertEquals(2, board.getMode());
        assertFalse(lineOfThree(tokens(board)));
        dragALine(battle, board);
        assertEquals(3, board.getMode());
    }
}
