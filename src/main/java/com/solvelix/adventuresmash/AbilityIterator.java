/*
 * Names ValueCursor with Gear and AbilityNode as its type arguments and adds no members of its
 * own.
 */
package com.solvelix.adventuresmash;

class AbilityIterator extends ValueCursor<Gear, AbilityNode> {
}
