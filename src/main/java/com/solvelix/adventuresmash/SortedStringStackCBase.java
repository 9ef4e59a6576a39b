/*
 * A StringKeyMap of TokenData values kept in TokenDataNode nodes, supplied by newNode. values()
 * gives a NodeStackTokenData started at headNode(), and iterator() gives a generic NodeQueue over
 * the same nodes. Each call builds a new walker, so earlier walkers keep their own position.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringStackCBase extends StringKeyMap<TokenData, TokenDataNode> {
    final TokenDataNode newNode() {
        return new TokenDataNode();
    }

    final class Values {
        public final NodeStackTokenData iterator() {
            NodeStackTokenData it = new NodeStackTokenData();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }

    public final NodeQueue<TokenDataNode> iterator() {
        return new NodeQueue<TokenDataNode>().setHead(headNode());
    }
}
