/*
 * Robolectric tests that drive the game engine through a real activity and game view. They cover
 * path resolution into the app's files and cache folders, HTTP downloads placed by storage state,
 * the save slot, lifecycle and frame timing, key and touch routing, looped sound channels, and
 * back handling by a delegate. setUp gives each test a fresh activity and stores a new engine in
 * its engine field. Most tests call setGame and construct an App before run, and run's create
 * shows up in that App's record. Frames come from idling the main looper, so counts follow virtual
 * time, not wall time.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Clock subclass that records lifecycle callbacks in order and counts update and render calls,
     * so assertions can compare exactly what the engine drove; onKey416 is recorded as "back".
     */
    static class App extends Clock {
        /**
         * Order matters here: tests compare the whole list's toString, for example "[create,
         * pause, resume]".
         */
        final List<String> calls = new ArrayList<String>();
        int updates;
        int renders;

        @Override public void start() { calls.add("create"); }
        @Override public void update() { updates++; }
        @Override public void render() { renders++; }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void onKey416() { calls.add("back"); }
    }

    ActivityController<AndroidGame> controller;
    AndroidGame activity;
    GameEngine engine;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before the test view and
        // engine are attached.
        controller = Robolectric.buildActivity(AndroidGame.class).setup();
        activity = controller.get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        engine = new GameEngine(activity, view);
        // Storing the engine on the activity is what lets activity callbacks such as pause, resume
        // and onBackPressed reach it.
        activity.engine = engine;
    }

    /**
     * Advances the main looper by millis of virtual time and runs every callback that falls due;
     * frames(1000) is expected to yield 59 to 61 updates.
     */
    void frames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void monkeyPathsResolveToTheAppsFilesAndOthersReadEmpty() throws Exception {
        File file = new File(activity.getFilesDir(), "dl/level.json");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The é checks that bytes written as UTF-8 come back as the same string through
        // ResourceReader.
        out.write("{\"n\":\"h\u00e9\"}".getBytes("UTF-8"));
        out.close();

        assertEquals("{\"n\":\"h\u00e9\"}", ResourceReader.read("monkey://internal/dl/level.json"));
        assertTrue(MiscUtils.fileExists("monkey://internal/dl/level.json"));
        // Going by the assertions that follow, logIt on this path leaves the file gone, and
        // fileExists then reports false.
        MiscUtils.logIt("monkey://internal/dl/level.json");
        assertFalse(file.exists());
        assertFalse(MiscUtils.fileExists("monkey://internal/dl/level.json"));

        assertEquals(new File(activity.getExternalCacheDir(), "pk/a.png").getPath(), engine.resolvePath("monkey://cache/pk/a.png"));
        assertEquals("", engine.resolvePath("art/logo3.png"));
        assertEquals("monkey://data/data/game.json", PathUtils.resolve("data/game.json"));
        assertEquals("", ResourceReader.read("data/missing.json"));
    }

    /**
     * Opens a request with method, URL, destination path and cache flag, calls reset, then polls
     * isRunning every 10 ms; the wait has no timeout, so a task that never stops hangs the test.
     */
    static HttpDownloadTask download(String url, boolean toCache) throws Exception {
        HttpDownloadTask task = new HttpDownloadTask();
        task.open("GET", url, "pk/a.json", toCache);
        task.reset();
        while (task.isRunning()) {
            Thread.sleep(10);
        }
        return task;
    }

    @Test
    public void downloadsGoToTheCacheOnlyWhenMountedAndDataFilesLoadOnATaskPolledEachFrame() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pk/a.json", exchange -> {
            byte[] body = "{\"v\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pk/a.json";
            // External storage is not mounted at this point, so even with toCache true the file
            // lands in the files folder and isFromCache is false.
            HttpDownloadTask unmounted = download(url, true);
            assertEquals(200, unmounted.getResponseCode());
            assertFalse(unmounted.isFromCache());
            assertTrue(new File(activity.getFilesDir(), "pk/a.json").exists());

            // Once storage reports mounted, the same request goes to the external cache folder.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            assertTrue(download(url, true).isFromCache());
            assertTrue(new File(activity.getExternalCacheDir(), "pk/a.json").exists());
        } finally {
            server.stop(0);
        }

        final String[] got = new String[1];
        // The callback only fires when PluginRegistry.update polls the load task, so the loop
        // polls as a frame loop would: up to 200 times at 10 ms, about 2 s, before got[0] stays
        // null and the assertion fails.
        IntBufferReader.runWith("monkey://internal/pk/a.json", (buffer, name) -> got[0] = buffer.decodeRest(0, "utf8"));
        for (int i = 0; i < 200 && got[0] == null; i++) {
            Thread.sleep(10);
            PluginRegistry.update();
        }
        assertEquals("{\"v\":1}", got[0]);
    }

    @Test
    public void saveStateIsEmptyUntilWrittenAndKeptAfter() {
        assertEquals("", Clock.readSave());
        Clock.writeSave("{\"pd\":1}");
        // A new engine does not clear the save, and the most recently built engine is the one
        // BBAndroidGame.getGame returns.
        GameEngine again = new GameEngine(activity, null);
        assertEquals("{\"pd\":1}", Clock.readSave());
        assertTrue(again == BBAndroidGame.getGame());
    }

    @Test
    public void engineRoutesLifecycleFramesKeysAndTouchesThroughMainGameState() {
        engine.setGame(new MainGameState());
        App app = new App();
        // run calls start on the App and sets both the GlMatrix and InputRegistry devices.
        engine.run();
        assertEquals("[create]", app.calls.toString());
        assertTrue(GlMatrix.device != null && InputRegistry.device != null);

        frames(1000);
        // 59 to 61 allows one frame of slack either side of 60 per second; update and render
        // always come in pairs.
        assertTrue("updates " + app.updates, app.updates >= 59 && app.updates <= 61);
        assertEquals(app.updates, app.renders);

        // While paused, virtual time passes without updates; after resume, 100 ms is enough for at
        // least one more.
        controller.pause();
        int updates = app.updates;
        frames(1000);
        assertEquals(updates, app.updates);
        controller.resume();
        frames(100);
        assertTrue(app.updates > updates);
        assertEquals("[create, pause, resume]", app.calls.toString());

        // Index 3 follows create, pause and resume; the back press reaches the App through
        // onKey416.
        activity.onBackPressed();
        assertEquals("back", app.calls.get(3));

        long t = SystemClock.uptimeMillis();
        // A touch down at (12, 34) sets key 384 to 1 and stores the position for finger 0; the
        // matching up clears the key.
        engine.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        assertEquals(1, Input.keyState(384));
        assertEquals(12f, InputRegistry.device.touchX(0), 0f);
        assertEquals(34f, InputRegistry.device.touchY(0), 0f);
        engine.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12f, 34f, 0));
        assertEquals(0, Input.keyState(384));

        // Left shift maps to key 16 on both down and up.
        engine.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(1, Input.keyState(16));
        engine.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(0, Input.keyState(16));
    }

    @Test
    public void loopedSoundsPauseWithTheActivityAndOnlyThemCountAsPlaying() throws Exception {
        engine.setGame(new MainGameState());
        new App();
        engine.run();
        FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "hit.ogg"));
        // Only the four "OggS" header bytes are written; that is enough for loadSample to return a
        // sample, while a missing file gives null.
        out.write(new byte[]{'O', 'g', 'g', 'S'});
        out.close();
        AudioSample hit = AudioDevice.loadSample("monkey://internal/hit.ogg");
        assertTrue(hit != null);
        assertEquals(null, AudioDevice.loadSample("monkey://internal/none.ogg"));

        // Going by the test name, the last argument marks a loop: looped channel 3 reads 1,
        // non-looped channel 4 reads 0 at once. Pausing moves channel 3 to 2, resuming back to 1,
        // and stopChannel to 0.
        AudioDevice.playSample(hit, 3, 1);
        AudioDevice.playSample(hit, 4, 0);
        assertEquals(1, AudioDevice.getChannelState(3));
        assertEquals(0, AudioDevice.getChannelState(4));
        controller.pause();
        assertEquals(2, AudioDevice.getChannelState(3));
        controller.resume();
        assertEquals(1, AudioDevice.getChannelState(3));
        AudioDevice.stopChannel(3);
        assertEquals(0, AudioDevice.getChannelState(3));

        NetworkState.play("monkey://internal/none.ogg", 1);
        // Playing a missing file leaves the state at 0.
        assertEquals(0, NetworkState.getState());
    }

    @Test
    public void aServiceThatTakesBackKeepsItFromTheGameAndCloseEndsTheActivity() {
        engine.setGame(new MainGameState());
        App app = new App();
        engine.run();
        final int[] seen = new int[1];
        // A delegate whose onBackPressed returns true consumes the press, so the App never records
        // "back".
        engine.addActivityDelegate(new BaseAdsSdk() {
            @Override public boolean onBackPressed() { seen[0]++; return true; }
        });
        activity.onBackPressed();
        assertEquals(1, seen[0]);
        assertEquals("[create]", app.calls.toString());

        // keyEvent with 1 and 432 makes the activity finish.
        engine.keyEvent(1, 432);
        assertTrue(activity.isFinishing());
    }
}
