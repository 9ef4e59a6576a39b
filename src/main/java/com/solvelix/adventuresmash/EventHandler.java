/*
 * Single-method handler that receives a DataRequest and returns nothing.
 */
package com.solvelix.adventuresmash;

interface EventHandler {
    void handle(DataRequest request);
}
