package com.solvelix.adventuresmash;

/**
 * Element held by PushStack.
 */
class StackNode {
}
