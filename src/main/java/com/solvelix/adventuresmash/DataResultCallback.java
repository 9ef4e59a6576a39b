package com.solvelix.adventuresmash;

/**
 * Delivers an Asset together with a status string.
 */
interface DataResultCallback {
    void onResult(Asset response, String status);
}
