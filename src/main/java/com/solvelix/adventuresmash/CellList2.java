package com.solvelix.adventuresmash;

/**
 * Value held by WeightNode.
 */
class CellList2 {
}
