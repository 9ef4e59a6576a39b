/*
 * A StringValueMap of Object values that adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringCacheBBase extends StringValueMap<Object> {
}
