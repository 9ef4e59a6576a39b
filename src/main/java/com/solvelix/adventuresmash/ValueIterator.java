/*
 * ValueCursor fixed to StringValueNode nodes; it adds nothing of its own.
 */
package com.solvelix.adventuresmash;

class ValueIterator<V> extends ValueCursor<V, StringValueNode<V>> {
}
