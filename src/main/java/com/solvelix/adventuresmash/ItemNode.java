/*
 * Node of a ChainLink chain that adds nothing to ChainLink itself.
 */
package com.solvelix.adventuresmash;

class ItemNode extends ChainLink<ItemNode> {
}
