package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.solvelix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A booster with stock in a battle, as BoosterJobsTest starts one (one game a class: a second
// boot in the same class finds the first one's popups).
@RunWith(RobolectricTestRunner.class)
public class BoosterUseJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = LaunchTest.serve(folder.newFolder("files"), folder.newFolder("data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The first power of level 2 is the mulligan, which shuffles the board. With one left and
    // already introduced, a tap spends it and the tokens change places.
    @Test
    public void aBoosterWithStockIsSpentAndApplied() {
        BattleJobsTest.boot();
        GameState.syncLevel(1); // past level 1, as the server's sync tells a returning player
        BattleScreen battle = BattleJobsTest.start(1);
        Board board = BattleJobsTest.play(battle);
        Booster booster = GameState.getBoosterSlot(battle.powerIds[0]);
        booster.setCount(1);
        booster.setEnabled(false);
        String tokens = tokens(board);
        BattleJobsTest.drag(battle, battle.findButton(490, true), 0, 0);
        assertEquals(0, booster.getCount());
        for (int i = 0; i < 50 && (board.isBusy() || tokens(board).contains("blank")); i++) BattleJobsTest.idle(1);
        assertFalse(tokens(board).contains("blank"));
        assertNotEquals(tokens, tokens(board));
    }

    static String tokens(Board board) {
        String s = "";
        for (int y = 0; y < board.getLevel().getHeight(); y++)
            for (int x = 0; x < board.getLevel().getWidth(); x++)
                if (board.getTile(x, y) != null) s += board.getTile(x, y).getType().tokenName + " ";
        return s;
    }
}
