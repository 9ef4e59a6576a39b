package com.solvelix.adventuresmash;

/**
 * Element held by PendingTaskStack.
 */
class PendingTask {
}
