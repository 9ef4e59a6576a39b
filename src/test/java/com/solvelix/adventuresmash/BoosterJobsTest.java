package com.solvelix.adventuresmash;

import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A booster in a battle, as BattleJobsTest starts one (one game a class: a second boot in the
// same class finds the first one's popups).
@RunWith(RobolectricTestRunner.class)
public class BoosterJobsTest {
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

    // A player past the first level gets a power button in battle. With none of the power
    // left, the panel that introduces the power offers USE NOW, which opens the shop page for it
    // (ShopScreen2).
    @Test
    public void anEmptyBoosterOpensTheShop() {
        BattleJobsTest.boot();
        GameState.syncLevel(1); // past level 1, as the server's sync tells a returning player
        BattleScreen battle = BattleJobsTest.start(1);
        BattleJobsTest.play(battle);
        GameState.getBoosterSlot(battle.powerIds[0]).setCount(0);
        BattleJobsTest.drag(battle, battle.findButton(490, true), 0, 0);
        BaseScreen panel = LaunchTest.runUntil(PowerPanel.class, 2);
        BattleJobsTest.drag(panel, panel.findButton(110, true), 0, 0);
        assertTrue(LaunchTest.runUntil(ShopScreen2.class, 3) instanceof ShopScreen2);
    }
}
