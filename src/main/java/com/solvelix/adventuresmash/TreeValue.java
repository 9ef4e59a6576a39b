package com.solvelix.adventuresmash;

/**
 * Value stored under a key of StringRedBlackTree.
 */
class TreeValue {
}
