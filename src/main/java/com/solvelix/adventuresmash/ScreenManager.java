package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * The stack of open screens, bottom first: the current scene at the bottom and the dialogs above
 * it. Only the top screen (and a layer above it, for a touch on its widgets) takes touches and back
 * presses; every screen is updated and drawn each frame. It also knows the view size, the frame
 * time and the frame count. The app's frame calls update, render, touch and back.
 */
class ScreenManager
{
    static ArrayList<BaseScreen> stack = new ArrayList<BaseScreen>();
    static float viewWidth = 960.0f;
    static float viewHeight = 640.0f;
    static float dpi = 160.0f;
    static float delta = 0.0f;
    static int frames = 0;
    static int stamp = 0;
    static boolean touching = false;
    static BaseScreen pressed = null;
    static BaseScreen input = null;

    public static int setViewSize(float width, float height, float viewDpi)
    {
        viewWidth = width;
        viewHeight = height;
        dpi = viewDpi;
        for (int i = 0; i < stack.size(); i++)
        {
            stack.get(i).applyOrientation();
            if (stack.get(i).root != null)
            {
                stack.get(i).root.screenChanged();
            }
        }
        return 0;
    }

    /**
     * The topmost screen that is not a layer: the one that takes touches and the back key.
     */
    public static BaseScreen top()
    {
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            if (!stack.get(i).isLayer())
            {
                return stack.get(i);
            }
        }
        return null;
    }

    public static int count()
    {
        return stack.size();
    }

    public static boolean contains(BaseScreen screen)
    {
        return stack.contains(screen);
    }

    /**
     * Opens screen on top; the screen that was on top stays open below it.
     */
    public static int push(BaseScreen screen)
    {
        if (screen == null || stack.contains(screen))
        {
            return 0;
        }
        BaseScreen below = top();
        if (below != null)
        {
            below.resetInput();
        }
        if (screen.root == null)
        {
            screen.initLayout();
        }
        stack.add(screen);
        screen.showing = true;
        screen.onEnter();
        return 0;
    }

    public static int pushScreen(BaseScreen screen) { return push(screen); }
    public static int add(BaseScreen screen) { return push(screen); }
    public static int addScreen(BaseScreen screen) { return push(screen); }
    public static int open(BaseScreen screen) { return push(screen); }
    public static int openScreen(BaseScreen screen) { return push(screen); }
    public static int show(BaseScreen screen) { return push(screen); }
    public static int showScreen(BaseScreen screen) { return push(screen); }
    public static int showScene(BaseScreen screen) { return register(screen); }

    /**
     * Closes screen wherever it is in the stack, and the screens opened beside it (their back
     * screen); the screen that comes back on top resumes.
     */
    public static int remove(BaseScreen screen, boolean animated)
    {
        int at = stack.indexOf(screen);
        if (at < 0)
        {
            return 0;
        }
        for (int i = stack.size() - 1; i > at; i--)
        {
            if (stack.get(i).backScreen == screen)
            {
                remove(stack.get(i), animated);
            }
        }
        boolean wasTop = screen == top();
        stack.remove(at);
        screen.resetInput();
        screen.showing = false;
        screen.onExit();
        screen.stopSounds();
        if (screen.root != null)
        {
            screen.root.releaseTextures();
        }
        if (SceneDirector.current == screen)
        {
            SceneDirector.current = null;
        }
        if (wasTop && top() != null)
        {
            top().onResume();
        }
        return 0;
    }

    public static int remove(BaseScreen screen) { return remove(screen, false); }
    public static int pop(BaseScreen screen) { return remove(screen, false); }
    public static int pop(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int removeScreen(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int close(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int closeScreen(BaseScreen screen) { return remove(screen, false); }
    public static int closeScreen(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int closeScene(BaseScreen screen) { return remove(screen, false); }
    public static int dismiss(BaseScreen screen) { return remove(screen, false); }
    public static int dismiss(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int dismissScreen(BaseScreen screen) { return remove(screen, false); }
    public static int dismissScreen(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int hide(BaseScreen screen) { return remove(screen, false); }
    public static int hide(BaseScreen screen, boolean animated) { return remove(screen, animated); }
    public static int discard(BaseScreen screen) { return remove(screen, false); }

    /**
     * Closes the top screen and opens screen in its place.
     */
    public static int replace(BaseScreen screen, boolean animated)
    {
        BaseScreen old = top();
        if (old != null && old != screen)
        {
            remove(old, animated);
        }
        return push(screen);
    }

    public static int setActive(BaseScreen screen, boolean active)
    {
        screen.setInputEnabled(active);
        return 0;
    }

    /**
     * Makes scene the current scene: it goes to the bottom of the stack in place of the scene
     * before it, which SceneDirector then reports as the previous one. The screens opened over
     * the old scene close with it; layers stay.
     */
    public static int register(BaseScreen scene)
    {
        if (scene.isLayer())
        {
            if (scene.root == null)
            {
                scene.initLayout();
            }
            stack.remove(scene);
            stack.add(scene);
            scene.showing = true;
            return 0;
        }
        BaseScreen old = SceneDirector.current;
        if (old == scene)
        {
            return 0;
        }
        SceneDirector.next = scene;
        if (old != null)
        {
            remove(old, false);
            SceneDirector.previous = old;
        }
        for (int i = stack.size() - 1; i >= 0; i--)
        {
            if (i < stack.size() && stack.get(i) != scene && !stack.get(i).isLayer())
            {
                remove(stack.get(i), false);
            }
        }
        SceneDirector.next = null;
        SceneDirector.current = scene;
        stack.remove(scene);
        if (scene.root == null)
        {
            scene.initLayout();
        }
        stack.add(0, scene);
        scene.showing = true;
        return 0;
    }

    public static int unregister(BaseScreen scene)
    {
        return remove(scene, false);
    }

    /**
     * Back key: the top screen handles it or not.
     */
    public static boolean back()
    {
        BaseScreen s = top();
        return s != null && s.inputEnabled && s.onBackPressed();
    }

    /**
     * A press goes to a layer above the top screen when a widget of the layer takes it, else to
     * the top screen; the moves and the release go where the press went. A screen opened beside
     * the top one takes it only where none of the top one's widgets drawn over it does.
     */
    public static int touch(int phase, float x, float y)
    {
        if (phase == 0 || !stack.contains(pressed))
        {
            pressed = top();
            for (int i = stack.size() - 1; i >= 0 && stack.get(i) != pressed; i--)
            {
                if (stack.get(i).inputEnabled && stack.get(i).root != null && stack.get(i).root.touchTarget(x, y) != null
                    && (stack.get(i).backScreen != pressed || pressed.root.touchTarget(x, y, stack.get(i).getDepth() + 1) == null))
                {
                    pressed = stack.get(i);
                    break;
                }
            }
        }
        BaseScreen s = pressed;
        if (s != null)
        {
            input = s;
            s.touch(phase, x, y);
            input = null;
        }
        return 0;
    }

    /**
     * Per frame: follows the device size, turns finger 0 of the input device into touch phases
     * for the top screen, sends the posted events and updates every screen.
     */
    public static int update(float elapsed)
    {
        delta = elapsed;
        frames++;
        if (Clock.deviceWidth > 0 && Clock.deviceHeight > 0 && (Clock.deviceWidth != viewWidth || Clock.deviceHeight != viewHeight))
        {
            setViewSize(Clock.deviceWidth, Clock.deviceHeight, dpi);
        }
        InputLayer input = InputRegistry.device;
        if (input != null)
        {
            boolean down = input.keyDown(InputLayer.KEY_TOUCH0) != 0;
            float x = input.touchX(0);
            float y = input.touchY(0);
            if (down)
            {
                touch(touching ? 1 : 0, x, y);
            }
            else if (touching)
            {
                touch(2, x, y);
            }
            touching = down;
        }
        EffectPlayer.flush();
        ArrayList<BaseScreen> list = new ArrayList<BaseScreen>(stack);
        for (int i = 0; i < list.size(); i++)
        {
            if (stack.contains(list.get(i)))
            {
                list.get(i).frame(elapsed);
            }
        }
        return 0;
    }

    public static int render()
    {
        ArrayList<BaseScreen> list = new ArrayList<BaseScreen>(stack);
        for (int i = 0; i < list.size(); i++)
        {
            if (!stack.contains(list.get(i).backScreen))
            {
                list.get(i).render();
            }
        }
        return 0;
    }

    /**
     * Event 100 with a widget id in the high half is a widget action of the screen the touch went
     * to, else of the top screen; any other event reaches the screens that subscribed to it.
     */
    public static int deliver(int event, TouchEvent a, TouchEvent b, TouchEvent c)
    {
        if (ShortPacker.low16(event) == 100)
        {
            BaseScreen s = input != null ? input : top();
            if (s != null && s.inputEnabled)
            {
                s.onMessage(ShortPacker.high16(event), a, b);
            }
            return 0;
        }
        ArrayList<BaseScreen> list = new ArrayList<BaseScreen>(stack);
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (list.get(i).isSubscribed(event))
            {
                list.get(i).onMessage(event, a, b, c);
            }
        }
        return 0;
    }

    public static float deltaTime() { return delta; }
    public static int frameCount() { return frames; }
    public static int getFrame() { return frames; }
    public static int nextStamp() { return ++stamp; }
    public static float getWidth() { return viewWidth; }
    public static float getHeight() { return viewHeight; }
    public static float width() { return viewWidth; }
    public static float height() { return viewHeight; }
    public static float getViewWidth() { return viewWidth; }
    public static float getViewHeight() { return viewHeight; }
    public static float getDpi() { return dpi; }
    public static float getWidthInches() { return viewWidth / dpi; }
    public static float getHeightInches() { return viewHeight / dpi; }

    /**
     * The portrait layouts stand the two sides the other way round: true while the view is taller
     * than wide.
     */
    public static boolean isMirrored() { return viewHeight > viewWidth; }
}
