/*
 * Subclass of IntKeyNode with Integer and NodeIntB as type arguments.
 */
package com.solvelix.adventuresmash;

class NodeIntB extends IntKeyNode<Integer, NodeIntB> {
}
