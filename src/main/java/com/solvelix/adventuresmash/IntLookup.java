/*
 * Int lookup contract: a count, a value by index, an index by string key, and an offset by index.
 */
package com.solvelix.adventuresmash;

interface IntLookup {
    int getCount();

    int getValueAt(int index);

    int getIndexOf(String key);

    int getOffset(int index);
}
