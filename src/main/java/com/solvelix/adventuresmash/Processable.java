/*
 * Single-method contract; HttpRequestTask and PlatformBridge implement it and register with
 * PluginRegistry.
 */
package com.solvelix.adventuresmash;

interface Processable {
    void process();
}
