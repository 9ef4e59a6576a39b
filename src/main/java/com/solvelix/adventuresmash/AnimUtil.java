package com.solvelix.adventuresmash;

/**
 * Tweens of one widget property. flags: the low 16 bits pick the easing (2 in-out, 8 out, 16 in,
 * 4 there and back), the high 16 bits the group the tween belongs to (Widget.hasEffect). A new
 * fade ends the fades of the same group.
 */
class AnimUtil
{
    /**
     * The fade's tween, on which a caller may set a delay; a detached one when w is gone.
     */
    public static Widget.Tween fade(Widget w, float alpha, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return new Widget.Tween();
        }
        if (alpha > 0.0f)
        {
            w.setVisible(true);
        }
        return w.fadeTween(alpha, duration, flags);
    }

    public static Widget.Tween fadeTo(Widget w, float alpha, float duration, int flags)
    {
        return fade(w, alpha, duration, flags);
    }

    public static Widget.Tween fadeTo(GameNode node, float alpha, float duration, int flags)
    {
        return fade(node.getTarget(), alpha, duration, flags);
    }

    public static int tween(Widget w, float alpha, float duration, int flags)
    {
        fade(w, alpha, duration, flags);
        return 0;
    }

    public static int tweenProperty(Widget w, float alpha, float duration, int flags)
    {
        fade(w, alpha, duration, flags);
        return 0;
    }

    /**
     * Shakes w count times by dx and dy, each swing lasting period.
     */
    public static int create(Widget w, int count, float dx, float dy, float period, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        float x0 = w.getX();
        float y0 = w.getY();
        for (int i = 0; i < Math.max(1, count); i++)
        {
            w.addTween(Widget.Tween.X, x0 + (i % 2 == 0 ? dx : -dx), period / 2.0f, flags & ~65535);
            w.addTween(Widget.Tween.Y, y0 + (i % 2 == 0 ? dy : -dy), period / 2.0f, flags & ~65535);
        }
        w.addTween(Widget.Tween.X, x0, period / 2.0f, flags & ~65535);
        w.addTween(Widget.Tween.Y, y0, period / 2.0f, flags & ~65535);
        return 0;
    }

    /**
     * Eases the value (progress) of node's widget to value over duration, as a child action of
     * node, so node sees it running (hasGroupChild) until it ends. The high 16 bits of flags are
     * its group: a new one ends the running one of the same group.
     */
    public static int animate(GameNode node, float value, float duration, int flags)
    {
        if (node == null || node.getTarget() == null)
        {
            return 0;
        }
        ValueTween t = new ValueTween();
        t.to = value;
        t.duration = duration;
        t.attachTo(node, Math.max(1, ShortPacker.high16(flags)), flags & 65535, 0);
        return 0;
    }

    public static int animate(Widget w, float value, float duration, int flags)
    {
        return w == null || w.isRemoved() ? 0 : animate(w.getGameNode(), value, duration, flags);
    }

    static class ValueTween extends GameNode
    {
        float from = 0.0f;
        float to = 0.0f;
        float duration = 0.0f;
        float time = 0.0f;

        @Override
        public final int onTick()
        {
            this.from = getTarget().getProgress();
            this.time = 0.0f;
            return 0;
        }

        @Override
        public final int onAnimate(float delta)
        {
            this.time += delta;
            float k = this.duration <= 0.0f ? 1.0f : Math.min(1.0f, this.time / this.duration);
            getTarget().setValue(this.from + (this.to - this.from) * applyEasing(k));
            if (k >= 1.0f)
            {
                setDead(true);
            }
            return 0;
        }
    }
}
