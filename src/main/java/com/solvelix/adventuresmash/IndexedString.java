/*
 * Pairs an index with a name; set fills both and returns the instance.
 */
package com.solvelix.adventuresmash;

class IndexedString {
    int index = 0;

    String name = "";

    public final IndexedString set(int index, String name) {

        this.index = index;

        this.name = name;

        return this;
    }

}
