/*
 * A StringValueMap that holds LoadGroup values and adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringStackBBase extends StringValueMap<LoadGroup> {
}
