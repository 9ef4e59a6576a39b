package com.solvelix.adventuresmash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.solvelix.server.GameServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// From the start to the chapter select and the world map, as the program joins them.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterMapJobsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(8917, folder.newFolder("files"), folder.newFolder("data"));
        // The program's statics outlive an activity in one test JVM: each test starts as a fresh launch.
        ScreenManager.stack.clear();
        SceneDirector.current = null;
        LoginLoadScene.stepIndex = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void start(String save) {
        if (save != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", save).commit();
        }
        Robolectric.buildActivity(MonkeyGame.class).setup();
    }

    boolean idleUntil(BooleanSupplier cond, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return true;
        }
        return false;
    }

    // A saved game with a chapter chosen starts on the world map, its pins built from the map's templates.
    @Test
    public void b_aChosenChapterStartsOnTheMap() {
        start("{\"pd\":{\"v\":44,\"ch\":1,\"cs\":1}}");
        assertTrue(idleUntil(() -> ScreenManager.top() instanceof MapScene, 30));
        MapScene map = (MapScene) ScreenManager.top();
        assertTrue(map.board.findWidget(413, true) != null);
    }

    // A first start hands over to the chapter select, which starts its intro and shows the play button.
    @Test
    public void a_aFirstStartPlaysTheChapterIntro() {
        start(null);
        assertTrue(idleUntil(() -> ScreenManager.top() instanceof ChapterScene, 30));
        ChapterScene chapters = (ChapterScene) ScreenManager.top();
        assertTrue(idleUntil(() -> chapters.state == 0 && chapters.findWidget(92, true).isVisible(), 10));
    }
}
