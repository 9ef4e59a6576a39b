/*
 * A StringKeyMap of FacebookFriend values, creating a plain StringValueNode per entry.
 */
package com.solvelix.adventuresmash;

abstract class CollatorBase extends StringKeyMap<FacebookFriend, StringValueNode<FacebookFriend>> {
    final StringValueNode<FacebookFriend> newNode() {
        return new StringValueNode<FacebookFriend>();
    }
}
