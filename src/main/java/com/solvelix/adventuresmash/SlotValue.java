package com.solvelix.adventuresmash;

/**
 * Value held by SlotValueNode.
 */
class SlotValue {
}
