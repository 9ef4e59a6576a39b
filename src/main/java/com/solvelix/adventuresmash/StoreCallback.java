package com.solvelix.adventuresmash;

/**
 * Told by the battle when the purchase it waited for (state 51) has gone through.
 */
interface StoreCallback {
    int onPurchased(BattleScreen screen);
}
