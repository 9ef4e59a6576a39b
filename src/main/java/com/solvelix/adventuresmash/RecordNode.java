/*
 * A ChainLink node typed to itself, with no fields or methods added.
 */
package com.solvelix.adventuresmash;

class RecordNode extends ChainLink<RecordNode> {
}
