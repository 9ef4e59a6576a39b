/*
 * A ChainLink node type whose next link is another CellNode.
 */
package com.solvelix.adventuresmash;

class CellNode extends ChainLink<CellNode> {
}
