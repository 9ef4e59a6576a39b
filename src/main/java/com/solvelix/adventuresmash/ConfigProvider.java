/*
 * Contract giving two int lookups by index and a create method taking three IntList arguments.
 */
package com.solvelix.adventuresmash;

interface ConfigProvider {
    int getFirst(int index);

    int getSecond(int index);

    int create( String name, String description, int required, int current, IntList resetA, IntList resetB, IntList resetC );
}
