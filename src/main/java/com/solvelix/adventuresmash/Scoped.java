/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.solvelix.adventuresmash;

interface Scoped
{
}
