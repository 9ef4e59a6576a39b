package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvelix.server.GameServer;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = serve(folder);
    }

    static GameServer serve(TemporaryFolder folder) throws Exception {
        File files = folder.newFolder("files"), data = folder.newFolder("data");
        // Other runs on this machine may hold the port for a while.
        for (int i = 0; ; i++) {
            try {
                return new GameServer(8917, files, data);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Boots as LaunchTest does; the chapter pick shows the icon bar and sets the chapter, then the
    // level starts as the map pin starts it.
    static BattleScreen startBattle(int levelIndex) {
        Robolectric.buildActivity(MonkeyGame.class).setup();
        assertTrue(LaunchTest.runUntil(ChapterScene.class, 30) instanceof ChapterScene);
        IconBarScene.showButton(7991530, false);
        GameState.setCharacterId(1);
        new BattleScreen().startLevel(Level.getLevel(levelIndex), false, false, null, null, null, 0);
        return (BattleScreen) LaunchTest.runUntil(BattleScreen.class, 5);
    }

    static void idle(int tenths) {
        for (int i = 0; i < tenths; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // A finger drags a token from its cell by dx, dy.
    static void drag(BaseScreen battle, Widget w, float dx, float dy) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        battle.touch(0, x, y);
        battle.touch(1, x + dx, y + dy);
        battle.touch(2, x + dx, y + dy);
    }

    // Taps PLAY after the intro and waits for the player's turn.
    static Board play(BattleScreen battle) {
        drag(battle, battle.findButton(696, true), 0, 0);
        for (int i = 0; i < 50 && battle.getState() != 21; i++) idle(1);
        assertEquals(21, battle.getState());
        return battle.getEngineHost().getScene();
    }

    // Level 1's first row is "AABDABC": the board's tokens follow the level's fill, and dragging
    // the B down onto the A below it makes AAA, which scores.
    @Test
    public void aSwapResolvesAMatch() {
        BattleScreen battle = startBattle(0);
        Board board = play(battle);
        assertSame(board.getTile(0, 0).getType(), board.getTile(1, 0).getType());
        assertSame(board.getTile(0, 0).getType(), board.getTile(2, 1).getType());
        assertNotSame(board.getTile(0, 0).getType(), board.getTile(2, 0).getType());
        Widget token = board.getTile(2, 0).getEffect();
        drag(battle, token, 0, token.getScreenHeight());
        idle(10);
        assertTrue(board.getTotalPoints() > 0);
    }
}
