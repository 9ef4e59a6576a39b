/*
 * BaseException variant whose withMessage re-initialises the base and then stores the message.
 */
package com.solvelix.adventuresmash;

class SkeletonException extends BaseException {
    public final SkeletonException withMessage(String msg) {
        super.init();
        this.message = msg;
        return this;
    }
}
