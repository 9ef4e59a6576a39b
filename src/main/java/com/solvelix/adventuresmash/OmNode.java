/*
 * Fixes StringKeyNode's two type arguments to PendingRequest and OmNode itself.
 */
package com.solvelix.adventuresmash;

class OmNode extends StringKeyNode<PendingRequest, OmNode> {
}
