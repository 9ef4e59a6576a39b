/*
 * An IntValueMap holding Object values, with no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class ChainedSubtractorJBase extends IntValueMap<Object> {
}
