/*
 * Subclass of IntKeyNode with String and NodeStringB as type arguments.
 */
package com.solvelix.adventuresmash;

class NodeStringB extends IntKeyNode<String, NodeStringB> {
}
