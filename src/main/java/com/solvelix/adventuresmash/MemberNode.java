/*
 * A ChainLink parameterized on MemberNode itself, with no members of its own.
 */
package com.solvelix.adventuresmash;

class MemberNode extends ChainLink<MemberNode> {
}
