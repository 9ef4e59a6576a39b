/*
 * Atlas contract: named region lookup plus loading, premultiply and lifecycle hooks.
 */
package com.solvelix.adventuresmash;

interface AtlasSource {
    Sprite findRegion(String name);

    void load();

    void setPremultiplied(boolean flag);

    void flush();

    void close();
}
