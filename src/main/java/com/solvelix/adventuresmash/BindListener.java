package com.solvelix.adventuresmash;

/**
 * Fills a list row: the screen that owns a list gets each row view with its row and slot.
 */
interface BindListener
{
    int bindItem(PooledSlotWidget view, int row, int slot, boolean fresh);
}
