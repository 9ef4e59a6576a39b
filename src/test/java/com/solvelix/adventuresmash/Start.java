package com.solvelix.adventuresmash;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solvelix.server.GameServer;

import im.getsocial.standin.GetSocialServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. It starts the stand-in servers on loopback at
 * the addresses the app's settings name, lets Android (Robolectric) create MonkeyGame from the
 * saved game -Dsave (a first start without it), runs the main looper for -Dframes frames, feeds
 * the taps of -Dtaps ("frame:x,y;frame:x,y"), the drags of -Ddrags ("frame:x1,y1,x2,y2;...", a finger
 * down at x1,y1, moved there in four steps and lifted) and the back presses of -Dback ("frame;frame"), and
 * saves the game view as target/start/frame-N.png every -Devery frames and at the end. Not a test: the build runs it only when asked (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        int frames = Integer.getInteger("frames", 300);
        int every = Integer.getInteger("every", 60);
        String taps = ";" + System.getProperty("taps", "") + ";";
        String drags = ";" + System.getProperty("drags", "") + ";";
        String backs = ";" + System.getProperty("back", "") + ";";
        File out = new File("target/start");
        out.mkdirs();
        File data = new File("target/server-data");
        data.mkdirs();
        GameServer server = new GameServer(8917, new File("stubs/server-files"), data);
        GetSocialServer social = new GetSocialServer(8095);
        social.start();
        if (System.getProperty("save") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", System.getProperty("save")).commit();
        }
        try {
            MonkeyGame game = Robolectric.buildActivity(MonkeyGame.class).setup().get();
            View view = game.findViewById(R.id.gameView);
            for (int frame = 1; frame <= frames; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
                int at = taps.indexOf(";" + frame + ":");
                if (at >= 0) {
                    String[] xy = taps.substring(taps.indexOf(':', at) + 1, taps.indexOf(';', at + 1)).split(",");
                    touch(view, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    touch(view, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
                at = drags.indexOf(";" + frame + ":");
                if (at >= 0) {
                    String[] d = drags.substring(drags.indexOf(':', at) + 1, drags.indexOf(';', at + 1)).split(",");
                    float x1 = Float.parseFloat(d[0]), y1 = Float.parseFloat(d[1]), x2 = Float.parseFloat(d[2]), y2 = Float.parseFloat(d[3]);
                    for (int step = 0; step <= 5; step++) {
                        touch(view, step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * Math.min(step, 4) / 4, y1 + (y2 - y1) * Math.min(step, 4) / 4);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                    }
                }
                if (backs.contains(";" + frame + ";")) {
                    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                if (frame % every == 0 || frame == frames) {
                    save(view, new File(out, "frame-" + frame + ".png"));
                }
            }
        } finally {
            server.stop();
            social.stop(1000);
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
