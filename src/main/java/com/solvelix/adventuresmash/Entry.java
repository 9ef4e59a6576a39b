package com.solvelix.adventuresmash;

/**
 * Element held by EntryStack.
 */
class Entry {
}
