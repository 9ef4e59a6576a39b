/*
 * Turns a pointer drag into scrolling and lets the content coast afterwards. onDown takes hold and
 * stops any fling, onPointerMove shifts the offset by the finger's move in content units and takes
 * the velocity from it, and onPointerUp lets go and calls the onLayout hook. From then on onUpdate
 * moves the offset by the velocity each frame while friction slows it. touchHeld, paused and
 * frozen decide which of these steps run, and scrollToX, scrollToY and onRelayout clamp the offset
 * between 0 and the max offset.
 */
package com.solvelix.adventuresmash;

/**
 * A widget whose content (extent) can be larger than its view and is dragged and flung along the
 * active axes. The offset is how far the content is scrolled; after a release the velocity decays
 * and the offset is kept within 0 and the extent minus the view, springing back when bounce is on.
 */
class ScrollListBase extends Widget
{
    int layoutMode = 0;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    float extentX = 0.0f;
    float extentY = 0.0f;
    float velocityX = 0.0f;
    float velocityY = 0.0f;
    float dragX = 0.0f;
    float dragY = 0.0f;
    /**
     * Velocity is multiplied by this once per onUpdate call, whatever the frame time: 100 becomes
     * 92 after one frame and about 43 after ten.
     */
    float friction = 0.92f;
    boolean xActive = false;
    boolean yActive = true;
    boolean paging = false;
    boolean bounce = true;
    /**
     * This is the share of an overshoot removed on each settle call when bounce is on, so 0.25
     * turns 40 past the end into 30.
     */
    float bounceStrength = 0.25f;
    /**
     * Set from onDown until onPointerUp. While it is set, onUpdate does nothing and only the
     * finger moves the offset.
     */
    boolean touchHeld = false;
    /**
     * paused only stops onUpdate. frozen, which stopAll sets, also makes onPointerMove ignore
     * drags.
     */
    boolean paused = false;
    boolean frozen = false;

    /**
     * An active axis takes extent as its content size, and an inactive one takes the layout's own
     * width or height. The starting velocity applies to active axes only.
     */
    public final int init(Widget parent, int layoutMode, Widget2 layout, float extent, float offsetX, float offsetY, float velocity, boolean xActive, boolean yActive)
    {
        super.init(parent, layout.getId(), layout, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0, 1.0f, 0xffffff);
        this.layoutMode = layoutMode;
        this.xActive = xActive;
        this.yActive = yActive;
        this.extentX = xActive ? extent : layout.getWidth();
        this.extentY = yActive ? extent : layout.getHeight();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.velocityX = xActive ? velocity : 0.0f;
        this.velocityY = yActive ? velocity : 0.0f;
        this.touchHeld = false;
        return 0;
    }

    public final int setLayoutMode(int mode) { this.layoutMode = mode; return 0; }
    public final Widget getHost() { return this; }
    public final int getIdentity() { return getId(); }
    public final int applyLayout(Widget2 layout) { return draw(layout, 0.0f); }
    public final float getViewWidth() { return getWidth(); }
    public final float getViewHeight() { return getHeight(); }
    @Override
    public final float getContentWidth() { return this.extentX; }
    @Override
    public final float getContentHeight() { return this.extentY; }
    public final int setExtentX(float extent) { this.extentX = extent; return 0; }
    public final int setExtentY(float extent) { this.extentY = extent; return 0; }
    /**
     * The max offset is the extent minus the view, never below 0. An extent of 500 in a 300 view
     * gives 200, and content shorter than the view gives 0.
     */
    public final float getMaxOffsetX() { return Math.max(0.0f, this.extentX - getWidth()); }
    public final float getMaxOffsetY() { return Math.max(0.0f, this.extentY - getHeight()); }
    public final boolean canScrollX() { return this.xActive && getMaxOffsetX() > 0.0f; }
    public final boolean canScrollY() { return this.yActive && getMaxOffsetY() > 0.0f; }
    @Override
    public final float getOffsetX() { return this.offsetX; }
    @Override
    public final float getOffsetY() { return this.offsetY; }
    @Override
    public final int setOffsetX(float offset) { this.offsetX = offset; return 0; }
    @Override
    public final int setOffsetY(float offset) { this.offsetY = offset; return 0; }
    @Override
    public final float getScrollX() { return this.offsetX; }
    @Override
    public final float getScrollY() { return this.offsetY; }
    /**
     * These single-axis helpers pick x whenever xActive is set, even if y is active too.
     */
    public final float getScrollOffset() { return this.xActive ? this.offsetX : this.offsetY; }

    public final int setScrollOffset(float offset)
    {
        return this.xActive ? setOffsetX(offset) : setOffsetY(offset);
    }

    public final float getVelocityX() { return this.velocityX; }
    public final float getVelocityY() { return this.velocityY; }
    public final int setVelocityX(float v) { this.velocityX = v; return 0; }
    public final int setVelocityY(float v) { this.velocityY = v; return 0; }
    public final int setXActive(boolean on) { this.xActive = on; return 0; }
    public final int setYActive(boolean on) { this.yActive = on; return 0; }
    public final int setPaging(boolean on) { this.paging = on; return 0; }

    public final int setBounce(boolean on, float strength)
    {
        this.bounce = on;
        this.bounceStrength = strength;
        return 0;
    }

    public final boolean isAttached() { return getParent() != null && !isRemoved(); }
    public final boolean isPaused() { return this.paused; }
    public final boolean isFrozen() { return this.frozen; }
    public final boolean isTouchHeld() { return this.touchHeld; }
    public final boolean isSettling() { return this.velocityX != 0.0f || this.velocityY != 0.0f; }

    public final int stopAll(boolean freeze)
    {
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.frozen = freeze;
        return 0;
    }

    public final int clearTouch()
    {
        this.touchHeld = false;
        return 0;
    }

    /**
     * Jumps straight to the clamped offset and drops the velocity on that axis only, so no fling
     * carries on. An offset of 250 with a max of 200 lands at 200.
     */
    public final int scrollToX(float offset, boolean animated)
    {
        this.offsetX = Math.max(0.0f, Math.min(offset, getMaxOffsetX()));
        this.velocityX = 0.0f;
        return 0;
    }

    public final int scrollToY(float offset, boolean animated)
    {
        this.offsetY = Math.max(0.0f, Math.min(offset, getMaxOffsetY()));
        this.velocityY = 0.0f;
        return 0;
    }

    /**
     * Both offsets go to 0, whichever axes are active.
     */
    public final int scrollToStart(boolean animated, float duration)
    {
        scrollToX(0.0f, animated);
        return scrollToY(0.0f, animated);
    }

    public final int scrollToTop(boolean animated)
    {
        return scrollToStart(animated, 0.0f);
    }

    /**
     * The axes changed: the offsets start again from 0.
     */
    public int onOrientationChanged(boolean xActive, boolean yActive)
    {
        this.xActive = xActive;
        this.yActive = yActive;
        return scrollToStart(false, 0.0f);
    }

    @Override
    public int onDown(float x, float y)
    {
        // Zeroing the velocity here stops a fling under the finger. dragX and dragY keep the last
        // pointer position for the next move.
        this.touchHeld = true;
        this.velocityX = 0.0f;
        this.velocityY = 0.0f;
        this.dragX = x;
        this.dragY = y;
        return 0;
    }

    @Override
    public int onPointerMove(float x, float y)
    {
        if (this.touchHeld && !this.frozen)
        {
            // dx is the previous position minus the new one, divided by the world scale to get
            // content units. A move from dragX 300 to x 280 at scale 2 gives dx 10.
            float dx = this.xActive ? (this.dragX - x) / getWorldScaleX() : 0.0f;
            float dy = this.yActive ? (this.dragY - y) / getWorldScaleY() : 0.0f;
            // The offset is not clamped while dragging. After the release, settle in onUpdate
            // pulls it back.
            this.offsetX += dx;
            this.offsetY += dy;
            // When ScreenManager has no frame time yet (delta is 0 before its first update), 1/60
            // s is used so the division never uses 0. dx 10 over 1/60 s gives a velocity of 600
            // units per second.
            float dt = ScreenManager.deltaTime() > 0.0f ? ScreenManager.deltaTime() : 1.0f / 60.0f;
            // Only the last move sets the velocity, so the fling after a release has the speed of
            // the final move.
            this.velocityX = dx / dt;
            this.velocityY = dy / dt;
            this.dragX = x;
            this.dragY = y;
        }
        return 0;
    }

    @Override
    public int onPointerUp(float x, float y)
    {
        this.touchHeld = false;
        // onLayout is the hook for the release. Here it only returns 0.
        return onLayout(x, y);
    }

    /**
     * After a release at (x, y).
     */
    public int onLayout(float x, float y)
    {
        return 0;
    }

    /**
     * After the content changed size.
     */
    public int onRelayout()
    {
        // The offsets are clamped with no bounce, and the velocity is kept.
        this.offsetX = Math.max(0.0f, Math.min(this.offsetX, getMaxOffsetX()));
        this.offsetY = Math.max(0.0f, Math.min(this.offsetY, getMaxOffsetY()));
        return 0;
    }

    /**
     * Moves by the velocity, which decays; past either end the offset springs back (or stops
     * there without bounce).
     */
    @Override
    public int onUpdate(float delta)
    {
        // A held touch, a pause or a freeze skips the step and leaves the velocity as it is. A
        // delta of 0 or less also skips it, so the offset never steps backwards.
        if (this.paused || this.frozen || this.touchHeld || delta <= 0.0f)
        {
            return 0;
        }
        // Velocity is in units per second, so it is scaled by delta first. settle runs every frame
        // even at velocity 0, so an overshoot left by a drag keeps shrinking after the release.
        this.offsetX = settle(this.offsetX + this.velocityX * delta, getMaxOffsetX());
        this.offsetY = settle(this.offsetY + this.velocityY * delta, getMaxOffsetY());
        // Below 1 unit per second the velocity snaps to 0, which ends isSettling. Otherwise it
        // decays by friction.
        this.velocityX = Math.abs(this.velocityX) < 1.0f ? 0.0f : this.velocityX * this.friction;
        this.velocityY = Math.abs(this.velocityY) < 1.0f ? 0.0f : this.velocityY * this.friction;
        return 0;
    }

    /**
     * Inside 0 to max the offset comes back unchanged. Past an end with bounce on, it keeps (1 -
     * bounceStrength) of the overshoot on each call, so at 0.25 an offset of 240 with a max of 200
     * becomes 230 and then 222.5. Without bounce the offset stops at the end.
     */
    final float settle(float offset, float max)
    {
        if (offset < 0.0f)
        {
            return this.bounce ? offset * (1.0f - this.bounceStrength) : 0.0f;
        }
        if (offset > max)
        {
            return this.bounce ? max + (offset - max) * (1.0f - this.bounceStrength) : max;
        }
        return offset;
    }
}
