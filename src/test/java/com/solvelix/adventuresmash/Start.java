package com.solvelix.adventuresmash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solvelix.server.GameServer;

import im.getsocial.server.ApiServer;
import im.getsocial.standin.GetSocialServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): the host's part only. It starts the stand-in servers on loopback at
 * the addresses the app's settings name, lets Android (Robolectric) create MonkeyGame from the
 * saved game -Dsave (a first start without it), runs the main looper for -Dframes frames, feeds
 * the taps of -Dtaps ("frame:x,y;frame:x,y"), the drags of -Ddrags ("frame:x1,y1,x2,y2;...", a finger
 * down at x1,y1, moved there in four steps and lifted) and the back presses of -Dback ("frame;frame"), and
 * saves the window's content (the game view and the SDK's screens over it) as target/start/frame-N.png every -Devery frames and at the end. Not a test: the build runs it only when asked (-Dtest=Start).
 * As the device would, it types -Dtext ("frame:text") into the focused field, presses the keyboard's
 * Done on the frames of -Ddone ("frame;frame"), delivers
 * -Dbroadcasts ("frame:action?extra=value&extra=value") to the app's receivers and taps the newest
 * notification on the frames of -Dnotification ("frame;frame"); at the end it lists the activities
 * the game started (a store page, say) and the requests the older GetSocial SDK's API server
 * stand-in got.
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
        String texts = ";" + System.getProperty("text", "") + ";";
        String dones = ";" + System.getProperty("done", "") + ";";
        String broadcasts = ";" + System.getProperty("broadcasts", "") + ";";
        String notifications = ";" + System.getProperty("notification", "") + ";";
        File out = new File("target/start");
        out.mkdirs();
        File data = new File("target/server-data");
        data.mkdirs();
        GameServer server = new GameServer(8917, new File("stubs/server-files"), data);
        GetSocialServer social = new GetSocialServer(8095);
        social.start();
        ApiServer api = new ApiServer("v25", 8096);
        api.addGame(RuntimeEnvironment.getApplication().getString(R.string.getsocial_key), "Adventure Smash");
        api.start();
        if (System.getProperty("save") != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("gxtkAppState", Context.MODE_PRIVATE).edit().putString(".monkeystate", System.getProperty("save")).commit();
        }
        try {
            ActivityController<MonkeyGame> controller = Robolectric.buildActivity(MonkeyGame.class).setup();
            MonkeyGame game = controller.get();
            View screen = game.findViewById(android.R.id.content);
            for (int frame = 1; frame <= frames; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
                int at = taps.indexOf(";" + frame + ":");
                if (at >= 0) {
                    String[] xy = taps.substring(taps.indexOf(':', at) + 1, taps.indexOf(';', at + 1)).split(",");
                    touch(screen, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    touch(screen, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
                at = texts.indexOf(";" + frame + ":");
                if (at >= 0) {
                    screen.findFocus().onCreateInputConnection(new EditorInfo()).commitText(texts.substring(texts.indexOf(':', at) + 1, texts.indexOf(';', at + 1)), 1);
                }
                if (dones.contains(";" + frame + ";")) {
                    screen.findFocus().onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                at = broadcasts.indexOf(";" + frame + ":");
                if (at >= 0) {
                    String[] broadcast = broadcasts.substring(broadcasts.indexOf(':', at) + 1, broadcasts.indexOf(';', at + 1)).split("\\?", 2);
                    Intent intent = new Intent(broadcast[0]).setPackage(game.getPackageName());
                    for (String extra : broadcast.length > 1 ? broadcast[1].split("&") : new String[0]) {
                        intent.putExtra(extra.substring(0, extra.indexOf('=')), Uri.decode(extra.substring(extra.indexOf('=') + 1)));
                    }
                    game.sendBroadcast(intent);
                }
                if (notifications.contains(";" + frame + ";")) {
                    List<Notification> posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                    posted.get(posted.size() - 1).contentIntent.send();
                    // The running game (singleTask) gets it as a new intent between a pause and a resume.
                    controller.pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
                }
                at = drags.indexOf(";" + frame + ":");
                if (at >= 0) {
                    String[] d = drags.substring(drags.indexOf(':', at) + 1, drags.indexOf(';', at + 1)).split(",");
                    float x1 = Float.parseFloat(d[0]), y1 = Float.parseFloat(d[1]), x2 = Float.parseFloat(d[2]), y2 = Float.parseFloat(d[3]);
                    for (int step = 0; step <= 5; step++) {
                        touch(screen, step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * Math.min(step, 4) / 4, y1 + (y2 - y1) * Math.min(step, 4) / 4);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                    }
                }
                if (backs.contains(";" + frame + ";")) {
                    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                if (frame % every == 0 || frame == frames) {
                    save(screen, new File(out, "frame-" + frame + ".png"));
                }
            }
        } finally {
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("Started: " + started.getAction() + " " + started.getDataString());
            }
            for (ApiServer.Request request : api.getRequests()) {
                System.out.println("API server: " + request.method + " " + request.path + " " + request.body);
            }
            server.stop();
            social.stop(1000);
            api.stop();
        }
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // As the device's window does before it draws: the views' animations are drawn at this time.
        ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
