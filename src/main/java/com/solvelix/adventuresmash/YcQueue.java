/*
 * Fixes NodeQueue's element type to StringValueNode of SoundEntry and adds no members.
 */
package com.solvelix.adventuresmash;

class YcQueue extends NodeQueue<StringValueNode<SoundEntry>> {
}
