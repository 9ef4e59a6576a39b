/*
 * Single-method contract that reports an int size.
 */
package com.solvelix.adventuresmash;

interface Sizable {
    int getSize();
}
