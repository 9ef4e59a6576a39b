/*
 * A ChainLink node type whose next link is another ChainNode.
 */
package com.solvelix.adventuresmash;

class ChainNode extends ChainLink<ChainNode> {
}
