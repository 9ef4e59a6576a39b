package com.solvelix.adventuresmash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.solvelix.server.GameServer;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The program as it starts: the launcher activity boots the game, the loading scene runs its steps
// and hands over to the chapter select, with the server stand-in at the address the settings name.
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = serve(folder.newFolder("files"), folder.newFolder("data"));
        fresh(false);
    }

    // The server stand-in on the port the app's setting names; another run on this machine may
    // hold that port for a while.
    static GameServer serve(File files, File data) throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        for (int i = 0; ; i++) {
            try {
                return new GameServer(port, files, data);
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(500);
            }
        }
    }

    // The program's statics outlive an activity in one test JVM: each test starts as a fresh
    // launch. A test that is not about the remote config's menu offers (offer1..4) has none, so no
    // offer opens over the map or the chapter select once the store's products are in.
    static void fresh(boolean offers) {
        ScreenManager.stack.clear();
        SceneDirector.current = null;
        LoginLoadScene.stepIndex = 0;
        ChapterScene.firstEntry = true;
        WheelSpinner.state = 0; // a wheel still open when a test ends keeps the next one from starting
        TournamentManager.tournaments = new TournamentSet().init();
        TournamentManager.completedIds.reset();
        TournamentManager.pendingIds.reset();
        TournamentManager.pendingRequest = null; // a request the last test's server never answered
        PluginRegistry.tasks.clear(); // the last test's requests, whose answers would reach this test's GameState
        TournamentManager.requestTime = 0; // the list asks the server at most once a minute
        for (int i = 1; i <= 4; i++) {
            if (offers) System.clearProperty("leanplum.offer" + i);
            else System.setProperty("leanplum.offer" + i, "");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Runs the frames until done holds, or the time is up: the game's clock is the looper's
    // (robolectric.properties instruments BaseApp) and the servers' the real one, so a wait lasts
    // the given seconds of both.
    static boolean until(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (int i = 0; i < seconds * 10 || System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    // Runs the frames one at a time (a sixtieth of a second each) until done holds, for a state
    // that may last only a few frames; at most the given count.
    static boolean framesUntil(BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return done.getAsBoolean();
    }

    // Runs the frames until a screen of that kind is on top, or the time is up; gives the top screen.
    static BaseScreen runUntil(Class<?> kind, int seconds) {
        until(() -> kind.isInstance(ScreenManager.top()), seconds);
        return ScreenManager.top();
    }

    // The texts that the shown labels under w draw, one a line.
    static String shown(Widget w) {
        String s = !w.visible || w.removed ? "" : w.kind == Widget2.KIND_LABEL || w.kind == Widget2.KIND_TEXTBOX ? w.getText() + "\n" : "";
        for (int i = 0; i < w.getChildCount() && w.visible; i++) s += shown(w.getChildAt(i, false));
        return s;
    }

    @Test
    public void theLoadingSceneHandsOverToTheChapterSelect() {
        MonkeyGame activity = Robolectric.buildActivity(MonkeyGame.class).setup().get();
        assertTrue(runUntil(LoginLoadScene.class, 1) instanceof LoginLoadScene);
        assertTrue(runUntil(ChapterScene.class, 30) instanceof ChapterScene);
    }
}
