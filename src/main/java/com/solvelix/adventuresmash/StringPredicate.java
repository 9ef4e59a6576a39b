/*
 * Single-method predicate that tests a string key.
 */
package com.solvelix.adventuresmash;

interface StringPredicate {
    boolean test(String key);
}
