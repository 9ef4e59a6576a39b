package com.solvelix.adventuresmash;

/**
 * Value stored under a key of TextValueTree.
 */
class TextValue {
}
