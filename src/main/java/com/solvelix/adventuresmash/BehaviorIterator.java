/*
 * A ValueCursor over AiBehavior values in StringValueNode entries, adding no members.
 */
package com.solvelix.adventuresmash;

class BehaviorIterator extends ValueCursor<AiBehavior, StringValueNode<AiBehavior>> {
}
