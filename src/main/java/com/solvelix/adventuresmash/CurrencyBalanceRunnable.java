/*
 * Starts a Tapjoy balance query whose reply goes to CurrencyBalanceListener.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.Tapjoy;

final class CurrencyBalanceRunnable implements Runnable {
	@Override
	public void run() {
		Tapjoy.getCurrencyBalance(new CurrencyBalanceListener(this));
	}
};
