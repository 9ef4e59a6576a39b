/*
 * Carries the amount to spend and passes itself to the listener, which reads amount back on
 * success.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.Tapjoy;

final class SpendCurrencyRunnable implements Runnable {
	SpendCurrencyRunnable(int amount) {
		this.amount = amount;
	}

	@Override
	public void run() {
		Tapjoy.spendCurrency(amount, new SpendCurrencyListener(this));
	}

	final int amount;
};
