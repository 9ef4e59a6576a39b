package com.solvelix.adventuresmash;

/**
 * Element held by ItemList.
 */
class Item {
}
