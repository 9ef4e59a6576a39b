/*
 * A StringValueMap that holds JsonFile values and adds no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringRegistryBase extends StringValueMap<JsonFile> {
}
