package com.solvelix.adventuresmash;

/**
 * Element held by QueuedItemStack.
 */
class QueuedItem {
}
