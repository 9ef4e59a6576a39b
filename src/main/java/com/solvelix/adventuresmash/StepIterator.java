/*
 * A ValueCursor over the StringValueNode nodes of a map with SpineAttachment values.
 */
package com.solvelix.adventuresmash;

class StepIterator extends ValueCursor<SpineAttachment, StringValueNode<SpineAttachment>> {
}
