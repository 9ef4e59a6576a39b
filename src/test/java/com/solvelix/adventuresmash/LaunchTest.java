package com.solvelix.adventuresmash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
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

    @After
    public void tearDown() {
        server.stop();
    }

    // Runs the frames until a screen of that kind is on top, or the time is up; gives the top screen.
    static BaseScreen runUntil(Class<?> kind, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (kind.isInstance(ScreenManager.top())) return ScreenManager.top();
        }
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
