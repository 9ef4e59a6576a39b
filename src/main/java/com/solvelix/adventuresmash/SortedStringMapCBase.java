/*
 * A StringValueMap of Action values that adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringMapCBase extends StringValueMap<Action> {
}
