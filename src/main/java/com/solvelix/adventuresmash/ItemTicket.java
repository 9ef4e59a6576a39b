/*
 * Ties a SoundEntry to a slot and a fresh stamp, and lets a holder check that the ticket still
 * refers to that same entry and assignment.
 */
package com.solvelix.adventuresmash;

class ItemTicket
{
    public final ItemTicket getSelf() {return this;}
    int slot = 0;
    int stamp = 0;
    SoundEntry item = null;

    public final int assign(SoundEntry newItem, int newSlot)
    {
        // A new stamp on each assign makes handles from earlier assignments fail matches().
        stamp = ScreenManager.nextStamp();
        item = newItem;
        slot = newSlot;

        if(newItem!=null)
            newItem.lastFrame = stamp;
        return 0;
    }

    public final boolean matches(SoundEntry chk_item, int chk_stamp)
    {
        boolean r = false;
        // Compares by reference, so an equal but different entry never matches; a null entry never
        // matches.
        if(chk_item!=null &&
            chk_stamp==stamp &&
            chk_item==item)
        {
            r=true;
        }
        return r;

    }
}
