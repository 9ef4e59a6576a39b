/*
 * A StringValueMap that holds untyped Object values and adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringSetBBase extends StringValueMap<Object> {
}
