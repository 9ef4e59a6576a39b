/*
 * Receives the Tapjoy currency balance reply and writes it into TapjoyManager's shared fields
 * under TapjoyManager.lock.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJGetCurrencyBalanceListener;

class CurrencyBalanceListener implements TJGetCurrencyBalanceListener {
	CurrencyBalanceListener(CurrencyBalanceRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		synchronized ( TapjoyManager.lock ) {
			// Stored only while a query is pending, so after spendCurrency clears the flag, the
			// spend reply's balance is kept.
			if ( TapjoyManager.balancePending ) {
				TapjoyManager.currencyBalance = balance;
				TapjoyManager.balancePending = false;
			}
		}
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String errorMessage) {
		synchronized ( TapjoyManager.lock ) {
			TapjoyManager.balancePending = false;
		}
	}

	final CurrencyBalanceRunnable runnable;
};
