/*
 * Applies a Tapjoy spend reply under TapjoyManager.lock: success stores the new balance and adds
 * this request's amount to spentTotal, and either outcome clears spendPending.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJSpendCurrencyListener;

class SpendCurrencyListener implements TJSpendCurrencyListener {
	SpendCurrencyListener(SpendCurrencyRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onSpendCurrencyResponse(String currencyName, int balance) {
		synchronized ( TapjoyManager.lock ) {
			TapjoyManager.currencyBalance = balance;
			TapjoyManager.spentTotal += runnable.amount;
			TapjoyManager.spendPending = false;
		}
	}

	@Override
	public void onSpendCurrencyResponseFailure(String errorMessage) {
		synchronized ( TapjoyManager.lock ) {
			TapjoyManager.spendPending = false;
		}
	}

	final SpendCurrencyRunnable runnable;
};
