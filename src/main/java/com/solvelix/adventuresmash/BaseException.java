/*
 * A runtime exception carrying its own message text, set by init (empty) or initMessage, which
 * getMessage returns.
 */
package com.solvelix.adventuresmash;

class BaseException extends RuntimeException {
    String message = "";

    public final BaseException init() {
        message = "";
        return this;
    }

    public final BaseException initMessage(String msg) {
        message = msg;
        return this;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
