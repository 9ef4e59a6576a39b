/*
 * A NodeCursor over CounterEntry nodes that adds no members of its own.
 */
package com.solvelix.adventuresmash;

class CounterIterator extends NodeCursor<CounterEntry> {
}
