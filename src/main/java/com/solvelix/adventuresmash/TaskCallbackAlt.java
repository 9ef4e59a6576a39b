/*
 * Callback that receives a TargetHolder target, a key and a Processable.
 */
package com.solvelix.adventuresmash;

interface TaskCallbackAlt {
    void onResult(TargetHolder target, String key, Processable callback);
}
