/*
 * Single-method contract that maps one int index to another int.
 */
package com.solvelix.adventuresmash;

interface IntMapper {
    int getMapped(int index);
}
