package com.solvelix.adventuresmash;

/**
 * Attachment calls that a SpineActor received before its skeleton was loaded, in the order they came.
 */
class CallQueue extends RefList<PendingCall> {
    public final CallQueue init() {
        return this;
    }
}
