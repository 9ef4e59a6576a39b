package com.solvelix.adventuresmash;

/**
 * The show and hide animations of panels: w, duration in seconds, and the tween flags of AnimUtil.
 */
class Animations
{
    public static int popIn(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        w.setVisible(true);
        w.setAlpha(1.0f);
        w.setScale(0.0f, 0.0f);
        w.addTween(Widget.Tween.SCALE, 1.0f, duration, (flags & ~65535) | 128);
        return 0;
    }

    public static int popOut(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        w.addTween(Widget.Tween.SCALE, 0.0f, duration, (flags & ~65535) | 16).hideAtEnd = true;
        return 0;
    }

    public static int fadeIn(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        w.setVisible(true);
        w.setAlpha(0.0f);
        return w.fadeTo(1.0f, duration, flags);
    }

    /**
     * The fade's tween, on which a caller may set a delay; a detached one when w is gone.
     */
    public static Widget.Tween fadeOut(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return new Widget.Tween();
        }
        Widget.Tween t = w.fadeTween(0.0f, duration, flags);
        t.hideAtEnd = true;
        return t;
    }

    public static int slideIn(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        float target = w.getY();
        w.setVisible(true);
        w.setY(target + ScreenManager.getHeight());
        w.addTween(Widget.Tween.Y, target, duration, (flags & ~65535) | 8);
        return 0;
    }

    public static int slideOut(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        w.addTween(Widget.Tween.Y, w.getY() + ScreenManager.getHeight(), duration, (flags & ~65535) | 16).hideAtEnd = true;
        return 0;
    }

    /**
     * Blinks w: its alpha dips and comes back.
     */
    public static int flash(Widget w, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        w.setVisible(true);
        w.addTween(Widget.Tween.ALPHA, 0.25f, duration, (flags & ~65535) | 4).from = 1.0f;
        return 0;
    }

    public static int play(Widget w, float duration, int flags) { return popIn(w, duration, flags); }
    // A panel that a slide (MoveTowardsAction) moved off the view comes back to its layout place.
    public static int show(Widget w, float duration, int flags) { if (w != null && w.getLayout() != null) w.placeFrom(w.getLayout()); return popIn(w, duration, flags); }
    public static int animate(Widget w, float duration, int flags) { return popIn(w, duration, flags); }
    public static int animateIn(Widget w, float duration, int flags) { return popIn(w, duration, flags); }
}
