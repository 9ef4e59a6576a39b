/*
 * A ChainLink whose links are ElementNode; it adds no members.
 */
package com.solvelix.adventuresmash;

class ElementNode extends ChainLink<ElementNode> {
}
