package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A booster in a battle, as BattleJobsTest starts one.
@RunWith(RobolectricTestRunner.class)
public class BoosterJobsTest {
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

    // A player past the first level gets a power button in battle. With none of the power
    // left, the panel that introduces the power offers USE NOW, which opens the shop page for it
    // (ShopScreen2).
    @Test
    public void anEmptyBoosterOpensTheShop() {
        BattleScreen battle = startLevel2();
        BattleJobsTest.play(battle);
        GameState.getBoosterSlot(battle.powerIds[0]).setCount(0);
        BattleJobsTest.drag(battle, battle.findButton(490, true), 0, 0);
        BaseScreen panel = LaunchTest.runUntil(PowerPanel.class, 2);
        BattleJobsTest.drag(panel, panel.findButton(110, true), 0, 0);
        assertTrue(LaunchTest.runUntil(ShopScreen2.class, 3) instanceof ShopScreen2);
    }

    // Level 2's Shuffle stands on button 491. With two left and already introduced, a tap spends
    // one and the tokens change places; used for this turn, the button no longer shows its stock.
    @Test
    public void aBoosterWithStockIsSpentAndApplied() {
        BattleScreen battle = startLevel2();
        Board board = BattleJobsTest.play(battle);
        Booster booster = GameState.getBoosterSlot(battle.powerIds[1]);
        booster.setCount(2);
        booster.setEnabled(false);
        String tokens = tokens(board);
        BattleJobsTest.drag(battle, battle.findButton(491, true), 0, 0);
        assertEquals(1, booster.getCount());
        LaunchTest.until(() -> !(board.isBusy() || tokens(board).contains("blank")), 5);
        assertFalse(tokens(board).contains("blank"));
        assertNotEquals(tokens, tokens(board));
        assertEquals("", battle.findButton(491, true).findText(494, false).getText());
    }

    // Level 2 for a player past level 1, as the server's sync tells a returning player.
    static BattleScreen startLevel2() {
        BattleJobsTest.boot();
        GameState.syncLevel(1);
        return BattleJobsTest.start(1);
    }

    static String tokens(Board board) {
        String s = "";
        for (int y = 0; y < board.getLevel().getHeight(); y++)
            for (int x = 0; x < board.getLevel().getWidth(); x++)
                if (board.getTile(x, y) != null) s += board.getTile(x, y).getType().tokenName + " ";
        return s;
    }
}
