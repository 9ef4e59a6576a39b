/*
 * Callback that HttpRequestTask.process calls once its request stops being in progress.
 */
package com.solvelix.adventuresmash;

interface RequestCallback {
    void onComplete(HttpRequestTask task);
}
