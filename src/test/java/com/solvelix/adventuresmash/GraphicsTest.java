package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    static class App extends Clock {
        @Override public void render() {
            GlMatrix.translate(20f, 10f);
            TextureLoader.load("monkey://internal/sheet.png").draw(0f, 0f);
            GlMatrix.translate(0f, 20f);
            GlMatrix.scale(2f, 2f);
            TextureLoader.load("art/green.png").draw(0f, 0f);
            GlMatrix.setColor(0f, 0f, 255f);
            GlMatrix.setBounds(10f, 0f, 2f, 2f);
        }
    }

    static void write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    @Test
    public void framesDrawTexturesAtlasRegionsAndRectsThroughTheMatrixIntoTheView() throws Exception {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        GameEngine engine = new GameEngine(activity, view);
        activity.engine = engine;

        Bitmap sheet = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.RED);
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                sheet.setPixel(x, y, Color.GREEN);
            }
        }
        FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "sheet.png"));
        sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        write(new File(activity.getFilesDir(), "ch1.json"), ("{\"meta\":{\"image\":\"sheet.png\"},"
                + "\"frames\":{\"green.png\":{\"frame\":{\"x\":4,\"y\":0,\"w\":4,\"h\":4}}}}").getBytes("UTF-8"));
        assertTrue(TextureLoader.load("monkey://internal/", "ch1.json", "art/", false) != null);
        assertNull(TextureLoader.load("monkey://internal/", "none.json", "art/", false));

        engine.setGame(new MainGameState());
        new App();
        engine.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Bitmap frame = view.frame;
        assertEquals(view.getWidth(), frame.getWidth());
        assertEquals(Color.BLACK, frame.getPixel(5, 5));
        assertEquals(Color.RED, frame.getPixel(21, 11));
        assertEquals(Color.GREEN, frame.getPixel(26, 11));
        assertEquals(Color.GREEN, frame.getPixel(27, 37));
        assertEquals(Color.BLACK, frame.getPixel(29, 39));
        assertEquals(Color.BLUE, frame.getPixel(41, 31));

        final SpriteFrames[] strip = new SpriteFrames[1];
        Clock.loadAsync("monkey://internal/sheet.png", 2, 0, (sprite, name, task) -> strip[0] = sprite);
        for (int i = 0; i < 200 && strip[0] == null; i++) {
            Thread.sleep(10);
            PluginRegistry.update();
        }
        assertEquals(4, strip[0].getWidth());
        assertEquals(4, strip[0].frames[1].x);
    }
}
