/*
 * Single-method callback that combines two int values into one int result.
 */
package com.solvelix.adventuresmash;

interface IntBinaryOperation {
	int combine(int a, int b);
}
