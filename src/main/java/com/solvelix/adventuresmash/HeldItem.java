package com.solvelix.adventuresmash;

/**
 * Element held by HeldItemStack.
 */
class HeldItem {
}
