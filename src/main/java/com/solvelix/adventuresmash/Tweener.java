package com.solvelix.adventuresmash;

/**
 * Moves a widget to (x, y) over duration seconds; flags as in AnimUtil.
 */
class Tweener
{
    public static int moveTo(Widget w, float x, float y, float duration, int flags)
    {
        if (w == null || w.isRemoved())
        {
            return 0;
        }
        return w.moveTo(x, y, duration, flags);
    }

    public static int tween(Widget w, float x, float y, float duration, int flags)
    {
        return moveTo(w, x, y, duration, flags);
    }

    public static int tweenTo(Widget w, float x, float y, float duration, int flags)
    {
        return moveTo(w, x, y, duration, flags);
    }
}
