/*
 * An IntValueMap holding Action values, with no members of its own.
 */
package com.solvelix.adventuresmash;

abstract class ChainedSubtractorCBase extends IntValueMap<Action> {
}
