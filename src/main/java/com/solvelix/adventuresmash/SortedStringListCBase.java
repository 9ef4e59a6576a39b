/*
 * A StringValueMap of TypedEntry values that adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringListCBase extends StringValueMap<TypedEntry> {
}
