package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvelix.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// An ability in a fight, played through the battle screen as BattleJobsTest starts it (one game a
// class: a second boot in the same class finds the first one's popups).
@RunWith(RobolectricTestRunner.class)
public class AbilityJobsTest {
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
        Widget token = board.getTile(2, 0).getEffect();
        BattleJobsTest.drag(battle, token, 0, token.getScreenHeight());
        for (int i = 0; i < 100 && !(board.getGoalProgress() == 0 && board.getMode() == 2 && battle.getState() == 21); i++) {
            BattleJobsTest.idle(1);
        }
        assertTrue(player.canUseAbility(1));
        int red = player.getStat(0);
        int turns = board.getRemainingMoves2();
        BattleJobsTest.drag(battle, battle.findButton(111, true), 0, 0);
        for (int i = 0; i < 50 && board.getCounters()[1].getHealth() == 20; i++) BattleJobsTest.idle(1);
        assertEquals(red - 6, player.getStat(0));
        assertEquals(10, board.getCounters()[1].getHealth());
        assertEquals(turns, board.getRemainingMoves2());
    }
}
