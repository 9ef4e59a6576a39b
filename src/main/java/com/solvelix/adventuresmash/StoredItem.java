package com.solvelix.adventuresmash;

/**
 * Element held by StoredItemStack.
 */
class StoredItem {
}
