package com.solvelix.adventuresmash;

/**
 * Element held by PopStack.
 */
class StackEntry {
}
