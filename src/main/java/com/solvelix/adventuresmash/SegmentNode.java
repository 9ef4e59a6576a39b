/*
 * A ChainLink typed to itself that adds no members of its own.
 */
package com.solvelix.adventuresmash;

class SegmentNode extends ChainLink<SegmentNode> {
}
