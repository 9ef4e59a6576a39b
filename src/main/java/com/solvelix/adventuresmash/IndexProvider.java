/*
 * Single-method contract that returns an int index.
 */
package com.solvelix.adventuresmash;

interface IndexProvider {
    int getIndex();
}
