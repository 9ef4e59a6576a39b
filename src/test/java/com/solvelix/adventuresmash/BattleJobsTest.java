package com.solvelix.adventuresmash;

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
        File files = folder.newFolder("files"), data = folder.newFolder("data");
        // Other runs on this machine may hold the port for a while.
        for (int i = 0; server == null; i++) {
            try {
                server = new GameServer(8917, files, data);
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

    BaseScreen runUntil(Class<?> kind, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (kind.isInstance(ScreenManager.top())) return ScreenManager.top();
        }
        return ScreenManager.top();
    }

    // Boots as LaunchTest does; the chapter pick shows the icon bar and sets the chapter, then the
    // level starts as the map pin starts it.
    BattleScreen startBattle(int levelIndex) {
        Robolectric.buildActivity(MonkeyGame.class).setup();
        assertTrue(runUntil(ChapterScene.class, 30) instanceof ChapterScene);
        IconBarScene.showButton(7991530, false);
        GameState.setCharacterId(1);
        new BattleScreen().startLevel(Level.getLevel(levelIndex), false, false, null, null, null, 0);
        return (BattleScreen) runUntil(BattleScreen.class, 5);
    }

    void touch(BaseScreen screen, Widget w, float dx, float dy) {
        float x = w.getScreenX() + w.getScreenWidth() / 2, y = w.getScreenY() + w.getScreenHeight() / 2;
        screen.touch(0, x, y);
        screen.touch(1, x + dx, y + dy);
        screen.touch(2, x + dx, y + dy);
    }

    void idle(int tenths) {
        for (int i = 0; i < tenths; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // Level 1's first row is "AABDABC": the board's tokens follow the level's fill.
    @Test
    public void theBoardFillsFromTheLevel() {
        BattleScreen battle = startBattle(0);
        Board board = battle.getEngineHost().getScene();
        assertSame(board.getTile(0, 0).getType(), board.getTile(1, 0).getType());
        assertSame(board.getTile(0, 0).getType(), board.getTile(4, 0).getType());
        assertNotSame(board.getTile(0, 0).getType(), board.getTile(2, 0).getType());
        assertSame(board.getTile(3, 0).getType(), board.getTile(1, 1).getType());
    }
}
