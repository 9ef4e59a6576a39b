/*
 * Boots an AndroidGame activity with a GameEngine under Robolectric, writes an 8×4 PNG sheet and
 * an atlas JSON into the app's files folder, and checks texture loading, atlas region lookups, the
 * matrix in effect while a frame renders, and asynchronous strip loading. App's render draws the
 * whole sheet and then the atlas region, keeping the region's width and the matrix it saw.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
    /**
     * Once the engine runs, each frame calls render; the fields hold what the last frame recorded.
     */
    static class App extends Clock {
        float[] matrix;
        int width;

        @Override public void render() {
            // Trace: translate(20,10), then translate(0,20), then scale(2,2) give scale 2 and
            // offset (20,30), the {2,0,0,2,20,30} asserted below.
            GlMatrix.translate(20f, 10f);
            TextureLoader.load("monkey://internal/sheet.png").draw(0f, 0f);
            GlMatrix.translate(0f, 20f);
            GlMatrix.scale(2f, 2f);
            Texture green = TextureLoader.load("art/green.png");
            green.draw(0f, 0f);
            width = green.getWidth();
            matrix = TextureLoader.currentMatrix();
        }
    }

    @Test
    public void framesLoadTexturesAndAtlasRegionsAndComposeTheMatrixEachFrameFromIdentity() throws Exception {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        GameEngine engine = new GameEngine(activity, view);
        activity.engine = engine;

        // An 8×4 sheet whose atlas puts green.png at x=4 with w=4, the right half, so the region
        // reports width 4.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(activity.getFilesDir(), "sheet.png"));
        FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "ch1.json"));
        out.write(("{\"meta\":{\"image\":\"sheet.png\"},"
                + "\"frames\":{\"green.png\":{\"frame\":{\"x\":4,\"y\":0,\"w\":4,\"h\":3}}}}").getBytes("UTF-8"));
        out.close();
        // Loading the atlas returns the sheet's texture (width 8) and registers its frames under
        // the "art/" prefix, which makes "art/green.png" known.
        assertEquals(8, TextureLoader.load("monkey://internal/", "ch1.json", "art/", false).getWidth());
        assertTrue(TextureLoader.exists("art/green.png"));
        // A missing atlas file yields null rather than a texture.
        assertNull(TextureLoader.load("monkey://internal/", "none.json", "art/", false));

        engine.setGame(new MainGameState());
        App app = new App();
        engine.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(view.getWidth(), view.frame.getWidth());
        assertEquals(4, app.width);
        assertArrayEquals(new float[]{2f, 0f, 0f, 2f, 20f, 30f}, app.matrix, 0f);

        final SpriteFrames[] strip = new SpriteFrames[1];
        // Cuts the 8-wide sheet into 2 frames, 4 wide each, so the second starts at x=4; the loop
        // waits up to 200 rounds of 10 ms, pumping updates so that the callback fires.
        Clock.loadAsync("monkey://internal/sheet.png", 2, 0, (sprite, name, task) -> strip[0] = sprite);
        for (int i = 0; i < 200 && strip[0] == null; i++) {
            Thread.sleep(10);
            PluginRegistry.update();
        }
        assertEquals(4, strip[0].getWidth());
        assertEquals(4, strip[0].frames[1].x);
    }
}
