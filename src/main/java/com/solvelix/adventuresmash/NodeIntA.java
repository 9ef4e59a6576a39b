/*
 * Subclass of IntKeyNode with Integer and NodeIntA as type arguments.
 */
package com.solvelix.adventuresmash;

class NodeIntA extends IntKeyNode<Integer, NodeIntA> {
}
