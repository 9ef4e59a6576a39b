/*
 * Walks a TokenDataNode chain. start sets the head, hasNext tests for null, and next yields each
 * TokenData and steps via nextNode.
 */
package com.solvelix.adventuresmash;

class NodeStackTokenData {
    TokenDataNode current = null;

    public final NodeStackTokenData start(TokenDataNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final TokenData next() {
        TokenDataNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
