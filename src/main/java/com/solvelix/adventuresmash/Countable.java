/*
 * Contract for containers that report their element count and whether they hold nothing.
 */
package com.solvelix.adventuresmash;

interface Countable
{
   public abstract int count();

   public abstract boolean isEmpty();
}
