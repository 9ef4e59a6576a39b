/*
 * A StringValueMap of PowerInfo values that adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringBagBase extends StringValueMap<PowerInfo> {
}
