package com.solvelix.adventuresmash;

/**
 * Tweens of one widget property. flags: the low 16 bits pick the easing (2 in-out, 8 out, 16 in,
 * 4 there and back), the high 16 bits the group the tween belongs to (Widget.hasEffect). A new
 * fade ends the fades of the same group.
 */
class AnimUtil
{
    /**
     * Returns the fade's tween, which setDelay holds back; with no widget, a tween that belongs to none.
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
        w.fadeTo(alpha, duration, flags);
        return w.tweens.isEmpty() ? new Widget.Tween() : w.tweens.get(w.tweens.size() - 1);
    }

    public static Widget.Tween fadeTo(Widget w, float alpha, float duration, int flags)
    {
        return fade(w, alpha, duration, flags);
    }

    public static Widget.Tween tween(Widget w, float alpha, float duration, int flags)
    {
        return fade(w, alpha, duration, flags);
    }

    public static Widget.Tween tweenProperty(Widget w, float alpha, float duration, int flags)
    {
        return fade(w, alpha, duration, flags);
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
     * Tweens the value (Widget.getProgress) of node's widget to value over duration: a ValueTween
     * child of node, eased by the low flag bits.
     */
    public static ValueTween animate(GameNode node, float value, float duration, int flags)
    {
        return ValueTween.create(node, value, duration, flags);
    }
}
