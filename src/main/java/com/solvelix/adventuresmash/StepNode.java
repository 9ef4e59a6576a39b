/*
 * A ChainLink whose links point to other StepNodes, with no members of its own.
 */
package com.solvelix.adventuresmash;

class StepNode extends ChainLink<StepNode> {
}
