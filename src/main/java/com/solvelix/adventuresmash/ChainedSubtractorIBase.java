/*
 * An IntValueMap holding Object values, with no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class ChainedSubtractorIBase extends IntValueMap<Object> {
}
