/*
 * Single-method contract that maps an int index to an int result.
 */
package com.solvelix.adventuresmash;

interface IntMapperAlt {
    int map(int index);
}
