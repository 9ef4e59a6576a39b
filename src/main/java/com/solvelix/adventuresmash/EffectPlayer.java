/*
 * Routes numbered events with up to three TouchEvent arguments to ScreenManager.deliver, either at
 * once or later. The aliases and the text form of trigger all end in play; post only stores the
 * event in a static queue, which is shared by every caller, and flush drains it.
 */
package com.solvelix.adventuresmash;

import java.util.ArrayList;

/**
 * Sends numbered events with up to three arguments to the open screens (ScreenManager.deliver).
 * post sends at the start of the next frame, the others at once.
 */
class EffectPlayer
{
    static ArrayList<Object[]> queue = new ArrayList<Object[]>();

    public static int play(int event, TouchEvent a, TouchEvent b, TouchEvent c)
    {
        return ScreenManager.deliver(event, a, b, c);
    }

    public static int playEffect(int event, TouchEvent a, TouchEvent b, TouchEvent c) { return play(event, a, b, c); }
    public static int playEvent(int event, TouchEvent a, TouchEvent b, TouchEvent c) { return play(event, a, b, c); }
    public static int trigger(int event, TouchEvent a, TouchEvent b, TouchEvent c) { return play(event, a, b, c); }
    public static int stop(int event, TouchEvent a, TouchEvent b, TouchEvent c) { return play(event, a, b, c); }

    public static int trigger(int event, String text)
    {
        // The text becomes the first argument; the other two are null.
        return play(event, TouchEvent.wrap(text), null, null);
    }

    public static int post(int event, TouchEvent a, TouchEvent b, TouchEvent c)
    {
        // The event id is boxed into slot 0 of the array, and flush unboxes it with an Integer
        // cast.
        queue.add(new Object[] {event, a, b, c});
        return 0;
    }

    public static int flush()
    {
        // Copies, then clears, the queue before delivering, so events posted while these are
        // delivered wait for the next flush rather than extending this loop.
        ArrayList<Object[]> due = new ArrayList<Object[]>(queue);
        queue.clear();
        for (int i = 0; i < due.size(); i++)
        {
            Object[] e = due.get(i);
            play((Integer)e[0], (TouchEvent)e[1], (TouchEvent)e[2], (TouchEvent)e[3]);
        }
        return 0;
    }
}
