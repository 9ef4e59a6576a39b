/*
 * Callback that receives an input, a label, an extra string, a byte count and flags.
 */
package com.solvelix.adventuresmash;

interface SubmitCallback {
    int onSubmit(String input, String label, String extra, int byteCount, int flags);
}
