/*
 * An IntKeyNode holding Widget values and linked to FuNode; it has no members of its own.
 */
package com.solvelix.adventuresmash;

class FuNode extends IntKeyNode<Widget, FuNode> {
}
