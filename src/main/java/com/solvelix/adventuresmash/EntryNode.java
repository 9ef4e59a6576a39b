/*
 * A ChainLink node with an untyped key and value; value() casts on read.
 */
package com.solvelix.adventuresmash;

class EntryNode extends ChainLink<EntryNode> {
    Object key;
    Object value;

    @SuppressWarnings("unchecked")
    public final <T> T value() {
        return (T) value;
    }
}
