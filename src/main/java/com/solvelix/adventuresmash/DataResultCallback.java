package com.solvelix.adventuresmash;

/**
 * Delivers a DataResult together with a status string.
 */
interface DataResultCallback {
    void onResult(DataResult response, String status);
}
