/*
 * Tests the screen stack and the widget layer: a Dialog laid out in both orientations and tapped
 * through ScreenManager.touch, pushes, back, deferred events and scene changes, the back hook
 * under its other name, delayed fades, and the notification prompt's exit. App hands each engine
 * frame to ScreenManager, updating at a fixed 1/60 s and then rendering. The stack and the scene
 * pointers are static, so clearStack empties them before each test.
 */
package com.solvelix.adventuresmash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    static class App extends Clock {
        @Override public void update() {
            ScreenManager.update(1.0f / 60.0f);
        }

        @Override public void render() {
            ScreenManager.render();
        }
    }

    /** A dialog built like the game's: a centred panel with a button at the bottom, in both layouts. */
    static class Dialog extends BaseScreen {
        /**
         * -1 means no button or event arrived yet; each is overwritten by the last id seen.
         */
        int action = -1;
        int event = -1;
        int resumed = 0;
        /**
         * When false, handleBack leaves the screen open and reports that back was not handled.
         */
        boolean closesOnBack = true;

        @Override public int buildLayout() {
            // Box id 10 is what findBox looks up; 31 is the button id that findButton and
            // onButtonClicked report.
            Widget2 panel = Widget2.addBox(getLandscapeRoot(), 0.0f, 0.0f, 500.0f, 220.0f, 126, 10, 0x0000ff);
            Widget2 button = Widget2.addButton(panel, -98.0f, 30.0f, 175.0f, 80.0f, 28, 31, "art/button_2", "button_1", true, 0.0f, true);
            Widget2.addLabel(button, 0.0f, 0.0f, 175.0f, 80.0f, 0, 31, "QUIT", "hdr", 32.0f, 0xffffff, 9, 0, false);
            // The portrait root gets a matching box that copies the landscape panel's layout.
            Widget2.addBox(getPortraitRoot(), 0.0f, 0.0f, 500.0f, 220.0f, 126, 10, 0x0000ff).copyLayoutFrom(panel, true);
            return 0;
        }

        @Override public int onButtonClicked(int id, TouchEvent a, TouchEvent b) {
            this.action = id;
            return 0;
        }

        @Override public int onEventFired(int id, TouchEvent a, TouchEvent b, TouchEvent c) {
            this.event = id;
            return 0;
        }

        @Override public int onReactivate() {
            this.resumed++;
            return 0;
        }

        @Override public boolean handleBack() {
            if (this.closesOnBack) {
                ScreenManager.remove(this, true);
            }
            return this.closesOnBack;
        }
    }

    @Before
    public void clearStack() {
        ScreenManager.stack.clear();
        SceneDirector.previous = null;
        SceneDirector.current = null;
    }

    @Test
    public void aBuiltScreenLaysOutDrawsAndTakesATapOnItsButton() {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        GameEngine engine = new GameEngine(activity, view);
        activity.engine = engine;
        engine.setGame(new MainGameState());
        new App();
        engine.run();

        Dialog d = new Dialog();
        d.init("Quit").show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Widget panel = d.findBox(10, false);
        Widget button = d.findButton(31, true);
        Widget root = d.getWidgets();
        // The root is 640 wide in portrait and 960 in landscape.
        assertEquals(ScreenManager.getHeight() > ScreenManager.getWidth() ? 640.0f : 960.0f, root.getWidth(), 0.01f);
        // Centred: a 960-wide root gives (960 - 500) / 2 = 230.
        assertEquals((root.getWidth() - 500.0f) / 2.0f, panel.getX(), 0.01f);
        assertEquals((root.getHeight() - 220.0f) / 2.0f, panel.getY(), 0.01f);
        // x = 250 - 98 - 175/2 = 64.5 from the panel centre; y = 220 - 30 - 80 = 110, measured up
        // from the panel's bottom edge.
        assertEquals(64.5f, button.getX(), 0.01f);
        assertEquals(110.0f, button.getY(), 0.01f);

        // Scale from layout units to screen pixels.
        float s = panel.getScreenWidth() / 500.0f;

        // A point 5 units inside the panel's corner, off the button, so a tap there fires no
        // button.
        float px = panel.getScreenX() + 5 * s;
        float py = panel.getScreenY() + 5 * s;
        ScreenManager.touch(0, px, py);
        ScreenManager.touch(2, px, py);
        assertEquals(-1, d.action);

        float bx = button.getScreenX() + button.getScreenWidth() / 2.0f;
        float by = button.getScreenY() + button.getScreenHeight() / 2.0f;
        ScreenManager.touch(0, bx, by);
        // Released one button-width to the right, off the button, so no click.
        ScreenManager.touch(2, bx + button.getScreenWidth(), by);
        assertEquals(-1, d.action);
        ScreenManager.touch(0, bx, by);
        ScreenManager.touch(2, bx, by);
        assertEquals(31, d.action);

        // With input disabled, a full tap on the button reports nothing.
        d.setInputEnabled(false);
        d.action = -1;
        ScreenManager.touch(0, bx, by);
        ScreenManager.touch(2, bx, by);
        assertEquals(-1, d.action);
    }

    @Test
    public void theStackOpensClosesGoesBackAndChangesScenes() {
        Dialog scene = new Dialog();
        Dialog below = new Dialog();
        Dialog top = new Dialog();
        // register sets the scene at the bottom; pushing top twice counts once, so the stack holds
        // scene, below, top: 3.
        ScreenManager.register(scene.init("Map"));
        ScreenManager.push(below);
        ScreenManager.push(top);
        ScreenManager.push(top);
        assertEquals(3, ScreenManager.count());
        assertSame(top, BaseScreen.getCurrent());

        // back runs top's handleBack, which removes it; below is reactivated once.
        assertTrue(ScreenManager.back());
        assertSame(below, ScreenManager.top());
        assertFalse(top.isShowing());
        assertEquals(1, below.resumed);

        below.closesOnBack = false;
        // When the handler declines, back answers false and the stack is unchanged.
        assertFalse(ScreenManager.back());
        assertSame(below, ScreenManager.top());

        below.getMessageRouter().subscribe(500);
        // 501 has no subscriber; posting 500 is held until the next update.
        EffectPlayer.play(501, null, null, null);
        assertEquals(-1, below.event);
        EffectPlayer.post(500, null, null, null);
        assertEquals(-1, below.event);
        ScreenManager.update(0.0f);
        assertEquals(500, below.event);

        Dialog other = new Dialog();
        // replace swaps the top screen, and below leaves the stack.
        ScreenManager.replace(other, false);
        assertSame(other, ScreenManager.top());
        assertFalse(ScreenManager.contains(below));

        Dialog next = new Dialog();
        // Registering a new scene clears the whole stack and records Map as the previous scene.
        ScreenManager.register(next.init("Game"));
        assertSame(next, ScreenManager.stack.get(0));
        assertFalse(ScreenManager.contains(scene));
        assertFalse(ScreenManager.contains(other));
        assertSame(next, ScreenManager.top());
        assertSame(scene, SceneDirector.getPreviousScene());
        assertEquals("Map", SceneDirector.getLastSceneName());
        assertNull(SceneDirector.getNextScene());
    }

    /** A panel that closes itself under another name of the back hook, as the help and options screens do. */
    static class Help extends BaseScreen {
        int closes = 0;

        /**
         * back reaches this hook and treats true as closed.
         */
        @Override public boolean open() {
            this.closes++;
            return true;
        }
    }

    @Test
    public void backReachesTheCloseHookUnderItsOtherNameAndAFadeWaitsForItsDelay() {
        Help help = new Help();
        ScreenManager.push(help);
        assertTrue(ScreenManager.back());
        assertEquals(1, help.closes);

        Widget w = Widget.forKind(Widget2.KIND_RECT);
        // Alpha holds at 1 for 0.4 s, still inside the 0.5 s delay; 0.6 s more puts the fade 0.5 s
        // in, so alpha is partway; 1.0 s more ends it at 0.
        AnimUtil.fade(w, 0.0f, 1.0f, 0).setDelay(0.5f);
        w.update(0.4f);
        assertEquals(1.0f, w.getAlpha(), 0.001f);
        w.update(0.6f);
        assertTrue(w.getAlpha() < 1.0f && w.getAlpha() > 0.0f);
        w.update(1.0f);
        assertEquals(0.0f, w.getAlpha(), 0.001f);
    }

    // Back closes the notification prompt: its backdrop fades out and the prompt leaves the stack.
    @Test
    public void theNotificationPromptLeavesAfterItsExitFade() {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        AndroidGame.GameView view = new AndroidGame.GameView(activity);
        activity.setContentView(view);
        activity.engine = new GameEngine(activity, view);
        // The game's data must be loaded before the prompt can be built.
        GameBoot.init();
        BoardRules.loadData();
        GameState.init();
        NotifyDialog prompt = new NotifyDialog().show();
        ScreenManager.update(0.5f);
        assertSame(prompt, ScreenManager.top());
        assertTrue(ScreenManager.back());
        // 30 frames of 1/60 s give the exit fade 0.5 s to finish before the prompt leaves the
        // stack.
        for (int i = 0; i < 30; i++) ScreenManager.update(1.0f / 60.0f);
        assertFalse(ScreenManager.contains(prompt));
    }
}
