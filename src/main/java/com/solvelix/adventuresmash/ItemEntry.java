package com.solvelix.adventuresmash;

/**
 * Value held by ItemEntryNode.
 */
class ItemEntry {
}
